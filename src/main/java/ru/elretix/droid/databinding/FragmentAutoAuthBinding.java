/*
 * Gives typed access to the fragment_auto_auth layout: a FrameLayout root holding an ErrorState
 * under state_error and a TransparentLoadingView under view_loading. inflate builds the view tree
 * and hands its root to bind. bind finds both children by id, state_error first, and throws a
 * NullPointerException naming the first one that is absent.
 */
package ru.elretix.droid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

public final class FragmentAutoAuthBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Only bind calls this, and only after both lookups have returned non-null views.
   */
  private FragmentAutoAuthBinding(@NonNull FrameLayout rootView, @NonNull ErrorState stateError,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.stateError = stateError;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAutoAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutoAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below, so bind always receives the inflated root itself; with
    // attachToRoot true, inflate would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_auto_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAutoAuthBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this block, leaving id set to the view that was not found.
    missingId: {
      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.view_loading;
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; a layout with a different root type fails here with
      // ClassCastException.
      return new FragmentAutoAuthBinding((FrameLayout) rootView, stateError, viewLoading);
    }
    // Reached only through a break, so id is always the resource that failed the lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
