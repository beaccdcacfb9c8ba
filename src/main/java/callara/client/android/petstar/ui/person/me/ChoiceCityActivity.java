/*
 * Lets the user pick one city from a province passed in the Intent, and returns it to the caller
 * as a ClientLocation. The launch methods pack the country id, province, preselected city id and
 * optional title into extras. onSafeCreate reads them and finishes at once if the province has no
 * cities. onSafePostCreate then copies the cities into mCityBeans for the list adapter. A tap sets
 * the result to RESULT_OK with the chosen location and closes the screen.
 */
package callara.client.android.petstar.ui.person.me;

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

import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChoiceCityActivity extends PetstarActivity {

    private ListView mRecyclerView;

    private LayoutInflater mLayoutInflater;

    private final List<CityBean> mCityBeans = new ArrayList<CityBean>();

    /**
     * Set to -1 when the extra is missing; only values above zero mark a row as selected.
     */
    private int mSelectedCityId;

    /**
     * Copied into the returned location unchanged; it is -1 when the caller passed no countryId.
     */
    private int mCountryId;

    private ProvinceBean mProvince;

    private String mTitle;
    
    public static void launch(Activity activity, int defaultCityId, int countryId, ProvinceBean province, int requestCode) {
        if(activity != null) {
            activity.startActivityForResult(new Intent(activity, ChoiceCityActivity.class).putExtra("countryId", countryId).putExtra("province", province)
                    .putExtra("defaultCityId", defaultCityId), requestCode);
        }
    }
    
    /**
     * Same as the overload above, with a title shown in place of the default one; a null or empty
     * title falls back to the default.
     */
    public static void launch(Activity activity, int defaultCityId, int countryId, ProvinceBean province, int requestCode, String title) {
        if(activity != null) {
            activity.startActivityForResult(new Intent(activity, ChoiceCityActivity.class).putExtra("countryId", countryId).putExtra("province", province)
                    .putExtra("defaultCityId", defaultCityId).putExtra("title", title), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_city);
        this.mSelectedCityId = getIntent().getIntExtra("defaultCityId", -1);
        mCountryId = getIntent().getIntExtra("countryId", -1);
        mProvince = (ProvinceBean) getIntent().getSerializableExtra("province");
        mTitle = getIntent().getStringExtra("title");

        // Leaves at once, with no result set, when the province or its cities are missing, so the
        // caller gets RESULT_CANCELED.
        if (mProvince == null || !mProvince.hasCities()) {
            finish();
            return;
        }
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        mRecyclerView = (ListView) findViewById(R.id.cities_recycler_view);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Gets the city from the adapter, not from mCityBeans by index, so the tap always
                // matches what the list shows.
                CityBean cityBean = (CityBean)parent.getAdapter().getItem(position);
                if(cityBean != null) {
                    ClientLocation clientLocation = new ClientLocation();
                    clientLocation.setCountryId(mCountryId);
                    clientLocation.setProvinceId(mProvince.getProvinceId());
                    clientLocation.setCityId(cityBean.getCityId());
                    // The district is set to -1 because this screen only resolves down to city
                    // level.
                    clientLocation.setDistrictId(-1);
                    
                    Intent data = new Intent();
                    // The caller reads the result under the key "clientLocation";
                    // ChoiceProvinceActivity passes this same Intent on unchanged.
                    data.putExtra("clientLocation", clientLocation);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        mCityBeans.clear();
        // Copies the cities into a local list, which onSafeDestroy clears.
        mCityBeans.addAll(mProvince.getCities());
        CitiessRecyclerAdapter mCitiesRecyclerAdapter = new CitiessRecyclerAdapter();
        mRecyclerView.setAdapter(mCitiesRecyclerAdapter);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        mCityBeans.clear();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(TextUtils.isEmpty(mTitle) ? PetStringUtil.getString(R.string.country_and_area) : mTitle);
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private class CitiessRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCityBeans.size();
        }

        @Override
        public CityBean getItem(int position) {
            return mCityBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row returns 0 here; the click handler looks cities up by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder cityViewHolder;
            // Reuses the recycled row and its holder, stored as the view tag, and inflates only
            // when there is nothing to reuse.
            if(convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.space_edit_location_list_item, parent, false);
                cityViewHolder = new CityViewHolder(convertView);
                convertView.setTag(cityViewHolder);
            } else {
                cityViewHolder = (CityViewHolder)convertView.getTag();
            }

            CityBean city = getItem(position);

            cityViewHolder.name.setText(city.getNameByLanguage());
            // The mark text is cleared on every non-matching row, because recycled rows may still
            // carry it from a previous bind.
            if(mSelectedCityId > 0 && mSelectedCityId == city.getCityId()) {
                cityViewHolder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
            } else {
                cityViewHolder.point.setText("");
            }
            // Clears any compound drawables the shared row layout may define, so rows show only
            // text.
            cityViewHolder.point.setCompoundDrawables(null, null, null, null);
            return convertView;
        }
    }

    private class CityViewHolder {

        public CityViewHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.name);
            point = (TextView) itemView.findViewById(R.id.point);
        }

        public TextView name;
        public TextView point;
    }
}
