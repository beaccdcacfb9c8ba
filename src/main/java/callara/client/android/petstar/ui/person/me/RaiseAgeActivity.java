/*
 * Lists pet races, each with a month value, and lets the user change that value through a month
 * picker. Races load first, cache and network alike, and the first usable result is kept in
 * mGetPetRacesBean. It then triggers a user-info request whose per-race petLife values are merged
 * into those beans before the list is rebuilt. getPetRaces and getUserInfo share mLastController,
 * so starting one cancels whatever request the other left there. A month change is applied to the
 * row at once, sent to the server, and rolled back if the server reports an error.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetLifeBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CompletenessBean;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.adapteritem.RaiseAgeModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.ChoiceFeedMonthWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RaiseAgeActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private ListAdapter mListAdapter;
    private GetPetRacesBean mGetPetRacesBean;
    /**
     * Holds the one request this screen tracks; each loader cancels it before replacing it.
     */
    private Controller mLastController;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RaiseAgeActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_age);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading starts here, after onSafeCreate has built the adapter that every callback writes
        // into.
        getPetRaces();
    }

    private void getUserInfo() {
        // Once races are in, this cancels the races request still held in mLastController and
        // tracks the user-info request instead.
        cancelController(mLastController);
        mLastController = UserController.getInstance().getUserInfo(getLoginAccount(), getLoginAccount().getUid(), new Listener<UserInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, UserInfoBean result) {
               // Cache and network results both merge and rebuild, so the list can be replaced
               // twice with fresher values the second time.
               setRacesBean(result);
                if (mGetPetRacesBean != null && mGetPetRacesBean.races != null) {
                    mListAdapter.addAgeModels(mGetPetRacesBean.races);
                }
            }

            @Override
            public void onNext(Controller controller, UserInfoBean result) {
                setRacesBean(result);
                if (mGetPetRacesBean != null && mGetPetRacesBean.races != null) {
                    mListAdapter.addAgeModels(mGetPetRacesBean.races);
                }
            }
        });
        registController(mLastController);
    }

    /**
     * Copies each life entry's petLife onto the race with the same id, mutating the beans in
     * mGetPetRacesBean in place. For example, lives [{raceId 3, petLife 12}] over races with ids 1
     * and 3 set race 3 to 12 and leave race 1 unchanged. Without races or lives it does nothing.
     */
    private void setRacesBean(UserInfoBean result) {
        if (mGetPetRacesBean != null && mGetPetRacesBean.races != null && result != null && result.petLifes != null) {
            for(PetLifeBean petLifeBean : result.petLifes) {
                for(PetRaceBean petRaceBean : mGetPetRacesBean.races) {
                    if (petLifeBean.raceId == petRaceBean.id) {
                        petRaceBean.petLife = petLifeBean.petLife;
                    }
                }
            }
        }
    }

    private void getPetRaces() {
        cancelController(mLastController);
        mLastController = PetController.getInstance().getPetRaces(getLoginAccount(), true, new Listener<GetPetRacesBean>() {
            // Set by the first result with a non-null races list, whether from cache or network,
            // so that getUserInfo runs only once per getPetRaces call. Later results are not
            // stored.
            boolean isGetData;

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // Without a cached copy, the loading row is shown until the network answers.
                mListAdapter.setupLoading();
            }

            @Override
            public void onCacheComplete(Controller controller, GetPetRacesBean result) {
                if (result != null && result.races != null && !isGetData) {
                    isGetData = true;
                    mGetPetRacesBean = result;
                    getUserInfo();
                }
            }

            @Override
            public void onNext(Controller controller, GetPetRacesBean result) {
                if (result != null && result.races != null) {
                    // Only a network result clears the loading row; a cache hit alone does not.
                    mListAdapter.hideLoadingModel();
                    if (!isGetData) {
                        isGetData = true;
                        mGetPetRacesBean = result;
                        getUserInfo();
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Replaces the loading row with a failure row; clicking it retries through the
                // LoadingModel in ListAdapter.
                mListAdapter.setupLoadFailure(error.getDetail());
            }
        });
        registController(mLastController);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no animator, notifyModel redraws a row in place rather than animating the change.
        mRecyclerView.setItemAnimator(null);
        mListAdapter = new ListAdapter();
        mRecyclerView.setAdapter(mListAdapter);
    }

    private class ListAdapter extends YCEpoxyAdapter {

        public ListAdapter() {
            // Clicking the empty row or the failure row restarts the whole load through
            // getPetRaces.
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    getPetRaces();
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    getPetRaces();
                }
            }, new LoadMoreModel());
        }

        /**
         * Builds one row per race and replaces every current item model. A null or empty
         * collection returns early and leaves the list unchanged.
         */
        private void addAgeModels(final Collection<PetRaceBean> beans) {
            if (beans == null || beans.isEmpty()) {
                return;
            }
            final List<EpoxyModel<?>> modelList = new ArrayList<>();
            for(final PetRaceBean bean : beans) {
                RaiseAgeModel model = new RaiseAgeModel(bean);
                model.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // Each row's listener opens the picker for its own model.
                        showWindow(model);
                    }
                });
                modelList.add(model);
            }
            replaceItemModels(modelList);
        }
    }

    private void showWindow(final RaiseAgeModel model) {
        final PetRaceBean petRaceBean = model.petRaceBean;
        // Captured before any change so that a failed update can restore the value shown before
        // the pick.
        final int oldPetLife = petRaceBean.petLife;
        ChoiceFeedMonthWindow mFeedMonthWindow = new ChoiceFeedMonthWindow(getContext());
        mFeedMonthWindow.setChoiceMonthListener(new ChoiceFeedMonthWindow.OnChoiceMothListener() {
            @Override
            public void onChoiceMonth(int month) {
                // Applies the pick locally before the request, so the row shows the new month even
                // while the update is in flight.
                petRaceBean.petLife = month;
                model.upData(petRaceBean);
                mListAdapter.notifyModel(model);
                registController(UserController.getInstance().updatePetLife(getLoginAccount(), petRaceBean.id, month, new Listener<CompletenessBean>(){
                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        // Rolls the bean and row back to the captured value and shows the server's
                        // message.
                        petRaceBean.petLife = oldPetLife;
                        model.upData(petRaceBean);
                        mListAdapter.notifyModel(model);
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                }));
            }
        });
        // The user's age, taken from the account birthday, is passed to the window together with
        // the current month.
        int age = PetTimeUtils.getUserAge(getLoginAccount().getBirthday());
        mFeedMonthWindow.show(mTitleBar, petRaceBean.petLife, age);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_874));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener(){
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
