/*
 * Gives typed access to the five named children of the fragment_own_gifts layout: the gift list,
 * an error state, a toolbar, an empty-state text and a loading view. inflate creates the layout
 * and passes its root to bind. bind finds each child by id, in order, and either returns a
 * complete binding or throws a NullPointerException naming the first id it could not find. The
 * object stores only the views it found.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import ru.elretix.droid.shared.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.FullLoadingView;

public final class FragmentOwnGiftsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * All five child views are required. None of them is optional in bind, so each must be present
   * in the layout.
   */
  @NonNull
  public final RecyclerView rvGifts;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final FullLoadingView viewLoading;

  /**
   * The constructor is private and reached only from bind, after every lookup has succeeded.
   */
  private FragmentOwnGiftsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvGifts,
      @NonNull ErrorState stateError, @NonNull MaterialToolbar toolbar, @NonNull TextView tvEmpty,
      @NonNull FullLoadingView viewLoading) {
    this.rootView = rootView;
    this.rvGifts = rvGifts;
    this.stateError = stateError;
    this.toolbar = toolbar;
    this.tvEmpty = tvEmpty;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOwnGiftsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOwnGiftsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching is done separately so that bind always
    // receives the layout root. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_own_gifts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOwnGiftsBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the error.
    int id;
    // The success path returns inside this block. A break falls through to the error lines below,
    // with id still holding the value that failed.
    missingId: {
      id = R.id.rv_gifts;
      RecyclerView rvGifts = ViewBindings.findChildViewById(rootView, id);
      if (rvGifts == null) {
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

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.view_loading;
      FullLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout, or a ClassCastException is thrown.
      return new FragmentOwnGiftsBinding((LinearLayout) rootView, rvGifts, stateError, toolbar,
          tvEmpty, viewLoading);
    }
    // For example, a layout without state_error stops at the second lookup, and the message names
    // that id rather than a later one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
