/*
 * Binds the fragment_recycler_page layout, whose root is a FrameLayout, to four typed child
 * fields: a RecyclerView, an ErrorState, an empty-state TextView and a loading view. Either
 * inflate overload builds the view tree and passes its root to bind. bind looks up each id in turn
 * and either returns a filled instance or throws, naming the first missing id.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

public final class FragmentRecyclerPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Called only from bind, with views that are already known to be non-null.
   */
  private FragmentRecyclerPageBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView rv,
      @NonNull ErrorState stateError, @NonNull TextView tvEmpty,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.rv = rv;
    this.stateError = stateError;
    this.tvEmpty = tvEmpty;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecyclerPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecyclerPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout parameters. Attaching happens afterwards so that
    // bind receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_recycler_page, parent, false);
    // Requires a non-null parent, since addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecyclerPageBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // The order is rv, state_error, tv_empty, view_loading. If only tv_empty is absent, id holds
    // R.id.tv_empty when the block is left, and that name appears in the exception.
    missingId: {
      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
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

      // The passed view must be a FrameLayout; otherwise this cast throws ClassCastException after
      // all four lookups have passed.
      return new FragmentRecyclerPageBinding((FrameLayout) rootView, rv, stateError, tvEmpty,
          viewLoading);
    }
    // Resolves the failed numeric id to its resource name so the message shows a name rather than
    // a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
