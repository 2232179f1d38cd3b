/*
 * Wraps the item_horizontal_loading_view layout, whose root is a FrameLayout and which exposes no
 * child views, so the binding only carries the root. inflate() creates the view tree and passes it
 * to bind(); bind() alone wraps a view that is already inflated.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.elretix.droid.shared.R;

/**
 * Holds the views of item_horizontal_loading_view. Every field is non-null once built,
     because bind()
 * throws before construction if any view is missing.
 */
public final class ItemHorizontalLoadingViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ItemHorizontalLoadingViewBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHorizontalLoadingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHorizontalLoadingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView keeps the layout root as the returned view.
    // With attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.item_horizontal_loading_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHorizontalLoadingViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No children are looked up, so the only failures are a null root and a root that is not a
    // FrameLayout.
    return new ItemHorizontalLoadingViewBinding((FrameLayout) rootView);
  }
}
