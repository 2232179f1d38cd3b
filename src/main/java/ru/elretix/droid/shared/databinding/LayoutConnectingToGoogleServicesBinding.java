/*
 * Holds just the LinearLayout root of a layout with no id-bound children. inflate hands the
 * inflated root to bind, which rejects null with a named exception and casts the root to
 * LinearLayout.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.elretix.droid.shared.R;

public final class LayoutConnectingToGoogleServicesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LayoutConnectingToGoogleServicesBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutConnectingToGoogleServicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutConnectingToGoogleServicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false means inflate returns this layout's root, not the parent, so bind casts
    // the right view.
    View root = inflater.inflate(R.layout.layout_connecting_to_google_services, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutConnectingToGoogleServicesBinding bind(@NonNull View rootView) {
    // A null root would otherwise pass the cast unchanged and leave getRoot returning null despite
    // its annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Casting throws ClassCastException if the root is not a LinearLayout.
    return new LayoutConnectingToGoogleServicesBinding((LinearLayout) rootView);
  }
}
