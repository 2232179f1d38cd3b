/*
 * Wraps the fragment_purchase_dialog layout, whose root is a CardView and which has no named
 * children to track. inflate passes the new root to bind, which only checks it and casts it.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ru.elretix.droid.shared.R;

public final class FragmentPurchaseDialogBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  private FragmentPurchaseDialogBinding(@NonNull CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPurchaseDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPurchaseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_purchase_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPurchaseDialogBinding bind(@NonNull View rootView) {
    // A null view is rejected up front with a NullPointerException whose message is "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Binding succeeds for any CardView, because no children are looked up. A root of any other
    // type throws a ClassCastException.
    return new FragmentPurchaseDialogBinding((CardView) rootView);
  }
}
