/*
 * Shows the current position as a tappable line and sends either it or a searched place back as
 * the activity result. Location is asked for on post-create and again when the line is tapped
 * before any fix. Each fix from onGetClientLocation becomes mCurrentPoi, which the send button and
 * the line both use. A search result arrives through onSafeActivityResult and goes straight out
 * through choose, which sets the result and finishes the host.
 */
package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.POIBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Picks a place to send in a chat: the user's current position, or a place found through
 * SearchLocationActivity. The pick is returned to the host's caller as a POIBean under
 * ChoiceLocationActivity.RESULT_NAME_FROM_CHOOSE.
 */
public class ChoiceLocationAMapFragment extends PetstarFragment {

    /**
     * Request code for SearchLocationActivity; onSafeActivityResult checks it, so other results
     * passing through are ignored.
     */
    private static final int REQUEST_CODE_SEARCH = 0x5101;

    private TextView mCurrentView;
    /**
     * Null until the first location fix; send and the current line both fall back to other
     * behaviour while it is null.
     */
    private POIBean mCurrentPoi;

    public static ChoiceLocationAMapFragment newInstance() {
        return new ChoiceLocationAMapFragment();
    }

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_choice_location_amap, container, false);
        TitleBar titleBar = (TitleBar) root.findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.choice_location_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getActivity().finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.choice_location_send));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mCurrentPoi != null) {
                    choose(mCurrentPoi);
                } else {
                    // No fix yet: tell the user location is still running and stay on the screen.
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.choice_location_locating));
                }
            }
        });
        mCurrentView = (TextView) root.findViewById(R.id.current_location);
        mCurrentView.setText(PetStringUtil.getString(R.string.choice_location_locating));
        mCurrentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mCurrentPoi != null) {
                    choose(mCurrentPoi);
                } else {
                    // No fix yet, for example after a failure: ask for the location again, and the
                    // line keeps its text until the answer.
                    getLocationModule().getClientLocation(true, true, false);
                }
            }
        });
        root.findViewById(R.id.search_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Started from the host activity, which forwards its results here.
                SearchLocationActivity.launchForResult(getActivity(), REQUEST_CODE_SEARCH);
            }
        });
        return root;
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        getLocationModule().getClientLocation(true, true, false);
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isSaveLoaction) {
        // A null fix or a callback after the fragment has left its activity is dropped, since the
        // views and the result target may be gone.
        if (clientLocation == null || !isAdded()) {
            return;
        }
        POIBean poi = new POIBean();
        poi.lat = clientLocation.getLatitude();
        poi.lng = clientLocation.getLongitude();
        poi.address = clientLocation.getAddress();
        // An empty street address falls back to the city name, and name copies address, so the
        // sent place always carries the text the line shows.
        if (TextUtils.isEmpty(poi.address)) {
            poi.address = clientLocation.getCityName();
        }
        poi.name = poi.address;
        mCurrentPoi = poi;
        mCurrentView.setText(poi.address);
    }

    @Override
    public void onGetClientLocationError(ClientException exception) {
        if (isAdded()) {
            // The failure text replaces the locating text. mCurrentPoi keeps any earlier fix, so
            // send still works after a later failure.
            mCurrentView.setText(PetStringUtil.getString(R.string.choice_location_failed));
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only an OK search result whose "data" extra is a POIBean is sent; a cancelled search
        // leaves the user on this screen.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            Object result = data.getSerializableExtra("data");
            if (result instanceof POIBean) {
                choose((POIBean) result);
            }
        }
    }

    private void choose(POIBean poi) {
        Activity activity = getActivity();
        // Nothing happens once the fragment is detached; otherwise the host returns RESULT_OK with
        // the place and closes.
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra(ChoiceLocationActivity.RESULT_NAME_FROM_CHOOSE, poi));
            activity.finish();
        }
    }
}
