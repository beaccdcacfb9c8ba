/*
 * Shows a single guide screen whose enter button fades in after a delay. Pressing it closes the
 * screen; for an account that is not a visitor, it first opens the main screen.
 */
package callara.client.android.petstar.ui.guide;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class GuideVersionActivity extends PetstarActivity {

    /**
     * Returns null for a null activity, and launch() then does nothing.
     */
    public static Intent getLaunchIntent(Activity activity){
        if(activity == null){
            return null;
        }
        return new Intent(activity, GuideVersionActivity.class);
    }

    public static void launch(Activity activity){
        Intent intent = getLaunchIntent(activity);
        if(intent != null){
            activity.startActivity(intent);
        }
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_version_guide);

        View enterButton = findViewById(R.id.enter_button);

        // Setting alpha to 0 at once keeps the button hidden through the 1500 ms start delay. It
        // then fades in over 1000 ms and is fully opaque about 2.5 s after creation.
        ObjectAnimator.ofFloat(enterButton, "alpha", 0f, 0f).start();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(enterButton, "alpha", 0f, 1f).setDuration(1000);
        objectAnimator.setStartDelay(1500);
        objectAnimator.start();
        enterButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // A visitor account just closes this screen; any other account opens the main
                // screen first and then closes this one.
                if(getLoginAccount().isVistor()){
                    finish();
                }else{
                    MainActivity.launchToShow(getActivity());
                    finish();
                }
            }
        });
    }
}
