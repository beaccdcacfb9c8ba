/*
 * Asks the system for transient audio focus on the music stream and gives it back, using one
 * shared listener for both calls.
 */
package callara.client.android.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Takes audio focus while the app records or plays, so music from other apps pauses.
 */
public class AudioUtil {

    /**
     * One static instance, because abandonAudioFocus matches the listener passed to
     * requestAudioFocus; the empty body means focus changes are ignored.
     */
    private static final AudioManager.OnAudioFocusChangeListener FOCUS_LISTENER = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    private AudioUtil() {
    }

    @SuppressWarnings("deprecation")
    public static boolean requestFocus(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // False when no AudioManager is available or the request is not granted.
        return manager != null && manager.requestAudioFocus(FOCUS_LISTENER, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @SuppressWarnings("deprecation")
    public static void abandonAudioFocus(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            manager.abandonAudioFocus(FOCUS_LISTENER);
        }
    }
}
