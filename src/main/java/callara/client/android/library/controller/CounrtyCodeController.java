/*
 * Supplies the list of country dialing codes and picks a default entry for the device. The list is
 * parsed from countryCode.json, using a copy in the app files directory when one is present and
 * the bundled asset otherwise. It is kept in the shared HttpMemoryCacheManager under one key, so
 * later calls skip parsing. getCounrtyList delivers the whole list, while
 * getCounrtyCodeInfoByLanguage maps the SIM or locale country to a dialing code through the
 * CountryCodes array, looks that code up in the list, and falls back to +86. Both run on the IO
 * command queue.
 */
package callara.client.android.library.controller;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.common.io.IoUtils;

import callara.client.android.cache.http.memory.HttpMemoryCacheManager;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.CounrtyCodeListResultBean;
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import dravidor.client.android.controller.R;

public class CounrtyCodeController extends BaseControllers {

    private static class SingletonHolder {
        public final static CounrtyCodeController INSTANCE = new CounrtyCodeController();
    }

    private CounrtyCodeController() {
    }

    public static CounrtyCodeController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private List<CountryCodeInfoBean> getCounrtyListFromMemory() {
        // An unchecked cast of whatever is stored under this key. Callers treat null as "not
        // loaded yet" and then parse the JSON.
        return (List<CountryCodeInfoBean>) HttpMemoryCacheManager.getInstance().get("BusinessControllers.CounrtyCodeInfos");
    }

    private void saveCounrtyListToMemory(List<CountryCodeInfoBean> data) {
        HttpMemoryCacheManager.getInstance().save("BusinessControllers.CounrtyCodeInfos", data);
    }

    private void clearCounrtyListToMemory() {
        // Removing the entry makes the next read of the list parse the JSON again.
        HttpMemoryCacheManager.getInstance().remove("BusinessControllers.CounrtyCodeInfos");
    }

    public Controller getCounrtyList(final Account account, final Listener<CounrtyCodeListResultBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // The memory copy is tried first. getCounrtyListSync checks memory again before it
                // touches any file.
                List<CountryCodeInfoBean> CounrtyBeans = getCounrtyListFromMemory();
                if (CounrtyBeans == null) {
                    CounrtyBeans = getCounrtyListSync();
                }
                // A failed load returns an empty list rather than null, so it still takes this
                // success branch with no entries. Only a null list reaches callError.
                if (CounrtyBeans != null) {
                    CounrtyCodeListResultBean resultBean = new CounrtyCodeListResultBean();
                    resultBean.CounrtyCodeBeans = CounrtyBeans;
                    callNext(controller, resultBean);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException(
                            PetStringUtil.getString(R.string.load_counrty_fail)));
                }
            }
        });
        return controller;
    }


    /**
     * The file or asset is read only when memory holds no list. On any exception the stack trace
     * is printed and a fresh empty ArrayList is returned without being cached, so the next call
     * tries to load again.
     */
    private List<CountryCodeInfoBean> getCounrtyListSync() {
        List<CountryCodeInfoBean> countryCodeBeans;
        try {
            List<CountryCodeInfoBean> result = getCounrtyListFromMemory();
            if (result == null) {
                File tmp = new File(BaseApplication.app.getFilesDir(), "countryCode.json");
                String json;
                // The files-directory copy is used instead of the asset whenever checkFile accepts
                // it, and it is decoded as UTF-8.
                if (FileUtils.checkFile(tmp)) {
                    json = de.greenrobot.common.io.FileUtils
                            .readUtf8(tmp);
                } else {
                    // new String(byte[]) decodes the asset with the platform default charset, not
                    // an explicit UTF-8 like the file branch.
                    json = new String(IoUtils.readAllBytesAndClose(BaseApplication.app.getAssets().open("countryCode.json")));
                }
                // The JSON is trimmed and parsed into a LinkedList. The parsed list is cached only
                // on this path, not when it already came from memory.
                countryCodeBeans = GsonUtils.getInstance().parse(new TypeToken<LinkedList<CountryCodeInfoBean>>() {
                }.getType(), json.trim());
                saveCounrtyListToMemory(countryCodeBeans);
            } else {
                countryCodeBeans = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            countryCodeBeans = new ArrayList<>();
        }
        return countryCodeBeans;
    }

    public Controller getCounrtyCodeInfoByLanguage(final Account account, final Listener<CountryCodeInfoBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                List<CountryCodeInfoBean> CounrtyList = getCounrtyListFromMemory();
                if (CounrtyList == null) {
                    CounrtyList = getCounrtyListSync();
                }
                // This +86 entry, with the localized name, is what the listener gets when the list
                // is empty or missing, no dialing code is found, or no entry matches.
                CountryCodeInfoBean counrtyCodeBean = new CountryCodeInfoBean();
                counrtyCodeBean.countryCode = "+86";
                counrtyCodeBean.countryName = PetStringUtil.getString(R.string.chinese);

                String countryId = getCountryZipCode(BaseApplication.app);

                if (CounrtyList != null && !CounrtyList.isEmpty() && !StringUtils.isEmpty(countryId)) {
                    for (CountryCodeInfoBean bean : CounrtyList) {
                        // Matching is an exact string comparison against "+" plus the looked-up
                        // code, and the first match wins. For example, a code of "44" matches an
                        // entry whose countryCode is "+44".
                        if (bean.countryCode.equals("+" + countryId)) {
                            counrtyCodeBean = bean;
                            break;
                        }
                    }
                }
                // Exactly one callNext is sent, with either the matched entry or the default.
                callNext(controller, counrtyCodeBean);
            }
        });
        return controller;
    }

    private String getCountryZipCode(Context context) {
        // Returned as "" when no CountryCodes entry matches, which makes the caller keep its +86
        // default.
        String CountryZipCode = "";
        String CountryID = "";
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        //getSimCountryIso()必须要有sim卡，且能获取到信息
        if (manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            CountryID = manager.getSimCountryIso().toUpperCase();
        } else {
            // With no TelephonyManager, or a SIM that is not ready, the default Locale's country
            // is used instead, also upper-cased.
            CountryID = Locale.getDefault().getCountry().toUpperCase();
        }

        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
            // Each entry is split as "code,ISO"; codeAndIso[0] is the code and codeAndIso[1] the
            // country. An entry without a comma would throw ArrayIndexOutOfBoundsException.
            String[] codeAndIso = countryCodes[i].split(",");
            // Both sides are trimmed before comparing, so spaces around the ISO part of an entry
            // don't prevent a match. The first matching entry is used.
            if (codeAndIso[1].trim().equals(CountryID.trim())) {
                CountryZipCode = codeAndIso[0];
                break;
            }
        }
        return CountryZipCode;
    }


}
