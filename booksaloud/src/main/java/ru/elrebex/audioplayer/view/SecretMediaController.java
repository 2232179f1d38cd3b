/*
 * Builds a compound view with play/pause, previous, next, a seek bar and time labels, and drives
 * PlayerService through a local binding. Attaching to a window registers for the service's
 * broadcasts and starts the service. The service's DID_START_SERVICE broadcast then triggers
 * binding, and onServiceConnected replays any source, play, pause or seek request made before the
 * service was available. While playing, a one-second Timer posts to the main thread to refresh the
 * seek bar and current-time label through seekHandler. The seek bar uses a fixed 0 to SEEK_MAX
 * scale, mapped to and from milliseconds with the service's duration. Detaching unbinds,
 * unregisters and stops the timer.
 */
package ru.elrebex.audioplayer.view;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import ru.elrebex.audioplayer.service.PlayerService;
import ru.elrebex.booksaloud.R;

public class SecretMediaController extends LinearLayout {

    private PlayerService mService;
    private boolean mBound;

    private ImageView mButton;
    private SeekBar mSeekBar;
    private ImageView mPrev;
    private ImageView mNext;
    private TextView tvCurTime;
    private TextView tvDuration;

    String sourceFilePath;
    SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    ControllerListener controllerListener;

    OnBoundAction onBoundAction;

    /**
     * Fixed seek bar scale, fine enough to map to milliseconds; for example, progress 5,000,000
     * with a 60,000 ms duration maps to 30,000 ms.
     */
    static final int SEEK_MAX = 10000000;
    private Timer mTimer;
    /**
     * Requests made while unbound, replayed in onServiceConnected; play and pause exclude each
     * other, and a seekOnBind of -1 means no seek is pending.
     */
    boolean playOnBind = false;
    boolean pauseOnBind = false;
    int seekOnBind = -1;

    public SecretMediaController(
            Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.media_controller_layout,
                this);

        mButton = (ImageView) findViewById(R.id.media_controller_play_pause_button);
        mPrev = (ImageView) findViewById(R.id.library_prev_imv);
        mNext = (ImageView) findViewById(R.id.library_next_imv);
        tvCurTime = (TextView) findViewById(R.id.library_curtime_tv);
        tvDuration = (TextView) findViewById(R.id.library_duration_tv);
        mSeekBar = (SeekBar) findViewById(R.id.media_controller_seek_bar);
        mSeekBar.setMax(SEEK_MAX);

        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until bound. After that the toggle follows the service's
                // actual playing state, not the icon, and the listener is notified afterwards.
                if (mService != null) {
                    if (mService.isPlaying()) {
                        pausePlayBack();
                    }
                    else {
                        startPlayBack();
                    }
                    if (controllerListener != null) {
                        controllerListener.didChangePlaybackState();
                    }
                }
            }
        });

        mPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    mService.onPrev();
                }
            }
        });

        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    mService.onNext();
                }
            }
        });

        mSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(
                            SeekBar seekBar) {
                        // The timer was cancelled when the touch began, so it restarts only if
                        // playback is still running.
                        if (mService != null) {
                            if (mService.isPlaying()) {
                                startTimer();
                            }

                            int duration = mService.getDuration();
                            if (duration >= 0) {
                                // For example, progress 2,500,000 with duration 240,000 gives 0.25
                                // × 240,000 = 60,000 ms.
                                int seek = (int) ((double) mSeekBar
                                        .getProgress()
                                        / SEEK_MAX * duration);
                                mService.seekTo(seek);
                            }
                            else {
                                // A negative duration means the service has no player, so the bar
                                // snaps back to zero.
                                mSeekBar.setProgress(0);
                            }

                            if (seekBarChangeListener != null) {
                                seekBarChangeListener
                                        .onStopTrackingTouch(seekBar);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(
                            SeekBar seekBar) {
                        // Stops the periodic updates so they do not move the thumb while the user
                        // drags it.
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        if (seekBarChangeListener != null) {
                            seekBarChangeListener
                                    .onStartTrackingTouch(seekBar);
                        }
                    }

                    @Override
                    public void onProgressChanged(
                            SeekBar seekBar, int progress,
                            boolean fromUser) {
                        if (seekBarChangeListener != null) {
                            seekBarChangeListener.onProgressChanged(
                                    seekBar, progress, fromUser);
                        }
                    }
                });
    }

    public void setOnSeekBarChangeListener(
            SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarChangeListener = listener;
    }

    public void setControllerListener(ControllerListener listener) {
        this.controllerListener = listener;
    }

    public boolean isInitialized() {
        return mBound;
    }

    public static interface ControllerListener {
        public void didChangePlaybackState();

        public void didInitializedController();
    }

    /**
     * Binding is asynchronous, so mService stays null and requests are queued in the OnBind fields
     * until this connection fires.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(
                ComponentName className, IBinder service) {
            // Bound to PlayerService, cast the IBinder and get
            // the service instance
            PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
            mService = binder.getService();
            // The deferred source is applied before play or seek, so those requests act on the
            // newly set source.
            if (onBoundAction != null) {
                onBoundAction.onBound();
            }
            mBound = true;
            if (playOnBind) {
                startPlayBack();
            }
            else if (pauseOnBind) {
                pausePlayBack();
            }
            if (seekOnBind >= 0) {
                seekPlayerTo(seekOnBind);
            }
            // The pending seek is consumed whether or not it was applied.
            seekOnBind = -1;
            updatePlayerState();
            if (controllerListener != null) {
                controllerListener.didInitializedController();
            }

        }

        @Override
        public void onServiceDisconnected(
                ComponentName className) {
            mService = null;
            mBound = false;
        }
    };

    /**
     * msg.obj carries a position in milliseconds. The time label is always updated, but the bar
     * moves only when both position and duration are non-negative. For example, 15,000 of 60,000
     * ms gives progress 2,500,000.
     */
    Handler seekHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int pos = (Integer) msg.obj;

            tvCurTime.setText(convertTime(pos));

            int duration = mService != null ? mService.getDuration() : -1;
            if (pos >= 0 && duration >= 0) {
                int progress = (int) ((1.0 * pos) / duration * SEEK_MAX);
                mSeekBar.setProgress(progress);
            }
        };
    };

    /**
     * Brings the icon, timer and seek bar in line with the service after binding or regaining
     * focus.
     */
    void updatePlayerState() {
        if (mService != null) {
            if (mService.isPlaying()) {
                start();
            }
            else {
                stop();
            }
            updateSeekBarState();
        }
    }

    /**
     * Acts only while the service is playing: it restarts the ticking timer, shows the duration
     * and switches the icon to pause.
     */
    void start() {
        if (mService != null && mService.isPlaying()) {
            startTimer();
            tvDuration.setText(convertTime(mService
                    .getDuration()));
            mButton.setImageResource(R.drawable.ic_library_pause);
        }
    }

    /**
     * Shows the play icon and cancels the timer unless the service is playing.
     */
    void stop() {
        if (mService == null || !mService.isPlaying()) {
            mButton.setImageResource(R.drawable.ic_library_play);
            if (mTimer != null) {
                mTimer.cancel();
            }
        }
    }

    void updateSeekBarState() {
        if (mService != null) {
            updateSeekBarState(mService.getCurrentPosition());
        }
    }

    /**
     * After completion the bar is given the full duration so it rests at the end. The value always
     * goes through seekHandler, so the view update is queued on the handler's thread.
     */
    void updateSeekBarState(int time) {
        int progress = 0;
        if (mService != null) {
            if (mService.isCompleted()) {
                progress = mService.getDuration();
            }
            else {
                progress = time;
            }
        }
        Message seekMsg = new Message();
        seekMsg.obj = progress;
        seekHandler.sendMessage(seekMsg);
    }

    /**
     * Any previous timer is cancelled, so only one runs. Timer threads must not touch views, so
     * each tick, first at once and then every 1000 ms, posts the refresh to the main looper.
     */
    private void startTimer() {

        if (mTimer != null) {
            mTimer.cancel();
        }

        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {

                Handler handler = new Handler(Looper
                        .getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateSeekBarState();

                    }
                });

            }
        };

        mTimer = new Timer();
        mTimer.schedule(timerTask, 0, 1000);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is registered before the service is started, so the service's
        // DID_START_SERVICE broadcast reaches this view.
        getContext().registerReceiver(
                playerServiceReceiver,
                new IntentFilter(
                        PlayerService.PLAYER_SERVICE_BROADCAST_REQUEST));
        getContext().startService(
                new Intent(
                        PlayerService.START_PLAYER_SERVICE).setPackage(getContext().getPackageName()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unbind from the service
        if (mBound) {
            try {
                getContext().unbindService(mConnection);
            }
            catch (Exception ex) {
            }
            mBound = false;
            mService = null;
        }
        try {
            getContext().unregisterReceiver(playerServiceReceiver);
        }
        catch (Exception ex) {

        }
        try {
            stop();
        }
        catch (Exception ex) {

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Regaining focus resyncs the view, since playback may have changed while the window was
        // hidden.
        if (hasWindowFocus) {
            updatePlayerState();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    BroadcastReceiver playerServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(
                Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(PlayerService.PLAYER_SERVICE_BROADCAST_REQUEST)) {
                int playerAction = intent.getIntExtra(PlayerService.PLAYER_SERVICE_EVENT_TYPE, -1);
                switch (playerAction) {
                    case PlayerService.DID_START_SERVICE:
                        // Binds only when not yet bound; a repeated start broadcast while bound
                        // just refreshes the view. Right after bindService, mService is still
                        // null, so the start check below matters only when already bound.
                        if (!mBound) {
                            Intent bintent = new Intent(
                                    getContext(),
                                    PlayerService.class);
                            getContext().bindService(bintent,
                                    mConnection,
                                    Context.BIND_AUTO_CREATE);
                        }
                        if (mService != null && mService.isPlaying()) {
                            start();
                        }
                        updateSeekBarState();
                        break;
                    // On completion the play icon returns and the timer stops.
                    case PlayerService.DID_COMPLETE_PLAY:
                        stop();
                        break;
                    case PlayerService.DID_START_PLAY:
                        break;
                }
            }
        }
    };

    /**
     * When bound, the source goes straight to the service. Otherwise it is deferred to
     * onBoundAction, where a later call replaces an earlier one.
     */
    public void setSource(
            final String filePath, final int pDuration, final Notification notification,
            final Bundle context) {
        this.sourceFilePath = filePath;
        if (mService != null) {
            mService.setSource(filePath, pDuration, notification, context);
            if (mService.isPlaying()) {
                start();
            }
        }
        else {
            onBoundAction = new OnBoundAction() {

                @Override
                public void onBound() {
                    mService.setSource(filePath, pDuration, notification, context);
                }
            };
        }
    }

    /**
     * When unbound, it only records the request and cancels any pending pause; when bound, it
     * clears both pending flags before starting.
     */
    public void startPlayBack() {
        if (mService == null) {
            pauseOnBind = false;
            playOnBind = true;
        }
        else {
            pauseOnBind = false;
            playOnBind = false;
            if (!mService.isPlaying()) {
                mService.start();
            }
            start();
        }
    }

    public void pausePlayBack() {
        if (mService == null) {
            pauseOnBind = true;
            playOnBind = false;
        }
        else {
            pauseOnBind = false;
            playOnBind = false;
            if (mService.isPlaying()) {
                mService.pause();
            }
            stop();
        }
    }

    /**
     * When bound, the seek bar is updated at once with the requested time rather than waiting for
     * the next timer tick.
     */
    public void seekPlayerTo(int time) {
        if (mService == null) {
            seekOnBind = time;
        }
        else {
            seekOnBind = -1;
            mService.seekTo(time);
            updateSeekBarState(time);
        }
    }

    public boolean isPlaying() {
        return mService != null ? mService.isPlaying() : false;
    }

    /**
     * Returns 0 when unbound, unlike the service, which reports -1 when it has no player.
     */
    public int getPosition() {
        return mService == null ? 0 :
                mService.getCurrentPosition();
    }

    public boolean isPaused() {
        return mService == null ? false : mService.isPaused();
    }

    public Bundle getPlayerContext() {
        return mService == null ? null : mService.getPlayerContext();
    }

    private interface OnBoundAction {
        public void onBound();
    }

    /**
     * Formats milliseconds as h:mm:ss, or m:ss under an hour with minutes unpadded. For example,
     * 3,725,000 ms becomes "1:02:05" and 65,000 ms becomes "1:05". A -1 duration divides to 0 and
     * shows "0:00".
     */
    private String convertTime(int milis) {
        int second = milis / 1000;
        int hours = second / 3600;
        int minutes = (second % 3600) / 60;
        int seconds = (second % 3600) % 60;
        String minutesText = "";
        String secondsText = "";
        String hoursText = "";

        if (hours > 0) {
            minutesText += minutes < 10 ?
                    ("0" + minutes + ":") : (minutes + ":");
            hoursText += hours + ":";
        } else {
            minutesText += minutes + ":";
        }
        secondsText += seconds < 10 ?
                ("0" + seconds) : seconds;

        return (hoursText + minutesText + secondsText);
    }
}
