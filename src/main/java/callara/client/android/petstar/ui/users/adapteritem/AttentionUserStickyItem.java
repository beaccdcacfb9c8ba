/*
 * Binds one TextView and picks between two fixed string resources by the model's isCommon flag.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * Sticky group title of another user's follow list: the users both follow come first, the rest
 * after.
 */
public class AttentionUserStickyItem extends AdapterItem<AttentionUserBean> {

    private TextView mTitleView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_attention_user_sticky;
    }

    @Override
    public void onBindViews(View root) {
        mTitleView = (TextView) root.findViewById(R.id.title);
    }

    @Override
    public void onUpdateViews(AttentionUserBean model, int position) {
        super.onUpdateViews(model, position);
        // A null model counts as not common and gets the other-users title.
        boolean isCommon = model != null && model.isCommon;
        mTitleView.setText(isCommon ? R.string.attention_common_title : R.string.attention_other_title);
    }

    @Override
    public boolean hasOnClickItemListener() {
        // Group titles take neither clicks nor long clicks.
        return false;
    }

    @Override
    public boolean hasOnLongClickItemListener() {
        return false;
    }
}
