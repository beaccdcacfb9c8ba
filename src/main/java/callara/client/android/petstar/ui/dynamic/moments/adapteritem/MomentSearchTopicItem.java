/*
 * Shows a topic as a search result row with its title and a one-line-friendly content text. The
 * title has every '#' removed and the content has its newlines filtered.
 */
package callara.client.android.petstar.ui.dynamic.moments.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.TopicBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.StringUtils;

public abstract class MomentSearchTopicItem extends AdapterItem<TopicBean> {

	public TextView mTvTitle;
	public TextView mTvContent;
	@Override
	public int getLayoutResId() {
		return R.layout.moment_search_topic_item_view;
	}

	@Override
	public void onBindViews(View root) {
		super.onBindViews(root);
		mTvTitle = (TextView) root.findViewById(R.id.title);
		mTvContent = (TextView) root.findViewById(R.id.content);

	}
	
	@Override
	public void onUpdateViews(TopicBean model, int position) {
		super.onUpdateViews(model,position);
		// A null topic leaves both text views as they were.
		if (null != model) {
			// The '#' has no special meaning in a regex, so replaceAll removes it literally; for
			// example "#Cats#" becomes "Cats".
			mTvTitle.setText(model.title.replaceAll("#", ""));
			mTvContent.setText(StringUtils.filterNewline(model.content));
		}
		
	}
	
	@Override
	public void onClickItem(TopicBean model, int position) {
		
	}
	
	@Override
	public void onLongClickItem(TopicBean model, int position) {
		
	}
}
