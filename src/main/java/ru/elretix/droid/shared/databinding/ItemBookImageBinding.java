/*
 * Binds the item_book_image layout, whose root is itself the only bound view: ivImage and getRoot
 * return the same AppCompatImageView. No child lookup is made, so bind fails only for a null root
 * or a root of another type.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import ru.elretix.droid.shared.R;

public final class ItemBookImageBinding implements ViewBinding {
  @NonNull
  private final AppCompatImageView rootView;

  @NonNull
  public final AppCompatImageView ivImage;

  private ItemBookImageBinding(@NonNull AppCompatImageView rootView,
      @NonNull AppCompatImageView ivImage) {
    this.rootView = rootView;
    this.ivImage = ivImage;
  }

  @Override
  @NonNull
  public AppCompatImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_book_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookImageBinding bind(@NonNull View rootView) {
    // This explicit check replaces the id lookup the other bindings use and gives a null root a
    // named exception before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The image field is the root cast to its type, so both references point to one object.
    AppCompatImageView ivImage = (AppCompatImageView) rootView;

    return new ItemBookImageBinding((AppCompatImageView) rootView, ivImage);
  }
}
