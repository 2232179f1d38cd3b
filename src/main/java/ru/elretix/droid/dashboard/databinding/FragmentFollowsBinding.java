/*
 * Gives typed access to the follows layout's list, error state, tab strip, toolbar, empty label
 * and loading overlay. inflate() builds the layout and hands its root to bind(), which finds the
 * six views in order and constructs the binding only when all are present. Otherwise it throws
 * NullPointerException naming the first missing id, and getRoot() returns the view bind() was
 * given.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

/**
 * Holds the views of fragment_follows. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class FragmentFollowsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvFollows;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final TabLayout tlFollows;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Private, so instances come only from bind() and hold six found views.
   */
  private FragmentFollowsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvFollows, @NonNull ErrorState stateError,
      @NonNull TabLayout tlFollows, @NonNull MaterialToolbar toolbar, @NonNull TextView tvEmpty,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.rvFollows = rvFollows;
    this.stateError = stateError;
    this.tlFollows = tlFollows;
    this.toolbar = toolbar;
    this.tvEmpty = tvEmpty;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFollowsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing no parent and false; the view comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFollowsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the inflated root rather than parent, which
    // bind() then searches and casts.
    View root = inflater.inflate(R.layout.fragment_follows, parent, false);
    // Attaching is done here by hand and dereferences parent, so true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFollowsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Order is rv_follows, state_error, tl_follows, toolbar, tv_empty, view_loading; if tv_empty
    // and view_loading are both absent, the message names tv_empty because the loop of checks
    // stops at the first failure.
    missingId: {
      id = R.id.rv_follows;
      // findChildViewById looks only below rootView and returns null when rootView is not a
      // ViewGroup, so such a root fails here first.
      RecyclerView rvFollows = ViewBindings.findChildViewById(rootView, id);
      if (rvFollows == null) {
        break missingId;
      }

      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.tl_follows;
      TabLayout tlFollows = ViewBindings.findChildViewById(rootView, id);
      if (tlFollows == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.view_loading;
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // The cast follows all six lookups, so a non-ConstraintLayout root throws ClassCastException
      // rather than the missing-view error.
      return new FragmentFollowsBinding((ConstraintLayout) rootView, rvFollows, stateError,
          tlFollows, toolbar, tvEmpty, viewLoading);
    }
    // Only reached through a break; the id left from the failed step is turned into its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
