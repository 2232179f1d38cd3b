/*
 * Wraps the item_review layout, a LinearLayout with a divider, an avatar image, and text views for
 * the author name, grade and review text. inflate() creates the view tree and passes it to bind(),
 * which resolves all five children by id and constructs the binding only when every one is found.
 * ItemReviewInBookBinding also reuses this bind() on an embedded copy of the layout.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.shared.R;

/**
 * Holds the views of item_review. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class ItemReviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView ivAvatar;

  @NonNull
  public final TextView tvAuthorName;

  @NonNull
  public final TextView tvGrade;

  @NonNull
  public final TextView tvText;

  private ItemReviewBinding(@NonNull LinearLayout rootView, @NonNull View divider,
      @NonNull AppCompatImageView ivAvatar, @NonNull TextView tvAuthorName,
      @NonNull TextView tvGrade, @NonNull TextView tvText) {
    this.rootView = rootView;
    this.divider = divider;
    this.ivAvatar = ivAvatar;
    this.tvAuthorName = tvAuthorName;
    this.tvGrade = tvGrade;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view the layout root while parent still supplies
    // layout params. attachToParent true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.item_review, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReviewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // The five lookups run in the order divider, iv_avatar, tv_author_name, tv_grade, tv_text and
    // stop at the first miss. For example, if tv_grade and tv_text are both absent, the message
    // names tv_grade and tv_text is never checked.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      AppCompatImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tv_author_name;
      TextView tvAuthorName = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthorName == null) {
        break missingId;
      }

      id = R.id.tv_grade;
      TextView tvGrade = ViewBindings.findChildViewById(rootView, id);
      if (tvGrade == null) {
        break missingId;
      }

      id = R.id.tv_text;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new ItemReviewBinding((LinearLayout) rootView, divider, ivAvatar, tvAuthorName,
          tvGrade, tvText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
