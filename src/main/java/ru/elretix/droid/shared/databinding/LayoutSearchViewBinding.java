/*
 * Holds a layout whose root is itself a TextInputLayout, with no id-bound children. inflate passes
 * the inflated root to bind, which rejects null and casts the root to TextInputLayout.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;

import ru.elretix.droid.shared.R;

public final class LayoutSearchViewBinding implements ViewBinding {
  @NonNull
  private final TextInputLayout rootView;

  private LayoutSearchViewBinding(@NonNull TextInputLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextInputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSearchViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the TextInputLayout itself, the view bind expects.
    View root = inflater.inflate(R.layout.layout_search_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSearchViewBinding bind(@NonNull View rootView) {
    // Without this check a null root would survive the cast and getRoot would return null despite
    // its annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Casting throws ClassCastException when the root is not a TextInputLayout.
    return new LayoutSearchViewBinding((TextInputLayout) rootView);
  }
}
