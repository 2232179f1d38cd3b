/*
 * Binds the item_selection_list layout: two cover image views and two text views, looked up by id
 * under the root. Both inflate overloads funnel into bind(), so its checks guard every instance.
 * bind() stops at the first id it cannot find and throws with that id's name, so no partly built
 * binding is ever returned.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.shared.R;

/**
 * Holds the views of item_selection_list. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class ItemSelectionListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivCover;

  @NonNull
  public final AppCompatImageView ivCoverEnd;

  @NonNull
  public final TextView tvBooksCount;

  @NonNull
  public final TextView tvTitle;

  private ItemSelectionListBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivCover, @NonNull AppCompatImageView ivCoverEnd,
      @NonNull TextView tvBooksCount, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivCover = ivCover;
    this.ivCoverEnd = ivCoverEnd;
    this.tvBooksCount = tvBooksCount;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectionListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_selection_list, parent, false);
    if (attachToParent) {
      // parent is nullable in the signature but is called here, so a true attachToParent needs a
      // real parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectionListBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.iv_cover;
      // findChildViewById searches the root's descendants, not the root itself, so each of these
      // ids must belong to a child view.
      AppCompatImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.iv_cover_end;
      AppCompatImageView ivCoverEnd = ViewBindings.findChildViewById(rootView, id);
      if (ivCoverEnd == null) {
        break missingId;
      }

      id = R.id.tv_books_count;
      TextView tvBooksCount = ViewBindings.findChildViewById(rootView, id);
      if (tvBooksCount == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast is not checked at compile time and throws ClassCastException unless the root is a
      // LinearLayout.
      return new ItemSelectionListBinding((LinearLayout) rootView, ivCover, ivCoverEnd,
          tvBooksCount, tvTitle);
    }
    // The resource name is read only on failure. When the end cover is absent, for example, the
    // message ends in id/iv_cover_end.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
