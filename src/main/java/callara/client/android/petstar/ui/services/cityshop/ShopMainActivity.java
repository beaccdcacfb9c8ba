/*
 * Shows the city shop screen: a list of shops and, on demand, a map of the same shops, swapped by
 * the title bar's right icon. onSafeCreate finds the map container and the title bar.
 * onSafePostCreate then adds the list fragment and the search click handler, so the list fragment
 * exists before any toggle or search. The map fragment is built lazily on the first switch to map
 * mode. It is seeded from the list fragment's category, chosen city, user location and first
 * loaded shop, so the list fragment is the source of all data the activity passes on.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.List;

/**
 * 商家主页
 */
public class ShopMainActivity  extends PetstarActivity {
    private TitleBar mTitleBar;
    private View mMapFragmentContentView;

    private ShopListFragment mShopListFragment;
    private ShopListMapFragment mShopListMapFragment;

    private RelativeLayout mTitleSearchLayout;

    private List<BusinessInfoBean> mListData;

    public static void launch(Activity activity){
        if(activity!=null){
            Intent intent = new Intent(activity, ShopMainActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Puts the category under the keys categoryId and categoryName before starting; a null
     * activity makes both launch methods do nothing.
     */
    public static void launch(Activity activity, long categoryId, String categoryName){
        if(activity!=null){
            Intent intent = new Intent(activity, ShopMainActivity.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("categoryName", categoryName);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_main);
        initView();
        initTitleBar();

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
            // Runs after onSafeCreate, so mTitleBar and mTitleSearchLayout are already found; the
            // list fragment is added before the search listener, which reads its location from
            // that fragment.
            switchToListFragment();
            setListener();
    }

    private void initTitleBar(){
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView("");
        mTitleBar.setLeftViewIsBack();
        //默认切换为list模式
        mTitleBar.setRightView(R.drawable.selector_ic_location);

        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The map container's visibility acts as the mode flag: GONE means list mode, so a
                // tap opens the map, and any other state goes back to the list.
                if(mMapFragmentContentView.getVisibility() == View.GONE){
                    switchToMapFragment();
                }else{
                    switchToListFragment();
                }
            }
        });

        mTitleSearchLayout = (RelativeLayout) findViewById(R.id.title_search_layout);
    }

    private void initView() {
        // Starts hidden, matching the list mode that onSafePostCreate switches to.
        mMapFragmentContentView = findViewById(R.id.near_map);
        mMapFragmentContentView.setVisibility(View.GONE);
    }

    private void setListener(){
        mTitleSearchLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                UmengStatistics.addStatisticEvent(UmengStatistics.CITY_SERVICE_TYPE_SEACH);
                // The statistic is recorded on every tap, but the search screen opens only when
                // interceptVistor returns false, and it gets the coordinates from
                // getClientLocation.
                if(!InterceptUtils.interceptVistor()) {
                    SearchShopActivity.launch(getActivity(), getClientLocation().getLongLat(),getClientLocation().getLongLng());
                }
            }
        });
    }

    private void switchToListFragment(){
        // Switching back only swaps the icon and hides the map container; an existing map fragment
        // stays attached.
        mTitleBar.setRightView(R.drawable.selector_ic_location);
        mMapFragmentContentView.setVisibility(View.GONE);
        // The list fragment is created and placed into near_list only once, and later calls reuse
        // it; commitAllowingStateLoss lets the transaction run even after state was saved.
        if(mShopListFragment==null){
            mShopListFragment = ShopListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.near_list, mShopListFragment).commitAllowingStateLoss();
        }
    }

    private void switchToMapFragment(){
        mTitleBar.setRightView(R.drawable.selector_ic_list);
        mMapFragmentContentView.setVisibility(View.VISIBLE);

        // Built on the first switch to map mode only. With no loaded shops the business point is
        // 0,0: an empty list gives businessLat 0 and businessLng 0, while the user point still
        // comes from the chosen location.
        if(mShopListMapFragment==null){
            long userLat = getClientLocation().getLongLat();
            long userLng = getClientLocation().getLongLng();
            // fall back to 0 when there is no first shop yet
            boolean hasFirst = getListData()!=null && !getListData().isEmpty() && getListData().get(0)!= null;
            long businessLat = hasFirst?getListData().get(0).lat : 0;
            long businessLng = hasFirst?getListData().get(0).lng : 0;
            mShopListMapFragment = ShopListMapFragment.newInstance(getCategoryID(), getChoiceCityID(), userLat, userLng, businessLat, businessLng);
            getSupportFragmentManager().beginTransaction().replace(R.id.near_map, mShopListMapFragment).commitAllowingStateLoss();
        }
        // When the list fragment has flagged new data, the flag is cleared and the map reloads
        // around the first shop; an empty list still clears the flag but leaves the map as it is.
        if(mShopListFragment.isChangeDataList){
            mShopListFragment.isChangeDataList = false;
            if(getListData()!=null && !getListData().isEmpty()){
                mShopListMapFragment.getBusinessMapInfo(getListData().get(0).lat, getListData().get(0).lng, false);
            }
        }

    }

    private long getCategoryID(){
        return mShopListFragment.mCategoryId;
    }

    /**
     * Falls back to city id 0 when the list fragment or its chosen location bean is absent.
     */
    private int getChoiceCityID(){
        return mShopListFragment!=null && mShopListFragment.getChoiceLocationBean()!=null ? mShopListFragment.getChoiceLocationBean().getCityId() : 0;
    }

    private ClientLocation getClientLocation(){
        // Without a chosen location bean, a new ClientLocation from the no-argument constructor is
        // returned, so callers always get an object.
        return mShopListFragment!=null && mShopListFragment.getChoiceLocationBean()!=null ? mShopListFragment.getClientLocation() : new ClientLocation();
    }

    private List<BusinessInfoBean> getListData(){
        // A null or empty cache is refilled from the fragment on each call, while a non-empty one
        // is returned as it is, without asking the fragment again.
        return mListData==null || mListData.isEmpty() ? mListData = mShopListFragment.getListData() : mListData;
    }

}
