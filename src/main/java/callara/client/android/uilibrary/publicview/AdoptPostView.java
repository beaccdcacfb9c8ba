/*
 * Builds all of its children in code. They are a ScrollImageView pager, a square FrameLayout that
 * stacks a VideoView, a cover image and a play icon, and a text view for the post body. Both media
 * areas start hidden, and setupAdoptDetailBean shows the one that fits each post. Playback state
 * lives in the VideoView: a click on the video area switches between playVideo and stopPlayVideo,
 * the prepared callback hides the cover, and a stop or an error brings back the cover and the play
 * icon. Callers drive the pager's auto-scroll and receive picture taps through
 * OnClickImagesListener.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import dravidor.client.android.R;

/**
 * Upper part of an adoption post: its pictures in a scrolling pager (an image post) or its video
 * with a cover and play button (a video post), then the post text.
 */
public class AdoptPostView extends LinearLayout {
    private static final String TAG = "AdoptPostView";

    private ScrollImageView mScrollImageView;
    private FrameLayout mVideoLayout;
    private VideoView mVideoView;
    private FrescoImageView mVideoCoverView;
    private ImageView mPlayView;
    private TextView mContentView;

    /**
     * The post currently bound; it is compared by reference in setupAdoptDetailBean to decide
     * whether running playback belongs to another post.
     */
    private AdoptDetailBean mAdoptDetailBean;
    /**
     * May stay null, in which case picture taps are simply dropped.
     */
    private OnClickImagesListener mOnClickImagesListener;

    public AdoptPostView(Context context) {
        super(context);
        initView();
    }

    public AdoptPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        Context context = getContext();

        mScrollImageView = new ScrollImageView(context);
        mScrollImageView.setOnClickItemListener(new ScrollImageView.OnClickItemListener() {
            @Override
            public void onClickItem(String[] picUrls, int position) {
                if (mOnClickImagesListener != null) {
                    mOnClickImagesListener.onClickImages(picUrls, position);
                }
            }
        });
        addView(mScrollImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // square video area: the height follows the width
        mVideoLayout = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The measured width is also used as the height, and both are forced to EXACTLY; a
                // 1080px width gives a 1080x1080 area whatever height the parent offers.
                int width = MeasureSpec.getSize(widthMeasureSpec);
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
            }
        };
        mVideoView = new VideoView(context);
        mVideoLayout.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Added after the video view so it draws on top and hides the video surface until playback
        // is ready.
        mVideoCoverView = new FrescoImageView(context);
        mVideoCoverView.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_CROP, R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER,
                R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER);
        mVideoLayout.addView(mVideoCoverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPlayView = new ImageView(context);
        mPlayView.setImageResource(R.drawable.video_click_play);
        int playSize = ScreenUtils.dp2px(context, 48);
        // Added last so the 48dp play icon sits centred above both the video and the cover.
        mVideoLayout.addView(mPlayView, new FrameLayout.LayoutParams(playSize, playSize, Gravity.CENTER));
        mVideoLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The same area starts and stops playback, depending on whether the VideoView is
                // currently playing.
                if (mVideoView.isPlaying()) {
                    stopPlayVideo();
                } else {
                    playVideo();
                }
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping can only be set on the MediaPlayer once it is prepared, and the cover is
                // hidden only now so the area never shows an empty surface while the video loads.
                mp.setLooping(true);
                mVideoCoverView.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls a completion listener; the view simply falls back to the
                // cover and play icon.
                LogUtils.e(TAG, "video error " + what + "/" + extra);
                showVideoCover();
                return true;
            }
        });
        addView(mVideoLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mContentView = new TextView(context);
        mContentView.setTextColor(ContextCompat.getColor(context, R.color.c464646));
        mContentView.setTextSize(15);
        int padding = ScreenUtils.dp2px(context, 12);
        mContentView.setPadding(padding, padding, padding, padding);
        addView(mContentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Neither media area shows until a post is bound.
        mScrollImageView.setVisibility(View.GONE);
        mVideoLayout.setVisibility(View.GONE);
    }

    public void setOnClickImagesListener(OnClickImagesListener listener) {
        mOnClickImagesListener = listener;
    }

    /**
     * A video post shows its video area with the first picture as cover; any other post shows its
     * pictures in the pager.
     */
    public void setupAdoptDetailBean(AdoptDetailBean adoptDetailBean) {
        // Playback stops only when a different post object replaces the current one; binding the
        // same object again leaves a running video alone, and binding null after a post stops it.
        if (mAdoptDetailBean != null && mAdoptDetailBean != adoptDetailBean) {
            stopPlayVideo();
        }
        mAdoptDetailBean = adoptDetailBean;
        // A null post clears the stored reference but leaves the views showing what they had.
        if (adoptDetailBean == null) {
            return;
        }
        if (adoptDetailBean.isVideo()) {
            // The pager is stopped as well as hidden, so it does not keep auto-scrolling out of
            // sight.
            mScrollImageView.stopViewpagerScroll();
            mScrollImageView.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.VISIBLE);
            // The cover comes only from the first picture; a video post without pictures keeps
            // whatever the cover showed before, or its placeholder.
            if (adoptDetailBean.hasImage()) {
                mVideoCoverView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(adoptDetailBean.imageUrls.get(0))));
            }
            // While the video is already playing, the cover stays hidden so rebinding does not
            // cover the running video.
            if (!mVideoView.isPlaying()) {
                showVideoCover();
            }
        } else {
            mVideoLayout.setVisibility(View.GONE);
            mScrollImageView.bindData(adoptDetailBean.imageUrls);
        }
        mContentView.setText(adoptDetailBean.content);
        // Null or empty content hides the text view, so no padded blank strip remains.
        mContentView.setVisibility(TextUtils.isEmpty(adoptDetailBean.content) ? View.GONE : View.VISIBLE);
    }

    /**
     * Plays the video of a video post from the start, looping; does nothing for other posts.
     */
    public void playVideo() {
        if (mAdoptDetailBean == null || !mAdoptDetailBean.isVideo() || TextUtils.isEmpty(mAdoptDetailBean.getVideoUrl())) {
            return;
        }
        // Returning here keeps a second call from resetting the URI and restarting a video that is
        // already running.
        if (mVideoView.isPlaying()) {
            return;
        }
        mPlayView.setVisibility(View.GONE);
        // Only the play icon is hidden at this point; the cover stays up until onPrepared fires.
        mVideoView.setVideoURI(Uri.parse(mAdoptDetailBean.getVideoUrl()));
        mVideoView.start();
    }

    public void stopPlayVideo() {
        // stopPlayback drops the player, so the next playVideo sets the URI again and starts from
        // the beginning.
        mVideoView.stopPlayback();
        showVideoCover();
    }

    public void startViewpagerScroll() {
        // Only a visible pager is started, so for a video post, where the pager is hidden, this
        // does nothing.
        if (mScrollImageView.getVisibility() == View.VISIBLE) {
            mScrollImageView.startViewpagerScroll();
        }
    }

    public void stopViewpagerScroll() {
        mScrollImageView.stopViewpagerScroll();
    }

    private void showVideoCover() {
        mVideoCoverView.setVisibility(View.VISIBLE);
        mPlayView.setVisibility(View.VISIBLE);
    }

    /**
     * array holds the post's picture URLs and imageIndex is the position that was tapped, both
     * passed on unchanged from the pager.
     */
    public interface OnClickImagesListener {
        void onClickImages(String[] array, int imageIndex);
    }
}
