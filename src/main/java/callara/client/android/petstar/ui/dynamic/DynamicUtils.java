/*
 * Static helpers for the dynamic screens. Two of them start a friend add or remove request through
 * UserController, register the returned controller with the given activity, and show the error
 * detail as a toast on failure. The third picks one of eighteen heart drawables at random.
 */
package callara.client.android.petstar.ui.dynamic;

import android.content.Context;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseActivity;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;

public class DynamicUtils {

    private DynamicUtils() {

    }
    public static void addAttentionRequest(BaseActivity activity,Account mPetStaruser,UserBean user, final Context mContext) {
        // The request is registered with the caller's activity rather than kept here. Success is
        // not handled, so this listener only surfaces failures.
        activity.registController(UserController.getInstance().addFriend(mPetStaruser, user, new Listener<Boolean>() {

            @Override
            public void onError(Controller controller, ClientException exception) {
                ToastUtils.show(mContext, exception.getDetail());
            }
        }));
    }

    public static void cancelFriendRelationRequest(BaseActivity activity,Account mPetStaruser,UserBean user, final Context mContext) {
        activity.registController(UserController.getInstance().delFriend(mPetStaruser, user, new Listener<Boolean>() {

            @Override
            public void onError(Controller controller, ClientException exception) {
                ToastUtils.show(mContext, exception.getDetail());
            }
        }));
    }

    public static int getRandomHeartImageResource() {
        int[] animResArray = new int[] {R.drawable.ic_like_1,R.drawable.ic_like_2,R.drawable.ic_like_3,
                R.drawable.ic_like_4,R.drawable.ic_like_5,R.drawable.ic_like_6,R.drawable.ic_like_7,
                R.drawable.ic_like_8,R.drawable.ic_like_9,R.drawable.ic_like_10,R.drawable.ic_like_11,
                R.drawable.ic_like_12,R.drawable.ic_like_13,R.drawable.ic_like_14,R.drawable.ic_like_15,
                R.drawable.ic_like_16,R.drawable.ic_like_17,R.drawable.ic_like_18};
        // Math.random()*18 lies in [0, 18), and Math.round then yields 0 to 18. The %18 folds 18
        // back to 0. For example, 17.6 rounds to 18 and becomes index 0, while 9.3 rounds to 9, so
        // the index always falls between 0 and 17.
        int value = (int) (Math.round(Math.random()*18)%18);
        if (value >= animResArray.length) {
            value = 0;
        }
        return animResArray[value];
    }
}
