/*
 * Builds a GPU video filter from a FilterModel. It picks vertex and fragment shader raw resources
 * by the filter's English name, reads their source text, and wraps them in a super filter. For any
 * filter other than "Original", it also loads a curve image from the assets folder. The three
 * string arrays hold display names in three languages, index-aligned, with 15 entries each.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo.util;

import android.content.Context;
import android.graphics.BitmapFactory;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter.GPUVideoBaseFilter;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter.GPUVideoFilter;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter.GPUVideoSuperFilter;
import callara.client.android.petstar.ui.media.video.preview.model.FilterModel;

import java.io.IOException;

public class VideoFilterUtils {
    public static final String PATH = "video/";
    public static final String JPEG = ".jpeg";

    public static final String[] FILTER_ARRAY = new String[] {
            "默认", "暖心", "鲜亮", "深秋",
            "薄暮", "流年", "宝丽", "黄昏",
            "复古", "清新", "初夏", "默片",
            "原宿", "奈良", "胶片"
    };
    public static final String[] FILTER_ARRAY_US = new String[] {
            "Original", "Warm", "Bright", "Autumn",
            "Twilight", "Memory", "Poly", "Dusk",
            "Retro", "Cool", "Summer", "Silence",
            "Harajuku", "Nara", "Film"
    };
    public static final String[] FILTER_ARRAY_TW = new String[] {
            "原圖", "暖心", "鮮亮", "深秋",
            "薄暮", "流年", "寶麗", "黃昏",
            "復古", "清新", "初夏", "默片",
            "原宿", "奈良","膠片"
    };

    /**
     * The super filter is built fresh on every call, so shader text and the curve asset are
     * re-read each time; the third constructor argument is passed as null.
     */
    public static GPUVideoFilter getVideoFilter(Context context, FilterModel filterBean, boolean isPreview) {
        return new GPUVideoFilter(context, getSuperFilter(context, filterBean, isPreview), null);
    }

    private static GPUVideoBaseFilter getSuperFilter(Context context, FilterModel filterBean, boolean isPreview) {
        int vsResId = R.raw.super_vertex_shader;
        int fsResId = R.raw.super_fragment_shader;

        // Only "Silence" and "Original" swap the fragment shader; every other name keeps the super
        // shader and relies on the curve bitmap for its look. A null nameUS throws
        // NullPointerException here.
        if (filterBean.nameUS.equals("Silence")) {
            fsResId = R.raw.silence_fragment_shader;
        } else if (filterBean.nameUS.equals("Original")) {
            fsResId = R.raw.default_fragment_shader;
        }
        GPUVideoSuperFilter filter = new GPUVideoSuperFilter(TextResourceReader.readTextFileFromResource(context, vsResId),
                TextResourceReader.readTextFileFromResource(context, fsResId),
                isPreview);
        // The asset name is derived from the English name, e.g. "Warm" opens "video/Warm.jpeg".
        if (!filterBean.nameUS.equals("Original")) {
            try {
                filter.setCurveBitmap(BitmapFactory.decodeStream(context.getAssets().open(PATH + filterBean.nameUS + JPEG)));
            } catch (IOException e) {
                // If the asset cannot be opened, the stack trace is printed and the filter is
                // still returned, without a curve bitmap.
                e.printStackTrace();
            }
        }
        return filter;
    }
}
