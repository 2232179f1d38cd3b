/*
 * Gives typed access to the news detail layout's image, scroll container, book list, toolbar,
 * description and title. inflate() builds the layout and passes its root to bind(), which resolves
 * the six views in order and constructs the binding only when every one exists. Unlike most
 * layouts bound in this package, the root is a LinearLayout, so getRoot() and the cast in bind()
 * use that type.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import ru.elretix.droid.dashboard.R;

/**
 * Holds the views of fragment_detail_news. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class FragmentDetailNewsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivNews;

  @NonNull
  public final NestedScrollView nsvDetailNews;

  @NonNull
  public final RecyclerView rvBooks;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; bind() is the only caller and passes only references that were found.
   */
  private FragmentDetailNewsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivNews, @NonNull NestedScrollView nsvDetailNews,
      @NonNull RecyclerView rvBooks, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivNews = ivNews;
    this.nsvDetailNews = nsvDetailNews;
    this.rvBooks = rvBooks;
    this.toolbar = toolbar;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDetailNewsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller receives a detached view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetailNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated layout root as the return value instead of parent, which bind()
    // relies on.
    View root = inflater.inflate(R.layout.fragment_detail_news, parent, false);
    // The manual addView calls parent directly, so passing true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDetailNewsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // With ivNews present but nsv_detail_news absent, the block exits at the second check with id
    // equal to R.id.nsv_detail_news and the remaining four lookups are skipped.
    missingId: {
      id = R.id.iv_news;
      // findChildViewById looks below rootView only, so a match on the root itself is not
      // returned.
      AppCompatImageView ivNews = ViewBindings.findChildViewById(rootView, id);
      if (ivNews == null) {
        break missingId;
      }

      id = R.id.nsv_detail_news;
      NestedScrollView nsvDetailNews = ViewBindings.findChildViewById(rootView, id);
      if (nsvDetailNews == null) {
        break missingId;
      }

      id = R.id.rv_books;
      RecyclerView rvBooks = ViewBindings.findChildViewById(rootView, id);
      if (rvBooks == null) {
        break missingId;
      }

      // R.id.toolbar is one shared id; this lookup returns the first match under this root only.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout comes after all six lookups, so a root of another type throws
      // ClassCastException here rather than the missing-view error.
      return new FragmentDetailNewsBinding((LinearLayout) rootView, ivNews, nsvDetailNews, rvBooks,
          toolbar, tvDescription, tvTitle);
    }
    // Resolved only when a lookup failed, giving the full name of the id that was still held when
    // the block was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
