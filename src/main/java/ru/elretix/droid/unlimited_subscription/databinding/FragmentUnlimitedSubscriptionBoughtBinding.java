/*
 * Binds the fragment_unlimited_subscription_bought layout, with a ConstraintLayout root holding a
 * choose-books button, a close button, a logo image, title and subtitle texts, and a
 * TransparentLoadingView. The inflate overloads inflate without attaching, attach to the parent
 * when asked, then delegate to bind. bind looks up the six children by id in order and builds the
 * binding, or throws a NullPointerException with the name of the first missing id.
 */
package ru.elretix.droid.unlimited_subscription.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;
import ru.elretix.droid.unlimited_subscription.R;

public final class FragmentUnlimitedSubscriptionBoughtBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnChooseBooks;

  @NonNull
  public final AppCompatImageButton btnClose;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TransparentLoadingView viewLoading;

  private FragmentUnlimitedSubscriptionBoughtBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnChooseBooks, @NonNull AppCompatImageButton btnClose,
      @NonNull AppCompatImageView ivLogo, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.btnChooseBooks = btnChooseBooks;
    this.btnClose = btnClose;
    this.ivLogo = ivLogo;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnlimitedSubscriptionBoughtBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Leaves the root without a parent, so its XML layout parameters have no effect until some
    // caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUnlimitedSubscriptionBoughtBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root that bind expects; attaching is a separate
    // step.
    View root = inflater.inflate(R.layout.fragment_unlimited_subscription_bought, parent, false);
    if (attachToParent) {
      // parent must be non-null here, or this call throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnlimitedSubscriptionBoughtBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message below.
    int id;
    // Six checks run in sequence, and the loading view is last, so a layout missing both the logo
    // and the loading view reports the logo.
    missingId: {
      id = R.id.btn_choose_books;
      MaterialButton btnChooseBooks = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseBooks == null) {
        break missingId;
      }

      id = R.id.btn_close;
      AppCompatImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      AppCompatImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_loading;
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // The root must really be a ConstraintLayout, or the cast throws ClassCastException.
      return new FragmentUnlimitedSubscriptionBoughtBinding((ConstraintLayout) rootView,
          btnChooseBooks, btnClose, ivLogo, tvSubtitle, tvTitle, viewLoading);
    }
    // Looks up the readable resource name for the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
