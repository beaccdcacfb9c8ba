/*
 * Displays a user's avatar as a circular, square-ratio image with a small badge in the corner. The
 * showIcon and showUser calls store the user and the professional-type flag, then call setIcon and
 * setRightBottomIcon, which both read that shared state. setIcon rebuilds the rounding and
 * placeholders and picks a small or big image by width. setRightBottomIcon picks the badge
 * drawable from the VIP level. onMeasure sizes the badge again once a real width is known.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

public class UserAvatarView extends FrameLayout {
    private UserBean mUserBean;
    private FrescoImageView mAvatarView;
    private ImageView mVipIconView;
    /**
     * Levels 6 and 7 show the user VIP badge only while this is true; every show call resets it,
     * and showIcon and the one-argument showUser set it to true.
     */
    private boolean isShowProfessionalType = true;

    public UserAvatarView(Context context) {
        super(context);
        init();
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Skipped in the layout editor, so the child view fields stay null there.
     */
    private void init() {
        if (!isInEditMode()) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_user_avatar, this);
            mVipIconView = (ImageView) findViewById(R.id.vip_icon);
            mAvatarView = (FrescoImageView) findViewById(R.id.avatar);
            // A 1:1 aspect ratio keeps the image square, so the circle rounding draws a true
            // circle.
            mAvatarView.setAspectRatio(1.0f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isInEditMode()) {
            // This first sets the badge to 30% of the measured width, for example 30px for a 100px
            // view. setRightBottomIcon then resizes it with its own clamp for any level that shows
            // a badge.
            int vipWith = getMeasuredWidth() * 3 / 10;
            ViewGroup.LayoutParams params = mVipIconView.getLayoutParams();
            params.width = vipWith;
            params.height = vipWith;
            mVipIconView.setLayoutParams(params);

            setRightBottomIcon();
        }
    }

    public void showIcon(Uri iconUri) {
        // A null Uri becomes an empty string, so the image is cleared rather than left as before.
        showIcon(iconUri == null ? "" : iconUri.toString());
    }

    public void showIcon(String iconUrl) {
        // Clearing the user gives the plain circle without a border and hides the badge; the given
        // URL then replaces the Uri.EMPTY image that setIcon loads.
        mUserBean = null;
        isShowProfessionalType = true;
        setIcon(null);
        setRightBottomIcon();
        mAvatarView.setImageURI(iconUrl);
    }

    public void showUser(UserBean userBean) {
        mUserBean = userBean;
        isShowProfessionalType = true;
        setIcon(null);
        setRightBottomIcon();
    }

    public void showUser(UserBean userBean, boolean showProfessionalType) {
        mUserBean = userBean;
        isShowProfessionalType = showProfessionalType;
        setIcon(null);
        setRightBottomIcon();
    }

    public void showUser(UserBean userBean, ImageRequest.RequestLevel requestLevel, boolean showProfessionalType) {
        mUserBean = userBean;
        isShowProfessionalType = showProfessionalType;
        setIcon(requestLevel);
        setRightBottomIcon();
    }

    /**
     * A null request level falls back to FULL_FETCH, so the shorter overloads always fetch fully.
     */
    private void setIcon(ImageRequest.RequestLevel requestLevel) {
        if (requestLevel == null) {
            requestLevel = ImageRequest.RequestLevel.FULL_FETCH;
        }
        int vipLevel = mUserBean != null ? mUserBean.getVipLevel() : 0;
        // Only level 1 gets a 2dp inset and a 1dp border in the ffb422 colour resource. Every
        // other level, including 0 for no user, gets a borderless circle.
        if (vipLevel == 1) {
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            roundingParams.setPadding(ScreenUtils.dp2px(getContext(), 2));
            roundingParams.setBorder(ContextCompat.getColor(getContext(), R.color.ffb422), ScreenUtils.dp2px(getContext(), 1));
            mAvatarView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_persion_small, ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_persion_small, ScalingUtils.ScaleType.FOCUS_CROP, roundingParams);
        } else {
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            roundingParams.setPadding(0);
            mAvatarView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_persion_small, ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_persion_small, ScalingUtils.ScaleType.FOCUS_CROP, roundingParams);
        }

        if(mUserBean == null) {
            mAvatarView.setImageURI(Uri.EMPTY);
        } else if(getWidgetWith() < ScreenUtils.dp2px(BaseApplication.app, 40)){
            mAvatarView.setImageURI(mUserBean.getSmallIconUri(), requestLevel);
        } else {
            mAvatarView.setImageURI(mUserBean.getBigIconUri(), requestLevel);
        }
    }

    private void setRightBottomIcon() {
        int vipLevel = mUserBean != null ? mUserBean.getVipLevel() : 0;
        // Levels 1, 3 and 4 always show the VIP badge, and 6 and 7 show it only when professional
        // type is on. Level 2 shows the expert badge, level 5 the hot badge, and any other level
        // hides the badge.
        if (vipLevel == 1 || vipLevel == 3 || vipLevel == 4 || (vipLevel == 6 && isShowProfessionalType) || (vipLevel == 7 && isShowProfessionalType)) {
            mVipIconView.setImageResource(R.drawable.user_vip_icon);
        } else if (vipLevel == 2) {
            mVipIconView.setImageResource(R.drawable.expert_vip_icon);
        } else if (vipLevel == 5) {
            mVipIconView.setImageResource(R.drawable.user_hot_icon);
        } else {
            mVipIconView.setVisibility(GONE);
            return;
        }
        // Only positive levels that set a drawable above reach here to resize the badge and make
        // it visible.
        if (vipLevel > 0) {
            ViewGroup.LayoutParams layoutParams = mVipIconView.getLayoutParams();
            if (layoutParams != null) {
                // The badge is 40% of the view width, held between 8dp and 16dp. For example, a
                // 100px width gives 40px, which is lowered to 16dp's pixel size if that is
                // smaller.
                int width = (int) (getWidgetWith() * 0.4f);
                width = Math.min(Math.max(width, ScreenUtils.dp2px(getContext(), 8)), ScreenUtils.dp2px(getContext(), 16));
                layoutParams.width = width;
                layoutParams.height = width;
                mVipIconView.setLayoutParams(layoutParams);
            }
            mVipIconView.setVisibility(VISIBLE);
        }
    }

    /**
     * An explicit positive layout width wins. MATCH_PARENT and WRAP_CONTENT are negative
     * constants, so they fall back to the measured width, which is 0 until measured.
     */
    private int getWidgetWith() {
        int avatarWith;
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (layoutParams != null && layoutParams.width > 0) {
            avatarWith = layoutParams.width;
        } else {
            avatarWith = getMeasuredWidth();
        }
        return avatarWith;
    }
}
