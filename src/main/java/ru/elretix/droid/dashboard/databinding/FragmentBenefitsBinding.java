/*
 * Binds the benefits layout, a LinearLayout root with a benefits list, an empty-text label, a
 * toolbar, an error state and a loading overlay, to final fields. inflate inflates
 * R.layout.fragment_benefits and passes the view to bind, which resolves the five children by id
 * in turn. An instance exists only when all five were found; otherwise bind throws with the
 * resource name of the first missing id.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

public final class FragmentBenefitsBinding implements ViewBinding {

    /**
     * Private root returned through getRoot; it must be a LinearLayout for the cast in bind to
     * succeed.
     */
    @NonNull private final LinearLayout rootView;

    @NonNull public final RecyclerView rvBenefits;
    @NonNull public final ErrorState stateError;
    @NonNull public final MaterialToolbar toolbar;
    @NonNull public final TextView tvEmpty;
    @NonNull public final TransparentLoadingView viewLoading;

    /**
     * Private, so bind is the only path that constructs the binding.
     */
    private FragmentBenefitsBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView rvBenefits, @NonNull ErrorState stateError,
            @NonNull MaterialToolbar toolbar, @NonNull TextView tvEmpty,
            @NonNull TransparentLoadingView viewLoading) {
        this.rootView = rootView;
        this.rvBenefits = rvBenefits;
        this.stateError = stateError;
        this.toolbar = toolbar;
        this.tvEmpty = tvEmpty;
        this.viewLoading = viewLoading;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBenefitsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent: there are no container layout params and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentBenefitsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches, so bind always receives the layout's own root; the view joins
        // parent through addView only when attachToParent is true.
        View view = inflater.inflate(R.layout.fragment_benefits, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentBenefitsBinding bind(@NonNull View rootView) {
        // Every child view is required; the first missing id is reported.
        int id;
        // Views are checked in the order rv_benefits, state_error, toolbar, tv_empty,
        // view_loading, and a null result breaks out to the throw. With tv_empty and view_loading
        // both absent, the message names tv_empty.
        missingId: {
            id = R.id.rv_benefits;
            RecyclerView rvBenefits = ViewBindings.findChildViewById(rootView, id);
            if (rvBenefits == null) {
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

            id = R.id.tv_empty;
            TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
            if (tvEmpty == null) {
                break missingId;
            }

            id = R.id.view_loading;
            TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
            if (viewLoading == null) {
                break missingId;
            }

            // Reached only when all five views resolved; the root cast throws ClassCastException
            // if the root is not a LinearLayout.
            return new FragmentBenefitsBinding((LinearLayout) rootView, rvBenefits, stateError,
                    toolbar, tvEmpty, viewLoading);
        }
        // id still holds the failed lookup, and its resource name goes into the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
