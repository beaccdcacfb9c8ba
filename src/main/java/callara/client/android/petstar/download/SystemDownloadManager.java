/*
 * Queues an APK download with Android's system DownloadManager, stores the returned download id
 * through SystemPreferencesStore, and shows a toast for either outcome.
 */
package callara.client.android.petstar.download;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

public class SystemDownloadManager {
    public static void downloadUpdateApkFile(Context context, String downloadUrl) {
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(UriUtils.parseUri(downloadUrl));
            // Every call targets the same fixed file name in the public Downloads directory.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"Dravidor.apk");
            // The download may run over either mobile data or Wi-Fi.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);
            // This MIME type marks the finished file as an Android package rather than generic
            // data.
            request.setMimeType("application/vnd.android.package-archive");
            // enqueue returns at once with the id, and the system service performs the transfer.
            long id = downloadManager.enqueue(request);
            // The id is saved with BaseApplication.app, not the caller's context.
            SystemPreferencesStore.getInstance().saveDownloadApkId(BaseApplication.app,id);
            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_643));
        }catch (Exception ex) {
            // Any failure, such as an unparsable URL, ends here: the id is not saved, a long toast
            // is shown, and nothing is rethrown.
            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_750), Toast.LENGTH_LONG);
        }
    }
}
