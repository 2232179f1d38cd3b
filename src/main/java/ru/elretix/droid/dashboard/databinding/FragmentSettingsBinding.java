/*
 * Binds the fragment_settings layout to thirteen required views, nine of them SettingsButton
 * instances, plus the ConstraintLayout root. inflate creates the view tree and hands its root to
 * bind, which checks each id in a fixed order. The first lookup that returns null ends the search
 * with a NullPointerException naming that id, so callers get either a fully populated binding or
 * an exception. The private constructor only stores what bind found.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.SettingsButton;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

/**
 * Fields are public final and non-null once constructed, so code holding a binding reads them
 * directly without further lookups or null checks.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SettingsButton btnAboutApp;

  @NonNull
  public final SettingsButton btnChangePassword;

  @NonNull
  public final SettingsButton btnDeleteAccount;

  @NonNull
  public final SettingsButton btnEditProfile;

  @NonNull
  public final SettingsButton btnExit;

  @NonNull
  public final SettingsButton btnNotifications;

  @NonNull
  public final SettingsButton btnPolicy;

  @NonNull
  public final SettingsButton btnReportProblem;

  @NonNull
  public final SettingsButton btnRestorePurchases;

  @NonNull
  public final NestedScrollView nsvSettings;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Argument order must match the call at the end of bind. The nine SettingsButton parameters
   * share one type, so swapping two still compiles but stores the wrong buttons in the fields.
   */
  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull SettingsButton btnAboutApp, @NonNull SettingsButton btnChangePassword,
      @NonNull SettingsButton btnDeleteAccount, @NonNull SettingsButton btnEditProfile,
      @NonNull SettingsButton btnExit, @NonNull SettingsButton btnNotifications,
      @NonNull SettingsButton btnPolicy, @NonNull SettingsButton btnReportProblem,
      @NonNull SettingsButton btnRestorePurchases, @NonNull NestedScrollView nsvSettings,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvVersion,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.btnAboutApp = btnAboutApp;
    this.btnChangePassword = btnChangePassword;
    this.btnDeleteAccount = btnDeleteAccount;
    this.btnEditProfile = btnEditProfile;
    this.btnExit = btnExit;
    this.btnNotifications = btnNotifications;
    this.btnPolicy = btnPolicy;
    this.btnReportProblem = btnReportProblem;
    this.btnRestorePurchases = btnRestorePurchases;
    this.nsvSettings = nsvSettings;
    this.toolbar = toolbar;
    this.tvVersion = tvVersion;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the root comes back
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; the parent only supplies layout params. Attaching
    // happens explicitly below.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; parent must then be non-null for this call to
      // succeed.
      parent.addView(root);
    }
    // Binding happens after attaching, so a missing id throws after the root has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A successful pass through every check returns from inside this block. break is taken only on
    // a null lookup, so the throw after the block is reached only for a missing view. Because the
    // order is fixed, if btn_policy and btn_exit are both absent, btn_exit is the one reported.
    missingId: {
      id = R.id.btn_about_app;
      // findChildViewById looks below rootView and yields null when the id is absent; its generic
      // result is cast on assignment, so a view of a different class throws ClassCastException
      // here.
      SettingsButton btnAboutApp = ViewBindings.findChildViewById(rootView, id);
      if (btnAboutApp == null) {
        break missingId;
      }

      id = R.id.btn_change_password;
      SettingsButton btnChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePassword == null) {
        break missingId;
      }

      id = R.id.btn_delete_account;
      SettingsButton btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAccount == null) {
        break missingId;
      }

      id = R.id.btn_edit_profile;
      SettingsButton btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btn_exit;
      SettingsButton btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btn_notifications;
      SettingsButton btnNotifications = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifications == null) {
        break missingId;
      }

      id = R.id.btn_policy;
      SettingsButton btnPolicy = ViewBindings.findChildViewById(rootView, id);
      if (btnPolicy == null) {
        break missingId;
      }

      id = R.id.btn_report_problem;
      SettingsButton btnReportProblem = ViewBindings.findChildViewById(rootView, id);
      if (btnReportProblem == null) {
        break missingId;
      }

      id = R.id.btn_restore_purchases;
      SettingsButton btnRestorePurchases = ViewBindings.findChildViewById(rootView, id);
      if (btnRestorePurchases == null) {
        break missingId;
      }

      id = R.id.nsv_settings;
      NestedScrollView nsvSettings = ViewBindings.findChildViewById(rootView, id);
      if (nsvSettings == null) {
        break missingId;
      }

      // R.id.toolbar is the same id constant used by other layouts, but it is resolved only under
      // this rootView, so it finds this layout's toolbar.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // view_loading is checked last; if only it is missing, all twelve earlier lookups have
      // already run and their results are discarded.
      id = R.id.view_loading;
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; a different root type fails here
      // with ClassCastException even though every child was found.
      return new FragmentSettingsBinding((ConstraintLayout) rootView, btnAboutApp,
          btnChangePassword, btnDeleteAccount, btnEditProfile, btnExit, btnNotifications,
          btnPolicy, btnReportProblem, btnRestorePurchases, nsvSettings, toolbar, tvVersion,
          viewLoading);
    }
    // The thrown NullPointerException names the id as "package:id/entry", for example
    // "ru.elretix.droid.dashboard:id/btn_exit".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
