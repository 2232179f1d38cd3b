/*
 * Wraps the item_epup_title layout, whose root is a single TextView with no child views to look
 * up, so the binding only stores and returns that root. inflate() builds the view and hands it to
 * bind().
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.elretix.droid.shared.R;

/**
 * Holds the views of item_epup_title. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class ItemEpupTitleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemEpupTitleBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpupTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpupTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root. If attachToParent is true
    // and parent is null, addView throws.
    View root = inflater.inflate(R.layout.item_epup_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpupTitleBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type fails this cast with ClassCastException.
    return new ItemEpupTitleBinding((TextView) rootView);
  }
}
