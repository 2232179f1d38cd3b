/*
 * Holds typed references to the views of the fragment_profile layout, so callers use fields
 * instead of looking views up by id. A caller either uses one of the inflate overloads, which
 * inflate the layout and pass its root to bind, or calls bind directly on a view it already has.
 * bind resolves every required child by id in a fixed order and builds an instance only once all
 * of them are found. If any is absent, it throws and names the first id it could not find. Every
 * field is final and set once in the private constructor, so an instance never changes after bind
 * returns.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.SettingsButton;
import ru.elretix.droid.shared.ui.widgets.SquareButton;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

/**
 * Instances come only from bind, because the constructor is private. Each one pairs a root
 * ConstraintLayout with the 31 child views found beneath it.
 */
public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public child field is final and non-null once bind succeeds. It holds the view whose id
   * matches its name in snake case; for example, btnAbonement holds the view found under
   * R.id.btn_abonement.
   */
  @NonNull
  public final SquareButton btnAbonement;

  @NonNull
  public final SettingsButton btnBenefits;

  @NonNull
  public final SettingsButton btnBookmarks;

  @NonNull
  public final MaterialButton btnChangeName;

  @NonNull
  public final MaterialButton btnInvite;

  @NonNull
  public final MaterialButton btnLoginOrRegister;

  @NonNull
  public final SettingsButton btnNews;

  @NonNull
  public final SettingsButton btnPromocode;

  @NonNull
  public final SettingsButton btnReviews;

  /**
   * Unlike the other btn fields, this one is an AppCompatImageButton, so a caller gets
   * image-button methods rather than MaterialButton or SettingsButton ones.
   */
  @NonNull
  public final AppCompatImageButton btnSettings;

  @NonNull
  public final SettingsButton btnStats;

  @NonNull
  public final SquareButton btnSub;

  @NonNull
  public final SettingsButton btnSubscriptions;

  /**
   * A nested ConstraintLayout found by R.id.cl_account_info. It is a different view from rootView,
   * which is the layout root itself and is not looked up by id.
   */
  @NonNull
  public final ConstraintLayout clAccountInfo;

  @NonNull
  public final MaterialCardView cvInviteFriend;

  @NonNull
  public final FrameLayout flHeader;

  @NonNull
  public final AppCompatImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivAvatarCamera;

  @NonNull
  public final AppCompatImageView ivInviteInfo;

  @NonNull
  public final LinearLayout llAuthHeader;

  /**
   * A child scroll container found by id beneath the root. In this layout the root is the
   * ConstraintLayout, not this view.
   */
  @NonNull
  public final NestedScrollView nsvProfile;

  @NonNull
  public final RelativeLayout rlToolbar;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvInviteDescription;

  @NonNull
  public final TextView tvInviteSubDescr;

  @NonNull
  public final TextView tvInviteTitle;

  @NonNull
  public final TextView tvLastName;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Only bind calls this, and it passes views that bind has already null-checked. The constructor
   * stores its arguments without checking them again.
   */
  private FragmentProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull SquareButton btnAbonement, @NonNull SettingsButton btnBenefits,
      @NonNull SettingsButton btnBookmarks, @NonNull MaterialButton btnChangeName,
      @NonNull MaterialButton btnInvite, @NonNull MaterialButton btnLoginOrRegister,
      @NonNull SettingsButton btnNews, @NonNull SettingsButton btnPromocode,
      @NonNull SettingsButton btnReviews, @NonNull AppCompatImageButton btnSettings,
      @NonNull SettingsButton btnStats, @NonNull SquareButton btnSub,
      @NonNull SettingsButton btnSubscriptions, @NonNull ConstraintLayout clAccountInfo,
      @NonNull MaterialCardView cvInviteFriend, @NonNull FrameLayout flHeader,
      @NonNull AppCompatImageView ivAvatar, @NonNull AppCompatImageView ivAvatarCamera,
      @NonNull AppCompatImageView ivInviteInfo, @NonNull LinearLayout llAuthHeader,
      @NonNull NestedScrollView nsvProfile, @NonNull RelativeLayout rlToolbar,
      @NonNull ErrorState stateError, @NonNull TextView tvEmail, @NonNull TextView tvId,
      @NonNull TextView tvInviteDescription, @NonNull TextView tvInviteSubDescr,
      @NonNull TextView tvInviteTitle, @NonNull TextView tvLastName, @NonNull TextView tvName,
      @NonNull TransparentLoadingView viewLoading) {
    // Plain assignments into final fields. The references are fixed for the life of the instance
    // and are not refreshed if views are later swapped out of the hierarchy.
    this.rootView = rootView;
    this.btnAbonement = btnAbonement;
    this.btnBenefits = btnBenefits;
    this.btnBookmarks = btnBookmarks;
    this.btnChangeName = btnChangeName;
    this.btnInvite = btnInvite;
    this.btnLoginOrRegister = btnLoginOrRegister;
    this.btnNews = btnNews;
    this.btnPromocode = btnPromocode;
    this.btnReviews = btnReviews;
    this.btnSettings = btnSettings;
    this.btnStats = btnStats;
    this.btnSub = btnSub;
    this.btnSubscriptions = btnSubscriptions;
    this.clAccountInfo = clAccountInfo;
    this.cvInviteFriend = cvInviteFriend;
    this.flHeader = flHeader;
    this.ivAvatar = ivAvatar;
    this.ivAvatarCamera = ivAvatarCamera;
    this.ivInviteInfo = ivInviteInfo;
    this.llAuthHeader = llAuthHeader;
    this.nsvProfile = nsvProfile;
    this.rlToolbar = rlToolbar;
    this.stateError = stateError;
    this.tvEmail = tvEmail;
    this.tvId = tvId;
    this.tvInviteDescription = tvInviteDescription;
    this.tvInviteSubDescr = tvInviteSubDescr;
    this.tvInviteTitle = tvInviteTitle;
    this.tvLastName = tvLastName;
    this.tvName = tvName;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view object that bind received, narrowed from View to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout parameters from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is non-null it only supplies layout parameters, because attachToRoot is false.
    // Attaching is done separately below because inflating with attachToRoot true would return the
    // parent rather than the layout's own root, and bind needs that root.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // If attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose descendants carry these ids, not only on one inflated here. rootView
   * must itself be a ConstraintLayout, or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Each step writes its id into id before searching, so after a break id still holds the id
    // that failed. Lookups run in field order; for example, if btn_news and tv_name were both
    // absent, the block exits at btn_news and only that name is reported.
    missingId: {
      id = R.id.btn_abonement;
      // findChildViewById searches beneath rootView and returns null when no view has the id. The
      // result is cast to the local's type on assignment, so a view of the wrong class throws
      // ClassCastException here instead of reaching the null check.
      SquareButton btnAbonement = ViewBindings.findChildViewById(rootView, id);
      if (btnAbonement == null) {
        break missingId;
      }

      id = R.id.btn_benefits;
      SettingsButton btnBenefits = ViewBindings.findChildViewById(rootView, id);
      if (btnBenefits == null) {
        break missingId;
      }

      id = R.id.btn_bookmarks;
      SettingsButton btnBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (btnBookmarks == null) {
        break missingId;
      }

      id = R.id.btn_change_name;
      MaterialButton btnChangeName = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeName == null) {
        break missingId;
      }

      id = R.id.btn_invite;
      MaterialButton btnInvite = ViewBindings.findChildViewById(rootView, id);
      if (btnInvite == null) {
        break missingId;
      }

      id = R.id.btn_login_or_register;
      MaterialButton btnLoginOrRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginOrRegister == null) {
        break missingId;
      }

      id = R.id.btn_news;
      SettingsButton btnNews = ViewBindings.findChildViewById(rootView, id);
      if (btnNews == null) {
        break missingId;
      }

      id = R.id.btn_promocode;
      SettingsButton btnPromocode = ViewBindings.findChildViewById(rootView, id);
      if (btnPromocode == null) {
        break missingId;
      }

      id = R.id.btn_reviews;
      SettingsButton btnReviews = ViewBindings.findChildViewById(rootView, id);
      if (btnReviews == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      AppCompatImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_stats;
      SettingsButton btnStats = ViewBindings.findChildViewById(rootView, id);
      if (btnStats == null) {
        break missingId;
      }

      id = R.id.btn_sub;
      SquareButton btnSub = ViewBindings.findChildViewById(rootView, id);
      if (btnSub == null) {
        break missingId;
      }

      id = R.id.btn_subscriptions;
      SettingsButton btnSubscriptions = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscriptions == null) {
        break missingId;
      }

      id = R.id.cl_account_info;
      ConstraintLayout clAccountInfo = ViewBindings.findChildViewById(rootView, id);
      if (clAccountInfo == null) {
        break missingId;
      }

      id = R.id.cv_invite_friend;
      MaterialCardView cvInviteFriend = ViewBindings.findChildViewById(rootView, id);
      if (cvInviteFriend == null) {
        break missingId;
      }

      id = R.id.fl_header;
      FrameLayout flHeader = ViewBindings.findChildViewById(rootView, id);
      if (flHeader == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      AppCompatImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_avatar_camera;
      AppCompatImageView ivAvatarCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarCamera == null) {
        break missingId;
      }

      id = R.id.iv_invite_info;
      AppCompatImageView ivInviteInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivInviteInfo == null) {
        break missingId;
      }

      id = R.id.ll_auth_header;
      LinearLayout llAuthHeader = ViewBindings.findChildViewById(rootView, id);
      if (llAuthHeader == null) {
        break missingId;
      }

      id = R.id.nsv_profile;
      NestedScrollView nsvProfile = ViewBindings.findChildViewById(rootView, id);
      if (nsvProfile == null) {
        break missingId;
      }

      id = R.id.rl_toolbar;
      RelativeLayout rlToolbar = ViewBindings.findChildViewById(rootView, id);
      if (rlToolbar == null) {
        break missingId;
      }

      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_id;
      TextView tvId = ViewBindings.findChildViewById(rootView, id);
      if (tvId == null) {
        break missingId;
      }

      id = R.id.tv_invite_description;
      TextView tvInviteDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteDescription == null) {
        break missingId;
      }

      id = R.id.tv_invite_sub_descr;
      TextView tvInviteSubDescr = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteSubDescr == null) {
        break missingId;
      }

      id = R.id.tv_invite_title;
      TextView tvInviteTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteTitle == null) {
        break missingId;
      }

      id = R.id.tv_last_name;
      TextView tvLastName = ViewBindings.findChildViewById(rootView, id);
      if (tvLastName == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.view_loading;
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // Reached only when all 31 lookups succeeded. The cast requires the passed view to be a
      // ConstraintLayout.
      return new FragmentProfileBinding((ConstraintLayout) rootView, btnAbonement, btnBenefits,
          btnBookmarks, btnChangeName, btnInvite, btnLoginOrRegister, btnNews, btnPromocode,
          btnReviews, btnSettings, btnStats, btnSub, btnSubscriptions, clAccountInfo,
          cvInviteFriend, flHeader, ivAvatar, ivAvatarCamera, ivInviteInfo, llAuthHeader,
          nsvProfile, rlToolbar, stateError, tvEmail, tvId, tvInviteDescription, tvInviteSubDescr,
          tvInviteTitle, tvLastName, tvName, viewLoading);
    }
    // Turns the numeric id that failed into its resource name, in package:type/entry form, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported here, when bind runs, rather than later as a null field at the
    // point of use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
