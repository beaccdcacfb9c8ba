/*
 * Plays a single audio URI on a MediaPlayer, keeping at most one player alive and tagging it so
 * callers can tell which item is playing. Every start goes through start(), which first stops the
 * previous player, then publishes the new one under the object lock before preparing it on the
 * caller's thread. All teardown paths go through release(), which clears the player and tag only
 * for the player that is still current, so exactly one path notifies the listener. While playing,
 * a main-looper runnable reports progress until release removes it.
 */
package callara.client.android.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import callara.client.android.utils.LogUtils;

/**
 * Plays one audio URI at a time with MediaPlayer. A tag (the message id) marks what is playing.
 * Listener calls may come from the caller's thread or the main thread.
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    /**
     * Progress tick in ms; also the step of the three-level animation value, so the level changes
     * every 200 ms.
     */
    private static final long PROGRESS_INTERVAL = 200;

    public interface OnAudioPlayerListener {
        void onPrepare();

        void onStartPlay();

        /** time: total length, currentPosition: where playback is, playingValue: level 0-2 for the animation. */
        void onProgress(long time, long currentPosition, int playingValue);

        /** Remaining time in ms. */
        void onTimerChange(long remainingTime);

        void onStopPlay();

        void onPlayComplete();
    }

    /**
     * Bound to the main looper, so progress callbacks always run on the main thread whatever
     * thread started playback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MediaPlayer mMediaPlayer;

    private Long mPlayingTag;

    private OnAudioPlayerListener mOnAudioPlayerListener;

    /**
     * Re-posts itself only after a successful read; returning early on a missing or released
     * player ends the loop.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player;
            // The reference is taken under the lock but used outside it, so another thread may
            // release the player in between; the IllegalStateException catch covers that.
            synchronized (AudioPlayer.this) {
                player = mMediaPlayer;
            }
            if (player == null) {
                return;
            }
            try {
                long duration = player.getDuration();
                long position = player.getCurrentPosition();
                OnAudioPlayerListener listener = mOnAudioPlayerListener;
                if (listener != null) {
                    // The level cycles 0, 1, 2 with position: at 1,100 ms, 1,100 / 200 = 5 and 5 %
                    // 3 = 2.
                    listener.onProgress(duration, position, (int) ((position / PROGRESS_INTERVAL) % 3));
                    // Clamped because the position can pass the reported duration: duration 5,000
                    // and position 5,100 give 0, not -100.
                    listener.onTimerChange(Math.max(0, duration - position));
                }
            } catch (IllegalStateException e) {
                return;
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public OnAudioPlayerListener getOnAudioPlayerListener() {
        return mOnAudioPlayerListener;
    }

    public void setOnAudioPlayerListener(OnAudioPlayerListener listener) {
        mOnAudioPlayerListener = listener;
    }

    /** The tag of what is playing now, or null. */
    public synchronized Long getPlayingTag() {
        return mPlayingTag;
    }

    /** Plays through the loudspeaker, from the start, optionally looping. */
    public void startPlaying(Context context, Uri uri, Long tag, boolean isLooping) {
        start(context, uri, tag, true, 0, isLooping);
    }

    /**
     * Plays from seekTo (ms); without the speakerphone it plays on the voice-call stream, i.e.
     * the earpiece.
     */
    public void startPlaying(Context context, Uri uri, Long tag, boolean isSpeakerphoneOn, int seekTo) {
        start(context, uri, tag, isSpeakerphoneOn, seekTo, false);
    }

    private void start(Context context, Uri uri, Long tag, boolean speakerphone, int seekTo, boolean looping) {
        // Any earlier player is released first, so its listener hears onStopPlay before this one's
        // onPrepare.
        stopPlaying();
        OnAudioPlayerListener listener = mOnAudioPlayerListener;
        final MediaPlayer player = new MediaPlayer();
        // The player is current before the blocking prepare(), so a stopPlaying from another
        // thread during it can release this player and send the single onStopPlay.
        synchronized (this) {
            mMediaPlayer = player;
            mPlayingTag = tag;
        }
        if (listener != null) {
            listener.onPrepare();
        }
        try {
            player.setAudioStreamType(speakerphone ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
            player.setDataSource(context.getApplicationContext(), uri);
            player.setLooping(looping);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // release() returns false when a newer start or a stop already replaced this
                    // player, so a stale player never reports completion.
                    if (release(mp)) {
                        OnAudioPlayerListener l = mOnAudioPlayerListener;
                        if (l != null) {
                            l.onPlayComplete();
                        }
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtils.e(TAG, "play error " + what + "/" + extra);
                    if (release(mp)) {
                        OnAudioPlayerListener l = mOnAudioPlayerListener;
                        if (l != null) {
                            l.onStopPlay();
                        }
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            player.prepare();
            if (seekTo > 0) {
                player.seekTo(seekTo);
            }
            player.start();
        } catch (Exception e) {
            LogUtils.e(TAG, "startPlaying " + uri, e);
            // onStopPlay is sent only if this player was still current; if a stop already released
            // it, that stop has notified.
            if (release(player) && listener != null) {
                listener.onStopPlay();
            }
            return;
        }
        if (listener != null) {
            listener.onStartPlay();
        }
        mHandler.post(mProgressRunnable);
    }

    /**
     * Stops what is playing; the listener hears onStopPlay only if something was playing.
     * Returns the position (ms) where playback stopped, 0 when nothing was playing.
     */
    public int stopPlaying() {
        MediaPlayer player;
        synchronized (this) {
            player = mMediaPlayer;
        }
        int position = 0;
        if (player != null) {
            try {
                // Read before release, since a released player cannot report its position.
                position = player.getCurrentPosition();
            } catch (IllegalStateException ignore) {
                // not prepared yet
            }
        }
        // If completion, error or another stop released the player first, release() is false and 0
        // is returned with no callback.
        if (player != null && release(player)) {
            OnAudioPlayerListener listener = mOnAudioPlayerListener;
            if (listener != null) {
                listener.onStopPlay();
            }
            return position;
        }
        return 0;
    }

    /** Releases the player if it is still the current one; true when it was. */
    private boolean release(MediaPlayer player) {
        synchronized (this) {
            // Compare-and-clear under the lock: of several paths racing on one player, only the
            // first gets true and does the stop and release.
            if (mMediaPlayer != player) {
                return false;
            }
            mMediaPlayer = null;
            mPlayingTag = null;
        }
        mHandler.removeCallbacks(mProgressRunnable);
        try {
            player.stop();
        } catch (IllegalStateException ignore) {
            // not started yet
        }
        // Runs outside the lock, so a slow release does not block getPlayingTag or a new start
        // publishing its player.
        player.release();
        return true;
    }
}
