/*
 * Binds the fragment_unlimited_subscription layout under a FrameLayout root. It exposes buttons,
 * text views, a scroll container, an ErrorState, a TransparentLoadingView and, for an included
 * layout, a nested LayoutConnectingToGoogleServicesBinding rather than a bare view. The inflate
 * overloads inflate unattached, add the root to a parent on request and hand it to bind. bind
 * resolves eleven children by id in sequence and throws a NullPointerException naming the first id
 * that is absent.
 */
package ru.elretix.droid.unlimited_subscription.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.elretix.droid.shared.databinding.LayoutConnectingToGoogleServicesBinding;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;
import ru.elretix.droid.unlimited_subscription.R;

public final class FragmentUnlimitedSubscriptionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnAlreadyBought;

  @NonNull
  public final AppCompatImageButton btnBack;

  @NonNull
  public final MaterialButton btnBuy;

  @NonNull
  public final MaterialButton btnHowItWorks;

  @NonNull
  public final LinearLayout llBuy;

  @NonNull
  public final NestedScrollView nsvAllBooksSubscription;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final TextView tvPriceText;

  @NonNull
  public final TextView tvServicesError;

  /**
   * A nested binding, not a view: the included layout's children are reached through its fields,
   * and its root through its getRoot.
   */
  @NonNull
  public final LayoutConnectingToGoogleServicesBinding viewConnectingToServices;

  @NonNull
  public final TransparentLoadingView viewLoading;

  private FragmentUnlimitedSubscriptionBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnAlreadyBought, @NonNull AppCompatImageButton btnBack,
      @NonNull MaterialButton btnBuy, @NonNull MaterialButton btnHowItWorks,
      @NonNull LinearLayout llBuy, @NonNull NestedScrollView nsvAllBooksSubscription,
      @NonNull ErrorState stateError, @NonNull TextView tvPriceText,
      @NonNull TextView tvServicesError,
      @NonNull LayoutConnectingToGoogleServicesBinding viewConnectingToServices,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.btnAlreadyBought = btnAlreadyBought;
    this.btnBack = btnBack;
    this.btnBuy = btnBuy;
    this.btnHowItWorks = btnHowItWorks;
    this.llBuy = llBuy;
    this.nsvAllBooksSubscription = nsvAllBooksSubscription;
    this.stateError = stateError;
    this.tvPriceText = tvPriceText;
    this.tvServicesError = tvServicesError;
    this.viewConnectingToServices = viewConnectingToServices;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnlimitedSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and its XML layout parameters are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUnlimitedSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root instead of the parent, so bind always receives
    // the FrameLayout.
    View root = inflater.inflate(R.layout.fragment_unlimited_subscription, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnlimitedSubscriptionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message below.
    int id;
    // The lookups follow field order, and id always holds the one being checked, so a break
    // reports exactly the view that was missing.
    missingId: {
      id = R.id.btn_already_bought;
      MaterialButton btnAlreadyBought = ViewBindings.findChildViewById(rootView, id);
      if (btnAlreadyBought == null) {
        break missingId;
      }

      id = R.id.btn_back;
      AppCompatImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_buy;
      MaterialButton btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.btn_how_it_works;
      MaterialButton btnHowItWorks = ViewBindings.findChildViewById(rootView, id);
      if (btnHowItWorks == null) {
        break missingId;
      }

      id = R.id.ll_buy;
      LinearLayout llBuy = ViewBindings.findChildViewById(rootView, id);
      if (llBuy == null) {
        break missingId;
      }

      id = R.id.nsv_all_books_subscription;
      NestedScrollView nsvAllBooksSubscription = ViewBindings.findChildViewById(rootView, id);
      if (nsvAllBooksSubscription == null) {
        break missingId;
      }

      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.tv_price_text;
      TextView tvPriceText = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceText == null) {
        break missingId;
      }

      id = R.id.tv_services_error;
      TextView tvServicesError = ViewBindings.findChildViewById(rootView, id);
      if (tvServicesError == null) {
        break missingId;
      }

      id = R.id.view_connecting_to_services;
      // Found as a plain View because only its type as a nested layout matters here; its children
      // are bound in the next step.
      View viewConnectingToServices = ViewBindings.findChildViewById(rootView, id);
      if (viewConnectingToServices == null) {
        break missingId;
      }
      // Wraps the found view in the included layout's binding. This runs before viewLoading is
      // looked up, so anything thrown here surfaces first.
      LayoutConnectingToGoogleServicesBinding binding_viewConnectingToServices = LayoutConnectingToGoogleServicesBinding.bind(viewConnectingToServices);

      id = R.id.view_loading;
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; any other root throws ClassCastException.
      return new FragmentUnlimitedSubscriptionBinding((FrameLayout) rootView, btnAlreadyBought,
          btnBack, btnBuy, btnHowItWorks, llBuy, nsvAllBooksSubscription, stateError, tvPriceText,
          tvServicesError, binding_viewConnectingToServices, viewLoading);
    }
    // The numeric id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
