/*
 * Shows a topic's cover image and, for video topics, plays the attachment inline over it. setup
 * binds a TopicBean and wires either the play icon and sound checkbox (video) or a click on the
 * cover that opens the image viewer (not video). A tap on the play icon either creates the player
 * or stops and resets the existing one. It then attaches a callback listener that shows and hides
 * the progress bar, play icon and cover as playback starts, pauses, stops, completes or fails, and
 * starts playback in the video view. Sound state lives in the static DynamicMainFragment.isMute,
 * so it is shared with other code that reads that field, and setup has to run before playback
 * because playback reads mTopicBean.
 */
package callara.client.android.petstar.ui.dynamic.moments.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.show.DynamicMainFragment;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.video.PausePlayVideoView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.PetstarProgressBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;
import callara.client.android.video.player.view.YCTextureView;

public class TopicVideoView extends RelativeLayout {
	private TopicBean mTopicBean;
	private FrescoImageView videoThumbImageView;//视频封面
	private IYCPlayer mVideoPlayer;
	private PausePlayVideoView videoView;
	private ImageView playIconView;
	private PetstarProgressBar videoProgressView;
	private static boolean isMute = true;
	private CheckBox volumeCheckView;

	public TopicVideoView(Context context) {
		super(context);
		// In layout editor previews nothing is inflated or bound, so the view draws empty there.
		if(!isInEditMode()){
			initView();
		}
	}

	public TopicVideoView(Context context, AttributeSet attrs) {
		super(context,attrs);
		if(!isInEditMode()){
			initView();
		}
	}

	private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.topic_detail_video_model, this);
		videoThumbImageView = (FrescoImageView) this.findViewById(R.id.thumb);
		videoThumbImageView.setDraweeHierarchy(ScalingUtils.ScaleType.FIT_XY, R.color.eeeeee, R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER);
		videoView = (PausePlayVideoView) this.findViewById(R.id.play_video_view);
		videoView.clickStopPlay(true);
		videoProgressView = (PetstarProgressBar)this.findViewById(R.id.circleProgressBar);
		playIconView = (ImageView)this.findViewById(R.id.play);
		volumeCheckView = (CheckBox) this.findViewById(R.id.volumn);
	}

	public void setup(TopicBean bean){
		// Rebinding the same object is ignored, so it neither interrupts playback nor reloads the
		// cover; the comparison is by reference, not by content.
		if(mTopicBean == null || mTopicBean != bean){
			mTopicBean = bean;
			if (mTopicBean.isVideo()) {
				// A video still playing from the previous bean is stopped through playVideoError,
				// which also deletes that video's cache file and brings back the cover and play
				// icon.
				if (isVideoPlaying()) {
					playVideoError();
                }
                playIconView.setVisibility(VISIBLE);
                videoView.setVisibility(VISIBLE);
				volumeCheckView.setVisibility(View.VISIBLE);
                videoProgressView.setVisibility(View.GONE);
				// The checkbox means sound on, so it is the inverse of mute; it reads the same
				// DynamicMainFragment.isMute that the listener and player use.
				volumeCheckView.setChecked(!DynamicMainFragment.isMute);
				// The checkbox is set before its listener is attached; a listener left over from
				// an earlier video bean may fire, but it only writes back the same mute value.
				playIconView.setOnClickListener(mPlayIconOnClickListener);
				volumeCheckView.setOnCheckedChangeListener (mOnCheckedChangeListener);
				videoThumbImageView.setOnClickListener(null);
			} else {
				playIconView.setVisibility(GONE);
				videoView.setVisibility(GONE);
				videoProgressView.setVisibility(View.GONE);
				volumeCheckView.setVisibility(View.GONE);
				// The checkbox stays in step with the shared mute state even while hidden; any
				// listener still attached here writes back the same value.
				volumeCheckView.setChecked(!DynamicMainFragment.isMute);
				playIconView.setOnClickListener(null);
				volumeCheckView.setOnCheckedChangeListener(null);
				// For a non-video topic the cover itself is the click target.
				videoThumbImageView.setOnClickListener(OnClickImagesListener);
            }
            // Both URLs read imageUrls.get(0); a bean with no images gets no cover.
            Uri newHighImage = UriUtils.parseUri(getBigImageUrl(BaseApplication.app));
            Uri newLowImage = UriUtils.parseUri(getSmallImageUrl());
            videoThumbImageView.setLowImageURI(newHighImage, newLowImage);
        }
    }

    /**
     * This is assigned in an instance initializer, which runs before any constructor body, so the
     * listener exists by the time setup hands it to the cover.
     */
    private OnNotFastClickListener OnClickImagesListener;{
        OnClickImagesListener = new OnNotFastClickListener(){
            @Override
            public void onSafeClickNotFast(View v) {
                // Opens only the first image and counts the click for statistics; a topic without
                // images ignores the tap.
                if (mTopicBean != null && mTopicBean.imageUrls != null && !mTopicBean.imageUrls.isEmpty()){
                    ShowImagesActivity.launch((BaseActivity) getContext(), mTopicBean.imageUrls.get(0).image);
                    UmengStatistics.addStatisticEvent(UmengStatistics.TOPIC_SUMMARY_MEDIA_CLICK, mTopicBean.id);
                }
            }
        };
    }

    private OnNotFastClickListener mPlayIconOnClickListener = new OnNotFastClickListener(){
		@Override
		public void onSafeClickNotFast(View v) {
			// Without a bound topic the tap is ignored; otherwise the click is counted and
			// playback starts.
			if (mTopicBean == null) {
				return;
			}
			UmengStatistics.addStatisticEvent(UmengStatistics.TOPIC_SUMMARY_MEDIA_CLICK, mTopicBean.id);
			playVideo();
		}
	};

	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checked means sound on, so mute is its inverse; the new value is written to the
			// shared field and applied to the video view at once.
			DynamicMainFragment.isMute = !isChecked;
			if (videoView != null) {
				videoView.setMute(DynamicMainFragment.isMute);
			}
		}
	};

	private void playVideo() {
		playVideo(DynamicMainFragment.isMute);
	}

	private void playVideo(boolean mute){
		// A tap while a video is already playing does nothing.
		if (isVideoPlaying()) {
			return;
		}
		DynamicMainFragment.isMute = mute;
		// Syncing the checkbox also fires its listener, which writes the same mute value back and
		// applies it to the video view.
		volumeCheckView.setChecked(!DynamicMainFragment.isMute);
		// The player is created lazily on the first play and then reused. On reuse it is stopped,
		// its old callbacks are removed and its model is cleared, so listeners from the previous
		// run cannot change this run's views.
		if (mVideoPlayer == null) {
			mVideoPlayer = new IJKMediaPlayerImpl((BaseActivity)getContext());
		} else {
			mVideoPlayer.stopAndRelease();
			mVideoPlayer.clearYCPlayCallback();
			mVideoPlayer.setVideoModel(null);
		}
		mVideoPlayer.addYCPlayCallback(new YCPlayListener() {
			// Hides the progress bar, play icon and cover; it is posted 200 ms after playback
			// starts. Every pause, stop, error and completion removes it, so a pending hide cannot
			// hide the play icon after playback has already ended.
			private Runnable mStartPlayRunnable = new Runnable(){
				@Override
				public void run() {
					setProgressVisibility(View.GONE);
					setPlayButtonVisibility(View.GONE);
					setThumbViewVisibility(View.GONE);
				}
			};

			@Override
			public void onStartPrepare(AbsPlayer player) {
                // While the player prepares, the progress bar shows over the cover and the play
                // icon is hidden.
                setProgressVisibility(View.VISIBLE);
                setPlayButtonVisibility(View.GONE);
                setThumbViewVisibility(View.VISIBLE);
            }

			@Override
			public void onPrepared(AbsPlayer player) {
			}

			@Override
			public void onPrepareError(AbsPlayer player, Exception error) {
				videoView.removeCallbacks(mStartPlayRunnable);
				playVideoError();
			}

			@Override
			public void onVideoModelError(AbsPlayer player) {
				videoView.removeCallbacks(mStartPlayRunnable);
				playVideoError();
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
				videoView.postDelayed(mStartPlayRunnable, 200);
			}

			@Override
			public void onPausePlaying(AbsPlayer player) {
				videoView.removeCallbacks(mStartPlayRunnable);
				setProgressVisibility(View.GONE);
				setPlayButtonVisibility(View.VISIBLE);
				setThumbViewVisibility(View.VISIBLE);
			}

			@Override
			public void onStopPlaying(AbsPlayer player) {
				videoView.removeCallbacks(mStartPlayRunnable);
				setProgressVisibility(View.GONE);
				setPlayButtonVisibility(View.VISIBLE);
				setThumbViewVisibility(View.VISIBLE);
			}

            @Override
            public void onPlayError(AbsPlayer player, int framework_err, int impl_err) {
                videoView.removeCallbacks(mStartPlayRunnable);
                playVideoError();
            }

            @Override
			public void onCompletion(AbsPlayer player) {
				videoView.removeCallbacks(mStartPlayRunnable);
				setProgressVisibility(View.GONE);
				setPlayButtonVisibility(View.VISIBLE);
				setThumbViewVisibility(View.VISIBLE);
			}

			@Override
			public void onStartSeek(AbsPlayer player) {

			}

			@Override
			public void onSeekComplete(AbsPlayer player) {

			}
		});
		// The model pairs the attachment with the same cover URL used for the thumbnail, loops,
		// follows the shared mute state and goes through the application's video cache proxy.
		final VideoModel videoModel = new VideoModel(mTopicBean.attachment, getBigImageUrl(BaseApplication.app));
		videoModel.needMute(DynamicMainFragment.isMute).looping(true).cache(BaseApplication.appLike.getVideoCacheProxy());
		mVideoPlayer.setVideoModel(videoModel);
		// The view receives the player after its model and callbacks are in place, and then starts
		// it, fit-centred within its bounds.
		videoView.setup((BaseActivity) getContext(), mVideoPlayer, null, YCTextureView.ScalableType.FIT_CENTER);
		videoView.startPlay();
	}

	/**
	 * 停止播放视频
	 */
	public void stopPlayVideo() {
		// The player object is kept after release, so the next playVideo takes its reuse path
		// instead of creating a new one.
		videoView.stopPlay();
		if(mVideoPlayer != null){
			mVideoPlayer.stopAndRelease();
			mVideoPlayer.clearYCPlayCallback();
			mVideoPlayer.setVideoModel(null);
		}
	}

	/**
	 * Stops the player, deletes the cache file of its current model and brings back the cover and
	 * play icon so the user can tap play again.
	 */
	private void playVideoError(){
		if(mVideoPlayer != null){
			mVideoPlayer.stopAndRelease();
			mVideoPlayer.getVideoModel().deleteCacheFile();
		}
		setProgressVisibility(View.GONE);
		setPlayButtonVisibility(View.VISIBLE);
		setThumbViewVisibility(View.VISIBLE);
	}

	private void setProgressVisibility(int visibilty){
		videoProgressView.setVisibility(visibilty);
	}

	private void setPlayButtonVisibility(int visibilty){
		playIconView.setVisibility(visibilty);
	}

	private void setThumbViewVisibility(int visibilty){
		videoThumbImageView.setVisibility(visibilty);
	}

	private boolean isVideoPlaying() {
		return videoView != null && videoView.isPlaying();
	}

	/**
	 * Picks a WebP variant of the first image by screen width: over 800 px the plain WebP URL, 481
	 * to 800 px the 640 variant, and 480 px or less the 320 variant. For example, a 720 px wide
	 * screen gets the 640 one. A topic with no image passes null to the converter.
	 */
	private String getBigImageUrl(Context context) {
		String url = mTopicBean.hasImage() ? mTopicBean.imageUrls.get(0).image : null;
		if (context.getResources().getDisplayMetrics().widthPixels > 800) {
			url = ImageDisplayer.getWebPPicUrl(url);
		} else if (context.getResources().getDisplayMetrics().widthPixels > 480) {
			url = ImageDisplayer.getWebPWh640PicUrl(url);
		} else {
			url = ImageDisplayer.getWebPWh320PicUrl(url);
		}
		return url;
	}

	/**
	 * Always the 160 variant of the first image; setup passes it to setLowImageURI together with
	 * the larger URL.
	 */
	private String getSmallImageUrl() {
		String url = mTopicBean.hasImage() ? mTopicBean.imageUrls.get(0).image : null;
		url = ImageDisplayer.getWebPWh160PicUrl(url);
		return url;
	}
}
