/*
 * Binds the reviews block layout: a create-review button, a frame, an empty-state linear layout, a
 * RecyclerView and two text views, all under a ConstraintLayout root. Callers go through either
 * inflate overload, which inflates the layout and hands its root to bind; bind can also wrap an
 * already inflated view. bind looks up the six children by id in order and constructs the holder
 * only when every one is present.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.elretix.droid.dashboard.R;

public final class LayoutReviewsBlockBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCreateReview;

  @NonNull
  public final FrameLayout flReview;

  /**
   * llEmpty must exist even when the list has items, since bind treats every field as required
   * regardless of what is shown.
   */
  @NonNull
  public final LinearLayout llEmpty;

  /**
   * The RecyclerView is exposed as is; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView rvReview;

  @NonNull
  public final TextView tvShowAll;

  @NonNull
  public final TextView tvTitle;

  private LayoutReviewsBlockBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCreateReview, @NonNull FrameLayout flReview,
      @NonNull LinearLayout llEmpty, @NonNull RecyclerView rvReview, @NonNull TextView tvShowAll,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCreateReview = btnCreateReview;
    this.flReview = flReview;
    this.llEmpty = llEmpty;
    this.rvReview = rvReview;
    this.tvShowAll = tvShowAll;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReviewsBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReviewsBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the ConstraintLayout root, which bind casts; parent, if
    // given, supplies layout params, and attachToParent true needs it non-null before addView.
    View root = inflater.inflate(R.layout.layout_reviews_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReviewsBlockBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the exception can name the first missing view.
    int id;
    // Any null lookup breaks here with id unchanged, e.g. a layout lacking fl_review stops the
    // chain after btn_create_review and reports fl_review.
    missingId: {
      id = R.id.btn_create_review;
      MaterialButton btnCreateReview = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateReview == null) {
        break missingId;
      }

      id = R.id.fl_review;
      FrameLayout flReview = ViewBindings.findChildViewById(rootView, id);
      if (flReview == null) {
        break missingId;
      }

      id = R.id.ll_empty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = R.id.rv_review;
      RecyclerView rvReview = ViewBindings.findChildViewById(rootView, id);
      if (rvReview == null) {
        break missingId;
      }

      id = R.id.tv_show_all;
      TextView tvShowAll = ViewBindings.findChildViewById(rootView, id);
      if (tvShowAll == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Runs once all six views resolved; a root that is not a ConstraintLayout fails this cast.
      return new LayoutReviewsBlockBinding((ConstraintLayout) rootView, btnCreateReview, flReview,
          llEmpty, rvReview, tvShowAll, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
