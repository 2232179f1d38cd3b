/*
 * Wraps the item_author layout, whose root is a single TextView. inflate passes the new root to
 * bind, which checks it for null and casts it.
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

public final class ItemAuthorBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemAuthorBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAuthorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_author, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAuthorBinding bind(@NonNull View rootView) {
    // A null argument ends the bind with a NullPointerException whose message is "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any TextView is accepted, since there are no children to find. Any other view type throws a
    // ClassCastException.
    return new ItemAuthorBinding((TextView) rootView);
  }
}
