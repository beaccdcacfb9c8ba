/*
 * Shows a chat video message as layered children: the video at the bottom, the thumbnail over it
 * and the play mark on top. setupVideoMessageBean loads the thumbnail and picks either thumb-only
 * display or playback. During playback the thumbnail hides once the player is prepared and comes
 * back on a player error. mBubbleSize, set by the same call, switches onMeasure between the small
 * chat size and the preview size. Playback stops whenever the view leaves its window.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.entity.VideoMessage;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.io.File;

import dravidor.client.android.R;

/**
 * A chat video message: its thumbnail with a play mark, or the video itself playing in a loop.
 * The message's own url (a local file for one sent from here) is used while it can be read, then
 * the server copy.
 */
public class MessageVideoView extends FrameLayout {
    private static final String TAG = "MessageVideoView";

    private FrescoImageView mThumbView;
    private ImageView mPlayView;
    private VideoView mVideoView;

    /**
     * True caps the view at the chat bubble width. False lets it be as wide as the parent allows.
     */
    private boolean mBubbleSize;

    public MessageVideoView(Context context) {
        super(context);
        initView();
    }

    public MessageVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        Context context = getContext();
        mVideoView = new VideoView(context);
        // Added first, so the thumbnail and play mark added after it draw above it.
        addView(mVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mVideoView.setVisibility(View.GONE);

        mThumbView = new FrescoImageView(context);
        mThumbView.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_CROP, R.color.page_grey_bg,
                R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER);
        addView(mThumbView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mPlayView = new ImageView(context);
        mPlayView.setImageResource(R.drawable.video_click_play);
        int playSize = ScreenUtils.dp2px(context, 40);
        addView(mPlayView, new LayoutParams(playSize, playSize, Gravity.CENTER));

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Loops the clip, then removes the thumbnail that covers it.
                mp.setLooping(true);
                mThumbView.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.e(TAG, "video error " + what + "/" + extra);
                mThumbView.setVisibility(View.VISIBLE);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the thumbnail stays visible.
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (mBubbleSize) {
            // chat bubble: 3:4 portrait, 120dp wide
            width = Math.min(width > 0 ? width : Integer.MAX_VALUE, ScreenUtils.dp2px(getContext(), 120));
            height = width * 4 / 3;
        } else {
            // preview: as wide as allowed, 3:4 portrait within the height allowed
            height = width * 4 / 3;
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && maxHeight > 0 && height > maxHeight) {
                height = maxHeight;
            }
        }
        // Both sizes are forced EXACTLY, so the children fill the chosen box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * showThumbOnly: show the thumbnail with a play mark (a chat row) instead of playing the
     * video (the preview). bubbleSize: keep to the small size of a chat bubble.
     */
    public void setupVideoMessageBean(VideoMessage videoMessage, boolean showThumbOnly, boolean bubbleSize) {
        if (mBubbleSize != bubbleSize) {
            mBubbleSize = bubbleSize;
            // The view is measured again only when the size mode changes.
            requestLayout();
        }
        // On each call the thumbnail covers the video until onPrepared hides it again.
        mThumbView.setVisibility(View.VISIBLE);
        mThumbView.setFirstAvailableImagesURI(toUriString(videoMessage.thumb), toUriString(videoMessage.thumbBackup));
        String videoUrl = getPlayableUrl(videoMessage);
        // With no playable url the message falls back to the thumbnail and play mark.
        if (showThumbOnly || TextUtils.isEmpty(videoUrl)) {
            mVideoView.stopPlayback();
            mVideoView.setVisibility(View.GONE);
            mPlayView.setVisibility(View.VISIBLE);
        } else {
            mPlayView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.setVideoURI(Uri.parse(videoUrl));
            mVideoView.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mVideoView.stopPlayback();
    }

    /**
     * The message's own url while it is not a local file that has gone, else the server copy.
     */
    static String getPlayableUrl(VideoMessage videoMessage) {
        String url = videoMessage.url;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (!"file".equals(uri.getScheme()) || (uri.getPath() != null && new File(uri.getPath()).exists())) {
                return url;
            }
        }
        return videoMessage.urlBackup;
    }

    /**
     * Thumbnails are stored as file paths when local, or as urls.
     */
    private static String toUriString(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return pathOrUrl;
        }
        if (pathOrUrl.startsWith("/")) {
            return Uri.fromFile(new File(pathOrUrl)).toString();
        }
        return pathOrUrl;
    }
}
