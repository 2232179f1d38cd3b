/*
 * Holds typed references to every control of the popup_window_user_settings layout so callers can
 * reach them without repeated id lookups. Callers either call inflate, which inflates the layout
 * and hands its root to bind, or call bind directly on a view that already holds that layout. bind
 * looks up all 31 child views by id and builds the object only when every one is found. If any is
 * missing, it throws instead. Once built, the object only hands out the stored views; it keeps no
 * other state.
 */
package ru.elretix.droid.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import ru.elretix.droid.reader.R;

/**
 * Instances come only from bind, through the private constructor, so a caller never holds a
 * binding with a missing control.
 */
public final class PopupWindowUserSettingsBinding implements ViewBinding {
  /**
   * This is the same object that was passed to bind, cast to NestedScrollView. getRoot returns it
   * so the caller can add or show the whole settings view.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * The capitalised field name follows the id R.id.TextAlignment as it stands. Renaming the id in
   * the layout breaks the lookup in bind.
   */
  @NonNull
  public final RadioGroup TextAlignment;

  @NonNull
  public final RadioButton alignmentJustify;

  @NonNull
  public final RadioButton alignmentLeft;

  @NonNull
  public final RadioGroup appearance;

  @NonNull
  public final RadioButton appearanceDefault;

  @NonNull
  public final RadioButton appearanceNight;

  @NonNull
  public final RadioButton appearanceSepia;

  @NonNull
  public final SeekBar brightness;

  @NonNull
  public final RadioButton columnAuto;

  @NonNull
  public final RadioButton columnOne;

  @NonNull
  public final RadioButton columnTwo;

  @NonNull
  public final RadioGroup columns;

  @NonNull
  public final AppCompatImageButton fontDecrease;

  @NonNull
  public final AppCompatImageButton fontIncrease;

  /**
   * These two image views are required like every other field. A layout without imageView3 or
   * imageView4 makes bind throw.
   */
  @NonNull
  public final AppCompatImageView imageView3;

  @NonNull
  public final AppCompatImageView imageView4;

  /**
   * The three views lh_decrease, lh_display and lh_increase are looked up as a group. The ls, pm
   * and ws groups below follow the same pattern, and each view is required.
   */
  @NonNull
  public final TextView lhDecrease;

  @NonNull
  public final TextView lhDisplay;

  @NonNull
  public final TextView lhIncrease;

  @NonNull
  public final TextView lsDecrease;

  @NonNull
  public final TextView lsDisplay;

  @NonNull
  public final TextView lsIncrease;

  @NonNull
  public final TextView pmDecrease;

  @NonNull
  public final TextView pmDisplay;

  @NonNull
  public final TextView pmIncrease;

  @NonNull
  public final SwitchMaterial publisherDefault;

  @NonNull
  public final SwitchMaterial scrollMode;

  @NonNull
  public final TextView tvFont;

  @NonNull
  public final TextView wsDecrease;

  @NonNull
  public final TextView wsDisplay;

  @NonNull
  public final TextView wsIncrease;

  /**
   * The constructor only stores the references it receives and does no checking. bind is the only
   * caller and has already confirmed that each view exists.
   */
  private PopupWindowUserSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull RadioGroup TextAlignment, @NonNull RadioButton alignmentJustify,
      @NonNull RadioButton alignmentLeft, @NonNull RadioGroup appearance,
      @NonNull RadioButton appearanceDefault, @NonNull RadioButton appearanceNight,
      @NonNull RadioButton appearanceSepia, @NonNull SeekBar brightness,
      @NonNull RadioButton columnAuto, @NonNull RadioButton columnOne,
      @NonNull RadioButton columnTwo, @NonNull RadioGroup columns,
      @NonNull AppCompatImageButton fontDecrease, @NonNull AppCompatImageButton fontIncrease,
      @NonNull AppCompatImageView imageView3, @NonNull AppCompatImageView imageView4,
      @NonNull TextView lhDecrease, @NonNull TextView lhDisplay, @NonNull TextView lhIncrease,
      @NonNull TextView lsDecrease, @NonNull TextView lsDisplay, @NonNull TextView lsIncrease,
      @NonNull TextView pmDecrease, @NonNull TextView pmDisplay, @NonNull TextView pmIncrease,
      @NonNull SwitchMaterial publisherDefault, @NonNull SwitchMaterial scrollMode,
      @NonNull TextView tvFont, @NonNull TextView wsDecrease, @NonNull TextView wsDisplay,
      @NonNull TextView wsIncrease) {
    this.rootView = rootView;
    this.TextAlignment = TextAlignment;
    this.alignmentJustify = alignmentJustify;
    this.alignmentLeft = alignmentLeft;
    this.appearance = appearance;
    this.appearanceDefault = appearanceDefault;
    this.appearanceNight = appearanceNight;
    this.appearanceSepia = appearanceSepia;
    this.brightness = brightness;
    this.columnAuto = columnAuto;
    this.columnOne = columnOne;
    this.columnTwo = columnTwo;
    this.columns = columns;
    this.fontDecrease = fontDecrease;
    this.fontIncrease = fontIncrease;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.lhDecrease = lhDecrease;
    this.lhDisplay = lhDisplay;
    this.lhIncrease = lhIncrease;
    this.lsDecrease = lsDecrease;
    this.lsDisplay = lsDisplay;
    this.lsIncrease = lsIncrease;
    this.pmDecrease = pmDecrease;
    this.pmDisplay = pmDisplay;
    this.pmIncrease = pmIncrease;
    this.publisherDefault = publisherDefault;
    this.scrollMode = scrollMode;
    this.tvFont = tvFont;
    this.wsDecrease = wsDecrease;
    this.wsDisplay = wsDisplay;
    this.wsIncrease = wsIncrease;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no ViewGroup from which to build layout params, so the root's
   * layout_* attributes from the XML are not applied.
   */
  @NonNull
  public static PopupWindowUserSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowUserSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params suited to that container. Attaching is
    // left to addView, because inflating with attach set to true would return the parent rather
    // than the layout root that bind needs.
    View root = inflater.inflate(R.layout.popup_window_user_settings, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The method checks the children one at a time in a fixed order and stops at the first one
   * missing. Only that first missing id is reported, even when several are absent.
   */
  @NonNull
  public static PopupWindowUserSettingsBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the error.
    int id;
    // The labelled block has two exits. The success path returns from inside it, and break jumps
    // past it, so the lines after the block run only when a lookup returned null.
    missingId: {
      id = R.id.TextAlignment;
      // findChildViewById searches the descendants of rootView, and its generic result is cast to
      // the declared type. A view with this id but of a different class causes a
      // ClassCastException rather than a break.
      RadioGroup TextAlignment = ViewBindings.findChildViewById(rootView, id);
      if (TextAlignment == null) {
        break missingId;
      }

      id = R.id.alignment_justify;
      RadioButton alignmentJustify = ViewBindings.findChildViewById(rootView, id);
      if (alignmentJustify == null) {
        break missingId;
      }

      id = R.id.alignment_left;
      RadioButton alignmentLeft = ViewBindings.findChildViewById(rootView, id);
      if (alignmentLeft == null) {
        break missingId;
      }

      id = R.id.appearance;
      RadioGroup appearance = ViewBindings.findChildViewById(rootView, id);
      if (appearance == null) {
        break missingId;
      }

      id = R.id.appearance_default;
      RadioButton appearanceDefault = ViewBindings.findChildViewById(rootView, id);
      if (appearanceDefault == null) {
        break missingId;
      }

      id = R.id.appearance_night;
      RadioButton appearanceNight = ViewBindings.findChildViewById(rootView, id);
      if (appearanceNight == null) {
        break missingId;
      }

      id = R.id.appearance_sepia;
      RadioButton appearanceSepia = ViewBindings.findChildViewById(rootView, id);
      if (appearanceSepia == null) {
        break missingId;
      }

      // For example, if the brightness view is absent, id still holds R.id.brightness when the
      // break happens. The error message then names that id.
      id = R.id.brightness;
      SeekBar brightness = ViewBindings.findChildViewById(rootView, id);
      if (brightness == null) {
        break missingId;
      }

      id = R.id.column_auto;
      RadioButton columnAuto = ViewBindings.findChildViewById(rootView, id);
      if (columnAuto == null) {
        break missingId;
      }

      id = R.id.column_one;
      RadioButton columnOne = ViewBindings.findChildViewById(rootView, id);
      if (columnOne == null) {
        break missingId;
      }

      id = R.id.column_two;
      RadioButton columnTwo = ViewBindings.findChildViewById(rootView, id);
      if (columnTwo == null) {
        break missingId;
      }

      id = R.id.columns;
      RadioGroup columns = ViewBindings.findChildViewById(rootView, id);
      if (columns == null) {
        break missingId;
      }

      id = R.id.font_decrease;
      AppCompatImageButton fontDecrease = ViewBindings.findChildViewById(rootView, id);
      if (fontDecrease == null) {
        break missingId;
      }

      id = R.id.font_increase;
      AppCompatImageButton fontIncrease = ViewBindings.findChildViewById(rootView, id);
      if (fontIncrease == null) {
        break missingId;
      }

      id = R.id.imageView3;
      AppCompatImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageView4;
      AppCompatImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.lh_decrease;
      TextView lhDecrease = ViewBindings.findChildViewById(rootView, id);
      if (lhDecrease == null) {
        break missingId;
      }

      id = R.id.lh_display;
      TextView lhDisplay = ViewBindings.findChildViewById(rootView, id);
      if (lhDisplay == null) {
        break missingId;
      }

      id = R.id.lh_increase;
      TextView lhIncrease = ViewBindings.findChildViewById(rootView, id);
      if (lhIncrease == null) {
        break missingId;
      }

      id = R.id.ls_decrease;
      TextView lsDecrease = ViewBindings.findChildViewById(rootView, id);
      if (lsDecrease == null) {
        break missingId;
      }

      id = R.id.ls_display;
      TextView lsDisplay = ViewBindings.findChildViewById(rootView, id);
      if (lsDisplay == null) {
        break missingId;
      }

      id = R.id.ls_increase;
      TextView lsIncrease = ViewBindings.findChildViewById(rootView, id);
      if (lsIncrease == null) {
        break missingId;
      }

      id = R.id.pm_decrease;
      TextView pmDecrease = ViewBindings.findChildViewById(rootView, id);
      if (pmDecrease == null) {
        break missingId;
      }

      id = R.id.pm_display;
      TextView pmDisplay = ViewBindings.findChildViewById(rootView, id);
      if (pmDisplay == null) {
        break missingId;
      }

      id = R.id.pm_increase;
      TextView pmIncrease = ViewBindings.findChildViewById(rootView, id);
      if (pmIncrease == null) {
        break missingId;
      }

      // The two switches are bound like the other controls, and a missing one ends the bind with
      // the same error.
      id = R.id.publisher_default;
      SwitchMaterial publisherDefault = ViewBindings.findChildViewById(rootView, id);
      if (publisherDefault == null) {
        break missingId;
      }

      id = R.id.scroll_mode;
      SwitchMaterial scrollMode = ViewBindings.findChildViewById(rootView, id);
      if (scrollMode == null) {
        break missingId;
      }

      id = R.id.tv_font;
      TextView tvFont = ViewBindings.findChildViewById(rootView, id);
      if (tvFont == null) {
        break missingId;
      }

      id = R.id.ws_decrease;
      TextView wsDecrease = ViewBindings.findChildViewById(rootView, id);
      if (wsDecrease == null) {
        break missingId;
      }

      id = R.id.ws_display;
      TextView wsDisplay = ViewBindings.findChildViewById(rootView, id);
      if (wsDisplay == null) {
        break missingId;
      }

      id = R.id.ws_increase;
      TextView wsIncrease = ViewBindings.findChildViewById(rootView, id);
      if (wsIncrease == null) {
        break missingId;
      }

      // The root itself is cast to NestedScrollView, so a layout whose root is any other type
      // throws a ClassCastException here, even if every child was found.
      return new PopupWindowUserSettingsBinding((NestedScrollView) rootView, TextAlignment,
          alignmentJustify, alignmentLeft, appearance, appearanceDefault, appearanceNight,
          appearanceSepia, brightness, columnAuto, columnOne, columnTwo, columns, fontDecrease,
          fontIncrease, imageView3, imageView4, lhDecrease, lhDisplay, lhIncrease, lsDecrease,
          lsDisplay, lsIncrease, pmDecrease, pmDisplay, pmIncrease, publisherDefault, scrollMode,
          tvFont, wsDecrease, wsDisplay, wsIncrease);
    }
    // The integer id is turned into its resource name so the exception message says which view was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means the method never returns a partially filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
