/*
 * Binds the layout_description_view layout: a LinearLayout root holding a TextView and a WebView.
 * inflate creates the tree and hands it to bind, which finds both children below the root and
 * throws, naming the first missing ID, if either is absent.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.dashboard.R;

public final class LayoutDescriptionViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvMore;

  @NonNull
  public final WebView wvDescription;

  /**
   * Only bind calls this, after both lookups returned non-null views.
   */
  private LayoutDescriptionViewBinding(@NonNull LinearLayout rootView, @NonNull TextView tvMore,
      @NonNull WebView wvDescription) {
    this.rootView = rootView;
    this.tvMore = tvMore;
    this.wvDescription = wvDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDescriptionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDescriptionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root itself, which is what bind must
    // receive; attaching follows only if requested.
    View root = inflater.inflate(R.layout.layout_description_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDescriptionViewBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its ID.
    int id;
    // tv_more is checked first, so if both views are missing the message names tv_more.
    missingId: {
      id = R.id.tv_more;
      TextView tvMore = ViewBindings.findChildViewById(rootView, id);
      if (tvMore == null) {
        break missingId;
      }

      // The WebView is only located here; this binding sets no content or settings on it.
      id = R.id.wv_description;
      WebView wvDescription = ViewBindings.findChildViewById(rootView, id);
      if (wvDescription == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the given root is not a LinearLayout.
      return new LayoutDescriptionViewBinding((LinearLayout) rootView, tvMore, wvDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
