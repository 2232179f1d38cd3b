/*
 * Binds the fragment_books_list layout's eleven named child views and its LinearLayout root into
 * one object of non-null typed fields. inflate inflates the layout without attaching, adds the
 * root to parent only when asked, and then calls bind. bind checks each id in a fixed order and
 * builds the object only when all are present; otherwise it throws with the resource name of the
 * first missing id. getRoot hands back that same root for placing on screen.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.SearchView;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

public final class FragmentBooksListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton btnBack;

  @NonNull
  public final AppCompatImageButton btnFilters;

  @NonNull
  public final MaterialButton btnNotification;

  @NonNull
  public final RelativeLayout flToolbar;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final SearchView svBooks;

  @NonNull
  public final TextView tvBooksEmpty;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TransparentLoadingView viewEmptyLoading;

  /**
   * Private: bind is the only caller, and only after all eleven lookups succeeded, so none of the
   * public fields is ever null.
   */
  private FragmentBooksListBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton btnBack, @NonNull AppCompatImageButton btnFilters,
      @NonNull MaterialButton btnNotification, @NonNull RelativeLayout flToolbar,
      @NonNull LinearLayout llButtons, @NonNull RecyclerView rvList,
      @NonNull ErrorState stateError, @NonNull SearchView svBooks, @NonNull TextView tvBooksEmpty,
      @NonNull TextView tvTitle, @NonNull TransparentLoadingView viewEmptyLoading) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFilters = btnFilters;
    this.btnNotification = btnNotification;
    this.flToolbar = flToolbar;
    this.llButtons = llButtons;
    this.rvList = rvList;
    this.stateError = stateError;
    this.svBooks = svBooks;
    this.tvBooksEmpty = tvBooksEmpty;
    this.tvTitle = tvTitle;
    this.viewEmptyLoading = viewEmptyLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view bind received, which is the inflated layout root and not any parent passed
    // to inflate.
    return rootView;
  }

  @NonNull
  public static FragmentBooksListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the caller adds getRoot() to a container
    // later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBooksListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so this returns the layout root rather than the parent; that root is
    // what bind searches and casts to LinearLayout.
    View root = inflater.inflate(R.layout.fragment_books_list, parent, false);
    // Manual attach after inflation; a null parent here with attachToParent true fails on the
    // addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBooksListBinding bind(@NonNull View rootView) {
    int id;
    // Eleven lookups in this order; the first null breaks out of the block, leaving id on that
    // view so the throw below names it, even if later views are missing too.
    missingId: {
      id = R.id.btn_back;
      AppCompatImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_filters;
      AppCompatImageButton btnFilters = ViewBindings.findChildViewById(rootView, id);
      if (btnFilters == null) {
        break missingId;
      }

      id = R.id.btn_notification;
      MaterialButton btnNotification = ViewBindings.findChildViewById(rootView, id);
      if (btnNotification == null) {
        break missingId;
      }

      id = R.id.fl_toolbar;
      RelativeLayout flToolbar = ViewBindings.findChildViewById(rootView, id);
      if (flToolbar == null) {
        break missingId;
      }

      id = R.id.ll_buttons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      // The state_error id is also used in the reviews layout; each binding searches only under
      // its own root, so the shared id does not mix up views between layouts.
      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.sv_books;
      // SearchView here is the class imported from the app's shared widgets, so the view in the
      // layout must be of that class or the inferred cast fails.
      SearchView svBooks = ViewBindings.findChildViewById(rootView, id);
      if (svBooks == null) {
        break missingId;
      }

      id = R.id.tv_books_empty;
      TextView tvBooksEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvBooksEmpty == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_empty_loading;
      TransparentLoadingView viewEmptyLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewEmptyLoading == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException here after
      // all ids were found.
      return new FragmentBooksListBinding((LinearLayout) rootView, btnBack, btnFilters,
          btnNotification, flToolbar, llButtons, rvList, stateError, svBooks, tvBooksEmpty, tvTitle,
          viewEmptyLoading);
    }
    // getResourceName yields the full resource name of the id that failed, such as one ending in
    // ":id/rv_list", for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
