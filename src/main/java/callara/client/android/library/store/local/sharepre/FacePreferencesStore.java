/*
 * Static helpers that read and write the sticker-pack use list through the account's preferences
 * store, under group Constant.FACE and key "faceUseList".
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FaceUseListBean;

/**
 * The account's sticker packs in use, in the order the user sorted them.
 */
public class FacePreferencesStore {

    private static final String KEY_FACE_USE_LIST = "faceUseList";

    /**
     * The private constructor allows only static use.
     */
    private FacePreferencesStore() {
    }

    public static FaceUseListBean getFaceUserList(Account account) {
        // The read and the save must use the same class, group and key to meet the same entry.
        return account.getPreferencesStoreManager().getCacheByAccount(FaceUseListBean.class, Constant.FACE, KEY_FACE_USE_LIST);
    }

    public static void saveFaceUserList(Account account, FaceUseListBean faceUseListBean) {
        account.getPreferencesStoreManager().saveCacheByAccount(faceUseListBean, Constant.FACE, KEY_FACE_USE_LIST);
    }
}
