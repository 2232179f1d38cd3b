/*
 * Holds typed references to the views of the fragment_subscription_old layout, so callers reach
 * them without doing their own ID lookups. A caller either inflates the layout through one of the
 * two inflate methods, which both end in bind, or passes an already inflated tree straight to
 * bind. bind resolves every required view below the root and wraps the viewConnectingToServices
 * child in its own binding. Only then does it call the private constructor, so a returned instance
 * never holds a null field. A missing view stops the lookup at once and raises an exception that
 * names that view's ID.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.databinding.LayoutConnectingToGoogleServicesBinding;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

/**
 * getRoot is narrowed from View to FrameLayout here. Every field is final and set once, so an
 * instance is a fixed snapshot of one inflated tree and does not follow later changes to it.
 */
public final class FragmentSubscriptionOldBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to FrameLayout, so the layout's top view
   * must be a FrameLayout, or the cast fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageButton btnBack;

  @NonNull
  public final MaterialButton btnBuyBottom;

  @NonNull
  public final MaterialButton btnBuyCenter;

  @NonNull
  public final MaterialButton btnBuyTop;

  @NonNull
  public final MaterialButton btnChooseBooks;

  @NonNull
  public final MaterialCardView cvYourSubscription;

  @NonNull
  public final AppCompatImageView ivChosenFirst;

  @NonNull
  public final AppCompatImageView ivChosenSecond;

  @NonNull
  public final AppCompatImageView ivChosenThird;

  @NonNull
  public final LinearLayout llDiscountFirst;

  @NonNull
  public final LinearLayout llDiscountSecond;

  @NonNull
  public final LinearLayout llDiscountThird;

  @NonNull
  public final NestedScrollView nsvSubscription;

  @NonNull
  public final RecyclerView rvBestsellers;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvHelp;

  @NonNull
  public final TextView tvLibraryBookTitle;

  @NonNull
  public final TextView tvOffer;

  @NonNull
  public final TextView tvPersonalBookTitle;

  @NonNull
  public final TextView tvPolicy;

  @NonNull
  public final TextView tvServicesError;

  @NonNull
  public final TextView tvSubscribtionTimeText;

  @NonNull
  public final TextView tvYourSubscriptionTitle;

  /**
   * Kept as the included layout's binding rather than as a plain View, so its inner views are
   * reached through this object and its top view through its getRoot.
   */
  @NonNull
  public final LayoutConnectingToGoogleServicesBinding viewConnectingToServices;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Private, so instances come only from bind, which reaches this call only after every argument
   * has passed its null check; the constructor itself stores them without checking.
   */
  private FragmentSubscriptionOldBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageButton btnBack, @NonNull MaterialButton btnBuyBottom,
      @NonNull MaterialButton btnBuyCenter, @NonNull MaterialButton btnBuyTop,
      @NonNull MaterialButton btnChooseBooks, @NonNull MaterialCardView cvYourSubscription,
      @NonNull AppCompatImageView ivChosenFirst, @NonNull AppCompatImageView ivChosenSecond,
      @NonNull AppCompatImageView ivChosenThird, @NonNull LinearLayout llDiscountFirst,
      @NonNull LinearLayout llDiscountSecond, @NonNull LinearLayout llDiscountThird,
      @NonNull NestedScrollView nsvSubscription, @NonNull RecyclerView rvBestsellers,
      @NonNull ErrorState stateError, @NonNull TextView tvDescription, @NonNull TextView tvHelp,
      @NonNull TextView tvLibraryBookTitle, @NonNull TextView tvOffer,
      @NonNull TextView tvPersonalBookTitle, @NonNull TextView tvPolicy,
      @NonNull TextView tvServicesError, @NonNull TextView tvSubscribtionTimeText,
      @NonNull TextView tvYourSubscriptionTitle,
      @NonNull LayoutConnectingToGoogleServicesBinding viewConnectingToServices,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBuyBottom = btnBuyBottom;
    this.btnBuyCenter = btnBuyCenter;
    this.btnBuyTop = btnBuyTop;
    this.btnChooseBooks = btnChooseBooks;
    this.cvYourSubscription = cvYourSubscription;
    this.ivChosenFirst = ivChosenFirst;
    this.ivChosenSecond = ivChosenSecond;
    this.ivChosenThird = ivChosenThird;
    this.llDiscountFirst = llDiscountFirst;
    this.llDiscountSecond = llDiscountSecond;
    this.llDiscountThird = llDiscountThird;
    this.nsvSubscription = nsvSubscription;
    this.rvBestsellers = rvBestsellers;
    this.stateError = stateError;
    this.tvDescription = tvDescription;
    this.tvHelp = tvHelp;
    this.tvLibraryBookTitle = tvLibraryBookTitle;
    this.tvOffer = tvOffer;
    this.tvPersonalBookTitle = tvPersonalBookTitle;
    this.tvPolicy = tvPolicy;
    this.tvServicesError = tvServicesError;
    this.tvSubscribtionTimeText = tvSubscribtionTimeText;
    this.tvYourSubscriptionTitle = tvYourSubscriptionTitle;
    this.viewConnectingToServices = viewConnectingToServices;
    this.viewLoading = viewLoading;
  }

  /**
   * Returns the same view that was passed to bind, typed as FrameLayout so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching: the root gets no layout
   * params from a parent and stays detached until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentSubscriptionOldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is passed to the inflater only so it can build layout params for the root. If
   * attachToParent is true, parent must not be null, or addView throws NullPointerException.
   */
  @NonNull
  public static FragmentSubscriptionOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. With true, LayoutInflater.inflate would return parent instead
    // of the layout root, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.fragment_subscription_old, parent, false);
    // Attaching by hand after inflating keeps root as the view that bind and getRoot work with,
    // whether or not it ends up inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind only searches below root, so it works the same on an attached or a detached tree.
    return bind(root);
  }

  /**
   * Works on any view tree that holds all 26 required IDs below the given view, including a tree
   * inflated elsewhere. It does not inflate anything itself.
   */
  @NonNull
  public static FragmentSubscriptionOldBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its ID.
    int id;
    // Any break jumps past the return to the throw, with id still holding the ID being looked up
    // at that moment. Lookups run in ID name order, so if both btn_back and view_loading are
    // missing, the message names btn_back.
    missingId: {
      id = R.id.btn_back;
      AppCompatImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_buy_bottom;
      MaterialButton btnBuyBottom = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyBottom == null) {
        break missingId;
      }

      id = R.id.btn_buy_center;
      MaterialButton btnBuyCenter = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyCenter == null) {
        break missingId;
      }

      id = R.id.btn_buy_top;
      MaterialButton btnBuyTop = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyTop == null) {
        break missingId;
      }

      id = R.id.btn_choose_books;
      MaterialButton btnChooseBooks = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseBooks == null) {
        break missingId;
      }

      id = R.id.cv_your_subscription;
      MaterialCardView cvYourSubscription = ViewBindings.findChildViewById(rootView, id);
      if (cvYourSubscription == null) {
        break missingId;
      }

      id = R.id.iv_chosen_first;
      AppCompatImageView ivChosenFirst = ViewBindings.findChildViewById(rootView, id);
      if (ivChosenFirst == null) {
        break missingId;
      }

      id = R.id.iv_chosen_second;
      AppCompatImageView ivChosenSecond = ViewBindings.findChildViewById(rootView, id);
      if (ivChosenSecond == null) {
        break missingId;
      }

      id = R.id.iv_chosen_third;
      AppCompatImageView ivChosenThird = ViewBindings.findChildViewById(rootView, id);
      if (ivChosenThird == null) {
        break missingId;
      }

      id = R.id.ll_discount_first;
      LinearLayout llDiscountFirst = ViewBindings.findChildViewById(rootView, id);
      if (llDiscountFirst == null) {
        break missingId;
      }

      id = R.id.ll_discount_second;
      LinearLayout llDiscountSecond = ViewBindings.findChildViewById(rootView, id);
      if (llDiscountSecond == null) {
        break missingId;
      }

      id = R.id.ll_discount_third;
      LinearLayout llDiscountThird = ViewBindings.findChildViewById(rootView, id);
      if (llDiscountThird == null) {
        break missingId;
      }

      id = R.id.nsv_subscription;
      NestedScrollView nsvSubscription = ViewBindings.findChildViewById(rootView, id);
      if (nsvSubscription == null) {
        break missingId;
      }

      id = R.id.rv_bestsellers;
      RecyclerView rvBestsellers = ViewBindings.findChildViewById(rootView, id);
      if (rvBestsellers == null) {
        break missingId;
      }

      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_help;
      TextView tvHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvHelp == null) {
        break missingId;
      }

      id = R.id.tv_library_book_title;
      TextView tvLibraryBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLibraryBookTitle == null) {
        break missingId;
      }

      id = R.id.tv_offer;
      TextView tvOffer = ViewBindings.findChildViewById(rootView, id);
      if (tvOffer == null) {
        break missingId;
      }

      id = R.id.tv_personal_book_title;
      TextView tvPersonalBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonalBookTitle == null) {
        break missingId;
      }

      id = R.id.tv_policy;
      TextView tvPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicy == null) {
        break missingId;
      }

      id = R.id.tv_services_error;
      TextView tvServicesError = ViewBindings.findChildViewById(rootView, id);
      if (tvServicesError == null) {
        break missingId;
      }

      id = R.id.tv_subscribtion_time_text;
      TextView tvSubscribtionTimeText = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscribtionTimeText == null) {
        break missingId;
      }

      id = R.id.tv_your_subscription_title;
      TextView tvYourSubscriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvYourSubscriptionTitle == null) {
        break missingId;
      }

      id = R.id.view_connecting_to_services;
      // Looked up as a plain View, because only the binding built from it in the next step is
      // kept.
      View viewConnectingToServices = ViewBindings.findChildViewById(rootView, id);
      if (viewConnectingToServices == null) {
        break missingId;
      }
      // The nested bind runs before view_loading is checked, so anything it throws surfaces even
      // when view_loading is also missing.
      LayoutConnectingToGoogleServicesBinding binding_viewConnectingToServices = LayoutConnectingToGoogleServicesBinding.bind(viewConnectingToServices);

      id = R.id.view_loading;
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // Reached only after all lookups succeeded. The cast is the last point of failure and needs
      // the root to be a FrameLayout.
      return new FragmentSubscriptionOldBinding((FrameLayout) rootView, btnBack, btnBuyBottom,
          btnBuyCenter, btnBuyTop, btnChooseBooks, cvYourSubscription, ivChosenFirst, ivChosenSecond,
          ivChosenThird, llDiscountFirst, llDiscountSecond, llDiscountThird, nsvSubscription,
          rvBestsellers, stateError, tvDescription, tvHelp, tvLibraryBookTitle, tvOffer,
          tvPersonalBookTitle, tvPolicy, tvServicesError, tvSubscribtionTimeText,
          tvYourSubscriptionTitle, binding_viewConnectingToServices, viewLoading);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so a missing tv_help
    // gives a message ending in id/tv_help rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // The only two exits are the full constructor call and this exception, so a partly filled
    // binding never escapes.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
