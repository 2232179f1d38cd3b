/*
 * Binds the survey layout, giving typed access to two buttons, an answers RecyclerView, an
 * ErrorState, a description and title, and a TransparentLoadingView. Both inflate overloads reach
 * bind, which resolves the seven children by id in a fixed order; the first null ends the chain
 * and raises an exception naming that id, while full success yields a holder of final fields.
 * getRoot returns the LinearLayout root that every field was found under.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

public final class LayoutSurveyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnRemindLater;

  @NonNull
  public final MaterialButton btnSend;

  @NonNull
  public final RecyclerView rvAnswers;

  /**
   * If the view at state_error is not an ErrorState, the assignment from the generic lookup throws
   * ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TransparentLoadingView viewLoading;

  private LayoutSurveyBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnRemindLater, @NonNull MaterialButton btnSend,
      @NonNull RecyclerView rvAnswers, @NonNull ErrorState stateError,
      @NonNull TextView tvDescription, @NonNull TextView tvTitle,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.btnRemindLater = btnRemindLater;
    this.btnSend = btnSend;
    this.rvAnswers = rvAnswers;
    this.stateError = stateError;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the returned View is the LinearLayout root; with
    // attachToParent true the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.layout_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSurveyBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the exception can name the first missing view.
    int id;
    // Order matters only for reporting: with both state_error and view_loading absent, the break
    // happens at state_error, so only that id reaches the message.
    missingId: {
      id = R.id.btn_remind_later;
      MaterialButton btnRemindLater = ViewBindings.findChildViewById(rootView, id);
      if (btnRemindLater == null) {
        break missingId;
      }

      id = R.id.btn_send;
      MaterialButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.rv_answers;
      RecyclerView rvAnswers = ViewBindings.findChildViewById(rootView, id);
      if (rvAnswers == null) {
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

      // Reached only after seven non-null lookups; the cast requires the layout root to be a
      // LinearLayout.
      return new LayoutSurveyBinding((LinearLayout) rootView, btnRemindLater, btnSend, rvAnswers,
          stateError, tvDescription, tvTitle, viewLoading);
    }
    // The id left by the break becomes its resource name here; the thrown NullPointerException
    // carries it, and no partial binding is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
