/*
 * Binds the reader settings panel: a close button, a font text field, two switches and two text
 * views under a LinearLayout root. Each factory path ends in bind, which checks six required
 * children in a fixed order and returns a holder whose fields never change after construction.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import ru.elretix.droid.dashboard.R;

public final class LayoutReaderPropertiesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton btnClose;

  @NonNull
  public final TextInputEditText etFont;

  /**
   * Both switches share the SwitchMaterial type and are told apart only by their ids, so swapping
   * the ids in the layout would swap these fields without any error.
   */
  @NonNull
  public final SwitchMaterial switchDarkmode;

  @NonNull
  public final SwitchMaterial switchScroll;

  @NonNull
  public final TextView tvBigger;

  @NonNull
  public final TextView tvSmaller;

  private LayoutReaderPropertiesBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton btnClose, @NonNull TextInputEditText etFont,
      @NonNull SwitchMaterial switchDarkmode, @NonNull SwitchMaterial switchScroll,
      @NonNull TextView tvBigger, @NonNull TextView tvSmaller) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.etFont = etFont;
    this.switchDarkmode = switchDarkmode;
    this.switchScroll = switchScroll;
    this.tvBigger = tvBigger;
    this.tvSmaller = tvSmaller;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReaderPropertiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReaderPropertiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so inflate returns the LinearLayout root instead of parent;
    // adding it by hand afterward gives the same tree, and with attachToParent true parent must be
    // non-null.
    View root = inflater.inflate(R.layout.layout_reader_properties, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReaderPropertiesBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the exception can name the first missing view.
    int id;
    // Lookups run in declaration order; a break skips the constructor with id naming the culprit,
    // so if both et_font and tv_smaller are missing, only et_font is reported.
    missingId: {
      id = R.id.btn_close;
      AppCompatImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.et_font;
      TextInputEditText etFont = ViewBindings.findChildViewById(rootView, id);
      if (etFont == null) {
        break missingId;
      }

      id = R.id.switch_darkmode;
      SwitchMaterial switchDarkmode = ViewBindings.findChildViewById(rootView, id);
      if (switchDarkmode == null) {
        break missingId;
      }

      id = R.id.switch_scroll;
      SwitchMaterial switchScroll = ViewBindings.findChildViewById(rootView, id);
      if (switchScroll == null) {
        break missingId;
      }

      id = R.id.tv_bigger;
      TextView tvBigger = ViewBindings.findChildViewById(rootView, id);
      if (tvBigger == null) {
        break missingId;
      }

      id = R.id.tv_smaller;
      TextView tvSmaller = ViewBindings.findChildViewById(rootView, id);
      if (tvSmaller == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast requires the layout root to be a
      // LinearLayout.
      return new LayoutReaderPropertiesBinding((LinearLayout) rootView, btnClose, etFont,
          switchDarkmode, switchScroll, tvBigger, tvSmaller);
    }
    // getResourceName turns the numeric id into its full resource name, and throws
    // Resources.NotFoundException if the id has none.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
