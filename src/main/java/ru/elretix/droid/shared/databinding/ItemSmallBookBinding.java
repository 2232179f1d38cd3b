/*
 * Binds the item_small_book layout: a like button, a shaped book image and seven text views, plus
 * the root itself exposed as container. The inflate overloads build the layout and end in bind().
 * bind() finds each child by id in field order and builds the binding only when all of them are
 * found; otherwise it throws, naming the first missing id. Because container is the root, it needs
 * no lookup and is the same object that getRoot() returns.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import ru.elretix.droid.shared.R;

/**
 * Holds the views of item_small_book. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class ItemSmallBookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton btnLike;

  /**
   * This is the same LinearLayout as rootView, not a separate child, so a change made through one
   * shows through the other.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ShapeableImageView ivBook;

  @NonNull
  public final TextView tvAudio;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvAuthorName;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvRating;

  @NonNull
  public final TextView tvText;

  @NonNull
  public final TextView tvTitle;

  private ItemSmallBookBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton btnLike, @NonNull LinearLayout container,
      @NonNull ShapeableImageView ivBook, @NonNull TextView tvAudio, @NonNull TextView tvAuthor,
      @NonNull TextView tvAuthorName, @NonNull TextView tvName, @NonNull TextView tvRating,
      @NonNull TextView tvText, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnLike = btnLike;
    this.container = container;
    this.ivBook = ivBook;
    this.tvAudio = tvAudio;
    this.tvAuthor = tvAuthor;
    this.tvAuthorName = tvAuthorName;
    this.tvName = tvName;
    this.tvRating = tvRating;
    this.tvText = tvText;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSmallBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSmallBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating into the parent without attaching gives the root the parent's layout params and
    // keeps the returned view the item, not the parent. A true attachToParent then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.item_small_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSmallBookBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_like;
      AppCompatImageButton btnLike = ViewBindings.findChildViewById(rootView, id);
      if (btnLike == null) {
        break missingId;
      }

      // No lookup is made for container: findChildViewById searches only the root's descendants,
      // so the root is used directly. This cast throws ClassCastException if the root is not a
      // LinearLayout.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.iv_book;
      // ShapeableImageView comes from the Material components library; any other view type under
      // this id would fail the generic cast on assignment.
      ShapeableImageView ivBook = ViewBindings.findChildViewById(rootView, id);
      if (ivBook == null) {
        break missingId;
      }

      id = R.id.tv_audio;
      TextView tvAudio = ViewBindings.findChildViewById(rootView, id);
      if (tvAudio == null) {
        break missingId;
      }

      id = R.id.tv_author;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tv_author_name;
      TextView tvAuthorName = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthorName == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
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

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView and container are passed as the same object; this second cast repeats the one
      // above.
      return new ItemSmallBookBinding((LinearLayout) rootView, btnLike, container, ivBook, tvAudio,
          tvAuthor, tvAuthorName, tvName, tvRating, tvText, tvTitle);
    }
    // With btn_like absent, id still holds R.id.btn_like, so the message ends in id/btn_like.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
