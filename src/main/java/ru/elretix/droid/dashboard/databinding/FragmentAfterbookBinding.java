/*
 * Gathers the four views of fragment_afterbook under a LinearLayout root into one typed holder.
 * The inflate overloads create the layout and hand its root to bind. bind looks up each id in a
 * fixed order and creates the holder only when all four are present. flBooksContainer is bound as
 * a plain FrameLayout, so the binding only guarantees that it exists, not what it holds.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import ru.elretix.droid.dashboard.R;

/**
 * Holds the views of fragment_afterbook. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class FragmentAfterbookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnMakeReview;

  @NonNull
  public final FrameLayout flBooksContainer;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvTitle;

  private FragmentAfterbookBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnMakeReview, @NonNull FrameLayout flBooksContainer,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnMakeReview = btnMakeReview;
    this.flBooksContainer = flBooksContainer;
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAfterbookBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no LayoutParams from its XML attributes and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAfterbookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below rather than by the inflater, because inflating with attach
    // set returns the parent rather than the root; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_afterbook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAfterbookBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Lookups go btn_make_review, fl_books_container, toolbar, tv_title; the first one missing
    // ends the block and is the only one named.
    missingId: {
      id = R.id.btn_make_review;
      MaterialButton btnMakeReview = ViewBindings.findChildViewById(rootView, id);
      if (btnMakeReview == null) {
        break missingId;
      }

      id = R.id.fl_books_container;
      // The typed local casts the found view, so a non-FrameLayout under fl_books_container throws
      // ClassCastException here.
      FrameLayout flBooksContainer = ViewBindings.findChildViewById(rootView, id);
      if (flBooksContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast to LinearLayout is unchecked and comes last, so a different root class fails
      // after all four views were found.
      return new FragmentAfterbookBinding((LinearLayout) rootView, btnMakeReview, flBooksContainer,
          toolbar, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
