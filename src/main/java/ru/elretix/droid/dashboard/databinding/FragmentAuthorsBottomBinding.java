/*
 * Holds the views of the authors bottom layout, a ConstraintLayout with a close button, divider,
 * image, authors list and two text labels, as final fields. inflate reads
 * R.layout.fragment_authors_bottom and delegates to bind. bind finds each of the six children by
 * id and either returns a fully populated binding or throws, naming the first id it could not
 * find.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.dashboard.R;

public final class FragmentAuthorsBottomBinding implements ViewBinding {

    /**
     * Private root, exposed only through getRoot; its type matches the cast in bind.
     */
    @NonNull private final ConstraintLayout rootView;

    @NonNull public final AppCompatImageView btnClose;
    /**
     * Declared as a plain View, so any view type that carries the divider id satisfies the lookup.
     */
    @NonNull public final View divider;
    @NonNull public final AppCompatImageView ivImage;
    @NonNull public final RecyclerView rvAuthors;
    @NonNull public final TextView tvAuthor;
    @NonNull public final TextView tvBookName;

    private FragmentAuthorsBottomBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView btnClose, @NonNull View divider,
            @NonNull AppCompatImageView ivImage, @NonNull RecyclerView rvAuthors,
            @NonNull TextView tvAuthor, @NonNull TextView tvBookName) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.divider = divider;
        this.ivImage = ivImage;
        this.rvAuthors = rvAuthors;
        this.tvAuthor = tvAuthor;
        this.tvBookName = tvBookName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAuthorsBottomBinding inflate(@NonNull LayoutInflater inflater) {
        // Parentless inflation: the layout gets no layout params from a container and nothing is
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAuthorsBottomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not passed to the inflater, so the returned view is always the
        // inflated layout itself rather than the parent; it is added to parent below only when
        // requested.
        View view = inflater.inflate(R.layout.fragment_authors_bottom, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentAuthorsBottomBinding bind(@NonNull View rootView) {
        // Every child view is required; the first missing id is reported.
        int id;
        // Lookups run in the order btn_close, divider, iv_image, rv_authors, tv_author,
        // tv_book_name. The first null breaks out of this block to the throw below, with id set to
        // that lookup, so a layout lacking only tv_author reports tv_author.
        missingId: {
            id = R.id.btn_close;
            AppCompatImageView btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.iv_image;
            AppCompatImageView ivImage = ViewBindings.findChildViewById(rootView, id);
            if (ivImage == null) {
                break missingId;
            }

            id = R.id.rv_authors;
            RecyclerView rvAuthors = ViewBindings.findChildViewById(rootView, id);
            if (rvAuthors == null) {
                break missingId;
            }

            id = R.id.tv_author;
            TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
            if (tvAuthor == null) {
                break missingId;
            }

            id = R.id.tv_book_name;
            TextView tvBookName = ViewBindings.findChildViewById(rootView, id);
            if (tvBookName == null) {
                break missingId;
            }

            // All six lookups succeeded here; casting the root throws ClassCastException if it is
            // not a ConstraintLayout.
            return new FragmentAuthorsBottomBinding((ConstraintLayout) rootView, btnClose, divider,
                    ivImage, rvAuthors, tvAuthor, tvBookName);
        }
        // The NullPointerException carries the resource name, not the raw integer id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
