/*
 * Wraps the review-editing layout, whose root is a FrameLayout. bind() passes the view to the
 * constructor, which casts it and fetches the toolbar, rating bar, text field, send and delete
 * buttons and loading overlay with findViewById. The results are stored as returned, and no
 * inflate() is offered, so the caller provides an already inflated view.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

/**
 * Binding for R.layout.fragment_edit_review.
 */
public final class FragmentEditReviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;
  @NonNull
  public final MaterialToolbar toolbar;
  @NonNull
  public final RatingBar ratingBar;
  @NonNull
  public final EditText etReview;
  @NonNull
  public final Button btnSend;
  @NonNull
  public final Button btnDelete;
  @NonNull
  public final TransparentLoadingView viewLoading;

  private FragmentEditReviewBinding(@NonNull View root) {
    // Throws ClassCastException when the view passed to bind() is not a FrameLayout.
    this.rootView = (FrameLayout) root;
    this.toolbar = root.findViewById(R.id.toolbar);
    this.ratingBar = root.findViewById(R.id.rating_bar);
    this.etReview = root.findViewById(R.id.et_review);
    this.btnSend = root.findViewById(R.id.btn_send);
    this.btnDelete = root.findViewById(R.id.btn_delete);
    this.viewLoading = root.findViewById(R.id.view_loading);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditReviewBinding bind(@NonNull View rootView) {
    // Builds a fresh binding on each call; every lookup happens in the constructor.
    return new FragmentEditReviewBinding(rootView);
  }
}
