/*
 * Hosts the breed picker and sets no layout of its own. On first creation it starts
 * PetBreedChoiceOneActivity for a result. When that result comes back it opens the breed's wiki
 * page if a breed was returned. It then finishes in every case, so the user never lands on this
 * empty screen.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

/**
 * Breed encyclopedia entry: the user picks a race and a breed through the breed picker, then the
 * breed's introduction page opens. Going back from the picker closes this screen too.
 */
public class BreedWikiChoiceRaceActivity extends PetstarActivity {

    /**
     * Matches the picker's result to this screen in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 0x5201;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, BreedWikiChoiceRaceActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A recreated activity already has its picker open, so the picker is started only on the
        // first creation.
        if (savedInstanceState == null) {
            PetBreedChoiceOneActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_BREED) {
            if (resultCode == RESULT_OK && data != null) {
                // The picker returns the chosen breed under the key "result"; its id and name go
                // to the wiki page.
                PetBreedBean breed = (PetBreedBean) data.getSerializableExtra("result");
                if (breed != null) {
                    PublicWebViewActivity.launchBreedWiki(getActivity(), breed.id, breed.name);
                }
            }
            // This runs for OK and for cancel alike, so backing out of the picker closes this
            // screen as well.
            finish();
        }
    }
}
