package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import callara.client.android.utils.KeyBoardUtils;

/**
 * Edits the places the user often goes to. Saving sends only a changed text.
 */
public class EditHauntsActivity extends PetstarActivity {

    private static final int MAX_LENGTH = 50;

    private EditText mEditView;
    private TextView mCountView;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditHauntsActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_haunts);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.edit_haunts_title));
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
        mEditView = (EditText) findViewById(R.id.edit);
        mCountView = (TextView) findViewById(R.id.count);
        mEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mCountView.setText(s.length() + "/" + MAX_LENGTH);
            }
        });
        String old = getLoginAccount().getHaunts();
        mEditView.setText(old == null ? "" : old);
        mEditView.setSelection(mEditView.getText().length());
        mCountView.setText(mEditView.getText().length() + "/" + MAX_LENGTH);
    }

    private void save() {
        String text = mEditView.getText().toString().trim();
        String old = getLoginAccount().getHaunts();
        if (!text.equals(old == null ? "" : old)) {
            registController(UserController.getInstance().updateHaunts(getLoginAccount(), text, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (mEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
        }
    }
}
