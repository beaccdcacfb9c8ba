/*
 * Assembles a GPUImageFilterGroup step by step. Each add method wraps one GPUImage filter, appends
 * it to the same group and returns the builder so calls can chain, and the group applies the
 * filters in the order they were added. build returns that group itself, so add calls made after
 * build still change it. The blend methods render a solid colour or a drawable into a 1440 by 960
 * bitmap, which becomes the second input of a two-input blend filter.
 */
package callara.client.android.petstar.ui.media.photo.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.filter.GPUImageTwoInputFilter;

public class GpuImageFilterBuilder {
    /**
     * The group under construction, filled by every add call and handed out by build.
     */
    GPUImageFilterGroup mFilterGroup;

    /**
     * Package-private, so builders can only be created within this package; each one starts with
     * an empty group.
     */
    GpuImageFilterBuilder() {
        mFilterGroup = new GPUImageFilterGroup();
    }

    public GpuImageFilterBuilder addContrast(float contrast) {
        mFilterGroup.addFilter(new GPUImageContrastFilter(contrast));
        return this;
    }

    public GpuImageFilterBuilder addBrightness(float brightness) {
        mFilterGroup.addFilter(new GPUImageBrightnessFilter(brightness));
        return this;
    }

    public GpuImageFilterBuilder addSaturation(float saturation) {
        mFilterGroup.addFilter(new GPUImageSaturationFilter(saturation));
        return this;
    }

    public GpuImageFilterBuilder addExposureFilter(float exposure) {
        mFilterGroup.addFilter(new GPUImageExposureFilter(exposure));
        return this;
    }

    public GpuImageFilterBuilder addHueFilter(int hue) {
        mFilterGroup.addFilter(new GPUImageHueFilter(hue));
        return this;
    }

    public GpuImageFilterBuilder addBlendWithColor(BlendType type, int color) {
        // Each blend layer is a new 1440 by 960 ARGB_8888 bitmap taking 1440 × 960 × 4 = 5,529,600
        // bytes. eraseColor fills every pixel with the given ARGB int, so that int's alpha byte
        // becomes the layer's alpha.
        Bitmap bitmap = Bitmap.createBitmap(1440, 960, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        GPUImageTwoInputFilter blendFilter = null;
        // Light maps to the lighten blend; normal and any unmatched value fall back to the normal
        // blend.
        switch (type) {
            case Light:
                blendFilter = new GPUImageLightenBlendFilter();
                break;
            case SoftLight:
                blendFilter = new GPUImageSoftLightBlendFilter();
                break;
            case HardLight:
                blendFilter = new GPUImageHardLightBlendFilter();
                break;
            case Multiply:
                blendFilter = new GPUImageMultiplyBlendFilter();
                break;
            case Screen:
                blendFilter = new GPUImageScreenBlendFilter();
                break;
            case normal:
                blendFilter = new GPUImageNormalBlendFilter();
                break;
            default:
                blendFilter = new GPUImageNormalBlendFilter();
                break;
        }
        blendFilter.setBitmap(bitmap);
        mFilterGroup.addFilter(blendFilter);
        return this;
    }

    public GpuImageFilterBuilder addBlendWithDrawable(BlendType type, Drawable drawable, int alpha) {
        Bitmap bitmap = Bitmap.createBitmap(1440, 960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the whole bitmap makes the drawable fill the entire layer.
        // setAlpha takes 0 to 255, is applied before draw, and stays set on the drawable object
        // that was passed in.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
        GPUImageTwoInputFilter blendFilter = null;
        switch (type) {
            case Light:
                blendFilter = new GPUImageLightenBlendFilter();
                break;
            case SoftLight:
                blendFilter = new GPUImageSoftLightBlendFilter();
                break;
            case HardLight:
                blendFilter = new GPUImageHardLightBlendFilter();
                break;
            case Multiply:
                blendFilter = new GPUImageMultiplyBlendFilter();
                break;
            case Screen:
                blendFilter = new GPUImageScreenBlendFilter();
                break;
            case normal:
                blendFilter = new GPUImageNormalBlendFilter();
                break;
            default:
                blendFilter = new GPUImageNormalBlendFilter();
                break;
        }
        blendFilter.setBitmap(bitmap);
        mFilterGroup.addFilter(blendFilter);
        return this;
    }

    /**
     * Arguments are composite, red, green and blue in that order. A null array skips that
     * channel's setter, leaving that curve as the new filter holds it.
     */
    public GpuImageFilterBuilder addToneCurveFilter(Point[] rgb, Point[] red, Point[] green, Point[] blue) {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        if (rgb != null) filter.setRgbCompositeControlPoints(transformPoint(rgb));
        if (red != null) filter.setRedControlPoints(transformPoint(red));
        if (green != null) filter.setGreenControlPoints(transformPoint(green));
        if (blue != null) filter.setBlueControlPoints(transformPoint(blue));
        mFilterGroup.addFilter(filter);
        return this;
    }

    public GPUImageFilterGroup build() {
        return mFilterGroup;
    }

    // Scales 0-255 control points to the 0-1 range used by the tone curve filter
    private PointF[] transformPoint(Point[] points) {
        // Dividing by 255f keeps the fraction, so (78, 69) becomes about (0.306, 0.271); integer
        // division would turn every coordinate below 255 into 0.
        List<PointF> pointFList = new ArrayList<>();
        for (Point point : points) {
            pointFList.add(new PointF(point.x / 255f, point.y / 255f));
        }
        return pointFList.toArray(new PointF[0]);
    }

    /**
     * Chooses which two-input blend filter addBlendWithColor and addBlendWithDrawable create.
     */
    public enum BlendType {
        Light, HardLight, SoftLight, Screen, Multiply, normal
    }
}
