/*
 * Gathers the three views of fragment_about under a LinearLayout root into one typed holder.
 * inflate creates the layout and passes the root to bind. bind resolves each id in turn and
 * constructs the holder only if all three are present, so its fields are never partly set.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.SettingsButton;

/**
 * Holds the views of fragment_about. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SettingsButton btnReportProblem;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvVersion;

  private FragmentAboutBinding(@NonNull LinearLayout rootView,
      @NonNull SettingsButton btnReportProblem, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnReportProblem = btnReportProblem;
    this.toolbar = toolbar;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root receives no LayoutParams from its XML attributes and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, since it would then return the parent instead of the root bind
    // needs; attachToParent set to true requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_report_problem;
      // The assignment casts the found view to SettingsButton, so a view of any other class under
      // btn_report_problem throws ClassCastException here.
      SettingsButton btnReportProblem = ViewBindings.findChildViewById(rootView, id);
      if (btnReportProblem == null) {
        break missingId;
      }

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

      // The root is cast to LinearLayout unchecked, after all lookups, so a wrong root class fails
      // only here.
      return new FragmentAboutBinding((LinearLayout) rootView, btnReportProblem, toolbar,
          tvVersion);
    }
    // id still holds the lookup that failed, and getResourceName turns it into the name shown in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
