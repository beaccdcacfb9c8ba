/*
 * Section label row that fills the grid width and shows text with a left icon, both given as
 * resource ids. A zero id skips setting that part. The divider line takes its color from
 * SkinManager on every bind.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.ViewUtils;

public class DynamicLabelModel extends YCEpoxyModelWithHolder<DynamicLabelModel.LabelHolder> {
    /**
     * Zero means no text is set, so the layout's own text stays in place.
     */
    private int mLabelResId;
    private int mIconResId;

    public DynamicLabelModel(int strResId, int iconResId) {
        this.mLabelResId = strResId;
        this.mIconResId = iconResId;
    }

    @Override
    protected LabelHolder createNewHolder() {
        return new LabelHolder();
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.label_dynamic_layout;
    }

    @Override
    public void bind(LabelHolder holder) {
        super.bind(holder);
        // Zero ids skip these calls, which leaves the view's current text or icon as it was.
        if (mLabelResId != 0) {
            holder.labelText.setText(mLabelResId);
        }
        if (mIconResId != 0) {
            ViewUtils.setLeftDrawable(holder.labelText, mIconResId);
        }
        // The divider color is fetched from SkinManager with the key skin_bg and R.color.skin_bg
        // each time the row is bound.
        holder.line.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
    }

    /**
     * Holds the label text view and the divider line, both found once for each inflated layout.
     */
    class LabelHolder extends YCEpoxyHolder {
        TextView labelText;
        View line;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            line = itemView.findViewById(R.id.line);
            labelText = itemView.findViewById(R.id.text);
        }
    }
}
