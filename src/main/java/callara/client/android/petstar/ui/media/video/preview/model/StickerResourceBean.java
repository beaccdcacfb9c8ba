/*
 * Describes a sticker's resource folder: pixel size, frame rate, type, duration in seconds, an
 * optional sound file and the frame file names. The helpers convert these into milliseconds and
 * full file paths.
 */
package callara.client.android.petstar.ui.media.video.preview.model;

import android.text.TextUtils;

import java.io.File;

public class StickerResourceBean {
    public String path;
    public String name;//标题
    public int width;
    public int height;
    public int rate;//帧率
    public int type;//1 全屏
    public float duration;//持续时间，s
    public String sound;//音乐
    public String[] frames;

    public int getStickerSpaceTime() {
        // Gives milliseconds per frame, e.g. rate 25 gives 40; a rate of 0 throws
        // ArithmeticException.
        return 1000 / rate;
    }

    public int getSickerDuration() {
        // Seconds become whole milliseconds by truncation, e.g. 1.25 s gives 1250.
        return (int) (duration * 1000);
    }

    public boolean isFullScreen() {
        return type == 1;
    }

    public String getMusicPath() {
        return !TextUtils.isEmpty(sound) ? path + File.separator + sound : null;
    }

    /**
     * Returns null for an out-of-range index or a null entry; otherwise frame "a" becomes path +
     * separator + "a.png".
     */
    public String getFramePath(int index) {
        return index >= 0 && index < frames.length && frames[index] != null ? path + File.separator + frames[index] + ".png" : null;
    }
}
