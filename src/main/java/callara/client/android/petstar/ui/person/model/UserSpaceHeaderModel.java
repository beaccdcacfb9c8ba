/*
 * Builds the full-width profile header of a user space from one UserInfoBean. The header holds a
 * two-page ViewPager. The left page shows the avatar, name, sex icon, level and city. The right
 * page shows a VIP or authentication line and the signature, and a circle indicator follows the
 * pages. The like, fans, follow and charm counters sit outside the pager. Taps on them and on the
 * left page go to an OnHeaderClickListener. The holder wires its views and the pager once in
 * bindView, and each bind then redraws text from mUserInfoBean, which setDetailInfo can replace
 * before the next bind.
 */
package callara.client.android.petstar.ui.person.model;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.me.EditSignActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.ScreenUtils;

public class UserSpaceHeaderModel extends YCEpoxyModelWithHolder<UserSpaceHeaderModel.HeaderHolder> implements IYCModel<UserInfoBean> {
    /**
     * Must be non-null once a holder is created and bound, since bindView calls isMe on it and
     * bind reads its user field without a check.
     */
    private UserInfoBean mUserInfoBean;
    private OnHeaderClickListener mListener;
    /**
     * Only handed to the page indicator during addVipFlagToAuth, so a listener set here takes
     * effect at the next bind.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    public UserSpaceHeaderModel(UserInfoBean userInfoBean) {
        mUserInfoBean = userInfoBean;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    public void setOnHeadPagerChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        mPageChangeListener = pageChangeListener;
    }

    @Override
    protected HeaderHolder createNewHolder() {
        return new HeaderHolder();
    }

    public void setDetailInfo(UserInfoBean userInfoInfo) {
        mUserInfoBean = userInfoInfo;
    }

    public UserInfoBean getDetailInfo() {
        return mUserInfoBean;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener l) {
        mListener = l;
    }

    @Override
    public void bind(HeaderHolder holder) {
        super.bind(holder);
        // refreshAccountBaseInfo skips everything when user is null, so the left page then keeps
        // whatever it showed before.
        holder.refreshAccountBaseInfo(mUserInfoBean.user);
        holder.refreshUserInfoUI(mUserInfoBean);
    }

    /**
     * Holds views from the item layout and from the two pager pages. The pages are inflated on
     * their own and join the view tree only when the pager instantiates them.
     */
    public class HeaderHolder extends YCEpoxyHolder {
        /**头像*/
        UserAvatarView icon;
        /**用户名*/
        TextView name;
        /**等级*/
        LevelView level;
        /**性别*/
        ImageView sex;
        /**
         * Shows the user's city name.
         */
        TextView dress;
        /**关注数目*/
        TextView attention;
        /**点赞数目*/
        TextView like;
        TextView charm;
        /**
         * Authentication line on the right page; made INVISIBLE rather than GONE when no icon or
         * name applies, so its space stays reserved.
         */
        TextView auth;
        TextView sign;
        TextView fans;
        /**
         * The two pager pages, created in bindView and returned by the adapter for positions 0 and
         * 1.
         */
        View headLeft;
        View headRight;
        View attentionLayout;
        View likeLayout;
        View charmLayout;
        View fansLayout;
        CirclePageIndicator mCirclePageIndicator;
        ViewPager viewPager;


        /**
         * 更新用户的基本信息界面
         */
        private void refreshAccountBaseInfo(final UserBean user) {
            if(user != null) {
                icon.showUser(user);
                name.setText(user.getDisplayName());
                sex.setImageResource(user.isBoy()? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
                sex.setVisibility(View.VISIBLE);
                level.setLevel(user.level);
                dress.setText(user.cityName);
                // The handler captures this user, so each bind replaces it and the avatar tap
                // shows the current user's icon in ShowImagesActivity. The icon's context must be
                // an Activity for the cast.
                icon.setOnClickListener(new OnNotFastCommonClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        ShowImagesActivity.launch((Activity) icon.getContext(), ImageDisplayer.getWebPPicUrl(user.getIcon()));
                    }
                });
            }
        }

        /**
         * 更新用户信息界面
         */
        private void refreshUserInfoUI(UserInfoBean userInfoBean) {
            if(userInfoBean != null) {
                final boolean isMe = userInfoBean.isMe();
                // Shows a non-empty signature as is; an empty one is replaced by one string
                // resource on the user's own profile and by another on anyone else's.
                // userInfoBean.user must be non-null here.
                String signText = "";
                if (!TextUtils.isEmpty(userInfoBean.user.signText)) {
                    signText = userInfoBean.user.signText;
                } else {
                    if (isMe) {
                        signText = PetStringUtil.getString(R.string.pet_text_347);
                    } else {
                        signText = PetStringUtil.getString(R.string.pet_text_415);
                    }
                }

                // The user's own profile with no signature also gets a tap that opens
                // EditSignActivity. It replaces the handler bindView set, and a profile with a
                // signature keeps bindView's handler.
                if (isMe && TextUtils.isEmpty(userInfoBean.user.signText)) {
                    sign.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            EditSignActivity.launch((Activity) sign.getContext());
                        }
                    });
                }
                sign.setText(signText);

                addVipFlagToAuth(mUserInfoBean);
                attention.setText(LanguageUtil.getUnitString(userInfoBean.attNum));
                fans.setText(LanguageUtil.getUnitString(userInfoBean.fansNum));
                like.setText(LanguageUtil.getUnitString(userInfoBean.likeNum));
                charm.setText(LanguageUtil.getUnitString(userInfoBean.charmValue));
            }
        }

        private void addVipFlagToAuth(UserInfoBean userInfoBean) {
            String authName = getVipName(userInfoBean);
            int resId = getVipIconResId(userInfoBean);
            // Needs both an icon and a name. For example, VIP level 2 has an icon but no name, so
            // the line is hidden, and level 1 with an empty authExplain is hidden too.
            if (resId > 0 && !TextUtils.isEmpty(authName)) {
                //Get a Span for the [vip] icon to be displayed before the text
                SpannableString span = new SpannableString("[vip]" + authName);
                final Drawable d = ContextCompat.getDrawable(BaseApplication.app, resId);
                // Scales the icon to three quarters of its intrinsic size, e.g. 40x40 becomes
                // 30x30. The bounds must be set for the span to size and draw the drawable.
                int newWidth = (int)(d.getIntrinsicWidth() * 0.75F);
                int newHeight = (int)(d.getIntrinsicHeight() * 0.75F);
                d.setBounds(0, 0, newWidth, newHeight);
                // draw is overridden to place the icon at the span's x and a fixed 1.75 dp below
                // the canvas top, instead of working out the vertical position from top, y or
                // bottom. The canvas is saved and restored around the translate so later text is
                // not shifted.
                ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM) {
                    @Override
                    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                                     float x, int top, int y, int bottom, @NonNull Paint paint) {
                        canvas.save();
                        int transY = ScreenUtils.dp2px(viewPager.getContext(), 1.75f);
                        canvas.translate(x, transY);
                        d.draw(canvas);
                        canvas.restore();
                    }
                };
                // The span covers exactly the five placeholder characters, so the icon is drawn in
                // their place and authName follows it.
                span.setSpan(imageSpan, 0, "[vip]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                auth.setText(span);
                auth.setVisibility(View.VISIBLE);
           } else {
                auth.setVisibility(View.INVISIBLE);
            }

            // Set on every refresh, so a page-change listener registered after bindView is still
            // attached at the next bind.
            if (mPageChangeListener != null) {
                mCirclePageIndicator.setOnPageChangeListener(mPageChangeListener);
            }
        }

        /**
         * Maps the user's VIP level to an icon: levels 1, 3, 4, 6 and 7 share one icon, 2 and 5
         * each have their own, and any other level, or a missing bean or user, gives 0, meaning no
         * icon.
         */
        private int getVipIconResId(UserInfoBean userInfoBean) {
            int userType = 0;
            int resId = 0;
            if (userInfoBean != null && userInfoBean.user != null) {
                userType = userInfoBean.user.getVipLevel();
            }
            if (userType == 1 || userType == 3 || userType == 4 || userType == 6 || userType == 7) {
                resId = R.drawable.user_vip_icon;
            } else if (userType == 2) {
                resId = R.drawable.expert_vip_icon;
            } else if (userType == 5) {
                resId = R.drawable.user_hot_icon;
            }
            return resId;
        }

        /**
         * Levels 1 and 5 use the bean's authExplain, 3 and 4 share one title resource, 6 and 7
         * each have their own, and level 2 or any other value gives null.
         */
        private String getVipName(UserInfoBean userInfoBean) {
            int userType = 0;
            if (userInfoBean != null && userInfoBean.user != null) {
                userType = userInfoBean.user.getVipLevel();
            }
            String name = null;
            if (userType == 1 || userType == 5) {
                name = userInfoBean.authExplain;
            } else if (userType == 3 || userType == 4) {
                name = PetStringUtil.getString(R.string.vip_title_name_3);
            } else if (userType == 6) {
                name = PetStringUtil.getString(R.string.vip_title_name_6);
            } else if (userType == 7) {
                name = PetStringUtil.getString(R.string.vip_title_name_7);
            }
            return name;
        }

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            // Runs once per holder. Views of headLeft and headRight must be looked up on those
            // inflated pages, not on itemView, because they are not in the item layout until the
            // pager adds them.
            viewPager = itemView.findViewById(R.id.view_pager);
            mCirclePageIndicator = itemView.findViewById(R.id.indicator);
            // Inflated with no parent so that the pager adapter can add them to the pager itself
            // in instantiateItem.
            headLeft = LayoutInflater.from(itemView.getContext()).inflate(R.layout.user_head_layout_left, null);
            headRight = LayoutInflater.from(itemView.getContext()).inflate(R.layout.user_head_layout_right, null);
            likeLayout = itemView.findViewById(R.id.like_layout);
            charmLayout = itemView.findViewById(R.id.charm_layout);
            attentionLayout = itemView.findViewById(R.id.attention_layout);
            fansLayout = itemView.findViewById(R.id.fans_layout);

            like = itemView.findViewById(R.id.like);
            charm = itemView.findViewById(R.id.charm);

            attention = itemView.findViewById(R.id.attention);
            fans = itemView.findViewById(R.id.fans);

            sex = headLeft.findViewById(R.id.sex);
            icon = headLeft.findViewById(R.id.icon);
            level = headLeft.findViewById(R.id.level);
            name = headLeft.findViewById(R.id.name);
            dress = headLeft.findViewById(R.id.dress);
            auth = headRight.findViewById(R.id.authentication);
            sign = headRight.findViewById(R.id.sign);
            // Decided from the bean present when the holder is created; refreshUserInfoUI may
            // replace this handler on later binds.
            if (mUserInfoBean.isMe()) {
                sign.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        EditSignActivity.launch((Activity) itemView.getContext());
                    }
                });
            }

            // A fixed two-page adapter that reuses the same two views instead of creating pages.
            // destroyItem detaches a page so it can be added again when the pager brings it back.
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return 2;
                }
                @Override
                public boolean isViewFromObject(View view, Object o) {
                    // A page is matched by identity with the exact view returned from
                    // instantiateItem.
                    return view.equals(o);
                }
                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View v;
                    if(position == 0) {
                        v = headLeft;
                    } else {
                        v = headRight;
                    }
                    container.addView(v);
                    return v;
                }
            });

            // The indicator is bound to the pager and given two dots, matching the adapter's count
            // of 2.
            mCirclePageIndicator.setViewPager(viewPager);
            mCirclePageIndicator.setCount(2);

            // One shared listener dispatches by view id and checks mListener at tap time. The
            // cover callback fires only if headLeft's root view carries the head_left id.
            View.OnClickListener clickListener = new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        switch (v.getId()) {
                            case R.id.like_layout:
                                mListener.onClickLike();
                                break;
                            case R.id.fans_layout:
                                mListener.onClickFans();
                                break;
                            case R.id.attention_layout:
                                mListener.onClickAttention();
                                break;
                            case R.id.charm_layout:
                                mListener.onClickCharm();
                                break;
                            case R.id.head_left:
                                mListener.onClickCover();
                                break;
                        }
                    }
                }
            };
            headLeft.setOnClickListener(clickListener);
            likeLayout.setOnClickListener(clickListener);
            attentionLayout.setOnClickListener(clickListener);
            charmLayout.setOnClickListener(clickListener);
            fansLayout.setOnClickListener(clickListener);
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.recycler_head_item;
    }

    public interface OnHeaderClickListener {
        void onClickLike();
        void onClickFans();
        void onClickCover();
        void onClickAttention();
        void onClickCharm();
    }

    @Override
    public UserInfoBean getData() {
        return mUserInfoBean;
    }

    @Override
    public boolean needPayload() {
        return false;
    }
}
