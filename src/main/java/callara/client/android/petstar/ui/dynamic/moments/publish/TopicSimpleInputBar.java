/*
 * A vertical input bar that sits under an external TopicEditText and holds a character counter, a
 * face-icon picker panel and a topic button. attachEditText binds the text field, and
 * listenKeyBoard reacts to the soft keyboard showing and hiding. The face button, touches on the
 * field, hideAll and onBackKeyDown all switch between three states: keyboard up, panel up, or
 * neither. The shared flags isShowSoftKeyBoard and isLastInputShowStatus track which state is
 * current, and the second makes PublishInputBarListener fire only when the input area as a whole
 * appears or disappears. The panel height follows the last measured keyboard height, which is kept
 * in preferences.
 */
package callara.client.android.petstar.ui.dynamic.moments.publish;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class TopicSimpleInputBar extends LinearLayout {

    /**
     * True while the bar believes the soft keyboard is up. It is set before showSoftInput returns,
     * so it can be ahead of the real keyboard event.
     */
    private boolean isShowSoftKeyBoard;
    private TextView mCountView;
    private TopicEditText mEditText;
    private ImageView mFaceBtn;
    private ImageView mTopicBtn;
    private FacePanel mFacePanel;

    /**
     * Last value sent through onInputShowStatusChange. It is checked so the listener hears each
     * true or false only once per change, whether the keyboard or the face panel caused it.
     */
    private boolean isLastInputShowStatus;
    private InputBarClickTopicListener mInputBarClickTopicListener;
    private PublishInputBarListener mPublishInputBarListener;
    /**
     * Set on the first text change after attachment and never cleared in this class, so
     * isEditContent reports whether the text has changed.
     */
    private boolean isEditContent;

    public interface PublishInputBarListener {
        void onInputShowStatusChange(boolean isShow);
    }

    public interface InputBarClickTopicListener {
        void onClickTopicIcon();


    }

    public TopicSimpleInputBar(Context context) {
        super(context);
        initView();
    }

    public TopicSimpleInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopicSimpleInputBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_simple_topic, this);
        mCountView = (TextView) findViewById(R.id.text_count);
        int width = ScreenUtils.getScreenWidth(getContext());
        // The height is the value that onKeyBoardShow saved, so the face panel can match the
        // keyboard size before any keyboard has been measured in this view.
        int height = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());

        //选择面板的初始化
        mFacePanel = new FacePanel(getContext(), width, height, false);
        mFacePanel.setVisibility(GONE);
        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {
            @Override
            public void onIconFaceBackspaceClicked() {
                if (mEditText != null) {
                    IconFacePageView.backspace(mEditText);
                }
            }

            @Override
            public void onIconFaceClicked(IconFaceItem iconFaceItem) {
                if (mEditText != null) {
                    IconFacePageView.input(mEditText, iconFaceItem);
                }
            }
        });
        FrameLayout panelLayout = (FrameLayout) findViewById(R.id.input_bar_panel_layout);
        panelLayout.addView(mFacePanel);
        // addView must come first, because the panel only gets layout params once it is added to
        // its parent.
        ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
        params.height = height;
        mFacePanel.setLayoutParams(params);
        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);

        //选择按钮栏监听
        mFaceBtn = (ImageView) findViewById(R.id.face_icon);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        mFaceBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // There are three cases. If the keyboard is up, it is swapped for the panel. If
                // the panel is up, it is swapped back for the keyboard. If neither is up, the
                // panel opens and the input area is reported as shown. The icon shows the mode a
                // tap would switch to.
                if (isShowSoftKeyBoard) {
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(View.VISIBLE);
                    isShowSoftKeyBoard = false;
                    // The flag is cleared before the keyboard hides, so onKeyBoardHide skips its
                    // branch and the bar and the just-shown panel stay visible.
                    KeyBoardUtils.hideSoftInput(getContext(), mEditText);

                } else {
                    if (mFacePanel.getVisibility() == View.VISIBLE) {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        performTouchEditText(true);

                    } else {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                        mFacePanel.setVisibility(View.VISIBLE);
                        // The keyboard was not up, so no show event has gone out yet, and this
                        // branch sends it.
                        if (!isLastInputShowStatus) {
                            isLastInputShowStatus = true;
                            if (mPublishInputBarListener != null) {

                                LogUtils.d("demo", "onShowInputMethod");
                                mPublishInputBarListener.onInputShowStatusChange(true);
                            }
                        }
                    }
                }

            }
        });

        //话题按钮
        mTopicBtn = (ImageView) findViewById(R.id.topic_icon);
        mTopicBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {

                if (mInputBarClickTopicListener != null) {
                    mInputBarClickTopicListener.onClickTopicIcon();
                }

            }
        });

    }

    /**
     * 监听软键盘的显示和隐藏
     */
    public void listenKeyBoard() {
        // The context must be an Activity, or the cast throws ClassCastException.
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()), new KeyBoardUtils.OnKeyBoardListener() {

            @Override
            public void onKeyBoardShow(int keyBoardHeight) {
                // The bar shows itself whenever the keyboard appears and hides itself in
                // onKeyBoardHide.
                setVisibility(View.VISIBLE);
                // Resizes the panel to the measured keyboard height, so switching to the panel
                // keeps the same height.
                ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
                params.height = keyBoardHeight;
                mFacePanel.setLayoutParams(params);
                mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), keyBoardHeight);

                if (!isLastInputShowStatus) {
                    isLastInputShowStatus = true;
                    if (mPublishInputBarListener != null) {
                        LogUtils.d("demo", "onShowInputMethod");
                        mPublishInputBarListener.onInputShowStatusChange(true);
                    }
                }

                // A visible panel is switched to INVISIBLE after 200 ms rather than GONE, so it
                // still takes up its space in the layout.
                if (mFacePanel.getVisibility() == View.VISIBLE) {
                    mFacePanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFacePanel.setVisibility(View.INVISIBLE);
                        }
                    }, 200);
                }

                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                isShowSoftKeyBoard = true;
                // initView reads this stored height the next time a bar is built.
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), keyBoardHeight);
            }

            @Override
            public void onKeyBoardHide() {
                // Skipped when the face button has already cleared the flag to swap the keyboard
                // for the panel. Otherwise the whole bar, panel included, is hidden and the hide
                // is reported.
                if (isShowSoftKeyBoard) {
                    setVisibility(View.GONE);
                    mFacePanel.setVisibility(View.GONE);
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

    /**
     * 绑定输入框
     */
    public void attachEditText(TopicEditText editText, boolean isShowKeyBoard, final int limitTextLength) {
        // Keeps the face button visible.
        attachEditText(editText, isShowKeyBoard, limitTextLength, true);
    }

    public void attachEditText(TopicEditText editText, boolean isShowKeyBoard, final int limitTextLength, boolean hasPetBtn) {

        // Attaching the same field again does nothing. A new field takes over, and the old field
        // loses its touch listener.
        if (mEditText == null || mEditText != editText) {

            if (mEditText != null) {
                mEditText.setOnTouchListener(null);
            }
            mEditText = editText;
            String contentText = mEditText.getContentText();
            // The counter halves calculateLength and rounds up. For example, a length of 7 gives
            // ceil(3.5) = 4, so with a limit of 100 the label reads "4/100".
            int length = (int) Math.ceil(EditTextUtil.calculateLength(contentText, true) / 2f);
            mCountView.setText(length + "/" + limitTextLength);
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    isEditContent = true;
                    String contentText = mEditText.getContentText();
                    int length = (int) Math.ceil(EditTextUtil.calculateLength(contentText, true) / 2f);
                    mCountView.setText(length + "/" + limitTextLength);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });
            mEditText.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    performTouchEditText(true);
                    // Returning false leaves the touch unconsumed, so the EditText still handles
                    // it itself.
                    return false;
                }
            });

            if (hasPetBtn) {
                mFaceBtn.setVisibility(View.VISIBLE);
            } else {
                mFaceBtn.setVisibility(View.GONE);
            }

            // Opens the keyboard only when asked and when it is not already up. Otherwise the
            // field just takes focus and hideAll runs.
            if (isShowKeyBoard && !isShowSoftKeyBoard) {
                performTouchEditText(true);

            } else {
                performTouchEditText(false);
            }
        }
    }

    /**
     * Always focuses the field first. If called with true and focus is gained, it opens the
     * keyboard; otherwise it falls back to hideAll.
     */
    private void performTouchEditText(boolean isShowKeyboard) {
        if (mEditText != null) {
            mEditText.setFocusable(true);
            mEditText.requestFocus();
            if (mEditText.hasFocus() && isShowKeyboard) {
                // A GONE panel becomes INVISIBLE so its keyboard-sized space is kept while the
                // keyboard opens. A visible panel is left for onKeyBoardShow to hide.
                if (mFacePanel.getVisibility() == View.GONE) {
                    mFacePanel.setVisibility(View.INVISIBLE);
                }
                isShowSoftKeyBoard = true;
                KeyBoardUtils.showSoftInput(getContext(), mEditText);

            } else {

                hideAll();
            }
        }
    }


    /**
     * If the keyboard is up, it is hidden and the panel is removed 200 ms later, and
     * onKeyBoardHide reports the hide when listenKeyBoard is active. If the keyboard is down, the
     * panel is removed at once, the icon is reset and the hide is reported here.
     */
    public void hideAll() {
        if (isShowSoftKeyBoard) {
            KeyBoardUtils.hideSoftInput(getContext(), mEditText);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFacePanel.setVisibility(View.GONE);
                }
            }, 200);

        } else {
            mFacePanel.setVisibility(View.GONE);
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
     * 返回按键按下后
     */
    public boolean onBackKeyDown() {
        // Returns true when something was closed, meaning the back press was consumed. Returns
        // false when neither the keyboard nor the panel was up.
        if (isShowSoftKeyBoard || mFacePanel.getVisibility() == View.VISIBLE) {
            hideAll();
            return true;
        }
        return false;
    }


    public boolean isEditContent() {
        return isEditContent;
    }

    /**
     * 退出
     */
    public void release() {

        // Only closes the keyboard and the panel; both listeners stay set.
        hideAll();
    }

    public void setTopicBtnVisible(boolean isVisible) {
        mTopicBtn.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setTopicBtnClickable(boolean isClickable) {
        // Only swaps the image, using the press drawable when clickable. The click listener stays
        // active either way.
        mTopicBtn.setImageResource(isClickable ? R.drawable.moment_publish_post_topic_icon_press : R.drawable.moment_publish_post_topic_icon);
    }

    public void setPublishInputBarListener(PublishInputBarListener publishInputBarListener) {
        mPublishInputBarListener = publishInputBarListener;
    }

    public void setInputBarClickTopicListener(InputBarClickTopicListener listener) {
        mInputBarClickTopicListener = listener;
    }
}
