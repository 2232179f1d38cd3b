/*
 * Wraps the item_review_in_book layout, a FrameLayout that embeds one review view, and exposes
 * that embedded view as a nested ItemReviewBinding. inflate() creates the tree and calls bind(),
 * which finds the embedded view by the review id and then binds its children through
 * ItemReviewBinding.bind().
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

/**
 * Holds the views of item_review_in_book. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class ItemReviewInBookBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ItemReviewBinding review;

  private ItemReviewInBookBinding(@NonNull FrameLayout rootView,
      @NonNull ItemReviewBinding review) {
    this.rootView = rootView;
    this.review = review;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReviewInBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReviewInBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind() receives the layout root. attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_review_in_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReviewInBookBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.review;
      View review = ViewBindings.findChildViewById(rootView, id);
      if (review == null) {
        break missingId;
      }
      // The nested bind() can throw its own NullPointerException naming a missing inner id such as
      // tv_grade, so a failure here is not always about the review id.
      ItemReviewBinding binding_review = ItemReviewBinding.bind(review);

      return new ItemReviewInBookBinding((FrameLayout) rootView, binding_review);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
