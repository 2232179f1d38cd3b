/*
 * Binds fragment_reader_content_page, whose root view is itself the RecyclerView, so bind makes no
 * child lookups. rootView and rvContent end up as the same object, and bind only checks for null
 * and casts.
 */
package ru.elretix.droid.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.elretix.droid.reader.R;

public final class FragmentReaderContentPageBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView rvContent;

  private FragmentReaderContentPageBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView rvContent) {
    this.rootView = rootView;
    this.rvContent = rvContent;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReaderContentPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReaderContentPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_reader_content_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReaderContentPageBinding bind(@NonNull View rootView) {
    // Unlike the other bind methods, this one has no lookups that could fail, so it rejects a null
    // root directly with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout root is the RecyclerView, so it is cast directly; a root of any other type throws
    // ClassCastException.
    RecyclerView rvContent = (RecyclerView) rootView;

    // Both constructor arguments are the same cast object, so getRoot() and rvContent return the
    // same instance.
    return new FragmentReaderContentPageBinding((RecyclerView) rootView, rvContent);
  }
}
