/*
 * Shows up to three comments of a feed item as styled text rows. The rows are built once when the
 * view is created and tagged with their index. bindData finds each row by that tag and either
 * fills it from the item's review list or hides it. Each commenter name, and the mentioned user's
 * name in a reply, is a clickable span that opens that user's space. Tapping the row itself opens
 * the post's detail screen aimed at that commenter, unless an intercept check stops it.
 */
package callara.client.android.petstar.ui.dynamic.choice.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.ChoiceDynamicReviewBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

public class ChoiceDynamicReviewListView extends LinearLayout {

    /**
     * Upper bound of the row loop in bindData. Because the field is static, changing it affects
     * every instance at once.
     */
    public static int mReviewItemMaxNum = 3;

    public ChoiceDynamicReviewListView(Context context) {
        super(context);
        initLayout();
    }

    public ChoiceDynamicReviewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * Creates a fixed pool of three rows up front, so binding only changes text, listeners and
     * visibility and never adds or removes views. Each row gets 12dp left and right margins, an
     * 8dp bottom margin and no top margin.
     */
    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int index = 0; index < 3; index++) {
            PetstarTextView reviewView = (PetstarTextView) inflater.inflate(R.layout.dynamic_model_review_item, this, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int lrMargin = ScreenUtils.dp2px(getContext(), 12.f);
            int bMargin = ScreenUtils.dp2px(getContext(), 8.f);
            lp.setMargins(lrMargin,0, lrMargin, bMargin);
            reviewView.setLayoutParams(lp);
            addView(reviewView);
            // The tag is the autoboxed Integer index. findViewWithTag matches tags with equals, so
            // bindData can find each row by its int loop index.
            reviewView.setTag(index);
        }
    }

    /**
     * Each row is made VISIBLE first, so a row hidden by an earlier bind shows again when the view
     * is reused for an item with more reviews. For example, with 2 reviews, rows 0 and 1 are
     * filled and row 2 becomes GONE. With a null review list, every row is GONE.
     */
    public void bindData(final Activity activity, final DynamicBean dynamicBean) {
        List<ChoiceDynamicReviewBean> reviewBeans = dynamicBean.getReviews();
        for (int index = 0; index < mReviewItemMaxNum; index++) {
            final PetstarTextView reviewView = (PetstarTextView) findViewWithTag(index);
            reviewView.setVisibility(VISIBLE);
            if (reviewBeans != null && index < reviewBeans.size()) {
                final ChoiceDynamicReviewBean dynamicReviewBean = reviewBeans.get(index);
                String user = StringUtils.filterNewline(dynamicReviewBean.user.getDisplayName());
                // Type 2 with a non-null atUser renders "user", the pet_text_186 string, then
                // "atUser : content". Any other case, including type 2 with a null atUser, renders
                // only "user : content".
                if (dynamicReviewBean.type == 2 && dynamicReviewBean.atUser != null) {
                    String actUser = StringUtils.filterNewline(dynamicReviewBean.atUser.getDisplayName());
                    SimplifySpanBuild spanBuild = new SimplifySpanBuild();
                    // Each name span gets its own UserClickSpan bound to that user. Its color
                    // comes from the skin manager, with the R.color resource as the fallback.
                    spanBuild.append(new SpecialTextUnit(user).
                            setClickableUnit(new SpecialClickableUnit(reviewView, new UserClickSpan(activity, dynamicReviewBean.user))).
                            setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more",R.color.skin_share_review_name_more)));
                    spanBuild.append(PetStringUtil.getString(R.string.pet_text_186));
                    spanBuild.append(new SpecialTextUnit(actUser).
                            setClickableUnit(new SpecialClickableUnit(reviewView, new UserClickSpan(activity, dynamicReviewBean.atUser))).
                            setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more",R.color.skin_share_review_name_more)));
                    spanBuild.append(" : " + dynamicReviewBean.content);
                    reviewView.setText(spanBuild.build());
                } else {
                    SimplifySpanBuild spanBuild = new SimplifySpanBuild();
                    spanBuild.append(new SpecialTextUnit(user).
                            setClickableUnit(new SpecialClickableUnit(reviewView, new UserClickSpan(activity, dynamicReviewBean.user))).
                            setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more",R.color.skin_share_review_name_more)));
                    spanBuild.append(" : " + dynamicReviewBean.content);
                    reviewView.setText(spanBuild.build());
                }
                // A new listener is set on every bind, so it always captures the review now shown
                // in this row. The visitor check and the avatar check run first, and either one
                // can cancel navigation. Dynamic types other than TYPE_DYNAMIC and TYPE_MOMMENT do
                // nothing on click.
                reviewView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View view) {
                        if (InterceptUtils.interceptVistor()) {
                            return;
                        }

                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }

                        if (dynamicBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                            ShareDetailActivity.launchToCommentUser(activity,dynamicBean.getId(), dynamicReviewBean.user, dynamicReviewBean.id);
                        } else if (dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                            MomentsPostDetailActivity.launchToCommentUser(activity, dynamicBean.getId(), dynamicReviewBean.user, dynamicReviewBean.id);
                        }
                    }
                });
            } else {
                // The hidden row keeps its old text and listener; it is only taken out of layout.
                reviewView.setVisibility(GONE);
            }
        }
    }


    /**
     * Span listener that opens the captured user's space, passing both the uid and the full
     * UserBean.
     */
    private class UserClickSpan extends OnClickableSpanListener {
        private UserBean userBean;
        private Activity activity;
        public UserClickSpan(Activity activity,UserBean userBean) {
            this.userBean=userBean;
            this.activity = activity;
        }
        @Override
        public void onSafeClickNotFast(TextView textView, String clickString) {
            UserSpaceActivity.launch(activity, userBean.uid, userBean);
        }
    }

}
