/*
 * Binds the fragment_splash layout, whose FrameLayout root must contain an AppCompatImageView with
 * id splash_image and an ErrorState with id state_error. Inflating goes through bind, which checks
 * the two ids in that order and throws naming whichever is missing first. A layout lacking both
 * views is therefore reported as missing splash_image.
 */
package ru.elretix.droid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;

public final class FragmentSplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView splashImage;

  @NonNull
  public final ErrorState stateError;

  /**
   * Private; bind is the only caller and passes only views it has already null-checked.
   */
  private FragmentSplashBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView splashImage, @NonNull ErrorState stateError) {
    this.rootView = rootView;
    this.splashImage = splashImage;
    this.stateError = stateError;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching happens in the next step so that the
    // inflated root, not the parent, goes to bind.
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashBinding bind(@NonNull View rootView) {
    int id;
    // Both lookups sit inside this labeled block so that one throw at its end handles either
    // failure.
    missingId: {
      id = R.id.splash_image;
      AppCompatImageView splashImage = ViewBindings.findChildViewById(rootView, id);
      if (splashImage == null) {
        break missingId;
      }

      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout; any other root throws
      // ClassCastException.
      return new FragmentSplashBinding((FrameLayout) rootView, splashImage, stateError);
    }
    // Builds the error message from the resource name of the id that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
