/*
 * Maps a theme download URL to files in the account's theme download directory and starts theme
 * downloads. The file name is always the last '/'-separated segment of the URL. Downloads are
 * written to that name plus TEMP_FILE_SUFFIX, while the existence check, path lookup and delete
 * use the name without it. None of these methods renames the temp file, so a theme counts as local
 * only once a file exists under the final name.
 */
package callara.client.android.library.store.local.file;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;

import java.io.File;

public class ThemeStoreManager {
    public static final String TEMP_FILE_SUFFIX = ".temp";

    private Account mAccount;
    public ThemeStoreManager(Account account){
        mAccount = account;
    }

    /**
     * Takes the text after the last '/': "a/b/blue.zip" gives "blue.zip", and a string without '/'
     * is returned whole; split drops trailing empty strings, so "a/b/" gives "b".
     */
    private static String getFileName(String downloadUrl){
        String[] texts = downloadUrl.split("/");
        return texts[texts.length - 1];
    }

    /**
     * Same segment as getFileName plus ".temp", so "a/b/blue.zip" maps to "blue.zip.temp" in the
     * same directory.
     */
    private static String getTempFileName(String downloadUrl){
        String[] texts = downloadUrl.split("/");
        return texts[texts.length - 1] + TEMP_FILE_SUFFIX;
    }

    public boolean isLocalThemeExists(String downloadUrl) {
        if(StringUtils.isEmpty(downloadUrl)) return false;
        File pFile = new File(getLocalThemePath(downloadUrl));
        return pFile.exists();
    }

    /**
     * Returns "" rather than null for an empty URL, so callers can build a File from it without a
     * null check.
     */
    public String getLocalThemePath(String downloadUrl){
        File pDir = mAccount.getFileStoreManager().getThemeDownloadDir();
        if(StringUtils.isEmpty(downloadUrl)){
            return "";
        }
        String fileName = getFileName(downloadUrl);
        return pDir + "/" + fileName;
    }

    /**
     * Unlike getLocalThemePath, an empty URL yields null here.
     */
    public File getLocalThemeFile(String downloadUrl){
        if(StringUtils.isEmpty(downloadUrl)){
            return null;
        }
        return new File(getLocalThemePath(downloadUrl));
    }

    public File getTempDownloadFile(String downloadUrl) {
        if(StringUtils.isEmpty(downloadUrl)){
            return null;
        }
        File pDir = mAccount.getFileStoreManager().getThemeDownloadDir();
        String fileName = getTempFileName(downloadUrl);
        return new File(pDir + "/" + fileName);
    }

    /**
     * Does nothing for an empty URL, because getTempDownloadFile returns null; otherwise the
     * download target is the ".temp" file, not the final theme path.
     */
    public void downloadTheme(String downloadUrl) {
        File downFile = getTempDownloadFile(downloadUrl);
        if(downFile!=null){
            LogUtils.e("download file Path : " +  downFile.getAbsolutePath());
            DownloadController.getInstance().download(downloadUrl,downFile.getAbsoluteFile());
        }
    }

    public boolean isThemeVersionEnable(int downloadThemeVersion) {
        return downloadThemeVersion == 310;
    }

    /**
     * 本地主题文件存在的话删除
     */
    public void delThemeFileIfExits(String downloadUrl){
        if(StringUtils.isEmpty(downloadUrl)){
            return;
        }
         File themeFile = getLocalThemeFile(downloadUrl);
         // The delete result is not checked, so callers cannot tell whether the file was removed.
         if(themeFile!=null && themeFile.exists()){
             themeFile.delete();
         }
    }
}
