/*
 * Lets the user pick a country, province or city and returns the choice to the caller as a
 * ClientLocation under the "clientLocation" extra with RESULT_OK. On creation it reads the
 * starting city id, title and unlimited flag from the intent. After creation it requests the
 * device location for a header row and loads every country through ProvinceController. The loaded
 * countries may be prefixed with the entry holding the starting city, and the adapter maps list
 * positions onto that pinned entry, an optional unlimited row and the countries. Countries with
 * their own city id are saved directly; others open ChoiceProvinceActivity or ChoiceCityActivity,
 * whose results are forwarded through save.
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

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.CountryBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EditAccountCityActivity extends PetstarActivity {
    /**
     * Result code set when the user taps the unlimited row, which getItem reports as null; no
     * intent data is attached.
     */
    public static final int RESULT_UNLIMT = 10001;

    /**
     * Request codes that onSafeActivityResult uses to tell the province and city pickers apart;
     * 1024 * 20 is 20480, distinct from 18841.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 18841;
    private static final int REQUEST_CODE_CHOICE_PROVINCE = 1024 * 20;

    /**
     * Filled in onNext when the starting city id is found. All three stay null when nothing
     * matches, and later matches overwrite earlier ones because the outer loops keep running after
     * a hit.
     */
    private CityBean mSelectedCity;
    private ProvinceBean mSelectedProvince;
    private CountryBean mSelectedCountry;
    /**
     * Starting city id from the intent, -1 when absent. Only values above 0 trigger the search for
     * a pinned row, and the id is passed on to the child pickers unchanged.
     */
    private int mSelectedCityId;

    private LayoutInflater mLayoutInflater;
    private final ProvincesRecyclerAdapter mProvincesRecyclerAdapter = new ProvincesRecyclerAdapter();
    /**
     * Backing list for the adapter, rebuilt in onNext: an optional pinned province or country
     * first, then the countries in the order they were loaded.
     */
    private final List<Object> mProvinceBeans = new ArrayList<>();
    private LoadingView mLoadingView;
    private TextView mGpsLocation;
    private String mTitle;
    /**
     * When true the adapter inserts one extra row that getItem returns as null; tapping it ends
     * the screen with RESULT_UNLIMT.
     */
    private boolean hasUnLimit;

    /**
     * Sets only defaultCityId, so a screen started through this helper has hasUnLimit false and no
     * title; a null activity is ignored.
     */
    public static void launch(Activity activity, int defaultCityId, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, EditAccountCityActivity.class)
                    .putExtra("defaultCityId", defaultCityId), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_location);
        // All three extras are optional: missing values give false, -1 and null. A null or empty
        // title selects the default title bar text and the plain launch overloads of the child
        // pickers.
        hasUnLimit = this.getIntent().getBooleanExtra("hasUnLimit", false);
        this.mSelectedCityId = this.getIntent().getIntExtra("defaultCityId", -1);
        mTitle = this.getIntent().getStringExtra("title");

        mLayoutInflater = LayoutInflater.from(this);

        initTitleBar();
        mLoadingView = findViewById(R.id.loading_view);
        ListView citiesRecyclerView = findViewById(R.id.cities_recycler_view);
        // Inflated with the list as parent but not attached, so addHeaderView can take it while
        // the layout params still match the list.
        View headView = mLayoutInflater.inflate(R.layout.space_edit_location_list_head, citiesRecyclerView, false);
        mGpsLocation = headView.findViewById(R.id.gps_location);
        mGpsLocation.setText(PetStringUtil.getString(R.string.pet_text_1157));
        // Until a location arrives, tapping the header resets the placeholder text and asks for
        // the location again. refreshLocation later replaces this listener with one that saves the
        // located place.
        mGpsLocation.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mGpsLocation.setText(PetStringUtil.getString(R.string.pet_text_1157));
                getLocationModule().getClientLocation(false, true, true);
            }
        });
        citiesRecyclerView.addHeaderView(headView);
        citiesRecyclerView.setAdapter(mProvincesRecyclerAdapter);
        citiesRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The ListView's own adapter is used rather than mProvincesRecyclerAdapter because
                // the header shifts positions by one, and the wrapping adapter the ListView
                // installs applies that offset.
                Object item = adapterView.getAdapter().getItem(position);
                if (item != null) {
                    if (item instanceof CountryBean) {
                        CountryBean country = (CountryBean) item;
                        // A country that carries its own city id is a final choice, so it is saved
                        // with province and district set to -1; otherwise the user drills down to
                        // a province.
                        if (country.getCountryCityId() > 0) {
                            ClientLocation clientLocation = new ClientLocation();
                            clientLocation.setCountryId(country.getCountryId());
                            clientLocation.setProvinceId(-1);
                            clientLocation.setCityId(country.getCountryCityId());
                            clientLocation.setDistrictId(-1);
                            save(clientLocation);
                        } else {
                            if (TextUtils.isEmpty(mTitle)) {
                                ChoiceProvinceActivity.launch(getActivity(), mSelectedCityId, country, REQUEST_CODE_CHOICE_PROVINCE);
                            } else {
                                ChoiceProvinceActivity.launch(getActivity(), mSelectedCityId, country, REQUEST_CODE_CHOICE_PROVINCE,
                                        PetStringUtil.getString(R.string.pet_text_114));
                            }
                        }
                    }else if (item instanceof ProvinceBean) {
                        ProvinceBean province = (ProvinceBean) item;
                        // Provinces open the city picker with the province's own country id; the
                        // result comes back through onSafeActivityResult.
                        if (TextUtils.isEmpty(mTitle)) {
                            ChoiceCityActivity.launch(getActivity(), mSelectedCityId, province.getCountryId(), province, REQUEST_CODE_CHOICE_CITY);
                        } else {
                            ChoiceCityActivity.launch(getActivity(), mSelectedCityId, province.getCountryId(), province, REQUEST_CODE_CHOICE_CITY,
                                    PetStringUtil.getString(R.string.pet_text_114));
                        }
                    }
                } else {
                    // A null item is the unlimited row, whether it sits at position 0 or 1.
                    setResult(RESULT_UNLIMT);
                    finish();
                }
            }
        });
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean fromCache) {
        // Called for each location result, cached or fresh; it only updates the header.
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException error) {
        // Access failures get their own message and every other error a generic one. The header
        // keeps its placeholder text because refreshLocation is not called.
        if (error instanceof LocationAccessException) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.not_access_location));
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // The location request and the country load start together; neither waits for the other.
        getLocationModule().getClientLocation(false, true, true);

        registController(ProvinceController.getInstance().getAllCountry(getLoginAccount(),
                new Listener<LinkedList<CountryBean>>() {
                    @Override
                    public void onStart(Controller controller) {
                        mLoadingView.setLoading(true);
                    }

                    @Override
                    public void onNext(Controller controller, LinkedList<CountryBean> object) {
                        // Built separately and copied into mProvinceBeans at the end, so the
                        // adapter is only notified once the list is complete.
                        LinkedList<Object> list = new LinkedList<>();
                        // With no valid starting city the countries are shown as loaded, with no
                        // pinned row.
                        if (mSelectedCityId > 0) {
                            Iterator<CountryBean> countryIterator = object.iterator();
                            while (countryIterator.hasNext()) {
                                CountryBean countryBean = countryIterator.next();
                                // A country whose own city id matches is taken out of the list so
                                // it appears only once, as the pinned row.
                                if (countryBean.getCountryCityId() == mSelectedCityId) {
                                    //当前用户所在国家
                                    countryIterator.remove();
                                    mSelectedCountry = countryBean;
                                    continue;
                                }
                                Iterator<ProvinceBean> iterator = countryBean.getProvinces().iterator();
                                while (iterator.hasNext()) {
                                    ProvinceBean provinceBean = iterator.next();
                                    Iterator<CityBean> cityBeanIterator = provinceBean
                                            .getCities().iterator();
                                    while (cityBeanIterator.hasNext()) {
                                        CityBean cityBean = cityBeanIterator.next();
                                        // The break only leaves the city loop; later provinces and
                                        // countries are still scanned. Example: starting id 12
                                        // found in province P of country C sets mSelectedCity, P
                                        // and C; P is pinned while C stays in the list as well.
                                        if (mSelectedCityId == cityBean.getCityId()) {
                                            //当前用户所在城市
                                            mSelectedCity = cityBean;
                                            //当前用户所在省
                                            mSelectedProvince = provinceBean;

                                            mSelectedCountry = countryBean;
                                            break;
                                        }
                                    }
                                }
                            }
                            // If nothing matched, no row is pinned. The adapter treats
                            // position 0 as the pinned row only when a country was found.
                            if (mSelectedCountry != null) {
                                // A province match pins the province, so tapping the pinned row
                                // opens the city picker for it; a country match pins the country
                                // itself.
                                if (mSelectedProvince != null) {
                                    list.addFirst(mSelectedProvince);
                                } else {
                                    list.addFirst(mSelectedCountry);
                                }
                            }
                        }
                        list.addAll(object);
                        mProvinceBeans.clear();
                        mProvinceBeans.addAll(list);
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
        // Drops the loaded data together with the screen.
        mProvinceBeans.clear();
    }

    /**
     * Builds the header text by nesting: each part appears only if every larger part is non-empty.
     * Example: country "A", province "", city "C" gives "A " and the city is dropped; all three
     * present gives "A B C".
     */
    private void refreshLocation(ClientLocation clientLocation) {
        String country = clientLocation.getCountryName();
        String province = clientLocation.getProvinceName();
        String city = clientLocation.getCityName();
        mGpsLocation.setText(
                TextUtils.isEmpty(country) ? "" :
                        country + " " + (TextUtils.isEmpty(province) ? "" :
                                province + " " + (TextUtils.isEmpty(city) ? "" : city)));
        // Replaces the retry listener from onSafeCreate, so a header tap now returns this
        // location; each new result rebinds it to the latest one.
        mGpsLocation.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save(clientLocation);
            }
        });
    }

    /**
     * Single exit for a chosen place: the ClientLocation goes back under "clientLocation" with
     * RESULT_OK and the screen closes.
     */
    private void save(ClientLocation clientLocation) {
        Intent intent = new Intent();
        intent.putExtra("clientLocation", clientLocation);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // A caller-supplied title wins; otherwise the default country-and-area string is shown.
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
        // Both pickers answer with the same extra, which is forwarded unchanged. Results with any
        // other code leave this screen open.
        if (requestCode == REQUEST_CODE_CHOICE_PROVINCE && resultCode == Activity.RESULT_OK) {
            ClientLocation location = (ClientLocation) data.getSerializableExtra("clientLocation");
            save(location);
        } else if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == Activity.RESULT_OK) {
            ClientLocation location = (ClientLocation) data.getSerializableExtra("clientLocation");
            save(location);
        }
    }

    /**
     * Maps ListView positions onto mProvinceBeans, the optional pinned row and the optional
     * unlimited row.
     */
    private class ProvincesRecyclerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // An empty list shows no rows at all, not even the unlimited row, until onNext fills
            // it. Otherwise one row is added when hasUnLimit is set.
            int count = 0;
            if (!mProvinceBeans.isEmpty()) {
                count = mProvinceBeans.size();
                if (hasUnLimit) {
                    count += 1;
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            // With a pinned row and the unlimited flag, position 0 is the pinned entry, position 1
            // is the unlimited row and later positions step back by one. Example: five list
            // entries give six rows; position 2 returns list index 1 and position 5 returns index
            // 4.
            if (mSelectedCountry != null) {
                if (hasUnLimit) {
                    if (position == 0) {
                        object = mProvinceBeans.get(0);
                    } else if (position == 1) {
                        object = null;
                    } else {
                        object = mProvinceBeans.get(position - 1);
                    }
                } else {
                    object = mProvinceBeans.get(position);
                }
            } else {
                // Without a pinned row the unlimited row takes position 0 instead, and every other
                // position steps back by one.
                if (hasUnLimit) {
                    if (position == 0) {
                        object = null;
                    } else {
                        object = mProvinceBeans.get(position - 1);
                    }
                } else {
                    object = mProvinceBeans.get(position);
                }
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; clicks are resolved through getItem.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Reuses the holder stored in a recycled view's tag so the child lookups run once per
            // inflated row.
            final CityViewHolder viewHolder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.space_edit_location_list_item, viewGroup, false);
                viewHolder = new CityViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (CityViewHolder) view.getTag();
            }
            Object obj = getItem(position);
            // Only the pinned row can be a province, since the rest of the list holds countries.
            // The null item of the unlimited row falls into the country branch.
            if (obj instanceof ProvinceBean) {
                ProvinceBean province = (ProvinceBean) obj;

                if (mSelectedCountry != null) {
                    if (hasUnLimit) {
                        if (position == 0) {
                            // The pinned row shows the full path of the starting place, joining
                            // whichever of country, province and city were found.
                            viewHolder.name.setText((mSelectedCountry != null ? mSelectedCountry.getNameByLanguage() + " " : "") +
                                    (mSelectedProvince != null ? (mSelectedProvince.getNameByLanguage() + " ") : "") +
                                    (mSelectedCity != null ? mSelectedCity.getNameByLanguage() : ""));
                            viewHolder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                        } else if (position == 1) {
                            viewHolder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                            viewHolder.point.setText("");
                        } else {
                            viewHolder.name.setText(province.getNameByLanguage());
                            viewHolder.point.setText("");
                        }
                    } else {
                        if (position == 0) {
                            // Only this branch sets the divider: hidden on the pinned first row,
                            // shown on the rows below it.
                            viewHolder.divider.setVisibility(View.GONE);
                            viewHolder.name.setText((mSelectedCountry != null ? mSelectedCountry.getNameByLanguage() + " " : "") +
                                    (mSelectedProvince != null ? (mSelectedProvince.getNameByLanguage() + " ") : "") +
                                    (mSelectedCity != null ? mSelectedCity.getNameByLanguage() : ""));
                            viewHolder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                        } else {
                            viewHolder.divider.setVisibility(View.VISIBLE);
                            viewHolder.name.setText(province.getNameByLanguage());
                            viewHolder.point.setText("");
                        }
                    }
                } else {
                    if (hasUnLimit) {
                        if (position == 0) {
                            viewHolder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                            viewHolder.point.setText("");
                        } else {
                            viewHolder.name.setText(province.getNameByLanguage());
                            viewHolder.point.setText("");
                        }
                    } else {
                        viewHolder.name.setText(province.getNameByLanguage());
                        viewHolder.point.setText("");
                    }
                }
            } else {
                // obj is null here for the unlimited row; country is read only in the branches
                // that show a real entry.
                CountryBean country = (CountryBean) obj;

                if (mSelectedCountry != null) {
                    if (hasUnLimit) {
                        if (position == 0) {
                            viewHolder.name.setText((mSelectedCountry != null ? mSelectedCountry.getNameByLanguage() + " " : "") +
                                    (mSelectedProvince != null ? (mSelectedProvince.getNameByLanguage() + " ") : "") +
                                    (mSelectedCity != null ? mSelectedCity.getNameByLanguage() : ""));
                            viewHolder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                        } else if (position == 1) {
                            viewHolder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                            viewHolder.point.setText("");
                        } else {
                            viewHolder.name.setText(country.getNameByLanguage());
                            viewHolder.point.setText("");
                        }
                    } else {
                        if (position == 0) {
                            viewHolder.divider.setVisibility(View.GONE);
                            viewHolder.name.setText((mSelectedCountry != null ? mSelectedCountry.getNameByLanguage() + " " : "") +
                                    (mSelectedProvince != null ? (mSelectedProvince.getNameByLanguage() + " ") : "") +
                                    (mSelectedCity != null ? mSelectedCity.getNameByLanguage() : ""));
                            viewHolder.point.setText(PetStringUtil.getString(R.string.pet_text_806));
                        } else {
                            viewHolder.divider.setVisibility(View.VISIBLE);
                            viewHolder.name.setText(country.getNameByLanguage());
                            viewHolder.point.setText("");
                        }
                    }
                } else {
                    if (hasUnLimit) {
                        if (position == 0) {
                            // Without a pinned row the unlimited label sits at position 0, and
                            // countries follow from position 1.
                            viewHolder.name.setText(PetStringUtil.getString(R.string.pet_text_304));
                            viewHolder.point.setText("");
                        } else {
                            viewHolder.name.setText(country.getNameByLanguage());
                            viewHolder.point.setText("");
                        }
                    } else {
                        viewHolder.name.setText(country.getNameByLanguage());
                        viewHolder.point.setText("");
                    }
                }
            }
            return view;
        }
    }

    /**
     * Looked up once per inflated row and kept in that row's tag.
     */
    private class CityViewHolder {
        public TextView name;
        public TextView point;
        public View divider;

        public CityViewHolder(View view) {
            name = view.findViewById(R.id.name);
            point = view.findViewById(R.id.point);
            divider = view.findViewById(R.id.divider);
        }
    }
}
