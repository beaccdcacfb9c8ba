/*
 * Draws a section heading in the game list from the bean's uiType. The row ignores clicks and long
 * clicks.
 */
package callara.client.android.petstar.ui.services.game.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.GameBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * Section title of the game list: uiType 1 heads the featured games, 2 the web games.
 */
public class GameTypeItem extends AdapterItem<GameBean> {

    private TextView mTitleView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_game_type;
    }

    @Override
    public void onBindViews(View root) {
        mTitleView = (TextView) root.findViewById(R.id.title);
    }

    @Override
    public void onUpdateViews(GameBean model, int position) {
        super.onUpdateViews(model, position);
        // Only uiType 2 gets the web-game title; 1 and every other value get the featured title.
        mTitleView.setText(model.uiType == 2 ? R.string.game_type_web : R.string.game_type_fine);
    }

    @Override
    public boolean hasOnClickItemListener() {
        return false;
    }

    @Override
    public boolean hasOnLongClickItemListener() {
        return false;
    }
}
