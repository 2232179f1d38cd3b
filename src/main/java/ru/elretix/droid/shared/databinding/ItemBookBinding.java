/*
 * Holds typed references to the eighteen child views of the item_book layout, whose root is a
 * ConstraintLayout, so callers read fields instead of repeating id lookups. Either inflate
 * overload inflates the layout and hands its root to bind. bind looks up each child by id in a
 * fixed order and builds the instance only when all of them are found. The first absent id ends
 * the lookup with a NullPointerException naming that resource. All fields are final and set once
 * in the private constructor, so an instance always refers to the one view tree it was bound to.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import ru.elretix.droid.shared.R;

public final class ItemBookBinding implements ViewBinding {
  /**
   * Root of the bound tree; private, and exposed through getRoot with its ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnDownload;

  @NonNull
  public final AppCompatImageView btnDownloaded;

  @NonNull
  public final AppCompatImageButton btnLike;

  @NonNull
  public final AppCompatImageButton btnMore;

  @NonNull
  public final FrameLayout flDownload;

  @NonNull
  public final FrameLayout flProgress;

  @NonNull
  public final Flow flowTypes;

  @NonNull
  public final ShapeableImageView ivBook;

  @NonNull
  public final AppCompatImageView ivPause;

  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final TextView tvAudio;

  @NonNull
  public final TextView tvAuthorName;

  @NonNull
  public final TextView tvBookName;

  /**
   * Typed as MaterialButton rather than TextView, so button styling calls apply without a cast.
   */
  @NonNull
  public final MaterialButton tvButton;

  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final TextView tvNovelty;

  @NonNull
  public final TextView tvRating;

  @NonNull
  public final TextView tvText;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ItemBookBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnDownload, @NonNull AppCompatImageView btnDownloaded,
      @NonNull AppCompatImageButton btnLike, @NonNull AppCompatImageButton btnMore,
      @NonNull FrameLayout flDownload, @NonNull FrameLayout flProgress, @NonNull Flow flowTypes,
      @NonNull ShapeableImageView ivBook, @NonNull AppCompatImageView ivPause,
      @NonNull CircularProgressIndicator progress, @NonNull TextView tvAudio,
      @NonNull TextView tvAuthorName, @NonNull TextView tvBookName, @NonNull MaterialButton tvButton,
      @NonNull TextView tvDiscount, @NonNull TextView tvNovelty, @NonNull TextView tvRating,
      @NonNull TextView tvText) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnDownloaded = btnDownloaded;
    this.btnLike = btnLike;
    this.btnMore = btnMore;
    this.flDownload = flDownload;
    this.flProgress = flProgress;
    this.flowTypes = flowTypes;
    this.ivBook = ivBook;
    this.ivPause = ivPause;
    this.progress = progress;
    this.tvAudio = tvAudio;
    this.tvAuthorName = tvAuthorName;
    this.tvBookName = tvBookName;
    this.tvButton = tvButton;
    this.tvDiscount = tvDiscount;
    this.tvNovelty = tvNovelty;
    this.tvRating = tvRating;
    this.tvText = tvText;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container until something
   * adds it.
   */
  @NonNull
  public static ItemBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true the inflater would return the parent instead of
    // this layout's root. Passing the parent still lets it build matching layout params, and
    // addView below attaches the root, so bind always receives the root itself.
    View root = inflater.inflate(R.layout.item_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root obtained by any route, such as inflate or a nested binding, but the root must
   * be a ConstraintLayout or the final cast throws ClassCastException.
   */
  @NonNull
  public static ItemBookBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Lookups run in field order and stop at the first miss, so if both btn_like and tv_text are
    // absent, the error names btn_like only.
    missingId: {
      id = R.id.btn_download;
      // The generic result is cast at this assignment, so a view of another class under this id
      // throws ClassCastException instead of breaking out.
      AppCompatImageView btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btn_downloaded;
      AppCompatImageView btnDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloaded == null) {
        break missingId;
      }

      id = R.id.btn_like;
      AppCompatImageButton btnLike = ViewBindings.findChildViewById(rootView, id);
      if (btnLike == null) {
        break missingId;
      }

      id = R.id.btn_more;
      AppCompatImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.fl_download;
      FrameLayout flDownload = ViewBindings.findChildViewById(rootView, id);
      if (flDownload == null) {
        break missingId;
      }

      id = R.id.fl_progress;
      FrameLayout flProgress = ViewBindings.findChildViewById(rootView, id);
      if (flProgress == null) {
        break missingId;
      }

      id = R.id.flow_types;
      Flow flowTypes = ViewBindings.findChildViewById(rootView, id);
      if (flowTypes == null) {
        break missingId;
      }

      id = R.id.iv_book;
      ShapeableImageView ivBook = ViewBindings.findChildViewById(rootView, id);
      if (ivBook == null) {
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

      id = R.id.tv_audio;
      TextView tvAudio = ViewBindings.findChildViewById(rootView, id);
      if (tvAudio == null) {
        break missingId;
      }

      id = R.id.tv_author_name;
      TextView tvAuthorName = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthorName == null) {
        break missingId;
      }

      id = R.id.tv_book_name;
      TextView tvBookName = ViewBindings.findChildViewById(rootView, id);
      if (tvBookName == null) {
        break missingId;
      }

      id = R.id.tv_button;
      MaterialButton tvButton = ViewBindings.findChildViewById(rootView, id);
      if (tvButton == null) {
        break missingId;
      }

      id = R.id.tv_discount;
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.tv_novelty;
      TextView tvNovelty = ViewBindings.findChildViewById(rootView, id);
      if (tvNovelty == null) {
        break missingId;
      }

      id = R.id.tv_rating;
      TextView tvRating = ViewBindings.findChildViewById(rootView, id);
      if (tvRating == null) {
        break missingId;
      }

      id = R.id.tv_text;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; this cast is the only type check made on
      // the root itself.
      return new ItemBookBinding((ConstraintLayout) rootView, btnDownload, btnDownloaded, btnLike,
          btnMore, flDownload, flProgress, flowTypes, ivBook, ivPause, progress, tvAudio,
          tvAuthorName, tvBookName, tvButton, tvDiscount, tvNovelty, tvRating, tvText);
    }
    // getResourceName turns the int id into its package:type/entry name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
