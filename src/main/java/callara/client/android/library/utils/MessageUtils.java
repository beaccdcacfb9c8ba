/*
 * Reads fields from chat message content stored as JSON: a string map, image thumbnail sizes,
 * voice duration and video URI. Both size methods use one rule. The box is 240 by 250 dp converted
 * to pixels, and a picture larger in either direction is shrunk by one factor applied to both
 * sides, while smaller pictures keep their size. The size, voice and video methods catch parse
 * errors and return a default instead.
 */
package callara.client.android.library.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import callara.client.android.support.GsonUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.Map;

import org.json.JSONObject;

public class MessageUtils {

    private MessageUtils() {
    }

    private static final int IMAGE_MAX_WIDTH = 240;
    private static final int IMAGE_MAX_HEIGHT = 250;

    public static Map<String, String> getMessageContentMap(String content) {
        return GsonUtils.getInstance().parseIfNull(new TypeToken<Map<String, String>>() {
        }.getType(), content);
    }

    /**
     * Writes the thumbnail width and height into desc[0] and desc[1], and does nothing if desc has
     * fewer than two slots. With a 480 by 500 pixel box, a 960 by 600 image exceeds both sides and
     * is wider, so scale is 960/480 = 2 and the result is 480 by 300.
     */
    public static void getImageMessageThumbWidthAndHeight(Context mContext, int[] desc, int widthOrigin, int heightOrigin) {
        if (desc.length >= 2) {
            float maxWidth = ScreenUtils.dp2px(mContext, IMAGE_MAX_WIDTH);
            float maxHeight = ScreenUtils.dp2px(mContext, IMAGE_MAX_HEIGHT);
            float scale = 1;
            // When both sides exceed the box, the factor comes from whichever raw side is longer;
            // the int casts below then drop any fraction.
            if (widthOrigin > maxWidth && heightOrigin > maxHeight) {
                if (widthOrigin > heightOrigin) {
                    scale = widthOrigin / maxWidth;
                } else {
                    scale = heightOrigin / maxHeight;
                }
            } else if (widthOrigin > maxWidth) {
                scale = widthOrigin / maxWidth;
            } else if (heightOrigin > maxHeight) {
                scale = heightOrigin / maxHeight;
            }

            float tempWidth = widthOrigin / scale;
            int width = (int) tempWidth;
            int height;
            try {
                desc[0] = width;
                float tempHeight = heightOrigin / scale;
                height = (int) tempHeight;
                desc[1] = height;
            } catch (Exception e) {
                desc[0] = (int) maxWidth;
                desc[1] = (int) maxHeight;
            }
        }
    }

    /**
     * Needs at least four slots. desc[2] and desc[3] keep the original width and height from the
     * size field, written as "w,h", while desc[0] and desc[1] receive the scaled size. For
     * "960,600" and a 480 by 500 box, the result is 480, 300, 960, 600.
     */
    public static void getImageMessageThumbWidthAndHeight(Context mContext, int[] desc, String imageContent) {
        if (desc.length >= 4) {
            float maxWidth = ScreenUtils.dp2px(mContext, IMAGE_MAX_WIDTH);
            float maxHeight = ScreenUtils.dp2px(mContext, IMAGE_MAX_HEIGHT);
            String sizeStr;
            try {
                sizeStr = new JSONObject(imageContent).optString("size");
                if (!TextUtils.isEmpty(sizeStr)) {
                    String[] widthHeight = sizeStr.split(",");
                    if (widthHeight.length >= 2) {
                        // A part that fails isNumber leaves its two slots holding whatever the
                        // caller put there.
                        if (ValidationUtils.isNumber(widthHeight[0])) {
                            desc[0] = Integer.valueOf(widthHeight[0]);
                            desc[2] = Integer.valueOf(widthHeight[0]);
                        }
                        if (ValidationUtils.isNumber(widthHeight[1])) {
                            desc[1] = Integer.valueOf(widthHeight[1]);
                            desc[3] = Integer.valueOf(widthHeight[1]);
                        }
                    }
                }else{
                    // An empty or missing size fills all four slots with the box size, which then
                    // passes through scaling unchanged.
                    desc[0] = (int) maxWidth;
                    desc[1] = (int) maxHeight;
                    desc[2] = (int) maxWidth;
                    desc[3] = (int) maxHeight;
                }

                float scale = 1;
                if (desc[0] > maxWidth && desc[1] > maxHeight) {
                    if (desc[0] > desc[1]) {
                        scale = desc[0] / maxWidth;
                    } else {
                        scale = desc[1] / maxHeight;
                    }
                } else if (desc[0] > maxWidth) {
                    scale = desc[0] / maxWidth;
                } else if (desc[1] > maxHeight) {
                    scale = desc[1] / maxHeight;
                }

                float tempWidth = desc[0] / scale;
                desc[0] = (int) tempWidth;
                float tempHeight = desc[1] / scale;
                desc[1] = (int) tempHeight;
            } catch (Exception e) {
                desc[0] = (int) maxWidth;
                desc[1] = (int) maxHeight;
                desc[2] = (int) maxWidth;
                desc[3] = (int) maxHeight;
            }
        }
    }

    /**
     * Returns the numeric time field, or 0 when it is missing, not numeric, or the content is not
     * valid JSON.
     */
    public static int getVoiceMessageTime(String voiceContent) {
        int time = 0;
        try {
            String content = new JSONObject(voiceContent).optString("time");
            if (ValidationUtils.isNumber(content)) {
                time = Integer.valueOf(content);
            }
        } catch (Exception e) {
            time = 0;
        }
        return time;
    }

    /**
     * optString gives an empty string for a missing url, and that still goes to UriUtils.parseUri.
     * Only invalid JSON or an exception during parsing returns null.
     */
    public static Uri getVideoMessageUri(String videoContent) {
        Uri uri;
        try {
            uri = UriUtils.parseUri(new JSONObject(videoContent).optString("url"));
        } catch (Exception e) {
            uri = null;
        }
        return uri;
    }

}
