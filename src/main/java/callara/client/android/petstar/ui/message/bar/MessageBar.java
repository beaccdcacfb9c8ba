/*
 * A chat input bar that switches between typed text and a hold-to-record voice button, and keeps
 * an emoji/face panel, an attachment ("add") panel and the soft keyboard from showing at the same
 * time. Button clicks go through one click handler. When the keyboard is up, that handler only
 * records which panel to open and hides the keyboard; the keyboard-hide callback registered in
 * listenKeyBoard then shows that panel. The three boolean flags and mPanelMode are the state these
 * paths share, so listenKeyBoard must be called for the hand-off to work. Finished text, map faces
 * and voice clips go out through MessageBarListener, and attachment picks go out through the
 * AddPanel.AddPanelListener set from outside.
 */
package callara.client.android.petstar.ui.message.bar;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.MapFace;
import callara.client.android.library.entity.PetCard;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.map.MapFacePageView;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.List;

public class MessageBar extends LinearLayout implements AddPanel.AddPanelListener, TextWatcher, AudioRecordView.OnInputVoiceListener {
    /**
     * Callbacks the host implements to receive what the user sends; every call is skipped while no
     * listener is set.
     */
    public interface MessageBarListener {
        /**
         * 切换到输入语音
         */
        void onTouchVoiceRecorder();

        /**
         * 完成输入地图表情
         */
        void onInputMapFace(MapFace mapFace);

        /**
         * 完成输入消息
         */
        void onInputMessage(CharSequence content);

        /**
         * 完成输入语音
         *
         * @param recordTime 语音录制时长
         */
        void onInputVoice(Uri voicePath, long recordTime);
    }

    /**
     * Decides which touches onInterceptTouchEvent takes from the child views: scrolls that are
     * more vertical than horizontal, and every fling; taps and down events pass through to the
     * children.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Example: a drag of dx=3, dy=10 returns true and is intercepted, while dx=10, dy=3 is
            // left to the children.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    }

    /**
     * Which of the two panels is shown, or which one should open once the keyboard has finished
     * hiding.
     */
    private enum PanelMode {
        Face,
        Add
    }

    private enum InputMode {
        Text,
        Voice
    }

    private ImageView mFaceBtn;
    private ImageView mAddOrSendBtn;
    private ImageView mVoiceBtn;
    private EditText mInputMessageEditText;
    private Button mInputVoiceButton;

    private FacePanel mFacePanel;
    private AddPanel mAddPanel;
    /**
     * The bar starts in text mode, matching the edit text being the visible input.
     */
    private InputMode mInputMode = InputMode.Text;
    private PanelMode mPanelMode;

    /**
     * True while the face or add panel is on screen; the click handler and onBackKeyDown read it
     * to decide whether to toggle back or consume the back key.
     */
    private boolean isShowFaceOrAdd;
    /**
     * Set only by the keyboard listener, so it stays false until listenKeyBoard has been called.
     */
    private boolean isShowSoftKeyBoard;
    /**
     * A pending request to open the panel in mPanelMode after the keyboard hides; both keyboard
     * callbacks clear it.
     */
    private boolean isOpenFaceOrAdd;

    private AudioRecordViewAdapter mAudioRecordViewAdapter;
    private MessageBarListener mMessageBarListener;
    private AddPanel.AddPanelListener mAddPanelListener;

    /**
     * Turns a tapped map face into a MapFace, built from the package id and the face's id, name
     * and image, and hands it straight to the host without touching the edit text.
     */
    private MapFacePageView.OnMapFaceListener mOnMapFaceListener = new MapFacePageView.OnMapFaceListener() {
        @Override
        public void onMapFaceClicked(FaceSourceBean detail, FaceChildBean face) {
            if (mMessageBarListener != null) {
                // 发送地图表情
                MapFace mapFace = new MapFace();
                mapFace.mapsId = detail.package_id;
                mapFace.picId = face.id;
                mapFace.name = face.name;
                mapFace.attachmentUri = face.image;
                mMessageBarListener.onInputMapFace(mapFace);
            }
        }
    };

    /**
     * Built during field initialisation, which runs before any constructor body, so it uses the
     * context already passed to the LinearLayout constructor.
     */
    GestureDetector mGesture = new GestureDetector(getContext(), new GestureListener());

    public MessageBar(Context context) {
        super(context);
        initView();
    }

    public MessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MessageBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflates the layout into this view and adds both panels to the shared frame, each hidden
     * with GONE.
     */
    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.message_bar, this);
        setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.page_grey_bg));
        mFaceBtn = (ImageView) findViewById(R.id.face_btn);

        mAddOrSendBtn = (ImageView) findViewById(R.id.add_btn);

        mVoiceBtn = (ImageView) findViewById(R.id.voice_input_text);

        mInputMessageEditText = (EditText) findViewById(R.id.message_edit);

        mInputVoiceButton = (Button) findViewById(R.id.message_input_voice);

        FrameLayout mPanelLayout = (FrameLayout) findViewById(R.id.message_bar_panel_layout);
        // Every control gets the same touch listener from InterceptUtils; click listeners are
        // added later, in onAttachedToWindow.
        mFaceBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mAddOrSendBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mVoiceBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mInputMessageEditText.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mInputVoiceButton.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());

        int width = ScreenUtils.getScreenWidth(getContext());
        // The panel height comes from the keyboard height saved the last time the keyboard
        // appeared, so a panel can take the keyboard's place.
        int height = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());
        mFacePanel = new FacePanel(getContext(), width, height, true);
        mFacePanel.setVisibility(GONE);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {
            @Override
            public void onIconFaceBackspaceClicked() {
                IconFacePageView.backspace(mInputMessageEditText);
            }

            @Override
            public void onIconFaceClicked(IconFaceItem faceInfo) {
                IconFacePageView.input(mInputMessageEditText, faceInfo);
            }
        });
        mFacePanel.setOnMapFaceItemClickedListener(mOnMapFaceListener);
        mPanelLayout.addView(mFacePanel);
        ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
        params.height = height;
        mFacePanel.setLayoutParams(params);

        mAddPanel = new AddPanel(getContext());
        mAddPanel.setVisibility(GONE);
        mPanelLayout.addView(mAddPanel);
        // The add panel is given the face panel's own LayoutParams object, so both panels share
        // one height setting.
        params = mFacePanel.getLayoutParams();
        params.height = height;
        mAddPanel.setLayoutParams(params);
        mAddPanel.setListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        // Click and text-change listeners are added each time the view is attached, not in the
        // constructor.
        super.onAttachedToWindow();
        mFaceBtn.setOnClickListener(mOnClickListener);
        mAddOrSendBtn.setOnClickListener(mOnClickListener);
        mVoiceBtn.setOnClickListener(mOnClickListener);
        mInputMessageEditText.setOnClickListener(mOnClickListener);
        mInputMessageEditText.addTextChangedListener(this);
        mInputVoiceButton.setOnClickListener(mOnClickListener);
    }

    /**
     * 设置编辑中的内容（未发送的消息）
     */
    public void setInputDraft(String content) {
        if (content == null) {
            content = "";
        }
        mInputMessageEditText.setText(content);
        // The cursor goes to the end of the restored draft.
        mInputMessageEditText.setSelection(mInputMessageEditText.getText().length());
        // Updates the send/add icon directly, because setText fires afterTextChanged only once
        // onAttachedToWindow has added the text watcher.
        isEmptyContent(mInputMessageEditText.getText().toString());
    }

    /**
     * 获取未发送内容
     */
    public String getInputDraft() {
        // Returns the raw, untrimmed text, or "" when ValidationUtils reports it as empty.
        return !ValidationUtils.isEmptyContent(mInputMessageEditText.getText().toString()) ?
                mInputMessageEditText.getText().toString() : "";
    }

    public void setTarget(int targetType, long id) {
        mAddPanel.setTarget(targetType, id);
    }

    public void listenKeyBoard() {
        // The cast requires the bar's context to be an Activity; any other context throws
        // ClassCastException.
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()), new KeyBoardUtils.OnKeyBoardListener() {

            @Override
            public void onKeyBoardShow(int height) {
                // Clears the remembered panel mode before the checks below run.
                mPanelMode = null;
                // Saves the measured height so the next MessageBar is built with the right panel
                // height, and resizes the face panel to match now.
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
                ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
                params.height = height;
                mFacePanel.setLayoutParams(params);
                mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);
                if (isOpenFaceOrAdd) {
                    if (mPanelMode == PanelMode.Face) {
                        mFacePanel.setVisibility(VISIBLE);
                    } else if (mPanelMode == PanelMode.Add) {
                        mAddPanel.setVisibility(VISIBLE);
                    }
                }
                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                isShowSoftKeyBoard = true;
                isShowFaceOrAdd = false;
                isOpenFaceOrAdd = false;
            }

            @Override
            public void onKeyBoardHide() {
                // If a face or add click hid the keyboard, the requested panel is shown here. If
                // not, the keyboard was closed for another reason, so both panels are hidden and
                // the face icon is reset.
                if (isOpenFaceOrAdd) {
                    if (mPanelMode == PanelMode.Face) {
                        showFaceLayout();
                        mAddPanel.setVisibility(GONE);
                    } else if (mPanelMode == PanelMode.Add) {
                        showAddLayout();

                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        mFacePanel.setVisibility(GONE);
                    }
                } else {
                    isShowFaceOrAdd = false;
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    mFacePanel.setVisibility(GONE);
                    mAddPanel.setVisibility(GONE);
                }
                isOpenFaceOrAdd = false;
                isShowSoftKeyBoard = false;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Whatever the gesture detector consumes (vertical scrolls, flings) is kept from the child
        // buttons and the edit text.
        return mGesture.onTouchEvent(ev);
    }

    /**
     * 清除键盘监听
     */
    private void clearKeyBoardListener() {
        KeyBoardUtils.clearKeyBoardListener(mInputMessageEditText);
    }

    public void setAudioRecordView(AudioRecordView view, int containerSize) {
        // Any earlier adapter is released first. A null view only releases it and attaches no new
        // adapter.
        if(mAudioRecordViewAdapter != null) {
            mAudioRecordViewAdapter.release();
        }
        if (view != null) {
            // The adapter connects the hold-to-talk button to the recording view; this bar becomes
            // the view's listener, so recording results reach onStartInputVoice, onInputVoice and
            // onInputVoiceFail.
            mAudioRecordViewAdapter = new AudioRecordViewAdapter(mInputVoiceButton, view, containerSize);
            view.setAudioRecordViewAdapter(mAudioRecordViewAdapter);
            view.setListener(this);

            mAudioRecordViewAdapter.init();
        }
    }

    public void showFacePanel(long packageId) {
        // Goes through the same handling as tapping the face button, then selects the given
        // package inside the face panel.
        mOnClickListener.onClick(mFaceBtn);
        mFacePanel.showFace(packageId);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        isEmptyContent(s.toString());
    }


    /**
     * Shows the send icon when the text has content and the add icon when ValidationUtils reports
     * it as empty; the click handler checks the trimmed text itself.
     */
    private void isEmptyContent(String content) {
        if (!ValidationUtils.isEmptyContent(content)) {
            mAddOrSendBtn.setImageResource(R.drawable.message_bar_input_send_button);
        } else {
            mAddOrSendBtn.setImageResource(R.drawable.message_bar_input_add_button);
        }
    }

    @Override
    public void onStartInputVoice() {
        if (mMessageBarListener != null) {
            mMessageBarListener.onTouchVoiceRecorder();
        }
    }

    @Override
    public void onInputVoice(Uri voicePath, long recordTime) {
        if (mMessageBarListener != null) {
            mMessageBarListener.onInputVoice(voicePath, recordTime);
        }
    }

    @Override
    public void onCancelInputVoice() {
    }

    @Override
    public void onInputVoiceFail(final ClientException e, final String errorTip) {
        // post queues the work on the view's message queue, so the toast runs on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                // A toast appears only when the wrapped exception is an
                // UnsupportedOperationException; other failures pass silently.
                if (e != null && e.getException() != null && e.getException() instanceof UnsupportedOperationException) {
                    ToastUtils.show(getContext(), errorTip);
                }
            }
        });
    }

    private OnClickListener mOnClickListener = new callara.client.android.uilibrary.utils.OnClickListener() {

        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.face_btn:
                    // A second tap while the face panel is showing switches back to the keyboard:
                    // performClick runs the message_edit case, which keeps the panel in place
                    // while the keyboard opens.
                    if (isShowFaceOrAdd && mPanelMode == PanelMode.Face) {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        mInputMessageEditText.performClick();
                        break;
                    }
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    // With the keyboard up, the panel is only requested here and is shown by
                    // onKeyBoardHide once the keyboard is gone; with the keyboard down, it is
                    // shown at once.
                    if (isShowSoftKeyBoard) {
                        isOpenFaceOrAdd = true;
                        mPanelMode = PanelMode.Face;
                        KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
                    } else {
                        showFaceLayout();
                        mAddPanel.setVisibility(GONE);
                    }
                    // Faces are typed into the edit text, so voice mode is left.
                    changeMode(InputMode.Text);
                    break;
                case R.id.message_edit:
                    // With no panel showing, both panels become INVISIBLE instead of GONE, so they
                    // still take up layout space while the keyboard opens; a panel that is already
                    // showing is left in place for the keyboard to cover.
                    if (!isShowFaceOrAdd) {
                        mFacePanel.setVisibility(INVISIBLE);
                        mAddPanel.setVisibility(INVISIBLE);
                    }
                    mInputMessageEditText.setFocusable(true);
                    mInputMessageEditText.requestFocus();
                    KeyBoardUtils.showSoftInput(getContext(), mInputMessageEditText);
                    break;
                case R.id.add_btn:
                    // One button either sends or opens the add panel. Trimmed text that isn't
                    // empty is sent, so "  hi " sends "hi" and empties the field; all-space text
                    // falls through to the panel toggle.
                    String content = mInputMessageEditText.getText().toString().trim();
                    if (content.length() > 0) {
                        mInputMessageEditText.setText("");
                        // 发送消息
                        if (mMessageBarListener != null) {
                            mMessageBarListener.onInputMessage(content);
                        }
                    } else {
                        // Works like the face button: a second tap returns to the keyboard, and
                        // with the keyboard up the panel is deferred to onKeyBoardHide.
                        if (isShowFaceOrAdd && mPanelMode == PanelMode.Add) {
                            mInputMessageEditText.performClick();
                        } else {
                            if (isShowSoftKeyBoard) {
                                isOpenFaceOrAdd = true;
                                mPanelMode = PanelMode.Add;
                                KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
                            } else {
                                showAddLayout();

                                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                                mFacePanel.setVisibility(GONE);
                            }
                            changeMode(InputMode.Text);
                        }
                    }
                    // The statistics event is recorded on every add/send tap, both when a message
                    // is sent and when the panel is toggled.
                    UmengStatistics.addStatisticEvent(UmengStatistics.USER_MESSAGE, 4L);
                    break;
                case R.id.voice_input_text:
                    // Closes any panel or keyboard before switching between text and voice.
                    hideAll();
                    changeMode();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * bringToFront puts this panel above the other one in the shared frame before it is made
     * visible.
     */
    private void showAddLayout() {
        mAddPanel.bringToFront();
        mAddPanel.setVisibility(VISIBLE);
        mPanelMode = PanelMode.Add;
        isShowFaceOrAdd = true;
    }

    private void showFaceLayout() {
        mFacePanel.bringToFront();
        mFacePanel.setVisibility(VISIBLE);
        mPanelMode = PanelMode.Face;
        isShowFaceOrAdd = true;
    }

    /**
     * Hides the panels or keyboard, frees both panels and the recording adapter, and removes the
     * keyboard listener.
     */
    public void release() {
        hideAll();
        if (mAddPanel != null) {
            mAddPanel.release();
        }
        if (mFacePanel != null) {
            mFacePanel.release();
        }
        if (mAudioRecordViewAdapter != null) {
            mAudioRecordViewAdapter.release();
        }
        clearKeyBoardListener();
    }

    /**
     * With the keyboard up, only the keyboard is hidden; onKeyBoardHide then hides both panels
     * because no panel request is pending. Otherwise the panels are hidden here at once. Any
     * exception is printed and ignored.
     */
    public void hideAll() {
        try {
            if (isShowSoftKeyBoard) {
                KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
            } else {
                isShowFaceOrAdd = false;
                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                mFacePanel.setVisibility(GONE);
                mAddPanel.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a panel was open and has been closed, so the host can consume the back
     * press; returns false when only the keyboard or nothing was showing.
     */
    public boolean onBackKeyDown() {
        boolean visible = false;
        if (isShowFaceOrAdd) {
            hideAll();
            visible = true;
        }
        return visible;
    }

    /**
     * Toggles the input mode. Going to voice closes panels and keyboard; going back to text
     * focuses the edit text and clicks it, which opens the keyboard.
     */
    private void changeMode() {
        if (mInputMode == InputMode.Text) {
            changeMode(InputMode.Voice);
            hideAll();
        } else {
            changeMode(InputMode.Text);
            mInputMessageEditText.requestFocus();
            mInputMessageEditText.performClick();
        }
    }

    /**
     * Swaps which input is visible and sets the voice button's icon to the other mode's icon, so
     * the button always shows the mode it will switch to.
     */
    private void changeMode(InputMode mode) {
        if (mode == InputMode.Text) {
            mVoiceBtn.setImageResource(R.drawable.message_bar_input_voice_button);
            mInputMessageEditText.setVisibility(VISIBLE);
            mInputVoiceButton.setVisibility(GONE);
            mInputMode = InputMode.Text;
        } else {
            mVoiceBtn.setImageResource(R.drawable.message_bar_input_text_button);
            mInputMessageEditText.setVisibility(GONE);
            mInputVoiceButton.setVisibility(VISIBLE);
            mInputMode = InputMode.Voice;
        }
    }

    public void requestInputFocus() {
        if (mInputMessageEditText != null) {
            mInputMessageEditText.requestFocus();
        }
    }

    public void setMessageBarListener(MessageBarListener listener) {
        mMessageBarListener = listener;
    }

    public void setAddPanelListener(AddPanel.AddPanelListener listener) {
        mAddPanelListener = listener;
    }

    /**
     * The onChoice methods pass picker results on to the add panel unchanged.
     */
    public void onChoiceImage(Uri photoUri) {
        if (mAddPanel != null) {
            mAddPanel.onChoiceImage(photoUri);
        }
    }

    public void onChoiceImages(List<Uri> photoUris) {
        if (mAddPanel != null) {
            mAddPanel.onChoiceImages(photoUris);
        }
    }

    public void onPickerVideo(String path) {
        if (mAddPanel != null) {
            mAddPanel.onPickerVideo(path);
        }
    }

    public void onChoiceLocation(Location location) {
        if (mAddPanel != null) {
            mAddPanel.onChoiceLocation(location);
        }
    }

    public void onChoicePet(PetBean pet) {
        if (mAddPanel != null) {
            mAddPanel.onChoicePet(pet);
        }
    }


    /**
     * Each AddPanel callback first closes panels and keyboard, then forwards the choice to the
     * outer listener if one is set.
     */
    @Override
    public void onChoosePictures(Uri... orgUris) {
        hideAll();

        if (mAddPanelListener != null) {
            mAddPanelListener.onChoosePictures(orgUris);
        }
    }

    @Override
    public void onChooseVideo(String videoPath) {
        hideAll();

        if (mAddPanelListener != null) {
            mAddPanelListener.onChooseVideo(videoPath);
        }
    }

    @Override
    public void onChooseLocation(Location location) {
        hideAll();

        if (mAddPanelListener != null) {
            mAddPanelListener.onChooseLocation(location);
        }

    }

    @Override
    public void onChoosePetCard(PetCard petCard) {
        hideAll();

        if (mAddPanelListener != null) {
            mAddPanelListener.onChoosePetCard(petCard);
        }
    }

    @Override
    public void onChooseGift() {
        hideAll();

        if (mAddPanelListener != null) {
            mAddPanelListener.onChooseGift();
        }
    }
}
