/*
 * Wraps the activity_app layout and gives typed references to its root ConstraintLayout and six
 * child views, so callers do not repeat lookups. Callers start with one of the inflate overloads,
 * which inflate the layout and pass the root to bind; bind can also be called alone on a view
 * already inflated from that layout. bind looks up each child by id in a fixed order. It either
 * builds an instance holding all six or throws, naming the first id it could not find. Every field
 * is final and set once in the private constructor, so a binding never changes after it is built.
 */
package ru.elretix.droid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ru.elretix.droid.R;

public final class ActivityAppBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which returns it as a ConstraintLayout rather than a
   * plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bnvDashboard;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FrameLayout flPlayer;

  @NonNull
  public final FrameLayout flPlayerContainer;

  @NonNull
  public final TextView tvNoConnection;

  @NonNull
  public final TextView tvSale;

  /**
   * Private, so instances come only from bind, which has already checked that none of these
   * arguments is null.
   */
  private ActivityAppBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bnvDashboard, @NonNull FrameLayout container,
      @NonNull FrameLayout flPlayer, @NonNull FrameLayout flPlayerContainer,
      @NonNull TextView tvNoConnection, @NonNull TextView tvSale) {
    this.rootView = rootView;
    this.bnvDashboard = bnvDashboard;
    this.container = container;
    this.flPlayer = flPlayer;
    this.flPlayerContainer = flPlayerContainer;
    this.tvNoConnection = tvNoConnection;
    this.tvSale = tvSale;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when the caller asks to attach, so the parent only
    // supplies layout params and the returned view is the layout's own root, not the parent.
    View root = inflater.inflate(R.layout.activity_app, parent, false);
    // When true, parent must be non-null; addView runs before bind, so the root is already in the
    // hierarchy when the binding is returned.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppBinding bind(@NonNull View rootView) {
    // Declared outside the block so that, after a break, it still holds the id of the view that
    // was not found.
    int id;
    // Labeled block: each failed lookup breaks out to the shared throw below and skips the
    // constructor, while the success path returns from inside the block.
    missingId: {
      id = R.id.bnv_dashboard;
      BottomNavigationView bnvDashboard = ViewBindings.findChildViewById(rootView, id);
      if (bnvDashboard == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.fl_player;
      FrameLayout flPlayer = ViewBindings.findChildViewById(rootView, id);
      if (flPlayer == null) {
        break missingId;
      }

      id = R.id.fl_player_container;
      FrameLayout flPlayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (flPlayerContainer == null) {
        break missingId;
      }

      id = R.id.tv_no_connection;
      TextView tvNoConnection = ViewBindings.findChildViewById(rootView, id);
      if (tvNoConnection == null) {
        break missingId;
      }

      id = R.id.tv_sale;
      TextView tvSale = ViewBindings.findChildViewById(rootView, id);
      if (tvSale == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityAppBinding((ConstraintLayout) rootView, bnvDashboard, container, flPlayer,
          flPlayerContainer, tvNoConnection, tvSale);
    }
    // getResourceName turns the failed numeric id into its full resource name, so a missing
    // tv_sale is reported by name rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
