/*
 * Builds its whole row in code: a 40dp avatar, a weighted text column with the name and time, and
 * a follow text at the end, with the 12dp padding reused for spacing. Clicks on the avatar or the
 * text column go to onClickShareTitle, and clicks on the follow text go to onClickAttention. Both
 * pass through OnNotFastClickListener and reach the listener only when one is set. setup fills the
 * views from a ShareBean and decides whether the follow text is shown.
 */
package callara.client.android.petstar.ui.dynamic.share.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

/**
 * Head of a share's detail: the author's avatar, name and the time of the share, and a follow
 * button for authors the viewer does not follow yet.
 */
public class ShareDetailTitleView extends LinearLayout {

    public interface OnShareTitleViewListener {
        void onClickShareTitle(View v);

        void onClickAttention(View v);
    }

    private final UserAvatarView mAvatarView;
    private final TextView mNameView;
    private final TextView mTimeView;
    private final TextView mAttentionView;
    /**
     * May be null or set at any time; the click handlers read it when the click happens, and
     * clicks are ignored while it is null.
     */
    private OnShareTitleViewListener mListener;

    public ShareDetailTitleView(Context context) {
        this(context, null);
    }

    public ShareDetailTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = ScreenUtils.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);

        mAvatarView = new UserAvatarView(context);
        int avatarSize = ScreenUtils.dp2px(context, 40);
        addView(mAvatarView, new LayoutParams(avatarSize, avatarSize));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        // Width 0 with weight 1 gives the column the space left between the avatar and the follow
        // text, so a long name cannot push the follow text out.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textParams.leftMargin = padding;
        addView(textLayout, textParams);

        mNameView = new TextView(context);
        mNameView.setTextSize(15);
        mNameView.setTextColor(Color.parseColor("#464646"));
        // Keeps a long name to one line.
        mNameView.setSingleLine(true);
        textLayout.addView(mNameView);

        mTimeView = new TextView(context);
        mTimeView.setTextSize(12);
        mTimeView.setTextColor(Color.parseColor("#999999"));
        textLayout.addView(mTimeView);

        mAttentionView = new TextView(context);
        mAttentionView.setTextSize(13);
        mAttentionView.setTextColor(Color.parseColor("#ff9a3c"));
        mAttentionView.setText(R.string.pet_text_339);
        // Half the padding vertically makes a wider than tall touch area around the text.
        mAttentionView.setPadding(padding, padding / 2, padding, padding / 2);
        addView(mAttentionView);

        // One listener is shared by the avatar and the text column, so both trigger the same
        // callback.
        OnNotFastClickListener titleClick = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onClickShareTitle(v);
                }
            }
        };
        mAvatarView.setOnClickListener(titleClick);
        textLayout.setOnClickListener(titleClick);
        mAttentionView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onClickAttention(v);
                }
            }
        });
    }

    public void setShareTitleClickListener(OnShareTitleViewListener listener) {
        mListener = listener;
    }

    public void setup(ShareBean shareBean) {
        // A null bean leaves whatever a previous setup showed.
        if (shareBean == null) {
            return;
        }
        UserBean user = shareBean.user;
        // Without a user, the avatar and name keep their previous contents, while the time and
        // follow text are still updated.
        if (user != null) {
            mAvatarView.showUser(user);
            mNameView.setText(user.getDisplayName());
        }
        // A createTime of 0 or less shows no time.
        mTimeView.setText(shareBean.createTime > 0 ? PetTimeUtils.timeFormat(shareBean.createTime) : "");
        // No follow button for the viewer's own shares or authors already followed.
        boolean isMe = user != null && user.uid == AccountManager.getInstance().getLoginAccount().getUid();
        // e.g. a user whose uid equals the logged-in uid gets GONE, and another user not yet
        // followed gets VISIBLE; a null user also hides the follow text.
        mAttentionView.setVisibility(user == null || isMe || user.isAttentionOrFriend() ? GONE : VISIBLE);
    }
}
