/*
 * Shows a full-screen loading screen while MultiDex is installed on a background thread, then ends
 * the whole process. onCreate sets up the window and layout and starts LoadDexTask. doInBackground
 * installs MultiDex and calls installFinish on ProxyApplication.appLike. onPostExecute finishes
 * the activity and calls System.exit(0), and the back key is ignored meanwhile.
 */
package callara.client.android.petstar.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.R;
import callara.client.android.utils.LogUtils;

public class LoadDexActivity extends Activity {

    public static final String LOADDEXTAG = "LoadDex";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        setContentView(R.layout.activity_load_dex);
        new LoadDexTask().execute();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // back key is ignored while loading
    }

    /**
     * A raw AsyncTask that takes no parameters and returns nothing; it is started once from
     * onCreate.
     */
    private class LoadDexTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Any exception from the install or from installFinish is only logged;
                // onPostExecute still runs and the process still exits.
                MultiDex.install(getApplication());
                LogUtils.d(LOADDEXTAG, "install finish");
                ((ProxyApplication) callara.client.android.petstar.ProxyApplication.appLike).installFinish(getApplication());
            } catch (Exception e) {
                LogUtils.e(LOADDEXTAG, e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            LogUtils.d(LOADDEXTAG, "get install finish");
            // Runs on the main thread after doInBackground returns, whether the install succeeded
            // or not.
            finish();
            // must kill the process
            System.exit(0);
        }
    }
}
