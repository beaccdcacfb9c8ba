/*
 * Plays the video of a ShareBean, passed as a Serializable extra, full screen and on a loop. The
 * screen finishes at once when the extra is missing or is not a video. onSafeCreate builds an
 * IJKMediaPlayerImpl with a cached, unmuted VideoModel, hands it and a cover image to
 * PausePlayVideoView and starts playback. onSafeResume restarts playback if it stopped, and
 * onSafeRelease stops, detaches and releases everything. A model, prepare or play error deletes
 * the video's cache file and closes the screen, and a tap on the root view also closes it.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.video.PausePlayVideoView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;

public class ShareVideoPreviewActivity extends PetstarActivity {
    /**
     * Created only when the extra holds a video. It stays null otherwise, which is why the
     * lifecycle methods check it.
     */
    private IYCPlayer mVideoPlayer;
    private PausePlayVideoView mVideoView;

    public static void launch(Activity activity, ShareBean share) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareVideoPreviewActivity.class).putExtra("share", share));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        final ShareBean share = (ShareBean) getIntent().getSerializableExtra("share");
        if (share != null && share.isVideo()) {
            // The window feature is requested before setContentView because Android rejects
            // feature requests once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_video_share_preview);

            mVideoPlayer = new IJKMediaPlayerImpl(this);
            mVideoPlayer.addYCPlayCallback(new YCPlayListener() {
                @Override
                public void onVideoModelError(AbsPlayer player) {
                    // Model, prepare and play errors all take this same path: first the cached
                    // file for the model is deleted, then the screen finishes.
                    mVideoPlayer.getVideoModel().deleteCacheFile();
                    finish();
                }

                @Override
                public void onStartPrepare(AbsPlayer player) {

                }

                @Override
                public void onPrepared(AbsPlayer player) {

                }

                @Override
                public void onPrepareError(AbsPlayer player, Exception e) {
                    mVideoPlayer.getVideoModel().deleteCacheFile();
                    finish();
                }

                @Override
                public void onVideoSizeChanged(AbsPlayer player, int width, int height) {

                }

                @Override
                public void onBufferingUpdate(AbsPlayer player, int percent) {

                }

                @Override
                public void onInfo(int what, int extra) {

                }

                @Override
                public void onStartPlaying(AbsPlayer absPlayer) {

                }

                @Override
                public void onPausePlaying(AbsPlayer player) {

                }

                @Override
                public void onStopPlaying(AbsPlayer player) {

                }

                @Override
                public void onPlayError(AbsPlayer player, int what, int extra) {
                    mVideoPlayer.getVideoModel().deleteCacheFile();
                    finish();
                }

                @Override
                public void onCompletion(AbsPlayer player) {

                }

                @Override
                public void onStartSeek(AbsPlayer player) {

                }

                @Override
                public void onSeekComplete(AbsPlayer player) {

                }
            });

            // The big image URL is passed with the video URL. It is also loaded into the cover
            // view below. Sound stays on, playback loops, and the data is routed through the
            // application's video cache proxy.
            VideoModel videoModel = new VideoModel(share.getVideoUrl(), share.getBigImageUrl(getContext()));
            videoModel.needMute(false).looping(true).cache(BaseApplication.appLike.getVideoCacheProxy());
            mVideoPlayer.setVideoModel(videoModel);

            // The cover view is created in code rather than taken from the layout, and is passed
            // to setup as its third argument.
            FrescoImageView imageView = new FrescoImageView(ShareVideoPreviewActivity.this);
            imageView.setImageURI(share.getBigImageUrl(getContext()));

            mVideoView = (PausePlayVideoView) findViewById(R.id.play_video_view);
            mVideoView.clickStopPlay(false);
            mVideoView.setup(ShareVideoPreviewActivity.this, mVideoPlayer, imageView);
            mVideoView.startPlay();

            View root = findViewById(R.id.root);
            root.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // mVideoView is non-null only when the video branch of onSafeCreate ran, so this does
        // nothing after an early finish.
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.startPlay();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Playback stops first, then the view is detached from the activity and player, and only
        // then is the player's model cleared, its callbacks removed and the player released.
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlay();
            }
            mVideoView.setup(null, null, null);
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.setVideoModel(null);
            mVideoPlayer.clearYCPlayCallback();
            mVideoPlayer.stopAndRelease();
        }
    }
}
