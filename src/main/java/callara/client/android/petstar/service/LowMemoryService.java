/*
 * Runs a foreground service whose whole job is to show a notification while it lives. onCreate
 * builds the notification and points its tap at MainActivity if ActivitiesHelper reports one open,
 * otherwise at LauncherActivity, then calls startForeground. onDestroy removes the notification
 * again, and binding is refused.
 */
package callara.client.android.petstar.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.utils.ActivitiesHelper;

public class LowMemoryService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(PetStringUtil.getString(R.string.pet_text_47))
                .setSmallIcon(R.drawable.notification_icon);

        Intent resultIntent;
        // The tap target is chosen once, when the service is created, from the activities open at
        // that moment.
        if (ActivitiesHelper.getInstance().hasActivity(MainActivity.class)) {
            resultIntent = new Intent(this, MainActivity.class);
        } else {
            resultIntent = new Intent(this, LauncherActivity.class);
        }
        // The request code 0x1909 is the same value used as the notification id below;
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0x1909,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        startForeground(0x1909, mBuilder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification posted by startForeground.
        stopForeground(true);
    }
}
