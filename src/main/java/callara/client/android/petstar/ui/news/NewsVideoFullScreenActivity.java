/*
 * Plays one video full screen, starting from a position passed in the launch intent. A player is
 * built with a cached VideoModel and seeks to that position once it is prepared. On a mobile
 * connection, http sources are blocked until the user agrees in a dialog; agreeing sets a shared
 * flag and runs setVideoView again. Back stops a playing video first; otherwise it posts a close
 * event carrying the position in seconds and finishes.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.NewsWebViewVideoCloseEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;
import callara.client.android.video.player.view.PlayerView;

public class NewsVideoFullScreenActivity extends PetstarActivity {

    private String mVideoUrl;
    private IYCPlayer mYCPlayer;
    private PlayerView mVideoView;
    /**
     * Start offset from the intent; it is passed unchanged to seekTo once the player is prepared.
     */
    private int mCurrentTime;


    /**
     * A null activity launches nothing.
     */
    public static void launch(Activity activity, String videoUrl, int currentTime) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewsVideoFullScreenActivity.class);
            intent.putExtra("videoUrl", videoUrl);
            intent.putExtra("currentTime", currentTime);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_news_videos_full_screen);
        mVideoUrl = getIntent().getStringExtra("videoUrl");
        mCurrentTime = getIntent().getIntExtra("currentTime", 0);
        // A missing or empty URL closes the screen at once; the return keeps setVideoView from
        // running with no URL and no view.
        if (StringUtils.isEmpty(mVideoUrl)) {
            finish();
            return;
        }
        mVideoView = (PlayerView) findViewById(R.id.video_player);
        setVideoView();
    }

    private void showPlayTipDialog() {
        getDialogModule().showTwoButtonDialog(getString(R.string.using_mobil_net_are_u_sure), getString(R.string.continue_play), getString(R.string.stop_play)
                , new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The flag is static on NewsMainFragment, so this consent also applies to
                        // the other screens that read it.
                        NewsMainFragment.isPlayVideoInMobileNet = true;
                        setVideoView();
                    }
                }, null);
    }

    private void setVideoView() {
        // The first call creates the player and its source; a later call, after consent, stops and
        // releases the existing player and clears its callbacks before the view is set up again.
        if (mYCPlayer == null) {
            mYCPlayer = new IJKMediaPlayerImpl(getActivity());
            mYCPlayer.addYCPlayCallback(new YCPlayListener() {

                @Override
                public void onStartPrepare(AbsPlayer ycPlayer) {

                }


                @Override
                public void onPrepared(AbsPlayer ycPlayer) {

                    // Seeks only for a positive offset; the default 0 plays from the start.
                    if (mCurrentTime > 0) {
                        ycPlayer.seekTo(mCurrentTime);
                    }
                }

                @Override
                public void onVideoModelError(AbsPlayer ycPlayer) {

                }

                @Override
                public void onPrepareError(AbsPlayer ycPlayer, Exception exception) {

                }

                @Override
                public void onVideoSizeChanged(AbsPlayer ycPlayer, int width, int height) {

                }

                @Override
                public void onBufferingUpdate(AbsPlayer ycPlayer, int percent) {

                }

                @Override
                public void onInfo(int what, int extra) {

                }

                @Override
                public void onStartPlaying(AbsPlayer ycPlayer) {

                }

                @Override
                public void onPausePlaying(AbsPlayer ycPlayer) {

                }

                @Override
                public void onStopPlaying(AbsPlayer ycPlayer) {

                }

                @Override
                public void onPlayError(AbsPlayer ycPlayer, int errCode, int extra) {

                }

                @Override
                public void onCompletion(AbsPlayer ycPlayer) {

                }

                @Override
                public void onStartSeek(AbsPlayer ycPlayer) {

                }

                @Override
                public void onSeekComplete(AbsPlayer ycPlayer) {

                }
            });

            VideoModel videoModel = new VideoModel(mVideoUrl, null);
            // The source is routed through the application's video cache proxy before the player
            // receives it.
            videoModel.cache(BaseApplication.appLike.getVideoCacheProxy());
            mYCPlayer.setVideoModel(videoModel);
        } else {
            mYCPlayer.stopAndRelease();
            mYCPlayer.clearYCPlayCallback();
        }
        mVideoView.setup(getActivity(), mYCPlayer, new PlayerView.YCPlayerViewCallback() {
            @Override
            public boolean canPlay(String videoModel) {
                boolean canPlay = true;
                // Only sources that start with "http" are checked. On a mobile connection
                // without the shared permission, playback is refused and the prompt is shown.
                if (videoModel.startsWith("http") && NetworkUtils.isMobileConnected(getActivity())
                        && !NewsMainFragment.isPlayVideoInMobileNet) {
                    canPlay = false;
                    showPlayTipDialog();
                }
                return canPlay;
            }

            @Override
            public View getThumbView() {
                // No thumbnail view is supplied.
                return null;
            }
        });

    }


    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The player may not exist if the URL was empty and onSafeCreate finished early.
        if (mYCPlayer != null) {
            mYCPlayer.stopAndRelease();
            mYCPlayer.clearYCPlayCallback();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press while a video is playing only stops it; the next press, when
        // nothing is playing, reports the position and leaves.
        if (mYCPlayer != null && mYCPlayer.isPlaying()) {
            mYCPlayer.stopAndRelease();
        } else {
            // The position is divided by 1000 and truncated, e.g. 65400 gives 65; without a player
            // it is 0.
            NewsWebViewVideoCloseEvent newsWebViewVideoCloseEvent = new NewsWebViewVideoCloseEvent(mYCPlayer != null ? (int) (mYCPlayer.getCurrentPosition() / 1000) : 0);
            EventBusUtil.getInstance().getCommonEventBus().post(newsWebViewVideoCloseEvent);
            super.onBackPressed();
        }
    }
}
