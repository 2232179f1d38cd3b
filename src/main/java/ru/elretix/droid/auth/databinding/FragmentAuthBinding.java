/*
 * Turns the fragment_auth layout into one object with a typed field for each view the fragment
 * uses. inflate creates the views and hands the layout root to bind. bind looks up each id in a
 * fixed order and calls the private constructor only when all six are found, so a half-filled
 * binding never exists. getRoot returns that same root for use as the fragment's view.
 */
package ru.elretix.droid.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.elretix.droid.auth.R;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

/**
 * Holds the views of fragment_auth. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class FragmentAuthBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnClose;

  @NonNull
  public final MaterialButton btnEmail;

  @NonNull
  public final MaterialButton btnFaceId;

  @NonNull
  public final MaterialButton btnGoogle;

  @NonNull
  public final TextView tvOr;

  @NonNull
  public final TransparentLoadingView viewLoading;

  private FragmentAuthBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnClose, @NonNull MaterialButton btnEmail,
      @NonNull MaterialButton btnFaceId, @NonNull MaterialButton btnGoogle, @NonNull TextView tvOr,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnEmail = btnEmail;
    this.btnFaceId = btnFaceId;
    this.btnGoogle = btnGoogle;
    this.tvOr = tvOr;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root gets no LayoutParams from its XML attributes and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because attaching would make it return the parent
    // rather than the layout root that bind needs; attaching is done by hand below. attachToParent
    // set to true with a null parent fails at parent.addView.
    View root = inflater.inflate(R.layout.fragment_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_close;
      // The typed local forces a cast of the found view, so a view of another class under this id
      // throws ClassCastException here rather than later.
      AppCompatImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_email;
      MaterialButton btnEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnEmail == null) {
        break missingId;
      }

      id = R.id.btn_face_id;
      MaterialButton btnFaceId = ViewBindings.findChildViewById(rootView, id);
      if (btnFaceId == null) {
        break missingId;
      }

      id = R.id.btn_google;
      MaterialButton btnGoogle = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogle == null) {
        break missingId;
      }

      id = R.id.tv_or;
      TextView tvOr = ViewBindings.findChildViewById(rootView, id);
      if (tvOr == null) {
        break missingId;
      }

      id = R.id.view_loading;
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // The root is cast without a check: if the root is not a ConstraintLayout, a
      // ClassCastException is thrown after every lookup has already succeeded.
      return new FragmentAuthBinding((ConstraintLayout) rootView, btnClose, btnEmail, btnFaceId,
          btnGoogle, tvOr, viewLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
