/*
 * Runs one MediaPlayer inside an Android service, exposes it through the MediaPlayerControl
 * interface and announces state changes by broadcast. Intents reach onStartCommand with a command
 * code, either to load and start a source or to stop the service when the current source is
 * listed. Clients in the same process get the instance through LocalBinder and call setSource,
 * start, pause and seekTo directly. Most methods lock on the service instance, so the player, the
 * source path and the flags change together. A phone-state listener pauses playback when a call
 * rings and resumes it when the line goes idle.
 */
package ru.elrebex.audioplayer.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.MediaController;

import java.lang.ref.SoftReference;

public class PlayerService extends Service implements MediaController.MediaPlayerControl {

	public static final String START_PLAYER_SERVICE = "ru.elrebex.audioplayer.service.ACTION_START_PLAYER_SERVICE";

	/**
	 * Command codes read from the PLAYER_SERVICE_CMD extra; any other value, including the -1
	 * default for a missing extra, makes onStartCommand do nothing beyond its start broadcast.
	 */
	public static final int START_PLAY = 0;
	public static final int STOP_PLAY_SRC = 1;

	/**
	 * Event codes carried under PLAYER_SERVICE_EVENT_TYPE in every broadcast that actionIntent
	 * builds.
	 */
	public static final int DID_START_SERVICE = 0;
	public static final int DID_COMPLETE_PLAY = 1;
	public static final int DID_START_PLAY = 2;
	public static final int DID_NEXT_PLAY = 3;
	public static final int DID_PREV_PLAY = 4;

	public static final String CONTEXT = "ru.elrebex.audioplayer.service.CONTEXT";
	public static final String SOURCE_PATH = "ru.elrebex.audioplayer.service.SOURCE_PATH";
	public static final String DURATION = "ru.elrebex.audioplayer.service.DURATION";
	public static final String NOTIFICATION = "ru.elrebex.audioplayer.service.SOURCE_NOTIFICATION";

	public static final String PLAYER_SERVICE_CMD = "ru.elrebex.audioplayer.service.PLAYER_SERVICE_CMD";
	public static final String PLAYER_SERVICE_CONTEXT = "ru.elrebex.audioplayer.service.PLAYER_SERVICE_CONTEXT";
	public static final String PLAYER_SERVICE_EVENT_TYPE = "ru.elrebex.audioplayer.service.PLAYER_SERVICE_EVENT_TYPE";

	public static final String PLAYER_SERVICE_BROADCAST_REQUEST = "ru.elrebex.audioplayer.service.PLAYER_SERVICE_BROADCAST_REQUEST";

	public MediaPlayer mPlayer;
	private String sourceFilePath = null;
	/**
	 * Caller-supplied duration in milliseconds; a value of zero or less makes getDuration ask the
	 * player instead, and releasePlayer resets it to -1.
	 */
	int explicitDuration = -1;
	private final IBinder mBinder = new LocalBinder();
	PhoneStateListener phoneStateListener = null;
	/**
	 * Set by the completion listener and cleared by setSource, start and seekTo.
	 */
	boolean didCompletePlay;
	boolean isPaused;
	Notification playerNotification;
	Bundle playerContext;

	public class LocalBinder extends Binder {
		/**
		 * Because the reference is soft, getService can return null once the referent has been
		 * cleared.
		 */
		SoftReference<PlayerService> playerServiceSoftReference;

		public LocalBinder() {
			playerServiceSoftReference = new SoftReference<PlayerService>(PlayerService.this);
		}
		
		public PlayerService getService() {

			return playerServiceSoftReference.get();
		}
	}

	/**
	 * The context bundle is attached only when one has been set, so receivers must handle a
	 * broadcast without it.
	 */
	Intent actionIntent(int action) {
		Intent actionIntent = new Intent(PlayerService.PLAYER_SERVICE_BROADCAST_REQUEST);
		actionIntent.putExtra(PLAYER_SERVICE_EVENT_TYPE, action);
		if (playerContext != null) {
			actionIntent.putExtra(PlayerService.PLAYER_SERVICE_CONTEXT, playerContext);
		}
		return actionIntent;
	}

	public String getSourceFilePath() {
		synchronized (this) {
			return sourceFilePath;
		}
	}

	void initializeService() {
		synchronized (this) {
			if (phoneStateListener == null) {
				phoneStateListener = new PhoneStateListener() {
					// Records whether ringing interrupted active playback, so the idle state
					// resumes only in that case.
					boolean shouldResume = false;

					public void onCallStateChanged(int state, String incomingNumber) {
						if (state == TelephonyManager.CALL_STATE_RINGING) {
							try {
								if (mPlayer != null && mPlayer.isPlaying()) {
									shouldResume = true;
									pause();
								}
								else {
									shouldResume = false;
								}
							}
							catch (ThreadDeath death) {
							}
						}
						else if (state == TelephonyManager.CALL_STATE_IDLE) {
							try {
								if (shouldResume && mPlayer != null) {
									// Resumes through mPlayer directly rather than start(), so no
									// DID_START_PLAY broadcast is sent and the service does not
									// re-enter the foreground.
									isPaused = false;
									mPlayer.start();
								}
								shouldResume = false;
							}
							catch (Exception ex) {}
						}
						super.onCallStateChanged(state, incomingNumber);
					}
				};

				TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// Registration happens once per service instance because of the null check above.
				mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}

	@Override
	public void onDestroy() {
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		this.releasePlayer();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sent on every start command, including the null intent of a sticky restart; the
		// controller view treats it as its cue to bind.
		sendBroadcast(actionIntent(DID_START_SERVICE));
		if (intent != null) {
			String path = intent.getStringExtra(PlayerService.SOURCE_PATH);
			// A missing duration defaults to -1, which getDuration treats as "use the player's own
			// duration".
			int pDuration = intent.getIntExtra(PlayerService.DURATION, -1);
			Bundle context = intent.getBundleExtra(PlayerService.CONTEXT);
			Notification notification = intent.getParcelableExtra(PlayerService.NOTIFICATION);
			int cmd = intent.getIntExtra(PLAYER_SERVICE_CMD, -1);

			switch (cmd) {
			case START_PLAY:
				setSource(path, pDuration, notification, context);
				start();
				break;
			case STOP_PLAY_SRC:
				// The service stops only when one of the given paths equals the current source;
				// otherwise the command has no effect.
				String[] srcs = intent.getStringArrayExtra("src");
				for (String src : srcs) {
					if (src != null && src.equals(sourceFilePath)) {
						this.stopForeground(true);
						this.stopSelf();
						break;
					}
				}
				break;
			}
		}
		return START_STICKY;
	}

	/**
	 * Detaches the completion listener, stops playback and leaves the foreground if playing, then
	 * releases the player and resets the duration and pause flag. An IllegalStateException from
	 * the play check is printed and release still runs. It does nothing when no player exists.
	 */
	void releasePlayer() {
		synchronized (this) {
			if (mPlayer != null) {
				mPlayer.setOnCompletionListener(null);
				try {
					if (mPlayer.isPlaying()) {
						this.stopForeground(true);
						mPlayer.stop();
					}
				}
				catch (IllegalStateException illEx) {
					illEx.printStackTrace();
				}
				mPlayer.release();
				mPlayer = null;
				explicitDuration = -1;
				isPaused = false;
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initializeService();
	}

	/**
	 * A null path is ignored. Otherwise context, notification and duration are always replaced,
	 * but a new player is built and prepared synchronously only when the path differs. For
	 * example, calling with "a" twice keeps the first player and its position and only updates the
	 * duration.
	 */
	public void setSource(String path, int pDuration, Notification notification, Bundle context) {
		synchronized (this) {
			if (path == null) {
				return;
			}
			this.playerContext = context;
			this.playerNotification = notification;
			explicitDuration = pDuration;
			didCompletePlay = false;

			if (this.sourceFilePath == null || (this.sourceFilePath != null && !path.equals(this.sourceFilePath))) {
				releasePlayer();

				this.sourceFilePath = path;
				mPlayer = new MediaPlayer();
				// A partial wake lock keeps the CPU running during playback while the screen is
				// off.
				mPlayer.setWakeMode(getApplicationContext(), android.os.PowerManager.PARTIAL_WAKE_LOCK);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						didCompletePlay = true;
						sendBroadcast(actionIntent(DID_COMPLETE_PLAY));
					}
				});
				mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Returning false makes MediaPlayer go on to call the completion listener
						// after an error, which broadcasts DID_COMPLETE_PLAY.
						return false;
					}
				});
				try {
					mPlayer.setDataSource(sourceFilePath);
					mPlayer.prepare();
				}
				catch (Throwable th) {
					// With the player dropped, every control call sees no player. Because
					// sourceFilePath already holds this path, a later setSource with the same path
					// does not build a new one.
					mPlayer = null;
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void start() {
		synchronized (this) {
			if (mPlayer != null) {
				didCompletePlay = false;
				isPaused = false;
				mPlayer.start();
				sendBroadcast(actionIntent(DID_START_PLAY));
				if (playerNotification != null) {
					PlayerService.this.startForeground(1, playerNotification);
				}
			}
		}
	}

	@Override
	public void pause() {
		synchronized (this) {
			if (mPlayer != null) {
				isPaused = true;
				mPlayer.pause();
				this.stopForeground(true);
			}
		}
	}

	@Override
	public int getDuration() {
		synchronized (this) {
			// For example, explicitDuration 0 returns the player's duration, and 3600000 returns
			// 3600000 whatever the file reports.
			return mPlayer == null ? -1 : explicitDuration <= 0 ? mPlayer.getDuration() : explicitDuration;
		}
	}

	@Override
	public int getCurrentPosition() {
		synchronized (this) {
			return mPlayer == null ? -1 : mPlayer.getCurrentPosition();
		}
	}

	@Override
	public void seekTo(int pos) {
		synchronized (this) {
			if (mPlayer != null) {
				didCompletePlay = false;
				mPlayer.seekTo(pos);
				if (!mPlayer.isPlaying()) {
					isPaused = true;
				}
			}
		}
	}

	@Override
	public boolean isPlaying() {
		synchronized (this) {
			return mPlayer == null ? false : mPlayer.isPlaying();
		}
	}

	public boolean isPaused() {
		synchronized (this) {
			// Both flags read false whenever no player exists, whatever their stored value.
			return mPlayer == null ? false : isPaused;
		}
	}

	public boolean isCompleted() {
		synchronized (this) {
			return mPlayer == null ? false : didCompletePlay;
		}
	}

	public Bundle getPlayerContext() {
		return playerContext;
	}

	@Override
	public int getBufferPercentage() {
		// Buffering is not tracked, so 0 is always reported.
		return 0;
	}

	@Override
	public int getAudioSessionId() {
		synchronized (this) {
			return mPlayer == null ? 0 : mPlayer.getAudioSessionId();
		}
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}
	
	/**
	 * Only broadcasts the request; choosing and loading the next or previous source is left to
	 * receivers.
	 */
	public void onNext() {
		sendBroadcast(actionIntent(DID_NEXT_PLAY));
	}
	
	public void onPrev() {
		sendBroadcast(actionIntent(DID_PREV_PLAY));
	}
}
