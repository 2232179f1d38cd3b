/*
 * Binds the fragment_showcase layout, whose root is a LinearLayout, to eleven typed, non-null
 * fields. inflate builds the tree and calls bind. bind looks up each id in a fixed order, leaves a
 * labeled block on the first null result, and throws with that id's resource name. Otherwise it
 * passes every view to the private constructor. getRoot returns the same LinearLayout that was
 * bound.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.SearchView;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

/**
 * Instances are created only by bind, so holding one means all eleven views were present when it
 * was built.
 */
public final class FragmentShowcaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appbarShowcase;

  @NonNull
  public final AppCompatImageButton btnSearch;

  @NonNull
  public final CoordinatorLayout clShowcase;

  @NonNull
  public final LinearLayout llShowcaseContainer;

  @NonNull
  public final NestedScrollView nsvContent;

  @NonNull
  public final SwipeRefreshLayout srlShowcase;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final SearchView svShowcase;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FrameLayout toolbarOnScroll;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Parameter order mirrors the lookup order in bind; the constructor itself performs no checks
   * and trusts bind's null checks.
   */
  private FragmentShowcaseBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appbarShowcase, @NonNull AppCompatImageButton btnSearch,
      @NonNull CoordinatorLayout clShowcase, @NonNull LinearLayout llShowcaseContainer,
      @NonNull NestedScrollView nsvContent, @NonNull SwipeRefreshLayout srlShowcase,
      @NonNull ErrorState stateError, @NonNull SearchView svShowcase,
      @NonNull MaterialToolbar toolbar, @NonNull FrameLayout toolbarOnScroll,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.appbarShowcase = appbarShowcase;
    this.btnSearch = btnSearch;
    this.clShowcase = clShowcase;
    this.llShowcaseContainer = llShowcaseContainer;
    this.nsvContent = nsvContent;
    this.srlShowcase = srlShowcase;
    this.stateError = stateError;
    this.svShowcase = svShowcase;
    this.toolbar = toolbar;
    this.toolbarOnScroll = toolbarOnScroll;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShowcaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the result has no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShowcaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false, so the parent only shapes layout params. Any attaching is done by
    // addView, and attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_showcase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after addView, so a missing view throws while the root is already attached.
    return bind(root);
  }

  @NonNull
  public static FragmentShowcaseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Only a null lookup breaks out; the success path returns inside the block, so the lines after
    // it handle the missing-view case alone. With app_bar and view_loading both missing, the first
    // lookup breaks and view_loading is never searched.
    missingId: {
      id = R.id.appbar_showcase;
      // findChildViewById searches below rootView and returns null for an absent id. The generic
      // result is cast on assignment, so a view of another class throws ClassCastException at this
      // line.
      AppBarLayout appbarShowcase = ViewBindings.findChildViewById(rootView, id);
      if (appbarShowcase == null) {
        break missingId;
      }

      id = R.id.btn_search;
      AppCompatImageButton btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.cl_showcase;
      CoordinatorLayout clShowcase = ViewBindings.findChildViewById(rootView, id);
      if (clShowcase == null) {
        break missingId;
      }

      id = R.id.ll_showcase_container;
      // This is a separate view found under the root, even though it has the same LinearLayout
      // type as the root.
      LinearLayout llShowcaseContainer = ViewBindings.findChildViewById(rootView, id);
      if (llShowcaseContainer == null) {
        break missingId;
      }

      id = R.id.nsv_content;
      NestedScrollView nsvContent = ViewBindings.findChildViewById(rootView, id);
      if (nsvContent == null) {
        break missingId;
      }

      id = R.id.srl_showcase;
      SwipeRefreshLayout srlShowcase = ViewBindings.findChildViewById(rootView, id);
      if (srlShowcase == null) {
        break missingId;
      }

      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.sv_showcase;
      SearchView svShowcase = ViewBindings.findChildViewById(rootView, id);
      if (svShowcase == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // toolbar_on_scroll is a distinct id from toolbar above, so each needs its own entry in the
      // layout.
      id = R.id.toolbar_on_scroll;
      FrameLayout toolbarOnScroll = ViewBindings.findChildViewById(rootView, id);
      if (toolbarOnScroll == null) {
        break missingId;
      }

      id = R.id.view_loading;
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root throws
      // ClassCastException here, after every child was found.
      return new FragmentShowcaseBinding((LinearLayout) rootView, appbarShowcase, btnSearch,
          clShowcase, llShowcaseContainer, nsvContent, srlShowcase, stateError, svShowcase, toolbar,
          toolbarOnScroll, viewLoading);
    }
    // The message carries the full resource name, for example
    // "ru.elretix.droid.dashboard:id/srl_showcase". Only the first missing id is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
