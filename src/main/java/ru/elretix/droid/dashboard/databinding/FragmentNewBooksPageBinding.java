/*
 * Wraps a view tree inflated from fragment_new_books_page, giving typed access to its LinearLayout
 * root and to four child views: a RecyclerView, a SwipeRefreshLayout, an ErrorState and a
 * FullLoadingView. Both inflate overloads end in bind, which resolves every child by id once and
 * passes them to the private constructor. A caller therefore receives either a fully populated
 * binding or a NullPointerException naming the first id not found.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.FullLoadingView;

public final class FragmentNewBooksPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvBooks;

  @NonNull
  public final SwipeRefreshLayout srlBooks;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final FullLoadingView viewLoading;

  private FragmentNewBooksPageBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvBooks, @NonNull SwipeRefreshLayout srlBooks,
      @NonNull ErrorState stateError, @NonNull FullLoadingView viewLoading) {
    this.rootView = rootView;
    this.rvBooks = rvBooks;
    this.srlBooks = srlBooks;
    this.stateError = stateError;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewBooksPageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into LayoutParams; it gets them
    // only when a caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewBooksPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Handing parent to the inflater with attachToRoot false lets it build the root's LayoutParams
    // from that parent without adding it; the add happens below.
    View root = inflater.inflate(R.layout.fragment_new_books_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewBooksPageBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each lookup so a break leaves it on the failing one; e.g. if rv_books
    // resolves but srl_books does not, the message names srl_books and the last two ids are never
    // searched.
    missingId: {
      id = R.id.rv_books;
      RecyclerView rvBooks = ViewBindings.findChildViewById(rootView, id);
      if (rvBooks == null) {
        break missingId;
      }

      id = R.id.srl_books;
      SwipeRefreshLayout srlBooks = ViewBindings.findChildViewById(rootView, id);
      if (srlBooks == null) {
        break missingId;
      }

      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.view_loading;
      FullLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      return new FragmentNewBooksPageBinding((LinearLayout) rootView, rvBooks, srlBooks,
          stateError, viewLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
