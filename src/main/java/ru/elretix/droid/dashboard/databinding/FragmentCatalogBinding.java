/*
 * Gives typed access to the catalog layout's list, search field, error state and loading overlay.
 * inflate() creates the layout and delegates to bind(), which resolves rvCatalog, searchView,
 * stateError and viewLoading in that order and constructs the binding only when all four exist.
 * Callers read the public fields directly and use getRoot() as the screen's view.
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

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.SearchView;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

/**
 * Holds the views of fragment_catalog. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class FragmentCatalogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvCatalog;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Reached only from bind(), after every argument has been checked against null.
   */
  private FragmentCatalogBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvCatalog, @NonNull SearchView searchView,
      @NonNull ErrorState stateError, @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.rvCatalog = rvCatalog;
    this.searchView = searchView;
    this.stateError = stateError;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToParent false, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCatalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the new layout root rather than parent, which
    // is what bind() needs to search and cast.
    View root = inflater.inflate(R.layout.fragment_catalog, parent, false);
    // addView dereferences parent, so true requires a non-null container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCatalogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // If search_view is absent but rv_catalog is present, the block is left with id holding
    // R.id.search_view and the two later lookups never run.
    missingId: {
      id = R.id.rv_catalog;
      RecyclerView rvCatalog = ViewBindings.findChildViewById(rootView, id);
      if (rvCatalog == null) {
        break missingId;
      }

      id = R.id.search_view;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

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

      // The root is cast only after the lookups, so a root of another layout type fails with
      // ClassCastException instead of the missing-view message.
      return new FragmentCatalogBinding((ConstraintLayout) rootView, rvCatalog, searchView,
          stateError, viewLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
