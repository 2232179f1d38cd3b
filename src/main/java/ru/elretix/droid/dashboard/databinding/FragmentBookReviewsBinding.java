/*
 * Binds the fragment_book_reviews layout's six named child views and its ConstraintLayout root
 * into one object of typed fields. inflate always inflates without attaching and then adds the
 * root to parent only on request. It passes the root to bind, which either returns a complete
 * binding or throws naming the first missing id.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.FullLoadingView;

public final class FragmentBookReviewsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final RecyclerView rvReviews;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvRatingTitle;

  @NonNull
  public final FullLoadingView viewLoading;

  /**
   * Private: only bind calls it, after all six lookups returned non-null views.
   */
  private FragmentBookReviewsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RatingBar ratingBar, @NonNull RecyclerView rvReviews,
      @NonNull ErrorState stateError, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvRatingTitle, @NonNull FullLoadingView viewLoading) {
    this.rootView = rootView;
    this.ratingBar = ratingBar;
    this.rvReviews = rvReviews;
    this.stateError = stateError;
    this.toolbar = toolbar;
    this.tvRatingTitle = tvRatingTitle;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookReviewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookReviewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned View is the layout root, which bind needs to cast;
    // parent only supplies layout params here.
    View root = inflater.inflate(R.layout.fragment_book_reviews, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookReviewsBinding bind(@NonNull View rootView) {
    int id;
    // Six lookups in this order; the first that returns null breaks to the throw with id still set
    // to that view's id.
    missingId: {
      id = R.id.rating_bar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.rv_reviews;
      RecyclerView rvReviews = ViewBindings.findChildViewById(rootView, id);
      if (rvReviews == null) {
        break missingId;
      }

      id = R.id.state_error;
      // ErrorState and FullLoadingView are the app's own widget classes; the view in the layout
      // must be of that class or the inferred cast fails.
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_rating_title;
      TextView tvRatingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRatingTitle == null) {
        break missingId;
      }

      id = R.id.view_loading;
      FullLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; a different root type throws ClassCastException here
      // even when every id was found.
      return new FragmentBookReviewsBinding((ConstraintLayout) rootView, ratingBar, rvReviews,
          stateError, toolbar, tvRatingTitle, viewLoading);
    }
    // Reports the full resource name of the one id that failed, such as a name ending in
    // ":id/rv_reviews".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
