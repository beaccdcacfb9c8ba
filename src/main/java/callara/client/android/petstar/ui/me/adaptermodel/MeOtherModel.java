/*
 * Shows a profile-page tools header and routes taps on its entries to subclass callbacks. On each
 * bind, the subclass's refreshLayout answer picks one of two arrangements: the professional one
 * adds the task-manager row and uses the second copy of the feedback and settings entries. Bind
 * then applies skin colours, the badge count and the red-dot flags, and hooks every entry to one
 * shared click listener. Values passed to setCount and setFlagShowed are only stored, so they
 * appear on the next bind. The guide-tip methods act directly on the current holder.
 */
package callara.client.android.petstar.ui.me.adaptermodel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.utils.ScreenUtils;

/**
 * Subclasses decide the layout variant through refreshLayout and handle each entry's tap through
 * the abstract onClick methods.
 */
public abstract class MeOtherModel extends YCEpoxyModelWithHolder<MeOtherModel.MeOtherHolder> {
    /**
     * Badge number drawn into taskManagerCount by BadgeUtils on bind; it is set through setCount.
     */
    private int mCount;
    /**
     * Red-dot visibility for the theme-skin entry and the settings entry, stored by setFlagShowed
     * and read only in bind.
     */
    private boolean mSettingFlagShowed, mThemSkinFlagShowed;

    /**
     * One listener instance serves every clickable view and dispatches on the tapped view's id.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            switch (view.getId()) {
                case R.id.task_manager_layout:
                    onClickTaskManager();
                    break;
                case R.id.theme_skin_layout:
                    onClickThemeSkin();
                    break;
                case R.id.account_detailed_layout:
                    onClickAccountDetail();
                    break;
                // Both settings views lead to the same callback, so the tap behaves the same
                // whichever variant bind left visible.
                case R.id.setting_layout1:
                case R.id.setting_layout2:
                    onClickSetting();
                    break;
                case R.id.game_layout:
                    onClickGame();
                    break;
                // Both feedback views share one callback for the same reason as the settings pair.
                case R.id.feedback_layout1:
                case R.id.feedback_layout2:
                    onClickFeedbackLayout();
                    break;
                case R.id.commonweal_layout:
                    onClickCommonweal();
                    break;
                case R.id.certificate_layout:
                    onClickCertificate();
                    break;
                case R.id.merchant_entering_layout:
                    onClickMerchantEntering();
                    break;
                // Any id without a case is ignored.
                default:
                    break;
            }
        }
    };

    @Override
    protected MeOtherHolder createNewHolder() {
        return new MeOtherHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.fragment_me_tools_head;
    }

    @Override
    public void bind(MeOtherHolder holder) {
        super.bind(holder);

        // refreshLayout is called on every bind, so the subclass can switch variants between
        // binds; true selects the professional arrangement.
        boolean isProfessional = refreshLayout();
        // The width is only used by the professional branch below.
        int screenWidth = ScreenUtils.getScreenWidth(holder.taskManagerLayout.getContext());
        // Non-professional arrangement: the task-manager row and its divider are hidden, and
        // variant 1 of the feedback and settings entries is shown. The settings red dot follows
        // mSettingFlagShowed only on the visible variant.
        if (!isProfessional) {
            holder.taskManagerLayout.setVisibility(View.GONE);
            holder.taskManagerLine.setVisibility(View.GONE);
            holder.feedbackLayout1.setVisibility(View.VISIBLE);
            holder.feedbackLayout2.setVisibility(View.GONE);
            holder.settingLayout1.setVisibility(View.VISIBLE);
            holder.settingLayout2.setVisibility(View.GONE);
            holder.settingLayoutLine1.setVisibility(View.VISIBLE);
            holder.settingLayoutLine2.setVisibility(View.GONE);
            holder.settingFlag1.setVisibility(mSettingFlagShowed ? View.VISIBLE : View.GONE);
            holder.settingFlag2.setVisibility(View.GONE);
        } else {
            holder.taskManagerLayout.setVisibility(View.VISIBLE);
            holder.taskManagerLine.setVisibility(View.VISIBLE);
            holder.feedbackLayout1.setVisibility(View.GONE);
            holder.feedbackLayout2.setVisibility(View.VISIBLE);
            holder.settingLayout1.setVisibility(View.GONE);
            holder.settingLayout2.setVisibility(View.VISIBLE);
            holder.settingLayoutLine1.setVisibility(View.GONE);
            holder.settingLayoutLine2.setVisibility(View.VISIBLE);
            holder.settingFlag1.setVisibility(View.GONE);
            holder.settingFlag2.setVisibility(mSettingFlagShowed ? View.VISIBLE : View.GONE);
            // The width is written into the existing params object of settings variant 2. For
            // example, a 1080-pixel-wide screen gives 270 pixels, a quarter of the row.
            ViewGroup.LayoutParams lp = holder.settingLayout2.getLayoutParams();
            lp.width = screenWidth / 4;
        }

        // Each colour comes from SkinManager using a skin key name paired with a bundled colour
        // resource id.
        holder.mallTitle.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));

        // Colours are applied on every bind, so a rebind after a skin change picks up the new
        // colours.
        holder.feedbackLayout1.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.feedbackLayout2.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.themeSkinLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.accountDetailedLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.answerManager.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));

        holder.gameLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.settingView1.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.settingView2.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.commonwealView.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.certificateView.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.merchantEnteringView.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        // The two spacer views take the skin background colour instead of a text colour.
        holder.marginView.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
        holder.bottomEmptyView.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));

        // The count is handed to BadgeUtils together with two extra zero arguments.
        BadgeUtils.setCount(holder.taskManagerCount, mCount, 0, 0);
        holder.themeSkinFlag.setVisibility(mThemSkinFlagShowed ? View.VISIBLE : View.GONE);

        // Listeners go on both variants whatever their visibility, so a later variant switch needs
        // no rewiring.
        holder.feedbackLayout1.setOnClickListener(mOnClickListener);
        holder.feedbackLayout2.setOnClickListener(mOnClickListener);
        holder.themeSkinLayout.setOnClickListener(mOnClickListener);
        holder.accountDetailedLayout.setOnClickListener(mOnClickListener);
        holder.taskManagerLayout.setOnClickListener(mOnClickListener);
        holder.settingLayout1.setOnClickListener(mOnClickListener);
        holder.settingLayout2.setOnClickListener(mOnClickListener);
        holder.gameLayout.setOnClickListener(mOnClickListener);
        holder.commonwealLayout.setOnClickListener(mOnClickListener);
        holder.certificateLayout.setOnClickListener(mOnClickListener);
        holder.merchantEnteringLayout.setOnClickListener(mOnClickListener);
    }

    /**
     * The call does nothing while no holder exists. Bind never touches guideTipView, so whatever
     * this sets stays until hideGuideTip.
     */
    public void showGuideTip() {
        if (getHolder() != null) {
            getHolder().guideTipView.setVisibility(View.VISIBLE);
        }
    }

    public void hideGuideTip() {
        if (getHolder() != null) {
            getHolder().guideTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from bind; returning true shows the task-manager row and the variant-2 feedback and
     * settings entries.
     */
    public abstract boolean refreshLayout();

    /**
     * The onClick methods below are run by mOnClickListener when the view with the matching id is
     * tapped.
     */
    public abstract void onClickTaskManager();

    public abstract void onClickThemeSkin();

    public abstract void onClickAccountDetail();

    /**
     * Fired for either settings layout.
     */
    public abstract void onClickSetting();

    public abstract void onClickGame();

    public abstract void onClickFeedbackLayout();

    public abstract void onClickCommonweal();

    public abstract void onClickCertificate();

    public abstract void onClickMerchantEntering();

    /**
     * Only stores the value; the badge updates when the model is bound again.
     */
    public void setCount(int count) {
        mCount = count;
    }

    /**
     * Stores both red-dot states; as with setCount, they are shown on the next bind.
     */
    public void setFlagShowed(boolean themSkinFlagShowed, boolean settingFlagShowed) {
        mThemSkinFlagShowed = themSkinFlagShowed;
        mSettingFlagShowed = settingFlagShowed;
    }

    /**
     * Holds the header's views, looked up once in bindView and read directly by the enclosing
     * model.
     */
    class MeOtherHolder extends YCEpoxyHolder {
        private FixedTextView feedbackLayout1;
        private FixedTextView feedbackLayout2;
        private FixedTextView accountDetailedLayout;
        private FixedTextView taskManagerCount;
        private FixedTextView mallTitle;
        private RelativeLayout taskManagerLayout;
        private View taskManagerLine;
        private FixedTextView answerManager;
        private FixedTextView themeSkinLayout;
        private View settingLayout1;
        private View settingLayout2;
        private FixedTextView gameLayout;
        private View themeSkinFlag;
        private View marginView;
        private View bottomEmptyView;
        private FixedTextView settingView1;
        private FixedTextView settingView2;
        private View settingFlag1;
        private View settingFlag2;
        private View settingLayoutLine1;
        private View settingLayoutLine2;
        private View commonwealLayout;
        private FixedTextView commonwealView;
        private FixedTextView guideTipView;
        private View certificateLayout;
        private FixedTextView certificateView;
        private View merchantEnteringLayout;
        private FixedTextView merchantEnteringView;

        /**
         * The layout must contain every id looked up here. A missing id leaves its field null, and
         * bind then throws when it uses that field.
         */
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            mallTitle = (FixedTextView) itemView.findViewById(R.id.mall_title);
            feedbackLayout1 = (FixedTextView) itemView.findViewById(R.id.feedback_layout1);
            feedbackLayout2 = (FixedTextView) itemView.findViewById(R.id.feedback_layout2);
            taskManagerLine = itemView.findViewById(R.id.task_manager_line);
            answerManager = (FixedTextView) itemView.findViewById(R.id.answer_manager);
            themeSkinLayout = (FixedTextView) itemView.findViewById(R.id.theme_skin_layout);
            accountDetailedLayout = (FixedTextView) itemView.findViewById(R.id.account_detailed_layout);
            taskManagerCount = (FixedTextView) itemView.findViewById(R.id.task_manager_count);
            // Cast to RelativeLayout because bind reads this view as the task-manager row
            // container.
            taskManagerLayout = (RelativeLayout) itemView.findViewById(R.id.task_manager_layout);
            settingLayout1 = itemView.findViewById(R.id.setting_layout1);
            settingLayout2 = itemView.findViewById(R.id.setting_layout2);
            gameLayout = (FixedTextView) itemView.findViewById(R.id.game_layout);
            marginView = itemView.findViewById(R.id.margin_view);
            bottomEmptyView = itemView.findViewById(R.id.bottom_empty_view);
            themeSkinFlag = itemView.findViewById(R.id.theme_skin_flag);
            settingView1 = (FixedTextView) itemView.findViewById(R.id.setting_view1);
            settingView2 = (FixedTextView) itemView.findViewById(R.id.setting_view2);
            settingFlag1 = itemView.findViewById(R.id.setting_flag1);
            settingFlag2 = itemView.findViewById(R.id.setting_flag2);
            settingLayoutLine1 = itemView.findViewById(R.id.setting_layout_line1);
            settingLayoutLine2 = itemView.findViewById(R.id.setting_layout_line2);
            commonwealLayout = itemView.findViewById(R.id.commonweal_layout);
            commonwealView = (FixedTextView) itemView.findViewById(R.id.commonweal_view);
            certificateLayout = itemView.findViewById(R.id.certificate_layout);
            certificateView = (FixedTextView) itemView.findViewById(R.id.certificate_view);
            merchantEnteringLayout = itemView.findViewById(R.id.merchant_entering_layout);
            merchantEnteringView = (FixedTextView) itemView.findViewById(R.id.merchant_entering_view);
            guideTipView = (FixedTextView) itemView.findViewById(R.id.guide_tip);
        }
    }

}
