/*
 * Shows and dismisses dialogs built with the MaterialDialogs library for an Activity, keeping a
 * reference to only the most recent one. Each public show method ignores a null activity and posts
 * a Runnable to the MainThreadExecutor. Inside that Runnable, a destroyed activity only clears the
 * stored dialog. Otherwise, the previous dialog is closed through dismissDialogSync, and a new one
 * is built with DraviDorDialogBuilder, shown and stored in mMaterialDialog. The progress setter,
 * dismissDialog and isDialogShowing all work on that same stored reference, so each show call
 * replaces what an earlier call put on screen.
 */
package callara.client.android.uilibrary.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.executor.MainThreadExecutor;

/**
 * Each instance tracks its own dialog, so two DialogUtils objects never dismiss or update each
 * other's dialogs. Code that must keep a single dialog on screen across callers has to share one
 * instance.
 */
public class DialogUtils {

    /**
     * Holds the dialog most recently shown by this instance, or null after a destroyed activity
     * was seen or after dismissDialogSync closed it. It can still point at a dialog the user has
     * already closed, because it is reset to null only by a destroyed-activity check or by
     * dismissDialogSync after a successful dismiss.
     */
    private MaterialDialog mMaterialDialog;

    /**
     * Shows a spinner-style dialog with progress(true, 0), which is the indeterminate mode in
     * MaterialDialogs; isCancelable decides whether the user can cancel it. With a null activity
     * the call does nothing, and nothing is built until the posted Runnable runs on the main
     * thread.
     */
    public void showProgressDialog(final Activity activity, final CharSequence content, final boolean isCancelable) {
        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The activity is checked again inside the Runnable because it can be
                    // destroyed between posting and running. In that case no dialog is shown, and
                    // the stored reference is dropped instead.
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        // The previous dialog must be closed before the field is overwritten. Once
                        // the new dialog is stored, the old one has no reference left through
                        // which this class could dismiss it.
                        dismissDialogSync(activity);
                        // show() returns the displayed dialog, which becomes the tracked dialog
                        // for later dismiss, progress and isDialogShowing calls.
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .content(content)
                                    .cancelable(isCancelable)
                                    .progress(true, 0).show();
                    }
                }
            });
        }
    }

    /**
     * Shows the same spinner dialog as above but with the library's default cancel setting. It
     * also attaches a listener that runs whenever the dialog is dismissed, including when
     * dismissDialogSync or a later show call closes it.
     */
    public void showProgressDialog(final Activity activity, final CharSequence content, final DialogInterface.OnDismissListener dismissListener) {
        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .content(content)
                                    .dismissListener(dismissListener)
                                    .progress(true, 0).show();
                    }
                }
            });
        }
    }

    /**
     * Like the variant above, but canceledOnTouchOutside decides whether a tap outside the dialog
     * cancels it; the dismiss listener is kept.
     */
    public void showProgressDialog(final Activity activity, final CharSequence content, final boolean canceledOnTouchOutside, final DialogInterface.OnDismissListener dismissListener) {
        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .content(content)
                                    .canceledOnTouchOutside(canceledOnTouchOutside)
                                    .dismissListener(dismissListener)
                                    .progress(true, 0).show();
                    }
                }
            });
        }
    }

    /**
     * Builds the dialog with progress(false, 100), which in MaterialDialogs means a determinate
     * bar with a maximum of 100. setIndeterminateProgressDialog can update only this kind of
     * dialog, because it skips dialogs in indeterminate mode.
     */
    public void showIndeterminateProgressDialog(final Activity activity, final CharSequence content, final boolean isCancelable) {
        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .content(content)
                                    .cancelable(isCancelable)
                                    .progress(false, 100).show();
                    }
                }
            });
        }
    }

    /**
     * Shows the same bar with a maximum of 100, but with a dismiss listener instead of a
     * cancelable flag.
     */
    public void showIndeterminateProgressDialog(final Activity activity, final CharSequence content, final DialogInterface.OnDismissListener dismissListener) {
        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .content(content)
                                    .dismissListener(dismissListener)
                                    .progress(false, 100).show();
                    }
                }
            });
        }
    }

    /**
     * Moves the bar of the tracked dialog on the main thread, but only if a dialog is stored and
     * it is not in indeterminate mode. In every other case the call has no effect, except that a
     * destroyed activity clears the reference.
     */
    public void setIndeterminateProgressDialog(final Activity activity, final int progress) {
        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else if (mMaterialDialog != null && !mMaterialDialog.isIndeterminateProgress()) {
                        try {
                            // The requested value is clamped into the range 0 to the dialog's own
                            // maximum. With a maximum of 100, a request of 150 becomes 100, -5
                            // becomes 0 and 42 stays 42.
                            mMaterialDialog.setProgress(Math.min(mMaterialDialog.getMaxProgress(), Math.max(0, progress)));
                        } catch (Exception e) {
                            // Any exception from reading the maximum or setting the progress is
                            // only printed. The caller gets no signal that the update was lost.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows a one-button dialog with body text and a positive button whose tap runs
     * buttonCallback. The cancel behaviour is left at the library default.
     */
    public void showOneButtonDialog(
            final Activity activity,
            final CharSequence content,
            final CharSequence positiveText,
            final MaterialDialog.SingleButtonCallback buttonCallback) {

        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .content(content)
                                    .positiveText(positiveText)
                                    .onPositive(buttonCallback).show();
                    }
                }
            });
        }
    }

    /**
     * Same one-button dialog, but the cancleable flag decides whether the user can close it
     * without pressing the button.
     */
    public void showOneButtonDialog(
            final Activity activity,
            final CharSequence content,
            final CharSequence positiveText,
            final boolean cancleable,
            final MaterialDialog.SingleButtonCallback buttonCallback) {

        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .content(content)
                                    .cancelable(cancleable)
                                    .positiveText(positiveText)
                                    .onPositive(buttonCallback).show();
                    }
                }
            });
        }
    }

    /**
     * One-button dialog that also shows a title above the body text.
     */
    public void showOneButtonDialog(
            final Activity activity,
            final CharSequence title,
            final CharSequence content,
            final CharSequence positiveText,
            final MaterialDialog.SingleButtonCallback buttonCallback) {

        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .title(title)
                                    .content(content)
                                    .positiveText(positiveText)
                                    .onPositive(buttonCallback).show();
                    }
                }
            });
        }
    }

    /**
     * Titled one-button dialog forced to cancelable(false), so back presses and outside taps do
     * not close it. Code can still close it through dismissDialog or a later show call on this
     * instance.
     */
    public void showOneButtonNoCancelDialog(
            final Activity activity,
            final CharSequence title,
            final CharSequence content,
            final CharSequence positiveText,
            final MaterialDialog.SingleButtonCallback buttonCallback) {

        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .title(title)
                                    .content(content)
                                    .cancelable(false)
                                    .positiveText(positiveText)
                                    .onPositive(buttonCallback).show();
                    }
                }
            });
        }
    }

    /**
     * Two-button dialog with a title and no body text. Each button runs its own callback.
     */
    public void showTwoButtonDialog(
            final Activity activity,
            final CharSequence title,
            final CharSequence positiveText,
            final CharSequence negativeText,
            final MaterialDialog.SingleButtonCallback positiveButtonCallback,
            final MaterialDialog.SingleButtonCallback negativeButtonCallback) {

        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .title(title)
                                    .positiveText(positiveText)
                                    .negativeText(negativeText)
                                    .onPositive(positiveButtonCallback)
                                    .onNegative(negativeButtonCallback).show();

                    }
                }
            });
        }
    }

    /**
     * Titled two-button dialog without body text that adds an explicit cancelable flag.
     */
    public void showTwoButtonDialog(
            final Activity activity,
            final CharSequence title,
            final CharSequence positiveText,
            final CharSequence negativeText,
            final boolean isCancelable,
            final MaterialDialog.SingleButtonCallback positiveButtonCallback,
            final MaterialDialog.SingleButtonCallback negativeButtonCallback) {

        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .title(title)
                                    .cancelable(isCancelable)
                                    .positiveText(positiveText)
                                    .negativeText(negativeText)
                                    .onPositive(positiveButtonCallback)
                                    .onNegative(negativeButtonCallback).show();

                    }
                }
            });
        }
    }

    /**
     * Titled two-button dialog where the single buttonColorRes color resource is applied to both
     * the negative and positive buttons, so they always share one color.
     */
    public void showTwoButtonDialog(
            final Activity activity,
            final CharSequence title,
            final CharSequence positiveText,
            final CharSequence negativeText,
            final int buttonColorRes,
            final MaterialDialog.SingleButtonCallback positiveButtonCallback,
            final MaterialDialog.SingleButtonCallback negativeButtonCallback) {

        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .title(title)
                                    .negativeColorRes(buttonColorRes)
                                    .positiveColorRes(buttonColorRes)
                                    .positiveText(positiveText)
                                    .negativeText(negativeText)
                                    .onPositive(positiveButtonCallback)
                                    .onNegative(negativeButtonCallback).show();
                    }
                }
            });
        }
    }

    /**
     * Two-button dialog that shows body text instead of a title.
     */
    public void showTwoBtnDialog(
            final Activity activity,
            final CharSequence content,
            final CharSequence positiveText,
            final CharSequence negativeText,
            final MaterialDialog.SingleButtonCallback positiveButtonCallback,
            final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .content(content)
                                    .positiveText(positiveText)
                                    .negativeText(negativeText)
                                    .onPositive(positiveButtonCallback)
                                    .onNegative(negativeButtonCallback).show();
                    }
                }
            });
        }
    }

    /**
     * Same as the content-only two-button dialog, with contentGravity setting how the body text is
     * aligned.
     */
    public void showTwoBtnDialog(
            final Activity activity,
            final CharSequence content,
            final GravityEnum contentGravity,
            final CharSequence positiveText,
            final CharSequence negativeText,
            final MaterialDialog.SingleButtonCallback positiveButtonCallback,
            final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .content(content)
                                    .contentGravity(contentGravity)
                                    .positiveText(positiveText)
                                    .negativeText(negativeText)
                                    .onPositive(positiveButtonCallback)
                                    .onNegative(negativeButtonCallback).show();
                    }
                }
            });
        }
    }

    /**
     * Content-only two-button dialog that also reports dismissal through dismissListener, whatever
     * closes it: a button, the user, or this class replacing or dismissing it.
     */
    public void showTwoBtnDialog(
            final Activity activity,
            final CharSequence content,
            final CharSequence positiveText,
            final CharSequence negativeText,
            final DialogInterface.OnDismissListener dismissListener,
            final MaterialDialog.SingleButtonCallback positiveButtonCallback,
            final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .content(content)
                                    .positiveText(positiveText)
                                    .negativeText(negativeText)
                                    .dismissListener(dismissListener)
                                    .onPositive(positiveButtonCallback)
                                    .onNegative(negativeButtonCallback).show();
                    }
                }
            });
        }
    }

    /**
     * Two-button dialog with both a title and body text.
     */
    public void showTwoButtonDialog(
            final Activity activity,
            final CharSequence title,
            final CharSequence content,
            final CharSequence positiveText,
            final CharSequence negativeText,
            final MaterialDialog.SingleButtonCallback positiveButtonCallback,
            final MaterialDialog.SingleButtonCallback negativeButtonCallback) {

        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .title(title)
                                    .content(content)
                                    .positiveText(positiveText)
                                    .negativeText(negativeText)
                                    .onPositive(positiveButtonCallback)
                                    .onNegative(negativeButtonCallback).show();

                    }
                }
            });
        }
    }

    /**
     * Two-button dialog with a title, body text and an explicit cancelable flag.
     */
    public void showTwoButtonDialog(
            final Activity activity,
            final CharSequence title,
            final CharSequence content,
            final CharSequence positiveText,
            final CharSequence negativeText,
            final boolean isCancelable,
            final MaterialDialog.SingleButtonCallback positiveButtonCallback,
            final MaterialDialog.SingleButtonCallback negativeButtonCallback) {

        if (activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new DraviDorDialogBuilder(activity)
                                    .title(title)
                                    .content(content)
                                    .positiveText(positiveText)
                                    .negativeText(negativeText)
                                    .cancelable(isCancelable)
                                    .onPositive(positiveButtonCallback)
                                    .onNegative(negativeButtonCallback).show();

                    }
                }
            });
        }
    }

    /**
     * Closes the tracked dialog and may be called from any thread. The destroyed check runs at
     * once on the caller's thread, while the actual dismiss is posted to the main thread.
     */
    public void dismissDialog(final Activity activity) {
        // For a destroyed activity, the reference is cleared right away on the calling thread, and
        // dismiss is never called on that dialog.
        if (Helper.isDestroyedActivity(activity)) {
            mMaterialDialog = null;
        } else {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    dismissDialogSync(activity);
                }
            });
        }
    }

    /**
     * Does the dismissing on the main thread for every show method and for dismissDialog. It
     * clears the field only after it has dismissed a visible dialog. A dialog the user already
     * closed keeps its reference until the next show call replaces it.
     */
    private void dismissDialogSync(Activity activity) {
        if (Helper.isDestroyedActivity(activity)) {
            mMaterialDialog = null;
        } else {
            try {
                // Checking isShowing first means that dismissing an already closed dialog, or
                // calling dismissDialog twice, does nothing.
                if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                    mMaterialDialog.dismiss();
                    // Clearing the field after dismiss lets the progress setter and
                    // isDialogShowing see that no dialog is tracked.
                    mMaterialDialog = null;
                }
            } catch (Exception e) {
                // If dismiss throws, the assignment to null above is skipped, so the field keeps
                // pointing at that dialog.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports whether the tracked dialog is visible, but only when called on the main thread. From
     * any other thread it returns false without reading the field, so that result says nothing
     * about the dialog.
     */
    public boolean isDialogShowing(Activity activity) {
        boolean isShowing = false;
        if (AndroidUtils.isMainThread()) {
            // A destroyed activity both clears the reference and yields false, the same cleanup
            // the other methods perform.
            if (Helper.isDestroyedActivity(activity)) {
                mMaterialDialog = null;
                isShowing = false;
            } else {
                // Reads the field as the posted Runnables last left it. A show or dismiss call
                // whose Runnable has not run yet is not reflected in the result.
                isShowing = (mMaterialDialog != null && mMaterialDialog.isShowing()) ? true : false;
            }
        }
        return isShowing;
    }
}
