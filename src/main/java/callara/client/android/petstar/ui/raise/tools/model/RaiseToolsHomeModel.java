/*
 * Shows the tool shortcuts on the raise home screen from a list of KnowledgeBean, or a placeholder
 * that invites the user to pick tools when the list is null or empty. The holder finds eight fixed
 * slot views once and sets each slot to a quarter of the screen width. bind then fills the slots
 * in list order. Taps are passed to onMoreClick and onToolItemClick, which a subclass supplies.
 * The model also gives a spacing size and colour to the list decoration through spaceAndColor.
 */
package callara.client.android.petstar.ui.raise.tools.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class RaiseToolsHomeModel extends YCEpoxyModelWithHolder<RaiseToolsHomeModel.RaiseToolsHomeHolder> implements RaiseAdapter.RaiseListModel, RaiseMainDecoration.Space {
    public static final String TAG = "RaiseToolsHomeModel";

    /**
     * The click listeners read this field when they fire, not when bind runs, so a list set later
     * by update is the one passed to onMoreClick.
     */
    private List<KnowledgeBean> knowledgeBeanList;

    @Override
    public String getTag() {
        return TAG;
    }

    public RaiseToolsHomeModel(List<KnowledgeBean> knowledgeBeanList) {
        this.knowledgeBeanList = knowledgeBeanList;
    }

    /**
     * Only swaps the reference; the views show the new list after the next bind.
     */
    public void update(List<KnowledgeBean> knowledgeBeanList) {
        this.knowledgeBeanList = knowledgeBeanList;
    }

    @Override
    protected RaiseToolsHomeHolder createNewHolder() {
        return new RaiseToolsHomeHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_tools_home;
    }

    @Override
    public void bind(RaiseToolsHomeHolder holder) {
        super.bind(holder);
        // A null or empty list takes the placeholder branch, and nothing in the slot loop runs.
        if (knowledgeBeanList != null && !knowledgeBeanList.isEmpty()) {
            holder.toolsLayout.setVisibility(View.VISIBLE);
            holder.showToolsCustomLayout.setVisibility(View.GONE);
            // The loop runs over the eight slots, not the list, so entries past the eighth are
            // never shown. Example: with 5 entries, slots 0–4 are filled and slots 5–7 are hidden.
            for(int i = 0; i < holder.toolsView.length; i++) {
                if (i < knowledgeBeanList.size()) {
                    final KnowledgeBean knowledgeBean = knowledgeBeanList.get(i);
                    // A null entry hides only its own slot, so each later entry still appears at
                    // its own index.
                    if (knowledgeBean == null) {
                        holder.toolsView[i].setVisibility(View.GONE);
                    } else {
                        holder.toolsView[i].setVisibility(View.VISIBLE);
                        holder.icons[i].setAspectRatio(1.0f);
                        // A null icon clears the image, so a recycled holder does not keep the
                        // previous tool's picture.
                        holder.icons[i].setImageURI(knowledgeBean.newIcon == null ? null : UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(knowledgeBean.newIcon)));
                        holder.toolNames[i].setText(knowledgeBean.name);
                        holder.toolNames[i].setTextColor(SkinManager.getInstance().getColor("skin_main", R.color.skin_main));
                        // knowledgeBean is final and captured per slot, so each slot's listener
                        // reports its own entry.
                        holder.toolsView[i].setOnClickListener(new OnNotFastClickListener() {
                            @Override
                            public void onSafeClickNotFast(View v) {
                                onToolItemClick(knowledgeBean);
                            }
                        });
                    }

                } else {
                    holder.toolsView[i].setVisibility(View.GONE);
                }
            }
        } else {
            holder.toolsLayout.setVisibility(View.GONE);
            holder.showToolsCustomLayout.setVisibility(View.VISIBLE);
            // custom is true here because the tap came from the empty-list placeholder.
            holder.showToolsCustomLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onMoreClick(knowledgeBeanList, true);
                }
            });
        }

        holder.emptyView.setBackgroundColor(SkinManager.getInstance().getColor("R.color.skin_bg", R.color.skin_bg));

        // This listener is set in both branches and always passes custom as false.
        holder.more.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onMoreClick(knowledgeBeanList, false);
            }
        });
    }

    /**
     * Returns two elements: the gap in pixels (12dp converted for this device), then the skin
     * background colour.
     */
    @Override
    public int[] spaceAndColor() {
        return new int[] {ScreenUtils.dp2px(BaseApplication.app, 12), SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg)};
    }

    class RaiseToolsHomeHolder extends YCEpoxyHolder {
        View more;
        View toolsLayout;
        View showToolsCustomLayout;
        View emptyView;
        /**
         * The three arrays share indexes: slot i's view, icon and name all sit at position i,
         * matching tool1 to tool8 in the layout.
         */
        View[] toolsView = new View[8];
        FrescoImageView[] icons = new FrescoImageView[8];
        TextView[] toolNames = new TextView[8];

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            more = itemView.findViewById(R.id.more);
            toolsLayout = itemView.findViewById(R.id.toolsLayout);
            showToolsCustomLayout = itemView.findViewById(R.id.showToolsCustomLayout);
            emptyView = itemView.findViewById(R.id.bottom_empty_view);
            toolsView[0] = itemView.findViewById(R.id.tool1);
            toolsView[1] = itemView.findViewById(R.id.tool2);
            toolsView[2] = itemView.findViewById(R.id.tool3);
            toolsView[3] = itemView.findViewById(R.id.tool4);
            toolsView[4] = itemView.findViewById(R.id.tool5);
            toolsView[5] = itemView.findViewById(R.id.tool6);
            toolsView[6] = itemView.findViewById(R.id.tool7);
            toolsView[7] = itemView.findViewById(R.id.tool8);

            // Integer division by 4. Example: a 1080px-wide screen gives 270px per slot; any
            // remainder is dropped.
            int width = ScreenUtils.getScreenWidth(BaseApplication.app)/4;

            // Each icon and name is looked up inside its own slot view, because every slot reuses
            // the same ids R.id.icon and R.id.name.
            for (int i = 0; i < toolsView.length; i++) {
                ViewGroup.LayoutParams lp = toolsView[i].getLayoutParams();
                lp.width = width;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                toolsView[i].setLayoutParams(lp);
                icons[i] = (FrescoImageView) toolsView[i].findViewById(R.id.icon);
                toolNames[i] = (TextView) toolsView[i].findViewById(R.id.name);
            }
        }
    }

    /**
     * custom is true when the placeholder was tapped and false when the more view was tapped;
     * knowledgeBeanList may be null or empty in the first case.
     */
    public abstract void onMoreClick(List<KnowledgeBean> knowledgeBeanList, boolean custom);

    public abstract void onToolItemClick(KnowledgeBean knowledgeBean);
}
