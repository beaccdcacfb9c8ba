/*
 * Binds one video entry of a list to a holder that shows a thumbnail, a play icon, a loading
 * indicator, a volume toggle and a like heart, and plays the entry's looping video in place.
 * Binding picks a sharp or a light thumbnail depending on network state and wires the taps: one
 * tap on the play icon starts playback, and a double tap asks the subclass to like the entry and
 * shows a heart on success. The auto-play methods measure how much of the video view is on screen
 * and start or stop playback. Playback creates one player per model and reuses it afterwards, and
 * its callbacks switch the overlay views between playing and idle. The mute choice is kept in a
 * static flag on DynamicMainFragment, so every item that plays later reads it.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.autoplay.AutoPlayListItem;
import callara.client.android.petstar.ui.dynamic.DynamicUtils;
import callara.client.android.petstar.ui.dynamic.show.DynamicMainFragment;
import callara.client.android.petstar.ui.video.PausePlayVideoView;
import callara.client.android.support.DeviceYearUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.LoadProgressBarDrawable;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.PetstarProgressBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.UriUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Subclasses supply the reaction to a content click and to a like; the base class handles binding,
 * playback and the heart animation.
 */
public abstract class DynamicSampleVideoModel extends YCEpoxyModelWithHolder<DynamicSampleVideoModel.SampleVideoHolder> implements IYCModel<MediaBean>, AutoPlayListItem {

    /**
     * Selects which of three item layouts getDynamicVideoModelLayoutId returns.
     */
    public enum Mode {
        Full,
        Margin,
        Small
    }

    /**
     * Looks up the item's child views once per inflated layout, so bind and the playback callbacks
     * can reach them without searching the view tree again.
     */
    class SampleVideoHolder extends YCEpoxyHolder {
        private FrescoImageView videoThumbImageView;
        private PausePlayVideoView videoView;
        private PetstarProgressBar videoProgressView;
        private ImageView playIconView;
        private CheckBox volumeCheckView;
        private ImageView likeIconView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            videoThumbImageView = (FrescoImageView) itemView.findViewById(R.id.thumb);
            // The thumbnail shows this drawable, tinted with the app colour, while its image
            // loads.
            LoadProgressBarDrawable progressBarDrawable = new LoadProgressBarDrawable();
            progressBarDrawable.setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            videoThumbImageView.setDraweeHierarchy(ScalingUtils.ScaleType.FIT_XY, R.color.eeeeee,
                    R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER,
                    R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER,
                    progressBarDrawable, 300);

            videoView = (PausePlayVideoView) itemView.findViewById(R.id.play_video_view);
            // Passes true to the video view's clickStopPlay setting.
            videoView.clickStopPlay(true);
            videoProgressView = (PetstarProgressBar) itemView.findViewById(R.id.circleProgressBar);
            playIconView = (ImageView) itemView.findViewById(R.id.play);
            volumeCheckView = (CheckBox) itemView.findViewById(R.id.volumn);
            likeIconView = (ImageView) itemView.findViewById(R.id.like_icon);
        }
    }

    /**
     * Maps a Mode to a layout resource for the constructor's layoutId argument: Margin and Small
     * get their own layouts, while Full, and any value without its own case, keep the default
     * sample_video_model.
     */
    public static int getDynamicVideoModelLayoutId(Mode mode) {
        int layoutId = R.layout.sample_video_model;
        switch (mode) {
            case Margin:
                layoutId = R.layout.sample_margin_video_model;
                break;
            case Small:
                layoutId = R.layout.sample_small_video_model;
                break;
            case Full:
            default:
                break;
        }
        return layoutId;
    }

    /**
     * Returned by getDefaultLayout, so each instance inflates the layout it was built with.
     */
    private final int mLayoutId;

    private MediaBean mMediaBean;
    /**
     * When true, bind always loads the sharp thumbnail, even without Wi-Fi.
     */
    private boolean isFullLoad = false;

    /**
     * Both rectangles are reused by every getVisibilityPercents call, so no Rect is allocated on
     * each measurement.
     */
    private final Rect mCurrentViewRect = new Rect();
    private final Rect mCurrentGlobalRect = new Rect();
    /**
     * The activity is held weakly; playVideo checks that it is still there before creating a
     * player or setting up the view.
     */
    private WeakReference<Activity> mActivityRef;

    /**
     * Created on the first playVideo and reused afterwards; stopPlayVideo releases it but keeps
     * the object.
     */
    private IYCPlayer mVideoPlayer;

    /**
     * Leaves isFullLoad false, so the thumbnail quality depends on the network when bound.
     */
    public DynamicSampleVideoModel(Activity activity, MediaBean mediaBean, int layoutId) {
        mActivityRef = new WeakReference<>(activity);
        mMediaBean = mediaBean;
        isFullLoad = false;
        mLayoutId = layoutId;
    }

    public DynamicSampleVideoModel(Activity activity, MediaBean mediaBean, boolean fullLoad, int layoutId) {
        mActivityRef = new WeakReference<>(activity);
        mMediaBean = mediaBean;
        isFullLoad = false;
        isFullLoad = fullLoad;
        mLayoutId = layoutId;
    }

    /**
     * Replaces the entry that later binds, clicks and playback use; it does not refresh views that
     * are already bound.
     */
    public void setup(MediaBean mediaBean) {
        mMediaBean = mediaBean;
    }

    @Override
    protected SampleVideoHolder createNewHolder() {
        return new SampleVideoHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return mLayoutId;
    }

    @Override
    public MediaBean getData() {
        return mMediaBean;
    }

    /**
     * Returning true lets the list call the payload bind on partial updates, which may upgrade the
     * thumbnail there.
     */
    @Override
    public boolean needPayload() {
        return true;
    }

    @Override
    public void bind(final SampleVideoHolder holder) {
        super.bind(holder);
        //绑定播放状态
        if (!isActive()){
            holder.videoThumbImageView.setVisibility(View.VISIBLE);
            holder.playIconView.setVisibility(View.VISIBLE);

        }else{
            holder.videoThumbImageView.setVisibility(View.GONE);
            holder.playIconView.setVisibility(View.GONE);
        }
        holder.videoProgressView.setVisibility(View.GONE);
        holder.likeIconView.setVisibility(View.GONE);

        //绑定图片
        if (isFullLoad || NetworkUtils.isWifiConnected(BaseApplication.app)) {
            bindImageViewHighedAt(holder);
        } else {
            bindImageViewLowedAt(holder);
        }

        // One tap on the play icon starts playback through setActive; a double tap likes the
        // entry, and the heart plays only when onClickLike returns true.
        ViewUtils.registerDoubleClickListener(holder.playIconView, new ViewUtils.OnDoubleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                setActive();
            }

            @Override
            public void OnDoubleClick(View v) {
                if (onClickLike(mMediaBean)) {
                    showLikeAnim();
                }
            }
        });

        // The shared listener writes the static mute flag, so the toggle on one item sets muting
        // for every item that plays after it.
        holder.volumeCheckView.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // A click on the item itself is passed to the subclass with the entry bound at that
        // moment.
        setOnItemClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                DynamicSampleVideoModel.this.onClickContent(mMediaBean);
            }
        });
        // A double tap on a playing video gets the same like-and-heart handling as a double tap on
        // the play icon.
        holder.videoView.setOnDoubleClickListener(new PausePlayVideoView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                if (onClickLike(mMediaBean)) {
                    showLikeAnim();
                }
            }
        });
    }

    @Override
    public void bind(SampleVideoHolder holder, List<Object> payloads) {
        super.bind(holder, payloads);
        if (NetworkUtils.isMobileConnected(BaseApplication.app)) {
            bindImageViewHighedAt(holder);
        }
    }

    /**
     * Loads only the 160-wide thumbnail and does nothing when its URL is null. Device levels 1, 2
     * and 3 each pass a different Fresco request level (encoded memory cache, disk cache, full
     * fetch); any other level uses a plain setImageURI.
     */
    private void bindImageViewLowedAt(final SampleVideoHolder holder) {
        String newLowImage = getSmallImageUrl();
        if (newLowImage != null) {
            int deviceLovel = DeviceYearUtils.getDeviceLevel(BaseApplication.app);
            if(deviceLovel == 1){
                holder.videoThumbImageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.ENCODED_MEMORY_CACHE);
            }else if(deviceLovel == 2){
                holder.videoThumbImageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.DISK_CACHE);
            }else if(deviceLovel == 3){
                holder.videoThumbImageView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.FULL_FETCH);
            }else{
                holder.videoThumbImageView.setImageURI(newLowImage);
            }
        }
    }

    private void bindImageViewHighedAt(final SampleVideoHolder holder) {
        Uri newHighImage = UriUtils.parseUri(getBigImageUrl(BaseApplication.app));
        Uri newLowImage =  UriUtils.parseUri(getSmallImageUrl());
        holder.videoThumbImageView.setLowImageURI(newHighImage,newLowImage);
    }

    /**
     * Stops and releases playback when the item is unbound, so a detached item keeps no player
     * running.
     */
    @Override
    public void unbind(SampleVideoHolder holder) {
        super.unbind(holder);
        stopPlayVideo();
    }

    /**
     * Measures how much of the video view is on screen for the auto-play logic, and returns 0 when
     * no holder is bound.
     */
    @Override
    public int getVisibilityPercents() {
        int percents;

        if (getHolder() == null) {
            percents = 0;
        } else {
            percents = 0;
            getHolder().videoView.getLocalVisibleRect(mCurrentViewRect);
            getHolder().videoView.getGlobalVisibleRect(mCurrentGlobalRect);
            final int height = getHolder().videoView.getHeight();

            // A local rectangle covering the full height counts as 100 only if the global
            // rectangle also starts below 0 and ends below the view's height; otherwise it counts
            // as 0.
            if (mCurrentViewRect.top == 0 && mCurrentViewRect.bottom == height) {
                if (mCurrentGlobalRect.top > 0 && mCurrentGlobalRect.bottom > height) {
                    percents = 100;
                } else {
                    percents = 0;
                }
            } else {
                // Clipped at the top, the visible part is height minus top. For example, height
                // 400 and top 100 give 300 × 100 / 400 = 75. Clipped at the bottom, the visible
                // part is bottom, so bottom 100 gives 25. If neither case matches, the result
                // stays 0.
                if (mCurrentViewRect.top > 0) {
                    percents = Math.max(1, (height - mCurrentViewRect.top) * 100) / height;
                } else if (mCurrentViewRect.bottom < height) {
                    percents = Math.max(1, mCurrentViewRect.bottom * 100) / height;
                }
            }
        }

        return percents;
    }

    /**
     * Being active and playing are the same state here, so anything that stops the view also ends
     * the item's active state.
     */
    @Override
    public boolean isActive() {
        return isVideoPlaying();
    }

    /**
     * Starts playback only if the video is not already playing, so repeated calls do not restart
     * the video.
     */
    @Override
    public void setActive() {
        if (!isActive()) {
            playVideo();
        }
    }

    /**
     * Stops playback only if the video is playing.
     */
    @Override
    public void deactivate() {
        if (isActive()) {
            stopPlayVideo();
        }
    }

    private void playVideo() {
        playVideo(DynamicMainFragment.isMute);
    }

    /**
     * Runs only while a holder is bound and the activity is still alive. Before a new start it
     * stops the reused player, clears its old callbacks and drops its old model, so callbacks from
     * an earlier start cannot change the overlay.
     */
    private void playVideo(boolean mute) {
        if (getHolder() != null && mActivityRef.get() != null) {
            if (!isVideoPlaying()) {
                // Stores the mute choice back into the shared flag and sets the toggle to its
                // opposite, because checked means sound on.
                DynamicMainFragment.isMute = mute;
                getHolder().volumeCheckView.setChecked(!DynamicMainFragment.isMute);
                if (mVideoPlayer == null) {
                    mVideoPlayer = new IJKMediaPlayerImpl(mActivityRef.get());
                } else {
                    mVideoPlayer.stopAndRelease();
                    mVideoPlayer.clearYCPlayCallback();
                    mVideoPlayer.setVideoModel(null);
                }

                mVideoPlayer.addYCPlayCallback(new YCPlayListener() {

                    // Posted 200 ms after playing starts to hide the loader, play icon and
                    // thumbnail. Every pause, stop, error and completion callback removes it
                    // first, so the thumbnail is not hidden once playback has already ended.
                    private Runnable mStartPlayRunnable = new Runnable() {
                        @Override
                        public void run() {
                            setProgressVisibility(View.GONE);
                            setPlayButtonVisibility(View.GONE);
                            setThumbViewVisibility(View.GONE);
                        }
                    };

                    // Model, prepare and play errors all cancel the pending hide and go through
                    // playVideoError.
                    @Override
                    public void onVideoModelError(AbsPlayer player) {
                        if (getHolder() != null) {
                            getHolder().videoView.removeCallbacks(mStartPlayRunnable);
                            playVideoError();
                        }
                    }

                    @Override
                    public void onPrepared(AbsPlayer player) {

                    }

                    // While the player prepares, the thumbnail stays up with the loader shown and
                    // the play icon hidden.
                    @Override
                    public void onStartPrepare(AbsPlayer player) {
                        setProgressVisibility(View.VISIBLE);
                        setPlayButtonVisibility(View.GONE);
                        setThumbViewVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPrepareError(AbsPlayer player, Exception exception) {
                        if (getHolder() != null) {
                            getHolder().videoView.removeCallbacks(mStartPlayRunnable);
                            playVideoError();
                        }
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
                    public void onStartSeek(AbsPlayer player) {

                    }

                    @Override
                    public void onSeekComplete(AbsPlayer player) {

                    }

                    @Override
                    public void onStartPlaying(AbsPlayer player) {
                        if (getHolder() != null) {
                            getHolder().videoView.postDelayed(mStartPlayRunnable, 200);
                        }
                    }

                    // Pause, stop and completion all reset the overlay to idle: loader hidden,
                    // play icon and thumbnail shown.
                    @Override
                    public void onPausePlaying(AbsPlayer player) {
                        if (getHolder() != null) {
                            getHolder().videoView.removeCallbacks(mStartPlayRunnable);
                            setProgressVisibility(View.GONE);
                            setPlayButtonVisibility(View.VISIBLE);
                            setThumbViewVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onStopPlaying(AbsPlayer player) {
                        if (getHolder() != null) {
                            getHolder().videoView.removeCallbacks(mStartPlayRunnable);
                            setProgressVisibility(View.GONE);
                            setPlayButtonVisibility(View.VISIBLE);
                            setThumbViewVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPlayError(AbsPlayer player, int what, int extra) {
                        if (getHolder() != null) {
                            getHolder().videoView.removeCallbacks(mStartPlayRunnable);
                            playVideoError();
                        }
                    }

                    @Override
                    public void onCompletion(AbsPlayer player) {
                        if (getHolder() != null) {
                            getHolder().videoView.removeCallbacks(mStartPlayRunnable);
                            setProgressVisibility(View.GONE);
                            setPlayButtonVisibility(View.VISIBLE);
                            setThumbViewVisibility(View.VISIBLE);
                        }
                    }
                });

                // The video uses the screen-sized thumbnail URL as its cover image.
                VideoModel videoModel = new VideoModel(mMediaBean.getVideoUrl(), getBigImageUrl(BaseApplication.app));
                // The model loops, goes through the app's video cache proxy and starts muted or
                // not according to the shared flag.
                videoModel.needMute(DynamicMainFragment.isMute).looping(true).cache(BaseApplication.appLike.getVideoCacheProxy());
                mVideoPlayer.setVideoModel(videoModel);
                // The model is set on the player before the view is set up with it; startPlay then
                // starts playback.
                getHolder().videoView.setup(mActivityRef.get(), mVideoPlayer, null);
                getHolder().videoView.startPlay();
            }
        }
    }

    /**
     * Does nothing without a holder. Otherwise it stops the view, then releases the player, clears
     * its callbacks and drops its model, while keeping the player object for the next playVideo.
     */
    public void stopPlayVideo() {
        if (getHolder() != null) {
            getHolder().videoView.stopPlay();
            if (mVideoPlayer != null) {
                mVideoPlayer.stopAndRelease();
                mVideoPlayer.clearYCPlayCallback();
                mVideoPlayer.setVideoModel(null);
            }
        }
    }

    /**
     * Releases the player, deletes the cached file of the current video model, and puts the
     * overlay back to idle so the play icon is shown again.
     */
    private void playVideoError() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stopAndRelease();
            mVideoPlayer.getVideoModel().deleteCacheFile();
        }
        setProgressVisibility(View.GONE);
        setPlayButtonVisibility(View.VISIBLE);
        setThumbViewVisibility(View.VISIBLE);
    }

    private void setProgressVisibility(int visibility) {
        if (getHolder() != null) {
            getHolder().videoProgressView.setVisibility(visibility);
        }
    }

    private void setPlayButtonVisibility(int visibility) {
        if (getHolder() != null) {
            getHolder().playIconView.setVisibility(visibility);
        }
    }

    private void setThumbViewVisibility(int visibility) {
        if (getHolder() != null) {
            getHolder().videoThumbImageView.setVisibility(visibility);
        }
    }

    /**
     * Returns false when no holder or video view is bound; otherwise it reports whether the video
     * view is playing.
     */
    private boolean isVideoPlaying() {
        return getHolder() != null ? getHolder() != null && getHolder().videoView != null && getHolder().videoView.isPlaying() : false;
    }

    /**
     * Takes the first image of the entry, so the entry needs at least one image. Screens wider
     * than 800 px get the getWebPPicUrl URL, 481 to 800 px get the 640 variant, and 480 px or less
     * get the 320 variant; a 720 px screen, for example, gets the 640 URL.
     */
    private String getBigImageUrl(Context context) {
        String imageUri = mMediaBean.getImages().get(0).image;
        if (context.getResources().getDisplayMetrics().widthPixels > 800) {
            imageUri = ImageDisplayer.getWebPPicUrl(imageUri);
        } else if (context.getResources().getDisplayMetrics().widthPixels > 480) {
            imageUri = ImageDisplayer.getWebPWh640PicUrl(imageUri);
        } else {
            imageUri = ImageDisplayer.getWebPWh320PicUrl(imageUri);
        }
        return imageUri;
    }

    private String getSmallImageUrl() {
        String imageUri = mMediaBean.getImages().get(0).image;
        imageUri = ImageDisplayer.getWebPWh160PicUrl(imageUri);
        return imageUri;
    }

    /**
     * Shows a random heart image over the video. Needs a bound holder, since it reads getHolder
     * without a check.
     */
    private void showLikeAnim() {
        getHolder().likeIconView.setImageResource(DynamicUtils.getRandomHeartImageResource());

        AnimatorSet animSet = new AnimatorSet();
        // The fade-out waits 500 ms and then runs for ObjectAnimator's default 300 ms, so the
        // heart disappears about 300 ms after the 200 ms pop-in ends.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 1f, 0.0f);
        alphaAnim.setStartDelay(500);
        // Fade-in and scaling from 0 to full size on both axes run together for 200 ms, alongside
        // the delayed fade-out.
        animSet.playTogether(ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 0.0f, 1f).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleX", 0.0f, 1f).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleY", 0.0f, 1f).setDuration(200),
                alphaAnim);
        // Visibility changes are posted to the heart view: it becomes visible when the set starts
        // and invisible when it ends, is cancelled or repeats, so it never stays visible at alpha
        // 0. Each change is wrapped in a try block that only prints the stack trace.
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
        animSet.start();
    }

    public abstract void onClickContent(MediaBean mediaBean);

    public abstract boolean onClickLike(MediaBean mediaBean);

    /**
     * Shared by every bind of this model: checked means sound on, so the static flag becomes its
     * opposite, and the bound video view, if any, is muted or unmuted right away.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            DynamicMainFragment.isMute = !isChecked;
            if (getHolder() != null
                    && getHolder().videoView != null) {
                getHolder().videoView.setMute(DynamicMainFragment.isMute);
            }
        }
    };

}
