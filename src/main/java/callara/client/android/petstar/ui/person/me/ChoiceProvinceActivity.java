/*
 * Lets the user pick a province of a country passed in the Intent, then hands off to
 * ChoiceCityActivity for the city. The chosen location is passed back to this screen's caller.
 * onSafeCreate finishes at once if the country has no provinces. It also looks up which province
 * holds the preselected city, so that row can be marked. A province tap opens the city screen for
 * a result. onSafeActivityResult passes a successful city result up as this activity's own result
 * and closes, so both screens return together.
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

import callara.client.android.library.bean.CountryBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.db.dao.ProvinceModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChoiceProvinceActivity extends PetstarActivity {

    /**
     * The request code used for the city screen; onSafeActivityResult only reacts to results that
     * carry it.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 0x00005000 + 0x001;
    
    private ListView mRecyclerView;

    private LayoutInflater mLayoutInflater;

    private final List<ProvinceBean> mProvinceBeans = new ArrayList<ProvinceBean>();

    /**
     * Set to -1 when absent; it is passed on to the city screen and is used here only to find the
     * marked province.
     */
    private int mSelectedCityId;

    /**
     * Stays 0 unless the preselected city resolves to a province, and 0 marks no row.
     */
    private int mSelectProvinceId;
    
    private CountryBean mCountry;
    
    private String mTitle;
    
    public static void launch(Activity activity, int defaultCityId, CountryBean country, int requestCode) {
        if(activity != null) {
            activity.startActivityForResult(new Intent(activity, ChoiceProvinceActivity.class).putExtra("country", country)
                    .putExtra("defaultCityId", defaultCityId), requestCode);
        }
    }
    
    public static void launch(Activity activity, int defaultCityId, CountryBean country, int requestCode, String title) {
        if(activity != null) {
            activity.startActivityForResult(new Intent(activity, ChoiceProvinceActivity.class).putExtra("country", country)
                    .putExtra("defaultCityId", defaultCityId).putExtra("title", title), requestCode);
        }
    }
    
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_city);
        this.mSelectedCityId = getIntent().getIntExtra("defaultCityId", -1);
        mCountry = (CountryBean) getIntent().getSerializableExtra("country");
        mTitle = getIntent().getStringExtra("title");

        // Leaves at once, with no result set, when the country or its provinces are missing, so
        // the caller sees RESULT_CANCELED.
        if (mCountry == null || !mCountry.hasProvinces()) {
            finish();
            return;
        }
        
        if(mSelectedCityId > 0) {
            // A synchronous database lookup on the calling thread, run only for a positive city
            // id; a null model leaves no province marked.
            ProvinceModel provinceModel = ProvinceController.getInstance().getProvinceByCityIdSync(getLoginAccount(), mSelectedCityId);
            if(provinceModel != null) {
                mSelectProvinceId = (int)provinceModel.getProvinceID();
            }
        }
        
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        mRecyclerView = (ListView) findViewById(R.id.cities_recycler_view);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProvinceBean provinceBean = (ProvinceBean)parent.getAdapter().getItem(position);
                if(provinceBean != null) {
                    // With no title, the city screen shows its own default title; when this screen
                    // was given a title, the city screen gets a fixed string instead of that same
                    // title.
                    if(TextUtils.isEmpty(mTitle)) {
                        // The country's getCountryCityId value is what the city screen writes as
                        // the country id of the returned location.
                        ChoiceCityActivity.launch(getActivity(), mSelectedCityId, mCountry.getCountryCityId(), provinceBean, REQUEST_CODE_CHOICE_CITY);
                    } else {
                        ChoiceCityActivity.launch(getActivity(), mSelectedCityId, mCountry.getCountryCityId(), provinceBean, REQUEST_CODE_CHOICE_CITY, PetStringUtil.getString(R.string.pet_text_114));
                    }
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        mProvinceBeans.clear();
        // Copies the provinces into a local list, which onSafeDestroy clears.
        mProvinceBeans.addAll(mCountry.getProvinces());
        CitiessRecyclerAdapter mCitiesRecyclerAdapter = new CitiessRecyclerAdapter();
        mRecyclerView.setAdapter(mCitiesRecyclerAdapter);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        mProvinceBeans.clear();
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
    
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the city screen closes this one, forwarding its Intent with the
        // "clientLocation" extra unchanged. A cancelled city pick keeps the province list open.
        if(requestCode == REQUEST_CODE_CHOICE_CITY) {
            if(resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private class CitiessRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mProvinceBeans.size();
        }

        @Override
        public ProvinceBean getItem(int position) {
            return mProvinceBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row returns 0 here; the click handler looks provinces up by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder cityViewHolder;
            if(convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.space_edit_location_list_item, parent, false);
                cityViewHolder = new CityViewHolder(convertView);
                convertView.setTag(cityViewHolder);
            } else {
                cityViewHolder = (CityViewHolder)convertView.getTag();
            }

            ProvinceBean cityBean = getItem(position);

            cityViewHolder.name.setText(cityBean.getNameByLanguage());
            // Marks the province found from the preselected city. The text is also cleared on
            // other rows, because recycled rows may still carry the mark.
            if(mSelectProvinceId > 0 && mSelectProvinceId == cityBean.getProvinceId()) {
                cityViewHolder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
            } else {
                cityViewHolder.point.setText("");
            }
            // Clears any compound drawables from the shared row layout, so rows show only text.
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
