/*
 * Binds the fragment_reviews layout, whose root is a LinearLayout, to a MaterialToolbar, a
 * RecyclerView, an empty-state TextView, an ErrorState and a loading view. inflate creates the
 * tree and hands its root to bind. bind checks each id in order and throws for the first one that
 * is absent; otherwise it sets all five fields once, and they never change afterwards.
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

public final class FragmentReviewsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvReviews;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Reached only through bind, after every argument has been null-checked.
   */
  private FragmentReviewsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvReviews,
      @NonNull ErrorState stateError, @NonNull MaterialToolbar toolbar, @NonNull TextView tvEmpty,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.rvReviews = rvReviews;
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
  public static FragmentReviewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReviewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout parameters here; attachment is handled below so that the
    // layout root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.fragment_reviews, parent, false);
    // parent must be non-null whenever this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReviewsBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // The order is rv_reviews, state_error, toolbar, tv_empty, view_loading. With toolbar missing,
    // the search never reaches tv_empty or view_loading, and the message names toolbar.
    missingId: {
      id = R.id.rv_reviews;
      RecyclerView rvReviews = ViewBindings.findChildViewById(rootView, id);
      if (rvReviews == null) {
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

      // The cast requires the passed view to be a LinearLayout and throws ClassCastException for
      // any other type.
      return new FragmentReviewsBinding((LinearLayout) rootView, rvReviews, stateError, toolbar,
          tvEmpty, viewLoading);
    }
    // Builds a readable resource name from whichever id was last assigned before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
