/*
 * Wraps the item_banner layout, whose root is a ShapeableImageView, and exposes that same view
 * both as the root and as ivBanner. inflate creates the layout and passes it to bind, which checks
 * it for null and casts it.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;

import ru.elretix.droid.shared.R;

public final class ItemBannerBinding implements ViewBinding {
  @NonNull
  private final ShapeableImageView rootView;

  /**
   * This field and rootView refer to the same object, so changes made through ivBanner show up on
   * getRoot as well.
   */
  @NonNull
  public final ShapeableImageView ivBanner;

  private ItemBannerBinding(@NonNull ShapeableImageView rootView,
      @NonNull ShapeableImageView ivBanner) {
    this.rootView = rootView;
    this.ivBanner = ivBanner;
  }

  @Override
  @NonNull
  public ShapeableImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBannerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is done. The root itself fills the ivBanner field, and a root of any other
    // type throws a ClassCastException at this cast.
    ShapeableImageView ivBanner = (ShapeableImageView) rootView;
    return new ItemBannerBinding((ShapeableImageView) rootView, ivBanner);
  }
}
