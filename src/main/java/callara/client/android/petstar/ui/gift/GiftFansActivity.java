/*
 * Shows the ranked list of a user's gift-giving fans for the uid passed in launch's intent extra.
 * The list comes from GiftController.userFansRank, and both the cached and the fresh result go
 * through showRanks. showRanks replaces the adapter data and shows the empty view when no rows are
 * left. On error, a toast shows the detail while the rows already shown stay. Tapping a row opens
 * that fan's UserSpaceActivity.
 */
package callara.client.android.petstar.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GiftFansRankBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.gift.adapteritem.GiftFansRankItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;

/**
 * The fans who gave a user the most gifts, best first. A tap opens the fan's space.
 */
public class GiftFansActivity extends PetstarActivity {

    /**
     * Intent extra key for the user id; launch writes it and onSafeCreate reads it.
     */
    private static final String UID = "uid";

    private long mUid;
    private TextView mEmptyView;
    private CommonRcvAdapter<GiftFansRankBean> mAdapter;

    public static void launch(Activity activity, long uid) {
        // A null activity makes launch a no-op.
        if (activity != null) {
            activity.startActivity(new Intent(activity, GiftFansActivity.class).putExtra(UID, uid));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_fans);
        // The id falls back to 0 when the extra is missing, and that 0 is then passed to the
        // request.
        mUid = getIntent().getLongExtra(UID, 0);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.gift_fans_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list, so isDataEmpty stays true until the first result
        // arrives.
        mAdapter = new CommonRcvAdapter<GiftFansRankBean>(new ArrayList<GiftFansRankBean>()) {
            @Override
            public AdapterItem<GiftFansRankBean> onCreateItem(int itemViewType) {
                return new GiftFansRankItem() {
                    @Override
                    public void onClickItem(GiftFansRankBean model, int position) {
                        // A rank without a user opens nothing.
                        if (model.user != null) {
                            UserSpaceActivity.launch(getActivity(), model.user.uid);
                        }
                    }
                };
            }
        };
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The cached and the fresh result each replace the whole list, so whichever arrives last
        // is what the user sees.
        registController(GiftController.getInstance().userFansRank(getLoginAccount(), true, mUid, new Listener<GiftFansRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftFansRankListBean result) {
                showRanks(result);
            }

            @Override
            public void onNext(Controller controller, GiftFansRankListBean result) {
                showRanks(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
                // Rows loaded earlier stay on screen; the empty view appears only when nothing had
                // been loaded before the error.
                mEmptyView.setVisibility(mAdapter.isDataEmpty() ? View.VISIBLE : View.GONE);
            }
        }));
    }

    private void showRanks(GiftFansRankListBean result) {
        // A null result or a null ranks list clears the rows instead of leaving old ones.
        mAdapter.setData(result == null || result.ranks == null ? new ArrayList<GiftFansRankBean>() : result.ranks);
        mEmptyView.setVisibility(mAdapter.isDataEmpty() ? View.VISIBLE : View.GONE);
    }
}
