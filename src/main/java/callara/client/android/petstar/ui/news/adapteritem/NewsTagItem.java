/*
 * Renders a comment section header row, showing either the hot or the new heading with its icon
 * according to the bean's tag.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.view.View;

import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.CommentTagTextView;

public class NewsTagItem extends AdapterItem<NewsReviewBean> {
    public CommentTagTextView mTagTextView;
    public View headLine;

    @Override
    public int getLayoutResId() {
        return R.layout.new_detail_hot_tag_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);

        mTagTextView = (CommentTagTextView) view.findViewById(R.id.tv_tag);
        headLine = view.findViewById(R.id.head_line);
        // The head line is hidden once at bind time and never shown again by this class.
        headLine.setVisibility(View.GONE);
    }

    @Override
    public void onUpdateViews(NewsReviewBean model, int position) {
        super.onUpdateViews(model, position);

        // 11: hot reviews header, 10: new reviews header
        if (model.tag == 11) {
            mTagTextView.setHot(PetStringUtil.getString(R.string.hot_review), R.drawable.help_detail_line_separation_hot_icon);
        } else if (model.tag == 10) {
            mTagTextView.setNew(PetStringUtil.getString(R.string.party_new_review_title), R.drawable.ic_new);
        }
    }

    /**
     * Taps and long presses on the header do nothing.
     */
    @Override
    public void onClickItem(NewsReviewBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewsReviewBean model, int position) {

    }
}
