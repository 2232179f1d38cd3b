/*
 * Binds the item_book_with_background layout, a FrameLayout that contains a nested item_book tree
 * under the id book_layout. bind finds that child and passes it to ItemBookBinding.bind, so the
 * nested views are reached through bookLayout. A missing book_layout throws here; a missing view
 * inside it throws from the nested bind with that view's own id.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.shared.R;

public final class ItemBookWithBackgroundBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding rather than a view; its getRoot gives the inner ConstraintLayout.
   */
  @NonNull
  public final ItemBookBinding bookLayout;

  private ItemBookWithBackgroundBinding(@NonNull FrameLayout rootView,
      @NonNull ItemBookBinding bookLayout) {
    this.rootView = rootView;
    this.bookLayout = bookLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookWithBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookWithBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_book_with_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookWithBackgroundBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.book_layout;
      View bookLayout = ViewBindings.findChildViewById(rootView, id);
      if (bookLayout == null) {
        break missingId;
      }
      // Failures in the inner tree propagate from this call, so their message names the inner id,
      // not book_layout.
      ItemBookBinding binding_bookLayout = ItemBookBinding.bind(bookLayout);

      return new ItemBookWithBackgroundBinding((FrameLayout) rootView, binding_bookLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
