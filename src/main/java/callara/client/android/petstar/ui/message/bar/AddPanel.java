/*
 * Shows a grid of attachment buttons for the chat bar: picture, camera, video, location, pet card,
 * chat theme and gift. Taps on the first six open a picker or another screen through the hosting
 * PetstarActivity, while a gift tap goes straight to the listener. The public onChoice and
 * onPicker methods are the entry points for chosen items. They drop null or empty input and
 * forward what is left to the AddPanelListener, if one is set. setTarget supplies the conversation
 * that the chat-theme screen is opened for.
 */
package callara.client.android.petstar.ui.message.bar;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.PetCard;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.location.ChoiceLocationActivity;
import callara.client.android.petstar.ui.message.BaseChatActivity;
import callara.client.android.petstar.ui.message.theme.ChoiceChatBackgroundActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;

import java.util.List;

public class AddPanel extends FrameLayout {
    /**
     * Receives every chosen item. It is null before setListener and after release, and while it is
     * null each result is dropped without error.
     */
    private AddPanelListener mListener;

    /**
     * These two fields hold the conversation identity and are passed unchanged to the chat
     * background screen. Both stay 0 until setTarget is called.
     */
    private long mTargetId;
    private int mTargetType;

    public AddPanel(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        // The layout is inflated with this panel as its root, so the buttons become children of
        // the panel and the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.message_bar_add_layout, this);


        ImageView mPicture = (ImageView) findViewById(R.id.picture);
        ImageView mCamera = (ImageView) findViewById(R.id.camera);
        ImageView mVideo = (ImageView) findViewById(R.id.video);
        ImageView mLocation = (ImageView) findViewById(R.id.location);
        ImageView mPetCard = (ImageView) findViewById(R.id.petcard);
        ImageView mChatTheme = (ImageView) findViewById(R.id.chattheme);
        ImageView mGift = (ImageView) findViewById(R.id.gift);


        // All seven buttons share one listener, which picks the action by view id.
        mPicture.setOnClickListener(mOnClickListener);
        mCamera.setOnClickListener(mOnClickListener);
        mVideo.setOnClickListener(mOnClickListener);
        mLocation.setOnClickListener(mOnClickListener);
        mPetCard.setOnClickListener(mOnClickListener);
        mChatTheme.setOnClickListener(mOnClickListener);
        mGift.setOnClickListener(mOnClickListener);
    }

    /**
     * This uses the library's click listener subclass, whose callback is onSafeClick rather than
     * onClick. Any id other than the seven buttons falls through the switch and does nothing.
     */
    private View.OnClickListener mOnClickListener = new callara.client.android.uilibrary.utils.OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {

                case R.id.picture:
                    openPhoto();
                    break;

                case R.id.camera:
                    openCamera();
                    break;

                case R.id.video:
                    openVideo();
                    break;

                case R.id.location:
                    openChooiceLocation();
                    break;

                case R.id.petcard:
                    openChooicePetCard();
                    break;

                case R.id.chattheme:
                    openSettingChatTheme();
                    break;

                // A gift opens no screen; the tap is forwarded to the listener at once.
                case R.id.gift:
                    onChoiceGift();
                    break;

            }
        }

    };

    /**
     * After this call, results that arrive later are ignored, because every forwarding method
     * checks the listener for null.
     */
    public void release() {
        mListener = null;
    }

    public void setListener(AddPanelListener listener) {
        mListener = listener;
    }

    public void setTarget(int targetType, long targetId) {
        mTargetType = targetType;
        mTargetId = targetId;
    }

    /**
     * A single image travels through the same varargs callback as a multiple pick, as an array of
     * one.
     */
    public void onChoiceImage(Uri photoUri) {
        if (photoUri == null) {
            return;
        }
        if (mListener != null) {
            mListener.onChoosePictures(photoUri);
        }
    }

    /**
     * Returning early on an empty list means the listener is never called with a zero-length
     * array.
     */
    public void onChoiceImages(List<Uri> photoUris) {
        if (photoUris == null || photoUris.isEmpty()) {
            return;
        }
        if (mListener != null) {
            mListener.onChoosePictures(photoUris.toArray(new Uri[0]));
        }
    }

    /**
     * TextUtils.isEmpty treats both null and an empty path as having nothing to send.
     */
    public void onPickerVideo(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        if (mListener != null) {
            mListener.onChooseVideo(videoPath);
        }
    }

    public void onChoiceLocation(Location location) {
        if (location == null) {
            return;
        }
        if (mListener != null) {
            mListener.onChooseLocation(location);
        }
    }

    /**
     * The pet is wrapped in a new PetCard, and only its pet field is set before the card is
     * forwarded.
     */
    public void onChoicePet(PetBean petInfo) {
        if (petInfo == null) {
            return;
        }
        if (mListener != null) {
            PetCard card = new PetCard();
            card.pet = petInfo;
            mListener.onChoosePetCard(card);
        }
    }

    public void onChoiceGift(){
        if (mListener != null) {
            mListener.onChooseGift();
        }
    }

    /**
     * Each open method checks the context type and does nothing when the panel was built with a
     * context that is not a PetstarActivity.
     */
    protected void openCamera() {
        if (getContext() instanceof PetstarActivity) {
            PetstarActivity activity = (PetstarActivity) getContext();
            activity.getPickerModule().launchSystemCameraToPictureForResult();
        }
    }

    protected void openPhoto() {
        if (getContext() instanceof PetstarActivity) {
            ((PetstarActivity)getContext()).getPickerModule().launchMultilPickerForResult(9, null);
        }
    }

    protected void openVideo() {
        if (getContext() instanceof PetstarActivity) {
            ((PetstarActivity)getContext()).getPickerModule().launchRecordChatVideo();
        }
    }

    protected void openChooiceLocation() {
        if (getContext() instanceof PetstarActivity) {
            // The location result has a request code of its own, apart from the pet card's, so
            // the activity can tell the two results apart.
            ChoiceLocationActivity.launch((PetstarActivity)getContext(), BaseChatActivity.REQUEST_CODE_CHOICE_LOCATION);
        }
    }

    /**
     * The pet list screen is opened in choice mode, and its result carries the pet request code.
     */
    protected void openChooicePetCard() {
        if (getContext() instanceof PetstarActivity) {
            MyPetListActivity.launchToChoice((PetstarActivity)getContext(), 0L, BaseChatActivity.REQUEST_CODE_CHOICE_PET);
        }
    }

    protected void openSettingChatTheme() {
        if (getContext() instanceof PetstarActivity) {
            // The ids come from setTarget; if setTarget was never called, both values passed here
            // are 0.
            ChoiceChatBackgroundActivity.launch((PetstarActivity)getContext(), mTargetType, mTargetId);
        }
    }

    /**
     * onChoosePictures takes varargs, so single and multiple image picks share one callback.
     */
    public interface AddPanelListener {

        void onChoosePictures(Uri... uri);

        void onChooseVideo(String videoPath);

        void onChooseLocation(Location location);

        void onChoosePetCard(PetCard petInfo);

        void onChooseGift();
    }
}
