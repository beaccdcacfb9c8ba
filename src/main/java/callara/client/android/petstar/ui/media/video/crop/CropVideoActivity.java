/*
 * Lets the user choose a time range and framing for a local video, crops it, and returns the new
 * file plus a thumbnail to the caller. onSafeCreate reads the path, or finishes if it is empty,
 * and wires up the views. onSafePostCreate loads the video behind a loading dialog, which
 * onPrepared dismisses; the first prepare also hands the duration to the crop view. Starting
 * playback drives the selection animation, and dragging the selection shows a thumbnail preview,
 * then seeks. Done runs one of two VideoController crop calls, then a thumbnail request, and only
 * then returns "uri" and "thumb". The progress view's visibility serves as the "cropping" flag.
 */
package callara.client.android.petstar.ui.media.video.crop;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.VideoController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.controller.core.ProgressListener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.crop.widget.CropVideoLayout;
import callara.client.android.petstar.ui.media.video.crop.widget.CropView;
import callara.client.android.petstar.ui.media.video.crop.widget.VideoCropProgressView;
import callara.client.android.petstar.ui.media.video.record.widget.BaseVideoView;
import callara.client.android.petstar.ui.media.video.record.widget.ScaleManager;
import callara.client.android.petstar.ui.media.video.record.widget.VideoCropView;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ScreenUtils;

import java.io.File;

/**
 * 裁剪视频
 */

public class CropVideoActivity extends PetstarActivity {
    /**
     * Number of 40 dp preview cells that fit across the screen, computed once when the class
     * loads. For example, 1080 px at 3x density gives 1080 / 120 = 9; integer division drops any
     * remainder.
     */
    public static int _preViewCount = ScreenUtils.getScreenWidth(BaseApplication.app) / ScreenUtils.dp2px(BaseApplication.app, 40);

    private DialogUtils mDialogUtils;
    private CropVideoLayout mVideoLayout;
    private String mVideoPath;
    private VideoCropView mVideoCropView;
    /**
     * Filled from MediaPlayer.getDuration on the first prepare.
     */
    private int mVideoDuration = 0;
    /**
     * Makes loadData run only for the first onPrepared callback.
     */
    private boolean mHasLoad = false;

    /**
     * Its visibility is what isCropping reads to block the back action while a crop is running.
     */
    private VideoCropProgressView mProgress;


    /**
     * A null activity is ignored without error. The "videoPath" key must match what onSafeCreate
     * reads.
     */
    public static void launchForResult(Activity activity, String videoPath, String thumbPath, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, CropVideoActivity.class);
            intent.putExtra("videoPath", videoPath);
            intent.putExtra("thumbPath", thumbPath);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Starts from the fragment, so the result is delivered to the fragment rather than to its
     * activity.
     */
    public static void launchForResult(Fragment fragment, String videoPath, String thumbPath, int requestCode) {
        if (fragment != null) {
            Intent intent = new Intent(fragment.getActivity(), CropVideoActivity.class);
            intent.putExtra("videoPath", videoPath);
            intent.putExtra("thumbPath", thumbPath);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, which happens further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mVideoPath = getIntent().getStringExtra("videoPath");
        // Finishes before the dialog helper and the views exist, which is why finish and
        // onSafeDestroy check for null.
        if (TextUtils.isEmpty(mVideoPath)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_crop_video);
        mDialogUtils = new DialogUtils();

        mProgress = (VideoCropProgressView) findViewById(R.id.crop_progress_view);
        initTitleBar();
        initVideoView();
        initCropView();
        initOtherButton();

    }

    @Override
    public void finish() {
        // The null check covers the early finish in onSafeCreate, which runs before mDialogUtils
        // is created.
        if(mDialogUtils != null) {
            mDialogUtils.dismissDialog(getActivity());
        }
        super.finish();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The loading dialog shown next stays up until onPrepared dismisses it.
        mVideoLayout.setVideoURI(Uri.parse(mVideoPath));
        mDialogUtils.showProgressDialog(getActivity(), getString(R.string.loading), true);
    }

    private void initVideoView() {
        mVideoLayout = (CropVideoLayout) findViewById(R.id.video_layout);
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        // Sets the video area's height equal to the screen width before the first layout pass.
        ll.height = ScreenUtils.getScreenWidth(getContext());

        mVideoLayout.setVideoViewCallBack(new BaseVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {

            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) {
                mVideoCropView.pauseAnim();
            }

            @Override
            public void onStart(MediaPlayer mediaPlayer) {

                // Each playback start restarts the selection animation. When it reports the end of
                // the selected range, the player is paused and sought back to the left edge, so
                // the next play begins at the start of the range.
                mVideoCropView.startCropAnim(new CropView.OnCropVideoPlayListener() {
                    @Override
                    public void onPlayVideoEnd() {
                        resetVideo();
                        mVideoLayout.seekTo((int) mVideoCropView.getLeftOffset());
                    }
                });
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {
            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {
            }

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mDialogUtils.dismissDialog(getActivity());

                // Later prepare callbacks only dismiss the dialog and do not reload the crop view.
                if (!mHasLoad) {
                    mVideoDuration = mediaPlayer.getDuration();
                    mVideoCropView.loadData(mVideoPath, mVideoDuration);
                    mHasLoad = true;
                }
            }
        });

    }

    private void initCropView() {
        mVideoCropView = (VideoCropView) findViewById(R.id.video_crop_view);
        mVideoCropView.setOnCropListener(new CropView.OnCropListener() {
            @Override
            public void onCrop() {
                // While the selection is dragged, playback and animation stop, and a frame at the
                // left offset is shown over the video. The thumbnail call returns a File directly
                // and may return null.
                resetVideo();
                File file = VideoController.getInstance().getVideoThumb(getLoginAccount(), mVideoPath, (int) mVideoCropView.getLeftOffset());
                if (file != null && file.exists()) {
                    mVideoLayout.preView(Uri.fromFile(file));
                }
            }

            @Override
            public void onCropUp() {
                // When the drag is released, the player seeks to the new left edge. The preview is
                // removed 100 ms later, so it covers the player briefly while the seek happens.
                mVideoLayout.seekTo(mVideoCropView.getLeftOffset());
                mVideoLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVideoLayout.hidePreView();
                    }
                }, 100);
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.pet_text_2029));
        titleBar.setTitleViewColor(ContextCompat.getColor(getContext(), R.color.c666666));
        titleBar.setLeftViewIsGone();
        titleBar.setFullScreen(true);
    }

    private void initOtherButton() {
        View done = findViewById(R.id.done);
        View cancel = findViewById(R.id.cancel);
        final ImageView switchMode = (ImageView) findViewById(R.id.switch_mode);
        cancel.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Cancel goes through onBackPressed, so the confirm dialog and the in-progress
                // guard apply to it too.
                onBackPressed();
                addStatistics(2);
            }
        });

        switchMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                addStatistics(3);
                // Toggles between FOCUS_CROP and FIT_CENTER and swaps the icon to match. The mode
                // set here decides which crop call Done makes.
                if (mVideoLayout.getCropMode() == ScaleManager.ScalableType.FOCUS_CROP) {
                    switchMode.setImageResource(R.drawable.picker_camera_video_crop_snap_press);
                    mVideoLayout.setCropMode(ScaleManager.ScalableType.FIT_CENTER);
                } else {
                    switchMode.setImageResource(R.drawable.picker_camera_video_crop_snap_unpress);
                    mVideoLayout.setCropMode(ScaleManager.ScalableType.FOCUS_CROP);
                }
            }
        });

        // When a crop succeeds, a thumbnail of the cropped file is requested, and the result is
        // returned only after that. The progress view stays visible meanwhile, so back remains
        // blocked.
        final Listener<File> cropListener = new Listener<File>() {

            @Override
            public void onNext(Controller controller, final File videoFile) {
                registController(VideoController.getInstance().getVideoThumb(getLoginAccount(), videoFile.getAbsolutePath(), new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File thumb) {
                        mProgress.hideCropVideoProgress();
                        Intent intent = new Intent();
                        // Both extras are string forms of file URIs, so callers need to parse them
                        // back.
                        intent.putExtra("uri", Uri.fromFile(videoFile).toString());
                        intent.putExtra("thumb", Uri.fromFile(thumb).toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // If the thumbnail fails, the progress view is hidden and the activity
                        // stays open without returning the cropped file.
                        mProgress.hideCropVideoProgress();
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                }));


            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
                mProgress.hideCropVideoProgress();

            }
        };

        final ProgressListener cropProgressListener = new ProgressListener() {
            @Override
            public void onProgress(Controller controller, float progress) {
                // Converts the 0 to 1 fraction to a whole percent by truncating, so 0.456 becomes
                // 45.
                mProgress.showCropVideoProgress(String.format(getString(R.string.pet_text_2021),
                        (int) (progress * 100)));
            }
        };

        done.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addStatistics(1);
                // Pauses playback and releases the crop view before cropping. Showing the progress
                // view makes isCropping true, which disables back.
                mVideoLayout.pausePlay();
                mVideoCropView.release();
                mProgress.showCropVideoProgress(getString(R.string.pet_text_2030));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the crop if the activity was destroyed before this runnable ran.
                        if (!isDestroyedActivity()) {
                            // The cast happens before the multiplication, so the fraction is
                            // dropped first: an offset of 2.7 gives 2 * 1000 = 2000.
                            final long begin = (long) mVideoCropView.getLeftOffset() * 1000;
                            final long end = (long) mVideoCropView.getRightOffset() * 1000;

                            // FOCUS_CROP crops using the framing offset from the layout; the other
                            // mode scales to center and passes the background flag.
                            if (mVideoLayout.getCropMode() == ScaleManager.ScalableType.FOCUS_CROP) {
                                registController(VideoController.getInstance().cropVideoWithOffset(getLoginAccount(), mVideoPath, begin, end, (int) mVideoLayout.getCropOffset(), cropListener, cropProgressListener));
                            } else {
                                registController(VideoController.getInstance().cropVideoWithScaleCenter(getLoginAccount(), mVideoPath, begin, end, mVideoLayout.isBlackGround(), cropListener, cropProgressListener));
                            }
                        }
                    }
                }, 500);


            }
        });
    }




    /**
     * Shared by the end-of-range callback and the drag callback, so playback and animation always
     * stop together.
     */
    private void resetVideo() {
        mVideoLayout.pausePlay();
        mVideoCropView.stopAnim();
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        mVideoLayout.pausePlay();
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        mVideoLayout.resumePlay();
    }

    @Override
    protected void onSafeDestroy() {
        // Null when onSafeCreate finished early because the path was empty.
        if (mVideoCropView != null) {
            mVideoCropView.release();
        }
        super.onSafeDestroy();

    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK that comes back to this activity is passed up as RESULT_OK with no extras,
        // and the activity then finishes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while a crop is running. Otherwise it asks for confirmation; the
        // positive button finishes, and the negative button has no callback.
        if (!isCropping()) {
            mDialogUtils.showTwoBtnDialog(getActivity(),
                    getResources().getString(R.string.pet_text_2031),
                    getResources().getString(R.string.pet_text_ok),
                    getResources().getString(R.string.pet_text_802),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    }, null);
        }
    }

    private boolean isCropping() {
        return mProgress.getVisibility() == View.VISIBLE;
    }

    /**
     * The indexes used are 1 for done, 2 for cancel and 3 for switching the mode.
     */
    private void addStatistics(int tabIndex){
        UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_VIDEO_LOCAL_CHOOSE, tabIndex);
    }
}
