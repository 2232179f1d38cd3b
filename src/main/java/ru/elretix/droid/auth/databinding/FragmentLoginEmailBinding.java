/*
 * Gathers the seven views of fragment_login_email into one typed holder. The inflate overloads
 * create the layout and pass its root to bind. bind resolves the ids one after another and
 * constructs the holder only after all are found. The fields are final and public, so a binding
 * can be read freely but never re-pointed at other views.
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
 * Holds the views of fragment_login_email. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class FragmentLoginEmailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnForgotPassword;

  @NonNull
  public final MaterialButton btnSignIn;

  @NonNull
  public final MaterialButton btnSignUp;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TransparentLoadingView viewLoading;

  private FragmentLoginEmailBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnForgotPassword, @NonNull MaterialButton btnSignIn,
      @NonNull MaterialButton btnSignUp, @NonNull TextInputLayout tilEmail,
      @NonNull TextInputLayout tilPassword, @NonNull MaterialToolbar toolbar,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.btnForgotPassword = btnForgotPassword;
    this.btnSignIn = btnSignIn;
    this.btnSignUp = btnSignUp;
    this.tilEmail = tilEmail;
    this.tilPassword = tilPassword;
    this.toolbar = toolbar;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the layout root is inflated without LayoutParams from its XML and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, because with true it would hand back the parent, not the
    // layout root bind needs. Attaching happens by hand below, and attachToParent set to true then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_login_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginEmailBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Lookups stop at the first failure. If til_email and toolbar were both missing, only
    // til_email's name would reach the message, and toolbar would surface on the next attempt.
    missingId: {
      id = R.id.btn_forgot_password;
      MaterialButton btnForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnForgotPassword == null) {
        break missingId;
      }

      id = R.id.btn_sign_in;
      MaterialButton btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.btn_sign_up;
      MaterialButton btnSignUp = ViewBindings.findChildViewById(rootView, id);
      if (btnSignUp == null) {
        break missingId;
      }

      id = R.id.til_email;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.til_password;
      // Both inputs share the TextInputLayout type, so only presence and class are checked; two
      // inputs with swapped ids in the layout would still bind, each to the other field.
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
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

      // The root is cast to ConstraintLayout without a check, so a root of another class throws
      // ClassCastException even after every view was found.
      return new FragmentLoginEmailBinding((ConstraintLayout) rootView, btnForgotPassword,
          btnSignIn, btnSignUp, tilEmail, tilPassword, toolbar, viewLoading);
    }
    // Reached only through a break, with id still holding the lookup that failed; getResourceName
    // turns it into the readable resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
