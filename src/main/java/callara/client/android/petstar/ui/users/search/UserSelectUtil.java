/*
 * Static helpers for picking a user and returning it to the caller through activity results,
 * carrying the launching activity's extras along at each step. The startActivityForChoiceUser
 * methods start a child screen with the current extras copied in. A picked user goes to
 * handleUserSelect, which asks for confirmation when a nonzero message model id is present.
 * setResult then puts the user together with the original extras and finishes. onActivityResult
 * copies a child's result one level up.
 */
package callara.client.android.petstar.ui.users.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.DialogModule;

public class UserSelectUtil {
    public static final int REQUEST_CODE_CHOICE_USER = 2448;
    public static final int REQUEST_CODE_CHOICE_USER_FROM_THIRD_SHARE = 2449;
    public static final String KEY_MESSAGE_MODE_ID = "messageModelId";
    public static final String KEY_MESSAGE_PREVIEW = "messagePreView";
    public static final String KEY_FACE_ID = "faceId";


    /**
     * True only for a non-null bundle whose message model id is nonzero; a missing key reads as 0,
     * so it gives false. The preview text is not checked.
     */
    private static boolean hasMessagePreview(Bundle extraData) {
        boolean hasMessagePreview = false;
        if (extraData != null) {
            long messageModeId = extraData.getLong(KEY_MESSAGE_MODE_ID, 0);
            if (messageModeId != 0) {
                hasMessagePreview = true;
            }
        }
        return hasMessagePreview;
    }

    /**
     * Needs a non-null bundle; its only caller runs after hasMessagePreview returned true, which
     * implies one. A missing key gives "".
     */
    private static String getMessagePreView(Bundle extraData) {
        return extraData.getString(KEY_MESSAGE_PREVIEW, "");
    }

    /**
     * Returns the same intent for chaining; a null bundle leaves it unchanged.
     */
    public static Intent setData(Intent intent, Bundle data) {
        if (data != null) {
            intent.putExtras(data);
        }
        return intent;
    }

    private static void setResult(Activity activity, UserBean userBean) {
        Intent intent = new Intent();
        intent.putExtra("user", userBean);
        // The extras are added after "user", so an extra with that same key in the launching
        // intent would replace the chosen user.
        setData(intent, activity.getIntent().getExtras());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOICE_USER && resultCode == Activity.RESULT_OK && data != null) {
            // The child's result is copied as is, so it passes up through this activity unchanged
            // before it finishes.
            Intent intent = new Intent(data);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    static void startActivityForChoiceUser(Activity activity, Class<?> cls, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, cls);
            setData(intent, activity.getIntent() == null ? null : activity.getIntent().getExtras());
            activity.startActivityForResult(intent, requestCode);
        }
    }

    static void startActivityForChoiceUserInType(Activity activity, Class<?> cls, int type, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, cls);
            setData(intent, activity.getIntent() == null ? null : activity.getIntent().getExtras());
            // Applied after the copied extras, so these two values replace any "type" or
            // "requestCode" the parent activity was given.
            intent.putExtra("type", type).putExtra("requestCode", requestCode);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    static  void handleUserSelect(final Activity activity, DialogModule dialogModule, final UserBean userBean) {
        if (activity != null) {
            if (activity.getIntent() != null && hasMessagePreview(activity.getIntent().getExtras())) {
                // The title is formatted with the user's display name, and the body is the stored
                // preview. Only the confirming button has a callback, so the other button returns
                // nothing and leaves the activity open.
                dialogModule.showTwoButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_1105), userBean.getDisplayName()), getMessagePreView(activity.getIntent().getExtras()),
                    PetStringUtil.getString(R.string.pet_text_1172), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            setResult(activity, userBean);
                        }
                    }, null);
            } else {
                // Without a message model id, the user is returned and the activity finishes at
                // once.
                setResult(activity, userBean);
            }
        }
    }
}
