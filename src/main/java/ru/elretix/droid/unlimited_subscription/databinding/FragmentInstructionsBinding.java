/*
 * Holds typed references to the views of the fragment_instructions layout, whose root is a
 * ConstraintLayout. Both inflate overloads inflate the layout unattached, add it to the parent on
 * request, and pass the root to bind. bind looks up each required child by id and builds the
 * binding, or throws a NullPointerException that names the first id it could not find.
 */
package ru.elretix.droid.unlimited_subscription.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.elretix.droid.unlimited_subscription.R;

public final class FragmentInstructionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnAlreadyBought;

  @NonNull
  public final AppCompatImageButton btnBack;

  @NonNull
  public final MaterialButton btnBuy;

  @NonNull
  public final LinearLayout llBuy;

  @NonNull
  public final NestedScrollView nsvAllBooksSubscription;

  @NonNull
  public final TextView tvPriceText;

  private FragmentInstructionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnAlreadyBought, @NonNull AppCompatImageButton btnBack,
      @NonNull MaterialButton btnBuy, @NonNull LinearLayout llBuy,
      @NonNull NestedScrollView nsvAllBooksSubscription, @NonNull TextView tvPriceText) {
    this.rootView = rootView;
    this.btnAlreadyBought = btnAlreadyBought;
    this.btnBack = btnBack;
    this.btnBuy = btnBuy;
    this.llBuy = llBuy;
    this.nsvAllBooksSubscription = nsvAllBooksSubscription;
    this.tvPriceText = tvPriceText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInstructionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout parameters from the XML are not applied until some
    // caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root itself rather than the parent, which
    // bind needs. Attaching is then done by hand below.
    View root = inflater.inflate(R.layout.fragment_instructions, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInstructionsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message below.
    int id;
    // Ids are checked in field order, so when several views are absent the error names the first
    // of them.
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

      id = R.id.tv_price_text;
      TextView tvPriceText = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceText == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout. A different root type fails with
      // ClassCastException.
      return new FragmentInstructionsBinding((ConstraintLayout) rootView, btnAlreadyBought,
          btnBack, btnBuy, llBuy, nsvAllBooksSubscription, tvPriceText);
    }
    // Turns the numeric id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
