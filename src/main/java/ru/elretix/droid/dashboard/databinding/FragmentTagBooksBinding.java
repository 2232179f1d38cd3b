/*
 * Binds the fragment_tag_books layout, whose top view must be a LinearLayout, to four typed
 * fields: a RecyclerView, an ErrorState, a MaterialToolbar and a TransparentLoadingView. Both
 * inflate methods end in bind. bind looks up each view below the root and builds the instance only
 * when all four are present; otherwise it throws, naming the first ID it could not find.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

public final class FragmentTagBooksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvTagBooks;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Private. bind is the only caller and has already null-checked every argument.
   */
  private FragmentTagBooksBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvTagBooks, @NonNull ErrorState stateError,
      @NonNull MaterialToolbar toolbar, @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.rvTagBooks = rvTagBooks;
    this.stateError = stateError;
    this.toolbar = toolbar;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagBooksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so the returned view is the layout root, then attaches it by
   * hand. A true attachToParent with a null parent fails at addView.
   */
  @NonNull
  public static FragmentTagBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tag_books, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagBooksBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its ID.
    int id;
    // Checks run rv_tag_books, state_error, toolbar, view_loading. If both toolbar and
    // view_loading are absent, the break at toolbar fires first and the message names toolbar.
    missingId: {
      id = R.id.rv_tag_books;
      RecyclerView rvTagBooks = ViewBindings.findChildViewById(rootView, id);
      if (rvTagBooks == null) {
        break missingId;
      }

      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_loading;
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // Throws ClassCastException if the view handed to bind is not a LinearLayout, even when all
      // four children were found.
      return new FragmentTagBooksBinding((LinearLayout) rootView, rvTagBooks, stateError, toolbar,
          viewLoading);
    }
    // The id left from the failed lookup is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
