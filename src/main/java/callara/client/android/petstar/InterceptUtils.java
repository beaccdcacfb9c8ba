/*
 * Checks the logged-in account before a user action is allowed to go ahead. There are three
 * touch-listener factories and two boolean helpers, and they share the same two checks. A visitor
 * account is sent to StartActivity. An account flagged by both isNeedCheckVistor and
 * isNeedUpdateInfo gets a two-button dialog, and the dialog's first-button callback opens
 * AccountInfoActivity. Each method returns true when it has taken over, which means the touch is
 * consumed or the caller should stop, and false when the action may continue. The account and top
 * activity are looked up fresh on every event, not captured when the listener is created.
 */
package callara.client.android.petstar;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.utils.ActivitiesHelper;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public class InterceptUtils {
    private InterceptUtils() {

    }


    public static View.OnTouchListener getInterceptAvatarTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is inspected. Returning true here consumes the down event, so
                // the view's own touch handling never receives it. Later events of the gesture
                // fall through to the final return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Account account = AccountManager.getInstance().getLoginAccount();
                    if (account.isNeedCheckVistor() && account.isNeedUpdateInfo()) {
                        final Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                        // With no top activity there is nowhere to show the dialog. The touch is
                        // then let through instead of blocked.
                        if (topActivity == null) {
                            return false;
                        }
                        DialogUtils dialogUtils = new DialogUtils();
                        // The dialog is shown on a freshly fetched top activity, while the
                        // callback launches from the topActivity captured above. The final null
                        // argument attaches no callback to the second button.
                        dialogUtils.showTwoButtonDialog(ActivitiesHelper.getInstance().getTopActivity(),
                                PetStringUtil.getString(R.string.pet_text_716),
                                PetStringUtil.getString(R.string.pet_text_550),
                                PetStringUtil.getString(R.string.pet_text_802),
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        AccountInfoActivity.launch(topActivity);
                                    }
                                },
                                null);
                        return true;
                    }
                }
                return false;
            }
        };
    }


    public static View.OnTouchListener getInterceptVistorTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Account account = AccountManager.getInstance().getLoginAccount();
                    // True is returned for a visitor even when no top activity exists and
                    // StartActivity cannot be launched. So the touch is still blocked, unlike the
                    // avatar check, which returns false in that case.
                    if (account.isVistor()) {
                        Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                        if (topActivity != null) {
                            StartActivity.launch(topActivity);
                        }
                        return true;
                    }
                }
                return false;
            }
        };
    }

    public static View.OnTouchListener getInterceptAvatarAndVistorTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Account account = AccountManager.getInstance().getLoginAccount();
                    // The visitor test runs first. A visitor account therefore never reaches the
                    // info-update dialog, even if both update flags are also set.
                    if (account.isVistor()) {
                        Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                        if (topActivity != null) {
                            StartActivity.launch(topActivity);
                        }
                        return true;
                    } else if (account.isNeedCheckVistor() && account.isNeedUpdateInfo()) {
                        final Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                        if (topActivity == null) {
                            return false;
                        }
                        DialogUtils dialogUtils = new DialogUtils();
                        dialogUtils.showTwoButtonDialog(ActivitiesHelper.getInstance().getTopActivity(),
                                PetStringUtil.getString(R.string.pet_text_716),
                                PetStringUtil.getString(R.string.pet_text_550),
                                PetStringUtil.getString(R.string.pet_text_802),
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        AccountInfoActivity.launch(topActivity);
                                    }
                                },
                                null);
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Same check as the avatar listener, for use outside touch handling. True tells the caller to
     * stop because the dialog is shown; false means the account needs no update or no activity is
     * available.
     */
    public static boolean interceptAvatar() {
        Account account = AccountManager.getInstance().getLoginAccount();
        if (account.isNeedCheckVistor() && account.isNeedUpdateInfo()) {
            DialogUtils dialogUtils = new DialogUtils();
            final Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
            if (topActivity == null) {
                return false;
            }
            dialogUtils.showTwoButtonDialog(ActivitiesHelper.getInstance().getTopActivity(),
                    PetStringUtil.getString(R.string.pet_text_716),
                    PetStringUtil.getString(R.string.pet_text_550),
                    PetStringUtil.getString(R.string.pet_text_802),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            AccountInfoActivity.launch(topActivity);
                        }
                    },
                    null);
            return true;
        }
        return false;
    }


    /**
     * Returns true for every visitor, even when no top activity is available to launch
     * StartActivity from.
     */
    public static boolean interceptVistor() {
        Account account = AccountManager.getInstance().getLoginAccount();
        if (account.isVistor()) {
            Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
            if (topActivity != null) {
                StartActivity.launch(topActivity);
            }
            return true;
        }
        return false;
    }
}
