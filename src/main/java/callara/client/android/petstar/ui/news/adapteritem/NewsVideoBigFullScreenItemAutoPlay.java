/*
 * Binds a news item that carries a video into a full-screen list row and connects the row's
 * PlayerView to a player owned by that row. onBindViews looks up the child views once. Each
 * onUpdateViews call fills the text fields, stops and detaches any earlier player, loads a new
 * VideoModel, and passes the player plus a thumbnail and permission callback to playerView.setup.
 * Player events return through mYCPlayListener, which shows or hides the title overlay and its
 * mask and forwards preparation start to the subclass's startPlay. canPlay reads the static
 * NewsMainFragment.isPlayVideoInMobileNet flag, which every row shares; the confirmation dialog
 * sets it.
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
 * Subclasses supply getActivity, startPlay and onClickShare. getActivity must return a
 * PetstarActivity, or the mobile-data dialog cannot open.
 */
public abstract class NewsVideoBigFullScreenItemAutoPlay extends AdapterItem<NewsBean> implements AutoPlayListItem{
    /**
     * The top title block and the bottom mask are always switched together: visible whenever the
     * video is not playing, hidden once playback starts.
     */
    private View mTitleLayout;
    private View mTitleLayoutMask;

    private TextView mTvTitle;
    protected PlayerView playerView;
    private TextView mTvVideoDuration;
    private TextView mTvWatchTimes;
    private TextView mTvShare;

    private TextView mTvNewsTag;//视频tag
    private TextView mTvEssence;//精华
    private TextView mTvTop;//置顶
    private TextView mTvAuthor;//作者

    /**
     * Player for this row, created on the first bind that has video data and reused after that.
     * Every later bind with video stops and releases it before loading the next model.
     */
    private IYCPlayer mYCPlayer;
    /**
     * Keeps the overlay in step with playback. Start of playing hides the title block and mask. A
     * model error, prepare error, stop, play error or completion shows them again. The remaining
     * events are ignored.
     */
    YCPlayListener mYCPlayListener = new YCPlayListener() {
        @Override
        public void onVideoModelError(AbsPlayer ycPlayer) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayoutMask.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStartPrepare(AbsPlayer ycPlayer) {
            // Preparation start is handed to the subclass, which decides what the surrounding list
            // does with this player.
            startPlay(ycPlayer);

        }

        @Override
        public void onPrepared(AbsPlayer ycPlayer) {

        }

        @Override
        public void onPrepareError(AbsPlayer ycPlayer, Exception e) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayoutMask.setVisibility(View.VISIBLE);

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
            mTitleLayout.setVisibility(View.GONE);
            mTitleLayoutMask.setVisibility(View.GONE);
        }

        @Override
        public void onPausePlaying(AbsPlayer ycPlayer) {


        }

        @Override
        public void onStopPlaying(AbsPlayer ycPlayer) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayoutMask.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlayError(AbsPlayer ycPlayer, int type, int errorCode) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayoutMask.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCompletion(AbsPlayer ycPlayer) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayoutMask.setVisibility(View.VISIBLE);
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
        return R.layout.item_news_video_full_screen;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTitleLayout= root.findViewById(R.id.layout_top);
        mTitleLayoutMask = root.findViewById(R.id.layout_bottom_mask);

        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        playerView = (PlayerView) root.findViewById(R.id.video_player);
        mTvVideoDuration = (TextView) root.findViewById(R.id.tv_video_duration);
        mTvWatchTimes = (TextView) root.findViewById(R.id.tv_video_watch_counts);
        mTvShare = (TextView) root.findViewById(R.id.tv_share);
        mTvNewsTag = (TextView) root.findViewById(R.id.tv_news_tag);
        // Only the share view is registered with mOnClickListener, which still checks the view
        // identity before calling onClickShare.
        mTvShare.setOnClickListener(mOnClickListener);
        // The title colour comes from the current skin, looked up by name, with the resource
        // colour passed alongside.
        mTvTitle.setTextColor(
                SkinManager.getInstance().getColor("skin_news_video_title", R.color.skin_news_video_title));
        mTvEssence = (TextView) root.findViewById(R.id.tv_essence);
        mTvAuthor = (TextView) root.findViewById(R.id.tv_author);
        mTvTop = (TextView) root.findViewById(R.id.tv_top);
    }

    @Override
    public void onUpdateViews(final NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);

        // Rows without video data take the else branch. It hides the player and tag and skips all
        // player setup.
        if(model.video!=null) {

            mTvVideoDuration.setText(PetTimeUtils.getPlayTime(model.video.videoTime));
            mTvWatchTimes.setText(LanguageUtil.getNewsUnitString(model.video.videoPlayTimes));
            mTvEssence.setVisibility(model.isEssence() ? View.VISIBLE : View.GONE);
            mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);
            mTvAuthor.setText(model.authorName);
            // The category tag is shown only when videoType equals 2. Any other value hides it, so
            // a recycled row does not keep an earlier item's tag.
            if (model.video.videoType == 2) {
                mTvNewsTag.setVisibility(View.VISIBLE);
                mTvNewsTag.setText(model.categoryName);
            } else {
                mTvNewsTag.setVisibility(View.GONE);
            }

            // A recycled row still holds the previous item's player. Stopping it, releasing it and
            // clearing its callbacks first keeps the old video from continuing. It also prevents
            // mYCPlayListener from being registered a second time on the same player.
            if (mYCPlayer != null) {
                mYCPlayer.stopAndRelease();
                mYCPlayer.clearYCPlayCallback();
            } else {
                mYCPlayer = new IJKMediaPlayerImpl(getActivity());
            }
            mYCPlayer.addYCPlayCallback(mYCPlayListener);
            // The model carries the URL, thumbnail and title, and is routed through the
            // application's video cache proxy.
            VideoModel videoModel = new VideoModel(model.video.videoUrl, model.video.videoThumb);
            videoModel.title(model.title).cache(BaseApplication.appLike.getVideoCacheProxy());
            mYCPlayer.setVideoModel(videoModel);
            playerView.setVisibility(View.VISIBLE);
            playerView.setup(getActivity(), mYCPlayer, new PlayerView.YCPlayerViewCallback() {
                @Override
                public View getThumbView() {

                    // Each call builds a new thumbnail view. It loads the WebP form of the
                    // thumbnail URL at a fixed 1.8 aspect ratio.
                    FrescoImageView imageView = new FrescoImageView(playerView.getContext());
                    imageView.setAspectRatio(1.8f);
                    imageView.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.video.videoThumb)));
                    return imageView;
                }

                @Override
                public boolean canPlay(String videoPath) {

                    // Example: a path beginning with https also starts with http, so it goes to
                    // the network check, while a local file path returns true at once. On mobile
                    // data with the shared flag still false, the dialog opens and false is
                    // returned, so nothing starts. Off mobile data, or once the flag is true, the
                    // method returns true.
                    if (!videoPath.startsWith("http")) {//本地视频,直接播放
                        return true;
                    } else {
                        if (NetworkUtils.isMobileConnected(getActivity()) && !NewsMainFragment.isPlayVideoInMobileNet) {
                            showPlayTipDialog();
                            return false;
                        } else {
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
        // Clicks pass the inherited model and position as they stand when the click happens, so
        // rebinding the row changes what a later click reports.
        root.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(model, position);
            }
        });
        // Returning false leaves the long press unconsumed, so touch handling on root can continue
        // past it.
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                return false;
            }
        });
    }

    /**
     * Both item handlers are empty here, so taps do nothing unless a subclass overrides them.
     */
    @Override
    public void onClickItem(NewsBean infoBean, int position) {
    }

    @Override
    public void onLongClickItem(NewsBean infoBean, int position) {
    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        // Reads model and position at click time, so the share action always targets the item
        // currently bound to this row.
        public void onSafeClickNotFast(View v) {
            if(v == mTvShare){
                onClickShare(model, position);
            }
        }
    };

    abstract public void onClickShare(NewsBean infoBean, int position);

    /**
     * The cast throws unless getActivity() returns a PetstarActivity. The first callback sets the
     * static flag before starting playback, so later canPlay checks on mobile data pass in this
     * row and in all other rows while the flag stays true. Null is passed as the second callback.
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
                }, null);

    }


    /**
     * Called from onStartPrepare with the player that is starting to prepare.
     */
    abstract public void startPlay(IYCPlayer youkuPlayer);

    public abstract Activity getActivity();
}
