/*
 * Names the ways a video can be scaled into its view; the class itself is never instantiated.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

/**
 * How a video is scaled into its view.
 */
public class ScaleManager {

    private ScaleManager() {}

    public enum ScalableType {
        /** Whole video visible, centred, letterboxed. */
        FIT_CENTER,
        /** View filled, the video cropped around its centre. */
        FOCUS_CROP
    }
}
