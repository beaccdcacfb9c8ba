/*
 * Lets the signed-in user change their password: the title bar's right action checks the three
 * fields and, if they pass, sends the old and new passwords through UserController.updatePassword.
 * A progress dialog is shown while the request runs, and its dismiss listener cancels the request.
 * A true result toasts success and closes the screen; false or an error keeps the screen open with
 * a message. A new submit cancels any earlier request first.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
import callara.client.android.utils.ValidationUtils;

public class EditPasswordActivity extends PetstarActivity {
	/**
	 * Current update request, kept so a new submit and the dialog's dismiss listener can cancel
	 * it.
	 */
	private Controller mFindPasswordObservableController;

	private EditText mOldPasswordEditText;
	private EditText mNewPasswordEditText;
	private EditText mAgainNewPasswordEditText;

	public static void launch(Activity activity) {
		if (activity != null) {
			activity.startActivity(new Intent(activity, EditPasswordActivity.class));
		}
	}

	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_password);
		initTitleBar();

		mOldPasswordEditText = (EditText) findViewById(R.id.old_password_edit);
		mNewPasswordEditText = (EditText) findViewById(R.id.new_password_password_edit);
		mAgainNewPasswordEditText = (EditText) findViewById(R.id.again_new_password_password_edit);
	}

	private void initTitleBar() {
		TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mTitleBar.setLeftViewIsBack();
		mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_829));
		mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));

		mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				finish();
			}
		});

		mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// All three fields are trimmed, so leading and trailing spaces are dropped before checking
		// and sending: "  abc " is sent as "abc".
		String oldPassword = mOldPasswordEditText.getText().toString().trim();
		String newPassword = mNewPasswordEditText.getText().toString().trim();
		String againNewPassword = mAgainNewPasswordEditText.getText().toString().trim();

		// Checks run in order and the first failure shows its toast with nothing sent. The old
		// password only has to be non-empty, the new one must pass ValidationUtils.isPassword, and
		// the confirmation must equal it exactly after trimming.
		if (oldPassword.isEmpty()) {
			ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_154));
		} else if (!ValidationUtils.isPassword(newPassword)) {
			ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_441));
		} else if (!againNewPassword.equals(newPassword)) {
			ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_922));
		} else {

			// Cancels an earlier request so two updates are not running at once.
			if (mFindPasswordObservableController != null) {
				mFindPasswordObservableController.cancelController();
			}
			registController(mFindPasswordObservableController = UserController.getInstance().updatePassword(getLoginAccount(), oldPassword, newPassword, new Listener<Boolean>() {

				@Override
				public void onStart(Controller controller) {
					getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (mFindPasswordObservableController != null) {
								mFindPasswordObservableController.cancelController();
							}
						}
					});
				}

				@Override
				public void onNext(Controller controller, Boolean result) {
					// The dialog is closed before reporting, whether the result is true or false.
					getDialogModule().dismissDialog();
					if (result) {
						ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_26));
						finish();
					} else {
						ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_259));
					}
				}

				@Override
				public void onError(Controller controller, ClientException e) {
					getDialogModule().dismissDialog();
					// The exception's detail text is shown as is; the screen stays open so the
					// user can retry.
					ToastUtils.show(getContext(), e.getDetail());
				}
			}));
		}
	}
}
