/*
 * A row of liker avatars sized to the screen width, ending in a count box. A static block works
 * out how many 24dp avatars fit across the screen. initView inflates that many avatars tagged
 * 0..n-1 plus a TextView tagged n. bindData shows the likers it has and hides unused slots. When
 * the like count exceeds what fits, it gives the last one or two slots to the count box, which
 * opens the full likes list.
 */
package callara.client.android.petstar.ui.dynamic.choice.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.DynamicLikesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class ChoiceDynamicLikeListView extends LinearLayout {
    /**
     * Computed once, at class load, from the application context's screen width, and shared by
     * every instance.
     */
    public static int sLikeItemMaxNum;
    public static int sLikeItemWidth;
    public static int sLikeItemHeight;
    public static int sLikeDividerWidth;//分割线宽度

    static{
        // Each slot needs 28dp, a 24dp avatar plus a 4dp gap, across the screen width minus 48dp.
        // Example: a 1080 px screen at 3x density gives (1080-144)/84 = 11, plus 1 = 12 slots.
        sLikeItemMaxNum = (ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 48)) / (ScreenUtils.dp2px(BaseApplication.app, 28)) + 1;
        sLikeItemWidth = ScreenUtils.dp2px(BaseApplication.app, 24);
        sLikeItemHeight = sLikeItemWidth;
        // Stretches the gaps to fill the row. Continuing the example, 936/11 = 85 px per step
        // minus a 72 px avatar leaves a 13 px gap.
        sLikeDividerWidth = (ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 48)) / (sLikeItemMaxNum-1) - ScreenUtils.dp2px(BaseApplication.app, 24);
    }

    public ChoiceDynamicLikeListView(Context context) {
        super(context);
        initView();
    }

    public ChoiceDynamicLikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // Tags 0..max-1 let bindData find each slot with findViewWithTag.
        for (int i = 0; i < sLikeItemMaxNum; i++) {
            UserAvatarView avatarView = (UserAvatarView) layoutInflater.inflate(R.layout.dynamic_model_like_item, this, false);
            LinearLayout.LayoutParams layoutParams = (LayoutParams) avatarView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LayoutParams(sLikeItemWidth, sLikeItemHeight);
            } else {
                layoutParams.width = sLikeItemWidth;
                layoutParams.height = sLikeItemHeight;
            }
            if(i != sLikeItemMaxNum){
                layoutParams.rightMargin = sLikeDividerWidth;
            }
            avatarView.setLayoutParams(layoutParams);
            addView(avatarView);
            avatarView.setTag(i);
        }

        addMoreView();
    }

    private void addMoreView() {
        TextView moreLikesView = new TextView(getContext());
        moreLikesView.setLayoutParams(new LayoutParams(sLikeItemWidth, sLikeItemHeight));
        addView(moreLikesView);
        // Tagged one past the last avatar index, so its lookup never collides with an avatar.
        moreLikesView.setTag(sLikeItemMaxNum);
        moreLikesView.setPadding(0, 0, 0, 0);
        moreLikesView.setTextSize(11);
        moreLikesView.setGravity(Gravity.CENTER);
    }

    public void bindData(final Activity activity, final DynamicBean dynamicBean, boolean isFullScreenMode) {
        // Counts over 99 get a double-width count box, which costs one more avatar slot.
        boolean isMuchLike = dynamicBean.getLikeCount() > 99 ? true : false;
        int maxLikesView = sLikeItemMaxNum - (isMuchLike?1:0);

        // dynamicBean and its likes list must be non-null; size() is called on the list directly.
        final List<UserBean> likes = dynamicBean.getLikes();
        int realLikesCount = likes.size();

        // Example with 12 slots: 50 likes shows avatars 0..10 and the count box in slot 11; 150
        // likes shows 0..9 and a double box over slots 10 and 11; 5 likes shows 0..4 and hides the
        // rest.
        boolean hasMoreLikes = dynamicBean.getLikeCount() > sLikeItemMaxNum - 1;

        int showLikesCount = hasMoreLikes? maxLikesView - 1 : maxLikesView;

        // Slots with index at or above showLikesCount are left untouched here; the branch below
        // hides the one or two it replaces.
        for (int i = 0; i < showLikesCount; i++) {
            UserAvatarView userAvatarView = findViewWithTag(i);
            // The likes list may hold fewer users than the like count, so slots beyond the list
            // are hidden.
            if (i < realLikesCount) {
                final UserBean user = likes.get(i);
                userAvatarView.setVisibility(View.VISIBLE);
                UserBean userBean = likes.get(i);
                if(isFullScreenMode) {
                    userAvatarView.showUser(userBean);
                }else{
                    userAvatarView.showUser(userBean, ImageRequest.RequestLevel.DISK_CACHE, false);
                }
                userAvatarView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        if (activity != null) {
                            UserSpaceActivity.launch(activity, user.uid, user);
                        }
                    }
                });
            } else {
                userAvatarView.setVisibility(View.GONE);
            }
        }

        TextView moreLikesView = findViewWithTag(sLikeItemMaxNum);
        if (hasMoreLikes) {
            UserAvatarView lastAvatarView = findViewWithTag(sLikeItemMaxNum -1);
            UserAvatarView lastSecondView = findViewWithTag(sLikeItemMaxNum -2);
            lastAvatarView.setVisibility(View.GONE);
            moreLikesView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (activity != null) {
                        DynamicLikesActivity.launch(activity, dynamicBean.getUser().uid,
                                dynamicBean.getDynamicType(), dynamicBean.getId());
                        //点赞－更多
                        UmengStatistics.addStatisticEvent(UmengStatistics.MOMENT_SHARE_DETAIL_MORE_LIKE_LIST);
                    }
                }
            });
            moreLikesView.setVisibility(View.VISIBLE);
            String count;
            // Counts of seven or more digits are capped to "999999+".
            if (String.valueOf(dynamicBean.getLikeCount()).length() > 6) {
                count = "999999+";
            } else {
                count = String.valueOf(dynamicBean.getLikeCount());
            }
            moreLikesView.setText(count);
            moreLikesView.setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more));
            if(isMuchLike) {
                // Two avatar widths plus 4dp, covering the two slots hidden for it.
                moreLikesView.getLayoutParams().width = sLikeItemWidth * 2 + ScreenUtils.dp2px(getContext(), 4);
                moreLikesView.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app,
                        R.drawable.selector_corners_stroke_gray_share_like_bg));
                lastSecondView.setVisibility(View.GONE);
            }else{
                moreLikesView.getLayoutParams().width = sLikeItemWidth;
                moreLikesView.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app,
                        R.drawable.selector_corners_stroke_gray_share_like_bg));
                // Shows the second-to-last slot again in case an earlier bindData with over 99
                // likes hid it.
                lastSecondView.setVisibility(View.VISIBLE);
            }
        } else {
            moreLikesView.setVisibility(View.GONE);
        }

        // The whole row is hidden when the likes list is empty, whatever the like count says.
        setVisibility(realLikesCount > 0 ? View.VISIBLE : View.GONE);
    }
}
