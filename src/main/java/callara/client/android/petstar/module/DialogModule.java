/*
 * Wraps DialogUtils so a module owner can show dialogs without passing an activity: every method
 * looks up the activity from the ModuleManager at call time and forwards its arguments unchanged.
 * The module keeps no dialog state of its own; whether a dialog is showing and which one
 * dismissDialog closes are both answered by the shared DialogUtils. Overloads differ only in which
 * optional pieces they pass: a title, a cancel flag, a dismiss listener, a content gravity or a
 * button colour.
 */
package callara.client.android.petstar.module;

import android.content.DialogInterface;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.uilibrary.dialog.DialogUtils;

/**
 * The screen's dialogs: progress, one-button and two-button dialogs, all shown on the host
 * activity through one DialogUtils, which keeps the last dialog so dismissDialog closes it.
 */
public class DialogModule extends BaseModule {

    /**
     * Holds the owner, not the activity, so each call uses whatever activity the manager gives at
     * that moment.
     */
    private ModuleManager mModuleManager;
    /**
     * One instance per module, created with it; every show, dismiss and showing query goes through
     * it, so they all see the same last dialog.
     */
    private DialogUtils mDialogUtils = new DialogUtils();

    public DialogModule(ModuleManager moduleManager) {
        mModuleManager = moduleManager;
    }

    @Override
    public String getModuleName() {
        // Fixed name, like LocationModule's.
        return "DialogModule";
    }

    /**
     * A dialog left open would leak the finishing window, so it is closed here.
     */
    @Override
    public void onActivityFinish() {
        mDialogUtils.dismissDialog(mModuleManager.getActivity());
    }

    /**
     * Progress dialog with a message and a cancel flag; the next two overloads swap the flag for a
     * dismiss listener, or take a touch-outside flag together with a listener.
     */
    public void showProgressDialog(final CharSequence content, final boolean isCancelable) {
        mDialogUtils.showProgressDialog(mModuleManager.getActivity(), content, isCancelable);
    }

    public void showProgressDialog(final CharSequence content, final DialogInterface.OnDismissListener dismissListener) {
        mDialogUtils.showProgressDialog(mModuleManager.getActivity(), content, dismissListener);
    }

    public void showProgressDialog(final CharSequence content, final boolean canceledOnTouchOutside, final DialogInterface.OnDismissListener dismissListener) {
        mDialogUtils.showProgressDialog(mModuleManager.getActivity(), content, canceledOnTouchOutside, dismissListener);
    }

    /**
     * Indeterminate variants mirror the first two progress overloads.
     */
    public void showIndeterminateProgressDialog(final CharSequence content, final boolean isCancelable) {
        mDialogUtils.showIndeterminateProgressDialog(mModuleManager.getActivity(), content, isCancelable);
    }

    public void showIndeterminateProgressDialog(final CharSequence content, final DialogInterface.OnDismissListener dismissListener) {
        mDialogUtils.showIndeterminateProgressDialog(mModuleManager.getActivity(), content, dismissListener);
    }

    /**
     * progress is forwarded unchanged with the current activity; what it updates is decided by
     * DialogUtils.
     */
    public void setIndeterminateProgressDialog(final int progress) {
        mDialogUtils.setIndeterminateProgressDialog(mModuleManager.getActivity(), progress);
    }

    /**
     * One-button dialog with content only; the next overload adds a cancel flag and the one after
     * adds a title.
     */
    public void showOneButtonDialog(final CharSequence content, final CharSequence positiveText, final MaterialDialog.SingleButtonCallback buttonCallback) {
        mDialogUtils.showOneButtonDialog(mModuleManager.getActivity(), content, positiveText, buttonCallback);
    }

    public void showOneButtonDialog(final CharSequence content, final CharSequence positiveText, final boolean cancleable, final MaterialDialog.SingleButtonCallback buttonCallback) {
        mDialogUtils.showOneButtonDialog(mModuleManager.getActivity(), content, positiveText, cancleable, buttonCallback);
    }

    public void showOneButtonDialog(final CharSequence title, final CharSequence content, final CharSequence positiveText, final MaterialDialog.SingleButtonCallback buttonCallback) {
        mDialogUtils.showOneButtonDialog(mModuleManager.getActivity(), title, content, positiveText, buttonCallback);
    }

    /**
     * Same arguments as the titled one-button dialog, sent to DialogUtils' no-cancel variant.
     */
    public void showOneButtonNoCancelDialog(final CharSequence title, final CharSequence content, final CharSequence positiveText, final MaterialDialog.SingleButtonCallback buttonCallback) {
        mDialogUtils.showOneButtonNoCancelDialog(mModuleManager.getActivity(), title, content, positiveText, buttonCallback);
    }

    /**
     * With three texts, showTwoButtonDialog takes a title and no content, while showTwoBtnDialog
     * takes the content; picking the wrong family puts the message in the title.
     */
    public void showTwoButtonDialog(final CharSequence title, final CharSequence positiveText, final CharSequence negativeText, final MaterialDialog.SingleButtonCallback positiveButtonCallback, final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(), title, positiveText, negativeText, positiveButtonCallback, negativeButtonCallback);
    }

    /**
     * The fourth argument's type picks the overload: boolean here for cancelable, int below for a
     * button colour resource.
     */
    public void showTwoButtonDialog(final CharSequence title, final CharSequence positiveText, final CharSequence negativeText, final boolean isCancelable, final MaterialDialog.SingleButtonCallback positiveButtonCallback, final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(), title, positiveText, negativeText, isCancelable, positiveButtonCallback, negativeButtonCallback);
    }

    public void showTwoButtonDialog(final CharSequence title, final CharSequence positiveText, final CharSequence negativeText, final int buttonColorRes, final MaterialDialog.SingleButtonCallback positiveButtonCallback, final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(), title, positiveText, negativeText, buttonColorRes, positiveButtonCallback, negativeButtonCallback);
    }

    public void showTwoBtnDialog(final CharSequence content, final CharSequence positiveText, final CharSequence negativeText, final MaterialDialog.SingleButtonCallback positiveButtonCallback, final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        mDialogUtils.showTwoBtnDialog(mModuleManager.getActivity(), content, positiveText, negativeText, positiveButtonCallback, negativeButtonCallback);
    }

    /**
     * contentGravity is material-dialogs' GravityEnum and aligns the content text.
     */
    public void showTwoBtnDialog(final CharSequence content, final GravityEnum contentGravity, final CharSequence positiveText, final CharSequence negativeText, final MaterialDialog.SingleButtonCallback positiveButtonCallback, final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        mDialogUtils.showTwoBtnDialog(mModuleManager.getActivity(), content, contentGravity, positiveText, negativeText, positiveButtonCallback, negativeButtonCallback);
    }

    /**
     * The dismiss listener comes before the two button callbacks.
     */
    public void showTwoBtnDialog(final CharSequence content, final CharSequence positiveText, final CharSequence negativeText, final DialogInterface.OnDismissListener dismissListener, final MaterialDialog.SingleButtonCallback positiveButtonCallback, final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        mDialogUtils.showTwoBtnDialog(mModuleManager.getActivity(), content, positiveText, negativeText, dismissListener, positiveButtonCallback, negativeButtonCallback);
    }

    /**
     * Title and content with both buttons; the next overload adds a cancel flag.
     */
    public void showTwoButtonDialog(final CharSequence title, final CharSequence content, final CharSequence positiveText, final CharSequence negativeText, final MaterialDialog.SingleButtonCallback positiveButtonCallback, final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(), title, content, positiveText, negativeText, positiveButtonCallback, negativeButtonCallback);
    }

    public void showTwoButtonDialog(final CharSequence title, final CharSequence content, final CharSequence positiveText, final CharSequence negativeText, final boolean isCancelable, final MaterialDialog.SingleButtonCallback positiveButtonCallback, final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(), title, content, positiveText, negativeText, isCancelable, positiveButtonCallback, negativeButtonCallback);
    }

    /**
     * Same call onActivityFinish makes, available to the owner at any time.
     */
    public void dismissDialog() {
        mDialogUtils.dismissDialog(mModuleManager.getActivity());
    }

    /**
     * Lets a caller check for an open dialog before showing another.
     */
    public boolean isDialogShowing() {
        return mDialogUtils.isDialogShowing(mModuleManager.getActivity());
    }
}
