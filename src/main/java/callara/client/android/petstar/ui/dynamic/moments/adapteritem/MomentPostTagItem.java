/*
 * Shows one tag name as a pill whose background and text colours can come from the current skin. A
 * padding view before the tag appears only for the first position.
 */
package callara.client.android.petstar.ui.dynamic.moments.adapteritem;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.TagBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public class MomentPostTagItem extends AdapterItem<TagBean> {

	protected View headPaddingView;
	protected TextView tvTag;

	@Override
	public int getLayoutResId() {
		return R.layout.item_tag;
	}

	@Override
	public void onBindViews(View root) {
		super.onBindViews(root);
		tvTag = (TextView) root.findViewById(R.id.tv_tag);
		headPaddingView = root.findViewById(R.id.head_padding_view);
		// The skin lookups run once per bound view. When SkinManager returns null, the layout's
		// own background or colours stay in place.
		Drawable bg = SkinManager.getInstance().getDrawableByName("skin_selector_bg_tag");
		if (null != bg) {
			tvTag.setBackgroundDrawable(bg);
		}
		ColorStateList csl = SkinManager.getInstance().getColorStateList("skin_sel_tag");
		if (csl != null) {
			tvTag.setTextColor(csl);
		}
	}

	@Override
	public void onUpdateViews(TagBean model, int position) {
		super.onUpdateViews(model, position);
		// Visibility is set on both branches because item views are reused, so a view that was
		// once at position 0 must hide its padding later.
		if (position == 0) {
			headPaddingView.setVisibility(View.VISIBLE);
		} else {
			headPaddingView.setVisibility(View.GONE);
		}
		tvTag.setText(model.tagName);
	}

	@Override
	public void onClickItem(TagBean model, int position) {

	}

	@Override
	public void onLongClickItem(TagBean model, int position) {

	}
}
