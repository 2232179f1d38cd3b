/*
 * Binds the item_book_progress layout: a LinearLayout root holding a ShapeableImageView, a
 * ProgressBar and a TextView. bind resolves iv_book, pb_book and tv_percent in that order and
 * throws a NullPointerException naming the first one not found. The inflate overloads inflate the
 * layout and delegate to bind.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import ru.elretix.droid.shared.R;

public final class ItemBookProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeableImageView ivBook;

  @NonNull
  public final ProgressBar pbBook;

  @NonNull
  public final TextView tvPercent;

  /**
   * Private; reached only from bind after all three lookups have succeeded.
   */
  private ItemBookProgressBinding(@NonNull LinearLayout rootView, @NonNull ShapeableImageView ivBook,
      @NonNull ProgressBar pbBook, @NonNull TextView tvPercent) {
    this.rootView = rootView;
    this.ivBook = ivBook;
    this.pbBook = pbBook;
    this.tvPercent = tvPercent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here because attaching would make inflate return the parent instead of this
    // root; addView attaches it afterwards, so bind still receives the root.
    View root = inflater.inflate(R.layout.item_book_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookProgressBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Example: a root that lacks pb_book but contains tv_percent stops at the second lookup, and
    // the message names pb_book.
    missingId: {
      id = R.id.iv_book;
      ShapeableImageView ivBook = ViewBindings.findChildViewById(rootView, id);
      if (ivBook == null) {
        break missingId;
      }

      id = R.id.pb_book;
      ProgressBar pbBook = ViewBindings.findChildViewById(rootView, id);
      if (pbBook == null) {
        break missingId;
      }

      id = R.id.tv_percent;
      TextView tvPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvPercent == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemBookProgressBinding((LinearLayout) rootView, ivBook, pbBook, tvPercent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
