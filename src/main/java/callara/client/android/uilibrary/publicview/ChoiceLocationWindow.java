/*
 * Inflates a full-screen popup holding a CharacterPickerView and a loading view. show registers a
 * ProvinceController request and opens the window at once, while the data loads behind the loading
 * view. When the provinces arrive, fillPicker turns them into the picker's three nested name lists
 * and the starting indices. On Done, choose maps the picker's indices back to beans by removing
 * offset. The ControllerUtils instance is shared between show and dismissal: dismissing clears its
 * listeners and drops it, and the next show makes a new one.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.picker.CharacterPickerView;

/**
 * Picks a province, city and (optionally) district from ProvinceController's list. With
 * withAll, each column starts with an "All" entry, chosen as null (all nulls: the whole
 * country). The window opens on the ids passed in, or, when they are -1 and useLocation is set,
 * on the current location.
 */
public class ChoiceLocationWindow {

    public interface OnChoiceLocationWindowListener {
        void onChoice(ChoiceLocationWindow choiceLocationWindow, ProvinceBean province, CityBean city, DistrictBean county);
    }

    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private final CharacterPickerView mPicker;
    private final LoadingView mLoadingView;
    /**
     * Provinces in the order loaded; a picker index minus offset() is the index into this list and
     * into each province's cities and districts.
     */
    private final List<ProvinceBean> mData = new ArrayList<>();
    private boolean mWithAll;
    private boolean mCityOnly;
    private ControllerUtils mControllerUtils;
    private OnChoiceLocationWindowListener mListener;

    public ChoiceLocationWindow(Context context) {
        mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.choice_city_window, null);
        // The fourth argument makes the popup focusable, so it takes input focus while shown.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A fully transparent background drawable, so the inflated layout supplies everything that
        // is visible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mControllerUtils != null) {
                    mControllerUtils.clearAllControllerListener();
                    mControllerUtils = null;
                }
            }
        });
        mPicker = (CharacterPickerView) contentView.findViewById(R.id.picker);
        mLoadingView = (LoadingView) contentView.findViewById(R.id.loading_view);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // Tapping the root layout or Cancel closes the window without calling the listener.
        contentView.findViewById(R.id.pop_root_layout).setOnClickListener(close);
        contentView.findViewById(R.id.cancel).setOnClickListener(close);
        contentView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is read before dismissing, while its columns still hold the user's
                // choice.
                choose(mPicker.getCurrentItems());
                dismiss();
            }
        });
    }

    public void setOnChoiceLocationWindow(OnChoiceLocationWindowListener listener) {
        mListener = listener;
    }

    /**
     * Passing -1 as provinceId means no preset, which lets useLocation take over when a location
     * is given.
     */
    public void show(View anchor, final ClientLocation location, boolean withAll, boolean cityOnly, final boolean useLocation,
                     final int provinceId, final int cityId, final int districtId) {
        mWithAll = withAll;
        mCityOnly = cityOnly;
        // If show runs again before a dismissal, the existing instance is reused and the new
        // request is registered alongside any earlier one.
        if (mControllerUtils == null) {
            mControllerUtils = new ControllerUtils();
        }
        mControllerUtils.registController(ProvinceController.getInstance().getChinaProvinces(AccountManager.getInstance().getLoginAccount(),
                new Listener<LinkedList<ProvinceBean>>() {
                    @Override
                    public void onStart(Controller controller) {
                        mLoadingView.setLoading(true);
                    }

                    @Override
                    public void onNext(Controller controller, LinkedList<ProvinceBean> result) {
                        // The list is replaced, not appended to, so a repeated result does not
                        // duplicate provinces.
                        mData.clear();
                        mData.addAll(result);
                        int p = provinceId;
                        int c = cityId;
                        int d = districtId;
                        // The location is used only when no province was given, and it then
                        // replaces all three ids, including any cityId or districtId that was
                        // passed.
                        if (p == -1 && useLocation && location != null) {
                            p = location.getProvinceId();
                            c = location.getCityId();
                            d = location.getDistrictId();
                        }
                        fillPicker(p, c, d);
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        mLoadingView.setLoading(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // A failed load closes the window without telling the listener.
                        dismiss();
                    }
                }));
        try {
            mPopupWindow.showAsDropDown(anchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * With withAll, every column has an extra "All" at index 0, so picker index 3 means list index
     * 2.
     */
    private int offset() {
        return mWithAll ? 1 : 0;
    }

    private void fillPicker(int provinceId, int cityId, int districtId) {
        String all = mContext.getString(R.string.uilib_all);
        List<String> provinces = new ArrayList<>();
        List<List<String>> cities = new ArrayList<>();
        List<List<List<String>>> districts = new ArrayList<>();
        if (mWithAll) {
            provinces.add(all);
            // The "All" province gets a one-entry "All" city list and a matching district list, so
            // the second and third columns still show "All" when it is chosen.
            cities.add(single(all));
            List<List<String>> none = new ArrayList<>();
            none.add(single(all));
            districts.add(none);
        }
        // Columns whose id matches nothing stay at 0, which is the "All" entry with withAll and
        // otherwise the first real entry.
        int[] selected = new int[3];
        for (int i = 0; i < mData.size(); i++) {
            ProvinceBean province = mData.get(i);
            if (province.getProvinceId() == provinceId) {
                // Shifted past "All": with withAll, a match at list index 2 selects picker index
                // 3.
                selected[0] = i + offset();
            }
            provinces.add(province.getNameByLanguage());
            List<String> cityNames = new ArrayList<>();
            List<List<String>> cityDistricts = new ArrayList<>();
            if (mWithAll) {
                cityNames.add(all);
                cityDistricts.add(single(all));
            }
            for (int j = 0; j < province.getCityCount(); j++) {
                CityBean city = province.getCity(j);
                // A city id only counts inside the province that was asked for, so a city is never
                // selected under a different province.
                if (province.getProvinceId() == provinceId && city.getCityId() == cityId) {
                    selected[1] = j + offset();
                }
                cityNames.add(city.getNameByLanguage());
                List<String> districtNames = new ArrayList<>();
                if (mWithAll) {
                    districtNames.add(all);
                }
                for (int k = 0; k < city.getDistrictCount(); k++) {
                    DistrictBean district = city.getDistrict(k);
                    // Districts are matched by the city id and district id only, without checking
                    // the province.
                    if (city.getCityId() == cityId && district.getDistrictId() == districtId) {
                        selected[2] = k + offset();
                    }
                    districtNames.add(district.getNameByLanguage());
                }
                cityDistricts.add(districtNames);
            }
            cities.add(cityNames);
            districts.add(cityDistricts);
        }
        // With cityOnly, no third list is passed, so the picker hides the district column.
        mPicker.setPicker(provinces, cities, mCityOnly ? null : districts);
        // Runs after setPicker so the cascading columns already exist; CharacterPickerView clamps
        // any index that is too large.
        mPicker.setSelectOptions(selected[0], selected[1], selected[2]);
    }

    private void choose(int[] items) {
        if (mListener == null) {
            return;
        }
        ProvinceBean province = null;
        CityBean city = null;
        DistrictBean district = null;
        // An "All" choice gives -1, so the province stays null and the city and district lookups
        // are skipped, leaving all three null.
        int p = items[0] - offset();
        if (p >= 0 && p < mData.size()) {
            province = mData.get(p);
            int c = items[1] - offset();
            if (c >= 0 && c < province.getCityCount()) {
                city = province.getCity(c);
                int d = items[2] - offset();
                // With cityOnly, the hidden district column reports 0, but the district is still
                // left null.
                if (!mCityOnly && d >= 0 && d < city.getDistrictCount()) {
                    district = city.getDistrict(d);
                }
            }
        }
        mListener.onChoice(this, province, city, district);
    }

    private static List<String> single(String text) {
        List<String> list = new ArrayList<>();
        list.add(text);
        return list;
    }
}
