/*
 * Lets the user pick a location in China and hands it back to the calling activity through
 * setResult. The list has a header showing the device's current location, then the provinces
 * loaded from ProvinceController. The province holding the caller's default city is moved to the
 * top, and an optional "unlimited" row can be added. Picking a province opens ChoiceCityActivity,
 * whose ClientLocation result is passed straight back by save; the GPS location is passed back the
 * same way once it has arrived. The adapter works out every row from mProvinceBeans,
 * mSelectedProvince and hasUnLimit, so all three must agree before notifyDataSetChanged runs.
 */
package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.ChoiceCityActivity;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChoiceChinaLocationActivity extends PetstarActivity {

    /**
     * Result code for the "unlimited" row; it differs from RESULT_OK (-1) and RESULT_CANCELED (0)
     * so callers can tell it apart, and it carries no Intent data.
     */
    public static final int RESULT_UNLIMT = 10001;
    /**
     * Only this request code is handled in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 18841;

    private String mTitle;
    private LayoutInflater mLayoutInflater;
    private LoadingView mLoadingView;
    private final ProvincesRecyclerAdapter mProvincesRecyclerAdapter = new ProvincesRecyclerAdapter();
    /**
     * Backing list for the adapter, replaced in onNext, with the selected province, when one is
     * found, at index 0.
     */
    private final List<ProvinceBean> mProvinceBeans = new ArrayList<>();
    
    /**
     * Passes -1 as the default city, which the adapter treats as "no selected city" because only
     * values above 0 are looked up.
     */
    public static void launch(Activity context, int requestCode) {
        launch(context, -1, false, requestCode);
    }

    public static void launch(Activity context, int defaultCityId, int requestCode) {
        launch(context, defaultCityId, false, requestCode);
    }

    /**
     * Does nothing when context is null; the extra keys here must match the ones read back in
     * onSafeCreate.
     */
    public static void launch(Activity context, int defaultCityId, boolean hasUnLimit, int requestCode) {
        if (context != null) {
            context.startActivityForResult(new Intent(context, ChoiceChinaLocationActivity.class)
                    .putExtra("defaultCityId", defaultCityId)
                    .putExtra("hasUnLimit", hasUnLimit), requestCode);
        }
    }

    /**
     * Like the overload above, plus a title: a non-empty title replaces the default title bar text
     * and also makes the click handler pass a different title string on to ChoiceCityActivity.
     */
    public static void launch(Activity context, int defaultCityId, boolean hasUnLimit,int requestCode, String title) {
        if (context != null) {
            context.startActivityForResult(new Intent(context, ChoiceChinaLocationActivity.class)
                    .putExtra("defaultCityId", defaultCityId)
                    .putExtra("hasUnLimit", hasUnLimit)
                    .putExtra("title", title)
                    , requestCode);
        }
    }

    /**
     * When true the adapter adds one row that ends the activity with RESULT_UNLIMT; it is read
     * once, in onSafeCreate.
     */
    private boolean hasUnLimit;
    
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_location);
        hasUnLimit = getIntent().getBooleanExtra("hasUnLimit",false);
        // Any value of 0 or below means no selected city row is shown first. The positions in
        // getItem and getView depend on whether a loaded province holds that city.
        mSelectedCityId = getIntent().getIntExtra("defaultCityId", -1);
        mTitle = getIntent().getStringExtra("title");
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        
        View headView = mLayoutInflater.inflate(R.layout.space_edit_location_list_head, null);
        mGpsLocation = (TextView) headView.findViewById(R.id.gps_location);
        mGpsLocation.setText(PetStringUtil.getString(R.string.pet_text_1157));
        // Until a location arrives, tapping the header asks for it again; refreshLocation later
        // swaps this listener for one that returns the location.
        mGpsLocation.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mGpsLocation.setText(PetStringUtil.getString(R.string.pet_text_1157));
                getLocationModule().getClientLocation(false, true, true);
            }
        });
        ListView listView = (ListView) findViewById(R.id.cities_recycler_view);
        // The header takes list position 0, so the adapter's rows start at position 1 in the
        // ListView.
        listView.addHeaderView(headView);
        listView.setAdapter(mProvincesRecyclerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Once a header is added, parent.getAdapter() is the wrapper ListView builds, which
               // subtracts the header before asking ProvincesRecyclerAdapter.getItem, so position
               // here counts the header row.
               Object object= parent.getAdapter().getItem(position);
               if (object!=null) {
                   ProvinceBean provinceBean=(ProvinceBean)object;
                   if (TextUtils.isEmpty(mTitle)) {
                       // The bean is passed as it is; for the top row its city list no longer
                       // holds the selected city, because onNext removed it.
                       ChoiceCityActivity.launch(getActivity(), mSelectedCityId,provinceBean.getCountryId(),provinceBean, REQUEST_CODE_CHOICE_CITY);
                   }else {
                       ChoiceCityActivity.launch(getActivity(), mSelectedCityId,provinceBean.getCountryId(),provinceBean, REQUEST_CODE_CHOICE_CITY,PetStringUtil.getString(R.string.pet_text_114));
                   }
               }else {
                   // A null item is the "unlimited" row
                   setResult(RESULT_UNLIMT);
                   finish();
               }
           }
        });
    }

    /**
     * Header text view; its text and click listener both change once refreshLocation runs.
     */
    private TextView mGpsLocation;

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException exception) {
        // A LocationAccessException gets its own message and any other error a general one; the
        // header is left as it was.
        if (exception instanceof LocationAccessException) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.not_access_location));
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The location request and the province load run side by side; the location only touches
        // the header, so either may finish first.
        getLocationModule().getClientLocation(false, true, true);
        registController(ProvinceController.getInstance().getChinaProvinces(getLoginAccount(), new Listener<LinkedList<ProvinceBean>>() {

            @Override
            public void onStart(Controller controller) {
                mLoadingView.setLoading(true);
            }

            @Override
            public void onNext(Controller controller, LinkedList<ProvinceBean> result) {
                // A fresh list is built so mProvinceBeans is swapped in one step just before
                // notifyDataSetChanged.
                LinkedList<ProvinceBean> provinces = new LinkedList<ProvinceBean>();
                // Pull the province holding the selected city out of the list so it can be shown first
                if (mSelectedCityId > 0) {
                    // Iterator.remove lets both lists shrink while being walked without a
                    // ConcurrentModificationException. The break ends only the city loop, so the
                    // remaining provinces are still scanned. Example: with default city 5 in the
                    // third province, that province is taken out of result and city 5 is dropped
                    // from its city list.
                    Iterator<ProvinceBean> provinceBeanIterator = result.iterator();
                    while (provinceBeanIterator.hasNext()) {
                        ProvinceBean provinceBean = provinceBeanIterator.next();
                        Iterator<CityBean> CityBeanIterator = provinceBean.getCities().iterator();
                        while (CityBeanIterator.hasNext()) {
                            CityBean cityBean = CityBeanIterator.next();
                            if (mSelectedCityId == cityBean.getCityId()) {
                                mSelectedCity = cityBean;
                                mSelectedProvince = provinceBean;
                                CityBeanIterator.remove();
                                provinceBeanIterator.remove();
                                break;
                            }
                        }
                    }
                }

                // Stays null when the id is 0 or below or no city matches, and then no top row is
                // added.
                if (mSelectedProvince != null) {
                    provinces.addFirst(mSelectedProvince);
                }

                provinces.addAll(result);
                mProvinceBeans.clear();
                mProvinceBeans.addAll(provinces);
                mProvincesRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete(Controller controller) {
                mLoadingView.setLoading(false);
            }
        }));
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        mProvinceBeans.clear();
    }

    /**
     * Called for every location result, cached or fresh.
     */
    private void refreshLocation(final ClientLocation clientLocation) {
        String country=clientLocation.getCountryName();
        String province=clientLocation.getProvinceName();
        String city=clientLocation.getCityName();
        // Each part is added only when the part before it is non-empty: country "A", province ""
        // and city "C" give "A ", and an empty country gives an empty header.
        mGpsLocation
                .setText(TextUtils.isEmpty(country)?"":(country+" "+(TextUtils.isEmpty(province)?"":(province+" "+(TextUtils.isEmpty(city)?"":city)))));
        // From now on a tap returns this location instead of requesting it again.
        mGpsLocation.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save(clientLocation);
            }
        });
    }

    /**
     * Ends with RESULT_OK and the location under "clientLocation", the same key the
     * ChoiceCityActivity result is read from.
     */
    private void save(ClientLocation clientLocation){
        Intent intent = new Intent();
        intent.putExtra("clientLocation",clientLocation);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // A missing or empty title falls back to the default string.
        titleBar.setTitleView(TextUtils.isEmpty(mTitle) ? PetStringUtil.getString(R.string.pet_text_14) : mTitle);
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Set in onNext when a loaded province holds mSelectedCityId; a non-null mSelectedProvince
     * tells the adapter that row 0 is that province.
     */
    private ProvinceBean mSelectedProvince;
    private CityBean mSelectedCity;
    private int mSelectedCityId;

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CODE_CHOICE_CITY:
            if (Activity.RESULT_OK == resultCode) {
                // Forwarded unchanged, so the caller gets the same extra whether the location came
                // from GPS or from ChoiceCityActivity.
                ClientLocation clientLocation= (ClientLocation) data.getSerializableExtra("clientLocation");
                save(clientLocation);
            }
            break;
        }
    }

    private class ProvincesRecyclerAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            // No rows at all, not even the unlimited one, until provinces have loaded; after that
            // one extra row when hasUnLimit, e.g. 10 provinces give 11 rows.
            return mProvinceBeans.isEmpty() ? 0 : (mProvinceBeans.size() + (hasUnLimit ? 1 : 0));
        }

        // Returns null for the "unlimited" row
        @Override
        public ProvinceBean getItem(int position) {
            // Four layouts, chosen by whether a selected province exists and by hasUnLimit. With
            // both, row 0 is index 0, row 1 is the unlimited row and row k from 2 on is index k-1;
            // with only hasUnLimit, row 0 is unlimited and row k is index k-1; without hasUnLimit,
            // rows map straight to indexes. Example: 5 provinces with both set give 6 rows, and
            // row 5 maps to index 4.
            ProvinceBean provinceBean=null;
            if (mSelectedProvince != null) {
                if(hasUnLimit){
                    if (position == 0) {
                        provinceBean=mProvinceBeans.get(0);
                    } else if (position == 1) {
                    } else {
                        provinceBean=mProvinceBeans.get(position - 1);
                    }
                }else {
                    provinceBean=mProvinceBeans.get(position);
                }
            } else {
                if (hasUnLimit) {
                    if (position == 0) {
                    } else {
                        provinceBean= mProvinceBeans.get(position - 1);
                    }
                } else {
                    provinceBean= mProvinceBeans.get(position);
                }
            }
            return provinceBean;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder cityViewHolder ;
            // Rows are recycled: a new view gets a holder stored as its tag, and a reused view
            // gets its holder back from the tag.
            if(convertView==null){
                convertView = mLayoutInflater.inflate(R.layout.space_edit_location_list_item, parent, false);
                cityViewHolder = new CityViewHolder(convertView);
                convertView.setTag(cityViewHolder);
            }else {
                cityViewHolder=(CityViewHolder)convertView.getTag();
            }
            
            // Null for the unlimited row; the branches below that draw that row never read
            // provinceBean.
            ProvinceBean provinceBean = getItem(position);
            if (mSelectedProvince != null) {
                if(hasUnLimit){
                    if (position == 0) {
                        // The top row joins the default province and city names and sets the
                        // marker text in point.
                        cityViewHolder.name.setText((mSelectedProvince != null ? mSelectedProvince.getNameByLanguage() + " " : "")
                                + (mSelectedCity != null ? mSelectedCity.getNameByLanguage() : ""));
                        cityViewHolder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                    } else if (position == 1) {
                        cityViewHolder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                        cityViewHolder.point.setText("");
                    } else {
                        cityViewHolder.name.setText(provinceBean.getNameByLanguage());
                        cityViewHolder.point.setText("");
                    }
                }else {
                    if (position == 0) {
                        // The divider is hidden on the top row of this layout and shown again on
                        // the others, since recycled views may carry either state.
                        cityViewHolder.divider.setVisibility(View.GONE);
                        cityViewHolder.name.setText((mSelectedProvince != null ? mSelectedProvince.getNameByLanguage() + " " : "")
                                + (mSelectedCity != null ? mSelectedCity.getNameByLanguage() : ""));
                        cityViewHolder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                    } else {
                        cityViewHolder.divider.setVisibility(View.VISIBLE);
                        cityViewHolder.name.setText(provinceBean.getNameByLanguage());
                        cityViewHolder.point.setText("");
                    }
                }
            } else {
                if (hasUnLimit) {
                    if (position == 0) {
                        cityViewHolder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                        cityViewHolder.point.setText("");
                    } else {
                        cityViewHolder.name.setText(provinceBean.getNameByLanguage());
                        cityViewHolder.point.setText("");
                    }
                } else {
                    cityViewHolder.name.setText(provinceBean.getNameByLanguage());
                    cityViewHolder.point.setText("");
                }
            }
            
            return convertView;
        }
    }

    /**
     * Holds the three views of one row so that recycled rows skip findViewById.
     */
    private class CityViewHolder{
        public TextView name;
        public TextView point;
        public View divider;

        public CityViewHolder(View view){
            name = (TextView) view.findViewById(R.id.name);
            point = (TextView) view.findViewById(R.id.point);
            divider = view.findViewById(R.id.divider);
        }
    }
    
}
