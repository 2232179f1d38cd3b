/*
 * Binds the fragment_reader_content layout, a LinearLayout root holding two AppCompatImageButtons
 * (btn_close, btn_delete), a Material TabLayout under tl_content and a ViewPager2 under
 * vp_content. inflate passes the inflated root to bind. bind resolves the four ids in that order
 * and either builds a binding or throws for the first missing one. This class only holds the
 * TabLayout and the ViewPager2 and does nothing to link them.
 */
package ru.elretix.droid.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import ru.elretix.droid.reader.R;

public final class FragmentReaderContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton btnClose;

  @NonNull
  public final AppCompatImageButton btnDelete;

  /**
   * Held only as a reference; no tabs are created or attached to the pager in this class.
   */
  @NonNull
  public final TabLayout tlContent;

  /**
   * Held only as a reference; no adapter is set on it in this class.
   */
  @NonNull
  public final ViewPager2 vpContent;

  /**
   * Private; bind passes only views it has already found.
   */
  private FragmentReaderContentBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton btnClose, @NonNull AppCompatImageButton btnDelete,
      @NonNull TabLayout tlContent, @NonNull ViewPager2 vpContent) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnDelete = btnDelete;
    this.tlContent = tlContent;
    this.vpContent = vpContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReaderContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReaderContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here, so bind always receives the layout root,
    // even when the caller asked to attach.
    View root = inflater.inflate(R.layout.fragment_reader_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReaderContentBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still set, so the throw below can name the
    // view.
    missingId: {
      id = R.id.btn_close;
      AppCompatImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      AppCompatImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.tl_content;
      TabLayout tlContent = ViewBindings.findChildViewById(rootView, id);
      if (tlContent == null) {
        break missingId;
      }

      // The lookup fails with ClassCastException, not a break, if the view under vp_content is not
      // a ViewPager2.
      id = R.id.vp_content;
      ViewPager2 vpContent = ViewBindings.findChildViewById(rootView, id);
      if (vpContent == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other type throws ClassCastException.
      return new FragmentReaderContentBinding((LinearLayout) rootView, btnClose, btnDelete,
          tlContent, vpContent);
    }
    // Builds the exception message from the failed id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
