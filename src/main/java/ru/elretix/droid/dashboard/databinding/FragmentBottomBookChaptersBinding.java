/*
 * Gives typed access to the chapters bottom-sheet layout's close button, chapter list, tab strip,
 * empty-bookmarks label and loading overlay. inflate() builds the view tree and passes its root to
 * bind(), which looks up the five views by id and is the only caller of the private constructor.
 * An instance therefore exists only when every lookup succeeded, and getRoot() returns the same
 * view that bind() received.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

/**
 * Holds the views of fragment_bottom_book_chapters. Every field is non-null once built,
     because bind()
 * throws before construction if any view is missing.
 */
public final class FragmentBottomBookChaptersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnClose;

  @NonNull
  public final RecyclerView rvChapters;

  @NonNull
  public final TabLayout tlContent;

  @NonNull
  public final TextView tvBookmarksEmpty;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Private, so every instance comes from bind(); the references are stored without being checked
   * again.
   */
  private FragmentBottomBookChaptersBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnClose, @NonNull RecyclerView rvChapters,
      @NonNull TabLayout tlContent, @NonNull TextView tvBookmarksEmpty,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.rvChapters = rvChapters;
    this.tlContent = tlContent;
    this.tvBookmarksEmpty = tvBookmarksEmpty;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBottomBookChaptersBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root's layout attributes have no container
    // to build LayoutParams from and the view comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBottomBookChaptersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value equal to the inflated layout root, which bind() then
    // searches and casts; a given parent only supplies layout params here.
    View root = inflater.inflate(R.layout.fragment_bottom_book_chapters, parent, false);
    // Attaching is done by hand and calls addView on parent directly, so a caller passing true
    // must also pass a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBottomBookChaptersBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Lookups run in a fixed order, so when several views are missing the message names the first
    // one checked, for example btn_close ahead of rv_chapters.
    missingId: {
      id = R.id.btn_close;
      AppCompatImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.rv_chapters;
      RecyclerView rvChapters = ViewBindings.findChildViewById(rootView, id);
      if (rvChapters == null) {
        break missingId;
      }

      id = R.id.tl_content;
      TabLayout tlContent = ViewBindings.findChildViewById(rootView, id);
      if (tlContent == null) {
        break missingId;
      }

      id = R.id.tv_bookmarks_empty;
      TextView tvBookmarksEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvBookmarksEmpty == null) {
        break missingId;
      }

      id = R.id.view_loading;
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // The cast runs only after all five lookups pass, so a root that is not a ConstraintLayout
      // throws ClassCastException here rather than the missing-view error.
      return new FragmentBottomBookChaptersBinding((ConstraintLayout) rootView, btnClose,
          rvChapters, tlContent, tvBookmarksEmpty, viewLoading);
    }
    // getResourceName turns the int id into its full name, one ending in :id/tv_bookmarks_empty
    // for example, so the message says which layout entry was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
