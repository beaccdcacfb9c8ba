/*
 * Provides the occupation list, grouped into OccupationInfoBean entries. The list is kept in a
 * memory cache backed by a JSON file in app storage or, if that file is absent, a bundled asset
 * with the same name. getOccupationList and getOccupationById read the memory cache first and fall
 * back to getOccupationListSync, which parses the JSON and stores the result under
 * OCCUPATION_INFOS_KEY. checkOccupationUpdate downloads a fresh list from HttpUserStore,
 * overwrites the file and starts a reload, so later lookups see the new data. Each public method
 * creates a Controller, calls callStart, and reports from a background runnable through callNext
 * and callComplete, or through callError.
 */
package callara.client.android.library.controller;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.common.io.FileUtils;
import de.greenrobot.common.io.IoUtils;

import callara.client.android.cache.http.memory.HttpMemoryCacheManager;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.bean.OccupationInfoBean;
import callara.client.android.library.bean.OccupationListBean;
import callara.client.android.library.bean.OccupationListResultBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.remote.HttpUserStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import dravidor.client.android.controller.R;

public class OccupationController extends BaseControllers {
    /**
     * Key in the shared HttpMemoryCacheManager. In this class, only the three private helpers
     * below read, write or clear it.
     */
    private static final String OCCUPATION_INFOS_KEY = "BusinessControllers.OccupationInfos";
    private OccupationController() {}

    private static class SingletonHolder {
        public static final OccupationController INSTANCE = new OccupationController();
    }

    public static OccupationController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Unchecked cast: whatever was saved under the key is taken to be the parsed list.
     */
    private List<OccupationInfoBean> getOccupationListFromMemory() {
        return (List<OccupationInfoBean>)HttpMemoryCacheManager.getInstance().get(OCCUPATION_INFOS_KEY);
    }

    private void saveOccupationListToMemory(List<OccupationInfoBean> data) {
        HttpMemoryCacheManager.getInstance().save(OCCUPATION_INFOS_KEY, data);
    }

    private void clearOccupationListToMemory() {
        HttpMemoryCacheManager.getInstance().remove(OCCUPATION_INFOS_KEY);
    }

    /**
     * Runs on the HTTP thread. It downloads the list with a null tag, writes it to the file, then
     * queues a reload with a null listener. It reports true without waiting for that reload to
     * finish.
     */
    public Controller checkOccupationUpdate(final Account account, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    OccupationListBean result = account.getHttpStoreManager().getStore(HttpUserStore.class).getOccupationList(null);
                    //将职业跟新保存到文件中
                    File tmp = new File(BaseApplication.app.getFilesDir(), "occupation320.json");
                    // The file is written before the reload is queued, so getOccupationListSync
                    // reads the new content instead of an older file or the asset.
                    FileUtils.writeUtf8(tmp, GsonUtils.getInstance().parseIfNull(result.occupationList));
                    OccupationController.getInstance().getOccupationList(account, true, null);
                    callNext(controller, true);
                    callComplete(controller);
                } catch(ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    // Other exceptions, including a NullPointerException when result is null, are
                    // wrapped in ClientException so the listener always receives one error type.
                    callError(controller, new ClientException(e));
                };
            }
        });
        return controller;
    }

    /**
     * Reports the list together with the group index and item index of the account's occupation.
     * When no item matches, the positions stay at their defaults of 0 and -1.
     */
    public Controller getOccupationList(final Account account, final boolean isReload, final Listener<OccupationListResultBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // A reload request bypasses the cached list and reads the list again.
                List<OccupationInfoBean> occupationBeans = getOccupationListFromMemory();

                if (occupationBeans == null || isReload) {
                    occupationBeans = getOccupationListSync(isReload);
                }

                if (occupationBeans != null) {
                    // Example: if the account's occupation is the third item of the second group,
                    // the result carries 1 and 2.
                    int initPosition1 = 0;
                    int initPosition2 = -1;
                    // Stop at the first occupation matching the account's one
                    outer:
                    for (int i = 0; i < occupationBeans.size(); i++) {
                        OccupationInfoBean infoBean = occupationBeans.get(i);
                        for (int x = 0; x < infoBean.occupations.size(); x++) {
                            OccupationBean occupationBean = infoBean.occupations.get(x);
                            if (occupationBean.id == account.getOccupation()) {
                                initPosition1 = i;
                                initPosition2 = x;
                                break outer;
                            }
                        }
                    }
                    OccupationListResultBean occupationListResultBean = new OccupationListResultBean();
                    occupationListResultBean.occyoationBeans = occupationBeans;
                    occupationListResultBean.initPosition1 = initPosition1;
                    occupationListResultBean.initPosition2 = initPosition2;
                    callNext(controller, occupationListResultBean);
                    callComplete(controller);

                } else {
                    // Reached only when loading yields null. A read or parse failure inside
                    // getOccupationListSync returns an empty list instead, which is reported here
                    // as a normal result with no groups.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2260)));
                }
            }
        });
        return controller;
    }

    /**
     * A reload clears the cache so the file is read again; otherwise a cached list is returned
     * directly. A file in the app's files directory takes precedence over the bundled asset. The
     * text is trimmed, parsed as a LinkedList and cached.
     */
    private List<OccupationInfoBean> getOccupationListSync(boolean isReload) {
        List<OccupationInfoBean> occyoationBeans = null;
        try {
            if (isReload) {
                clearOccupationListToMemory();
            } else {
                occyoationBeans = getOccupationListFromMemory();
            }
            if (occyoationBeans == null) {
                String str;
                File tmp = new File(BaseApplication.app.getFilesDir(), "occupation320.json");
                if(callara.client.android.utils.java.FileUtils.checkFile(tmp)) {
                    str = FileUtils.readUtf8(tmp);
                }  else {
                    str = new String(IoUtils.readAllBytesAndClose(BaseApplication.app.getAssets().open("occupation320.json")));
                }

                occyoationBeans = GsonUtils.getInstance().parse(new TypeToken<LinkedList<OccupationInfoBean>>(){}.getType(), str.trim());
                saveOccupationListToMemory(occyoationBeans);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields an empty list that is not cached, so the next call tries to read
            // the file again.
            occyoationBeans = new ArrayList<OccupationInfoBean>();
        }
        return occyoationBeans;
    }

    public Controller getOccupationById(final Account account, final long occupationId, final Listener<OccupationBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                OccupationBean bean = getOccupationByIdSync(occupationId);
                // A negative id and an id missing from the list both end in the same error.
                if(bean != null) {
                    callNext(controller, bean);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2260)));
                }
            }
        });
        return controller;
    }

    /**
     * A negative id returns null at once. Otherwise the list is loaded if the cache is empty,
     * groups with a null item list are skipped, and the first item with a matching id is returned.
     */
    private OccupationBean getOccupationByIdSync(long occupationId) {
        if (occupationId < 0) {
           return null;
        }

        List<OccupationInfoBean> occyoationBeans = getOccupationListFromMemory();
        if (occyoationBeans == null) {
            occyoationBeans = getOccupationListSync(false);
        }
        if(occyoationBeans != null) {
            for (OccupationInfoBean infoBean : occyoationBeans) {
                List<OccupationBean> occupationBeans = infoBean.occupations;
                if(occupationBeans != null) {
                    for(OccupationBean occupationBean : occupationBeans) {
                        if(occupationId == occupationBean.id) {
                            return occupationBean;
                        }
                    }
                }
            }
        }
        return null;
    }
}
