/*
 * Collects an authentication request and sends it in up to two steps: a newly picked photo is
 * first uploaded through UploadController, then its url is sent with the text fields through
 * UserController.updateAuthInfo. launch copies an earlier request's fields into intent extras, and
 * onSafeCreate fills the form from them. The earlier photo url is kept, so no upload is needed
 * unless a new photo is picked. mLastController holds the running step, so dismissing the progress
 * dialog cancels it. Success posts an AuthSuccessEvent and closes the screen; failure closes the
 * dialog and shows the error.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ContentBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.AuthSuccessEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * The authentication request form: real name, phone, id card number, company, occupation, a
 * short explanation and one proof photo. The photo is uploaded first, then the form is sent with
 * the photo's url. A previous request (may be null) fills the form in.
 */
public class EditAuthenticationActivity extends PetstarActivity {

    private EditText mNameView;
    private EditText mPhoneView;
    private EditText mCardIdView;
    private EditText mCompanyView;
    private EditText mOccupationView;
    private EditText mExplainView;
    private TextView mImageView;
    /**
     * Local path of a newly picked photo; only onPickerImage sets it.
     */
    private String mImagePath;
    /**
     * Url of a photo already on the server, from the earlier request or from a finished upload. A
     * new pick clears it so the new photo gets uploaded.
     */
    private String mImageUrl;
    /**
     * The upload or send in flight; the progress dialog's dismissal cancels it.
     */
    private Controller mLastController;

    public static void launch(Activity activity, AuthInfoBean authInfo) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditAuthenticationActivity.class);
            // Without an earlier request no extras are set, so every field starts empty.
            if (authInfo != null) {
                intent.putExtra("authName", authInfo.authName).putExtra("authPhone", authInfo.authPhone)
                        .putExtra("authCardId", authInfo.authCardId).putExtra("authCompany", authInfo.authCompany)
                        .putExtra("authOccupation", authInfo.authOccupation).putExtra("authExplain", authInfo.authExplain)
                        .putExtra("authImage", authInfo.authImage);
            }
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_authentication);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.edit_auth_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.edit_auth_submit));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                submit();
            }
        });
        mNameView = (EditText) findViewById(R.id.auth_name);
        mPhoneView = (EditText) findViewById(R.id.auth_phone);
        mCardIdView = (EditText) findViewById(R.id.auth_card_id);
        mCompanyView = (EditText) findViewById(R.id.auth_company);
        mOccupationView = (EditText) findViewById(R.id.auth_occupation);
        mExplainView = (EditText) findViewById(R.id.auth_explain);
        mImageView = (TextView) findViewById(R.id.auth_image);
        mImageView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The chosen image comes back through onPickerImage.
                getPickerModule().launchPickerForResult();
            }
        });
        Intent intent = getIntent();
        mNameView.setText(intent.getStringExtra("authName"));
        mPhoneView.setText(intent.getStringExtra("authPhone"));
        mCardIdView.setText(intent.getStringExtra("authCardId"));
        mCompanyView.setText(intent.getStringExtra("authCompany"));
        mOccupationView.setText(intent.getStringExtra("authOccupation"));
        mExplainView.setText(intent.getStringExtra("authExplain"));
        mImageUrl = intent.getStringExtra("authImage");
        if (!TextUtils.isEmpty(mImageUrl)) {
            mImageView.setText(PetStringUtil.getString(R.string.edit_auth_image_chosen));
        }
    }

    @Override
    public void onPickerImage(Uri uri) {
        if (uri != null) {
            // Only the path part of the uri is kept for the upload.
            mImagePath = uri.getPath();
            mImageUrl = null;
            mImageView.setText(PetStringUtil.getString(R.string.edit_auth_image_chosen));
        }
    }

    private void submit() {
        final String name = mNameView.getText().toString().trim();
        final String phone = mPhoneView.getText().toString().trim();
        final String cardId = mCardIdView.getText().toString().trim();
        final String company = mCompanyView.getText().toString().trim();
        final String occupation = mOccupationView.getText().toString().trim();
        final String explain = mExplainView.getText().toString().trim();
        // Company and occupation may be empty; the other four must still be filled after trimming.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(cardId) || TextUtils.isEmpty(explain)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.edit_auth_incomplete));
            return;
        }
        // Either a new photo or an earlier url is needed.
        if (TextUtils.isEmpty(mImagePath) && TextUtils.isEmpty(mImageUrl)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.edit_auth_no_image));
            return;
        }
        // Shown before either step starts. The callbacks set mLastController to null before
        // calling dismissDialog, so only a dismissal by the user cancels a live request.
        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1116), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelController(mLastController);
            }
        });
        // An existing url skips the upload and goes straight to send.
        if (!TextUtils.isEmpty(mImageUrl)) {
            send(name, phone, cardId, company, occupation, explain, mImageUrl);
            return;
        }
        // Type 1 is an image, service type 0 a common file.
        registController(mLastController = UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, mImagePath, new Listener<UploadFileResultBean>() {
            @Override
            public void onNext(Controller controller, UploadFileResultBean result) {
                // The uploaded url is kept, so after a failed send another submit reuses it
                // instead of uploading again.
                mImageUrl = result.url;
                // send replaces mLastController with its own request, so a dismissal now cancels
                // the send.
                send(name, phone, cardId, company, occupation, explain, mImageUrl);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                mLastController = null;
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    /**
     * The second step, or the only one when a url already exists.
     */
    private void send(String name, String phone, String cardId, String company, String occupation, String explain, String imageUrl) {
        registController(mLastController = UserController.getInstance().updateAuthInfo(getLoginAccount(), name, phone, cardId, company,
                occupation, explain, imageUrl, new Listener<ContentBean>() {
                    @Override
                    public void onNext(Controller controller, ContentBean result) {
                        mLastController = null;
                        getDialogModule().dismissDialog();
                        // The server's message is shown when it has one, otherwise a stock text.
                        ToastUtils.show(getContext(), result != null && !TextUtils.isEmpty(result.content)
                                ? result.content : PetStringUtil.getString(R.string.edit_auth_sent));
                        // the conditions screen behind closes on this
                        EventBusUtil.getInstance().getCommonEventBus().post(new AuthSuccessEvent());
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        mLastController = null;
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
    }
}
