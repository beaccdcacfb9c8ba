/*
 * Places one sticker on the video timeline and in OpenGL space. It holds the sticker's start time,
 * its resource, a 2D screen Matrix for how it was moved, scaled and rotated, and texture ids for
 * its frames. initOpenGLMatrix turns the screen matrix into the 4x4 matrix returned by
 * getTranslateMatrix. initSticker must fill the textures before getCurrentSticker picks one by
 * elapsed time, and isActive decides when the sticker is drawn.
 */
package callara.client.android.petstar.ui.media.video.preview.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.NonNull;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;

import jp.co.cyberagent.android.OpenGlUtils;

public class StickerModel {

    private final float[] projectionMatrix = new float[16];
    /**
     * The screen width serves as the output size on both axes, so positions and sizes are
     * normalized against a square of that side.
     */
    private int mOutPutWidth = ScreenUtils.getScreenWidth(BaseApplication.app);

    public int startTime;
    public StickerResourceBean stickerBean;
    public Matrix matrix = new Matrix();
    public int[] stickerTextures;

    public StickerModel(@NonNull StickerResourceBean bean, int startTime) {
        stickerBean = bean;
        this.startTime = startTime;
    }

    /**
     * Full-screen stickers keep the plain orthographic matrix spanning -1 to 1; other stickers
     * then get translate, rotate and scale applied in that order.
     */
    public void initOpenGLMatrix() {
        if (stickerBean.isFullScreen()) {
            android.opengl.Matrix.orthoM(projectionMatrix, 0, -1f, 1f, -1f, 1f, -1f, 1f);
        } else {
            android.opengl.Matrix.orthoM(projectionMatrix, 0, -1f, 1f, -1f, 1f, -1f, 1f);

            float wth = stickerBean.width;
            float hgt = stickerBean.height;

            // These are the sticker's corners in its own pixel space, starting at top-left and
            // going clockwise; mapPoints gives their on-screen positions.
            float[] mOriginPoints = new float[]{
                    0f, 0f,
                    wth, 0f,
                    wth, hgt,
                    0f, hgt};

            float[] mPoints = new float[mOriginPoints.length];
            matrix.mapPoints(mPoints, mOriginPoints);
            float[] p1 = new float[]{mPoints[0], mPoints[1]};
            float[] p2 = new float[]{mPoints[2], mPoints[3]};
            float[] p3 = new float[]{mPoints[4], mPoints[5]};
            float[] p4 = new float[]{mPoints[6], mPoints[7]};

            // These are the midpoints of the left and right edges. Their distance is the on-screen
            // width, so a 100 px sticker scaled twice gives distance 200 and scalef 2.
            float[] p01 = new float[]{(p1[0] + p4[0]) / 2f, (p1[1] + p4[1]) / 2f};
            float[] p02 = new float[]{(p2[0] + p3[0]) / 2f, (p2[1] + p3[1]) / 2f};

            float distance = (float) Math.sqrt((p01[0] - p02[0]) * (p01[0] - p02[0]) + (p01[1] - p02[1]) * (p01[1] - p02[1]));

            float scalef = distance / wth;//缩放
            // The vertical and horizontal parts of the left-to-right midpoint vector, normalized
            // by scale and size, feed getRotate to recover the angle.
            float sinX = (p02[1] - p01[1]) / scalef / wth;
            float cosX = (p02[0] - p01[0]) / scalef / hgt;

            //旋转
            final float angle = getRotate(sinX, cosX);
            //实际中点位置转化为opengl中点
            float pointX = (p1[0] + p3[0]) / 2;
            // The centre is the midpoint of the diagonal from the first to the third corner.
            float pointY = (p1[1] + p3[1]) / 2;

            // The centre's offset from a centred box is mapped to the -1 to 1 range. With output
            // 1080, width 200 and centre x 810, left is 710, middleLeft is 440, and pointX is
            // 270*2/1080 = 0.5.
            int left = Math.round(pointX - wth / 2);
            int top = Math.round(pointY - hgt / 2);
            float middleLeft = (mOutPutWidth - wth) / 2f;
            float middleTop = (mOutPutWidth - hgt) / 2f;

            pointX = (left - middleLeft) * 2 / mOutPutWidth;
            pointY = (top - middleTop) * 2 / mOutPutWidth;

            // Y and the angle are negated because screen y grows downward while OpenGL y grows
            // upward.
            android.opengl.Matrix.translateM(projectionMatrix, 0, pointX, -pointY, 0f);
            android.opengl.Matrix.rotateM(projectionMatrix, 0, -angle, 0, 0, 1);

            // The size becomes a fraction of the output width, e.g. 200 px at scale 1 in 1080
            // gives about 0.185. Scaling is applied last, so it acts on the vertices before
            // rotation and translation.
            float nwth = wth * scalef / mOutPutWidth;
            float nhgt = hgt * scalef / mOutPutWidth;
            android.opengl.Matrix.scaleM(projectionMatrix, 0, nwth, nhgt, 1);
        }
    }

    /**
     * Maps the asin result, which lies between -90 and 90, to a full-circle angle by quadrant. For
     * example, sin 0.5 and cos -0.87 give 30 and then 150, while sin -0.5 and cos 0.87 give -30
     * and then 330.
     */
    private float getRotate(float sinX, float cosX) {
        float d = (float) Math.toDegrees(Math.asin(sinX));
        if ((sinX > 0 && cosX < 0) || (sinX < 0 && cosX < 0)) {
            d = 180 - d;
        }else if (sinX < 0 && cosX > 0) {
            d += 360;
        }
        return d;
    }

    /**
     * Given textures are reused as they are. Otherwise each frame PNG is decoded and uploaded, and
     * a frame whose file fails to decode leaves its slot at 0.
     */
    public void initSticker(int[] textures) {
        if (textures != null) {
            stickerTextures = textures;
        } else {
            stickerTextures = new int[stickerBean.frames.length];
            for (int i = 0; i < stickerTextures.length; i++) {
                String filePath = stickerBean.getFramePath(i);
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap != null) {
                    stickerTextures[i] = OpenGlUtils.loadTexture(bitmap, -1);
                }
            }
        }
    }

    public float[] getTranslateMatrix() {
        return projectionMatrix;
    }

    /**
     * Both bounds are strict and in milliseconds: at exactly startTime, or exactly at the end, the
     * sticker is inactive.
     */
    public boolean isActive(int playTime) {
        return playTime > startTime && playTime < startTime + stickerBean.getSickerDuration();
    }

    /**
     * The frame index advances every 100 ms no matter the resource's rate, e.g. 350 ms after the
     * start selects index 3.
     */
    public int getCurrentSticker(int playeTime) {
        int index = (int) Math.floor((playeTime - startTime) * 1f / 100);
        return stickerTextures[index];
    }

    public int getSickerDuration() {
        return stickerBean.getSickerDuration();
    }

    public int getStartTime() {
        return startTime;
    }
}
