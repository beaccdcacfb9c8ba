/*
 * Shows the logged-in account's tally entries in a one-column RecyclerView whose rows are all
 * TallyMoneyItem. The adapter is made with an empty list when the view is created, filled by
 * loadData after post-create, and released on destroy. loadData asks TallyController for the list
 * and writes each cached or fresh answer into the adapter. getMoneyFormatString is a static helper
 * for showing amounts.
 */
package callara.client.android.petstar.ui.services.tools.tally.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.ui.services.tools.tally.adapter_item.TallyMoneyItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The tally book's entries, newest first. A new entry added through TallyAddActivity (request
 * code 0) reloads the list.
 */
public class TallyDetailFragment extends PetstarFragment {

    private static final int REQUEST_CODE_ADD = 0;

    private CommonRcvAdapter<TallyBean> mAdapter;

    public static TallyDetailFragment newInstance() {
        return new TallyDetailFragment();
    }

    /**
     * Money with thousands separators and no trailing zeros, e.g. "1234567" gives "1,234,567" and
     * "12.50" gives "12.5". Text that is no number comes back unchanged.
     */
    public static String getMoneyFormatString(String money) {
        try {
            // DecimalFormat rounds past two decimals half-even on the exact BigDecimal value, so
            // "12.345" gives "12.34" and "12.355" gives "12.36". The grouping and decimal symbols
            // follow the default locale. A null money fails at trim and is caught, so null comes
            // back as null.
            return new DecimalFormat("#,##0.##").format(new BigDecimal(money.trim()));
        } catch (Exception e) {
            return money;
        }
    }

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty, so nothing shows until loadData answers; every view type gets the same
        // TallyMoneyItem.
        mAdapter = new CommonRcvAdapter<TallyBean>(new ArrayList<TallyBean>()) {
            @Override
            public AdapterItem<TallyBean> onCreateItem(int itemViewType) {
                return new TallyMoneyItem();
            }
        };
        recyclerView.setAdapter(mAdapter);
        return recyclerView;
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The first load passes true, so a cached list may show before the server answers.
        loadData(true);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // Releases the adapter made in onSafeCreateView.
        releaseCommonAdapter(mAdapter);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Other request codes, and a cancelled add (any result other than RESULT_OK), leave the
        // list as it is.
        if (requestCode == REQUEST_CODE_ADD && resultCode == Activity.RESULT_OK) {
            loadData(false);
        }
    }

    /**
     * With needCache true, onCacheComplete can show a stored list and onNext then replaces it;
     * after an add the list is loaded with false so it comes from the fresh answer. A null result
     * becomes an empty list, so the adapter is never given null.
     */
    private void loadData(boolean needCache) {
        registController(TallyController.getInstance().tallyList(getLoginAccount(), needCache, new Listener<List<TallyBean>>() {
            @Override
            public void onCacheComplete(Controller controller, List<TallyBean> result) {
                mAdapter.setData(result == null ? new ArrayList<TallyBean>() : result);
            }

            @Override
            public void onNext(Controller controller, List<TallyBean> result) {
                mAdapter.setData(result == null ? new ArrayList<TallyBean>() : result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // The error detail is shown as a toast; the list keeps whatever it showed before.
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }
}
