/*
 * Binds the fragment_search layout to typed fields. The inflate overloads build the view tree and
 * pass its root to bind. bind looks up eight required views by id in a fixed order. It either
 * builds an instance holding all eight views plus the root, or throws naming the first id it could
 * not find. Every field is final and set once in the private constructor, so an instance never
 * holds a partial set of views.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.SearchView;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

/**
 * Instances come only from bind, either directly or through inflate, because the constructor is
 * private.
 */
public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Group groupEmpty;

  @NonNull
  public final AppCompatImageView ivEmpty;

  @NonNull
  public final RecyclerView rvSearchResult;

  @NonNull
  public final SearchView svLibrary;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvSearchTitle;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Stores the views exactly as bind found them; no lookup or check happens here.
   */
  private FragmentSearchBinding(@NonNull ConstraintLayout rootView, @NonNull Group groupEmpty,
      @NonNull AppCompatImageView ivEmpty, @NonNull RecyclerView rvSearchResult,
      @NonNull SearchView svLibrary, @NonNull MaterialToolbar toolbar, @NonNull TextView tvEmpty,
      @NonNull TextView tvSearchTitle, @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.groupEmpty = groupEmpty;
    this.ivEmpty = ivEmpty;
    this.rvSearchResult = rvSearchResult;
    this.svLibrary = svLibrary;
    this.toolbar = toolbar;
    this.tvEmpty = tvEmpty;
    this.tvSearchTitle = tvSearchTitle;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the returned root is detached and
    // gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater with false, so it can shape layout params without attaching.
    // Attaching is then done by addView below, which means attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing view throws while the root is already added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Each successful lookup falls through to the return inside this block. break happens only on
    // a null lookup, so the code after the block runs solely when a view is missing. Because
    // lookups run in the listed order, if both tv_empty and view_loading are absent, only tv_empty
    // is reported.
    missingId: {
      id = R.id.group_empty;
      // findChildViewById searches the views below rootView and returns null instead of throwing,
      // which the check below relies on. Its generic result is cast on assignment, so a view of
      // another class fails here with ClassCastException.
      Group groupEmpty = ViewBindings.findChildViewById(rootView, id);
      if (groupEmpty == null) {
        break missingId;
      }

      id = R.id.iv_empty;
      AppCompatImageView ivEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.rv_search_result;
      RecyclerView rvSearchResult = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResult == null) {
        break missingId;
      }

      id = R.id.sv_library;
      SearchView svLibrary = ViewBindings.findChildViewById(rootView, id);
      if (svLibrary == null) {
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

      id = R.id.tv_search_title;
      TextView tvSearchTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchTitle == null) {
        break missingId;
      }

      id = R.id.view_loading;
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, after every lookup has succeeded.
      return new FragmentSearchBinding((ConstraintLayout) rootView, groupEmpty, ivEmpty,
          rvSearchResult, svLibrary, toolbar, tvEmpty, tvSearchTitle, viewLoading);
    }
    // getResourceName returns "package:type/entry", so a missing toolbar is reported as
    // "ru.elretix.droid.dashboard:id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
