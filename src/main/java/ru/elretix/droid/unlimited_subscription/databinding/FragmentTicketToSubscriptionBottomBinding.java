/*
 * Binds the fragment_ticket_to_subscription_bottom layout, with a ConstraintLayout root, a
 * choose-books button, a close button and two text views. The inflate overloads inflate without
 * attaching, add the root to the parent if asked, then call bind. bind resolves the four children
 * by id and fails with a NullPointerException naming the first one it cannot find.
 */
package ru.elretix.droid.unlimited_subscription.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.elretix.droid.unlimited_subscription.R;

public final class FragmentTicketToSubscriptionBottomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnChooseBooks;

  @NonNull
  public final AppCompatImageButton btnClose;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private FragmentTicketToSubscriptionBottomBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnChooseBooks, @NonNull AppCompatImageButton btnClose,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnChooseBooks = btnChooseBooks;
    this.btnClose = btnClose;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTicketToSubscriptionBottomBinding inflate(
      @NonNull LayoutInflater inflater) {
    // The root stays unattached and gets no parent layout parameters from the XML.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTicketToSubscriptionBottomBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root, which is what bind must receive; attaching
    // happens separately.
    View root = inflater.inflate(R.layout.fragment_ticket_to_subscription_bottom, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTicketToSubscriptionBottomBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message below.
    int id;
    // The four lookups run in order: choose-books, close, subtitle, title. The first one that is
    // null sets the id used in the error.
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

      // Fails with ClassCastException unless the view passed in is a ConstraintLayout.
      return new FragmentTicketToSubscriptionBottomBinding((ConstraintLayout) rootView,
          btnChooseBooks, btnClose, tvSubtitle, tvTitle);
    }
    // getResourceName gives the id's resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
