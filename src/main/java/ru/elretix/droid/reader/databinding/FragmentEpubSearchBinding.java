/*
 * Binds the fragment_epub_search layout, a LinearLayout root holding an AppCompatImageButton
 * btn_close, a RecyclerView rv_search_results, a SearchView sv_epub and a TextView tv_empty. The
 * SearchView type is the shared widget class imported from ru.elretix.droid.shared.ui.widgets, not
 * the platform one. inflate feeds the inflated root into bind. bind looks up the four ids in that
 * order and throws for the first missing one. Ids such as tv_empty also appear in other layouts,
 * but each lookup searches only below this root, so they do not clash.
 */
package ru.elretix.droid.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.reader.R;
import ru.elretix.droid.shared.ui.widgets.SearchView;

public final class FragmentEpubSearchBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, so getRoot returns the concrete layout class to callers.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton btnClose;

  @NonNull
  public final RecyclerView rvSearchResults;

  @NonNull
  public final SearchView svEpub;

  @NonNull
  public final TextView tvEmpty;

  /**
   * Reached only from bind once all four views have been found.
   */
  private FragmentEpubSearchBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton btnClose, @NonNull RecyclerView rvSearchResults,
      @NonNull SearchView svEpub, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.rvSearchResults = rvSearchResults;
    this.svEpub = svEpub;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEpubSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEpubSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind gets the layout root; the optional attach to parent follows.
    View root = inflater.inflate(R.layout.fragment_epub_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEpubSearchBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block whose breaks all lead to the shared missing-view throw after it.
    missingId: {
      id = R.id.btn_close;
      AppCompatImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.rv_search_results;
      RecyclerView rvSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResults == null) {
        break missingId;
      }

      // findChildViewById is generic, so if the view under sv_epub is not the shared SearchView
      // class, the assignment throws ClassCastException rather than returning null.
      id = R.id.sv_epub;
      SearchView svEpub = ViewBindings.findChildViewById(rootView, id);
      if (svEpub == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type fails here.
      return new FragmentEpubSearchBinding((LinearLayout) rootView, btnClose, rvSearchResults,
          svEpub, tvEmpty);
    }
    // id still names the lookup that failed, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
