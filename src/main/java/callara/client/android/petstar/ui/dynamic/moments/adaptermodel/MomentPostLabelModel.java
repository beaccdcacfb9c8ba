/*
 * Fills a flow layout with one tappable chip per tag of a moment post, or hides the layout when
 * the post has no tags. bind rebuilds the chips from scratch each time, and each tap passes its
 * TagBean to the abstract onClickTag. The padding unit m1dp is computed by the inner holder when
 * it binds its view and stored on the enclosing model, so chip padding depends on the holder
 * having run bindView before bind.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.FlowLayout;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class MomentPostLabelModel extends YCEpoxyModelWithHolder<MomentPostLabelModel.TagHolder>
        implements IYCModel<MomentPostBean> {
    private MomentPostBean model;
    /**
     * One dp in pixels; it stays 0 until a TagHolder has bound a view, and a 0 would give the
     * chips zero padding.
     */
    private int m1dp;

    public MomentPostLabelModel(MomentPostBean model) {
        this.model = model;
    }

    public void setup(MomentPostBean model) {
        this.model = model;
    }

    @Override
    protected TagHolder createNewHolder() {
        return new TagHolder();
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moments_post_detail_label_view;
    }

    @Override
    public void bind(TagHolder holder) {
        super.bind(holder);
        if (model != null) {
            if (model.tags != null && !model.tags.isEmpty()) {
                holder.rootView.setVisibility(View.VISIBLE);
                // Clearing first keeps chips from an earlier bind of a recycled view from piling
                // up next to the new ones.
                holder.rootView.removeAllViews();

                // tag is final so the anonymous listener can capture it; each iteration has its
                // own tag, so each chip reports its own bean.
                for (final TagBean tag : model.tags) {
                    CornersTextView tagView = new CornersTextView(BaseApplication.app);
                    tagView.setTextSize(12);
                    tagView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                    // The padding is 12dp on each side and 6dp top and bottom, scaled by m1dp;
                    // where m1dp is 3, that gives 36 px and 18 px.
                    tagView.setPadding(12 * m1dp, 6 * m1dp,
                            12 * m1dp, 6 * m1dp);
                    tagView.setMinWidth(ScreenUtils.dp2px(BaseApplication.app, 24));
                    tagView.setText(tag.tagName, R.color.c999999, R.drawable.bg_f9f9f9_corner_16);
                    holder.rootView.addView(tagView);
                    tagView.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View view) {
                            onClickTag(tag);
                        }
                    });
                }
            } else {
                holder.rootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public MomentPostBean getData() {
        return model;
    }

    public abstract void onClickTag(TagBean bean);

    class TagHolder extends YCEpoxyHolder {
        private FlowLayout rootView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);

            m1dp = ScreenUtils.dp2px(BaseApplication.app, 1);

            rootView = (FlowLayout) view.findViewById(R.id.tag_flowlayout);
        }
    }
}
