/*
 * Shows one app's icon, name, developer and scrollable introduction in a full-screen popup built
 * once per activity. Each show call rebinds the views and click handlers to the given app. The
 * done button either closes the window, for an installed app, or hands the window and app to an
 * OnDoneListener. Tapping the background also closes the window.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.bean.AppBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import dravidor.client.android.R;

public class AppSummaryWindow {

    private View mContentView;
    private RelativeLayout mPannel;
    private PopupWindow mPopupWindow;
    private TextView mDoneView;

    private FrescoImageView mIcon;
    private TextView mTitleView;
    private TextView mDeveloperView;
    private TextView mSummaryView;

    private AppBean mLastAppBean;
    private OnDoneListener mOnDoneListener;

    /**
     * The layout is inflated without a parent and wrapped in a focusable full-screen popup that
     * ignores outside touches. Views are looked up once and reused by every show call.
     */
    public AppSummaryWindow(Activity activity) {
        mContentView = LayoutInflater.from(activity).inflate(R.layout.app_summary_dialog, null);
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mPannel = (RelativeLayout) mContentView.findViewById(R.id.pannel);
        mIcon = (FrescoImageView) mContentView.findViewById(android.support.v4.R.id.icon);
        mTitleView = (TextView) mContentView.findViewById(android.support.v4.R.id.title);
        mDeveloperView = (TextView) mContentView.findViewById(R.id.developer);
        mSummaryView = (TextView) mContentView.findViewById(R.id.summary);
        mDoneView = (TextView) mContentView.findViewById(R.id.done);
    }

    /**
     * appBean must not be null, because its fields are read at once. The app and listener are
     * stored in fields that the button handler reads at tap time, so they always reflect the
     * latest show.
     */
    public void show(View view, final AppBean appBean, final OnDoneListener onDoneListener) {
        mLastAppBean = appBean;
        mOnDoneListener = onDoneListener;

        mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(appBean.icon)));

        mTitleView.setText(appBean.name);
        mDeveloperView.setText(appBean.developer);

        // Lets a long introduction scroll inside its text view.
        mSummaryView.setMovementMethod(new ScrollingMovementMethod());
        mSummaryView.setText(appBean.introduce);

        // Setting a click listener, even null, makes the panel clickable, so taps on the panel
        // stop there instead of reaching the dismissing background handler.
        mPannel.setOnClickListener(null);
        mContentView.setOnClickListener(new OnNotFastClickListener() {

                    @Override
                    public void onSafeClickNotFast(View v) {
                        dismiss();
                    }
                });
        // An installed app gets a button that only dismisses. Otherwise the button calls the
        // listener and leaves the window open unless the listener dismisses it.
        if (appBean.isInstall) {
            mDoneView.setText(PetStringUtil.getString(R.string.pet_text_1219));
            mDoneView.setOnClickListener(new OnNotFastClickListener() {

                        @Override
                        public void onSafeClickNotFast(View v) {
                            dismiss();
                        }
                    });
        } else {
            mDoneView.setText(PetStringUtil.getString(R.string.pet_text_538));
            mDoneView.setOnClickListener(new OnNotFastClickListener() {

                        @Override
                        public void onSafeClickNotFast(View v) {
                            if (mOnDoneListener != null) {
                                mOnDoneListener.onDone(AppSummaryWindow.this, mLastAppBean);
                            }
                        }
                    });
        }

        // If showing fails, the exception is printed and the window stays closed, though the views
        // and fields are already updated.
        try {
            mPopupWindow.showAsDropDown(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        // Has no effect before show or when already dismissed.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The window is passed in so the listener can dismiss it after handling the app.
     */
    public static interface OnDoneListener {
        void onDone(AppSummaryWindow appSummaryWindow, AppBean appBean);
    }
}
