/*
 * Holds just the RelativeLayout root of a layout that has no id-bound children. Both inflate
 * overloads pass the inflated root to bind, which checks it for null and casts it.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.elretix.droid.shared.R;

public final class ItemVerticalLoadingViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ItemVerticalLoadingViewBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVerticalLoadingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVerticalLoadingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root itself, which is what bind expects.
    View root = inflater.inflate(R.layout.item_vertical_loading_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVerticalLoadingViewBinding bind(@NonNull View rootView) {
    // Without this check a null would pass the cast and getRoot would return null despite its
    // annotation; here it fails at once with a named NullPointerException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    return new ItemVerticalLoadingViewBinding((RelativeLayout) rootView);
  }
}
