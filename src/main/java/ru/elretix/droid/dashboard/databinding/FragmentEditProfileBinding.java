/*
 * Gives typed access to the profile-editing layout: a save button, three text fields for birthday,
 * name and surname, an avatar image with its progress bar, an error state, a toolbar and a loading
 * overlay. inflate() creates the layout and hands the root to bind(), which looks up all nine
 * views in a fixed order. Only when every lookup succeeds does bind() call the private
 * constructor, so each public field of a built instance refers to a view that was found. Otherwise
 * a NullPointerException names the first id that was absent.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

/**
 * Holds the views of fragment_edit_profile. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class FragmentEditProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final TextInputEditText etBirthday;

  @NonNull
  public final TextInputEditText etName;

  @NonNull
  public final TextInputEditText etSurname;

  @NonNull
  public final AppCompatImageView ivAvatar;

  @NonNull
  public final ProgressBar pbAvatarLoading;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Private; bind() is its only caller and passes nine references that have each passed a null
   * check.
   */
  private FragmentEditProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnSave, @NonNull TextInputEditText etBirthday,
      @NonNull TextInputEditText etName, @NonNull TextInputEditText etSurname,
      @NonNull AppCompatImageView ivAvatar, @NonNull ProgressBar pbAvatarLoading,
      @NonNull ErrorState stateError, @NonNull MaterialToolbar toolbar,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.etBirthday = etBirthday;
    this.etName = etName;
    this.etSurname = etSurname;
    this.ivAvatar = ivAvatar;
    this.pbAvatarLoading = pbAvatarLoading;
    this.stateError = stateError;
    this.toolbar = toolbar;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, so the view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the layout root itself; a given parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_edit_profile, parent, false);
    // addView is called on parent directly, so true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditProfileBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Lookups run in this order: btn_save, et_birthday, et_name, et_surname, iv_avatar,
    // pb_avatar_loading, state_error, toolbar, view_loading. In a layout lacking both iv_avatar
    // and toolbar, four lookups succeed, the fifth breaks with id equal to R.id.iv_avatar, and
    // toolbar is never checked.
    missingId: {
      id = R.id.btn_save;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // for a root that is not a ViewGroup.
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.et_birthday;
      TextInputEditText etBirthday = ViewBindings.findChildViewById(rootView, id);
      if (etBirthday == null) {
        break missingId;
      }

      id = R.id.et_name;
      TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.et_surname;
      TextInputEditText etSurname = ViewBindings.findChildViewById(rootView, id);
      if (etSurname == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      AppCompatImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.pb_avatar_loading;
      ProgressBar pbAvatarLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbAvatarLoading == null) {
        break missingId;
      }

      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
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

      // The cast runs only after all nine lookups; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new FragmentEditProfileBinding((ConstraintLayout) rootView, btnSave, etBirthday,
          etName, etSurname, ivAvatar, pbAvatarLoading, stateError, toolbar, viewLoading);
    }
    // Reached only through a break, so id holds the first missing view's id and getResourceName
    // gives its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
