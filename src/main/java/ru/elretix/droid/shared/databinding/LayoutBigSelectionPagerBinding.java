/*
 * Wraps a layout whose ConstraintLayout root holds a TabLayout and a ViewPager2. It looks them up
 * under the same tl_banners and vp_banners ids as the banner pager, but inflates a different
 * layout resource. bind requires the tabs and then the pager. It throws with the first missing id,
 * and the holder stores both views without linking them.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import ru.elretix.droid.shared.R;

public final class LayoutBigSelectionPagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout tlBanners;

  @NonNull
  public final ViewPager2 vpBanners;

  private LayoutBigSelectionPagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout tlBanners, @NonNull ViewPager2 vpBanners) {
    this.rootView = rootView;
    this.tlBanners = tlBanners;
    this.vpBanners = vpBanners;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBigSelectionPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBigSelectionPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The returned view is the layout root because attachToRoot is false; attaching to the parent
    // happens separately below.
    View root = inflater.inflate(R.layout.layout_big_selection_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBigSelectionPagerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup can name it.
    int id;
    missingId: {
      id = R.id.tl_banners;
      // A null here means the layout lacks tl_banners under the root, and control leaves the block
      // with id still pointing at it.
      TabLayout tlBanners = ViewBindings.findChildViewById(rootView, id);
      if (tlBanners == null) {
        break missingId;
      }

      id = R.id.vp_banners;
      // Only searched once the tabs were found, so the error never reports vp_banners while
      // tl_banners is also missing.
      ViewPager2 vpBanners = ViewBindings.findChildViewById(rootView, id);
      if (vpBanners == null) {
        break missingId;
      }

      // Casting throws ClassCastException when the root is some other type.
      return new LayoutBigSelectionPagerBinding((ConstraintLayout) rootView, tlBanners, vpBanners);
    }
    // Only a break reaches this; the message carries the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
