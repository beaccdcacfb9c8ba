/*
 * Maps a game download URL to fixed file names in the account's app download directory, so the
 * same URL always resolves to the same installer and temporary file.
 */
package callara.client.android.library.store.local.file;

import callara.client.android.library.account.Account;
import callara.client.android.library.store.local.cache.FileCache;

import java.io.File;

/**
 * Where game installers are kept: one file per download URL in the app download directory; a
 * download in progress goes to the same name with ".tmp".
 */
public class GameStoreManager {
    private Account mAccount;

    public GameStoreManager(Account account) {
        mAccount = account;
    }

    public File getLocalApkFile(String downloadUrl) {
        // The name is hashKey(url) plus ".apk", and the temporary file only adds ".tmp", so
        // dropping that suffix gives the final file.
        return new File(mAccount.getFileStoreManager().getDownloadAppCacheDir(), fileName(downloadUrl) + ".apk");
    }

    public File getTempDownloadFile(String downloadUrl) {
        return new File(mAccount.getFileStoreManager().getDownloadAppCacheDir(), fileName(downloadUrl) + ".apk.tmp");
    }

    private static String fileName(String downloadUrl) {
        // A null URL is hashed as an empty string, so every null URL shares one file name.
        return FileCache.hashKey(downloadUrl == null ? "" : downloadUrl);
    }
}
