/*
 * Receives the gestures YCTextureView reads from touches. Each seek, volume or brightness value is
 * a step since the previous move event, not an absolute value, so a receiver adds it to its
 * current setting.
 */
package callara.client.android.video.player.view;

/**
 * Gestures on a YCTextureView: a horizontal drag seeks, a vertical drag on the right half sets
 * the volume and on the left half the brightness; a touch shows the tool bars and lifting the
 * finger lets them hide again. Every method does nothing unless overridden.
 */
public abstract class SampleYCTextureViewViewTouchListener {

    /**
     * A seek step in milliseconds (negative: backwards).
     */
    public void onSeekTime(long time) {
    }

    /**
     * A volume step (negative: quieter).
     */
    public void onAdjustVolume(int volume) {
    }

    /**
     * A brightness step, a fraction of full brightness (negative: darker).
     */
    public void onAdjustBright(float bright) {
    }

    public void onShowInToolsBarAnim() {
    }

    public void onShowOutToolsBarAnim() {
    }
}
