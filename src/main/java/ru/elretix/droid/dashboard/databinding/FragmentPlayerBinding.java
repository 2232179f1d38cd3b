/*
 * Binds the views of the fragment_player layout, whose root must be a ConstraintLayout. Either
 * inflate() builds the layout or bind() takes an already inflated tree. bind() then looks up each
 * required child by its resource ID and stops at the first one that is absent, throwing a
 * NullPointerException that names that ID. When all lookups succeed, it passes the views to a
 * private constructor, which stores them in final public fields. The fields never change after
 * construction, so one instance holds one view tree.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import ru.elretix.droid.dashboard.R;

public final class FragmentPlayerBinding implements ViewBinding {
    /**
     * The layout's top view, handed out by getRoot(). It is the same object as mlPlayer, because
     * bind() casts the one rootView argument for both.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageButton btnBookmark;

    /**
     * Typed as AppCompatImageView, unlike most of the btn fields, which are AppCompatImageButton,
     * so code that needs the button type cannot use this field as one.
     */
    @NonNull
    public final AppCompatImageView btnClose;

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
    public final AppCompatImageView btnMore;

    @NonNull
    public final AppCompatImageButton btnPlayPause;

    @NonNull
    public final MaterialButton btnRead;

    @NonNull
    public final AppCompatImageButton btnReplay15;

    @NonNull
    public final AppCompatImageButton btnSleep;

    @NonNull
    public final FrameLayout flBookmarks;

    @NonNull
    public final FrameLayout flProgress;

    /**
     * Flow is a ConstraintLayout helper that positions the views it references rather than holding
     * them as children.
     */
    @NonNull
    public final Flow flowControlButtons;

    @NonNull
    public final Flow flowOptions;

    @NonNull
    public final ShapeableImageView ivBookImage;

    /**
     * Not found by ID: bind() sets this to the root view itself, so it and getRoot() return one
     * object.
     */
    @NonNull
    public final ConstraintLayout mlPlayer;

    @NonNull
    public final CircularProgressIndicator progress;

    @NonNull
    public final AppCompatSeekBar seekBar;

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
     * Private, so bind() is the only way to build an instance. Many parameters share a type, so
     * swapping two AppCompatImageButton or TextView arguments would still compile and silently
     * wire the wrong views.
     */
    private FragmentPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageButton btnBookmark,
            @NonNull AppCompatImageView btnClose, @NonNull AppCompatImageButton btnContent,
            @NonNull AppCompatImageButton btnDownload, @NonNull AppCompatImageButton btnDownloaded,
            @NonNull AppCompatImageButton btnFastForward, @NonNull AppCompatImageButton btnFastRewind,
            @NonNull AppCompatImageButton btnForward15, @NonNull AppCompatImageView btnMore,
            @NonNull AppCompatImageButton btnPlayPause, @NonNull MaterialButton btnRead,
            @NonNull AppCompatImageButton btnReplay15, @NonNull AppCompatImageButton btnSleep,
            @NonNull FrameLayout flBookmarks, @NonNull FrameLayout flProgress, @NonNull Flow flowControlButtons,
            @NonNull Flow flowOptions, @NonNull ShapeableImageView ivBookImage, @NonNull ConstraintLayout mlPlayer,
            @NonNull CircularProgressIndicator progress, @NonNull AppCompatSeekBar seekBar,
            @NonNull TextView tvBookName, @NonNull TextView tvChapterName, @NonNull TextView tvElapsedTime,
            @NonNull TextView tvSpeed, @NonNull TextView tvTotalTime) {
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
        this.btnRead = btnRead;
        this.btnReplay15 = btnReplay15;
        this.btnSleep = btnSleep;
        this.flBookmarks = flBookmarks;
        this.flProgress = flProgress;
        this.flowControlButtons = flowControlButtons;
        this.flowOptions = flowOptions;
        this.ivBookImage = ivBookImage;
        this.mlPlayer = mlPlayer;
        this.progress = progress;
        this.seekBar = seekBar;
        this.tvBookName = tvBookName;
        this.tvChapterName = tvChapterName;
        this.tvElapsedTime = tvElapsedTime;
        this.tvSpeed = tvSpeed;
        this.tvTotalTime = tvTotalTime;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // The top view of the layout, the one to add to a hierarchy or return to a host.
        return rootView;
    }

    @NonNull
    public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and no attach. With a null parent, LayoutInflater does not create
        // layout params from the root's layout_ attributes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always passes false for attach, even when attachToParent is true. With true,
        // LayoutInflater would return the parent instead of the inflated root, and bind() would
        // search and cast the wrong view. The parent is still used to build the root's layout
        // params.
        View root = inflater.inflate(R.layout.fragment_player, parent, false);
        // If attachToParent is true and parent is null, the next line throws a
        // NullPointerException, so callers that ask to attach must supply a parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after the root is added, so a missing view throws only once the root is
        // already in the parent.
        return bind(root);
    }

    @NonNull
    public static FragmentPlayerBinding bind(@NonNull View rootView) {
        // Always holds the last ID tried, so after a break it names the view that was missing.
        int id;
        // Each failed lookup breaks out of this labeled block, which skips the constructor call
        // and reaches the throw below. The lookup order decides which absence is reported: if both
        // btn_close and tv_speed are missing, the message names btn_close.
        missingId: {
            id = R.id.btn_bookmark;
            // ViewBindings.findChildViewById searches the subtrees of rootView's children. Its
            // generic result is cast to the declared type, so a view of another class under this
            // ID throws ClassCastException, not the missing-ID error.
            AppCompatImageButton btnBookmark = ViewBindings.findChildViewById(rootView, id);
            if (btnBookmark == null) {
                break missingId;
            }

            id = R.id.btn_close;
            AppCompatImageView btnClose = ViewBindings.findChildViewById(rootView, id);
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
            AppCompatImageView btnMore = ViewBindings.findChildViewById(rootView, id);
            if (btnMore == null) {
                break missingId;
            }

            id = R.id.btn_play_pause;
            AppCompatImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
            if (btnPlayPause == null) {
                break missingId;
            }

            id = R.id.btn_read;
            MaterialButton btnRead = ViewBindings.findChildViewById(rootView, id);
            if (btnRead == null) {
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

            id = R.id.iv_book_image;
            ShapeableImageView ivBookImage = ViewBindings.findChildViewById(rootView, id);
            if (ivBookImage == null) {
                break missingId;
            }

            // No lookup and no null check here: the root itself is cast. A root that is not a
            // ConstraintLayout throws ClassCastException at this point instead of the missing-ID
            // exception.
            ConstraintLayout mlPlayer = (ConstraintLayout) rootView;

            id = R.id.progress;
            // The ID is progress, distinct from fl_progress looked up earlier. Each field maps to
            // its own resource ID.
            CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.seek_bar;
            AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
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

            // Reached only when all 25 lookups found a view. The root is cast again for the
            // rootView parameter, so rootView and mlPlayer get the same object.
            return new FragmentPlayerBinding((ConstraintLayout) rootView, btnBookmark, btnClose, btnContent,
                    btnDownload, btnDownloaded, btnFastForward, btnFastRewind, btnForward15, btnMore, btnPlayPause,
                    btnRead, btnReplay15, btnSleep, flBookmarks, flProgress, flowControlButtons, flowOptions,
                    ivBookImage, mlPlayer, progress, seekBar, tvBookName, tvChapterName, tvElapsedTime, tvSpeed,
                    tvTotalTime);
        }
        // Reached only through a break. getResourceName turns the int ID into its
        // package:type/entry name, so the message shows something readable like an id/tv_speed
        // entry rather than a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        // Signals that the inflated layout lacks a view this binding requires, for example a
        // layout variant without tv_speed. No partial binding is returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
