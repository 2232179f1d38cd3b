/*
 * Gives typed access to the views of the group filter bottom layout. inflate builds the view tree
 * from the layout resource and passes its root to bind. bind resolves each required child by id,
 * takes the root itself as nsvFilters, and hands everything to the private constructor. Any
 * missing view makes bind throw before an object is built, so every field of a finished binding is
 * non-null.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.dashboard.R;

public final class FragmentGroupFilterBottomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton btnClose;

  @NonNull
  public final TextView btnReset;

  @NonNull
  public final LinearLayout nsvFilters;

  @NonNull
  public final RecyclerView rvFilters;

  /**
   * Reached only from bind after every lookup has succeeded; nsvFilters and rootView are the same
   * LinearLayout object.
   */
  private FragmentGroupFilterBottomBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton btnClose, @NonNull TextView btnReset,
      @NonNull LinearLayout nsvFilters, @NonNull RecyclerView rvFilters) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnReset = btnReset;
    this.nsvFilters = nsvFilters;
    this.rvFilters = rvFilters;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupFilterBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupFilterBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater even when not attaching, so it can supply layout params for
    // the root. Attaching is then done by hand, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_group_filter_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupFilterBottomBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.btn_close;
      AppCompatImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      TextView btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      // The root is itself the nsvFilters view, so it is cast instead of searched for; a root of
      // another type throws ClassCastException here rather than the missing-view error.
      LinearLayout nsvFilters = (LinearLayout) rootView;

      id = R.id.rv_filters;
      RecyclerView rvFilters = ViewBindings.findChildViewById(rootView, id);
      if (rvFilters == null) {
        break missingId;
      }

      return new FragmentGroupFilterBottomBinding((LinearLayout) rootView, btnClose, btnReset,
          nsvFilters, rvFilters);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
