/*
 * Builds its whole view tree in code once, in the constructor, and reuses it for every show. show
 * fills in the user row, hides the title or link line when it is empty, clears the message box and
 * binds send to the listener passed in that call. It then opens a full-screen focusable
 * PopupWindow centred over the anchor's screen. Send hands the trimmed message to the listener but
 * does not close the window itself, whereas cancel and dismiss close it. Both showing and
 * dismissing catch and print any exception.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;

import callara.client.android.library.bean.UserBean;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

/**
 * Window that confirms sharing a page to a user of the app: the user's avatar and name, the
 * page's title and link, a box for a message of one's own, and cancel / send. Send hands the
 * message typed to the listener, which dismisses the window.
 */
public class InsideSharePopWindow {

    private final Activity mActivity;
    /**
     * Created once in the constructor and shared by show and dismiss.
     */
    private PopupWindow mPopupWindow;

    private FrescoImageView mAvatarView;
    private TextView mNameView;
    private TextView mTitleView;
    private TextView mUrlView;
    private EditText mContentView;
    private TextView mSendView;

    public InsideSharePopWindow(Activity activity) {
        mActivity = activity;
        View contentView = initContentView();
        // full screen and focusable, so the message box can take input
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // Taps outside the panel land on the root FrameLayout, which has no click handler, so they
        // do not close the window.
        mPopupWindow.setOutsideTouchable(false);
        // A background drawable is set so the full-screen backdrop dims the page around the panel.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the centred panel and
        // message box stay in view.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private View initContentView() {
        // One 15 dp unit sets the panel padding, and half of it spaces the name, message box and
        // buttons.
        int padding = ScreenUtils.dp2px(mActivity, 15);
        FrameLayout root = new FrameLayout(mActivity);

        LinearLayout panel = new LinearLayout(mActivity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(padding, padding, padding, padding);
        GradientDrawable panelBackground = new GradientDrawable();
        panelBackground.setColor(ContextCompat.getColor(mActivity, R.color.white));
        panelBackground.setCornerRadius(ScreenUtils.dp2px(mActivity, 8));
        panel.setBackground(panelBackground);
        // taps on the panel stay on it
        panel.setClickable(true);

        LinearLayout userRow = new LinearLayout(mActivity);
        userRow.setOrientation(LinearLayout.HORIZONTAL);
        userRow.setGravity(Gravity.CENTER_VERTICAL);
        mAvatarView = new FrescoImageView(mActivity);
        // The avatar is circular and cropped to fill. The default picture, centred, serves as both
        // the placeholder and the failure image.
        mAvatarView.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_CROP, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER,
                R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER, 0, RoundingParams.asCircle());
        int avatarSize = ScreenUtils.dp2px(mActivity, 36);
        userRow.addView(mAvatarView, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        mNameView = newTextView(15, R.color.c464646);
        mNameView.setPadding(padding / 2, 0, 0, 0);
        // Width 0 with weight 1 gives the name all the row width left after the avatar.
        userRow.addView(mNameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(userRow);

        mTitleView = newTextView(15, R.color.c464646);
        // Long titles stop at two lines, while the link below is cut to one line with an ellipsis.
        mTitleView.setMaxLines(2);
        mTitleView.setPadding(0, padding, 0, 0);
        panel.addView(mTitleView);

        mUrlView = newTextView(12, R.color.c999999);
        mUrlView.setSingleLine(true);
        mUrlView.setEllipsize(TextUtils.TruncateAt.END);
        panel.addView(mUrlView);

        mContentView = new EditText(mActivity);
        mContentView.setTextSize(14);
        // The message box grows to at most three lines before it scrolls.
        mContentView.setMaxLines(3);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = padding / 2;
        panel.addView(mContentView, contentParams);

        LinearLayout buttons = new LinearLayout(mActivity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        TextView cancelView = newTextView(15, R.color.c999999);
        cancelView.setText(R.string.cancel);
        cancelView.setPadding(padding, padding / 2, padding, padding / 2);
        cancelView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Cancel only closes the window and never calls the share listener.
                dismiss();
            }
        });
        buttons.addView(cancelView);
        mSendView = newTextView(15, R.color.vi);
        mSendView.setText(R.string.pet_text_1172);
        // Send has no right padding, so its label lines up with the panel's inner edge.
        mSendView.setPadding(padding, padding / 2, 0, padding / 2);
        buttons.addView(mSendView);
        panel.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A 30 dp margin on each side keeps the centred panel away from the screen edges.
        int margin = ScreenUtils.dp2px(mActivity, 30);
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        panelParams.leftMargin = margin;
        panelParams.rightMargin = margin;
        root.addView(panel, panelParams);
        return root;
    }

    private TextView newTextView(int textSizeSp, int colorResId) {
        TextView textView = new TextView(mActivity);
        textView.setTextSize(textSizeSp);
        textView.setTextColor(ContextCompat.getColor(mActivity, colorResId));
        return textView;
    }

    /**
     * Shows the window over the screen of the anchor, filled for this user and page.
     */
    public void show(View anchor, UserBean userBean, String title, String url, final OnShareListener listener) {
        // With a null user, the avatar and name keep whatever the previous show set, because the
        // views are reused.
        if (userBean != null) {
            mAvatarView.setImageURI(userBean.getSmallIconUri());
            mNameView.setText(userBean.getDisplayName());
        }
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mUrlView.setText(url);
        mUrlView.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        // Clears any message left over from a previous show of the same reused views.
        mContentView.setText(null);
        // Send is bound again on every show so it reports to this call's listener. The window
        // stays open until that listener or cancel dismisses it.
        mSendView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (listener != null) {
                    // The message is trimmed, so an empty or blank box gives an empty string
                    // rather than null.
                    listener.onShare(InsideSharePopWindow.this, mContentView.getText().toString().trim());
                }
            }
        });
        // Showing can throw when the anchor's window is gone; the window then does not appear.
        try {
            mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        // Does nothing when the window is not showing, so a second call after closing has no
        // effect.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnShareListener {
        void onShare(InsideSharePopWindow window, String content);
    }
}
