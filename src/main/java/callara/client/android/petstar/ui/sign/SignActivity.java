/*
 * Builds the sign-in screen and drives two requests through BusinessControllers. After creation,
 * loadRewards fetches the reward list, and showRewards writes the day count and one text line per
 * reward into a plain ArrayAdapter. The sign button calls sign; on success it toasts the prize,
 * posts SignFinishEvent and loads the list again. mRewardsController holds the latest list request
 * so that a newer one can cancel it.
 */
package callara.client.android.petstar.ui.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.SignRewardBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetSignRewardListBean;
import callara.client.android.library.http.bean.SignResultBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.SignFinishEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily sign-in: the days signed in a row, the reward of each day (taken or not) and the sign
 * button. Signing shows the reward won and tells the coin screens through SignFinishEvent.
 */
public class SignActivity extends PetstarActivity {

    private TextView mDaysView;
    private Button mSignButton;
    private ArrayAdapter<String> mAdapter;
    /**
     * The latest list request; loadRewards replaces it each time.
     */
    private Controller mRewardsController;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SignActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.sign_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mDaysView = (TextView) findViewById(R.id.sign_days);
        mSignButton = (Button) findViewById(R.id.sign_button);
        mSignButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                sign();
            }
        });
        // Rows are plain strings built in showRewards and shown with the platform's one-line item
        // layout.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.list_view)).setAdapter(mAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        loadRewards();
    }

    /** Cancels an earlier list request, so its late answer can't show the days before a sign-in. */
    private void loadRewards() {
        cancelController(mRewardsController);
        mRewardsController = BusinessControllers.getInstance().signRewardList(getLoginAccount(), new Listener<GetSignRewardListBean>() {
            @Override
            public void onNext(Controller controller, GetSignRewardListBean result) {
                showRewards(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
        // Stored in the field before it is registered, so the next loadRewards can cancel this
        // one.
        registController(mRewardsController);
    }

    private void showRewards(GetSignRewardListBean result) {
        // Cleared first, so a null result leaves an empty list while the day count keeps its
        // earlier text.
        mAdapter.clear();
        if (result == null) {
            return;
        }
        mDaysView.setText(String.format(PetStringUtil.getString(R.string.sign_days), result.signDays));
        List<SignRewardBean> rewards = result.rewards;
        if (rewards != null) {
            for (int i = 0; i < rewards.size(); i++) {
                SignRewardBean reward = rewards.get(i);
                // Rows are numbered from 1 by position, so the reward at index 2 shows as day 3.
                // Status 1 picks the taken text and any other status the open one; both formats
                // get day, name and count in that order.
                mAdapter.add(String.format(PetStringUtil.getString(reward.status == 1 ? R.string.sign_reward_taken : R.string.sign_reward_open),
                        i + 1, reward.rewardName, reward.rewardCount));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void sign() {
        // Disabled while the request runs, so a second tap can't send a second sign-in. Only
        // onError enables it again; after a success it stays disabled.
        mSignButton.setEnabled(false);
        registController(BusinessControllers.getInstance().sign(getLoginAccount(), new Listener<SignResultBean>() {
            @Override
            public void onNext(Controller controller, SignResultBean result) {
                // A null result skips the toast, but the event and the reload still happen.
                if (result != null) {
                    ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.sign_result), result.rewardName, result.rewardCount));
                }
                // Posted on the common event bus before the reload, so listeners learn of the
                // sign-in without waiting for the new list.
                EventBusUtil.getInstance().getCommonEventBus().post(new SignFinishEvent());
                loadRewards();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                mSignButton.setEnabled(true);
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }
}
