/*
 * Shows one day's ranking screen. launch passes a timestamp through the intent, and onSafeCreate
 * finishes the screen when that timestamp is missing or negative. onSafePostCreate titles the
 * screen with the formatted day and places a ShareDayRankFragment, built from the same timestamp,
 * into the layout's frame.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class ShareDayRankActivity extends PetstarActivity {
    private static final String TIME = "time";
    private long mTime;

    public static void launch(Activity context, long time) {
        // A null activity makes launch a no-op instead of throwing.
        if (context != null) {
            Intent intent = new Intent(context, ShareDayRankActivity.class);
            intent.putExtra(TIME, time);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // -1 is the fallback when the extra is absent, so the check below catches both a missing
        // extra and a negative time.
        mTime = getIntent().getLongExtra(TIME, -1);
        if (mTime < 0) {
            finish();
        }else {
            setContentView(R.layout.activity_square_day_rank_list);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initTitleBar();
        // commitAllowingStateLoss lets the fragment swap go through even after the activity's
        // state has been saved, at the cost of that swap not being kept on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id
                .ranks_framelayout,ShareDayRankFragment.newInstance(mTime)).commitAllowingStateLoss();;
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetTimeUtils.timeFormatSquareRank(mTime));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });

    }

}
