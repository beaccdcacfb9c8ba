/*
 * Shows two tappable labels, 10s and 60s, and keeps exactly one selected. A tap calls swap with
 * that label's direction, which moves the highlight and tells the listener only when the choice
 * really changes. The selection starts at the short duration without any listener call.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.utils.ScreenUtils;

/**
 * Chooser of the longest recording: 10 s or 60 s. Direction 1 selects 10 s, -1 selects 60 s, as
 * the recorder expects.
 */
public class VideoDurationSwapView extends LinearLayout {

    public interface OnSwapListener {
        void onSwapDuration(int direction);
    }

    public static final int DIRECTION_SHORT = 1;
    public static final int DIRECTION_LONG = -1;

    private final TextView mShortView;
    private final TextView mLongView;
    /**
     * Always DIRECTION_SHORT or DIRECTION_LONG, because swap rejects other values.
     */
    private int mDirection = DIRECTION_SHORT;
    private OnSwapListener mSwapListener;

    public VideoDurationSwapView(Context context) {
        this(context, null);
    }

    public VideoDurationSwapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Labels are added in creation order, so 10s sits left of 60s.
        mShortView = createLabel(context, "10s");
        mLongView = createLabel(context, "60s");
        mShortView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                swap(DIRECTION_SHORT);
            }
        });
        mLongView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                swap(DIRECTION_LONG);
            }
        });
        updateViews();
    }

    private TextView createLabel(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(14);
        int padding = ScreenUtils.dp2px(context, 10);
        // Vertical padding is half the horizontal, by integer division.
        view.setPadding(padding, padding / 2, padding, padding / 2);
        addView(view);
        return view;
    }

    public void setSwapListener(OnSwapListener listener) {
        mSwapListener = listener;
    }

    /**
     * Selects the duration for the direction; a repeat of the current one does nothing.
     */
    public void swap(int direction) {
        if (direction != DIRECTION_SHORT && direction != DIRECTION_LONG) {
            return;
        }
        // E.g. tapping 60s twice: the first call switches and notifies, and the second returns
        // here with no callback.
        if (direction == mDirection) {
            return;
        }
        mDirection = direction;
        updateViews();
        if (mSwapListener != null) {
            mSwapListener.onSwapDuration(direction);
        }
    }

    private void updateViews() {
        boolean isShort = mDirection == DIRECTION_SHORT;
        // The selected label gets the accent colour and the other white.
        mShortView.setTextColor(isShort ? Color.parseColor("#ff9a3c") : Color.WHITE);
        mLongView.setTextColor(isShort ? Color.WHITE : Color.parseColor("#ff9a3c"));
    }
}
