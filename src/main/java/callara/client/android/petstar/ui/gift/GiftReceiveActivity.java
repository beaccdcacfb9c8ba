/*
 * Lists the gifts received by one user, identified by the userId extra that launch puts in the
 * intent. Paging, caching and list display come from the PetstarListActivity base. This class
 * supplies the layout, turns each GiftReceiveBean into a GiftReceiveModel in getModel, and builds
 * the request in getController through GiftController.receives. Loading starts from onPostCreate
 * via readyLoadList, after onSafeCreate has read the user id.
 */
package callara.client.android.petstar.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.bean.GiftReceiveBean;
import callara.client.android.library.bean.GiftReceiveListBean;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarListActivity;
import callara.client.android.petstar.ui.gift.adapteritem.GiftReceiveModel;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.List;

public class GiftReceiveActivity extends PetstarListActivity<GiftReceiveBean, GiftReceiveListBean> {

    public static void launch(Activity context, long userId) {
        Intent intent = new Intent(context, GiftReceiveActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    private long mUserId;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing extra reads as 0, so both an absent id and a non-positive id make the activity
        // finish.
        mUserId = getIntent().getLongExtra("userId", 0);
        if (mUserId <= 0) {
            finish();
        }

        initTitleBar();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        readyLoadList();
    }

    @Override
    protected int getLayoutId() {
        return callara.client.android.petstar.R.layout.activity_gift_receive;
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(callara.client.android.petstar.R.id.titleBar);
        mTitleBar.setTitleView(getString(callara.client.android.petstar.R.string.pet_text_2050));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void getModel(List<EpoxyModel<?>> models, final GiftReceiveBean item) {
        models.add(new GiftReceiveModel(item) {
            @Override
            public void onClickUserName() {
                UserSpaceActivity.launch(getActivity(), item.user.uid, item.user);
            }
        });
    }

    @Override
    protected Controller getController(Listener<GiftReceiveListBean> listener, boolean needCache, long pageNextNo, int pageNextNum, int pageSize) {
        return GiftController.getInstance().receives(getLoginAccount(), needCache, mUserId, pageNextNum, pageSize, listener);
    }
}
