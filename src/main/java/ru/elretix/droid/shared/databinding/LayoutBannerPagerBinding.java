/*
 * Wraps a layout whose ConstraintLayout root holds a TabLayout and a ViewPager2, and gives typed
 * access to both. Inflation ends in bind, which finds the tabs first and then the pager by id.
 * bind throws if either is missing, naming the first absent id. The holder only stores the two
 * views and does not connect them to each other.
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

public final class LayoutBannerPagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout tlBanners;

  @NonNull
  public final ViewPager2 vpBanners;

  private LayoutBannerPagerBinding(@NonNull ConstraintLayout rootView,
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
  public static LayoutBannerPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBannerPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the return value, so bind searches and casts
    // that root even when a parent is given.
    View root = inflater.inflate(R.layout.layout_banner_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBannerPagerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup can name it.
    int id;
    missingId: {
      id = R.id.tl_banners;
      // Matched only among views under rootView; a null result jumps to the throw with id still
      // set to tl_banners.
      TabLayout tlBanners = ViewBindings.findChildViewById(rootView, id);
      if (tlBanners == null) {
        break missingId;
      }

      id = R.id.vp_banners;
      // Searched only when the tabs were found; if both are missing, the message names tl_banners
      // rather than vp_banners.
      ViewPager2 vpBanners = ViewBindings.findChildViewById(rootView, id);
      if (vpBanners == null) {
        break missingId;
      }

      // Casting throws ClassCastException if the root is not a ConstraintLayout.
      return new LayoutBannerPagerBinding((ConstraintLayout) rootView, tlBanners, vpBanners);
    }
    // Reached only through a break; getResourceName gives the full resource name of the id that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
