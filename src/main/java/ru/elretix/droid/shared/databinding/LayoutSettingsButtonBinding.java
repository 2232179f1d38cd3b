/*
 * Wraps a layout whose FrameLayout root holds a MaterialButton and a divider view, and gives typed
 * access to both. Inflation ends in bind. bind requires btn and then view_divider by id. It throws
 * naming the first absent one, and returns a holder with both references only when both are found.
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

import com.google.android.material.button.MaterialButton;

import ru.elretix.droid.shared.R;

public final class LayoutSettingsButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btn;

  /**
   * Typed as plain View, so any view class under view_divider satisfies the lookup.
   */
  @NonNull
  public final View viewDivider;

  private LayoutSettingsButtonBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btn, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.btn = btn;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingsButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingsButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the FrameLayout root that bind searches and
    // casts.
    View root = inflater.inflate(R.layout.layout_settings_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingsButtonBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup can name it.
    int id;
    missingId: {
      id = R.id.btn;
      // Matched among views under rootView; a miss leaves id at R.id.btn for the error message.
      MaterialButton btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.view_divider;
      // Searched only once the button was found; if both are missing the message names btn.
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // Casting throws ClassCastException if the root is not a FrameLayout.
      return new LayoutSettingsButtonBinding((FrameLayout) rootView, btn, viewDivider);
    }
    // Reached only through a break; getResourceName gives the full name of the failing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
