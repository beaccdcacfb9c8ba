/*
 * Shows a small popup menu with two attention actions and forwards the user's choice to a
 * listener. Each click first dismisses the popup and then calls the matching callback. Clicks are
 * ignored while no listener is set. show() decides whether the cancel action and its divider
 * appear before the popup is placed.
 */
package callara.client.android.petstar.ui.person;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.petstar.R;

public class AttentionPopupWindow extends PopupWindow {

    private View mSpecialView;
    private View mLine;
    private View mCancelView;
    private onAttentionClickListener mListener;

    /**
     * Callback set through setOnAttentionClickListener. Exactly one of these methods runs per
     * accepted click, after the popup has been dismissed.
     */
    public interface onAttentionClickListener {
        void onSpecialAttentionClick();
        void onCancelAttentionClick();
    }

    public void setOnAttentionClickListener(onAttentionClickListener listener) {
        mListener = listener;
    }

    /**
     * Package-private, so only classes in this package can create the popup. The layout is
     * inflated with no parent, and the window is sized to wrap its content.
     */
    AttentionPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.attention_pop_layout, null), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = getContentView();

        // A focusable popup takes key input, so the back key can close it. Touches outside it are
        // not passed through.
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(contentView.getResources().getDrawable(R.drawable.face_pop_background));
        mSpecialView = contentView.findViewById(R.id.special_attention);
        mCancelView = contentView.findViewById(R.id.cancel_attention);
        mLine = contentView.findViewById(R.id.line);

        mSpecialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click does nothing and the popup stays open.
                if (mListener != null) {
                    dismiss();
                    mListener.onSpecialAttentionClick();
                }
            }
        });
        
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    dismiss();
                    mListener.onCancelAttentionClick();
                }
            }
        });
    }

    /**
     * showCancel toggles the cancel row and the divider line together. Placement is relative to
     * the parent's window with bottom-left gravity, and the y offset is the parent's current
     * height.
     */
    public void show(View parent, boolean showCancel) {
        mLine.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        mCancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        super.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, parent.getHeight());
    }
}
