/*
 * Binds the layout_description layout, which exposes no child views, only its LinearLayout root.
 * The inflate overloads inflate it unattached, attach it on request, then wrap the root through
 * bind.
 */
package ru.elretix.droid.unlimited_subscription.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.elretix.droid.unlimited_subscription.R;

public final class LayoutDescriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LayoutDescriptionBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the result as the layout root rather than the parent.
    View root = inflater.inflate(R.layout.layout_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDescriptionBinding bind(@NonNull View rootView) {
    // The only check bind makes. Without it a null would pass the cast and yield a binding whose
    // root is null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException unless the root is a LinearLayout.
    return new LayoutDescriptionBinding((LinearLayout) rootView);
  }
}
