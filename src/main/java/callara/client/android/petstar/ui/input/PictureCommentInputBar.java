/*
 * Builds a comment bar with a text field, a send button, a face panel and one picture slot, all in
 * one vertical layout, and keeps the soft keyboard and the face panel from showing at the same
 * time. The face panel is sized to the last saved keyboard height. The keyboard listener from
 * listenKeyBoard updates that height and the flags isShowSoftKeyBoard and isLastInputShowStatus.
 * The face button, hideAll and onBackKeyDown all read those flags. The host must call
 * listenKeyBoard after construction for keyboard state to be tracked, and call release when done.
 * Sent text and the open or closed state go to the registered listener, while the picture stays in
 * mChoicePicture.
 */
package callara.client.android.petstar.ui.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.petstar.ui.message.bar.FacePanel;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;

/**
 * Comment input bar with a face panel and one optional picture. The picture is picked through
 * the activity's picker module, whose result the activity hands back with setChoicePicture.
 */
public class PictureCommentInputBar extends LinearLayout {

    /**
     * Gets the trimmed text when send is tapped, and true or false each time the keyboard-or-panel
     * area opens or closes; isLastInputShowStatus keeps an equal state from being sent twice in a
     * row.
     */
    public interface PictureCommentInputBarChangeListener {
        void onInputMessage(CharSequence msg);

        void onInputShowStatusChange(boolean isShow);
    }

    /**
     * Face picker below the input: GONE when closed, INVISIBLE while it only holds space under the
     * keyboard, VISIBLE while faces are shown.
     */
    private FacePanel mFacePanel;
    private ImageView mFaceBtn;
    private ImageView mPictureBtn;
    private View mPictureLayout;
    private FrescoImageView mPictureView;
    private EditText mInputMessageEditText;
    private TextView mDoneButton;
    /**
     * Only the listener from listenKeyBoard ever sets this true; onKeyBoardHide, a face-button
     * swap or the keyboard hide path set it back to false.
     */
    private boolean isShowSoftKeyBoard;
    /**
     * Last open state sent to the listener, so each change is reported once.
     */
    private boolean isLastInputShowStatus;
    /**
     * The picked picture or null; sending and hideAll leave it as it is.
     */
    private Uri mChoicePicture;
    private PictureCommentInputBarChangeListener mListener;

    public PictureCommentInputBar(Context context) {
        super(context);
        initView();
    }

    public PictureCommentInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PictureCommentInputBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_picture_comment, this);

        // The panel starts with the keyboard height saved by an earlier onKeyBoardShow, so it
        // matches the keyboard before one has been seen by this bar.
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int keyBoardHeight = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());
        mFacePanel = new FacePanel(getContext(), screenWidth, keyBoardHeight, false);
        mFacePanel.setVisibility(View.GONE);
        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {
            @Override
            public void onIconFaceBackspaceClicked() {
                IconFacePageView.backspace(mInputMessageEditText);
            }

            @Override
            public void onIconFaceClicked(IconFaceItem iconFaceItem) {
                IconFacePageView.input(mInputMessageEditText, iconFaceItem);
            }
        });
        // The panel is added after the inflated views, so it sits at the bottom of the bar;
        // LinearLayout gives it layout params on addView, which is why the height is set only
        // afterwards.
        addView(mFacePanel);
        ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
        layoutParams.height = keyBoardHeight;
        mFacePanel.setLayoutParams(layoutParams);
        mFacePanel.setSize(screenWidth, keyBoardHeight);

        mDoneButton = (TextView) findViewById(R.id.done_input_text);
        mDoneButton.setOnClickListener(mOnClickListener);
        mDoneButton.setOnTouchListener(InterceptUtils.getInterceptAvatarAndVistorTouchListener());

        mPictureLayout = findViewById(R.id.picture_layout);
        mPictureView = (FrescoImageView) findViewById(R.id.picture_image);
        findViewById(R.id.picture_delete).setOnClickListener(mOnClickListener);
        mPictureBtn = (ImageView) findViewById(R.id.picture_btn);
        mPictureBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarAndVistorTouchListener());
        mPictureBtn.setOnClickListener(mOnClickListener);

        mFaceBtn = (ImageView) findViewById(R.id.face_btn);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        mFaceBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarAndVistorTouchListener());
        mFaceBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Keyboard up: swap it for the panel; panel up: back to the keyboard.
                if (isShowSoftKeyBoard) {
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(View.VISIBLE);
                    isShowSoftKeyBoard = false;
                    KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
                } else if (mFacePanel.getVisibility() == View.VISIBLE) {
                    // Panel up with no keyboard: clicking the field goes through mOnClickListener,
                    // which raises the keyboard, and onKeyBoardShow then turns the panel INVISIBLE
                    // after 200 ms.
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    mInputMessageEditText.performClick();
                } else {
                    // Neither is up, or the panel only holds space: show the faces and report the
                    // bar as open if it was closed.
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(View.VISIBLE);
                    if (!isLastInputShowStatus) {
                        isLastInputShowStatus = true;
                        onInputShowStatusChange(true);
                    }
                }
            }
        });

        mInputMessageEditText = (EditText) findViewById(R.id.message_edit);
        mInputMessageEditText.setOnTouchListener(InterceptUtils.getInterceptAvatarAndVistorTouchListener());
        mInputMessageEditText.setOnClickListener(mOnClickListener);
        mInputMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including inserted faces and setText, re-checks whether send is
                // allowed.
                updateDoneButton();
            }
        });
        // Starts with no picture shown and send disabled, since the field is empty.
        setChoicePicture(null);
        updateDoneButton();
    }

    /**
     * Sending needs some text.
     */
    private void updateDoneButton() {
        // Whitespace counts as empty: "  " trims to "" and disables send, which matches the
        // trimmed text that send passes on.
        if (TextUtils.isEmpty(mInputMessageEditText.getText().toString().trim())) {
            mDoneButton.setBackgroundResource(R.drawable.corners_bar_comment_sendbutton_background_while);
            mDoneButton.setTextColor(Color.parseColor("#b2b2b2"));
            mDoneButton.setEnabled(false);
        } else {
            mDoneButton.setBackgroundResource(R.drawable.corners_bar_comment_sendbutton_background_orange);
            mDoneButton.setTextColor(Color.parseColor("#ffffff"));
            mDoneButton.setEnabled(true);
        }
    }

    /**
     * Eats every touch so that taps on the bar do not reach the views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * One listener for send, field, picture and delete clicks, told apart by view id.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            int id = v.getId();
            if (id == R.id.done_input_text) {
                // Only the trimmed text goes to the listener; the picture stays available from
                // getChoicePicture, and neither text nor picture is cleared when the bar closes.
                String message = mInputMessageEditText.getText().toString().trim();
                if (mListener != null) {
                    mListener.onInputMessage(message);
                }
                hideAll();
            } else if (id == R.id.message_edit) {
                // INVISIBLE holds the panel's space while the keyboard rises.
                if (mFacePanel.getVisibility() == GONE) {
                    mFacePanel.setVisibility(INVISIBLE);
                }
                mInputMessageEditText.setFocusable(true);
                mInputMessageEditText.requestFocus();
                KeyBoardUtils.showSoftInput(getContext(), mInputMessageEditText);
            } else if (id == R.id.picture_btn) {
                // Only a PetstarActivity host has the picker; with any other context the tap does
                // nothing. The picked picture comes back through setChoicePicture.
                if (getContext() instanceof PetstarActivity) {
                    ((PetstarActivity) getContext()).getPickerModule().launchPickerForResult();
                }
            } else if (id == R.id.picture_delete) {
                setChoicePicture(null);
            }
        }
    };

    public void listenKeyBoard() {
        // The context must be an Activity, or the cast throws. Without this call
        // isShowSoftKeyBoard never becomes true, so the face button only opens and closes the
        // panel.
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int keyBoardHeight) {
                // Each shown keyboard resizes the panel to its height, and the height is saved at
                // the end for the next bar built in initView.
                ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
                layoutParams.height = keyBoardHeight;
                mFacePanel.setLayoutParams(layoutParams);
                mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), keyBoardHeight);
                if (!isLastInputShowStatus) {
                    isLastInputShowStatus = true;
                    onInputShowStatusChange(true);
                }
                // A visible face panel is hidden after 200 ms but stays INVISIBLE, so its space
                // stays under the rising keyboard.
                if (mFacePanel.getVisibility() == View.VISIBLE) {
                    mFacePanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFacePanel.setVisibility(View.INVISIBLE);
                        }
                    }, 200L);
                }
                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                isShowSoftKeyBoard = true;
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), keyBoardHeight);
            }

            @Override
            public void onKeyBoardHide() {
                // Only a keyboard this bar recorded as shown closes the bar; after a face-button
                // swap the flag is already false, so the panel stays open.
                if (isShowSoftKeyBoard) {
                    mFacePanel.setVisibility(View.GONE);
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    if (isLastInputShowStatus) {
                        isLastInputShowStatus = false;
                        onInputShowStatusChange(false);
                    }
                    isShowSoftKeyBoard = false;
                }
            }
        });
    }

    public void setPictureCommentInputBarChangeListener(PictureCommentInputBarChangeListener listener) {
        mListener = listener;
    }

    public void setMaxLength(int length) {
        // Any earlier length-limit listener is cleared before the new limit is added.
        EditTextUtil.clearLimitLengthListener(mInputMessageEditText);
        EditTextUtil.autoLimitLength(mInputMessageEditText, length, false);
    }

    public void setInputEditTextHint(CharSequence hint) {
        mInputMessageEditText.setHint(hint);
    }

    public void resetInputEditText() {
        mInputMessageEditText.setText("");
    }

    public void requestInputFocus() {
        mInputMessageEditText.setFocusable(true);
        mInputMessageEditText.requestFocus();
    }

    public void showInputKeyBoard() {
        // Uses the same click path as tapping the field, so focus, the placeholder panel and the
        // keyboard are all set up together.
        mInputMessageEditText.performClick();
    }

    /**
     * Shows the picked picture above the input, or hides it for null.
     */
    public void setChoicePicture(Uri uri) {
        mChoicePicture = uri;
        if (uri == null) {
            mPictureLayout.setVisibility(View.GONE);
        } else {
            mPictureLayout.setVisibility(View.VISIBLE);
            mPictureView.setImageURI(uri);
        }
    }

    public Uri getChoicePicture() {
        return mChoicePicture;
    }

    /**
     * Replies carry no picture, so the picture button is hidden for them.
     */
    public void hiddenPictureBtn() {
        mPictureBtn.setVisibility(View.GONE);
    }

    public void showPictureBtn() {
        mPictureBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The picture comes back through the picker module to the activity's onPickerImage, which
     * calls setChoicePicture; a cancelled pick leaves the choice as it was.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK && mChoicePicture == null) {
            mPictureLayout.setVisibility(View.GONE);
        }
    }

    public void hideAll() {
        // With the keyboard up, its hide event clears the flags and tells the listener; the
        // delayed GONE keeps the panel's space until the keyboard is down.
        if (isShowSoftKeyBoard) {
            KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFacePanel.setVisibility(View.GONE);
                }
            }, 200L);
        } else {
            // No keyboard: close the panel at once and report the bar closed if it was open.
            mFacePanel.setVisibility(View.GONE);
            mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
            if (isLastInputShowStatus) {
                isLastInputShowStatus = false;
                onInputShowStatusChange(false);
            }
        }
    }

    /**
     * Returns true when the back press was spent closing the keyboard or panel.
     */
    public boolean onBackKeyDown() {
        if (isShowSoftKeyBoard || mFacePanel.getVisibility() == View.VISIBLE) {
            hideAll();
            return true;
        }
        return false;
    }

    public void release() {
        // Stops keyboard tracking, frees the panel and closes whatever is open.
        KeyBoardUtils.clearKeyBoardListener(mInputMessageEditText);
        mFacePanel.release();
        hideAll();
    }

    private void onInputShowStatusChange(boolean isShow) {
        // Callers check and flip isLastInputShowStatus first, so an equal state is never sent
        // twice in a row.
        if (mListener != null) {
            mListener.onInputShowStatusChange(isShow);
        }
    }
}
