/*
 * Screen for starting a pet walk. A header shows weather, a horizontal list lets the user pick one
 * to three of the account's pets, and a fragment below holds the nearby list. onSafeCreate builds
 * the views, then onSafePostCreate adds the fragment and fills the pet list, which needs those
 * views. Each location fix refreshes the weather and reloads the fragment. The start button either
 * opens pet creation or starts a walk, after resolving any cached walk first. Any
 * AccountPetInfoChangeEvent closes the screen, so the pet list is never refreshed in place.
 */
package callara.client.android.petstar.ui.walk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.HomeController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.exception.NoSupportLocationException;
import callara.client.android.library.http.bean.WeatherInfoBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.uilibrary.droppy.DroppyMenuItem;
import callara.client.android.uilibrary.droppy.DroppyMenuPopup;
import callara.client.android.uilibrary.publicview.StarsView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StartActivitysUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalkNearListActivity extends PetstarActivity {

    /**
     * A null activity is ignored and nothing is launched.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, WalkNearListActivity.class));
        }
    }

    /**
     * Also used as the bottom intent of the stack built in showFinishLastWalkPetDialog.
     */
    public static Intent getLaunchIntent(Activity activity) {
        return new Intent(activity, WalkNearListActivity.class);
    }

    private DroppyMenuPopup mDroppyMenuPopup;
    private TextView mHeadTemperatureView;
    private StarsView mHeadStarsView;
    private List<PetBean> mPetList;
    private List<PetBean> mChoosePets;
    private TextView mStartView;
    private TextView mAddPetTipView;
    private RecyclerView mPetsRecyclerView;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    private WalkNearListFragment mWalkNearListFragment;
    private Controller mLastWeatherController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_walk_nearlist);
        // Both init methods look up views, so they must follow setContentView.
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The event bus registration here is matched by the unregister in onSafeRelease.
        switchToNearListFragment();
        initPets();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    private void initPets() {
        mPetList = getLoginAccount().getPets();
        // The first pet is the default selection, and an existing selection is kept. With no pets,
        // mChoosePets stays null.
        if (!mPetList.isEmpty() && mChoosePets == null) {
            mChoosePets = new ArrayList<>();
            mChoosePets.add(mPetList.get(0));
        }
        // With no pets, the list is hidden and the start button changes to open AddPetActivity
        // instead of starting a walk.
        if (mPetList.isEmpty()) {
            mAddPetTipView.setVisibility(View.VISIBLE);
            mPetsRecyclerView.setVisibility(View.GONE);
            mStartView.setText(PetStringUtil.getString(R.string.walk_pet_add_pet));
            mStartView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    AddPetActivity.launchToWalkPet(getActivity());
                }
            });
        } else {
            mAddPetTipView.setVisibility(View.GONE);
            mPetsRecyclerView.setVisibility(View.VISIBLE);
            mPetsRecyclerAdapter.setData(mPetList);
            mStartView.setText(PetStringUtil.getString(R.string.walk_pet_start));
            mStartView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    gotoWalkingPet();
                }
            });
        }
    }

    /**
     * Resolves the account's cached walk before starting. If it is still valid for the last known
     * location, that walk resumes. If it is only a valid walk, the user is asked to finish it
     * first. Otherwise the cache is cleared and a new walk starts with the selected pets. No
     * cache, or a cache without pets, also starts a new walk.
     */
    private void gotoWalkingPet() {
        WalkBean walkPetCacheBean = WalkPetManager.getInstance().getWalkingCacheBean(getLoginAccount());
        if (walkPetCacheBean != null && walkPetCacheBean.pets != null) {
            if (WalkPetManager.getInstance().isValidWalking(walkPetCacheBean, ClientLocationStore.getInstance().getLastClientLatLng())) {
                WalkingPetActivity.launch(getActivity(), walkPetCacheBean);
            } else if (WalkPetManager.getInstance().isValidWalk(walkPetCacheBean)){
                showFinishLastWalkPetDialog(walkPetCacheBean);
            } else {
                WalkPetManager.getInstance().clearLastWalkPetBean(getLoginAccount());
                WalkingPetActivity.launch(getActivity(), mChoosePets);
            }
        } else {
            WalkingPetActivity.launch(getActivity(), mChoosePets);
        }
    }

    /**
     * Dialog for an earlier walk that cannot be resumed here. The first callback opens the finish
     * flow for that walk. The second discards it and opens a fresh instance of this screen; the
     * current instance is not finished here.
     */
    private void showFinishLastWalkPetDialog(final WalkBean walkPetCacheBean) {
        getDialogModule().showTwoButtonDialog(null,
                PetStringUtil.getString(R.string.finish_last_walk_pet_dialog_title),
                PetStringUtil.getString(R.string.pet_text_11),
                PetStringUtil.getString(R.string.pet_text_802),
                false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Stacks this screen below the finish screen, so backing out of the finish
                        // flow returns to the walk start list.
                        StartActivitysUtil startActivitysUtil = new StartActivitysUtil();
                        startActivitysUtil.addIntent(WalkNearListActivity.getLaunchIntent(getActivity()));
                        startActivitysUtil.addIntent(WalkTrackActivity.getLaunchToFinishIntent(
                                getActivity(),
                                walkPetCacheBean
                        ));
                        startActivitysUtil.start(getActivity());
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        WalkPetManager.getInstance().clearLastWalkPetBean(getLoginAccount());
                        WalkNearListActivity.launch(getActivity());
                    }
                });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    /**
     * Delivered on the main thread. Finishing is enough, since mPetList and the adapter are filled
     * only once, in initPets.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        finish();
    }

    private void initView() {
        mHeadTemperatureView = (TextView) findViewById(R.id.temperature);
        mHeadStarsView = (StarsView) findViewById(R.id.stars_view);
        mStartView = (TextView) findViewById(R.id.start);
        mAddPetTipView = (TextView) findViewById(R.id.add_pet_tip);
        mPetsRecyclerView = (RecyclerView) findViewById(R.id.pets_recycler_view);
        mPetsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // No item animator, so the notifyDataSetChanged after each tap rebinds the check overlays
        // without change animations.
        mPetsRecyclerView.setItemAnimator(null);
        // mPetList is not assigned yet when this runs from onSafeCreate. The rows come from
        // setData in initPets.
        mPetsRecyclerAdapter = new PetsRecyclerAdapter(mPetList);
        mPetsRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mPetsRecyclerAdapter);
    }

    private void initTitleBar() {
        final TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.walk_pet));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                WalkNearListActivity.this.finish();
            }
        });
        mTitleBar.setRightView(R.drawable.ic_more);
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Each tap on the right icon goes through showPopWindow, which toggles the menu.
                showPopWindow(mTitleBar.getRightView());
            }
        });
    }

    /**
     * Toggles the menu. If it is showing, it is dismissed; otherwise a new popup is built and
     * shown, replacing the earlier instance.
     */
    private void showPopWindow(TextView rightView) {
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            mDroppyMenuPopup.dismiss();
        } else {
            String popTextColor = "#666666";
            DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup
                    .Builder(getActivity(), rightView);
            // The builder's own anchor-click trigger is off, so only the title bar listener opens
            // and closes the menu.
            droppyBuilder.triggerOnAnchorClick(false);
            droppyBuilder.addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.pet_text_638), popTextColor, 16))
                    .addSeparator(
                            ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0
                    )
                    .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.walk_my_record), popTextColor, 16));
            droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
                @Override
                public void call(View v, int id) {
                    // id 0 opens the map mode and id 1 the walk records. Both log the same
                    // statistics event, with value 1 or 2 to tell them apart.
                    if (id == 0) {
                        WalkNearMapActivity.launch(getActivity());
                        UmengStatistics.addStatisticEvent(UmengStatistics.WALK_PET_SWITCH_MAP_MODE, 1);
                    } else if (id == 1) {
                        WalkRecordListActivity.launch(getActivity());
                        UmengStatistics.addStatisticEvent(UmengStatistics.WALK_PET_SWITCH_MAP_MODE, 2);
                    }
                }
            });
            mDroppyMenuPopup = droppyBuilder.build();
            ((ViewGroup) mDroppyMenuPopup.getMenuView()).setBackgroundResource(R.drawable.right_popup_bg);
            mDroppyMenuPopup.show(ScreenUtils.dp2px(getContext(), 7), 0);
        }
    }

    /**
     * Row items show each pet's icon, plus a check overlay when the pet is in mChoosePets.
     */
    public class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {

        protected PetsRecyclerAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int itemViewType) {
            return new AdapterItem<PetBean>() {

                public FrescoImageView petIcon;
                public ImageView checkView;

                @Override
                public int getLayoutResId() {
                    return R.layout.walk_pet_start_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    petIcon = (FrescoImageView) root.findViewById(R.id.pet_icon);
                    checkView = (ImageView) root.findViewById(R.id.check_cover);
                }

                @Override
                public void onUpdateViews(PetBean model, int position) {
                    super.onUpdateViews(model, position);
                    petIcon.setImageURI(model.getBigIconUri());
                    boolean isCheck = false;
                    // Membership is decided by comparing id, not object identity.
                    for (PetBean chooseBean : mChoosePets) {
                        if (model.id == chooseBean.id) {
                            isCheck = true;
                            break;
                        }
                    }
                    checkView.setVisibility(isCheck ? View.VISIBLE : View.GONE);
                }

                // Keeps the selection between one and three pets. Example: with {A} selected,
                // tapping A only shows the choose_pet_less toast. With {A,B,C}, tapping D shows
                // choose_pet_max. With {A,B}, tapping B leaves {A}. Blocked taps return before the
                // refresh.
                @Override
                public void onClickItem(PetBean model, int position) {
                    boolean isContain = false;
                    for (PetBean chooseBean : mChoosePets) {
                        if (model.id == chooseBean.id) {
                            isContain = true;
                            break;
                        }
                    }
                    if (isContain) {
                        if (mChoosePets.size() == 1) {
                            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.choose_pet_less));
                            return;
                        } else {
                            mChoosePets.remove(model);
                        }
                    } else {
                        if (mChoosePets.size() == 3) {
                            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.choose_pet_max));
                            return;
                        } else {
                            mChoosePets.add(model);
                        }
                    }
                    // Refreshes every row, since any row's check overlay may change.
                    PetsRecyclerAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onLongClickItem(PetBean model, int position) {

                }
            };
        }
    }

    /**
     * Adds the fragment only once per activity instance. commitAllowingStateLoss lets the commit
     * go through even after state has been saved.
     */
    private void switchToNearListFragment() {
        if (mWalkNearListFragment == null) {
            mWalkNearListFragment = WalkNearListFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.near_list, mWalkNearListFragment)
                    .commitAllowingStateLoss();
        }
    }

    public void showGpsDialog() {
        getDialogModule().showTwoButtonDialog(null,
                PetStringUtil.getString(R.string.walk_pet_gps_dialog_title),
                PetStringUtil.getString(R.string.pet_text_195),
                PetStringUtil.getString(R.string.pet_text_802),
                false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Statistics value 2 marks the button that opens settings and 1 the other
                        // button.
                        UmengStatistics.addStatisticEvent(UmengStatistics.WALK_SHOW_OPEN_GPS_DIALOG, 2);
                        Intent GPSIntent = IntentUtils.openGPS();
                        // If no activity can handle the GPS settings intent, the dialog is
                        // dismissed and a long toast is shown instead.
                        if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                            startActivity(GPSIntent);
                        } else {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                        }
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UmengStatistics.addStatisticEvent(UmengStatistics.WALK_SHOW_OPEN_GPS_DIALOG, 1);
                    }
                });

    }

    /**
     * Loads weather for the header. A null location sends 0 for both coordinates.
     */
    private void getWeatherInfo(ClientLatLng location) {
        // Cancels the previous request so only the newest location updates the header. The new
        // controller is registered at the end of the method.
        cancelController(mLastWeatherController);
        mLastWeatherController = HomeController.getInstance().getWeather(getLoginAccount(), true,
                location != null ? location.getLongLat() : 0,
                location != null ? location.getLongLng() : 0,
                new Listener<WeatherInfoBean>() {
                    // Cached and fresh results update the header the same way, and the header is
                    // shown even when the result has no weather.
                    @Override
                    public void onCacheComplete(Controller controller, WeatherInfoBean result) {
                        findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
                        if (result != null && result.weather != null) {
                            mHeadStarsView.setStars(result.weather.walkIndex);
                            mHeadTemperatureView.setText(result.weather.temperature);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, WeatherInfoBean result) {
                        findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
                        if (result != null && result.weather != null) {
                            mHeadStarsView.setStars(result.weather.walkIndex);
                            mHeadTemperatureView.setText(result.weather.temperature);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // Hides the header only if no temperature was ever shown, so an earlier
                        // value stays visible after a failed refresh.
                        if (TextUtils.isEmpty(mHeadTemperatureView.getText().toString().trim())) {
                            findViewById(R.id.top_layout).setVisibility(View.GONE);
                        }
                    }
                });
        registController(mLastWeatherController);
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        getWeatherInfo(clientLatLng);
        if (mWalkNearListFragment != null) {
            mWalkNearListFragment.initData();
        }
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // Denied access gets a one-button dialog, an unsupported device is ignored silently, and
        // any other error shows a toast.
        if (e instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else if (e instanceof NoSupportLocationException) {

        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    public void onGPSChangeEnable() {
        // GPS was turned on, so a new location is requested. Its result arrives in
        // onGetClientLocation.
        getLocationModule().getClientLocation(false, false, false);
    }

    @Override
    public void onCheckGpsDisEnable() {
        // The 500 ms delayed post goes through the base class overload. The null check guards
        // against the screen having gone away before it runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    showGpsDialog();
                }
            }
        }, 500);
    }
}
