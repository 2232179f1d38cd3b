/*
 * Binds the item_book_card_chapter layout, a RelativeLayout root with two TextViews found by the
 * ids item_book_card_chapter_duration and item_book_card_chapter_title. bind looks up the duration
 * id first and builds the instance only if both views exist; otherwise it throws a
 * NullPointerException naming the first absent id. The inflate overloads inflate the layout and
 * delegate to bind.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.shared.R;

public final class ItemBookCardChapterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemBookCardChapterDuration;

  @NonNull
  public final TextView itemBookCardChapterTitle;

  /**
   * Private, so every instance comes through bind with both views already resolved.
   */
  private ItemBookCardChapterBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemBookCardChapterDuration, @NonNull TextView itemBookCardChapterTitle) {
    this.rootView = rootView;
    this.itemBookCardChapterDuration = itemBookCardChapterDuration;
    this.itemBookCardChapterTitle = itemBookCardChapterTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookCardChapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookCardChapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching is done by addView below, so bind sees
    // this layout's root rather than the parent.
    View root = inflater.inflate(R.layout.item_book_card_chapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookCardChapterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.item_book_card_chapter_duration;
      TextView itemBookCardChapterDuration = ViewBindings.findChildViewById(rootView, id);
      if (itemBookCardChapterDuration == null) {
        break missingId;
      }

      id = R.id.item_book_card_chapter_title;
      TextView itemBookCardChapterTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemBookCardChapterTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout.
      return new ItemBookCardChapterBinding((RelativeLayout) rootView,
          itemBookCardChapterDuration, itemBookCardChapterTitle);
    }
    // id still holds the value assigned just before the lookup that returned null, so the message
    // names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
