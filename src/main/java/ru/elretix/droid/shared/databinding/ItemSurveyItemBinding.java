/*
 * Wraps a layout whose LinearLayout root holds a MaterialCheckBox and an EditText, and gives typed
 * access to them. Inflation goes through bind, which requires both children by id. bind reuses the
 * root itself as the third reference, so llSurveyItem and getRoot() are the same object. A missing
 * child stops binding with an exception naming its id.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;

import ru.elretix.droid.shared.R;

public final class ItemSurveyItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCheckBox cbSurveyItem;

  @NonNull
  public final EditText etExtended;

  /**
   * Same object as rootView; bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final LinearLayout llSurveyItem;

  private ItemSurveyItemBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCheckBox cbSurveyItem, @NonNull EditText etExtended,
      @NonNull LinearLayout llSurveyItem) {
    this.rootView = rootView;
    this.cbSurveyItem = cbSurveyItem;
    this.etExtended = etExtended;
    this.llSurveyItem = llSurveyItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSurveyItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSurveyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value the inflated root, so bind works on it and not on
    // the parent.
    View root = inflater.inflate(R.layout.item_survey_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSurveyItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup can name it.
    int id;
    missingId: {
      id = R.id.cb_survey_item;
      MaterialCheckBox cbSurveyItem = ViewBindings.findChildViewById(rootView, id);
      if (cbSurveyItem == null) {
        break missingId;
      }

      id = R.id.et_extended;
      // Searched only after the checkbox was found; if both views are absent, the message names
      // cb_survey_item.
      EditText etExtended = ViewBindings.findChildViewById(rootView, id);
      if (etExtended == null) {
        break missingId;
      }

      // Casting throws ClassCastException when the root is not a LinearLayout, before any holder
      // is built.
      LinearLayout llSurveyItem = (LinearLayout) rootView;

      return new ItemSurveyItemBinding((LinearLayout) rootView, cbSurveyItem, etExtended,
          llSurveyItem);
    }
    // Reached only via a break, with id left at the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
