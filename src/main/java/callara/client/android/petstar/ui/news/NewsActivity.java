/*
 * Shows the news list by placing NewsMainFragment into content_view and wiring the title bar: back
 * closes the screen and the right-hand text opens NewsSearchActivity.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The news list screen: hosts NewsMainFragment, with search in the title bar.
 */
public class NewsActivity extends PetstarActivity {

    /**
     * A null activity is ignored, so callers need not check for it.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NewsActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.news_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.news_search));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                NewsSearchActivity.launch(getActivity());
            }
        });
        // After recreation the fragment manager restores the fragment it held, so adding one only
        // on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss does not throw when state is already saved; the transaction
            // may then be lost instead.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_view, new NewsMainFragment()).commitAllowingStateLoss();
        }
    }
}
