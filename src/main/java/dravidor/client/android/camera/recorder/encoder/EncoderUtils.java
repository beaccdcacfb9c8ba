/*
 * Checks whether the platform lists an H.264 (AVC) video encoder. Before Lollipop the answer is
 * false; from Lollipop on, the answer comes from asking the regular codec list for an encoder that
 * matches a 480x480 AVC format.
 */
package dravidor.client.android.camera.recorder.encoder;

import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import callara.client.android.utils.AndroidUtils;

public class EncoderUtils {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isSupportHardwareEncoder() {
        if (!AndroidUtils.hasLollipop())
            return false;
        // The answer is the result of the H.264 check
        return isSupportH264();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static boolean isSupportH264() {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        // A null or empty name means no regular codec accepts this format, so the method returns
        // false.
        String name = mediaCodecList.findEncoderForFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 480, 480));
        if (!TextUtils.isEmpty(name))
            return true;
        return false;
    }

}
