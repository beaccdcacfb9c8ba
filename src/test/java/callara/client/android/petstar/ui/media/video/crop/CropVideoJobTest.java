package callara.client.android.petstar.ui.media.video.crop;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsC;
import callara.client.android.petstar.ui.media.video.crop.widget.CropView;
import callara.client.android.petstar.ui.media.video.record.widget.VideoCropView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J19, record a video and crop it: recording needs the camera and cropping runs FFmpeg, neither of
 * which runs here. The crop screen is opened on a video file the test writes (the media player is
 * Robolectric's, told the clip lasts 20 s); the screen loads the clip's length into the trim
 * selector, and dragging a handle changes the range it will crop.
 */
@RunWith(RobolectricTestRunner.class)
public class CropVideoJobTest {

    private File video;

    @Before
    public void setUp() throws Exception {
        JobsC.startServer();
        video = File.createTempFile("clip", ".mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[64]);
        out.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video.getPath())),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
        video.delete();
        JobsC.stopServer();
    }

    private CropVideoActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropVideoActivity.class);
        intent.putExtra("videoPath", video.getPath());
        final CropVideoActivity activity = Robolectric.buildActivity(CropVideoActivity.class, intent).setup().get();
        // no surface is ever made here: the video view is handed one as the system would
        TextureView texture = texture(activity.findViewById(R.id.video_layout));
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1080);
        assertTrue("clip length not loaded", JobsC.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "20s".equals(middle(activity));
            }
        }));
        return activity;
    }

    private static TextureView texture(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView found = texture(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String middle(CropVideoActivity activity) {
        return ((TextView) activity.findViewById(R.id.middle)).getText().toString();
    }

    /** Drags the right handle of the crop frame to the fraction of the frame given. */
    private static void dragRightHandle(CropView crop, float to) {
        crop.measure(0, 0);
        crop.layout(0, 0, 1080, CropView._drawableHeight);
        float start = crop.getWidth() - (crop.getWidth() - crop.getCropFrameWidth()) / 2f + CropView._drawableWidth / 2f;
        float x = (crop.getWidth() - crop.getCropFrameWidth()) / 2f + to * crop.getCropFrameWidth();
        long now = SystemClock.uptimeMillis();
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start, 10, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, 10, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void draggingTheEndHandleShortensTheCropRange() throws Exception {
        CropVideoActivity activity = open();
        VideoCropView range = (VideoCropView) activity.findViewById(R.id.video_crop_view);
        assertEquals(20f, range.getRightOffset() - range.getLeftOffset(), 0.01f);

        dragRightHandle((CropView) activity.findViewById(R.id.crop_view), 0.5f);
        JobsC.idleFor(200);

        assertEquals(0f, range.getLeftOffset(), 0.01f);
        assertEquals(10f, range.getRightOffset(), 0.3f);
        assertEquals("10s", middle(activity));
    }

    @Test
    public void theRangeNeverGetsShorterThanTheMinimum() throws Exception {
        CropVideoActivity activity = open();
        VideoCropView range = (VideoCropView) activity.findViewById(R.id.video_crop_view);

        dragRightHandle((CropView) activity.findViewById(R.id.crop_view), 0f);
        JobsC.idleFor(200);

        assertEquals(VideoCropView.MIN_SPACE, range.getRightOffset() - range.getLeftOffset(), 0.01f);
        assertEquals(VideoCropView.MIN_SPACE + "s", middle(activity));
    }
}
