/*
 * Shows two choices, dog and cat, under a title bar with a back button. Each choice passes its
 * race id and a title to open. open builds the disease check URL by adding the race id as the
 * raceId query parameter and starts the web view with it. This screen stays open beneath the page,
 * so going back from the web page returns to the choice.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * Disease self-check entry: the user picks dog or cat and the check page opens for that race.
 */
public class DiseaseWikiChoiceRaceActivity extends PetstarActivity {

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, DiseaseWikiChoiceRaceActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_disease_wiki_choice_race);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.disease_wiki_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The dog and cat choices differ only in race id and page title; both go through open.
        findViewById(R.id.dog_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                open(PetBreedBean.RACE_ID_DOG, PetStringUtil.getString(R.string.disease_wiki_dog));
            }
        });
        findViewById(R.id.cat_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                open(PetBreedBean.RACE_ID_CAT, PetStringUtil.getString(R.string.disease_wiki_cat));
            }
        });
    }

    private void open(int raceId, String title) {
        // The race id becomes the query string, e.g. "?raceId=" followed by RACE_ID_DOG's value,
        // added to DISEASE_CHECK_URL.
        PublicWebViewActivity.launchDiseaseWiki(getActivity(), WebUrlConfig.DISEASE_CHECK_URL + "?raceId=" + raceId, title);
    }
}
