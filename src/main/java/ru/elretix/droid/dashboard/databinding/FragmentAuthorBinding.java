/*
 * Wraps the inflated author-screen layout, a LinearLayout root holding a follow button, avatar,
 * name, book list, scroll container, toolbar, error state and loading overlay, and exposes each of
 * those views as a final field. Callers either use inflate, which inflates
 * R.layout.fragment_author and passes the result to bind, or call bind directly on a view that is
 * already inflated. bind looks up every child by id and then either builds the binding or throws,
 * so a constructed instance never holds a null view.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.FollowButton;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

public final class FragmentAuthorBinding implements ViewBinding {

    /**
     * Root of the layout, kept private and returned through getRoot; it is typed LinearLayout
     * because bind casts the root to that type.
     */
    @NonNull private final LinearLayout rootView;

    @NonNull public final FollowButton btnSubscribe;
    @NonNull public final AppCompatImageView ivAvatar;
    @NonNull public final LinearLayout llContent;
    @NonNull public final NestedScrollView nsvAuthor;
    @NonNull public final RecyclerView rvBooks;
    @NonNull public final ErrorState stateError;
    @NonNull public final MaterialToolbar toolbar;
    @NonNull public final TextView tvName;
    @NonNull public final TransparentLoadingView viewLoading;

    /**
     * Private, so instances only come from bind, after every view has been found.
     */
    private FragmentAuthorBinding(@NonNull LinearLayout rootView,
            @NonNull FollowButton btnSubscribe, @NonNull AppCompatImageView ivAvatar,
            @NonNull LinearLayout llContent, @NonNull NestedScrollView nsvAuthor,
            @NonNull RecyclerView rvBooks, @NonNull ErrorState stateError,
            @NonNull MaterialToolbar toolbar, @NonNull TextView tvName,
            @NonNull TransparentLoadingView viewLoading) {
        this.rootView = rootView;
        this.btnSubscribe = btnSubscribe;
        this.ivAvatar = ivAvatar;
        this.llContent = llContent;
        this.nsvAuthor = nsvAuthor;
        this.rvBooks = rvBooks;
        this.stateError = stateError;
        this.toolbar = toolbar;
        this.tvName = tvName;
        this.viewLoading = viewLoading;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAuthorBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the layout gets no layout params from a container and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAuthorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, so parent only supplies layout params and the
        // returned view is the layout's own root; attaching happens below through addView, and
        // only when requested.
        View view = inflater.inflate(R.layout.fragment_author, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentAuthorBinding bind(@NonNull View rootView) {
        // Every child view is required; the first missing id is reported.
        int id;
        // A break out of this labelled block skips the return and falls through to the throw, with
        // id still holding the lookup that failed. Checks run in field order and stop at the first
        // miss, so if both iv_avatar and tv_name are absent, the break happens at iv_avatar and
        // the message names iv_avatar.
        missingId: {
            id = R.id.btn_subscribe;
            FollowButton btnSubscribe = ViewBindings.findChildViewById(rootView, id);
            if (btnSubscribe == null) {
                break missingId;
            }

            id = R.id.iv_avatar;
            AppCompatImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivAvatar == null) {
                break missingId;
            }

            id = R.id.ll_content;
            LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
            if (llContent == null) {
                break missingId;
            }

            id = R.id.nsv_author;
            NestedScrollView nsvAuthor = ViewBindings.findChildViewById(rootView, id);
            if (nsvAuthor == null) {
                break missingId;
            }

            id = R.id.rv_books;
            RecyclerView rvBooks = ViewBindings.findChildViewById(rootView, id);
            if (rvBooks == null) {
                break missingId;
            }

            id = R.id.state_error;
            ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
            if (stateError == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.view_loading;
            TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
            if (viewLoading == null) {
                break missingId;
            }

            // Reached only when all nine lookups succeeded; the cast throws ClassCastException if
            // the root view is not a LinearLayout.
            return new FragmentAuthorBinding((LinearLayout) rootView, btnSubscribe, ivAvatar,
                    llContent, nsvAuthor, rvBooks, stateError, toolbar, tvName, viewLoading);
        }
        // Turns the numeric id into its resource name so the error message names the missing view
        // instead of showing a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
