/*
 * Binds the layout_my_books_filter layout, a LinearLayout root with two MaterialButtons and four
 * TextViews, to typed public fields. Both inflate overloads lead to bind. bind finds each view
 * below the root in ID name order and builds the binding only when all six exist; otherwise it
 * throws, naming the first missing ID. Every field is final and non-null once an instance exists.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.elretix.droid.dashboard.R;

public final class LayoutMyBooksFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnReset;

  @NonNull
  public final TextView tvByAuthor;

  @NonNull
  public final TextView tvByDate;

  @NonNull
  public final TextView tvByName;

  @NonNull
  public final TextView tvByReader;

  /**
   * Private, so the only way to get an instance is through bind or the inflate methods that call
   * it.
   */
  private LayoutMyBooksFilterBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnReset,
      @NonNull TextView tvByAuthor, @NonNull TextView tvByDate, @NonNull TextView tvByName,
      @NonNull TextView tvByReader) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnReset = btnReset;
    this.tvByAuthor = tvByAuthor;
    this.tvByDate = tvByDate;
    this.tvByName = tvByName;
    this.tvByReader = tvByReader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Creates a detached tree: no parent supplies layout params, and the caller decides where to add
   * the root.
   */
  @NonNull
  public static LayoutMyBooksFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches; if attachToParent is true, the root is added with addView, which
   * needs parent to be non-null.
   */
  @NonNull
  public static LayoutMyBooksFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_my_books_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMyBooksFilterBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its ID.
    int id;
    // Lookup order is btn_cancel, btn_reset, tv_by_author, tv_by_date, tv_by_name, tv_by_reader. A
    // layout missing tv_by_date and tv_by_reader reports tv_by_date, the earlier break.
    missingId: {
      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      MaterialButton btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.tv_by_author;
      TextView tvByAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvByAuthor == null) {
        break missingId;
      }

      id = R.id.tv_by_date;
      TextView tvByDate = ViewBindings.findChildViewById(rootView, id);
      if (tvByDate == null) {
        break missingId;
      }

      id = R.id.tv_by_name;
      TextView tvByName = ViewBindings.findChildViewById(rootView, id);
      if (tvByName == null) {
        break missingId;
      }

      id = R.id.tv_by_reader;
      TextView tvByReader = ViewBindings.findChildViewById(rootView, id);
      if (tvByReader == null) {
        break missingId;
      }

      // All six lookups passed. The root cast fails with ClassCastException if the top view is not
      // a LinearLayout.
      return new LayoutMyBooksFilterBinding((LinearLayout) rootView, btnCancel, btnReset,
          tvByAuthor, tvByDate, tvByName, tvByReader);
    }
    // id still holds the lookup that failed, so the name matches the view that broke out of the
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
