/*
 * Binds the promo code layout, exposing its activate button and text field as typed final fields.
 * The one-argument inflate delegates to the three-argument one, which inflates the layout and
 * passes the root to bind. bind resolves both children by id, then wraps them with the
 * LinearLayout root that getRoot returns.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import ru.elretix.droid.dashboard.R;

public final class LayoutPromocodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnActivate;

  @NonNull
  public final TextInputEditText etPromocode;

  private LayoutPromocodeBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnActivate, @NonNull TextInputEditText etPromocode) {
    this.rootView = rootView;
    this.btnActivate = btnActivate;
    this.etPromocode = etPromocode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPromocodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPromocodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root rather than parent, which bind
    // needs; parent still shapes the layout params, and addView then requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_promocode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPromocodeBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the exception can name the first missing view.
    int id;
    // The label marks the failure path: each null lookup breaks out with id still set, so a
    // missing et_promocode leaves id as R.id.et_promocode.
    missingId: {
      id = R.id.btn_activate;
      MaterialButton btnActivate = ViewBindings.findChildViewById(rootView, id);
      if (btnActivate == null) {
        break missingId;
      }

      id = R.id.et_promocode;
      TextInputEditText etPromocode = ViewBindings.findChildViewById(rootView, id);
      if (etPromocode == null) {
        break missingId;
      }

      return new LayoutPromocodeBinding((LinearLayout) rootView, btnActivate, etPromocode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
