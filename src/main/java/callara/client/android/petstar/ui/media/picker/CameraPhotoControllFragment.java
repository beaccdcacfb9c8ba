/*
 * Bottom controls for the camera's photo mode: a take-picture button and a sound button. The host
 * passes enableFunnyVoice through newInstance to show or hide the sound button and its tip, and
 * registers a listener for every action. A click on take-picture reports onClickTakePicture.
 * Pressing and releasing it reports onPlayVoice and onStopPlayVoice through TouchImageView's
 * custom touch listener. Each sound click flips mDisplayBarMode between None and FunnyVoices,
 * reports the new state, and swaps the sound icon between the unpressed drawable and the last
 * chosen voice icon.
 */
package callara.client.android.petstar.ui.media.picker;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.widget.TouchImageView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class CameraPhotoControllFragment extends PetstarFragment {
    private TouchImageView mTakePictureImageView;
    private FrescoImageView mSoundsImageView;
    private DisplayBarMode mDisplayBarMode = DisplayBarMode.None;
    private CameraPhotoControllFragmentListener mPhotoControllFragmnetListener;
    /**
     * The last icon given to setTakePictureButtonImage. It is restored on the sound button when
     * the voice bar closes, and the press drawable is used when it is null.
     */
    private Uri mLastChoiceVoiceIconUri;

    /**
     * Touch down and up on the take-picture button start and stop voice playback. Clicks are
     * handled separately by the click listener.
     */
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

    public static CameraPhotoControllFragment newInstance(boolean enableFunnyVoice) {
        CameraPhotoControllFragment fragment = new CameraPhotoControllFragment();
        Bundle args = new Bundle();
        args.putBoolean("enableFunnyVoice", enableFunnyVoice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picker_camera_photo_controller, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initPhotoViews(view);
    }

    private void initPhotoViews(View view) {
        mTakePictureImageView = (TouchImageView) view.findViewById(R.id.take_pic);
        mSoundsImageView = (FrescoImageView) view.findViewById(R.id.sounds);
        // Null arguments or a missing flag count as enabled, so the tip and the sound button show
        // unless false was passed.
        if (getArguments() != null && !getArguments().getBoolean("enableFunnyVoice", true)) {
            view.findViewById(R.id.tip_text_view).setVisibility(View.INVISIBLE);
            mSoundsImageView.setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.tip_text_view).setVisibility(View.VISIBLE);
            mSoundsImageView.setVisibility(View.VISIBLE);
        }
        mTakePictureImageView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                if (mPhotoControllFragmnetListener != null) {
                    mPhotoControllFragmnetListener.onClickTakePicture();
                }
            }
        });
        mSoundsImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                // In None mode a click reports true and shows the unpressed icon; otherwise it
                // reports false and restores the last voice icon. Starting from None, the first
                // click reports true and the mode becomes FunnyVoices; the second reports false
                // and the mode goes back to None.
                if (mDisplayBarMode == DisplayBarMode.None) {
                    if (mPhotoControllFragmnetListener != null) {
                        mPhotoControllFragmnetListener.onClickSounds(true);
                    }
                    mSoundsImageView.setImageURI(UriUtils.newWithResourceId(R.drawable.picker_camera_photo_sound_unpress));
                } else {
                    if (mPhotoControllFragmnetListener != null) {
                        mPhotoControllFragmnetListener.onClickSounds(false);
                    }
                    if (mLastChoiceVoiceIconUri == null) {
                        mSoundsImageView.setImageURI(UriUtils.newWithResourceId(R.drawable.picker_camera_photo_sound_press));
                    } else {
                        mSoundsImageView.setImageURI(mLastChoiceVoiceIconUri);
                    }
                }
                // The mode flips after the branch, so the branch always sees the state from before
                // the click.
                switchDisplayBarMode();
            }
        });

        mTakePictureImageView.setOnCustomTouchListener(mCustomTouchListener);
        // This records the unpressed drawable as the last voice icon, and the next line then
        // clears the displayed image to Uri.EMPTY. That order leaves the button blank while the
        // remembered icon stays set for the first close of the voice bar.
        setTakePictureButtonImage(UriUtils.newWithResourceId(R.drawable.picker_camera_photo_sound_unpress));
        mSoundsImageView.setImageURI(Uri.EMPTY);
    }

    /**
     * This flips only the mode and leaves the icon alone. Calling it from outside changes which
     * branch the next sound click takes.
     */
    public void switchDisplayBarMode() {
        if ((mDisplayBarMode == DisplayBarMode.None)) {
            mDisplayBarMode = DisplayBarMode.FunnyVoices;
        } else {
            mDisplayBarMode = DisplayBarMode.None;
        }
    }

    public void setPhotoControllFragmnetListener(CameraPhotoControllFragmentListener listener) {
        mPhotoControllFragmnetListener = listener;
    }

    /**
     * It sets and remembers the sound button's icon, with null shown as the unpressed drawable.
     * Before the view exists the call does nothing, not even record the URI.
     */
    public void setTakePictureButtonImage(Uri url) {
        if (mSoundsImageView != null) {
            mLastChoiceVoiceIconUri = url;
            if (mLastChoiceVoiceIconUri == null) {
                mSoundsImageView.setImageURI(UriUtils.newWithResourceId(R.drawable.picker_camera_photo_sound_unpress));
            } else {
                mSoundsImageView.setImageURI(mLastChoiceVoiceIconUri);
            }
        }
    }

    /**
     * FunnyVoices means the voice bar was opened by the sound button; None means it is closed.
     */
    private enum DisplayBarMode {
        FunnyVoices,
        None
    }

    /**
     * onClickSounds gets true when the voice bar should open and false when it should close.
     */
    public interface CameraPhotoControllFragmentListener {
        void onClickTakePicture();

        void onClickSounds(boolean enable);

        void onPlayVoice();

        void onStopPlayVoice();
    }
}
