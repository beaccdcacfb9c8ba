/*
 * Robolectric tests of the video record and crop screens. setUp writes a 64-byte placeholder .mp4
 * and registers it with ShadowMediaPlayer as a 20000 ms clip, and tearDown clears every shadow's
 * static state and deletes the file. open() launches CropVideoActivity on a path, hands its
 * TextureView a surface, and waits for the length label. record() drives RecordVideoActivity with
 * synthetic preview frames and a paced silent microphone, and returns the path of the clip the
 * record screen passes on. dragRightHandle() sends a down/move/up gesture at coordinates worked
 * out from the crop view's measured width. The tests check the recorded and cropped clip sizes,
 * that audio and video durations agree under ffprobe, and how handle drags change the crop range.
 */
package callara.client.android.petstar.ui.media.video.crop;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.picker.RecordVideoActivity;
import callara.client.android.petstar.ui.media.video.crop.widget.CropView;
import callara.client.android.petstar.ui.media.video.record.widget.VideoCropView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import dravidor.client.android.camera.RecordSurfaceView;
import dravidor.client.android.camera.jni.FFmpegKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Record a video and crop it. The test does the phone's part: it makes the preview's surface,
 * fills the camera's preview buffers with frames and the microphone with a tone, and tells
 * Robolectric's media player how long a clip plays (its video view is handed a surface as the
 * system would). The recording is encoded and muxed by libycffmpeg and FFmpeg, and the crop screen
 * crops the recorded clip; dragging a handle changes the range it will crop.
 */
@RunWith(RobolectricTestRunner.class)
public class CropVideoJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    private File video;

    @Before
    public void setUp() throws Exception {
        // The bytes are never parsed: ShadowMediaPlayer answers from the MediaInfo registered
        // below, so only the path matters.
        video = File.createTempFile("clip", ".mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[64]);
        out.close();
        // ShadowMediaPlayer finds media by DataSource, so the clip is keyed on Uri.parse of its
        // plain path; MediaInfo(20000, 0) is a 20000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video.getPath())),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    @After
    public void tearDown() {
        // These shadows keep static state across tests, so media info, the audio source and
        // cameras are reset after each one.
        ShadowMediaPlayer.resetStaticState();
        ShadowAudioRecord.clearSource();
        ShadowCamera.clearCameraInfo();
        video.delete();
    }

    private CropVideoActivity open() throws Exception {
        // 20000 ms is shown as "20s", so the default open waits for that label.
        return open(video.getPath(), "20s");
    }

    private CropVideoActivity open(String path, final String length) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropVideoActivity.class);
        intent.putExtra("videoPath", path);
        // setup() takes the activity through create, start, resume and visible before the surface
        // is supplied.
        final CropVideoActivity activity = Robolectric.buildActivity(CropVideoActivity.class, intent).setup().get();
        // no surface is ever made here: the video view is handed one as the system would
        TextureView texture = texture(activity.findViewById(R.id.video_layout));
        // Texture name 0 and a 1080x1080 size are passed; the callback is what lets the screen
        // start loading the clip.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1080);
        // The label matches only after the duration has been read; for example a 20000 ms clip
        // gives "20s".
        AppTestRig.until("clip length loaded", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return length.equals(middle(activity));
            }
        });
        return activity;
    }

    /**
     * Depth-first search that returns the first TextureView it finds, or null when the tree has
     * none.
     */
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
        // Measuring and laying out at width 1080 gives getWidth() and getCropFrameWidth() real
        // values; the touch coordinates below are worked out from them.
        crop.measure(0, 0);
        crop.layout(0, 0, 1080, CropView._drawableHeight);
        // The frame sits centred, so its right edge is width minus the margin (width - frame)/2,
        // plus half the drawable width; with width 1080 and frame 900 the margin is 90 and the
        // edge is at 990.
        float start = crop.getWidth() - (crop.getWidth() - crop.getCropFrameWidth()) / 2f + CropView._drawableWidth / 2f;
        // The left margin plus the fraction of the frame width; with margin 90, frame 900 and to =
        // 0.5, x = 540.
        float x = (crop.getWidth() - crop.getCropFrameWidth()) / 2f + to * crop.getCropFrameWidth();
        long now = SystemClock.uptimeMillis();
        // y = 10 keeps the touch inside the laid-out drawable height, and the three events are
        // spaced 50 ms apart as one gesture.
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start, 10, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, 10, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void aClipRecordedWithTheCameraIsCropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // the microphone: a tone in real time, 16-bit mono
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 88200 bytes/s is 44100 samples of 2 bytes each, so a read sleeps as long as
                    // its buffer takes to fill: 4096 bytes gives 46 ms.
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Fills whole 16-bit samples and leaves a trailing odd byte untouched. The sample
                // counter lives in the source across reads, so the sine wave stays continuous
                // between buffers.
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    // A 440 Hz tone at a 44100 Hz sample rate, with amplitude 8000 out of the
                    // 32767 a short allows.
                    short value = (short) (8000 * Math.sin(sample * 2 * Math.PI * 440 / 44100));
                    // Little-endian PCM: low byte first, then the high byte.
                    data[offset + i] = (byte) value;
                    data[offset + i + 1] = (byte) (value >> 8);
                }
                return size;
            }
        });

        final RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class,
                new Intent(app, RecordVideoActivity.class).putExtra("launchType", 2)).setup().get();
        AppTestRig.idleFor(300);
        // the system makes the preview's surface; the camera then fills its buffers with frames
        RecordSurfaceView preview = (RecordSurfaceView) find(record.getWindow().getDecorView(), RecordSurfaceView.class);
        // Each registered callback gets surfaceCreated with the fake holder, just as the system
        // would call them once a real surface exists.
        SurfaceHolder holder = Shadows.shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reaches the preview's camera through two reflective field reads, so renaming
        // mRecorderCamera or mCamera breaks the test.
        Camera camera = (Camera) AppTestRig.fieldOf(AppTestRig.fieldOf(preview, "mRecorderCamera"), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        View button = record.findViewById(R.id.record);
        long now = SystemClock.uptimeMillis();
        // Recording follows a held press on the button; the matching release is sent after the
        // frames.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // YUV 4:2:0 frame size: width*height luma bytes plus half that many chroma bytes, so
        // 640x480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 80 frames 50 ms apart span the 4000 ms the release event is stamped with.
        for (int n = 0; n < 80; n++) {
            // Luma n*3 changes every frame (at most 237 here, before a byte would wrap), and
            // chroma 128 is neutral, so each frame is a flat grey.
            Arrays.fill(frame, 0, size.width * size.height, (byte) (n * 3));
            Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
            Shadows.shadowOf(camera).invokePreviewCallback(frame);
            AppTestRig.idleFor(50);
        }
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 4000, MotionEvent.ACTION_UP, 10, 10, 0));
        AppTestRig.idleFor(100);
        record.findViewById(R.id.done).performClick();
        // The record screen hands the clip on by starting the next activity; the test waits for
        // that start.
        AppTestRig.until("recorded clip handed on", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return Shadows.shadowOf(record).peekNextStartedActivity() != null;
            }
        });
        String clip = Shadows.shadowOf(record).getNextStartedActivity().getStringExtra("filePath");
        int[] info = new int[5];
        // A return of 0 is required before info is trusted. Index 1 is then used as the clip's
        // duration in milliseconds, and indices 3 and 4 must both be 480.
        assertEquals(0, FFmpegKit.getVideoInfo(clip, info));
        assertEquals(480, info[3]);
        assertEquals(480, info[4]);

        // the clip on the crop screen: "done" crops it to the range chosen
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(clip)), new ShadowMediaPlayer.MediaInfo(info[1], 0));
        // The label is expected in whole seconds, so a 4200 ms clip is awaited as "4s".
        final CropVideoActivity crop = open(clip, info[1] / 1000 + "s");
        // Done is pressed without moving any handle, so the whole range is cropped.
        AppTestRig.clickText(crop, "Done");
        AppTestRig.until("clip cropped", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return crop.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(crop).getResultCode());
        // The result comes back as a URI string extra, and its path is what gets probed.
        String cropped = Uri.parse(Shadows.shadowOf(crop).getResultIntent().getStringExtra("uri")).getPath();
        assertEquals(0, FFmpegKit.getVideoInfo(cropped, info));
        assertEquals(480, info[3]);
    }

    @Test
    public void aRecordedClipsPictureLastsAsLongAsItsSound() throws Exception {
        // a camera slower than 20 frames a second: about 12, for some 7 s
        String clip = record(84, 70);
        double video = 0;
        double audio = 0;
        // Runs the ffprobe binary from PATH. Each stream prints as "type,duration" with no section
        // prefix, and errors are merged into the same stream.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,duration",
                "-of", "csv=p=0", clip).redirectErrorStream(true).start();
        BufferedReader lines = new BufferedReader(new InputStreamReader(probe.getInputStream(), "UTF-8"));
        // Lines that do not split into two fields, or that name another stream type, are skipped;
        // a missing stream leaves its duration at 0.
        for (String line; (line = lines.readLine()) != null; ) {
            String[] parts = line.trim().split(",");
            if (parts.length == 2 && "video".equals(parts[0])) {
                video = Double.parseDouble(parts[1]);
            } else if (parts.length == 2 && "audio".equals(parts[0])) {
                audio = Double.parseDouble(parts[1]);
            }
        }
        // All output has been read before waiting, so the child cannot stall on a full pipe.
        assertEquals(0, probe.waitFor());
        // 84 frames at 70 ms is 5880 ms of held press, so more than 5.5 s of sound is required.
        assertTrue("sound " + audio, audio > 5.5);
        // the sound comes in whole microphone buffers (0.23 s here) and the picture ends at the last
        // frame, a camera interval or more before the release
        assertEquals("picture against sound", audio, video, 0.45);
    }

    /** Records a clip on the record screen with a camera giving a frame each frameMillis; its path. */
    private String record(int frames, long frameMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // the microphone, 16-bit mono silence: a buffer is ready once the real time it holds has
        // passed since the first read, so the sound keeps pace with the clock on a loaded machine too
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long start;
            private long bytes;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The first read fixes the clock origin, so pacing counts from when the recorder
                // starts pulling.
                if (start == 0) {
                    start = System.nanoTime();
                }
                bytes += size;
                // Each buffer is due at start plus bytes/88200 s. After three 4096-byte reads that
                // is 139 ms, and the sleep is whatever remains in milliseconds.
                long wait = (start + bytes * 1000000000L / 88200 - System.nanoTime()) / 1000000;
                try {
                    // When the machine is behind, wait is negative and becomes 0, so reads catch
                    // up without sleeping.
                    Thread.sleep(Math.max(0, wait));
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        final RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class,
                new Intent(app, RecordVideoActivity.class).putExtra("launchType", 2)).setup().get();
        AppTestRig.idleFor(300);
        RecordSurfaceView preview = (RecordSurfaceView) find(record.getWindow().getDecorView(), RecordSurfaceView.class);
        SurfaceHolder holder = Shadows.shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = (Camera) AppTestRig.fieldOf(AppTestRig.fieldOf(preview, "mRecorderCamera"), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        View button = record.findViewById(R.id.record);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int n = 0; n < frames; n++) {
            Arrays.fill(frame, 0, size.width * size.height, (byte) (n * 3));
            Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
            Shadows.shadowOf(camera).invokePreviewCallback(frame);
            AppTestRig.idleFor(frameMillis);
        }
        // The release is stamped frames*frameMillis after the press, for example 84*70 = 5880 ms.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + frames * frameMillis, MotionEvent.ACTION_UP, 10, 10, 0));
        AppTestRig.idleFor(100);
        record.findViewById(R.id.done).performClick();
        AppTestRig.until("recorded clip handed on", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return Shadows.shadowOf(record).peekNextStartedActivity() != null;
            }
        });
        return Shadows.shadowOf(record).getNextStartedActivity().getStringExtra("filePath");
    }

    /**
     * Depth-first search by class; the loop condition stops at leaf views, and null means no
     * match.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void draggingTheEndHandleShortensTheCropRange() throws Exception {
        CropVideoActivity activity = open();
        VideoCropView range = (VideoCropView) activity.findViewById(R.id.video_crop_view);
        // The 20000 ms placeholder opens with the full range selected, 20 units from left to
        // right.
        assertEquals(20f, range.getRightOffset() - range.getLeftOffset(), 0.01f);

        dragRightHandle((CropView) activity.findViewById(R.id.crop_view), 0.5f);
        AppTestRig.idleFor(200);

        // Only the right handle moved, so the left offset stays at 0. Half the frame is half of
        // 20, within 0.3 to allow for touch rounding.
        assertEquals(0f, range.getLeftOffset(), 0.01f);
        assertEquals(10f, range.getRightOffset(), 0.3f);
        // The middle label shows the selected length, in this case 10 s.
        assertEquals("10s", middle(activity));
    }

    @Test
    public void theRangeNeverGetsShorterThanTheMinimum() throws Exception {
        CropVideoActivity activity = open();
        VideoCropView range = (VideoCropView) activity.findViewById(R.id.video_crop_view);

        // Dragging to the frame's left edge would leave an empty range, so it has to be held at
        // MIN_SPACE.
        dragRightHandle((CropView) activity.findViewById(R.id.crop_view), 0f);
        AppTestRig.idleFor(200);

        assertEquals(VideoCropView.MIN_SPACE, range.getRightOffset() - range.getLeftOffset(), 0.01f);
        // The label is built from MIN_SPACE the same way, so its text follows that constant's type
        // and value.
        assertEquals(VideoCropView.MIN_SPACE + "s", middle(activity));
    }
}
