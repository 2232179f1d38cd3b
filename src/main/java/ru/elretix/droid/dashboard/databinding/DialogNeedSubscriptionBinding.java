/*
 * Gathers the four views of dialog_need_subscription under a LinearLayout root into one typed
 * holder. inflate creates the layout and passes its root to bind. bind looks up each id in turn
 * and builds the holder only when every view is present. getRoot returns the LinearLayout, so
 * callers can use it directly as the dialog's content view.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.elretix.droid.dashboard.R;

/**
 * Holds the views of dialog_need_subscription. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class DialogNeedSubscriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnBuy;

  @NonNull
  public final AppCompatImageButton btnClose;

  @NonNull
  public final MaterialButton btnShowSelection;

  @NonNull
  public final TextView tvTitle;

  private DialogNeedSubscriptionBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnBuy, @NonNull AppCompatImageButton btnClose,
      @NonNull MaterialButton btnShowSelection, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBuy = btnBuy;
    this.btnClose = btnClose;
    this.btnShowSelection = btnShowSelection;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNeedSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the root without LayoutParams from its XML attributes and
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNeedSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, since it would then return the parent rather than
    // the root bind needs; a true attachToParent requires a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.dialog_need_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNeedSubscriptionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Lookups run in the order btn_buy, btn_close, btn_show_selection, tv_title, and the first
    // missing one decides the message.
    missingId: {
      id = R.id.btn_buy;
      MaterialButton btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.btn_close;
      // The typed local casts the found view, so a close view of another class throws
      // ClassCastException here.
      AppCompatImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_show_selection;
      MaterialButton btnShowSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnShowSelection == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout unchecked; a different root class fails here after all
      // four lookups succeed.
      return new DialogNeedSubscriptionBinding((LinearLayout) rootView, btnBuy, btnClose,
          btnShowSelection, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
