/*
 * Switches the area under an externally owned EditText between the soft keyboard and an emoji face
 * panel, and shows a length counter against a limit. Three flags carry the state: whether the
 * keyboard is believed up, the last show/hide status reported to the listener (so each change is
 * reported once), and whether the text has changed. Callers attach an EditText, call
 * listenKeyBoard so keyboard events drive the layout, and send back-key and teardown through
 * onBackKeyDown and release. The panel's height is the keyboard height saved by the last keyboard
 * show, so swapping keeps the same height.
 */
package callara.client.android.petstar.ui.input;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.petstar.ui.message.bar.FacePanel;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

public class SimpleInputBar extends LinearLayout {
    private FacePanel mFacePanel;
    private EditText mEditText;
    private TextView mCountView;

    private ImageView mFaceBtn;
    /**
     * True while the keyboard is believed shown for this bar; cleared before a hide this class
     * starts itself, so onKeyBoardHide can tell the two hides apart.
     */
    private boolean isShowSoftKeyBoard;
    /**
     * Last value passed to onInputShowStatusChange; checked before each report so repeated events
     * send no duplicate callbacks.
     */
    private boolean isLastInputShowStatus;
    /**
     * Becomes true on the first text change after attaching. No shown code resets it.
     */
    private boolean isEditContent;
    private PublishInputBarListener mPublishInputBarListener;

    public SimpleInputBar(Context context) {
        super(context);
        initView();
    }

    public SimpleInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SimpleInputBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_simple, this);
        mCountView = (TextView) findViewById(R.id.text_count);

        int width = ScreenUtils.getScreenWidth(getContext());
        // Height saved by onKeyBoardShow on an earlier keyboard show, so the panel matches the
        // keyboard before it has been measured again.
        int height = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());

        mFacePanel = new FacePanel(getContext(), width, height, false);
        mFacePanel.setVisibility(GONE);
        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {
            @Override
            public void onIconFaceClicked(IconFaceItem item) {
                if (mEditText != null) {
                    IconFacePageView.input(mEditText, item);
                }
            }

            @Override
            public void onIconFaceBackspaceClicked() {
                if (mEditText != null) {
                    IconFacePageView.backspace(mEditText);
                }
            }
        });

        FrameLayout panelLayout = (FrameLayout) findViewById(R.id.input_bar_panel_layout);
        panelLayout.addView(mFacePanel);
        // addView has just given the panel default layout params, so this is not null here.
        ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
        params.height = height;
        mFacePanel.setLayoutParams(params);
        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);

        mFaceBtn = (ImageView) findViewById(R.id.face_icon);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        mFaceBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Three cases: keyboard up swaps to the panel, panel visible swaps back to the
                // keyboard, and neither opens the panel alone. In the first case the panel is made
                // visible before the keyboard is hidden, so the space the keyboard frees is
                // already filled.
                if (isShowSoftKeyBoard) {
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(VISIBLE);
                    // Cleared before hiding, so the onKeyBoardHide that follows skips its branch:
                    // the bar is not set GONE and no hidden status is reported.
                    isShowSoftKeyBoard = false;
                    KeyBoardUtils.hideSoftInput(getContext(), mEditText);
                } else if (mFacePanel.getVisibility() == VISIBLE) {
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    performTouchEditText(true);
                } else {
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(VISIBLE);
                    // Opening the panel with no keyboard counts as showing input, but it is
                    // reported only if the last report was hidden.
                    if (!isLastInputShowStatus) {
                        isLastInputShowStatus = true;
                        if (mPublishInputBarListener != null) {
                            LogUtils.d("demo", "onShowInputMethod");
                            mPublishInputBarListener.onInputShowStatusChange(true);
                        }
                    }
                }
            }
        });
    }

    public void listenKeyBoard() {
        // getContext must be an Activity; any other context makes this cast throw.
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                // The measured keyboard height is copied to the panel, so a later swap to the
                // panel keeps the same height.
                setVisibility(VISIBLE);
                ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
                params.height = height;
                mFacePanel.setLayoutParams(params);
                mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);
                if (!isLastInputShowStatus) {
                    isLastInputShowStatus = true;
                    if (mPublishInputBarListener != null) {
                        LogUtils.d("demo", "onShowInputMethod");
                        mPublishInputBarListener.onInputShowStatusChange(true);
                    }
                }

                // INVISIBLE, unlike GONE, keeps the panel's height in the layout behind the
                // keyboard; the change is delayed by 200 ms.
                if (mFacePanel.getVisibility() == VISIBLE) {
                    mFacePanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFacePanel.setVisibility(INVISIBLE);
                        }
                    }, 200);
                }
                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                isShowSoftKeyBoard = true;
                // Persisted for initView, which sizes the panel from this value the next time a
                // bar is built.
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
            }

            @Override
            public void onKeyBoardHide() {
                // Acts only on hides this class did not start itself; after a swap to the face
                // panel the flag is already false, so the bar and panel stay visible.
                if (isShowSoftKeyBoard) {
                    setVisibility(GONE);
                    mFacePanel.setVisibility(GONE);
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    if (isLastInputShowStatus) {
                        isLastInputShowStatus = false;
                        if (mPublishInputBarListener != null) {
                            LogUtils.d("demo", "onHideInputMethod");
                            mPublishInputBarListener.onInputShowStatusChange(false);
                        }
                    }
                    isShowSoftKeyBoard = false;
                }
            }
        });
    }

    public void attachEditText(EditText editText, boolean isShowKeyBoard, final int limitTextLength) {
        attachEditText(editText, isShowKeyBoard, limitTextLength, true);
    }

    public void attachEditText(EditText editText, boolean isShowKeyBoard, final int limitTextLength, boolean showFaceBtn) {
        // Attaching the same EditText again does nothing. For a different one, the old view's
        // touch listener is cleared before the new listeners are added.
        if (mEditText == null || mEditText != editText) {
            if (mEditText != null) {
                mEditText.setOnTouchListener(null);
            }
            mEditText = editText;
            String content = mEditText.getText().toString();
            // Shows half of calculateLength, rounded up. For example, a length of 5 gives
            // ceil(2.5) = 3, and with limit 140 the counter reads "3/140".
            mCountView.setText((int) (Math.ceil(EditTextUtil.calculateLength(content, true) / 2F))
                    + "/" + limitTextLength);
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Set on every change, including text set from code, not only typing.
                    isEditContent = true;
                    String content = mEditText.getText().toString();
                    mCountView.setText((int) (Math.ceil(EditTextUtil.calculateLength(content, true) / 2F))
                            + "/" + limitTextLength);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mEditText.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the field switches to keyboard mode. Returning false lets the
                    // EditText still handle the touch itself.
                    performTouchEditText(true);
                    return false;
                }
            });
            if (showFaceBtn) {
                mFaceBtn.setVisibility(VISIBLE);
            } else {
                mFaceBtn.setVisibility(GONE);
            }
            // The keyboard is requested only when the caller asks and it is not already up.
            // Otherwise performTouchEditText(false) falls through to hideAll.
            if (isShowKeyBoard && !isShowSoftKeyBoard) {
                performTouchEditText(true);
            } else {
                performTouchEditText(false);
            }
        }
    }

    /**
     * Always requests focus. When focus is gained and the keyboard is wanted, a GONE panel becomes
     * INVISIBLE to reserve its height, and the flag is set before the keyboard is shown. In every
     * other case, everything is hidden.
     */
    private void performTouchEditText(boolean isShowKeyBoard) {
        if (mEditText != null) {
            mEditText.setFocusable(true);
            mEditText.requestFocus();
            if (mEditText.hasFocus() && isShowKeyBoard) {
                if (mFacePanel.getVisibility() == GONE) {
                    mFacePanel.setVisibility(INVISIBLE);
                }
                isShowSoftKeyBoard = true;
                KeyBoardUtils.showSoftInput(getContext(), mEditText);
            } else {
                hideAll();
            }
        }
    }

    /**
     * With the keyboard up, it is hidden and the panel is dropped after 200 ms. The hidden status
     * is not reported here in that case, since isShowSoftKeyBoard is still true when
     * onKeyBoardHide runs. Without the keyboard, the panel is dropped at once and hidden is
     * reported once.
     */
    public void hideAll() {
        if (isShowSoftKeyBoard) {
            KeyBoardUtils.hideSoftInput(getContext(), mEditText);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFacePanel.setVisibility(GONE);
                }
            }, 200);
        } else {
            mFacePanel.setVisibility(GONE);
            mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
            if (isLastInputShowStatus) {
                isLastInputShowStatus = false;
                if (mPublishInputBarListener != null) {
                    LogUtils.d("demo", "onHideInputMethod");
                    mPublishInputBarListener.onInputShowStatusChange(false);
                }
            }
        }
    }

    /**
     * Consumes the back key only while the keyboard or panel is showing. Returns false when
     * nothing is open, so the caller keeps its default handling.
     */
    public boolean onBackKeyDown() {
        if (isShowSoftKeyBoard || mFacePanel.getVisibility() == VISIBLE) {
            hideAll();
            return true;
        }
        return false;
    }

    public boolean isEditContent() {
        return isEditContent;
    }

    /**
     * Only hides the keyboard and panel. No listeners are removed.
     */
    public void release() {
        hideAll();
    }

    /**
     * Called only when the shown/hidden status actually changes, true on show and false on hide.
     */
    public interface PublishInputBarListener {

        public void onInputShowStatusChange(boolean isShow);
    }

    public void setPublishInputBarListener(PublishInputBarListener listener) {
        mPublishInputBarListener = listener;
    }
}
