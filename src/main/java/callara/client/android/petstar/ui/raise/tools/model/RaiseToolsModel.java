/*
 * Draws one tool cell in a grid of tools and handles taps that add or remove that tool from the
 * user's custom set. The subclass owns the selection state and answers isCustomStatus, isSelected
 * and isSelectedLimit. The click handler asks these again at click time, reports the change
 * through onItemClick, and then redraws the badge on the spot without waiting for a rebind. The
 * cell has three looks: a selected badge on a grey background, an add badge on white, or no badge
 * on white outside custom mode.
 */
package callara.client.android.petstar.ui.raise.tools.model;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class RaiseToolsModel extends YCEpoxyModelWithHolder<RaiseToolsModel.RaiseToolsHolder> implements RaiseAdapter.RaiseListModel {
    public static final String TAG = "RaiseToolsModel";

    /**
     * bind reads fields of this object without a null check, so it must be set before binding.
     */
    KnowledgeBean knowledgeBean;

    @Override
    public String getTag() {
        return TAG;
    }

    public RaiseToolsModel(KnowledgeBean knowledgeBean) {
        this.knowledgeBean = knowledgeBean;
    }

    public void setup(KnowledgeBean knowledgeBean) {
        this.knowledgeBean = knowledgeBean;
    }

    @Override
    protected RaiseToolsHolder createNewHolder() {
        return new RaiseToolsHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_tools_type;
    }

    @Override
    public void bind(final RaiseToolsHolder holder) {
        super.bind(holder);
        holder.icon.setAspectRatio(1.0f);
        holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(knowledgeBean.newIcon)));
        holder.name.setText(knowledgeBean.name);
        // The cast requires the cell to sit in a RecyclerView laid out by a GridLayoutManager. The
        // height is a quarter of the screen width, for example 270px on a 1080px screen.
        GridLayoutManager.LayoutParams lp= (GridLayoutManager.LayoutParams) holder.toolsItemLayout.getLayoutParams();
        lp.height = ScreenUtils.getScreenWidth(BaseApplication.app)/4;
        holder.toolsItemLayout.setLayoutParams(lp);
        // Sets the same three looks that the click handler sets; keep the two places in step.
        if (isCustomStatus()) {
            if (isSelected(knowledgeBean.id)) {
                holder.select.setVisibility(View.VISIBLE);
                holder.select.setBackgroundResource(R.drawable.ic_tool_selected);
                holder.selectBg.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.f9f9f9));
            } else {
                holder.select.setVisibility(View.VISIBLE);
                holder.select.setBackgroundResource(R.drawable.raise_tools_add_icon);
                holder.selectBg.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
            }
        } else {
            holder.select.setVisibility(View.GONE);
            holder.selectBg.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        }
        // The holder is final so the listener can update its badge views directly after the
        // callback.
        holder.getItemView().setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (isCustomStatus()) {
                    // The limit is checked before the selected state. When isSelectedLimit returns
                    // true, a toast is the only effect: onItemClick is not called and the badge
                    // does not change.
                    if (isSelectedLimit(knowledgeBean.id)) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.custom_tools_tips));
                    } else if (isSelected(knowledgeBean.id)) {
                        // An already selected tool is reported as deselected (false), and its
                        // badge turns back to the add icon on white.
                        onItemClick(knowledgeBean, false);
                        holder.select.setVisibility(View.VISIBLE);
                        holder.select.setBackgroundResource(R.drawable.raise_tools_add_icon);
                        holder.selectBg.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
                    } else {
                        // An unselected tool is reported as selected (true), and its badge turns
                        // to the selected icon on the grey background.
                        onItemClick(knowledgeBean, true);
                        holder.select.setVisibility(View.VISIBLE);
                        holder.select.setBackgroundResource(R.drawable.ic_tool_selected);
                        holder.selectBg.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.f9f9f9));
                    }
                } else {
                    // Outside custom mode every tap is reported with false, and the badge stays
                    // hidden.
                    onItemClick(knowledgeBean, false);
                    holder.select.setVisibility(View.GONE);
                    holder.selectBg.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
                }
            }
        });
    }

    class RaiseToolsHolder extends YCEpoxyHolder {
        FrescoImageView icon;
        TextView name;
        ImageView select;
        RelativeLayout toolsItemLayout;
        View selectBg;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            select = (ImageView) itemView.findViewById(R.id.select);
            selectBg = itemView.findViewById(R.id.select_bg);
            toolsItemLayout = (RelativeLayout) itemView.findViewById(R.id.toolsItemLayout);
        }
    }

    /**
     * Looked up by the tool's id on every bind and every click, so answers must reflect the
     * subclass's current selection.
     */
    public abstract boolean isSelected(long toolsId);
    public abstract boolean isCustomStatus();
    public abstract boolean isSelectedLimit(long toolsId);
    /**
     * isSelected is the state after the tap, not before it.
     */
    public abstract void onItemClick(KnowledgeBean knowledgeBean, boolean isSelected);
}
