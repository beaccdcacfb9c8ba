/*
 * Gives feedback with one sound resource and the vibrator. playBeepSoundAndVibrate decides from
 * its arguments and the ringer mode. It creates the media player on the first play and reuses it
 * after that. release frees the player, and the next sound makes a new one. The play and release
 * methods lock on the instance, so release cannot free the player in the middle of a play.
 */
package callara.client.android.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

/**
 * Plays one raw sound and/or vibrates. In playBeepSoundAndVibrate a negative value turns that
 * part off: sound >= 0 plays the sound, vibrate > 0 vibrates for that many ms.
 */
public class BeepManagerUtils {

    private static final String TAG = "BeepManagerUtils";

    private final Context mContext;

    private final int mSoundResId;

    private MediaPlayer mMediaPlayer;

    public BeepManagerUtils(Context context, int soundResId) {
        // Keeps the application context, so holding it does not keep an activity alive.
        mContext = context.getApplicationContext();
        mSoundResId = soundResId;
    }

    public void playBeepSoundAndVibrate(int sound, int vibrate) {
        playBeepSoundAndVibrate(sound, vibrate, true);
    }

    /**
     * playSound false silences the sound whatever the sound argument says; the sound is also
     * skipped while the ringer is not in normal mode.
     */
    public synchronized void playBeepSoundAndVibrate(int sound, int vibrate, boolean playSound) {
        if (sound >= 0 && playSound && isRingerNormal()) {
            playSound();
        }
        if (vibrate > 0) {
            vibrate(vibrate);
        }
    }

    private boolean isRingerNormal() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // When there is no audio service, the sound is allowed.
        return audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    private void playSound() {
        try {
            if (mMediaPlayer == null) {
                // Created once and reused; MediaPlayer.create returns null when the resource
                // cannot be prepared, and then no sound plays.
                mMediaPlayer = MediaPlayer.create(mContext, mSoundResId);
            }
            if (mMediaPlayer != null) {
                // Rewinds so that a beep replayed right after the last one starts from the
                // beginning.
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "playSound", e);
        }
    }

    @SuppressWarnings("deprecation")
    private void vibrate(long millis) {
        try {
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            // Devices without a vibrator skip the vibration.
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(millis);
            }
        } catch (SecurityException e) {
            // Thrown when the app lacks the vibrate permission; the failure is only logged.
            LogUtils.e(TAG, "vibrate", e);
        }
    }

    public synchronized void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
