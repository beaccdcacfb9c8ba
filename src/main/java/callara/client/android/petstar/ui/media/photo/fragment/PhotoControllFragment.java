/*
 * Control bar with photos, take-picture and sounds buttons that only forwards user actions to a
 * PhotoControllFragmentListener. Taps go through one shared click listener that dispatches on view
 * id. Pressing and releasing the take-picture button map to onPlayVoice and onStopPlayVoice.
 * Visibility of the photos and sounds buttons may be requested before the view exists; it is
 * stored in two flags and applied in onSafeViewCreated.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.widget.TouchImageView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.java.UriUtils;

public class PhotoControllFragment extends PetstarFragment {

    private PhotoControllFragmentListener mPhotoControllFragmnetListener;

    private ImageView mPhotosImageView;
    private TouchImageView mTakePictureImageView;
    private ImageView mSoundsImageView;

    /**
     * Pending visibility, read only by onSafeViewCreated. Both default to false, so the buttons
     * start INVISIBLE unless shown earlier.
     */
    private boolean isShowPhotos;
    private boolean isShowSounds;

    public static PhotoControllFragment newInstance() {
        return new PhotoControllFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_controller, container, false);
    }

    @Override
    public void onSafeViewCreated(View fragmentView, Bundle savedInstanceState) {
        super.onSafeViewCreated(fragmentView, savedInstanceState);
        mPhotosImageView = (ImageView) fragmentView.findViewById(R.id.photos);
        mTakePictureImageView = (TouchImageView) fragmentView.findViewById(R.id.take_pic);
        mSoundsImageView = (ImageView) fragmentView.findViewById(R.id.sounds);

        mPhotosImageView.setOnClickListener(mOnClickListener);
        mTakePictureImageView.setOnClickListener(mOnClickListener);
        mSoundsImageView.setOnClickListener(mOnClickListener);

        // The take-picture button gets this touch listener in addition to the shared click
        // listener, so press and release drive voice playback separately from taps.
        mTakePictureImageView.setOnCustomTouchListener(mCustomTouchListener);

        // setTakePictureButtonImage dereferences the view, which is why it is only called here,
        // after the views are bound.
        setTakePictureButtonImage(UriUtils.newWithResourceId(R.drawable.icon_take_picture));

        showPicturesButton(isShowPhotos);
        showFunnyVoicesButton(isShowSounds);

        mSoundsImageView.setImageURI(Uri.EMPTY);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // Clears the host listener and every view listener registered in onSafeViewCreated.
        mPhotoControllFragmnetListener = null;
        mPhotosImageView.setOnClickListener(null);
        mTakePictureImageView.setOnClickListener(null);
        mSoundsImageView.setOnClickListener(null);
        mTakePictureImageView.setOnCustomTouchListener(null);
    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.photos) {
                if (mPhotoControllFragmnetListener != null) {
                    mPhotoControllFragmnetListener.onClickPhotos();
                }
            } else if (v.getId() == R.id.take_pic) {
                if (mPhotoControllFragmnetListener != null) {
                    mPhotoControllFragmnetListener.onClickTakePicture();
                }
            } else if (v.getId() == R.id.sounds) {
                if (mPhotoControllFragmnetListener != null) {
                    mPhotoControllFragmnetListener.onClickSounds();
                }
            }
        }
    };

    private TouchImageView.CustomTouchListener mCustomTouchListener = new TouchImageView.CustomTouchListener() {

        @Override
        public void onTouch() {
            if (mPhotoControllFragmnetListener != null) {
                mPhotoControllFragmnetListener.onPlayVoice();
            }
        }

        @Override
        public void onTouchUp() {
            if (mPhotoControllFragmnetListener != null) {
                mPhotoControllFragmnetListener.onStopPlayVoice();
            }
        }
    };

    public void setPhotoControllFragmnetListener(PhotoControllFragmentListener photoControllFragmnetListener) {
        mPhotoControllFragmnetListener = photoControllFragmnetListener;
    }

    /**
     * Once the view exists the value goes straight to the button and the flag is not written.
     * INVISIBLE keeps the hidden button's place in the layout. Before the view exists the value is
     * only stored.
     */
    public void showPicturesButton(boolean show) {
        if (mPhotosImageView != null) {
            if (show) {
                mPhotosImageView.setVisibility(View.VISIBLE);
            } else {
                mPhotosImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            isShowPhotos = show;
        }
    }

    /** 显示滑稽嗓音按钮 */
    public void showFunnyVoicesButton(boolean show) {
        if (mSoundsImageView != null) {
            if (show) {
                mSoundsImageView.setVisibility(View.VISIBLE);
            } else {
                mSoundsImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            isShowSounds = show;
        }
    }

    /**
     * Precondition: the view must already be created, since mTakePictureImageView is null before
     * onSafeViewCreated.
     */
    public void setTakePictureButtonImage(Uri uri) {
        mTakePictureImageView.setImageURI(uri);
    }

    /**
     * Implemented by the host; setPhotoControllFragmnetListener installs it and onSafeDestroy
     * clears it.
     */
    public interface PhotoControllFragmentListener {

        /** 点击拍照按钮 */
        void onClickTakePicture();

        /** 点击发声 */
        void onPlayVoice();

        /** 结束发声 */
        void onStopPlayVoice();

        /** 点击图片按钮 */
        void onClickPhotos();

        /** 点击嗓音按钮 */
        void onClickSounds();
    }
}
