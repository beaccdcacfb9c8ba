/*
 * Binds a news item with video into a standard list row and connects the row's PlayerView to a
 * player owned by that row. onBindViews caches the child views. onUpdateViews sets the title
 * colour by read state and fills the labels. It then stops and detaches any earlier player, loads
 * a new VideoModel, and calls playerView.setup with a thumbnail and permission callback.
 * mYCPlayListener hides the duration label while playing and forwards preparation start to the
 * subclass's startPlay. canPlay reads the static NewsMainFragment.isPlayVideoInMobileNet flag,
 * which all rows share and which the confirmation dialog can set.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.autoplay.AutoPlayListItem;
import callara.client.android.petstar.ui.news.NewsMainFragment;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;
import callara.client.android.video.player.view.PlayerView;

/**
 * Subclasses supply getActivity and startPlay. getActivity must return a PetstarActivity for the
 * mobile-data dialog to work.
 */
public abstract class NewsVideoBigItemAutoPlay extends AdapterItem<NewsBean> implements AutoPlayListItem{
    private TextView mTvTitle;
    protected PlayerView playerView;
    private TextView mTvVideoDuration;
    private TextView mTvWatchTimes;

    private TextView mTvNewsTag;//视频tag
    private TextView mTvEssence;//精华
    private TextView mTvTop;//置顶
    private TextView mTvAuthor;//作者

    /**
     * Player for this row. It is created on the first bind that has video data, then stopped,
     * released and reused on each later bind with video.
     */
    private IYCPlayer mYCPlayer;
    /**
     * The duration label is made INVISIBLE rather than GONE while playing, so the row keeps its
     * layout. A model error, prepare error, stop, play error or completion makes it visible again.
     */
    private YCPlayListener mYCPlayListener = new YCPlayListener() {
        @Override
        public void onVideoModelError(AbsPlayer ycPlayer) {
            mTvVideoDuration.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStartPrepare(AbsPlayer ycPlayer) {
            // Preparation start is forwarded to the subclass together with the player that is
            // preparing.
            startPlay(ycPlayer);
        }

        @Override
        public void onPrepared(AbsPlayer ycPlayer) {

        }

        @Override
        public void onPrepareError(AbsPlayer ycPlayer, Exception e) {
            mTvVideoDuration.setVisibility(View.VISIBLE);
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
            mTvVideoDuration.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPausePlaying(AbsPlayer ycPlayer) {


        }

        @Override
        public void onStopPlaying(AbsPlayer ycPlayer) {
            mTvVideoDuration.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlayError(AbsPlayer ycPlayer, int type, int errorCode) {
            mTvVideoDuration.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCompletion(AbsPlayer ycPlayer) {
            mTvVideoDuration.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStartSeek(AbsPlayer ycPlayer) {

        }

        @Override
        public void onSeekComplete(AbsPlayer ycPlayer) {

        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_video;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        playerView = (PlayerView) root.findViewById(R.id.video_player);
        mTvVideoDuration = (TextView) root.findViewById(R.id.tv_video_duration);
        mTvWatchTimes = (TextView) root.findViewById(R.id.tv_video_watch_counts);
        mTvNewsTag = (TextView) root.findViewById(R.id.tv_news_tag);
        // This first colour is replaced on every bind by the read or unread colour in
        // onUpdateViews.
        mTvTitle.setTextColor(
                SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        mTvEssence = (TextView) root.findViewById(R.id.tv_essence);
        mTvAuthor = (TextView) root.findViewById(R.id.tv_author);
        mTvTop = (TextView) root.findViewById(R.id.tv_top);
    }

    @Override
    public void onUpdateViews(final NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        // Both branches set a colour explicitly because a recycled row would otherwise keep the
        // grey or normal colour of the item it showed before.
        if (model.isRead) {
            mTvTitle.setTextColor(
                    SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(
                    SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }

        // Rows without video data hide the player and tag and do no player setup.
        if(model.video!=null){
            mTvVideoDuration.setText(PetTimeUtils.getPlayTime(model.video.videoTime));
            mTvWatchTimes.setText(LanguageUtil.getNewsUnitString(model.video.videoPlayTimes));
            mTvEssence.setVisibility(model.isEssence() ? View.VISIBLE : View.GONE);
            mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);
            mTvAuthor.setText(model.authorName);

            // The category tag appears only when videoType equals 2. Any other value hides it,
            // which clears a tag left over from an earlier binding.
            if (model.video.videoType == 2) {
                mTvNewsTag.setVisibility(View.VISIBLE);
                mTvNewsTag.setText(model.categoryName);
            } else {
                mTvNewsTag.setVisibility(View.GONE);
            }

            // On rebinding, the previous item's player is stopped, released and stripped of
            // callbacks before the listener is added again. Without this, the old video could keep
            // playing, and events could arrive twice.
            if (mYCPlayer != null) {
                mYCPlayer.stopAndRelease();
                mYCPlayer.clearYCPlayCallback();
            } else {
                mYCPlayer = new IJKMediaPlayerImpl(getActivity());
            }
            mYCPlayer.addYCPlayCallback(mYCPlayListener);
            // The model is built from URL, thumbnail and title, and is served through the
            // application's video cache proxy.
            VideoModel videoModel = new VideoModel(model.video.videoUrl, model.video.videoThumb);
            videoModel.title(model.title).cache(BaseApplication.appLike.getVideoCacheProxy());

            mYCPlayer.setVideoModel(videoModel);
            playerView.setVisibility(View.VISIBLE);
            playerView.setup(getActivity(), mYCPlayer,new PlayerView.YCPlayerViewCallback() {
                @Override
                public View getThumbView() {

                    // Each call returns a new view that loads the WebP form of the thumbnail at a
                    // fixed 1.8 aspect ratio.
                    FrescoImageView imageView = new FrescoImageView(playerView.getContext());
                    imageView.setAspectRatio(1.8f);
                    imageView.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.video.videoThumb)));
                    return imageView;
                }

                @Override
                public boolean canPlay(String videoPath) {

                    // Example: a local file path returns true directly. A URL beginning with http
                    // or https, requested on mobile data while the shared flag is false, opens the
                    // dialog and returns false. The same URL on another connection, or after the
                    // flag is set, returns true.
                    if(!videoPath.startsWith("http")){//本地视频,直接播放
                        return true;
                    }else{
                        if(NetworkUtils.isMobileConnected(getActivity()) && !NewsMainFragment.isPlayVideoInMobileNet){
                            showPlayTipDialog();
                            return false;
                        }else{
                            return true;
                        }
                    }

                }
            });
        }else{
            playerView.setVisibility(View.GONE);
            mTvNewsTag.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSetViews() {
        // The click reports the inherited model and position current at click time, not those of
        // the first binding.
        root.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(model, position);
            }
        });
        // Returning false leaves the long press unconsumed.
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                return false;
            }
        });
    }

    /**
     * Both handlers are empty, so taps have no effect unless a subclass overrides them.
     */
    @Override
    public void onClickItem(NewsBean infoBean, int position) {
    }

    @Override
    public void onLongClickItem(NewsBean infoBean, int position) {
    }

    /**
     * The cast fails unless getActivity() is a PetstarActivity. The first callback sets the static
     * flag before calling playerView.startPlay, so every row's later canPlay check passes on
     * mobile data. No callback is given for the second button.
     */
    private void showPlayTipDialog() {
        ((PetstarActivity) getActivity()).getDialogModule().showTwoButtonDialog(
                PetStringUtil.getString(R.string.using_mobil_net_are_u_sure),
                PetStringUtil.getString(R.string.continue_play),
                PetStringUtil.getString(R.string.stop_play),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        NewsMainFragment.isPlayVideoInMobileNet = true;
                        playerView.startPlay();
                    }
                },null);

    }

    /**
     * Receives the player whose preparation has just started, via mYCPlayListener.
     */
    abstract public void startPlay(IYCPlayer youkuPlayer);

    public abstract Activity getActivity();
}
