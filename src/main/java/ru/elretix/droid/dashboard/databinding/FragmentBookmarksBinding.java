/*
 * Binds the fragment_bookmarks layout's tab strip, toolbar and ViewPager2, under a LinearLayout
 * root, into final typed fields. inflate creates the layout and optionally attaches it; bind
 * checks all three ids in order and throws naming the first one it cannot find.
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

public final class FragmentBookmarksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout tlContent;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewPager2 vpBookmarks;

  private FragmentBookmarksBinding(@NonNull LinearLayout rootView, @NonNull TabLayout tlContent,
      @NonNull MaterialToolbar toolbar, @NonNull ViewPager2 vpBookmarks) {
    this.rootView = rootView;
    this.tlContent = tlContent;
    this.toolbar = toolbar;
    this.vpBookmarks = vpBookmarks;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookmarksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookmarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned View is the layout root; parent still provides layout
    // params.
    View root = inflater.inflate(R.layout.fragment_bookmarks, parent, false);
    // A null parent with attachToParent true fails here, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookmarksBinding bind(@NonNull View rootView) {
    int id;
    // Three lookups; a null from any one jumps to the throw with id left on that view's id.
    missingId: {
      id = R.id.tl_content;
      TabLayout tlContent = ViewBindings.findChildViewById(rootView, id);
      if (tlContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vp_bookmarks;
      ViewPager2 vpBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (vpBookmarks == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new FragmentBookmarksBinding((LinearLayout) rootView, tlContent, toolbar, vpBookmarks);
    }
    // The message carries the full resource name of the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
