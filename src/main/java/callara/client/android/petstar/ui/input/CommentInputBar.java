/*
 * An inline comment composer with a text field, a Send button and an emoji panel that takes the
 * soft keyboard's place. The keyboard listener set up by listenKeyBoard drives isShowSoftKeyBoard,
 * while isLastInputShowStatus makes sure the host's onInputShowStatusChange is told only once each
 * time the bar opens or closes. The face button switches between keyboard and panel. The panel is
 * kept INVISIBLE rather than GONE while the keyboard is up, so its space stays reserved. On close,
 * the trimmed draft is saved with the listener's save key, and init restores it when the next
 * listener reports the same key.
 */
package callara.client.android.petstar.ui.input;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.petstar.ui.message.bar.FacePanel;
import callara.client.android.uilibrary.publicview.PetstarEditText;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

public class CommentInputBar extends LinearLayout {
    private FacePanel mFacePanel;
    private ImageView mFaceBtn;
    private EditText mInputMessageEditText;
    private TextView mDoneButton;
    /**
     * Set true only in onKeyBoardShow; it is cleared when the face button swaps the keyboard for
     * the panel and in onKeyBoardHide.
     */
    private boolean isShowSoftKeyBoard;
    /**
     * Remembers whether the host was last told "shown", so repeated show or hide events do not
     * produce duplicate notifications.
     */
    private boolean isLastInputShowStatus;
    /**
     * The draft text and the save key that was current when the bar last closed; init compares
     * them with the new listener's key.
     */
    private String mLastSaveLastStringKey,mLastImputMessageString;
    private CommentInputBarChangeListener mCommentInputBarChangeListener;

    public CommentInputBar(Context context) {
        super(context);
        initView();
    }

    public CommentInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommentInputBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_comment, this);

        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Sizes the panel by the keyboard height saved by an earlier onKeyBoardShow, so the panel
        // matches the keyboard before it is measured again.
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
        addView(mFacePanel);
        // The layout params only exist after addView, so the height is set after the panel is
        // added.
        ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
        layoutParams.height = keyBoardHeight;
        mFacePanel.setLayoutParams(layoutParams);
        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), keyBoardHeight);


        mDoneButton = (TextView) findViewById(R.id.done_input_text);
        mDoneButton.setEnabled(false);
        mDoneButton.setOnClickListener(mOnClickListener);
        // The touch listener comes from InterceptUtils; the face button and the text field get the
        // same one.
        mDoneButton.setOnTouchListener(InterceptUtils.getInterceptAvatarAndVistorTouchListener());

        mFaceBtn = (ImageView) findViewById(R.id.face_btn);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        mFaceBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarAndVistorTouchListener());
        mFaceBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Keyboard showing: the panel is revealed and the keyboard is hidden, with the
                // flag cleared first so the resulting onKeyBoardHide leaves the panel in place.
                if (isShowSoftKeyBoard) {
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(View.VISIBLE);

                    isShowSoftKeyBoard = false;
                    KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
                } else {
                    if (mFacePanel.getVisibility() == View.VISIBLE) {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        // Runs the message_edit branch of mOnClickListener, which focuses the
                        // field and brings the keyboard back.
                        mInputMessageEditText.performClick();
                    } else {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                        mFacePanel.setVisibility(View.VISIBLE);
                        // Opening the panel from a closed bar counts as showing the input, so the
                        // host is notified here as well.
                        if (!isLastInputShowStatus) {
                            isLastInputShowStatus = true;
                            LogUtils.d("demo","onShowInputMethod");
                            onInputShowStatusChange(true);
                        }
                    }
                }
            }
        });

        mInputMessageEditText = (PetstarEditText) findViewById(R.id.message_edit);
        mInputMessageEditText.setOnTouchListener(InterceptUtils.getInterceptAvatarAndVistorTouchListener());
        mInputMessageEditText.setOnClickListener(mOnClickListener);
        mInputMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Send is enabled only for text that is not blank after trimming; for example "
                // " keeps it grey and disabled.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    mDoneButton.setBackgroundResource(R.drawable.corners_bar_comment_sendbutton_background_while);
                    mDoneButton.setTextColor(Color.parseColor("#b2b2b2"));
                    mDoneButton.setEnabled(false);
                } else {
                    mDoneButton.setBackgroundResource(R.drawable.corners_bar_comment_sendbutton_background_orange);
                    mDoneButton.setTextColor(Color.parseColor("#ffffff"));
                    mDoneButton.setEnabled(true);
                }
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so that taps on the bar's empty areas do not reach the views
        // beneath it.
        return true;
    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.done_input_text://done input
                    String message = mInputMessageEditText.getText().toString().trim();
                    // The field and the saved draft are cleared before the host is notified, so
                    // text that was just sent is not restored later.
                    mInputMessageEditText.setText("");
                    mLastImputMessageString = "";
                    if (mCommentInputBarChangeListener != null) {
                        mCommentInputBarChangeListener.onInputMessage(message);
                    }
                    hideAll();
                    break;
                case R.id.message_edit:
                    // GONE becomes INVISIBLE so the panel holds space before the keyboard arrives.
                    // A panel that is already visible is left as is; onKeyBoardShow hides it.
                    if (mFacePanel.getVisibility() == GONE) {
                        mFacePanel.setVisibility(INVISIBLE);
                    }
                    mInputMessageEditText.setFocusable(true);
                    mInputMessageEditText.requestFocus();
                    KeyBoardUtils.showSoftInput(getContext(), mInputMessageEditText);
                    break;
                default:
                    break;
            }
        }
    };

    public void listenKeyBoard() {
        // Casts getContext() to Activity, so the bar must be created with an Activity context.
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(final int keyBoardHeight) {

                ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
                layoutParams.height = keyBoardHeight;
                mFacePanel.setLayoutParams(layoutParams);
                mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), keyBoardHeight);

                if (!isLastInputShowStatus) {
                    isLastInputShowStatus = true;
                    LogUtils.d("demo","onShowInputMethod");
                    onInputShowStatusChange(true);
                }

                if (mFacePanel.getVisibility() == View.VISIBLE) {
                    // Makes the panel invisible 200 ms after the keyboard appears. It keeps its
                    // space while hidden.
                    mFacePanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFacePanel.setVisibility(View.INVISIBLE);
                        }
                    }, 200L);
                }
                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                isShowSoftKeyBoard = true;
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(),keyBoardHeight);
            }

            @Override
            public void onKeyBoardHide() {
                // When the face button hid the keyboard to show the panel, this flag is already
                // false. The panel stays visible and the host still sees the bar as open.
                if (isShowSoftKeyBoard) {
                    mFacePanel.setVisibility(View.GONE);
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    if (isLastInputShowStatus) {
                        isLastInputShowStatus = false;
                        if(mCommentInputBarChangeListener!=null) {
                            LogUtils.d("demo","onHideInputMethod");
                            onInputShowStatusChange(false);
                        }
                    }
                    isShowSoftKeyBoard = false;
                }
            }
        });
    }

    public void setMaxLength(int length) {
        // The old limit is cleared first so that repeated calls replace the limit instead of
        // stacking limits.
        EditTextUtil.clearLimitLengthListener(mInputMessageEditText);
        EditTextUtil.autoLimitLength(mInputMessageEditText, length, false);
    }

    public void requestInputFocus() {
        if (mInputMessageEditText != null) {
            mInputMessageEditText.setFocusable(true);
            mInputMessageEditText.requestFocus();
        }
    }

    public void showInputKeyBoard() {
        mInputMessageEditText.performClick();
    }


    public void hideAll() {
        // With the keyboard up, only the keyboard is hidden here and the panel is removed 200 ms
        // later; the flag reset and the close notification come from onKeyBoardHide.
        if (isShowSoftKeyBoard) {
            KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFacePanel.setVisibility(View.GONE);
                }
            }, 200L);
        } else {
            mFacePanel.setVisibility(View.GONE);
            mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
            if (isLastInputShowStatus) {
                isLastInputShowStatus = false;
                LogUtils.d("demo","onHideInputMethod");
                onInputShowStatusChange(false);
            }
        }
    }

    /**
     * Returns true when it closed the keyboard or the panel, so the caller can consume the back
     * press; returns false when the bar was already closed.
     */
    public boolean onBackKeyDown() {
        if (isShowSoftKeyBoard || mFacePanel.getVisibility() == View.VISIBLE) {
            hideAll();
            return true;
        }

        return false;
    }

    public void release() {
        KeyBoardUtils.clearKeyBoardListener(mInputMessageEditText);
        hideAll();
    }

    public interface CommentInputBarChangeListener {
        void onInputMessage(CharSequence message);
        void onInputShowStatusChange(boolean isShow);
        String getSaveKey();
    }

    public void init(CommentInputBarChangeListener listener, CharSequence hint) {
        this.mCommentInputBarChangeListener = listener;
        // The draft comes back only when both keys are non-empty and equal and the draft itself is
        // non-empty. For example, closing with "hello" under key "A" and then calling init with
        // key "A" restores "hello" with the cursor at the end; key "B" clears the field.
        if(mCommentInputBarChangeListener!=null&&!TextUtils.isEmpty(mCommentInputBarChangeListener.getSaveKey())&&!TextUtils.isEmpty(mLastImputMessageString)&&!TextUtils.isEmpty(mLastSaveLastStringKey)&&mCommentInputBarChangeListener.getSaveKey().equals(mLastSaveLastStringKey)){
            mInputMessageEditText.setText(mLastImputMessageString);
            mInputMessageEditText.setSelection(mLastImputMessageString.length());
        }else {
            mInputMessageEditText.setText("");
        }
        mInputMessageEditText.setHint(hint);
    }

    /**
     * Does nothing without a listener, although the callers have already flipped
     * isLastInputShowStatus. On close, the draft and key are captured before the host is notified.
     */
    private void onInputShowStatusChange(boolean isShow){
        if(mCommentInputBarChangeListener!=null){
            if(!isShow){
                mLastImputMessageString = mInputMessageEditText.getText().toString().trim();
                mLastSaveLastStringKey = mCommentInputBarChangeListener.getSaveKey();
            }
            mCommentInputBarChangeListener.onInputShowStatusChange(isShow);
        }
    }
}
