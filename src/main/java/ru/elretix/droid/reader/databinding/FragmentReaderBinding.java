/*
 * Binds the fragment_reader layout, a ConstraintLayout root with fourteen required children. Four
 * are AppCompatImageViews and one is an AppCompatImageButton, all with btn_ ids. The others are
 * three containers (fl_toolbar, ll_footer, reader_container), an AppCompatSeekBar, an ErrorState,
 * three TextViews and a LinearLayout under view_loading. inflate passes the new root to bind,
 * which resolves the ids from btn_back to view_loading and stops at the first one it cannot find.
 * A binding therefore exists only when all fourteen views are present.
 */
package ru.elretix.droid.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.reader.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;

public final class FragmentReaderBinding implements ViewBinding {
  /**
   * Private; exposed only as a ConstraintLayout through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnBack;

  @NonNull
  public final AppCompatImageView btnBookmark;

  @NonNull
  public final AppCompatImageView btnContent;

  /**
   * Unlike the other four btn_ fields, this one is an AppCompatImageButton, so code handling all
   * five together can only rely on their common ImageView type.
   */
  @NonNull
  public final AppCompatImageButton btnSearch;

  @NonNull
  public final AppCompatImageView btnSettings;

  /**
   * Although its name starts with fl, this field is a RelativeLayout, and the lookup in bind
   * requires that type.
   */
  @NonNull
  public final RelativeLayout flToolbar;

  @NonNull
  public final LinearLayout llFooter;

  @NonNull
  public final FrameLayout readerContainer;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final TextView tvChapterTitle;

  @NonNull
  public final TextView tvCurrentPage;

  @NonNull
  public final TextView tvTotalPagesCount;

  /**
   * A LinearLayout here, while the view_loading id in fragment_auto_auth is a
   * TransparentLoadingView; each binding types the id by its own layout.
   */
  @NonNull
  public final LinearLayout viewLoading;

  /**
   * Private; bind calls it only after all fourteen lookups have returned non-null views.
   */
  private FragmentReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnBack, @NonNull AppCompatImageView btnBookmark,
      @NonNull AppCompatImageView btnContent, @NonNull AppCompatImageButton btnSearch,
      @NonNull AppCompatImageView btnSettings, @NonNull RelativeLayout flToolbar,
      @NonNull LinearLayout llFooter, @NonNull FrameLayout readerContainer,
      @NonNull AppCompatSeekBar seekBar, @NonNull ErrorState stateError,
      @NonNull TextView tvChapterTitle, @NonNull TextView tvCurrentPage,
      @NonNull TextView tvTotalPagesCount, @NonNull LinearLayout viewLoading) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBookmark = btnBookmark;
    this.btnContent = btnContent;
    this.btnSearch = btnSearch;
    this.btnSettings = btnSettings;
    this.flToolbar = flToolbar;
    this.llFooter = llFooter;
    this.readerContainer = readerContainer;
    this.seekBar = seekBar;
    this.stateError = stateError;
    this.tvChapterTitle = tvChapterTitle;
    this.tvCurrentPage = tvCurrentPage;
    this.tvTotalPagesCount = tvTotalPagesCount;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root rather than parent; the
    // requested attach is done by hand below.
    View root = inflater.inflate(R.layout.fragment_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReaderBinding bind(@NonNull View rootView) {
    int id;
    // All fourteen lookups run in this labeled block; a single break from any of them reaches the
    // shared throw with id set to that view.
    missingId: {
      id = R.id.btn_back;
      AppCompatImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_bookmark;
      AppCompatImageView btnBookmark = ViewBindings.findChildViewById(rootView, id);
      if (btnBookmark == null) {
        break missingId;
      }

      id = R.id.btn_content;
      AppCompatImageView btnContent = ViewBindings.findChildViewById(rootView, id);
      if (btnContent == null) {
        break missingId;
      }

      // The requested type is AppCompatImageButton; if the view under btn_search is of another
      // class, the generic assignment throws ClassCastException instead of breaking.
      id = R.id.btn_search;
      AppCompatImageButton btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      AppCompatImageView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.fl_toolbar;
      RelativeLayout flToolbar = ViewBindings.findChildViewById(rootView, id);
      if (flToolbar == null) {
        break missingId;
      }

      id = R.id.ll_footer;
      LinearLayout llFooter = ViewBindings.findChildViewById(rootView, id);
      if (llFooter == null) {
        break missingId;
      }

      id = R.id.reader_container;
      FrameLayout readerContainer = ViewBindings.findChildViewById(rootView, id);
      if (readerContainer == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      // The seek bar is looked up only after reader_container, so if several views are missing,
      // the message names the earliest in this order.
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.tv_chapter_title;
      TextView tvChapterTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChapterTitle == null) {
        break missingId;
      }

      id = R.id.tv_current_page;
      TextView tvCurrentPage = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentPage == null) {
        break missingId;
      }

      id = R.id.tv_total_pages_count;
      TextView tvTotalPagesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalPagesCount == null) {
        break missingId;
      }

      // The last lookup: reaching the constructor below means every required view was found.
      id = R.id.view_loading;
      LinearLayout viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; another root type throws ClassCastException
      // here.
      return new FragmentReaderBinding((ConstraintLayout) rootView, btnBack, btnBookmark,
          btnContent, btnSearch, btnSettings, flToolbar, llFooter, readerContainer, seekBar,
          stateError, tvChapterTitle, tvCurrentPage, tvTotalPagesCount, viewLoading);
    }
    // Converts the failed numeric id into its resource name; for example, a layout without
    // seek_bar is reported by that name, unless an earlier id was also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
