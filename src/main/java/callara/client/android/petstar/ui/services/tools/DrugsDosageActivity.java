/*
 * Holds the dose calculator and the entries to the dog and cat medicine lists. calculate reads the
 * three fields through parse and checks weight and dose. It works out the total with totalDose. It
 * adds a tablet count from tablets only when a tablet strength was entered. Both lines are written
 * into one result view. totalDose and tablets are static and use no views, so they can be used on
 * their own.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.Locale;

/**
 * Medicine dose calculator: pet weight (kg) times the dose per kilogram (mg/kg) gives the dose in
 * mg; with the strength of one tablet (mg) it also gives the number of tablets. The medicine
 * lists for dogs and cats open from here.
 */
public class DrugsDosageActivity extends PetstarActivity {

    private EditText mWeightView;
    private EditText mDoseView;
    /**
     * Optional field: when it is empty or 0, only the mg line is shown.
     */
    private EditText mTabletView;
    private TextView mResultView;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, DrugsDosageActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_drugs_dosage);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.drugs_dosage_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mWeightView = (EditText) findViewById(R.id.weight_edit);
        mDoseView = (EditText) findViewById(R.id.dose_edit);
        mTabletView = (EditText) findViewById(R.id.tablet_edit);
        mResultView = (TextView) findViewById(R.id.result);
        findViewById(R.id.calculate).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                calculate();
            }
        });
        findViewById(R.id.dog_drugs).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                DrugsListActivity.launch(getActivity(), PetBreedBean.RACE_ID_DOG);
            }
        });
        findViewById(R.id.cat_drugs).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                DrugsListActivity.launch(getActivity(), PetBreedBean.RACE_ID_CAT);
            }
        });
    }

    private void calculate() {
        double weight = parse(mWeightView);
        double dose = parse(mDoseView);
        // An empty or non-numeric field parses to 0 and is caught here along with negative values,
        // so the maths below always gets positive weight and dose.
        if (weight <= 0 || dose <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.drugs_dosage_input_error));
            return;
        }
        double total = totalDose(weight, dose);
        double tablet = parse(mTabletView);
        // Locale.US keeps a dot as the decimal separator whatever the device language. For
        // example, 5 kg at 10 mg/kg gives 50 mg.
        String text = String.format(Locale.US, PetStringUtil.getString(R.string.drugs_dosage_result_mg), total);
        if (tablet > 0) {
            // The tablet line goes on a second line of the same text view.
            text = text + "\n" + String.format(Locale.US, PetStringUtil.getString(R.string.drugs_dosage_result_tablets), tablets(total, tablet));
        }
        mResultView.setText(text);
    }

    /**
     * Dose in mg for a pet of weightKg at doseMgPerKg.
     */
    static double totalDose(double weightKg, double doseMgPerKg) {
        return weightKg * doseMgPerKg;
    }

    /**
     * Tablets for a dose, rounded to the nearest quarter tablet, since tablets are split at most
     * in four.
     */
    static double tablets(double totalMg, double tabletMg) {
        // For example, 100 mg with 30 mg tablets: 3.333 × 4 = 13.33, which rounds to 13, and 13 /
        // 4 gives 3.25 tablets. Dividing by 4.0 rather than 4 keeps the quarter.
        return Math.round(totalMg / tabletMg * 4) / 4.0;
    }

    /**
     * 0 when the field is empty or not a number.
     */
    private static double parse(EditText editText) {
        try {
            // Whitespace around the number is trimmed first, so " 4.5 " reads as 4.5.
            return Double.parseDouble(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
