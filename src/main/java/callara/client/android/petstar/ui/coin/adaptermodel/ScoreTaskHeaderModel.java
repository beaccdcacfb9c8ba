/*
 * Epoxy header model for a task list that shows a coin count and reports taps on its exchange
 * view. There is no constructor argument, so the count stays 0 until setup is called, and after
 * setup the caller must notify the adapter for bind to redraw it. onExchangeClick is abstract, and
 * the screen that creates the header supplies it.
 */
package callara.client.android.petstar.ui.coin.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public abstract class ScoreTaskHeaderModel extends
        YCEpoxyModelWithHolder<ScoreTaskHeaderModel.ScoreTaskHeaderHolder> {

    private int coin;

    public void setup(int coin) {
        this.coin = coin;
    }

    @Override
    protected ScoreTaskHeaderHolder createNewHolder() {
        return new ScoreTaskHeaderHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_score_task_header;
    }

    @Override
    public void bind(ScoreTaskHeaderHolder holder) {
        super.bind(holder);

        holder.scoreCountTv.setText(String.valueOf(coin));
        // Rebinding replaces the listener, so a recycled holder's exchange view always calls back
        // this model.
        holder.exchangeView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onExchangeClick();
            }
        });
    }

    public abstract void onExchangeClick();

    class ScoreTaskHeaderHolder extends YCEpoxyHolder {
        TextView scoreCountTv;
        View exchangeView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            scoreCountTv = (TextView) itemView.findViewById(R.id.score_count);
            exchangeView = itemView.findViewById(R.id.exchange);
        }
    }
}
