/*
 * Plays a moment post's video full screen as a preview. launch passes the post through the intent,
 * and onSafeCreate builds a MediaPlayerImpl with a looping, unmuted, cached VideoModel, hands it
 * with a cover image to the PausePlayVideoView, and starts playback. Any prepare, play or model
 * error deletes the model's cache file and closes the screen, and so does a tap on the root view.
 * onSafeResume restarts playback if it is not running, and onSafeRelease stops the view, detaches
 * it and releases the player.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.video.PausePlayVideoView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.MediaPlayerImpl;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;

public class MomentVideoPostPreviewActivity extends PetstarActivity {
    /**
     * Player shared by the video view and the error callbacks. It stays null when the post extra
     * was missing, which is why the resume and release hooks check it.
     */
    private IYCPlayer mVideoPlayer;
    private PausePlayVideoView mVideoView;

    /**
     * Does nothing for a null activity. The extra key "post" must match the key read in
     * onSafeCreate.
     */
    public static void launch(Activity activity, MomentPostBean share) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentVideoPostPreviewActivity.class)
                    .putExtra("post", share));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        MomentPostBean momentsPost = (MomentPostBean) getIntent().getSerializableExtra("post");
        // Without a post there is nothing to preview, so the screen closes before any view or
        // player is created, and mVideoPlayer and mVideoView stay null.
        if (momentsPost == null) {
            finish();
        } else {
            // The window feature and the fullscreen flag are set before setContentView, because
            // Android rejects requestWindowFeature once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_video_moments_post_preview);

            mVideoPlayer = new MediaPlayerImpl(this);
            mVideoPlayer.addYCPlayCallback(new YCPlayListener() {
                @Override
                public void onStartPrepare(AbsPlayer player) {
                }

                @Override
                public void onPrepared(AbsPlayer player) {
                }

                // Each failure path here and below does the same two steps: delete the current
                // model's cache file, then close the preview.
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
                public void onStartPlaying(AbsPlayer player) {
                }

                @Override
                public void onPausePlaying(AbsPlayer player) {
                }

                @Override
                public void onStopPlaying(AbsPlayer player) {
                }

                @Override
                public void onPlayError(AbsPlayer player, int errorCode, int extra) {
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

                @Override
                public void onVideoModelError(AbsPlayer player) {
                    mVideoPlayer.getVideoModel().deleteCacheFile();
                    finish();
                }
            });

            // The post's big image URL is the model's cover. The model plays with sound, loops,
            // and reads through the app's video cache proxy.
            VideoModel videoModel = new VideoModel(momentsPost.getVideoUrl(), momentsPost.getBigImageUrl(getContext()));
            videoModel.needMute(false)
                    .looping(true)
                    .cache(BaseApplication.appLike.getVideoCacheProxy());
            mVideoPlayer.setVideoModel(videoModel);

            // This image view is created in code rather than taken from the layout. It loads the
            // same big image and is handed to the video view in setup.
            FrescoImageView frescoImageView = new FrescoImageView(this);
            frescoImageView.setImageURI(momentsPost.getBigImageUrl(getContext()));

            mVideoView = (PausePlayVideoView) findViewById(R.id.play_video_view);
            mVideoView.clickStopPlay(false);
            mVideoView.setup(this, mVideoPlayer, frescoImageView);
            mVideoView.startPlay();

            View rootView = findViewById(R.id.root);
            // A tap anywhere on the root view closes the preview.
            rootView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // The null check covers the case where onSafeCreate finished early. Playback restarts only
        // when it is not already running.
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.startPlay();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Teardown order matters. Playback stops first, then the view is unbound from the player
        // and cover by passing nulls. The model and callbacks are cleared before stopAndRelease,
        // so none of the error listeners above run during the release.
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
