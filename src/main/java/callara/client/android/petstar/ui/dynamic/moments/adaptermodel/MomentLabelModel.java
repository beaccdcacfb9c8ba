/*
 * Shows a full-width label row with left text, optional tappable right text, and a view toggled by
 * a show-line flag. Setters only change fields, and bind applies them. The right-text tap goes
 * through one fixed listener, which forwards to whatever listener is set at the moment of the tap.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.StringUtils;

public class MomentLabelModel extends YCEpoxyModelWithHolder<MomentLabelModel.TextHolder> {

    private String mLeftContent;
    private String mRightContent;
    private boolean mIsNeedShowLine;
    private OnNotFastClickListener mOnClickRightTextListener;

    /**
     * Attached to the right text on bind. Because it reads mOnClickRightTextListener when tapped,
     * a listener set after binding still works, and a null one makes the tap do nothing.
     */
    private OnNotFastClickListener onNotFastClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (mOnClickRightTextListener != null) {
                mOnClickRightTextListener.onSafeClickNotFast(v);
            }
        }
    };

    /**
     * Starts the right text empty, so bind hides it.
     */
    public MomentLabelModel(String left) {
        mLeftContent = left;
        mRightContent = "";
        mIsNeedShowLine = false;
    }

    public MomentLabelModel(String left, String right) {
        mLeftContent = left;
        mRightContent = right;
        mIsNeedShowLine = false;
    }

    @Override
    public int getSpanSize(int spanCount, int position, int totalSpanCount) {
        return spanCount;
    }

    @Override
    protected TextHolder createNewHolder() {
        return new TextHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.activity_moment_type_item;
    }

    @Override
    public void bind(TextHolder holder) {
        super.bind(holder);
        holder.leftText.setText(mLeftContent);
        // The line view stays hidden unless needShowLine(true) was called, since both constructors
        // start the flag off.
        holder.emptyView.setVisibility(mIsNeedShowLine ? View.VISIBLE : View.GONE);
        // Empty right text removes the view with GONE and attaches no listener.
        if (!StringUtils.isEmpty(mRightContent)) {
            holder.rightText.setVisibility(View.VISIBLE);
            holder.rightText.setText(mRightContent);
            holder.rightText.setOnClickListener(onNotFastClickListener);
        } else {
            holder.rightText.setVisibility(View.GONE);
        }
    }

    public void setLeftText(String content) {
        mLeftContent = content;
    }

    public void needShowLine(boolean isShow) {
        mIsNeedShowLine = isShow;
    }

    /**
     * Stores the listener only; the forwarding listener picks it up on the next tap.
     */
    public void setOnClickRightTextListener(OnNotFastClickListener listener) {
        mOnClickRightTextListener = listener;
    }

    class TextHolder extends YCEpoxyHolder {
        View emptyView;
        TextView leftText;
        TextView rightText;
        View rootView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            rootView = itemView.findViewById(R.id.root_layout);
            emptyView = itemView.findViewById(R.id.empty_view);
            leftText = (TextView) itemView.findViewById(R.id.left_text);
            rightText = (TextView) itemView.findViewById(R.id.right_text);
        }
    }

}
