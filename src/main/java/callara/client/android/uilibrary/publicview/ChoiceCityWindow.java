/*
 * Shows a full-screen popup with a three-column province, city and district picker. show registers
 * a ProvinceController request for the logged-in account. Its callbacks toggle the loading view,
 * rebuild the label lists from the result and preselect the given location. Done maps the selected
 * rows back to beans for OnChoiceCityListener. Every dismissal clears the controller listeners
 * that show registered.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import dravidor.client.android.R;

public class ChoiceCityWindow {
    private PopupWindow mPopupWindow;
    private CharacterPickerView mCommonPicker;
    /**
     * mData and the three item lists are parallel. mProvinceItems[i] labels mData[i],
     * mCityItems[i][j] labels city j of that province, and mCountyItems[i][j][k] labels district k
     * of that city.
     */
    private List<ProvinceBean> mData = new ArrayList<>();
    private LoadingView mLoadingView;
    private List<String> mProvinceItems = new ArrayList<>();
    private List<List<String>> mCityItems = new ArrayList<>();
    private List<List<List<String>>> mCountyItems = new ArrayList<>();
    private OnChoiceCityListener mOnChoiceCityListener;
    /**
     * Created lazily by show and set back to null by the dismiss listener, so each show after a
     * dismissal starts with a new instance.
     */
    private ControllerUtils mControllerUtils;

    public ChoiceCityWindow(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.choice_city_window, null);

        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        mPopupWindow.setTouchable(true); // 设置PopupWindow可触摸
        mPopupWindow.setOutsideTouchable(false); // 设置非PopupWindow区域不可触摸
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs for every dismissal path (backdrop, cancel, done, error), so the
                // listeners registered in show are always released when the window closes.
                if (mControllerUtils != null) {
                    mControllerUtils.clearAllControllerListener();
                    mControllerUtils = null;
                }
            }
        });

        mCommonPicker = (CharacterPickerView) contentView.findViewById(R.id.picker);
        mLoadingView = (LoadingView) contentView.findViewById(R.id.loading_view);

        // Tapping the backdrop or Cancel closes the window without calling the choice listener.
        contentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.done).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // getCurrentItems gives one row index per column. Math.max turns a negative index
                // into row 0, so items {-1, 2, 0} resolve to province 0, city 2.
                int[] items = mCommonPicker.getCurrentItems();
                int provinceIndex = Math.max(0, items[0]);
                // If the data has not loaded yet (mData empty) or the city row is out of range,
                // the code falls through to the final dismiss and the listener is not called.
                if (provinceIndex >= 0 && provinceIndex < mData.size()) {
                    ProvinceBean provinceBean = mData.get(provinceIndex);
                    int cityIndex = Math.max(0, items[1]);
                    if (cityIndex >= 0 && cityIndex < provinceBean.getCityCount()) {
                        CityBean cityBean = provinceBean.getCity(cityIndex);
                        int countyIndex = Math.max(0, items[2]);
                        if (countyIndex < 0) {
                            dismiss();
                            return;
                        }
                        DistrictBean districtBean = cityBean.getDistrict(countyIndex);
                        if (mOnChoiceCityListener != null) {
                            mOnChoiceCityListener.onChoice(ChoiceCityWindow.this, provinceBean, cityBean, districtBean);
                        }
                        dismiss();
                        return;
                    }
                }
                dismiss();
            }
        });
    }

    public void setOnChoiceCityListener(OnChoiceCityListener listener) {
        mOnChoiceCityListener = listener;
    }

    public void show(View parent, ClientLocation currentLocation) {
        // The account is read on each show, so a later show uses whichever account is logged in at
        // that moment.
        final Account account = AccountManager.getInstance().getLoginAccount();
        if (mControllerUtils == null) {
            mControllerUtils = new ControllerUtils();
        }
        mControllerUtils.registController(ProvinceController.getInstance().getChinaProvinces(account, new Listener<LinkedList<ProvinceBean>>() {

            @Override
            public void onStart(Controller controller) {
                // The loading view is shown while the request runs; onComplete hides it again.
                mLoadingView.setLoading(true);
            }

            @Override
            public void onNext(Controller controller, LinkedList<ProvinceBean> result) {
                // Clearing first means a repeated show or a second onNext replaces the lists
                // instead of appending duplicate provinces.
                mData.clear();
                mProvinceItems.clear();
                mCityItems.clear();
                mCountyItems.clear();
                mData.addAll(result);
                // Each index defaults to row 0. A match overwrites it, so the last matching id in
                // the loop wins, and an id that is never found leaves 0.
                int proIndex = 0;
                int cityIndex = 0;
                int countyIndex = 0;
                for (int i = 0; i < mData.size(); i++) {    //遍历省
                    ProvinceBean provinceBean = mData.get(i);
                    if (currentLocation != null && provinceBean.getProvinceId() == currentLocation.getProvinceId()) {
                        proIndex = i;
                    }
                    mProvinceItems.add(provinceBean.getNameByLanguage());
                    List<String> cityItem = new ArrayList<>();
                    List<List<String>> districtItem = new ArrayList<>();
                    for (int j = 0; j < provinceBean.getCityCount(); j++) { //遍历市
                        CityBean cityBean = provinceBean.getCity(j);
                        if (currentLocation != null && cityBean.getCityId() == currentLocation.getCityId()) {
                            cityIndex = j;
                        }
                        cityItem.add(cityBean.getNameByLanguage());
                        List<String> districts = new ArrayList<>();
                        for (int k = 0; k < cityBean.getDistrictCount(); k++) {

                            DistrictBean districtBean = cityBean.getDistrict(k);//遍历县
                            // Null districts get no label, so for that city the picker can list
                            // fewer names than getDistrictCount reports.
                            if (districtBean != null) {
                                if (currentLocation != null && districtBean.getDistrictId() == currentLocation.getDistrictId()) {
                                    countyIndex = k;
                                }
                                districts.add(districtBean.getNameByLanguage());
                            }
                        }
                        districtItem.add(districts);
                    }
                    mCityItems.add(cityItem);
                    mCountyItems.add(districtItem);
                }
                // The outer lists are copied before handing them over, but the inner city and
                // district lists are the same objects held in the fields.
                mCommonPicker.setPicker(new ArrayList<>(mProvinceItems), new ArrayList<>(mCityItems), new ArrayList<>(mCountyItems));
                // Without a location, the picker keeps whatever rows it already had selected.
                if (currentLocation != null) {
                    mCommonPicker.setSelectOptions(proIndex, cityIndex, countyIndex);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                mLoadingView.setLoading(false);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // A failed load closes the window; the choice listener is not told.
                dismiss();
            }
        }));
        try {
            // Any exception from showing is printed and swallowed, so the window simply does not
            // appear while the request stays registered.
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            // Does nothing when the window is not showing, so callers may call it repeatedly.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnChoiceCityListener {
        void onChoice(ChoiceCityWindow window, ProvinceBean provinceBean, CityBean cityBean, DistrictBean districtBean);
    }
}
