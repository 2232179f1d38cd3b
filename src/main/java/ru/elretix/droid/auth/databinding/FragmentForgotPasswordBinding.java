/*
 * Gathers the views of fragment_forgot_password into one typed holder. Either inflate overload
 * creates the layout and passes its root to bind. bind resolves four ids in order and builds the
 * holder only if every one is found. Otherwise bind throws with the name of the first missing id.
 */
package ru.elretix.droid.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import ru.elretix.droid.auth.R;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

/**
 * Holds the views of fragment_forgot_password. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class FragmentForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnRestore;

  @NonNull
  public final TextInputLayout tilForgotPasswordEmail;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TransparentLoadingView viewLoading;

  private FragmentForgotPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnRestore, @NonNull TextInputLayout tilForgotPasswordEmail,
      @NonNull MaterialToolbar toolbar, @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.btnRestore = btnRestore;
    this.tilForgotPasswordEmail = tilForgotPasswordEmail;
    this.toolbar = toolbar;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the XML attributes of the layout root produce no LayoutParams, and the
    // view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, since inflating with attach set returns the
    // parent instead of the root bind expects; the root is added by hand below, and that needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgotPasswordBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // The ids are checked in the order written. If both btn_restore and toolbar were missing, only
    // btn_restore would be named, and toolbar would only show up once the first was fixed.
    missingId: {
      id = R.id.btn_restore;
      MaterialButton btnRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnRestore == null) {
        break missingId;
      }

      id = R.id.til_forgot_password_email;
      TextInputLayout tilForgotPasswordEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilForgotPasswordEmail == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_loading;
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // The cast to ConstraintLayout is unchecked, so a layout whose root has another class passes
      // every lookup and then throws ClassCastException here.
      return new FragmentForgotPasswordBinding((ConstraintLayout) rootView, btnRestore,
          tilForgotPasswordEmail, toolbar, viewLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
