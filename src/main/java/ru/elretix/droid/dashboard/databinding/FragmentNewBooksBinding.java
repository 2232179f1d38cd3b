/*
 * Gives typed access to the tab layout, toolbar and ViewPager2 of the new books layout. inflate
 * builds the tree from the layout resource and passes its root to bind, which looks each of the
 * three up by id. bind builds the binding only if all three are found.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import ru.elretix.droid.dashboard.R;

public final class FragmentNewBooksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout tlNewBooks;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewPager2 vpNewBooks;

  /**
   * Called only from bind once all three lookups have succeeded.
   */
  private FragmentNewBooksBinding(@NonNull LinearLayout rootView, @NonNull TabLayout tlNewBooks,
      @NonNull MaterialToolbar toolbar, @NonNull ViewPager2 vpNewBooks) {
    this.rootView = rootView;
    this.tlNewBooks = tlNewBooks;
    this.toolbar = toolbar;
    this.vpNewBooks = vpNewBooks;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewBooksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lets the inflater create layout params for the root. Because attaching is
    // done by hand afterwards, attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_new_books, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewBooksBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.tl_new_books;
      TabLayout tlNewBooks = ViewBindings.findChildViewById(rootView, id);
      if (tlNewBooks == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vp_new_books;
      ViewPager2 vpNewBooks = ViewBindings.findChildViewById(rootView, id);
      if (vpNewBooks == null) {
        break missingId;
      }

      // The root is cast here, so a root that is not a LinearLayout throws ClassCastException
      // after the lookups pass.
      return new FragmentNewBooksBinding((LinearLayout) rootView, tlNewBooks, toolbar, vpNewBooks);
    }
    // id holds whichever lookup failed. For example, if the toolbar is absent, tl_new_books was
    // already found and the message names toolbar in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
