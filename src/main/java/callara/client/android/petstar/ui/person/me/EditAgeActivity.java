/*
 * Lets the user pick a birthday on a date picker capped at today and tick whether the age is
 * shown, then sends both through UserController. The picker starts at the stored birthday, or
 * twenty years before now when none is stored. The box is ticked unless the stored open-age value
 * is the hidden one. Saving sends the request and closes the screen at once, so only a failure is
 * reported, as a toast.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Edits the user's birthday and whether the age is shown to others (open age 1 shown, 2 hidden).
 */
public class EditAgeActivity extends PetstarActivity {

    private static final int OPEN_AGE_SHOW = 1;
    private static final int OPEN_AGE_HIDE = 2;

    private DatePicker mDatePicker;
    private CheckBox mOpenAgeView;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditAgeActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_age);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.edit_age_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });
        mDatePicker = (DatePicker) findViewById(R.id.date_picker);
        mOpenAgeView = (CheckBox) findViewById(R.id.open_age);
        // No date after the current moment can be picked.
        mDatePicker.setMaxDate(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        long birthday = getLoginAccount().getBirthday();
        if (birthday > 0) {
            calendar.setTimeInMillis(birthday);
        } else {
            // An unset birthday starts the picker twenty years back.
            calendar.add(Calendar.YEAR, -20);
        }
        mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Any stored value other than 2, unset included, counts as shown.
        mOpenAgeView.setChecked(getLoginAccount().getOpenAge() != OPEN_AGE_HIDE);
    }

    /**
     * Runs from the title bar's right button.
     */
    private void save() {
        // The controller parses this as yyyy-MM-dd.
        String age = String.format(Locale.US, "%04d-%02d-%02d", mDatePicker.getYear(), mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth());
        int openAge = mOpenAgeView.isChecked() ? OPEN_AGE_SHOW : OPEN_AGE_HIDE;
        registController(UserController.getInstance().updateAge(getLoginAccount(), age, openAge, new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
        // Closes without waiting for the answer; only an error is reported, as a toast.
        finish();
    }
}
