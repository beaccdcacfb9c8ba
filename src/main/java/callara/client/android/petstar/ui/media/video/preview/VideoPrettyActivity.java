/*
 * Hosts the video beautify screen: a preview fragment on top, a tools bar, and a sliding-up panel
 * whose ViewFlipper switches between filter, sticker and music tabs. Tool clicks pick the flipper
 * child and decide whether the panel may be dragged, and each tab fragment reports its choice back
 * here. The activity then forwards that choice to the preview fragment, which holds the model that
 * is later rendered. The title bar's right button pauses playback, renders the model with
 * VideoRender while showing progress, and returns the produced file to the caller. Red-dot events
 * from two event buses update the tools fragment flags between post-create registration and
 * release.
 */
package callara.client.android.petstar.ui.media.video.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import de.greenrobot.common.io.FileUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.library.entity.Media;
import callara.client.android.library.events.message.BgMusicMsgChangeEvent;
import callara.client.android.library.events.message.DynamicStickersRedDotMsgChangeEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.media.video.crop.widget.VideoCropProgressView;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoFiltersFragment;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoMusicFragment;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoPrettifyToolsFragment;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoPrettyFragment;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoStickerFragment;
import callara.client.android.petstar.ui.media.video.preview.model.BackgroundMusicModel;
import callara.client.android.petstar.ui.media.video.preview.model.FilterModel;
import callara.client.android.petstar.ui.media.video.preview.model.PreviewVideoModel;
import callara.client.android.petstar.ui.media.video.preview.model.StickerResourceBean;
import callara.client.android.petstar.ui.media.video.preview.render.VideoRender;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.uilibrary.slidinguppanel.SlidingUpPanelLayout;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the listener of every tab fragment so all selections meet in one place and reach
 * mVideoPrettyFragment.
 */
public class VideoPrettyActivity extends PetstarActivity implements VideoPrettifyToolsFragment.PrettifyToolsFragmentListener
        , VideoFiltersFragment.FiltersFragmentListener
        , VideoStickerFragment.StickerFragmentListener
        , VideoMusicFragment.MusicFragmentListener  {


    /**
     * Created in initView; its show/hide calls follow the panel state so the tools bar is hidden
     * while a tab panel is open.
     */
    private VideoPrettifyToolsFragment mVideoPrettifyToolsFragment;
    private VideoFiltersFragment mVideoFiltersFragment;
    private VideoStickerFragment mVideoStickerFragment;
    private VideoMusicFragment mVideoMusicFragment;
    /**
     * Owns playback and the PreviewVideoModel that filters, stickers and music are applied to and
     * that the export renders.
     */
    private VideoPrettyFragment mVideoPrettyFragment;
    /**
     * Shown while rendering; onBackPressed ignores back while it is showing.
     */
    private VideoCropProgressView mProgressView;

    /**
     * Child indices 0, 1 and 2 are selected by onClickFilters, onClickStickers and onClickMusic
     * respectively.
     */
    private ViewFlipper mContentViewFlipper;
    /**
     * Dragging is enabled only on the sticker tab once its fragment is set up, or after a sticker
     * group is chosen.
     */
    private SlidingUpPanelLayout mPanelLayout;

    /**
     * Read from the "filePath" extra and handed to the preview fragment under the key "path".
     */
    private String mPath;

    /**
     * Tags the launch with launchType 1 and also carries the caller's extras under "params";
     * launchType later decides whether statistics are sent.
     */
    public static Intent getLaunchIntentToShare(Activity activity, String filePath,String thumbPath, Bundle extras) {
        Intent intent = new Intent(activity, VideoPrettyActivity.class);
        intent.putExtra("launchType", 1);
        intent.putExtra("filePath", filePath);
        intent.putExtra("thumb",thumbPath);
        intent.putExtra("params", extras);
        return intent;
    }

    /**
     * Same keys as the share intent but with launchType 2 and no "params" bundle.
     */
    public static Intent getLaunchIntentToPicker(Activity activity, String filePath, String thumbPath) {
        Intent intent = new Intent(activity, VideoPrettyActivity.class);
        intent.putExtra("launchType", 2);
        intent.putExtra("filePath", filePath);
        intent.putExtra("thumb",thumbPath);
        return intent;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the window setup
        // comes first in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // onSaveInstanceState always writes isRecycle true, so any recreation from saved state
        // finishes at once instead of rebuilding the editing session.
        if(savedInstanceState !=null && savedInstanceState.getBoolean("isRecycle",false)){
            //界面回收重新进入才执行此代码
            finish();
        }else {
            mPath = getIntent().getStringExtra("filePath");
            // A null or empty path finishes, and the return skips setContentView and initView, so
            // the views and fragments are never created.
            if (TextUtils.isEmpty(mPath)) {
                finish();
                return;
            }
            LogUtils.d("demo", "filePath--->" + mPath);
            setContentView(R.layout.activity_preview);
            initView();
            initTitleBar();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This flag is what onSafeCreate checks to detect a recreated instance.
        outState.putBoolean("isRecycle",true);
    }

    /**
     * The left button routes through onBackPressed, so an open panel collapses first instead of
     * leaving the screen.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setFullScreen(true);
        titleBar.setLeftView(getString(R.string.cancel));
        titleBar.setRightView(getString(R.string.pet_text_1024));
        titleBar.setLeftViewTextColor(getResources().getColor(R.color.c464646));
        titleBar.setRightViewTextColor(getResources().getColor(R.color.vi));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mVideoPrettyFragment != null) {
                    // Playback is paused before the model is read and handed to a new VideoRender
                    // for processing.
                    mVideoPrettyFragment.pause();

                    PreviewVideoModel previewVideoModel = mVideoPrettyFragment.getVideoPreviewModel();

                    VideoRender videoRender = new VideoRender(VideoPrettyActivity.this, previewVideoModel);
                    videoRender.processVideo(new VideoRender.ProcessListener() {
                        @Override
                        public void onStart() {
                            mProgressView.showCropVideoProgress(getString(R.string.video_handle));
                        }

                        @Override
                        public void onProgress(int progress) {
                            // The percentage is appended to the base label, e.g. progress 45 shows
                            // the label followed by "45%".
                            mProgressView.showCropVideoProgress(getString(R.string.video_handle) + progress + "%");
                        }

                        @Override
                        public void onComplete(File video, File thumb) {
                            // Wraps the output as a single ChoiceMedia with mime "video/mp4",
                            // source "camera" and the current time, and returns it under "datas"
                            // with RESULT_OK.
                            LinkedList<GalleryFragment.ChoiceMedia> choiceImageMedias = new LinkedList<>();
                            GalleryFragment.ChoiceMedia choiceMedia = new GalleryFragment.ChoiceMedia(new Media(video.getPath(), thumb.getPath(), "camera", System.currentTimeMillis(), "video/mp4", 0));
                            choiceMedia.isLocalVideo = false;
                            choiceImageMedias.add(choiceMedia);

                            Intent intent = new Intent();
                            intent.putExtra("datas", choiceImageMedias);
                            setResult(RESULT_OK, intent);
                            finish();

                            // finish() does not destroy the activity immediately, so hiding the
                            // progress view after it still runs on a live view.
                            mProgressView.hideCropVideoProgress();
                        }

                        @Override
                        public void onFail(ClientException exception) {
                            mProgressView.hideCropVideoProgress();
                            ToastUtils.show(getApplicationContext(), exception.getDetail());
                            ExceptionLogUtils.postCatchedException("Video", exception.getDetail());
                        }
                    });

                }
            }
        });
    }

    private void initView() {
        // Each fragment is created and given its listener before being committed, so callbacks
        // into this activity are wired by the time it attaches.
        Bundle bundle = new Bundle();
        bundle.putString("path", mPath);
        mVideoPrettyFragment = new VideoPrettyFragment();
        mVideoPrettyFragment.setArguments(bundle);

        mVideoPrettifyToolsFragment = new VideoPrettifyToolsFragment();
        mVideoPrettifyToolsFragment.setPrettifyToolsFragmentListener(this);

        mVideoFiltersFragment = new VideoFiltersFragment();
        mVideoFiltersFragment.setFiltersFragmentListener(this);

        mVideoStickerFragment = new VideoStickerFragment();
        mVideoStickerFragment.setStickersFragmentListener(this);

        mVideoMusicFragment = new VideoMusicFragment();
        mVideoMusicFragment.setMusicFragmentListener(this);

        mProgressView = (VideoCropProgressView) findViewById(R.id.progress_view);
        // Five separate transactions are committed; commit is asynchronous, so the fragments
        // attach after this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.video_pretty_layout, mVideoPrettyFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.prettify_content_tab1, mVideoFiltersFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.prettify_content_tab2, mVideoStickerFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.prettify_content_tab3, mVideoMusicFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.video_prettify_tools_fragment, mVideoPrettifyToolsFragment).commit();

        mContentViewFlipper = (ViewFlipper) findViewById(R.id.prettify_content_switcher);
        mPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Only collapse and expand matter: collapsing brings the tools bar back, expanding hides
        // it and pauses playback; slide, anchor and hide are ignored.
        mPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelCollapsed(View panel) {
                mVideoPrettifyToolsFragment.show();
            }

            @Override
            public void onPanelExpanded(View panel) {
                mVideoPrettifyToolsFragment.hide();
                mVideoPrettyFragment.pause();
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });
    }

    /**
     * Forces any non-collapsed state (expanded, anchored or hidden) back to collapsed and shows
     * the tools bar; does nothing when already collapsed.
     */
    public void closeStickersPanel() {
        if (mPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            mVideoPrettifyToolsFragment.show();
        }
    }

    @Override
    public void onClickFilters() {
        closeStickersPanel();
        // The filter tab never drags the panel, so the panel can only slide up from the sticker
        // tab.
        mPanelLayout.setEnabled(false);
        mContentViewFlipper.setDisplayedChild(0);
    }

    @Override
    public void onClickStickers() {
        closeStickersPanel();
        // Dragging is allowed only once the sticker fragment reports it has been set up.
        mPanelLayout.setEnabled(mVideoStickerFragment.hasSetup());
        mContentViewFlipper.setDisplayedChild(1);
        // When the stored flag for the logged-in account is true, the sticker fragment reloads its
        // remote groups.
        if (RedDotMsgPreferencesStore.getDynamicStickersIsShowed(getLoginAccount())) {
            //点击贴纸按钮
            mVideoStickerFragment.initRemoteStickerGroups(true);
        }
    }

    @Override
    public void onClickMusic() {
        closeStickersPanel();
        mPanelLayout.setEnabled(false);
        mContentViewFlipper.setDisplayedChild(2);
        // Same flag-driven reload as the sticker tab, using the background music flag.
        if (RedDotMsgPreferencesStore.getBgMusicIsShowed(getLoginAccount())) {
            mVideoMusicFragment.initRemoteMusicGroups(true);
        }
    }

    @Override
    public void onChoiceFilter(FilterModel filterModel, boolean isInit) {
        mVideoPrettyFragment.setFilter(filterModel);
        // isInit marks the fragment's initial selection, which is applied to the preview but not
        // counted in statistics.
        if(!isInit){
            addStatistics(UmengStatistics.PREVIEW_CHOICE_FILTER, filterModel.id);
        }
    }

    @Override
    public void onChoiceSticker(VideoStickerBean videoStickerBean) {
        // The statistic is sent before loading, so a choice is counted even when its config fails
        // to load.
        addStatistics(UmengStatistics.PREVIEW_CHOICE_STICKER, videoStickerBean.id);
        String rootPath = getLoginAccount().getVideoResourceStoreManager().getStickerPath(videoStickerBean);
        try {
            // Each sticker directory holds a config.json; the parsed bean gets the directory as
            // its path so the preview can resolve the sticker's files.
            String jsonPath = rootPath + File.separator + "config.json";
            StickerResourceBean stickerResourceBean = checkJsonData(jsonPath);
            stickerResourceBean.path = rootPath;
            mVideoPrettyFragment.addSticker(stickerResourceBean);

        } catch (ClientException e) {
            ExceptionLogUtils.postCatchedException("Video","onChoiceSticker",e);
            ToastUtils.show(getContext(),e.getMessage());
        }
    }


    /**
     * Throws ClientException when the file does not exist or reading fails; otherwise parses the
     * UTF-8 text into a StickerResourceBean with Gson.
     */
    private StickerResourceBean checkJsonData(String jsonPath) throws ClientException {
        File file = new File(jsonPath);
        if (!file.exists()) {
            throw new ClientException("文件不存在");
        }

        String data = null;
        try {
            data = FileUtils.readUtf8(file);
        } catch (IOException e) {
            e.printStackTrace();
            ClientException exception = new ClientException("文件读取失败");
            exception.setException(exception);
            throw exception;
        }
        return GsonUtils.getInstance().parse(StickerResourceBean.class, data);
    }


    @Override
    public void onChoiceStickerGroup() {
        // The tools bar hides at once, while the panel is enabled and anchored 300 ms later, and
        // only if it is still collapsed, so a state the user set in between is kept.
        mPanelLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPanelLayout.setEnabled(true);
                if (mPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                }
            }
        }, 300);

        mVideoPrettifyToolsFragment.hide();
    }

    @Override
    public void onCreateScrollableView(View scrollableView) {
        // Lets the sliding panel know which child view scrolls, so scrolling inside it and
        // dragging the panel can be told apart.
        mPanelLayout.setScrollableView(scrollableView);
    }

    @Override
    public void onChoiceMusic(VideoMusicBean videoMusicBean) {
        addStatistics(UmengStatistics.PREVIEW_CHOICE_MUSIC, videoMusicBean.id);
        // A non-default bean becomes a BackgroundMusicModel whose path comes from the account's
        // resource store; the default bean clears the music by passing null.
        if (!videoMusicBean.isDefault()) {
            BackgroundMusicModel backgroundMusicModel = new BackgroundMusicModel();
            backgroundMusicModel.id = videoMusicBean.id;
            backgroundMusicModel.name = videoMusicBean.name;
            backgroundMusicModel.icon = videoMusicBean.icon;
            String musicPath = getLoginAccount().getVideoResourceStoreManager().getMusicFilePath(videoMusicBean);
            backgroundMusicModel.path = musicPath;
            mVideoPrettyFragment.setBackgroundMusic(backgroundMusicModel);
        } else {
            //切换成无背景音乐
            mVideoPrettyFragment.setBackgroundMusic(null);
        }

    }

    /**
     * Returns true only when it actually collapsed the panel; the tools bar then reappears through
     * the onPanelCollapsed listener.
     */
    public boolean hidePanel() {
        boolean isConsume = false;
        if (mPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            isConsume = true;
        }
        return isConsume;
    }


    @Override
    public void onBackPressed() {
        // Back first collapses an open panel; otherwise it is ignored while rendering progress is
        // showing, and only then does the normal back run.
        if (!hidePanel()) {
            if (mProgressView == null || !mProgressView.isShowing()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a started activity, whatever the request code, ends this screen with
        // RESULT_OK and no data.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void addStatistics(final int event,long type) {
        // Only launchType 1 or 2 sends the event; a missing extra reads as 0 and sends nothing.
        // The launch type is passed along as the event's extra value.
        switch (getIntent().getIntExtra("launchType", 0)) {
            case 1:
            case 2:
                UmengStatistics.addStatisticEvent(event, type,getIntent().getIntExtra("launchType", 0));
                break;
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration on both buses here is paired with unregistration in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    /**
     * 动态贴纸红点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicStickersRedDotMsgChangeEvent event) {
        // Events arriving after destruction are dropped, so the tools fragment is not touched on a
        // dead screen.
        if (!isDestroyedActivity()) {
            setStickersFlag();
        }
    }

    private void setStickersFlag() {
        // The null check covers an event that arrives when initView never ran, such as after an
        // early finish.
        if (mVideoPrettifyToolsFragment != null) {
            mVideoPrettifyToolsFragment.setStickersFlag();
        }
    }

    /**
     * 背景音乐红点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BgMusicMsgChangeEvent event) {
        // Same destruction guard as the sticker event, updating the music red dot instead.
        if (!isDestroyedActivity()) {
            setMusicFlag();
        }
    }

    private void setMusicFlag() {
        if (mVideoPrettifyToolsFragment != null) {
            mVideoPrettifyToolsFragment.setMusicFlag();
        }

    }
}
