/*
 * Draws the row under the featured games and flips between showing all of them and folding them
 * back, by keeping isShowAll and passing each new value to the subclass's onClickArrow.
 */
package callara.client.android.petstar.ui.services.game.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.GameBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * The row under the featured games that shows all of them or folds them back to three.
 */
public abstract class FineGameArrowItem extends AdapterItem<GameBean> {

    private TextView mArrowView;
    private boolean isShowAll;

    @Override
    public int getLayoutResId() {
        return R.layout.item_game_arrow;
    }

    @Override
    public void onBindViews(View root) {
        mArrowView = (TextView) root.findViewById(R.id.arrow);
    }

    @Override
    public void onUpdateViews(GameBean model, int position) {
        super.onUpdateViews(model, position);
        // The label is set from the stored state, so a rebound row keeps "pack up" or "unfold".
        mArrowView.setText(isShowAll ? R.string.pack_up : R.string.unfold);
    }

    @Override
    public void onClickItem(GameBean model, int position) {
        isShowAll = !isShowAll;
        mArrowView.setText(isShowAll ? R.string.pack_up : R.string.unfold);
        onClickArrow(isShowAll);
    }

    @Override
    public boolean hasOnLongClickItemListener() {
        return false;
    }

    /**
     * A refreshed list starts folded again.
     */
    public void onRefresh() {
        isShowAll = false;
        // The views may not be bound yet, so only the flag is reset then.
        if (mArrowView != null) {
            mArrowView.setText(R.string.unfold);
        }
    }

    public abstract void onClickArrow(boolean isShowAll);
}
