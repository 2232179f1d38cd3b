/*
 * Wraps a view tree inflated from fragment_play_with_block, giving typed access to its
 * ConstraintLayout root and four platform widgets: a LinearLayout, a ProgressBar, a RecyclerView
 * and a TextView. The inflate overloads build the tree and pass it to bind, which resolves each
 * child by id and returns a binding only when all four exist.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.dashboard.R;

public final class FragmentPlayWithBlockBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns the ConstraintLayout type rather than a plain
   * View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llPlayWithError;

  @NonNull
  public final ProgressBar pbPlayWithEmptyLoading;

  @NonNull
  public final RecyclerView rvPlayWith;

  @NonNull
  public final TextView tvPlayWith;

  private FragmentPlayWithBlockBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llPlayWithError, @NonNull ProgressBar pbPlayWithEmptyLoading,
      @NonNull RecyclerView rvPlayWith, @NonNull TextView tvPlayWith) {
    this.rootView = rootView;
    this.llPlayWithError = llPlayWithError;
    this.pbPlayWithEmptyLoading = pbPlayWithEmptyLoading;
    this.rvPlayWith = rvPlayWith;
    this.tvPlayWith = tvPlayWith;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayWithBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayWithBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only for LayoutParams; adding to it is left to the
    // check below.
    View root = inflater.inflate(R.layout.fragment_play_with_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayWithBlockBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every search so the throw after the block reports the first absent
    // child; e.g. with ll_play_with_error and pb_play_with_empty_loading found but rv_play_with
    // missing, the message names rv_play_with and tv_play_with is never looked up.
    missingId: {
      id = R.id.ll_play_with_error;
      LinearLayout llPlayWithError = ViewBindings.findChildViewById(rootView, id);
      if (llPlayWithError == null) {
        break missingId;
      }

      id = R.id.pb_play_with_empty_loading;
      ProgressBar pbPlayWithEmptyLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbPlayWithEmptyLoading == null) {
        break missingId;
      }

      id = R.id.rv_play_with;
      RecyclerView rvPlayWith = ViewBindings.findChildViewById(rootView, id);
      if (rvPlayWith == null) {
        break missingId;
      }

      id = R.id.tv_play_with;
      TextView tvPlayWith = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayWith == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentPlayWithBlockBinding((ConstraintLayout) rootView, llPlayWithError,
          pbPlayWithEmptyLoading, rvPlayWith, tvPlayWith);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
