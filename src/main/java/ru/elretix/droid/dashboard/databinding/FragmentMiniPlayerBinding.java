/*
 * Gives typed access to the mini player layout. inflate builds the view tree from the layout
 * resource and passes its root to bind. bind resolves seven child views by id, takes the root
 * itself as clPlayer, and passes them all to the private constructor. Lookups run in field order
 * and stop at the first missing id, which the thrown NullPointerException reports by resource
 * name, so a binding exists only if every view was found.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import ru.elretix.droid.dashboard.R;

public final class FragmentMiniPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnClose;

  @NonNull
  public final AppCompatImageButton btnPlayPause;

  @NonNull
  public final ConstraintLayout clPlayer;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final ShapeableImageView ivImage;

  @NonNull
  public final ProgressBar pbProgress;

  @NonNull
  public final TextView tvBookName;

  @NonNull
  public final TextView tvTime;

  /**
   * Called only from bind once all lookups succeed; clPlayer and rootView refer to the same
   * ConstraintLayout.
   */
  private FragmentMiniPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnClose, @NonNull AppCompatImageButton btnPlayPause,
      @NonNull ConstraintLayout clPlayer, @NonNull FrameLayout flLoading,
      @NonNull ShapeableImageView ivImage, @NonNull ProgressBar pbProgress,
      @NonNull TextView tvBookName, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnPlayPause = btnPlayPause;
    this.clPlayer = clPlayer;
    this.flLoading = flLoading;
    this.ivImage = ivImage;
    this.pbProgress = pbProgress;
    this.tvBookName = tvBookName;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMiniPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the inflater produces no parent layout params for the root
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMiniPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false in this call, so the parent only supplies layout params. The
    // root is added to the parent by hand afterwards, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_mini_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMiniPlayerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.btn_close;
      // findChildViewById searches the root's descendants, so a view with this id must sit below
      // the root rather than be the root.
      AppCompatImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      AppCompatImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      // The layout's root is the clPlayer view, so it is cast instead of searched for. If the root
      // is not a ConstraintLayout, this throws ClassCastException instead of the missing-view
      // error.
      ConstraintLayout clPlayer = (ConstraintLayout) rootView;

      id = R.id.fl_loading;
      FrameLayout flLoading = ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ShapeableImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.pb_progress;
      ProgressBar pbProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbProgress == null) {
        break missingId;
      }

      id = R.id.tv_book_name;
      TextView tvBookName = ViewBindings.findChildViewById(rootView, id);
      if (tvBookName == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      return new FragmentMiniPlayerBinding((ConstraintLayout) rootView, btnClose, btnPlayPause,
          clPlayer, flLoading, ivImage, pbProgress, tvBookName, tvTime);
    }
    // id still holds the id of the lookup that failed. For example, if iv_image is absent,
    // btn_close, btn_play_pause and fl_loading were found, and the message names iv_image in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
