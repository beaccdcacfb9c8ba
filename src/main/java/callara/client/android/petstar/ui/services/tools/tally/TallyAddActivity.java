/*
 * Reads the amount, the purpose, the note and the date picker. It checks the amount and the
 * purpose. It builds a TallyBean with createTime on the chosen day and sends it through
 * TallyController.addTally. On success it returns the entry with RESULT_OK under the request code
 * that TallyMainActivity defined, then closes. On failure it stays open with a toast so the user
 * can try again.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.Calendar;

/**
 * Adds one expense to the tally book: amount (whole yuan), what it was for, a note and the day.
 * The saved entry goes back to the tally screen as "tallyBean", whose date picks the month shown.
 */
public class TallyAddActivity extends PetstarActivity {

    private EditText mMoneyView;
    private EditText mNameView;
    private EditText mContentView;
    private DatePicker mDatePicker;

    public static void launchForResult(Activity activity) {
        if (activity != null) {
            // The request code belongs to TallyMainActivity, which matches it when the result
            // comes back.
            activity.startActivityForResult(new Intent(activity, TallyAddActivity.class), TallyMainActivity.REQUEST_CODE_ADD);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_tally_add);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.tally_add_title));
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
        mMoneyView = (EditText) findViewById(R.id.money_edit);
        mNameView = (EditText) findViewById(R.id.name_edit);
        mContentView = (EditText) findViewById(R.id.content_edit);
        mDatePicker = (DatePicker) findViewById(R.id.date_picker);
        // Days after today cannot be picked.
        mDatePicker.setMaxDate(System.currentTimeMillis());
    }

    private void save() {
        long money;
        try {
            // Only whole amounts parse; "12.5" or an empty field becomes 0 and is refused below.
            money = Long.parseLong(mMoneyView.getText().toString().trim());
        } catch (NumberFormatException e) {
            money = 0;
        }
        String name = mNameView.getText().toString().trim();
        // The amount and the purpose are required; the note may be empty.
        if (money <= 0 || name.length() == 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.tally_add_input_error));
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // DatePicker and Calendar both count months from 0, so the month passes straight through.
        // Hour, minute and second stay at the current time, since only the date fields are set.
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        final TallyBean bean = new TallyBean();
        bean.money = money;
        bean.name = name;
        bean.content = mContentView.getText().toString().trim();
        bean.createTime = calendar.getTimeInMillis();
        registController(TallyController.getInstance().addTally(getLoginAccount(), bean, new Listener<TallyBean>() {
            @Override
            public void onNext(Controller controller, TallyBean result) {
                // When the server returns no entry, the locally built bean is sent back instead,
                // so the caller always gets an entry.
                setResult(RESULT_OK, new Intent().putExtra("tallyBean", result == null ? bean : result));
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }
}
