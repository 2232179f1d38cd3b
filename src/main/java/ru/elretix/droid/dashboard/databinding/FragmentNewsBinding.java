/*
 * Wraps a view tree inflated from fragment_news, giving typed access to its CoordinatorLayout root
 * and seven children: a ChipGroup, a RecyclerView, two ErrorState views found under separate ids,
 * a MaterialToolbar, a TransparentLoadingView and a FullLoadingView. inflate builds the tree and
 * passes it to bind, which looks children up in a fixed order. bind builds the binding only when
 * all seven exist; otherwise it throws with the name of the first absent id.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.FullLoadingView;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

public final class FragmentNewsBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, whose return type is narrowed to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ChipGroup cgTags;

  @NonNull
  public final RecyclerView rvNews;

  @NonNull
  public final ErrorState stateNewsError;

  @NonNull
  public final ErrorState stateTagsError;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TransparentLoadingView viewEmptyLoading;

  @NonNull
  public final FullLoadingView viewTagsLoading;

  private FragmentNewsBinding(@NonNull CoordinatorLayout rootView, @NonNull ChipGroup cgTags,
      @NonNull RecyclerView rvNews, @NonNull ErrorState stateNewsError,
      @NonNull ErrorState stateTagsError, @NonNull MaterialToolbar toolbar,
      @NonNull TransparentLoadingView viewEmptyLoading, @NonNull FullLoadingView viewTagsLoading) {
    this.rootView = rootView;
    this.cgTags = cgTags;
    this.rvNews = rvNews;
    this.stateNewsError = stateNewsError;
    this.stateTagsError = stateTagsError;
    this.toolbar = toolbar;
    this.viewEmptyLoading = viewEmptyLoading;
    this.viewTagsLoading = viewTagsLoading;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_news, parent, false);
    // parent is dereferenced only on this branch, so a null parent is allowed only when
    // attachToParent is false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewsBinding bind(@NonNull View rootView) {
    int id;
    // A break from the labeled block skips the return and falls to the throw below, with id still
    // set to the lookup that failed; e.g. if the first four resolve but toolbar does not, the
    // message names toolbar and the two loading views are never searched.
    missingId: {
      id = R.id.cg_tags;
      ChipGroup cgTags = ViewBindings.findChildViewById(rootView, id);
      if (cgTags == null) {
        break missingId;
      }

      id = R.id.rv_news;
      RecyclerView rvNews = ViewBindings.findChildViewById(rootView, id);
      if (rvNews == null) {
        break missingId;
      }

      id = R.id.state_news_error;
      ErrorState stateNewsError = ViewBindings.findChildViewById(rootView, id);
      if (stateNewsError == null) {
        break missingId;
      }

      id = R.id.state_tags_error;
      ErrorState stateTagsError = ViewBindings.findChildViewById(rootView, id);
      if (stateTagsError == null) {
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

      id = R.id.view_tags_loading;
      FullLoadingView viewTagsLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewTagsLoading == null) {
        break missingId;
      }

      // The cast requires rootView to be a CoordinatorLayout; binding to any other view type
      // throws ClassCastException after all seven lookups succeed.
      return new FragmentNewsBinding((CoordinatorLayout) rootView, cgTags, rvNews, stateNewsError,
          stateTagsError, toolbar, viewEmptyLoading, viewTagsLoading);
    }
    // getResourceName gives the full package:type/name form of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
