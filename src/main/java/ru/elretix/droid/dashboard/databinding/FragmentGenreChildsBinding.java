/*
 * Gives typed access to the genre-children layout's list, error state, search field, toolbar and
 * loading overlay. inflate() creates the layout and delegates to bind(), which resolves the five
 * views in order and builds the binding only when every one exists. The loading overlay is held as
 * viewEmptyLoading, matching its id view_empty_loading, and getRoot() returns the view that bind()
 * received.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.SearchView;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

/**
 * Holds the views of fragment_genre_childs. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class FragmentGenreChildsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final SearchView svBooks;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TransparentLoadingView viewEmptyLoading;

  /**
   * Private; bind() is the only caller and passes references it has already checked.
   */
  private FragmentGenreChildsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvList, @NonNull ErrorState stateError, @NonNull SearchView svBooks,
      @NonNull MaterialToolbar toolbar, @NonNull TransparentLoadingView viewEmptyLoading) {
    this.rootView = rootView;
    this.rvList = rvList;
    this.stateError = stateError;
    this.svBooks = svBooks;
    this.toolbar = toolbar;
    this.viewEmptyLoading = viewEmptyLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGenreChildsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned view is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGenreChildsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value instead of parent, which bind() searches
    // and casts.
    View root = inflater.inflate(R.layout.fragment_genre_childs, parent, false);
    // addView is called on parent directly, so a caller passing true must pass a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGenreChildsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // If rv_list is found but state_error is not, the block exits with id equal to
    // R.id.state_error and sv_books, toolbar and view_empty_loading are never looked up.
    missingId: {
      id = R.id.rv_list;
      // findChildViewById searches the descendants of rootView but not rootView itself.
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.sv_books;
      SearchView svBooks = ViewBindings.findChildViewById(rootView, id);
      if (svBooks == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_empty_loading;
      TransparentLoadingView viewEmptyLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewEmptyLoading == null) {
        break missingId;
      }

      // The root is cast after the lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new FragmentGenreChildsBinding((ConstraintLayout) rootView, rvList, stateError,
          svBooks, toolbar, viewEmptyLoading);
    }
    // Runs only after a break; the full resource name of the id held at that point goes into the
    // thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
