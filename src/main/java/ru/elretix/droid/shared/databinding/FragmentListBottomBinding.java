/*
 * Wraps the fragment_list_bottom layout, whose root is itself the only view of interest, a
 * RecyclerView. inflate creates the layout and passes it to bind, which just checks it and casts
 * it.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.elretix.droid.shared.R;

public final class FragmentListBottomBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * The only state is the root list view.
   */
  private FragmentListBottomBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_list_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListBottomBinding bind(@NonNull View rootView) {
    // bind rejects a null view with a NullPointerException whose message is "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There are no children to look up, so binding succeeds for any RecyclerView. Any other view
    // type causes a ClassCastException.
    return new FragmentListBottomBinding((RecyclerView) rootView);
  }
}
