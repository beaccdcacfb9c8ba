/*
 * Starts other apps' screens from any Context: the system package installer on an APK file, or an
 * installed app's launcher activity. Both methods add FLAG_ACTIVITY_NEW_TASK, which lets a Context
 * that is not an Activity start them.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class APKUtils {

    private APKUtils() {
    }

    /** Hands the APK to the system installer; false when the file is missing. */
    public static boolean installApk(File apkFile, Context context) {
        if (apkFile == null || !apkFile.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(apkFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "dravidor.client.android.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Launches the installed app; false when it has no launcher activity. */
    public static boolean openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
