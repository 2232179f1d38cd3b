/*
 * Binds the item_selection_with_childs layout: a RecyclerView of books and two text views. inflate
 * builds the layout and hands its root to bind(). bind() finds each view by id under the root and
 * either builds the binding with all three or throws, naming the first one missing. This class
 * sets no adapter or layout manager on the RecyclerView; it only exposes it.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.shared.R;

/**
 * Holds the views of item_selection_with_childs. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class ItemSelectionWithChildsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvBooks;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvShowAll;

  private ItemSelectionWithChildsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvBooks, @NonNull TextView tvName, @NonNull TextView tvShowAll) {
    this.rootView = rootView;
    this.rvBooks = rvBooks;
    this.tvName = tvName;
    this.tvShowAll = tvShowAll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectionWithChildsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectionWithChildsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while not attaching lets the root take layout params from it. addView
    // below then attaches the root when asked.
    View root = inflater.inflate(R.layout.item_selection_with_childs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectionWithChildsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.rv_books;
      // The RecyclerView is looked up first, so if it and a text view are both missing, the error
      // names rv_books.
      RecyclerView rvBooks = ViewBindings.findChildViewById(rootView, id);
      if (rvBooks == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_show_all;
      TextView tvShowAll = ViewBindings.findChildViewById(rootView, id);
      if (tvShowAll == null) {
        break missingId;
      }

      // Every lookup has succeeded by this point; the root must still be a LinearLayout for the
      // cast.
      return new ItemSelectionWithChildsBinding((LinearLayout) rootView, rvBooks, tvName,
          tvShowAll);
    }
    // id holds the id of the failed lookup, because the labelled break leaves it as it was last
    // set.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
