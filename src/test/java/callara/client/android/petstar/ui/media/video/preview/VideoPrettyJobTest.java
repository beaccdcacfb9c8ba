/*
 * Drives the video editor end to end under Robolectric and checks the rendered file with
 * FFmpegKit. setUp prepares a clips folder, free disk space and an in-process binder for the
 * downloader service. The helpers lasts, surfaceMade and tap take the place of the media stack,
 * the GL thread and a finger. The first test must register a file's length with lasts before the
 * screen reads it, and must hand over the surface before a filter is chosen. The second test calls
 * the music-mixing step directly, and tearDown clears the static shadow registries so one test's
 * lengths and disk stats do not reach the next.
 */
package callara.client.android.petstar.ui.media.video.preview;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.GPUVideoRenderer;
import callara.client.android.petstar.ui.media.video.preview.model.FilterModel;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import dravidor.client.android.camera.jni.FFmpegKit;
import dravidor.client.android.camera.utils.FFmpegUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Edit a video: the editor is opened as the picker opens it, on a 3 s clip the test makes with
 * the ffmpeg program; a filter and a background music from the server are chosen and "done" renders
 * the edited clip (libycffmpeg over FFmpeg), which is handed back to the picker. Robolectric's media
 * player and retriever are told the clip's and the music's lengths, as the phone's would read them,
 * and the preview is handed the surface the phone's GL thread would make.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPrettyJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    /**
     * Holds the clips each test makes and the editor's output; setUp places it under the app's
     * external files folder, and mkdirs does nothing when it already exists.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clips");
        dir.mkdirs();
        // the phone's storage has room, and the system binds FileDownloader's download service
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // bindService on this intent now returns the binder of a service built and created in this
        // process, so the downloader can connect without a separate process.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service));
    }

    @After
    public void tearDown() {
        // These registries are static, so without the resets a length or disk figure registered
        // here would still answer in the next test.
        ShadowMediaMetadataRetriever.reset();
        ShadowMediaPlayer.resetStaticState();
        ShadowStatFs.reset();
    }

    /** Tells Robolectric's media player and retriever how long the file plays. */
    private static void lasts(String path, int millis) {
        // Both registries are keyed by the path string, so it must be the exact path the app later
        // gives as data source; MediaInfo's second argument is a preparation delay of zero, so
        // prepare completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        // The retriever hands metadata back as text, so 3000 is stored as "3000".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
    }

    /** The GL thread makes the preview's SurfaceTexture on the phone; here it is handed over as made. */
    private static void surfaceMade(Object view) throws Exception {
        Object target = view;
        // Walks view.mGPUVideo.mRenderer.mSurfaceCreateListener one private field at a time, each
        // value becoming the object searched for the next name.
        for (String name : new String[]{"mGPUVideo", "mRenderer", "mSurfaceCreateListener"}) {
            // getDeclaredField only sees fields declared on the runtime class itself, so a field
            // moved to a superclass or renamed fails here with NoSuchFieldException.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            target = field.get(target);
        }
        ((GPUVideoRenderer.SurfaceCreateListener) target).onSurfaceCreate(new SurfaceTexture(0));
    }

    /** Taps the row of the list at the adapter position. */
    private static void tap(RecyclerView list, int position) throws Exception {
        // Scrolling first matters because findViewHolderForAdapterPosition returns null for a
        // position that is not laid out, and the click would then throw.
        list.scrollToPosition(position);
        AppTestRig.idleFor(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aFilterAndMusicAreChosenAndTheEditedClipIsSaved() throws Exception {
        File clip = new File(dir, "walk.mp4");
        // Needs an ffmpeg program on the PATH; lavfi makes a 160x120 test pattern at 10 fps plus a
        // sine tone, -t 3 cuts it to 3 s, and -y overwrites a clip left by an earlier run.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine", "-t", "3", "-pix_fmt", "yuv420p", clip.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // 3000 ms matches the 3 s cut above, so the player and retriever report what the real file
        // holds.
        lasts(clip.getPath(), 3000);

        // The clip path doubles as its own thumbnail path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPrettyActivity.class)
                .putExtra("launchType", 2).putExtra("filePath", clip.getPath()).putExtra("thumb", clip.getPath());
        final VideoPrettyActivity activity = Robolectric.buildActivity(VideoPrettyActivity.class, intent).setup().get();
        // The renderer needs the surface before the filter tap below can be drawn.
        surfaceMade(activity.findViewById(R.id.video_view));

        // the filters strip: choose the second filter
        RecyclerView filters = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.prettify_content_tab1).getView().findViewById(R.id.filters_recycler_view);
        AppTestRig.idleFor(200);
        // The label is read before the tap at index 1, so the check after it compares with the
        // very text the second row shows in the app's language.
        String warm = ((CommonRcvAdapter<FilterModel>) filters.getAdapter()).getData().get(1).getNameByLanguage();
        tap(filters, 1);
        assertTrue(AppTestRig.shows(filters, warm));
        // each filter's sample picture ships with the app, and its name shows whole in the panel
        for (FilterModel filter : ((CommonRcvAdapter<FilterModel>) filters.getAdapter()).getData()) {
            // open throws IOException when an icon is missing from the assets, which fails the
            // test; close just releases the stream.
            activity.getAssets().open(filter.icon).close();
        }
        AppTestRig.idleFor(100);
        View name = filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name);
        Rect seen = new Rect();
        // getGlobalVisibleRect is false when the view is wholly hidden; a visible height equal to
        // the full height means the label is not clipped at top or bottom.
        assertTrue(name.getGlobalVisibleRect(seen) && seen.height() == name.getHeight());

        // the music strip: the first tap downloads "Morning walk", the next one chooses it
        // the preview shows on the screen; the music tab is found by its word
        assertTrue(activity.findViewById(R.id.video_view).getHeight() > 0);
        AppTestRig.clickText(activity, "Music");
        final RecyclerView musics = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.prettify_content_tab3).getView().findViewById(R.id.filters_recycler_view);
        // The list comes from the server, so it is polled until the track's name appears rather
        // than read once.
        AppTestRig.until("music list loaded", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(musics, "Morning walk");
            }
        });
        List<VideoMusicBean> list = ((CommonRcvAdapter<VideoMusicBean>) musics.getAdapter()).getData();
        int position = 0;
        // Linear search for the track; the wait above guarantees it is in the list, so the loop
        // ends before running off its end.
        while (!"Morning walk".equals(list.get(position).name)) {
            position++;
        }
        final VideoMusicBean music = list.get(position);
        tap(musics, position);
        // The path the account's resource store gives for this track, which is where the download
        // lands and what the wait below polls.
        final String musicPath = AccountManager.getInstance().getLoginAccount().getVideoResourceStoreManager().getMusicFilePath(music);
        AppTestRig.until("music downloaded", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return new File(musicPath).exists();
            }
        });
        // Registered only once the file exists and before the second tap chooses it; 4000 ms is
        // longer than the 3000 ms clip, so the music has to be cut to fit.
        lasts(musicPath, 4000);
        tap(musics, position);

        // done: the clip is rendered and handed back
        AppTestRig.clickText(activity, "Next");
        // The activity finishes after setting its result, so finishing is the sign the render is
        // over.
        AppTestRig.until("edited clip saved", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        List<GalleryFragment.ChoiceMedia> saved = (List<GalleryFragment.ChoiceMedia>) Shadows.shadowOf(activity)
                .getResultIntent().getSerializableExtra("datas");
        int[] info = new int[5];
        // A return of 0 means the file was read and info filled.
        assertEquals(0, FFmpegKit.getVideoInfo(saved.get(0).media.path, info));
        // A 200 ms tolerance, so any length from 2800 to 3200 passes.
        assertEquals(3000, info[1], 200);
        assertEquals(160, info[3]);
        // The thumbnail must have been written with some content.
        assertTrue(new File(saved.get(0).media.thumb).length() > 0);
    }

    @Test
    public void musicIsMixedOnAGermanPhoneOverACropLeftByAnEarlierTry() throws Exception {
        // the render's music step: a phone set to German writes "3,000" seconds, and the cut music
        // of an earlier, interrupted save is still beside the clip
        File h264 = new File(dir, "walk.h264");
        File music = new File(dir, "music.aac");
        // A 3 s raw H.264 stream from the test pattern alone, with no audio input.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-t", "3", "-pix_fmt", "yuv420p", h264.getPath()).inheritIO().start().waitFor());
        // A 4 s tone, one second longer than the video.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine", "-t", "4",
                music.getPath()).inheritIO().start().waitFor());
        File crop = new File(dir, "music.crop.aac");
        // createNewFile returns false if the file is already there, so this asserts a fresh empty
        // leftover that the mix has to get past.
        assertTrue(crop.createNewFile());
        File saved = new File(dir, "walk.music.mp4");
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // 4000 and 3000 are the music and video lengths in ms; true means the mix produced the
            // output.
            assertTrue(FFmpegUtils.amixBackgroundAudioToVideo(music, new File(dir, "music.repeat.aac"), crop, h264, 4000, 3000, saved));
        } finally {
            // Restored in finally so later tests run under the original locale even when the mix
            // throws.
            Locale.setDefault(locale);
        }
        int[] info = new int[5];
        assertEquals(0, FFmpegKit.getVideoInfo(saved.getPath(), info));
        // The mixed file keeps the video's 3 s length within 200 ms, not the music's 4 s.
        assertEquals(3000, info[1], 200);
    }
}
