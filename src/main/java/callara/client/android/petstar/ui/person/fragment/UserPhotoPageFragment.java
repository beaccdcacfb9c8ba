/*
 * Shows one page holding either a still picture or a looping video, chosen by the isVideo flag
 * that the two newInstance factories put into the arguments. View setup reads the arguments and
 * builds a zoomable picture view. For a video with a non-empty uri it also builds a cached,
 * looping player bound to the video view with a thumbnail image. Activity setup then shows only
 * the matching view and either downloads the picture as a bitmap or wires the video click,
 * forwarding taps and long presses to the optional OnUserPhotoClickListener. Visibility changes
 * start and stop playback, and release cancels the download and frees the bitmap, attacher and
 * player.
 */
package callara.client.android.petstar.ui.person.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.video.PausePlayVideoView;
import callara.client.android.uilibrary.photoview.PhotoViewAttacher;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.MediaPlayerImpl;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;

public class UserPhotoPageFragment extends PetstarFragment {
    private View mProgressbar;
    /**
     * Bitmap delivered by the download; this fragment recycles it on release, so nothing else
     * should keep using it after that.
     */
    private Bitmap mBitmap;
    /**
     * Media address from the "data" argument, used as the picture download source or as the player
     * source.
     */
    private String mUri;
    /**
     * Thumbnail address, present only when the two-argument factory was used.
     */
    private String mThumbUri;
    private ImageView mSubsamplingScaleImageView;
    private PhotoViewAttacher mAttacher;
    private Controller mPicController;
    private OnUserPhotoClickListener mListener;
    private PausePlayVideoView mVideoView;
    private IYCPlayer mVideoPlayer;
    /**
     * Set once at view creation from the arguments; it decides which view is shown and which half
     * of the setup runs.
     */
    private boolean mIsVideo;
    /**
     * Built in code rather than found in the layout, and passed to the video view's setup together
     * with the player; it gets the thumbnail uri on creation and again whenever the page becomes
     * visible.
     */
    FrescoImageView  frescoImageView;
    /**
     * Picture page: no thumbnail is stored and isVideo is false, so onSafeActivityCreated takes
     * the download path.
     */
    public static UserPhotoPageFragment newInstance(String uri) {
        Bundle args = new Bundle();
        args.putString("data", uri);
        args.putBoolean("isVideo", false);
        UserPhotoPageFragment fragment = new UserPhotoPageFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Video page: both addresses go into the arguments and isVideo is true; an empty uri still
     * marks the page as video but skips player creation.
     */
    public static UserPhotoPageFragment newInstance(String uri,String thumbUri) {
        Bundle args = new Bundle();
        args.putString("data", uri);
        args.putString("thumbUri",thumbUri);
        args.putBoolean("isVideo", true);
        UserPhotoPageFragment fragment = new UserPhotoPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * May be left unset; every callback site checks for null before calling it.
     */
    public void setOnUserPhotoClickListener(OnUserPhotoClickListener listener) {
        mListener = listener;
    }
    
    @Nullable
    @Override
    protected View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_photo, container, false);
    }

    @Override
    public void  onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // The flag and both addresses are only valid from here on, after the view exists.
        mIsVideo = getArguments().getBoolean("isVideo");
        mUri = getArguments().getString("data");
        mThumbUri = getArguments().getString("thumbUri");
        mProgressbar = view.findViewById(R.id.progressbar);
        frescoImageView=new FrescoImageView(getActivity());
        frescoImageView.setImageURI(mThumbUri);
        mSubsamplingScaleImageView = (ImageView) view.findViewById(R.id.subsamplingScaleImageView);
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);
        mVideoView = (PausePlayVideoView) view.findViewById(R.id.video_view);
        mVideoView.clickStopPlay(false);
        // Makes the video view's height equal to the screen width reported by ScreenUtils.
        mVideoView.getLayoutParams().height = ScreenUtils.getScreenWidth(getContext());
        // The player is built only when both conditions hold, the same guard
        // onSafeVisibilityChanged uses before touching it.
        if(mIsVideo && !TextUtils.isEmpty(mUri)){
            VideoModel videoModel = new VideoModel(mUri,mThumbUri);
            videoModel.looping(true).cache(BaseApplication.appLike.getVideoCacheProxy());
            mVideoPlayer = new MediaPlayerImpl(getActivity());
            mVideoPlayer.addYCPlayCallback(new YCPlayListener() {
                @Override
                public void onVideoModelError(AbsPlayer absPlayer) {
                    // Every failure callback deletes the model's cache file, so a broken cached
                    // copy is not reused on the next play.
                    mVideoPlayer.getVideoModel().deleteCacheFile();
                }

                @Override
                public void onStartPrepare(AbsPlayer absPlayer) {

                }

                @Override
                public void onPrepared(AbsPlayer absPlayer) {

                }

                @Override
                public void onPrepareError(AbsPlayer absPlayer, Exception e) {
                    mVideoPlayer.getVideoModel().deleteCacheFile();
                }

                @Override
                public void onVideoSizeChanged(AbsPlayer absPlayer, int width, int height) {

                }

                @Override
                public void onBufferingUpdate(AbsPlayer absPlayer, int percent) {

                }

                @Override
                public void onInfo(int what, int extra) {

                }

                @Override
                public void onStartPlaying(AbsPlayer absPlayer) {
                    // The progress bar shown in onSafeActivityCreated is hidden only once playback
                    // actually starts; the other video events leave it unchanged.
                    mProgressbar.setVisibility(View.GONE);

                }

                @Override
                public void onPausePlaying(AbsPlayer absPlayer) {

                }

                @Override
                public void onStopPlaying(AbsPlayer absPlayer) {

                }

                @Override
                public void onPlayError(AbsPlayer absPlayer, int what, int extra) {
                    mVideoPlayer.getVideoModel().deleteCacheFile();
                }

                @Override
                public void onCompletion(AbsPlayer absPlayer) {

                }

                @Override
                public void onStartSeek(AbsPlayer absPlayer) {

                }

                @Override
                public void onSeekComplete(AbsPlayer absPlayer) {

                }
            });
            mVideoPlayer.setVideoModel(videoModel);
            mVideoView.setup(getActivity(),mVideoPlayer,frescoImageView);
        }
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // Falls back to an empty string so the download call never receives null.
        String uri = "";
        if (mUri != null) {
            uri = mUri.toString();
        }
        // Only one of the two media views is visible, and the progress bar is shown for both kinds
        // until the content arrives.
        mVideoView.setVisibility(mIsVideo ?View.VISIBLE:View.GONE);
        mProgressbar.setVisibility(View.VISIBLE);
        mSubsamplingScaleImageView.setVisibility(mIsVideo?View.GONE: View.VISIBLE);

        if(mIsVideo){
            // Video pages report only plain clicks; long presses are wired only for pictures.
            mVideoView.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mListener != null) {
                        mListener.onUserPhotoClick();
                    }
                }
            });
        }else {
            // The controller is kept so onSafeRelease can cancel it.
            mPicController = PictureController.getInstance().downloadPicToBitmap(getLoginAccount(), uri, new Listener<Bitmap>() {
                @Override
                public void onStart(Controller controller) {
                    super.onStart(controller);
                    mProgressbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(Controller controller, Bitmap result) {
                    super.onNext(controller, result);
                    // A null or already recycled bitmap is handled like a failed download: the bar
                    // is hidden and the pet_text_411 message is shown.
                    if (result != null && !result.isRecycled()) {
                        mBitmap = result;
                        mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                        // Called after the bitmap is set so the attacher works from the new image.
                        mAttacher.update();
                        mProgressbar.setVisibility(View.GONE);
                    } else {
                        mProgressbar.setVisibility(View.GONE);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    mProgressbar.setVisibility(View.GONE);
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
                }
            });

            // Taps on the picture are forwarded to the listener; taps outside it are ignored.
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {      //设置点击事件

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (mListener != null) {
                        mListener.onUserPhotoClick();
                    }
                }

                @Override
                public void onOutsidePhotoTap() {

                }
            });

            mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mListener != null) {
                        // Passes the stored field, so the host may receive null if no uri was
                        // given.
                        mListener.onUserPhotoLongClick(mUri);
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }

    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // A bitmap that arrives after this reaches no listener.
        cancelController(mPicController);
        // The view is cleared before the bitmap is recycled below, so it never tries to draw a
        // recycled bitmap.
        if (mSubsamplingScaleImageView != null) {
            mSubsamplingScaleImageView.setImageBitmap(null);
        }
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        if(mVideoPlayer != null){
            // Stops and releases the player, drops its callbacks and model, then nulls the field
            // so a repeated release skips this block.
            mVideoPlayer.stopAndRelease();
            mVideoPlayer.clearYCPlayCallback();
            mVideoPlayer.setVideoModel(null);
            mVideoPlayer = null;
        }
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        // Mirrors the guard used when the player was created.
        if(mIsVideo && !TextUtils.isEmpty(mUri) && mVideoView != null){
            if(isVisibleToUser){
                // Becoming visible reloads the thumbnail and starts playback.
                frescoImageView.setImageURI(mThumbUri);
                mVideoView.startPlay();
            }else{
                // When hidden, playback stops and the view is set up again with the same player
                // and thumbnail, ready for the next showing.
                mVideoView.stopPlay();
                mVideoView.setup(getActivity(),mVideoPlayer,frescoImageView);
            }
        }
    }

    /**
     * Host callbacks: onUserPhotoClick for a tap on either kind of page, and onUserPhotoLongClick
     * with the uri for a long press on a picture.
     */
    public interface OnUserPhotoClickListener {
        void onUserPhotoLongClick(String uri);
        void onUserPhotoClick();
    }



}
