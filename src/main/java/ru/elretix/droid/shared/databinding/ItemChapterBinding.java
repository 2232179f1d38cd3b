/*
 * View binding for item_chapter. inflate creates the layout, and bind looks up each required child
 * by id and builds the binding from them. The layout root is itself a LinearLayout and also serves
 * as flChapter. Lookups run in a fixed order and stop at the first missing view.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import ru.elretix.droid.shared.R;

/**
 * Holds the views of item_chapter. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class ItemChapterBinding implements ViewBinding {
  /**
   * This is the view returned by getRoot, and the same object as flChapter.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView btnDownload;

  @NonNull
  public final AppCompatImageView btnDownloaded;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout flChapter;

  @NonNull
  public final FrameLayout flProgress;

  @NonNull
  public final AppCompatImageView ivPause;

  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTitle;

  /**
   * The constructor is private, so instances come only from bind, after every view has been found.
   */
  private ItemChapterBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView btnDownload, @NonNull AppCompatImageView btnDownloaded,
      @NonNull View divider, @NonNull LinearLayout flChapter, @NonNull FrameLayout flProgress,
      @NonNull AppCompatImageView ivPause, @NonNull CircularProgressIndicator progress,
      @NonNull TextView tvDuration, @NonNull TextView tvName, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnDownloaded = btnDownloaded;
    this.divider = divider;
    this.flChapter = flChapter;
    this.flProgress = flProgress;
    this.ivPause = ivPause;
    this.progress = progress;
    this.tvDuration = tvDuration;
    this.tvName = tvName;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChapterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent means the root's layout_ attributes are not resolved against any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach set to false, so the returned view is the item
    // root. It is then added by hand if requested, and with a parent the root's layout params are
    // still resolved against it.
    View root = inflater.inflate(R.layout.item_chapter, parent, false);
    // attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChapterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_download;
      // findChildViewById searches below the root's children but never matches the root itself.
      // That is why flChapter is taken by a cast instead.
      AppCompatImageView btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btn_downloaded;
      AppCompatImageView btnDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloaded == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // flChapter is the root view itself. The cast throws ClassCastException if the layout root
      // is not a LinearLayout.
      LinearLayout flChapter = (LinearLayout) rootView;

      id = R.id.fl_progress;
      FrameLayout flProgress = ViewBindings.findChildViewById(rootView, id);
      if (flProgress == null) {
        break missingId;
      }

      id = R.id.iv_pause;
      AppCompatImageView ivPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPause == null) {
        break missingId;
      }

      id = R.id.progress;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // This line is reached only when every lookup succeeded. rootView is passed twice, once as
      // the root and once as flChapter.
      return new ItemChapterBinding((LinearLayout) rootView, btnDownload, btnDownloaded, divider,
          flChapter, flProgress, ivPause, progress, tvDuration, tvName, tvTitle);
    }
    // id still holds the id of the failed lookup, so the message names that view in
    // package:type/name form; a missing tv_name, for example, ends in id/tv_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
