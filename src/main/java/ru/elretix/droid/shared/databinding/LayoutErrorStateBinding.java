/*
 * Wraps a layout whose NestedScrollView root contains a refresh button, and gives typed access to
 * it. Both inflate overloads pass the inflated root to bind. bind finds the button by id and casts
 * the root. If the button is missing, bind throws with its resource name.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.elretix.droid.shared.R;

public final class LayoutErrorStateBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Found by id anywhere under the scroll view, not required to be its direct child.
   */
  @NonNull
  public final MaterialButton btnRefresh;

  private LayoutErrorStateBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnRefresh) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutErrorStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutErrorStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value the NestedScrollView itself, so bind casts the
    // right view.
    View root = inflater.inflate(R.layout.layout_error_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutErrorStateBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup can name it.
    int id;
    missingId: {
      id = R.id.btn_refresh;
      // Null here means btn_refresh is absent under the root; control then skips the return and
      // reaches the throw.
      MaterialButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      // Casting throws ClassCastException if the root is not a NestedScrollView.
      return new LayoutErrorStateBinding((NestedScrollView) rootView, btnRefresh);
    }
    // Only a break reaches this, so id is btn_refresh, the single id this bind looks up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
