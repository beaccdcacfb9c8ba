/*
 * Shows the result of the age tool. The launch overloads put the pet type, the chosen age, the
 * optional weight and the result bean into the Intent under fixed keys. onSafeCreate reads them
 * back under the same keys. It builds one line from a dog or cat label plus the age and weight the
 * user chose. Under it go the human age and the explanatory text from the result.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * Shows a pet's age in human years as the age tool worked it out, with the pet age (and for
 * dogs the weight) the user picked.
 */
public class AgeConvertResultActivity extends PetstarActivity {

    /**
     * Used when there is no weight to show; the weight extra is null and so is left out of the
     * info line.
     */
    public static void launch(Activity activity, int petType, String petAge, AgeConvertBean result) {
        launch(activity, petType, petAge, null, result);
    }

    public static void launch(Activity activity, int petType, String petAge, String petWeight, AgeConvertBean result) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AgeConvertResultActivity.class).putExtra("petType", petType)
                    .putExtra("petAge", petAge).putExtra("petWeight", petWeight).putExtra("result", result));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_age_convert_result);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.age_convert_result_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // With no type extra the screen treats the pet as a dog.
        int petType = intent.getIntExtra("petType", AgeConvertActivity.PET_TYPE_DOG);
        String petAge = intent.getStringExtra("petAge");
        String petWeight = intent.getStringExtra("petWeight");
        AgeConvertBean result = (AgeConvertBean) intent.getSerializableExtra("result");

        StringBuilder pet = new StringBuilder(PetStringUtil.getString(petType == AgeConvertActivity.PET_TYPE_CAT
                ? R.string.age_convert_result_cat : R.string.age_convert_result_dog));
        // Each part the user chose is joined with two spaces; an age "3" and weight "10kg" give
        // label + "  3  10kg".
        if (!TextUtils.isEmpty(petAge)) {
            pet.append("  ").append(petAge);
        }
        if (!TextUtils.isEmpty(petWeight)) {
            pet.append("  ").append(petWeight);
        }
        ((TextView) findViewById(R.id.pet_info)).setText(pet.toString());
        TextView humanAgeView = (TextView) findViewById(R.id.human_age);
        TextView contentView = (TextView) findViewById(R.id.content);
        // When no result bean arrived, the human age and content views keep whatever the layout
        // gives them.
        if (result != null) {
            // The human age is put into a format string resource, so its wording and placement
            // come from the resources.
            humanAgeView.setText(String.format(PetStringUtil.getString(R.string.age_convert_result_human_age), result.humanAge));
            contentView.setText(result.content);
        }
    }
}
