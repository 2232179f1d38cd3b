/*
 * Gives typed access to every view in the subscription screen layout, so callers never look views
 * up by ID. Both inflate methods inflate R.layout.fragment_subscription and pass the root to bind.
 * bind resolves each required child by ID in a fixed order and throws on the first one it cannot
 * find. Only when every lookup succeeds does it call the private constructor, which stores the
 * views in final fields; getRoot then hands back the LinearLayout root. The included
 * connecting-to-services layout is exposed through its own nested binding instead of as a plain
 * View.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.databinding.LayoutConnectingToGoogleServicesBinding;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

/**
 * The constructor is private and the only call to it is in bind, so every instance has passed the
 * full set of ID lookups and no field is null.
 */
public final class FragmentSubscriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnBuyBottom;

  @NonNull
  public final MaterialButton btnBuyCenter;

  @NonNull
  public final MaterialButton btnBuyHeader;

  @NonNull
  public final MaterialButton btnChooseBooks;

  @NonNull
  public final MaterialCardView cvEconom;

  @NonNull
  public final MaterialCardView cvHeader;

  @NonNull
  public final MaterialCardView cvYourSubscription;

  /**
   * Flow is a ConstraintLayout helper rather than a drawing view, yet it is found by ID like the
   * others, so the layout must give it an ID.
   */
  @NonNull
  public final Flow flowBenefit1Size;

  @NonNull
  public final Flow flowBenefit2Size;

  @NonNull
  public final Flow flowBenefit3Size;

  @NonNull
  public final AppCompatImageView icBonuses;

  @NonNull
  public final AppCompatImageView ivChosenFirst;

  @NonNull
  public final AppCompatImageView ivChosenSecond;

  @NonNull
  public final AppCompatImageView ivChosenThird;

  @NonNull
  public final AppCompatImageView ivHeaderLogo;

  @NonNull
  public final AppCompatImageView ivInfo;

  @NonNull
  public final AppCompatImageView ivYourSubLogo;

  @NonNull
  public final NestedScrollView nsvSubscription;

  @NonNull
  public final RecyclerView rvBestsellers;

  /**
   * ErrorState and TransparentLoadingView are project widgets; bind checks only that views with
   * these IDs exist and fit these types, not how they behave.
   */
  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvBenefit1;

  @NonNull
  public final TextView tvBenefit1Prefix;

  @NonNull
  public final TextView tvBenefit1Size;

  @NonNull
  public final TextView tvBenefit2;

  @NonNull
  public final TextView tvBenefit2Prefix;

  @NonNull
  public final TextView tvBenefit2Size;

  @NonNull
  public final TextView tvBenefit3;

  @NonNull
  public final TextView tvBenefit3Prefix;

  @NonNull
  public final TextView tvBenefit3Size;

  @NonNull
  public final TextView tvBenefitsTitle;

  @NonNull
  public final TextView tvBonusesTitle;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvEconom;

  @NonNull
  public final TextView tvHeaderTitle;

  @NonNull
  public final TextView tvHelp;

  @NonNull
  public final TextView tvLibraryBookTitle;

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
   * The included layout's own binding, not its root view, so its children are reached through this
   * object's fields.
   */
  @NonNull
  public final LayoutConnectingToGoogleServicesBinding viewConnectingToServices;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Arguments come in the same order as the field declarations and the argument list in bind.
   * Adding a view means editing all three places in that same order. No nulls are checked here
   * because bind has already rejected them.
   */
  private FragmentSubscriptionBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnBuyBottom, @NonNull MaterialButton btnBuyCenter,
      @NonNull MaterialButton btnBuyHeader, @NonNull MaterialButton btnChooseBooks,
      @NonNull MaterialCardView cvEconom, @NonNull MaterialCardView cvHeader,
      @NonNull MaterialCardView cvYourSubscription, @NonNull Flow flowBenefit1Size,
      @NonNull Flow flowBenefit2Size, @NonNull Flow flowBenefit3Size,
      @NonNull AppCompatImageView icBonuses, @NonNull AppCompatImageView ivChosenFirst,
      @NonNull AppCompatImageView ivChosenSecond, @NonNull AppCompatImageView ivChosenThird,
      @NonNull AppCompatImageView ivHeaderLogo, @NonNull AppCompatImageView ivInfo,
      @NonNull AppCompatImageView ivYourSubLogo, @NonNull NestedScrollView nsvSubscription,
      @NonNull RecyclerView rvBestsellers, @NonNull ErrorState stateError,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvBenefit1,
      @NonNull TextView tvBenefit1Prefix, @NonNull TextView tvBenefit1Size,
      @NonNull TextView tvBenefit2, @NonNull TextView tvBenefit2Prefix,
      @NonNull TextView tvBenefit2Size, @NonNull TextView tvBenefit3,
      @NonNull TextView tvBenefit3Prefix, @NonNull TextView tvBenefit3Size,
      @NonNull TextView tvBenefitsTitle, @NonNull TextView tvBonusesTitle,
      @NonNull TextView tvDescription, @NonNull TextView tvEconom,
      @NonNull TextView tvHeaderTitle, @NonNull TextView tvHelp,
      @NonNull TextView tvLibraryBookTitle, @NonNull TextView tvPersonalBookTitle,
      @NonNull TextView tvPolicy, @NonNull TextView tvServicesError,
      @NonNull TextView tvSubscribtionTimeText, @NonNull TextView tvYourSubscriptionTitle,
      @NonNull LayoutConnectingToGoogleServicesBinding viewConnectingToServices,
      @NonNull TransparentLoadingView viewLoading) {
    // Plain assignments that copy references with no copying of views; the binding and the view
    // hierarchy share the same objects.
    this.rootView = rootView;
    this.btnBuyBottom = btnBuyBottom;
    this.btnBuyCenter = btnBuyCenter;
    this.btnBuyHeader = btnBuyHeader;
    this.btnChooseBooks = btnChooseBooks;
    this.cvEconom = cvEconom;
    this.cvHeader = cvHeader;
    this.cvYourSubscription = cvYourSubscription;
    this.flowBenefit1Size = flowBenefit1Size;
    this.flowBenefit2Size = flowBenefit2Size;
    this.flowBenefit3Size = flowBenefit3Size;
    this.icBonuses = icBonuses;
    this.ivChosenFirst = ivChosenFirst;
    this.ivChosenSecond = ivChosenSecond;
    this.ivChosenThird = ivChosenThird;
    this.ivHeaderLogo = ivHeaderLogo;
    this.ivInfo = ivInfo;
    this.ivYourSubLogo = ivYourSubLogo;
    this.nsvSubscription = nsvSubscription;
    this.rvBestsellers = rvBestsellers;
    this.stateError = stateError;
    this.toolbar = toolbar;
    this.tvBenefit1 = tvBenefit1;
    this.tvBenefit1Prefix = tvBenefit1Prefix;
    this.tvBenefit1Size = tvBenefit1Size;
    this.tvBenefit2 = tvBenefit2;
    this.tvBenefit2Prefix = tvBenefit2Prefix;
    this.tvBenefit2Size = tvBenefit2Size;
    this.tvBenefit3 = tvBenefit3;
    this.tvBenefit3Prefix = tvBenefit3Prefix;
    this.tvBenefit3Size = tvBenefit3Size;
    this.tvBenefitsTitle = tvBenefitsTitle;
    this.tvBonusesTitle = tvBonusesTitle;
    this.tvDescription = tvDescription;
    this.tvEconom = tvEconom;
    this.tvHeaderTitle = tvHeaderTitle;
    this.tvHelp = tvHelp;
    this.tvLibraryBookTitle = tvLibraryBookTitle;
    this.tvPersonalBookTitle = tvPersonalBookTitle;
    this.tvPolicy = tvPolicy;
    this.tvServicesError = tvServicesError;
    this.tvSubscribtionTimeText = tvSubscribtionTimeText;
    this.tvYourSubscriptionTitle = tvYourSubscriptionTitle;
    this.viewConnectingToServices = viewConnectingToServices;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so LayoutInflater returns the layout's own root
    // rather than the parent. bind then receives the subscription layout's root; passing the
    // parent would search the wrong tree and break the LinearLayout cast.
    View root = inflater.inflate(R.layout.fragment_subscription, parent, false);
    // Attaching is done by hand after inflation. When attachToParent is true the parent must be
    // non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation and binding are split so that an already inflated view can skip inflate and go
    // straight to bind.
    return bind(root);
  }

  @NonNull
  public static FragmentSubscriptionBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup currently being tried. After a break it still names the view that
    // was missing, and that ID is used to build the error message below.
    int id;
    // Labeled block used as a single exit for every failure. Each null result breaks out to the
    // throw after the block, and the block completes only through the return at its end.
    missingId: {
      id = R.id.btn_buy_bottom;
      // findChildViewById searches the descendants of rootView and returns a generic type, so a
      // view with this ID but an unrelated class fails with ClassCastException at this assignment
      // rather than returning null.
      MaterialButton btnBuyBottom = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyBottom == null) {
        break missingId;
      }

      id = R.id.btn_buy_center;
      MaterialButton btnBuyCenter = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyCenter == null) {
        break missingId;
      }

      id = R.id.btn_buy_header;
      MaterialButton btnBuyHeader = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyHeader == null) {
        break missingId;
      }

      id = R.id.btn_choose_books;
      MaterialButton btnChooseBooks = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseBooks == null) {
        break missingId;
      }

      id = R.id.cv_econom;
      MaterialCardView cvEconom = ViewBindings.findChildViewById(rootView, id);
      if (cvEconom == null) {
        break missingId;
      }

      id = R.id.cv_header;
      MaterialCardView cvHeader = ViewBindings.findChildViewById(rootView, id);
      if (cvHeader == null) {
        break missingId;
      }

      id = R.id.cv_your_subscription;
      MaterialCardView cvYourSubscription = ViewBindings.findChildViewById(rootView, id);
      if (cvYourSubscription == null) {
        break missingId;
      }

      // Flow helpers are checked in the same order as ordinary views. A layout missing one of them
      // fails here, and the remaining IDs are never tried.
      id = R.id.flow_benefit_1_size;
      Flow flowBenefit1Size = ViewBindings.findChildViewById(rootView, id);
      if (flowBenefit1Size == null) {
        break missingId;
      }

      id = R.id.flow_benefit_2_size;
      Flow flowBenefit2Size = ViewBindings.findChildViewById(rootView, id);
      if (flowBenefit2Size == null) {
        break missingId;
      }

      id = R.id.flow_benefit_3_size;
      Flow flowBenefit3Size = ViewBindings.findChildViewById(rootView, id);
      if (flowBenefit3Size == null) {
        break missingId;
      }

      id = R.id.ic_bonuses;
      AppCompatImageView icBonuses = ViewBindings.findChildViewById(rootView, id);
      if (icBonuses == null) {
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

      id = R.id.iv_header_logo;
      AppCompatImageView ivHeaderLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivHeaderLogo == null) {
        break missingId;
      }

      id = R.id.iv_info;
      AppCompatImageView ivInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivInfo == null) {
        break missingId;
      }

      id = R.id.iv_your_sub_logo;
      AppCompatImageView ivYourSubLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivYourSubLogo == null) {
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

      // This looks up the toolbar by the id toolbar under this root only, so a toolbar elsewhere
      // in the activity with the same ID is not matched.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The benefit text views come in groups of three (text, prefix, size) for benefits 1 to 3.
      // Each is required on its own, so one missing prefix stops the bind as surely as a missing
      // title.
      id = R.id.tv_benefit_1;
      TextView tvBenefit1 = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefit1 == null) {
        break missingId;
      }

      id = R.id.tv_benefit_1_prefix;
      TextView tvBenefit1Prefix = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefit1Prefix == null) {
        break missingId;
      }

      id = R.id.tv_benefit_1_size;
      TextView tvBenefit1Size = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefit1Size == null) {
        break missingId;
      }

      id = R.id.tv_benefit_2;
      TextView tvBenefit2 = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefit2 == null) {
        break missingId;
      }

      id = R.id.tv_benefit_2_prefix;
      TextView tvBenefit2Prefix = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefit2Prefix == null) {
        break missingId;
      }

      id = R.id.tv_benefit_2_size;
      TextView tvBenefit2Size = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefit2Size == null) {
        break missingId;
      }

      id = R.id.tv_benefit_3;
      TextView tvBenefit3 = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefit3 == null) {
        break missingId;
      }

      id = R.id.tv_benefit_3_prefix;
      TextView tvBenefit3Prefix = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefit3Prefix == null) {
        break missingId;
      }

      id = R.id.tv_benefit_3_size;
      TextView tvBenefit3Size = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefit3Size == null) {
        break missingId;
      }

      id = R.id.tv_benefits_title;
      TextView tvBenefitsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefitsTitle == null) {
        break missingId;
      }

      id = R.id.tv_bonuses_title;
      TextView tvBonusesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBonusesTitle == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_econom;
      TextView tvEconom = ViewBindings.findChildViewById(rootView, id);
      if (tvEconom == null) {
        break missingId;
      }

      id = R.id.tv_header_title;
      TextView tvHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTitle == null) {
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

      // The ID resource keeps the same spelling as the field, so the field and the XML ID must
      // stay in step if either is renamed.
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
      // Fetched as a plain View because only its subtree is needed. Its own binding, not this
      // code, decides what children it must contain.
      View viewConnectingToServices = ViewBindings.findChildViewById(rootView, id);
      if (viewConnectingToServices == null) {
        break missingId;
      }
      // The nested bind runs before view_loading is checked. A missing child inside the included
      // layout therefore throws from the nested binding first, and its message names that inner ID
      // rather than any later one here.
      LayoutConnectingToGoogleServicesBinding binding_viewConnectingToServices = LayoutConnectingToGoogleServicesBinding.bind(viewConnectingToServices);

      id = R.id.view_loading;
      // Last lookup in the chain. Reaching the return below means every one of the IDs before it
      // was found with a compatible type.
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only here, after all lookups, so a wrong root type is
      // reported only when every child has been found. The nested binding object is passed in
      // place of the raw included view.
      return new FragmentSubscriptionBinding((LinearLayout) rootView, btnBuyBottom, btnBuyCenter,
          btnBuyHeader, btnChooseBooks, cvEconom, cvHeader, cvYourSubscription, flowBenefit1Size,
          flowBenefit2Size, flowBenefit3Size, icBonuses, ivChosenFirst, ivChosenSecond,
          ivChosenThird, ivHeaderLogo, ivInfo, ivYourSubLogo, nsvSubscription, rvBestsellers,
          stateError, toolbar, tvBenefit1, tvBenefit1Prefix, tvBenefit1Size, tvBenefit2,
          tvBenefit2Prefix, tvBenefit2Size, tvBenefit3, tvBenefit3Prefix, tvBenefit3Size,
          tvBenefitsTitle, tvBonusesTitle, tvDescription, tvEconom, tvHeaderTitle, tvHelp,
          tvLibraryBookTitle, tvPersonalBookTitle, tvPolicy, tvServicesError,
          tvSubscribtionTimeText, tvYourSubscriptionTitle, binding_viewConnectingToServices,
          viewLoading);
    }
    // Reached only through a break, so id is the first ID not found. getResourceName gives the
    // full "package:type/entry" form; a missing btn_buy_bottom, for example, produces a message
    // ending in ":id/btn_buy_bottom".
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers of bind and inflate need no throws clause. A layout
    // mismatch shows up at runtime, the first time the screen is bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
