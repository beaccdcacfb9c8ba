/*
 * Plays an adoption post's video full screen, looping and with sound. It is started through
 * launch, which passes the post as the serializable "post" extra. onSafeCreate finishes at once
 * unless that post is present and is a video. Otherwise it builds a player from the post's video
 * URL and large image URL, with caching through the application's video cache proxy, hands the
 * player to a PausePlayVideoView and starts playback. A prepare, model or play error deletes the
 * cached file and closes the screen, and so does a tap on the root view. Resuming restarts
 * playback that has stopped, and onSafeRelease stops, detaches and releases the player.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptDetailBean;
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

public class AdoptVideoPostPreviewActivity extends PetstarActivity {
    private IYCPlayer mVideoPlayer;
    private PausePlayVideoView mVideoView;

    /**
     * A null activity is ignored. The post travels as a Serializable extra, and onSafeCreate reads
     * it back under the same "post" key.
     */
    public static void launch(Activity activity, AdoptDetailBean post) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AdoptVideoPostPreviewActivity.class)
                    .putExtra("post", post));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        AdoptDetailBean post = (AdoptDetailBean) getIntent().getSerializableExtra("post");

        if (post == null || !post.isVideo()) {
            finish();
        } else {
            // Window features must be requested before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.activity_video_moments_post_preview);

            // This player belongs to this screen and is released in onSafeRelease.
            mVideoPlayer = new MediaPlayerImpl(this);
            mVideoPlayer.addYCPlayCallback(new YCPlayListener() {
                @Override
                public void onStartPrepare(AbsPlayer player) {

                }

                @Override
                public void onPrepared(AbsPlayer player) {

                }

                @Override
                public void onPrepareError(AbsPlayer player, Exception e) {
                    // The cached copy is deleted before closing, so a bad cached file is not
                    // played again on the next open.
                    mVideoPlayer.getVideoModel().deleteCacheFile();
                    finish();
                }

                @Override
                public void onVideoModelError(AbsPlayer player) {
                    mVideoPlayer.getVideoModel().deleteCacheFile();
                    finish();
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

                @Override
                public void onVideoSizeChanged(AbsPlayer player, int width, int height) {

                }
            });

            // The same large-image URL serves as the model's second argument and as the cover
            // image set below.
            VideoModel videoModel = new VideoModel(post.getVideoUrl(), post.getBigImageUrl(getContext()));
            videoModel.needMute(false)
                    .looping(true)
                    .cache(BaseApplication.appLike.getVideoCacheProxy());
            mVideoPlayer.setVideoModel(videoModel);

            // The cover view is built in code and given to the video view through setup, not taken
            // from the layout.
            FrescoImageView coverView = new FrescoImageView(this);
            coverView.setImageURI(post.getBigImageUrl(getContext()));
            mVideoView = ((PausePlayVideoView) findViewById(R.id.play_video_view));
            mVideoView.clickStopPlay(false);
            mVideoView.setup(this, mVideoPlayer, coverView);
            mVideoView.startPlay();

            View rootView = findViewById(R.id.root);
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
        // mVideoView stays null when onSafeCreate finished early, so resuming then does nothing.
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.startPlay();
        }
    }

    /**
     * Playback is stopped and the view detached before the player is released. The model and
     * callbacks are cleared first, so the error handlers can no longer call finish while the
     * player is torn down.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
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
