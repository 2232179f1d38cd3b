/*
 * Binds the fragment_statistic layout to twelve required views under a LinearLayout root,
 * including the DayNightChart and two SquareDescription widgets. inflate builds the tree and
 * defers to bind. bind resolves each id in a fixed order and either constructs the binding or
 * throws a NullPointerException naming the first absent id. Fields are final and set once, so a
 * binding never changes which views it holds.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.dashboard.profile.statistic.widget.DayNightChart;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.FullLoadingView;
import ru.elretix.droid.shared.ui.widgets.SquareDescription;

/**
 * The private constructor means every instance comes from bind, with all twelve views checked
 * non-null.
 */
public final class FragmentStatisticBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChipGroup cgGenres;

  @NonNull
  public final DayNightChart chart;

  @NonNull
  public final AppCompatImageView ivDayNightIndicator;

  @NonNull
  public final LinearLayout llDailyStats;

  @NonNull
  public final LinearLayout llTags;

  @NonNull
  public final NestedScrollView nsvStats;

  @NonNull
  public final SquareDescription sdBooks;

  @NonNull
  public final SquareDescription sdHours;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvDayText;

  @NonNull
  public final FullLoadingView viewLoading;

  /**
   * Stores arguments in the same order bind passes them; sdBooks and sdHours share a type, so
   * swapping them still compiles.
   */
  private FragmentStatisticBinding(@NonNull LinearLayout rootView, @NonNull ChipGroup cgGenres,
      @NonNull DayNightChart chart, @NonNull AppCompatImageView ivDayNightIndicator,
      @NonNull LinearLayout llDailyStats, @NonNull LinearLayout llTags,
      @NonNull NestedScrollView nsvStats, @NonNull SquareDescription sdBooks,
      @NonNull SquareDescription sdHours, @NonNull ErrorState stateError,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvDayText,
      @NonNull FullLoadingView viewLoading) {
    this.rootView = rootView;
    this.cgGenres = cgGenres;
    this.chart = chart;
    this.ivDayNightIndicator = ivDayNightIndicator;
    this.llDailyStats = llDailyStats;
    this.llTags = llTags;
    this.nsvStats = nsvStats;
    this.sdBooks = sdBooks;
    this.sdHours = sdHours;
    this.stateError = stateError;
    this.toolbar = toolbar;
    this.tvDayText = tvDayText;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStatisticBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatisticBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false leaves attaching to the explicit addView below; the parent, if any, only supplies
    // layout params. attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_statistic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Called after addView, so a failed lookup throws with the root already inside parent.
    return bind(root);
  }

  @NonNull
  public static FragmentStatisticBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A null lookup breaks to the throw after the block; full success returns from inside it. The
    // fixed order decides which id is reported: with chart and tv_day_text both absent, chart is
    // named.
    missingId: {
      id = R.id.cg_genres;
      // findChildViewById searches below rootView and returns null for an absent id. Its generic
      // result is cast on assignment, so a view of another class fails here with
      // ClassCastException.
      ChipGroup cgGenres = ViewBindings.findChildViewById(rootView, id);
      if (cgGenres == null) {
        break missingId;
      }

      id = R.id.chart;
      DayNightChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.iv_day_night_indicator;
      AppCompatImageView ivDayNightIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivDayNightIndicator == null) {
        break missingId;
      }

      // The id constant is ll_daily_Stats with a capital S while the field is llDailyStats; the
      // constant must match the layout's id exactly.
      id = R.id.ll_daily_Stats;
      LinearLayout llDailyStats = ViewBindings.findChildViewById(rootView, id);
      if (llDailyStats == null) {
        break missingId;
      }

      id = R.id.ll_tags;
      LinearLayout llTags = ViewBindings.findChildViewById(rootView, id);
      if (llTags == null) {
        break missingId;
      }

      id = R.id.nsv_stats;
      NestedScrollView nsvStats = ViewBindings.findChildViewById(rootView, id);
      if (nsvStats == null) {
        break missingId;
      }

      id = R.id.sd_books;
      SquareDescription sdBooks = ViewBindings.findChildViewById(rootView, id);
      if (sdBooks == null) {
        break missingId;
      }

      id = R.id.sd_hours;
      SquareDescription sdHours = ViewBindings.findChildViewById(rootView, id);
      if (sdHours == null) {
        break missingId;
      }

      id = R.id.state_error;
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_day_text;
      TextView tvDayText = ViewBindings.findChildViewById(rootView, id);
      if (tvDayText == null) {
        break missingId;
      }

      id = R.id.view_loading;
      // Here view_loading is typed as FullLoadingView, so the layout's view_loading must be that
      // class or the assignment throws ClassCastException.
      FullLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException after
      // every lookup has succeeded.
      return new FragmentStatisticBinding((LinearLayout) rootView, cgGenres, chart,
          ivDayNightIndicator, llDailyStats, llTags, nsvStats, sdBooks, sdHours, stateError, toolbar,
          tvDayText, viewLoading);
    }
    // getResourceName yields "package:type/entry", such as "ru.elretix.droid.dashboard:id/chart",
    // which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
