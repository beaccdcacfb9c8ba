/*
 * A text bar for editing a StickerView's text while the soft keyboard is up. showInput copies the
 * sticker's text into the field, shows the bar and its panel, and raises the keyboard. The done
 * button writes the trimmed text back to the sticker. Both close and done only hide the keyboard;
 * the keyboard listener then hides the panel and the bar and tells the host. The panel's height
 * follows the last keyboard height stored in SystemPreferencesStore, so the bar sits above the
 * keyboard. release drops the sticker and host listener and stops keyboard tracking.
 */
package callara.client.android.petstar.ui.media.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.singlefinger.StickerView;
import callara.client.android.utils.KeyBoardUtils;

public class InputBarView extends LinearLayout {
    /**
     * The panel reserves space equal to the keyboard height; it stays GONE until showInput and is
     * hidden again when the keyboard closes.
     */
    private FrameLayout mPanelLayout;

    /**
     * The sticker being edited. showInput sets it and release clears it; a null sticker makes done
     * discard the typed text.
     */
    private StickerView mStickerView;
    private EditText mInputView;
    private InputBarListener mInputBarListener;

    public InputBarView(Context context) {
        super(context);
        init();
    }

    public InputBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_view, this);
        ImageView close = (ImageView) findViewById(R.id.close);
        ImageView clear = (ImageView) findViewById(R.id.clear);
        ImageView done = (ImageView) findViewById(R.id.done);
        mInputView = (EditText) findViewById(R.id.input);
        mPanelLayout = (FrameLayout) findViewById(R.id.input_bar_panel_layout);
        mPanelLayout.setVisibility(View.GONE);
        // The panel is sized from the stored keyboard height before the keyboard first opens, and
        // onKeyBoardShow corrects it later.
        int pannelHeight = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());
        ViewGroup.LayoutParams params = mPanelLayout.getLayoutParams();
        params.height = pannelHeight;
        mPanelLayout.setLayoutParams(params);
        // Close only hides the keyboard, so the sticker keeps its old text.
        close.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                hideAll();
            }
        });

        clear.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                // Clear empties the field only; the sticker is unchanged until done is pressed.
                mInputView.setText("");
            }
        });

        done.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                if (mStickerView != null) {
                    mStickerView.setText(mInputView.getText().toString().trim());
                }
                hideAll();
            }
        });
        listenKeyBoard();
    }

    /**
     * Only the keyboard is hidden here; the panel and the bar are hidden by onKeyBoardHide once
     * the keyboard reports closing.
     */
    public void hideAll() {
        KeyBoardUtils.hideSoftInput(getContext(), mInputView);
    }

    public void showInput(StickerView view) {
        mStickerView = view;
        if (mStickerView != null) {
            String mText = mStickerView.getText();
            // A null sticker text leaves whatever the field already held.
            if(mText != null){
                // If the sticker's text equals the pet_text_1100 string resource, the field starts
                // empty instead of showing that text.
                if(PetStringUtil.getString(R.string.pet_text_1100).equals(mText)){
                    mInputView.setText("");
                } else{
                    mInputView.setText(mText);
                }
            }
        }
        setVisibility(View.VISIBLE);
        mPanelLayout.setVisibility(View.VISIBLE);
        // The field must be focusable and focused before the soft keyboard is asked to show for
        // it.
        mInputView.setFocusable(true);
        mInputView.requestFocus();
        KeyBoardUtils.showSoftInput(getContext(), mInputView);
    }

    private void listenKeyBoard() {
        KeyBoardUtils.listenKeyBoard(mPanelLayout, new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                // The height is stored and the panel resized only when the reported height is
                // positive and differs from the stored one. For example, a stored 0 and a reported
                // 820 saves 820 and sets the panel to 820; a second report of 820 changes nothing.
                if(SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext()) != height && height > 0){
                    SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
                    // Fresh LinearLayout params replace the inflated ones, with full width and the
                    // keyboard height.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
                    mPanelLayout.setLayoutParams(layoutParams);
                }
                if(mInputBarListener != null){
                    mInputBarListener.onShowInputMethod();
                }
            }
            @Override
            public void onKeyBoardHide() {
                mPanelLayout.setVisibility(View.GONE);
                setVisibility(View.GONE);
                if(mInputBarListener != null){
                    mInputBarListener.onHideInputMethod();
                }
            }
        });
    }

    private void clearKeyBoardListener() {
        KeyBoardUtils.clearKeyBoardListener(mPanelLayout);
    }

    /**
     * The host listener is nulled before the keyboard is hidden, so any hide callback that still
     * arrives finds no host to notify.
     */
    public void release() {
        mStickerView = null;
        mInputBarListener = null;
        clearKeyBoardListener();
        hideAll();
    }

    public void setInputBarListener(InputBarListener listener) {
        mInputBarListener = listener;
    }

    /**
     * The host learns when the keyboard opens or closes around this bar.
     */
    public interface InputBarListener {
        void onShowInputMethod();

        void onHideInputMethod();
    }

}
