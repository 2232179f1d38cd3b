/*
 * Wraps a view tree inflated from fragment_notification_settings, giving typed access to its
 * LinearLayout root and nine children: an ErrorState, six SwitchMaterial toggles split into email
 * and push sets of three, a MaterialToolbar and a TransparentLoadingView. Callers either inflate,
 * which builds the tree and passes it on, or call bind on an existing tree. bind resolves all nine
 * children by id and builds the binding only when every one is present.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

public final class FragmentNotificationSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final SwitchMaterial switchEmailGroups;

  @NonNull
  public final SwitchMaterial switchEmailPromos;

  @NonNull
  public final SwitchMaterial switchEmailSystem;

  @NonNull
  public final SwitchMaterial switchPushGroups;

  @NonNull
  public final SwitchMaterial switchPushPromos;

  @NonNull
  public final SwitchMaterial switchPushSystem;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Parameters are positional and six share the SwitchMaterial type, so swapping two of them still
   * compiles but ties a field to the wrong switch; keep this order matched to the call in bind.
   */
  private FragmentNotificationSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ErrorState stateError, @NonNull SwitchMaterial switchEmailGroups,
      @NonNull SwitchMaterial switchEmailPromos, @NonNull SwitchMaterial switchEmailSystem,
      @NonNull SwitchMaterial switchPushGroups, @NonNull SwitchMaterial switchPushPromos,
      @NonNull SwitchMaterial switchPushSystem, @NonNull MaterialToolbar toolbar,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.stateError = stateError;
    this.switchEmailGroups = switchEmailGroups;
    this.switchEmailPromos = switchEmailPromos;
    this.switchEmailSystem = switchEmailSystem;
    this.switchPushGroups = switchPushGroups;
    this.switchPushPromos = switchPushPromos;
    this.switchPushSystem = switchPushSystem;
    this.toolbar = toolbar;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the returned root is detached and its layout_
    // attributes are not yet applied as LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; parent, if given, only supplies LayoutParams, and
    // attaching is done by the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_notification_settings, parent, false);
    // A true flag with a null parent reaches addView on null, so parent is required whenever
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before searching, so a break leaves id on the missing view; e.g. if
    // state_error and the three email switches resolve but switch_push_groups does not, the
    // message names switch_push_groups and the last four ids are never searched.
    missingId: {
      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.switch_email_groups;
      SwitchMaterial switchEmailGroups = ViewBindings.findChildViewById(rootView, id);
      if (switchEmailGroups == null) {
        break missingId;
      }

      id = R.id.switch_email_promos;
      SwitchMaterial switchEmailPromos = ViewBindings.findChildViewById(rootView, id);
      if (switchEmailPromos == null) {
        break missingId;
      }

      id = R.id.switch_email_system;
      SwitchMaterial switchEmailSystem = ViewBindings.findChildViewById(rootView, id);
      if (switchEmailSystem == null) {
        break missingId;
      }

      id = R.id.switch_push_groups;
      SwitchMaterial switchPushGroups = ViewBindings.findChildViewById(rootView, id);
      if (switchPushGroups == null) {
        break missingId;
      }

      id = R.id.switch_push_promos;
      SwitchMaterial switchPushPromos = ViewBindings.findChildViewById(rootView, id);
      if (switchPushPromos == null) {
        break missingId;
      }

      id = R.id.switch_push_system;
      SwitchMaterial switchPushSystem = ViewBindings.findChildViewById(rootView, id);
      if (switchPushSystem == null) {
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

      return new FragmentNotificationSettingsBinding((LinearLayout) rootView, stateError,
          switchEmailGroups, switchEmailPromos, switchEmailSystem, switchPushGroups,
          switchPushPromos, switchPushSystem, toolbar, viewLoading);
    }
    // Reached only through a break; the numeric id is converted to its resource name so the
    // message reads as package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
