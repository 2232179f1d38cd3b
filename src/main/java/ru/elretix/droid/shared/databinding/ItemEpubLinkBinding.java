/*
 * Wraps the item_epub_link layout, a LinearLayout holding a more button, a divider and two text
 * views, and gives typed access to them. inflate() creates the view tree and passes it to bind(),
 * which looks up each child by id and builds the binding only when all four are found. bind() can
 * also be used on its own for a view inflated elsewhere.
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

import ru.elretix.droid.shared.R;

/**
 * Holds the views of item_epub_link. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class ItemEpubLinkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton btnMore;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView tv;

  @NonNull
  public final TextView tvPage;

  private ItemEpubLinkBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton btnMore, @NonNull View divider, @NonNull TextView tv,
      @NonNull TextView tvPage) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.divider = divider;
    this.tv = tv;
    this.tvPage = tvPage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpubLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpubLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets it supply layout params, while the explicit
    // addView keeps the returned view the layout root. attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_epub_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpubLinkBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Lookups run in a fixed order and stop at the first miss, so if both divider and tv are
    // absent, the message names only divider.
    missingId: {
      id = R.id.btn_more;
      AppCompatImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.tv;
      TextView tv = ViewBindings.findChildViewById(rootView, id);
      if (tv == null) {
        break missingId;
      }

      id = R.id.tv_page;
      TextView tvPage = ViewBindings.findChildViewById(rootView, id);
      if (tvPage == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the view is not a LinearLayout.
      return new ItemEpubLinkBinding((LinearLayout) rootView, btnMore, divider, tv, tvPage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
