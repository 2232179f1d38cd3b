/*
 * Holds the views of the fragment_epub_bookmarks_page layout: a FrameLayout root with a
 * RecyclerView under rv_bookmarks, an ErrorState under state_error and a TextView under tv_empty.
 * inflate creates the tree and passes the root to bind. bind resolves the three ids in that order
 * and either returns a binding holding all of them or throws for the first one findChildViewById
 * could not locate. The layout and ids come from the reader module's R class, not the app
 * module's.
 */
package ru.elretix.droid.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.reader.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;

public final class FragmentEpubBookmarksPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rvBookmarks;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final TextView tvEmpty;

  /**
   * Private; every argument reaching it has passed a null check in bind.
   */
  private FragmentEpubBookmarksPageBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView rvBookmarks, @NonNull ErrorState stateError,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.rvBookmarks = rvBookmarks;
    this.stateError = stateError;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEpubBookmarksPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEpubBookmarksPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the returned view is the layout root; attaching to
    // parent, if requested, happens right after.
    View root = inflater.inflate(R.layout.fragment_epub_bookmarks_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEpubBookmarksPageBinding bind(@NonNull View rootView) {
    int id;
    // On any failed lookup control jumps past the return to the throw, with id still holding the
    // failed resource.
    missingId: {
      id = R.id.rv_bookmarks;
      RecyclerView rvBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (rvBookmarks == null) {
        break missingId;
      }

      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; a different root type throws ClassCastException
      // instead of the missing-view error.
      return new FragmentEpubBookmarksPageBinding((FrameLayout) rootView, rvBookmarks, stateError,
          tvEmpty);
    }
    // Turns the failed id into its resource name so the exception shows which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
