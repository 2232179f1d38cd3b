/*
 * Binds the fragment_top layout, with a LinearLayout as its top view, to six typed fields: two
 * image buttons, a RecyclerView, a SwipeRefreshLayout, an ErrorState and a TransparentLoadingView.
 * Callers get an instance from either inflate method, both of which finish in bind, or by calling
 * bind on a tree they already have. bind fills every field or throws, so code using the fields
 * never needs null checks.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

public final class FragmentTopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton btnAccount;

  @NonNull
  public final AppCompatImageButton btnInfo;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final SwipeRefreshLayout srlTop;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final TransparentLoadingView viewEmptyLoading;

  /**
   * Private. It stores the six views and the root without checks, because bind calls it only after
   * all lookups succeeded.
   */
  private FragmentTopBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton btnAccount, @NonNull AppCompatImageButton btnInfo,
      @NonNull RecyclerView rvList, @NonNull SwipeRefreshLayout srlTop,
      @NonNull ErrorState stateError, @NonNull TransparentLoadingView viewEmptyLoading) {
    this.rootView = rootView;
    this.btnAccount = btnAccount;
    this.btnInfo = btnInfo;
    this.rvList = rvList;
    this.srlTop = srlTop;
    this.stateError = stateError;
    this.viewEmptyLoading = viewEmptyLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater always gets attachToRoot false; attaching, when asked for, is a separate addView
   * call, which needs a non-null parent.
   */
  @NonNull
  public static FragmentTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its ID.
    int id;
    // Six lookups in ID name order. srl_top is checked before state_error, so a layout lacking
    // both reports srl_top.
    missingId: {
      id = R.id.btn_account;
      AppCompatImageButton btnAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAccount == null) {
        break missingId;
      }

      id = R.id.btn_info;
      AppCompatImageButton btnInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnInfo == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      // The search is recursive below the root, so srl_top is found whether or not rv_list is
      // nested inside it.
      id = R.id.srl_top;
      SwipeRefreshLayout srlTop = ViewBindings.findChildViewById(rootView, id);
      if (srlTop == null) {
        break missingId;
      }

      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.view_empty_loading;
      TransparentLoadingView viewEmptyLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewEmptyLoading == null) {
        break missingId;
      }

      // The cast requires the top view to be a LinearLayout, or it throws ClassCastException.
      return new FragmentTopBinding((LinearLayout) rootView, btnAccount, btnInfo, rvList, srlTop,
          stateError, viewEmptyLoading);
    }
    // Resolves the last id tried into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
