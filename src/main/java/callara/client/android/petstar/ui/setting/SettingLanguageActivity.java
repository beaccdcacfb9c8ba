/*
 * Lists the supported language codes and lets the user switch the app's language. Each row is
 * marked selected when its code equals LanguageUtil's current language. Tapping a different row
 * calls swapLanguage, which sends the new language code to the server and applies and saves it
 * locally. It then closes every open activity and starts MainActivity again.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.setting.adapteritem.LanguageItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingLanguageActivity extends PetstarActivity {
    /**
     * The array order is the row order. Each entry is compared with equals against
     * LanguageUtil.getCurrentLanguage, so a row shows as selected only when its value matches that
     * string exactly.
     */
    public static final String[] SUPPORT_LOCALE = {"zh", "zh-tw", "en"};

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SettingLanguageActivity.class);
        activity.startActivity(intent);
    }

    RecyclerView mListView;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);
        initTitleBar();
        mListView = (RecyclerView) findViewById(R.id.list);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        List<String> localeList = new ArrayList<>();
        // The adapter gets its own ArrayList filled from the array, not the array itself.
        Collections.addAll(localeList, SUPPORT_LOCALE);
        mListView.setAdapter(new LanguageAdapter(localeList));
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.language));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }

    class LanguageAdapter extends CommonRcvAdapter<String> {

        protected LanguageAdapter(List<String> data) {
            super(data);
        }

        @Override
        public AdapterItem<String> onCreateItem(int itemViewType) {
            // Each row gets a new anonymous LanguageItem. It reads the current language at check
            // time and at click time rather than storing it.
            return new LanguageItem() {
                @Override
                public boolean isSelect(String model) {
                    String lan = LanguageUtil.getCurrentLanguage();
                    return model.equals(lan);
                }

                @Override
                public void onClickItem(String model, int position) {
                    super.onClickItem(model, position);
                    String lan = LanguageUtil.getCurrentLanguage();
                    // Tapping the already current language does nothing beyond the base item's
                    // click handling.
                    if (!model.equals(lan)) {
                        swapLanguage(model);
                        notifyDataSetChanged();
                    }
                }
            };
        }

        /**
         * The server update and the local switch run independently, and the request's outcome is
         * not awaited. An error only shows a toast with its detail, while the local language stays
         * changed. LanguageUtil.getLanguageCode turns the list value into the code sent to the
         * server.
         */
        public void swapLanguage(String lan) {
            registController(BusinessControllers.getInstance().languageUpdate(getLoginAccount(), LanguageUtil.getLanguageCode(lan), new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
            LanguageUtil.swapLanguage(BaseApplication.app, lan);
            LanguageUtil.saveCurrentLanguage(getLoginAccount(), lan);
            // Closing all activities and launching MainActivity rebuilds the screens so they pick
            // up the language just applied to the application.
            ActivitiesHelper.getInstance().closeAll();
            MainActivity.launch(getActivity());
            getDialogModule().dismissDialog();
        }
    }
}
