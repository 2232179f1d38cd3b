/*
 * Turns the fragment_book_reader_webview layout into one object holding typed references to 27
 * named child views plus the ConstraintLayout root. Both inflate overloads inflate the layout and
 * pass the result to bind. bind looks up every id in a fixed order and either builds the object
 * through the private constructor or throws, naming the first id it could not find. Callers
 * therefore get a fully populated binding or an exception, never a partly filled one. getRoot
 * returns the root view to place on screen.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import ru.elretix.droid.dashboard.R;

public final class FragmentBookReaderWebviewBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; its concrete type is fixed by the cast in bind,
   * so a layout whose root is not a ConstraintLayout never reaches this field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnBookmark;

  @NonNull
  public final AppCompatImageButton btnClose;

  @NonNull
  public final AppCompatImageButton btnContent;

  @NonNull
  public final AppCompatImageButton btnDownload;

  @NonNull
  public final AppCompatImageButton btnDownloaded;

  @NonNull
  public final AppCompatImageButton btnFastForward;

  @NonNull
  public final AppCompatImageButton btnFastRewind;

  @NonNull
  public final AppCompatImageButton btnForward15;

  @NonNull
  public final AppCompatImageButton btnMore;

  @NonNull
  public final AppCompatImageButton btnPlayPause;

  /**
   * The only button typed as MaterialButton; every other button here is an AppCompatImageButton,
   * so code using this field can rely on MaterialButton methods.
   */
  @NonNull
  public final MaterialButton btnPlayer;

  @NonNull
  public final AppCompatImageButton btnProperties;

  @NonNull
  public final AppCompatImageButton btnReplay15;

  @NonNull
  public final AppCompatImageButton btnSleep;

  @NonNull
  public final FrameLayout flBookmarks;

  @NonNull
  public final FrameLayout flProgress;

  /**
   * Flow is a ConstraintLayout virtual helper that positions the views it references, so it is
   * bound like any other child even though it draws nothing itself.
   */
  @NonNull
  public final Flow flowControlButtons;

  @NonNull
  public final Flow flowOptions;

  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final TextView tvBookName;

  @NonNull
  public final TextView tvChapterName;

  @NonNull
  public final TextView tvElapsedTime;

  @NonNull
  public final TextView tvSpeed;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Bound from R.id.webView, the one id in this layout written in camelCase rather than with
   * underscores, so a rename in the layout must keep that exact spelling.
   */
  @NonNull
  public final WebView webView;

  /**
   * Private, so instances come only from bind, and only after each of the 27 lookups returned a
   * view; that is what lets every public field be declared final and non-null.
   */
  private FragmentBookReaderWebviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnBookmark, @NonNull AppCompatImageButton btnClose,
      @NonNull AppCompatImageButton btnContent, @NonNull AppCompatImageButton btnDownload,
      @NonNull AppCompatImageButton btnDownloaded, @NonNull AppCompatImageButton btnFastForward,
      @NonNull AppCompatImageButton btnFastRewind, @NonNull AppCompatImageButton btnForward15,
      @NonNull AppCompatImageButton btnMore, @NonNull AppCompatImageButton btnPlayPause,
      @NonNull MaterialButton btnPlayer, @NonNull AppCompatImageButton btnProperties,
      @NonNull AppCompatImageButton btnReplay15, @NonNull AppCompatImageButton btnSleep,
      @NonNull FrameLayout flBookmarks, @NonNull FrameLayout flProgress,
      @NonNull Flow flowControlButtons, @NonNull Flow flowOptions,
      @NonNull CircularProgressIndicator progress, @NonNull AppCompatSeekBar seekBar,
      @NonNull RelativeLayout toolbar, @NonNull TextView tvBookName,
      @NonNull TextView tvChapterName, @NonNull TextView tvElapsedTime, @NonNull TextView tvSpeed,
      @NonNull TextView tvTotalTime, @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnBookmark = btnBookmark;
    this.btnClose = btnClose;
    this.btnContent = btnContent;
    this.btnDownload = btnDownload;
    this.btnDownloaded = btnDownloaded;
    this.btnFastForward = btnFastForward;
    this.btnFastRewind = btnFastRewind;
    this.btnForward15 = btnForward15;
    this.btnMore = btnMore;
    this.btnPlayPause = btnPlayPause;
    this.btnPlayer = btnPlayer;
    this.btnProperties = btnProperties;
    this.btnReplay15 = btnReplay15;
    this.btnSleep = btnSleep;
    this.flBookmarks = flBookmarks;
    this.flProgress = flProgress;
    this.flowControlButtons = flowControlButtons;
    this.flowOptions = flowOptions;
    this.progress = progress;
    this.seekBar = seekBar;
    this.toolbar = toolbar;
    this.tvBookName = tvBookName;
    this.tvChapterName = tvChapterName;
    this.tvElapsedTime = tvElapsedTime;
    this.tvSpeed = tvSpeed;
    this.tvTotalTime = tvTotalTime;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that bind received, so it is the layout's own root, not the parent
    // passed to inflate.
    return rootView;
  }

  @NonNull
  public static FragmentBookReaderWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookReaderWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: with true the inflater would return the parent instead of
    // the layout root, and bind would then search and cast the wrong view, while passing parent
    // still lets the root get layout params suited to it.
    View root = inflater.inflate(R.layout.fragment_book_reader_webview, parent, false);
    // Attaching is done by hand after inflation; attachToParent true needs a non-null parent,
    // since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so the lookups search the same inflated tree whichever way
    // the root was added.
    return bind(root);
  }

  @NonNull
  public static FragmentBookReaderWebviewBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it still names the view that was not
    // found, which the throw below reports.
    int id;
    // Any failed lookup breaks out of this labeled block straight to the throw, skipping the
    // return; the return is reached only when all 27 lookups succeed.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss, so if both btn_close and
      // seek_bar are absent, id is left at R.id.btn_close and only that one is reported.
      id = R.id.btn_bookmark;
      AppCompatImageButton btnBookmark = ViewBindings.findChildViewById(rootView, id);
      if (btnBookmark == null) {
        break missingId;
      }

      id = R.id.btn_close;
      AppCompatImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_content;
      AppCompatImageButton btnContent = ViewBindings.findChildViewById(rootView, id);
      if (btnContent == null) {
        break missingId;
      }

      id = R.id.btn_download;
      AppCompatImageButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btn_downloaded;
      AppCompatImageButton btnDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloaded == null) {
        break missingId;
      }

      id = R.id.btn_fast_forward;
      AppCompatImageButton btnFastForward = ViewBindings.findChildViewById(rootView, id);
      if (btnFastForward == null) {
        break missingId;
      }

      id = R.id.btn_fast_rewind;
      AppCompatImageButton btnFastRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnFastRewind == null) {
        break missingId;
      }

      id = R.id.btn_forward_15;
      AppCompatImageButton btnForward15 = ViewBindings.findChildViewById(rootView, id);
      if (btnForward15 == null) {
        break missingId;
      }

      id = R.id.btn_more;
      AppCompatImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      AppCompatImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_player;
      // The generic lookup infers its type from the variable, so a view with this id that is not a
      // MaterialButton fails with ClassCastException here rather than through the missing-id path.
      MaterialButton btnPlayer = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayer == null) {
        break missingId;
      }

      id = R.id.btn_properties;
      AppCompatImageButton btnProperties = ViewBindings.findChildViewById(rootView, id);
      if (btnProperties == null) {
        break missingId;
      }

      id = R.id.btn_replay_15;
      AppCompatImageButton btnReplay15 = ViewBindings.findChildViewById(rootView, id);
      if (btnReplay15 == null) {
        break missingId;
      }

      id = R.id.btn_sleep;
      AppCompatImageButton btnSleep = ViewBindings.findChildViewById(rootView, id);
      if (btnSleep == null) {
        break missingId;
      }

      id = R.id.fl_bookmarks;
      FrameLayout flBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (flBookmarks == null) {
        break missingId;
      }

      id = R.id.fl_progress;
      FrameLayout flProgress = ViewBindings.findChildViewById(rootView, id);
      if (flProgress == null) {
        break missingId;
      }

      id = R.id.flow_control_buttons;
      Flow flowControlButtons = ViewBindings.findChildViewById(rootView, id);
      if (flowControlButtons == null) {
        break missingId;
      }

      id = R.id.flow_options;
      Flow flowOptions = ViewBindings.findChildViewById(rootView, id);
      if (flowOptions == null) {
        break missingId;
      }

      id = R.id.progress;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      RelativeLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_book_name;
      TextView tvBookName = ViewBindings.findChildViewById(rootView, id);
      if (tvBookName == null) {
        break missingId;
      }

      id = R.id.tv_chapter_name;
      TextView tvChapterName = ViewBindings.findChildViewById(rootView, id);
      if (tvChapterName == null) {
        break missingId;
      }

      id = R.id.tv_elapsed_time;
      TextView tvElapsedTime = ViewBindings.findChildViewById(rootView, id);
      if (tvElapsedTime == null) {
        break missingId;
      }

      id = R.id.tv_speed;
      TextView tvSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeed == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type fails
      // here with ClassCastException, after every id was found.
      return new FragmentBookReaderWebviewBinding((ConstraintLayout) rootView, btnBookmark, btnClose,
          btnContent, btnDownload, btnDownloaded, btnFastForward, btnFastRewind, btnForward15,
          btnMore, btnPlayPause, btnPlayer, btnProperties, btnReplay15, btnSleep, flBookmarks,
          flProgress, flowControlButtons, flowOptions, progress, seekBar, toolbar, tvBookName,
          tvChapterName, tvElapsedTime, tvSpeed, tvTotalTime, webView);
    }
    // getResourceName returns the full package:type/entry form, so a missing btn_close yields a
    // message ending in ":id/btn_close" with the package prefix in front.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException: the binding cannot be built, and no object is returned with
    // a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
