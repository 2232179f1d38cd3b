/*
 * Gives typed access to the deep-link handling layout's close button, refresh button, loading
 * card, error container and error text. inflate() creates the layout and hands its root to bind(),
 * which finds the five views in a fixed order and builds the binding only if none is missing. When
 * one is missing it throws NullPointerException naming that id, and getRoot() returns the view
 * bind() was given.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import ru.elretix.droid.dashboard.R;

/**
 * Holds the views of fragment_deeplink_handler. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class FragmentDeeplinkHandlerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnClose;

  @NonNull
  public final MaterialButton btnRefresh;

  @NonNull
  public final MaterialCardView cvLoading;

  @NonNull
  public final LinearLayout llError;

  @NonNull
  public final TextView tvError;

  /**
   * Private, so every instance comes from bind() with all five references found.
   */
  private FragmentDeeplinkHandlerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnClose, @NonNull MaterialButton btnRefresh,
      @NonNull MaterialCardView cvLoading, @NonNull LinearLayout llError,
      @NonNull TextView tvError) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnRefresh = btnRefresh;
    this.cvLoading = cvLoading;
    this.llError = llError;
    this.tvError = tvError;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeeplinkHandlerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching; the view comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeeplinkHandlerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the new layout root, not parent, which is what
    // bind() expects to search and cast.
    View root = inflater.inflate(R.layout.fragment_deeplink_handler, parent, false);
    // Attaching is manual and dereferences parent, so true with a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeeplinkHandlerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Each step sets id before its lookup, so a break carries the id that was not found; a layout
    // lacking ll_error, for example, fails after three successful lookups with id equal to
    // R.id.ll_error.
    missingId: {
      id = R.id.btn_close;
      // ViewBindings.findChildViewById searches the children of rootView and their descendants but
      // not rootView itself, and returns null for a root that is not a ViewGroup, so such a root
      // fails at this first lookup.
      AppCompatImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      MaterialButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.cv_loading;
      MaterialCardView cvLoading = ViewBindings.findChildViewById(rootView, id);
      if (cvLoading == null) {
        break missingId;
      }

      id = R.id.ll_error;
      LinearLayout llError = ViewBindings.findChildViewById(rootView, id);
      if (llError == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      return new FragmentDeeplinkHandlerBinding((ConstraintLayout) rootView, btnClose, btnRefresh,
          cvLoading, llError, tvError);
    }
    // The message joins the fixed prefix with the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
