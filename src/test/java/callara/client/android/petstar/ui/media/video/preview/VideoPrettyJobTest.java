package callara.client.android.petstar.ui.media.video.preview;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.library.bean.VideoStickerCategoryBean;
import callara.client.android.library.bean.VideoStickerCategoryInfoBean;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsC;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoMusicFragment;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoStickerFragment;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J21, edit a video: rendering the edited video needs GL and FFmpeg, which do not run here. The
 * editor is opened on a video file the test writes; its sticker categories, a category's stickers
 * and the background music list load from the server, and a chosen sticker is downloaded,
 * unpacked and kept in the sticker history.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPrettyJobTest {

    private File video;

    @Before
    public void setUp() throws Exception {
        JobsC.startServer();
        video = File.createTempFile("edit", ".mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[64]);
        out.close();
    }

    @After
    public void tearDown() {
        video.delete();
        JobsC.stopServer();
    }

    @SuppressWarnings("unchecked")
    private static <T> CommonRcvAdapter<T> adapter(Object fragment, String name) throws Exception {
        Field field = fragment.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (CommonRcvAdapter<T>) field.get(fragment);
    }

    private static boolean filled(final CommonRcvAdapter<?> adapter) throws Exception {
        return JobsC.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getData() != null && !adapter.getData().isEmpty();
            }
        });
    }

    @Test
    public void stickersAndMusicLoadAndAChosenStickerIsKept() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPrettyActivity.class);
        intent.putExtra("launchType", 2);
        intent.putExtra("filePath", video.getPath());
        final VideoPrettyActivity activity = Robolectric.buildActivity(VideoPrettyActivity.class, intent).setup().get();
        VideoStickerFragment stickers = (VideoStickerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.prettify_content_tab2);
        VideoMusicFragment music = (VideoMusicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.prettify_content_tab3);

        // the music list and the video sticker categories (not the photo ones) come from the server
        CommonRcvAdapter<VideoMusicBean> musics = adapter(music, "mMusicRecyclerAdapter");
        assertTrue("music list not loaded", filled(musics));
        assertEquals("Morning walk", musics.getData().get(musics.getData().size() - 3).name);
        CommonRcvAdapter<VideoStickerCategoryBean> groups = adapter(stickers, "mStickerGroupsRecyclerAdapter");
        assertTrue("sticker categories not loaded", filled(groups));
        assertEquals(2, groups.getData().size());
        assertEquals("Party", groups.getData().get(0).name);

        // choosing a category loads its stickers
        activity.onClickStickers();
        stickers.setUp(groups.getData().get(0).id);
        CommonRcvAdapter<VideoStickerBean> items = adapter(stickers, "mStickersRecyclerAdapter");
        assertTrue("stickers not loaded", filled(items));
        assertEquals(3, items.getData().size());

        // tapping a sticker downloads and unpacks it; tapping it again chooses it and keeps it
        final VideoStickerBean sticker = items.getData().get(0);
        final RecyclerView list = (RecyclerView) stickers.getView().findViewById(R.id.sticker_group_item_gridView);
        assertNotNull(list);
        JobsC.idleFor(100);
        list.getChildAt(list.getChildCount() - items.getData().size()).performClick();
        assertTrue("sticker not downloaded", JobsC.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(AccountManager.getInstance().getLoginAccount().getVideoResourceStoreManager()
                        .getStickerPath(sticker), "config.json").exists();
            }
        }));
        list.getChildAt(list.getChildCount() - items.getData().size()).performClick();
        JobsC.Result<VideoStickerCategoryInfoBean> history = new JobsC.Result<VideoStickerCategoryInfoBean>();
        ResourceController.getInstance().getVideoHistoryStickers(AccountManager.getInstance().getLoginAccount(), history);
        List<VideoStickerBean> kept = history.await().value.stickers;
        assertEquals(sticker.id, kept.get(0).id);
    }
}
