/*
 * Renders the header of a profile screen as one Epoxy list item and passes its taps to callbacks
 * that a subclass supplies. The model keeps an optional UserCenterBean. bind fills the holder's
 * views from that bean, or from the logged-in Account with zeroed counters when the bean is
 * absent. It then repaints text and background colours through SkinManager. The inner holder looks
 * up its views once in bindView and gives each tappable area a listener that forwards to one of
 * the abstract onClick methods. The holder also sets a per-account guide-tip flag in
 * GuideTipPreferencesStore and can run two MeGuideAnimationUtils animations one after the other.
 */
package callara.client.android.petstar.ui.me.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.http.bean.UserCenterBean;
import callara.client.android.library.store.local.sharepre.GuideTipPreferencesStore;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.anim.CircleShadowView;
import callara.client.android.petstar.ui.anim.MeGuideAnimationUtils;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

/**
 * Abstract because every tap is left to the subclass, which must implement all sixteen onClick
 * callbacks declared at the bottom; the model itself only binds data and colours.
 */
public abstract class MeHeaderModel extends YCEpoxyModelWithHolder<MeHeaderModel.MeHeaderHolder> {
    /**
     * Stays null until setUserCenterBean is called, and a null value makes bind fall back to the
     * logged-in Account with every counter shown as zero.
     */
    private UserCenterBean mUserCenterBean;

    /**
     * Only stores the reference; the views change on the next bind, so a caller that sets new data
     * must trigger a rebind to see it.
     */
    public void setUserCenterBean(UserCenterBean bean) {
        mUserCenterBean = bean;
    }

    @Override
    protected MeHeaderHolder createNewHolder() {
        return new MeHeaderHolder();
    }

    @Override
    protected int getDefaultLayout() {
        // This layout must contain every id that MeHeaderHolder.bindView looks up, since the found
        // views are used without null checks.
        return R.layout.me_header_item;
    }

    @Override
    public void bind(MeHeaderHolder holder) {
        super.bind(holder);
        // Fetched on every bind but read only in the fallback branch, where it must be non-null or
        // the calls on it throw.
        Account account = AccountManager.getInstance().getLoginAccount();
        // With a bean present, bean.user must be non-null, because its fields are read without a
        // check.
        if (mUserCenterBean != null) {
            holder.mIconImageView.showUser(mUserCenterBean.user);
            holder.mNicknameSexTextView.setText(mUserCenterBean.user.getDisplayName());
            ViewUtils.setRightDrawable(holder.mNicknameSexTextView,
                    mUserCenterBean.user.isBoy()?R.drawable.icon_space_boy:R.drawable.icon_space_girl);
            holder.mLevelTextView.setLevel(mUserCenterBean.user.level);
            holder.mUidTextView.setText(String.valueOf(mUserCenterBean.user.uid));
            holder.mDiamondTextView.setText(LanguageUtil.getUnitString2(mUserCenterBean.diamond));
            holder.mGoldTextView.setText(LanguageUtil.getUnitString2(mUserCenterBean.coin));
            holder.mCouponTextView.setText(LanguageUtil.getUnitString2(mUserCenterBean.couponCount));
            holder.mGiftTextView.setText(LanguageUtil.getUnitString2(mUserCenterBean.giftCount));
            // A flag is shown only for a positive count: shoppingCartCount 3 gives VISIBLE, while
            // 0 or any negative value gives GONE; orderCount on the next line follows the same
            // rule.
            holder.mShopCartFlag.setVisibility(mUserCenterBean.shoppingCartCount > 0 ? View.VISIBLE : View.GONE);
            holder.mShopOrderFlag.setVisibility(mUserCenterBean.orderCount > 0 ? View.VISIBLE : View.GONE);
        } else {
            // Fallback before user-center data arrives: identity comes from the account, and the
            // four counters are formatted from 0 so their text stays consistent with the bean
            // branch.
            holder.mIconImageView.showUser(account.makeUserBean());
            holder.mNicknameSexTextView.setText(account.getDisplayName());
            ViewUtils.setRightDrawable(holder.mNicknameSexTextView,
                    account.isBoy()?R.drawable.icon_space_boy:R.drawable.icon_space_girl);
            holder.mLevelTextView.setLevel(account.getLevel());
            holder.mUidTextView.setText(String.valueOf(account.getUid()));
            holder.mDiamondTextView.setText(LanguageUtil.getUnitString2(0));
            holder.mGoldTextView.setText(LanguageUtil.getUnitString2(0));
            holder.mCouponTextView.setText(LanguageUtil.getUnitString2(0));
            holder.mGiftTextView.setText(LanguageUtil.getUnitString2(0));
            // With no bean there are no counts, so both shop flags are hidden rather than left at
            // whatever a recycled view showed.
            holder.mShopCartFlag.setVisibility(View.GONE);
            holder.mShopOrderFlag.setVisibility(View.GONE);
        }
        // The unread count is read from the hosting activity, so this cast requires the item
        // view's context to be a MainActivity; hosting the list elsewhere throws
        // ClassCastException here.
        BadgeUtils.setCount(holder.mUnReadMessageCountView, ((MainActivity)holder
                .mUnReadMessageCountView.getContext()).getUnReadMessageCount(), 0, 0);

        // Colours are reapplied on every bind, after the data, so a rebind repaints the header
        // with whatever skin SkinManager currently reports; each call passes a skin key together
        // with the matching colour resource id.
        holder.mNicknameSexTextView.setTextColor(SkinManager.getInstance().getColor("skin_main", R.color.skin_main));
        holder.mUidTextView.setTextColor(SkinManager.getInstance().getColor("skin_my_999999", R.color.skin_my_999999));
        holder.mPet.setTextColor(SkinManager.getInstance().getColor("skin_my_999999", R.color.skin_my_999999));
        holder.mMallMore.setTextColor(SkinManager.getInstance().getColor("skin_my_999999", R.color.skin_my_999999));
        holder.mGoldTv.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mGifeTv.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mMessage.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mSign.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mCouponTv.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mShopOrderTv.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mDiamod.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mPetLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mShoppingCart.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mFriendLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mCommunityTv.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mFavorites.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mAfterSale.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mDelivery.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));

        // The four counter values, the daily section and the mall title share one colour key,
        // separate from the labels above.
        holder.mGiftTextView.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));
        holder.mGoldTextView.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));
        holder.mCouponTextView.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));
        holder.mDiamondTextView.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));
        holder.mDailyManage.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));
        holder.mMallTitle.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));

        // The two divider views take their background, not text colour, from the skin.
        holder.mFirstMarginView.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
        holder.mSecondMarginView.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
    }

    /**
     * Does nothing until the model has a holder, that is until it has been bound; afterwards it
     * delegates to the holder.
     */
    public void initTip() {
        if (getHolder() != null) {
            getHolder().initTip();
        }
    }


    /**
     * Non-static inner class so its click listeners can call the enclosing model's abstract
     * onClick methods directly.
     */
    class MeHeaderHolder extends YCEpoxyHolder {
        private UserAvatarView mIconImageView;
        private TextView mNicknameSexTextView;
        private LevelView mLevelTextView;
        private TextView mUidTextView;
        private TextView mDiamondTextView;
        private TextView mGoldTextView;
        private TextView mCouponTextView;
        private ImageView mSignButton;
        private ImageView mSignButtonShadow;
        private CircleShadowView mSignCircle;
        private ImageView mMessageButton;
        private ImageView mMessageButtonShadow;
        private CircleShadowView mMessageCircle;

        private TextView mUnReadMessageCountView;
        private TextView mGiftTextView;

        private ImageView mShopCartFlag;
        private ImageView mShopOrderFlag;

        private TextView mPet, mGoldTv, mMallMore, mMessage, mSign, mPetLayout,
                mShoppingCart, mFriendLayout, mCommunityTv, mFavorites, mAfterSale,
                mDelivery, mGifeTv, mCouponTv, mDiamod, mDailyManage, mMallTitle,
                mShopOrderTv;
        private View mFirstMarginView, mSecondMarginView;

        /**
         * Holds the animation most recently started by play; each call replaces it, and the end of
         * the chained sequence clears it.
         */
        private MeGuideAnimationUtils mAnimationUtils;

        /**
         * Only records the tip as shown for the logged-in account, once; when the flag is already
         * set nothing is written, and no animation is started here.
         */
        private void initTip() {
            if (!GuideTipPreferencesStore.hasShowedTipMeAnmition(AccountManager.getInstance()
                    .getLoginAccount())) {
                GuideTipPreferencesStore.saveHasShowedTipMeAnmition(
                        AccountManager.getInstance().getLoginAccount(), true);
            }
        }

        /**
         * Builds a new MeGuideAnimationUtils for one button, its shadow and its circle, then
         * starts it; the listener receives that animation's callbacks.
         */
        private void play(ImageView button, ImageView buttoShadow, CircleShadowView circle, AnimatorListenerAdapter animatorListener) {
            mAnimationUtils = new MeGuideAnimationUtils(button, buttoShadow, circle, animatorListener);
            mAnimationUtils.start();
        }

        /**
         * Runs the sign animation first, and starts the message animation only from its
         * onAnimationEnd, so the two play in sequence rather than together.
         */
        private void playAnimation() {
            play(mSignButton, mSignButtonShadow, mSignCircle, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    play(mMessageButton, mMessageButtonShadow, mMessageCircle, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Once the second animation finishes, the reference is dropped, so the
                            // holder no longer keeps a finished animation.
                            if (mAnimationUtils != null) {
                                mAnimationUtils = null;
                            }
                        }
                    });
                }
            });
        }

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            RelativeLayout loginLayout = (RelativeLayout) itemView
                    .findViewById(R.id.account_info_layout);

            mIconImageView = (UserAvatarView) itemView.findViewById(R.id.icon);

            mNicknameSexTextView = (TextView) itemView.findViewById(R.id.nickname);
            // Caps the nickname width at the screen width minus 175dp; for example, if dp2px
            // returns 525 for 175dp on a 1080-pixel-wide screen, the cap is 555 pixels.
            mNicknameSexTextView.setMaxWidth(ScreenUtils.getScreenWidth(itemView.getContext()) - ScreenUtils.dp2px(itemView.getContext(), 175));
            mLevelTextView = (LevelView) itemView.findViewById(R.id.level);
            mUidTextView = (TextView) itemView.findViewById(R.id.uid);

            mDiamondTextView = (TextView) itemView.findViewById(R.id.diamond);
            mGoldTextView = (TextView) itemView.findViewById(R.id.gold);
            mCouponTextView = (TextView) itemView.findViewById(R.id.coupon);
            mGiftTextView = (TextView) itemView.findViewById(R.id.gift);

            mSignButton = (ImageView) itemView.findViewById(R.id.sign_button);
            mSignButtonShadow = (ImageView) itemView.findViewById(R.id.sign_button_shadow);
            mSignCircle = (CircleShadowView) itemView.findViewById(R.id.sign_circle);
            // Each circle gets its own fixed array of five colour values, set once here rather
            // than in bind, so skin changes do not affect them.
            mSignCircle.setColor(new int[]{ 0xFF5788FF, 0xFF6C9AFF, 0xFF7AA6FF, 0xFF8EB8FF,
                    0xFF9CC4FF });
            mMessageButton = (ImageView) itemView.findViewById(R.id.message_button);
            mMessageButtonShadow = (ImageView) itemView.findViewById(R.id.message_button_shadow);
            mMessageCircle = (CircleShadowView) itemView.findViewById(R.id.message_circle);
            mMessageCircle.setColor(new int[]{ 0xFFFF5770, 0xFFFF6F84, 0xFFFF8295, 0xFFFF97A6,
                    0xFFFF9FAD });

            mUnReadMessageCountView = (TextView) itemView.findViewById(R.id.message_count);

            mShopCartFlag = (ImageView) itemView.findViewById(R.id.shop_cart_flag);
            mShopOrderFlag = (ImageView) itemView.findViewById(R.id.shop_order_flag);

            mPet = (TextView) itemView.findViewById(R.id.tv_pet_id);
            mGoldTv = (TextView) itemView.findViewById(R.id.gold_tv);
            mMallMore = (TextView) itemView.findViewById(R.id.mall_more);
            mMessage = (TextView) itemView.findViewById(R.id.message_text);
            mSign = (TextView) itemView.findViewById(R.id.sign_text);
            mPetLayout = (TextView) itemView.findViewById(R.id.pets_layout);
            mShoppingCart = (TextView) itemView.findViewById(R.id.shopping_cart);
            mFriendLayout = (TextView) itemView.findViewById(R.id.friend_layout);
            mFavorites = (TextView) itemView.findViewById(R.id.favorites_layout);
            mAfterSale = (TextView) itemView.findViewById(R.id.after_sales_layout);
            mDelivery = (TextView) itemView.findViewById(R.id.delivery_address_layout);
            mCommunityTv = (TextView) itemView.findViewById(R.id.community_layout);
            mGifeTv = (TextView) itemView.findViewById(R.id.gift_tv);
            mCouponTv = (TextView) itemView.findViewById(R.id.coupon_tv);
            mDiamod = (TextView) itemView.findViewById(R.id.diamond_tv);
            mDailyManage = (TextView) itemView.findViewById(R.id.daily_manage);
            mMallTitle = (TextView) itemView.findViewById(R.id.mall_title);
            mShopOrderTv = (TextView) itemView.findViewById(R.id.shop_order);

            mFirstMarginView = itemView.findViewById(R.id.first_margin_view);
            mSecondMarginView = itemView.findViewById(R.id.second_margin_view);

            // Every tappable area is wired the same way: an OnNotFastClickListener whose
            // onSafeClickNotFast forwards to one abstract callback, with no data passed along.
            loginLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickAccount();
                }
            });

            itemView.findViewById(R.id.sign_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickSign();
                }
            });
            itemView.findViewById(R.id.message_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickMessage();
                }
            });
            itemView.findViewById(R.id.diamond_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickDiamond();
                }
            });
            itemView.findViewById(R.id.gold_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickGold();
                }
            });
            itemView.findViewById(R.id.coupon_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickCoupon();
                }
            });
            itemView.findViewById(R.id.gift_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickGift();
                }
            });
            // pets_layout is the same id already bound to mPetLayout, so this listener sits on
            // that TextView; friend, favorites, after-sales and delivery follow the same pattern.
            itemView.findViewById(R.id.pets_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickPet();
                }
            });
            itemView.findViewById(R.id.friend_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickFriend();
                }
            });
            // Uses the stored field instead of a second lookup, since community_layout was already
            // found above.
            mCommunityTv.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickCommunity();
                }
            });
            itemView.findViewById(R.id.favorites_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickFavorites();
                }
            });
            // The cart and order listeners use the shopping_cart_layout and shop_order_layout
            // containers, not the shopping_cart and shop_order text views whose colours bind sets.
            itemView.findViewById(R.id.shopping_cart_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickShoppingCart();
                }
            });
            itemView.findViewById(R.id.shop_order_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickShopOrder();
                }
            });
            itemView.findViewById(R.id.after_sales_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickShopAfterSale();
                }
            });
            itemView.findViewById(R.id.delivery_address_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickDeliveryAddress();
                }
            });
            // The mall row is clickable through its mall_title_layout container, which leads to
            // the more-items callback.
            itemView.findViewById(R.id.mall_title_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickMallMore();
                }
            });
        }
    }

    /**
     * Each of the following callbacks is invoked from the matching click listener in bindView, on
     * the thread that delivers view clicks, and must be supplied by the concrete subclass.
     */
    public abstract void onClickAccount();

    public abstract void onClickSign();

    public abstract void onClickMessage();

    public abstract void onClickDiamond();

    public abstract void onClickGold();

    public abstract void onClickCoupon();

    public abstract void onClickGift();

    public abstract void onClickPet();

    public abstract void onClickFriend();

    public abstract void onClickCommunity();

    public abstract void onClickFavorites();

    public abstract void onClickShoppingCart();

    public abstract void onClickShopOrder();

    public abstract void onClickShopAfterSale();

    public abstract void onClickDeliveryAddress();

    public abstract void onClickMallMore();
}
