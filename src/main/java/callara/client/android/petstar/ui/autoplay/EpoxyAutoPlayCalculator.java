/*
 * Decides which item in a RecyclerView of Epoxy models is active, based on the visibility
 * percentage each AutoPlayListItem model reports. Only currently attached child views are checked,
 * and rows whose model is not an AutoPlayListItem are skipped. scrolling() only switches items
 * off, idle() turns on the single most visible item, and deactivateAll() switches every item off.
 * canAutoPlay() is a separate static check of the network and the login account's setting.
 */
package callara.client.android.petstar.ui.autoplay;

import android.support.v7.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.utils.NetworkUtils;

public class EpoxyAutoPlayCalculator {
    private RecyclerView mRecyclerView;

    public EpoxyAutoPlayCalculator(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * 是否可以自动播放
     */
    public static boolean canAutoPlay() {
        // Setting 1 allows auto-play on any available network, any value other than 0 allows it
        // only on Wi-Fi, and 0 or no network disables it. For example, setting 2 returns false on
        // mobile data and true on Wi-Fi.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
            int videoSharePlaySetting = AccountManager.getInstance().getLoginAccount().getVideoSharePlaySetting();
            if (videoSharePlaySetting == 1 || (NetworkUtils.isWifiConnected(BaseApplication.app) && videoSharePlaySetting != 0)) {
                return true;
            }
        }
        return false;
    }

    public void scrolling() {
        // The check is deferred to a later pass of the main thread's message queue instead of
        // running inside the caller's scroll callback.
        mRecyclerView.post(new Runnable() {
            public void run() {
                for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                    RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                    if (holder != null && holder instanceof EpoxyViewHolder) {
                        EpoxyModel<?> model = ((EpoxyViewHolder) holder).getModel();
                        if (model != null && model instanceof AutoPlayListItem) {
                            AutoPlayListItem item = (AutoPlayListItem) model;
                            // This only deactivates. An active item at exactly 70 percent stays
                            // active, and nothing is activated here; activation is left to idle().
                            if (item.isActive() && item.getVisibilityPercents() < 70) {
                                item.deactivate();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 找到看的最多的 视频item  然后将其他的视频都停止
     */
    public void idle() {
        AutoPlayListItem autoPlayListItem = null;
        int lastPlayAutoPlayListItemPercents = 0;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
            if (holder != null && holder instanceof EpoxyViewHolder) {
                EpoxyModel<?> model = ((EpoxyViewHolder) holder).getModel();
                if (model != null && model instanceof AutoPlayListItem) {
                    AutoPlayListItem item = (AutoPlayListItem) model;
                    int visibilityPercents = item.getVisibilityPercents();
                    // Strictly greater, so on a tie the earlier child keeps the lead and the later
                    // one is deactivated, and an item at 0 percent can never be chosen. Example:
                    // for 40, 85, 85 the first 85 wins, the 40 is deactivated when it is replaced,
                    // and the second 85 is deactivated directly.
                    if (visibilityPercents > lastPlayAutoPlayListItemPercents) {
                        if (autoPlayListItem != null) {
                            if (autoPlayListItem.isActive()) {
                                autoPlayListItem.deactivate();
                            }
                        }
                        autoPlayListItem = item;
                        lastPlayAutoPlayListItemPercents = visibilityPercents;
                    } else {
                        if (item.isActive()) {
                            item.deactivate();
                        }
                    }
                }
            }
        }
        // Strictly above 70, so a winner at exactly 70 percent stays inactive. With no eligible
        // children the percentage stays 0 and nothing is activated.
        if (lastPlayAutoPlayListItemPercents > 70) {
            if (autoPlayListItem != null && !autoPlayListItem.isActive()) {
                autoPlayListItem.setActive();
            }
        }
    }

    /**
     * 设置所有视频down
     */
    public void deactivateAll() {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
            if (holder != null && holder instanceof EpoxyViewHolder) {
                EpoxyModel<?> model = ((EpoxyViewHolder) holder).getModel();
                if (model != null && model instanceof AutoPlayListItem) {
                    AutoPlayListItem item = (AutoPlayListItem) model;
                    if (item.isActive()) {
                        item.deactivate();
                    }
                }
            }
        }
    }
}
