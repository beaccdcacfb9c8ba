/*
 * Renders one list item holding a swipeable pager of the logged-in account's pets, a dismissible
 * pet-age tip banner, and an add-or-adopt button. When the account has at least one pet, each page
 * is built by PetAdapter. A PetHolder fills in the pet's name, icon, time-behind text, walking
 * label, skin colours and the first knowledge article for its breed. With no pets, a single
 * NoPetAdapter page is shown. Data binding runs once on the first bind; later refreshes go through
 * the public update methods, which reuse the holder from getHolder(). Clicks are reported through
 * OnRaiseGrowUpPetClickListener, except the tip and article clicks, which go to the two abstract
 * methods.
 */
package callara.client.android.petstar.ui.raise.grow.model;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.http.bean.KnowledgeCardBean;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RaisePetAgeTipsPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.petstar.ui.raise.utils.RaisePetAgeTipsUtils;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.petstar.ui.walk.WalkPetManager;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public abstract class RaiseGrowUpModel extends YCEpoxyModelWithHolder<RaiseGrowUpModel.RaiseGrowUpHolder> implements RaiseAdapter.RaiseListModel {
    public static final String TAG = "RaiseGrowUpModel";

    /**
     * Knowledge cards searched by breed when a pet page is bound. Replacing the list through
     * updateData only affects pages built after the rebind it triggers.
     */
    private List<KnowledgeCardBean> mKnowledgeCardBeanList;
    /**
     * Read when each click happens rather than when it is bound, so the listener can be set or
     * replaced after binding. Every use null-checks it, so clicks before it is set do nothing.
     */
    OnRaiseGrowUpPetClickListener mListener;

    /**
     * Guards bind() so the full bindData work runs only on the first bind of this model. Later
     * changes must go through updateData, updatePetCards or updateRaisePetAgeLayout.
     */
    private boolean mHasBind = false;

    public RaiseGrowUpModel(List<KnowledgeCardBean> list) {
        mKnowledgeCardBeanList = list;
    }

    /**
     * getHolder() can be null if the model has not been bound yet; bindData then does nothing, and
     * the new list is used once bind() runs.
     */
    public void updateData(List<KnowledgeCardBean> cardBeanList) {
        mKnowledgeCardBeanList = cardBeanList;
        bindData(getHolder());
    }

    public void setOnRaiseGrowUpPetClickListener(OnRaiseGrowUpPetClickListener l) {
        mListener = l;
    }

    @Override
    protected RaiseGrowUpHolder createNewHolder() {
        return new RaiseGrowUpHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_grow_up_layout;
    }

    /**
     * Only the first call binds data. Any later rebind relies on the views already filled, or on
     * the explicit update methods.
     */
    @Override
    public void bind(RaiseGrowUpHolder holder) {
        super.bind(holder);
        if (!mHasBind) {
            mHasBind = true;
            bindData(holder);
        }
    }

    /**
     * Shows the banner only when the stored preference for the current account says to show it and
     * the computed tip text is non-empty. Otherwise the banner is hidden. The click listener is
     * attached in both cases and calls onRaisePetAgeClick.
     */
    void bindRaisePetAgeInfo(RaiseGrowUpHolder holder) {
        if (holder != null) {
            if (RaisePetAgeTipsPreferencesStore.getRaisePetAgeTipsNeedShow(AccountManager.getInstance().getLoginAccount())) {
                holder.raisePetLayout.setVisibility(View.VISIBLE);
                String tipString = RaisePetAgeTipsUtils.getTipsString(AccountManager.getInstance().getLoginAccount());
                if (!TextUtils.isEmpty(tipString)) {
                    holder.raisePetTip.setText(tipString);
                } else {
                    holder.raisePetLayout.setVisibility(View.GONE);
                }
            } else {
                holder.raisePetLayout.setVisibility(View.GONE);
            }
            holder.raisePetLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onRaisePetAgeClick();
                }
            });
        }
    }

    /**
     * Chooses the pager content from the current account's pet list. A null or empty list counts
     * as no pets, and a fresh adapter is set on each call so the pager is rebuilt from the latest
     * list. The tip banner, its close button and the add/adopt button are then rewired.
     */
    void bindData(RaiseGrowUpHolder holder) {
        if (holder != null) {
            final List<PetBean> petBeanList = AccountManager.getInstance().getLoginAccount().getPets();
            boolean hasPet = petBeanList != null && petBeanList.size() > 0;
            if (hasPet) {
                holder.pager.setAdapter(new PetAdapter(petBeanList));
                // The indicator is attached only for two or more pets; with a single pet no
                // indicator page count is set here.
                if (petBeanList.size() > 1) {
                    holder.indicator.setViewPager(holder.pager);
                    holder.indicator.setCount(petBeanList.size());
                }
                holder.addOrAdoptView.setText(R.string.pet_text_491);
                ViewUtils.setLeftDrawable(holder.addOrAdoptView, R.drawable.ic_add_pet);

                // The page-change listener goes through the indicator rather than the pager. Page
                // positions are mapped back to pets in reverse list order, so the selected page
                // and the reported pet match what PetAdapter displayed.
                holder.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                    @Override
                    public void onPageSelected(int position) {
                        if (mListener != null) {
                            PetBean petBean = getPetBeanFromPosition(petBeanList, position);
                            mListener.onPetSelect(petBean);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {}
                });
            } else {
                holder.pager.setAdapter(new NoPetAdapter());
                // The banner is hidden here, but bindRaisePetAgeInfo runs right after and sets the
                // banner's final visibility from the stored preference.
                holder.raisePetLayout.setVisibility(View.GONE);
                holder.addOrAdoptView.setText(R.string.adopt_pet);
                ViewUtils.setLeftDrawable(holder.addOrAdoptView, R.drawable.ic_adopt_pet);
            }

            bindRaisePetAgeInfo(holder);

            // Closing the tip hides it now and stores false for this account, so every later
            // bindRaisePetAgeInfo call keeps it hidden. It also records a statistics event.
            holder.raisePetTipGone.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    holder.raisePetLayout.setVisibility(View.GONE);
                    RaisePetAgeTipsPreferencesStore.saveRaisePetAgeTipsNeedShow(AccountManager.getInstance().getLoginAccount(), false);
                    UmengStatistics.addStatisticEvent(40037006, 2L);
                }
            });

            // Final copy of hasPet captured by the click listener below, so the button keeps the
            // add-or-adopt choice made at this bind.
            final boolean hasPetValue = hasPet;
            holder.addOrAdoptView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (mListener != null) {
                        if (hasPetValue) {
                            mListener.onClickAddPet();
                        } else {
                            mListener.onClickAdoptPet();
                        }
                    }
                }
            });
        }
    }

    public void updatePetCards() {
        //同bindData逻辑
        bindData(getHolder());
    }

    /**
     * Re-evaluates only the tip banner, leaving the pet pages untouched.
     */
    public void updateRaisePetAgeLayout() {
        bindRaisePetAgeInfo(getHolder());
    }

    /**
     * Walks the pager's current child views, which are only the pages it has instantiated. Each
     * one is found through the PetHolder stored in its tag by the PetHolder constructor. No-pet
     * pages carry no such tag and are skipped.
     */
    public void updatePetWalkState() {
        YCEpoxyHolder holder = getHolder();
        if (holder != null) {
            RaiseGrowUpHolder raiseGrowUpHolder = (RaiseGrowUpHolder)holder;
            ViewPager viewPager = raiseGrowUpHolder.pager;
            if (viewPager != null) {
                int count = viewPager.getChildCount();
                for (int i = 0; i < count; i++) {
                    View itemView = viewPager.getChildAt(i);
                    Object object = itemView.getTag();
                    if (object != null && object instanceof PetAdapter.PetHolder) {
                        PetAdapter.PetHolder petHolder = (PetAdapter.PetHolder) object;
                        petHolder.bindWalkData();
                    }
                }
            }
        }
    }

    /**
     * Same child walk as updatePetWalkState, but reapplies skin colours to each instantiated pet
     * page instead of the walking label.
     */
    public void updateSkin() {
        YCEpoxyHolder holder = getHolder();
        if (holder != null) {
            RaiseGrowUpHolder raiseGrowUpHolder = (RaiseGrowUpHolder)holder;
            ViewPager viewPager = raiseGrowUpHolder.pager;
            if (viewPager != null) {
                int count = viewPager.getChildCount();
                for (int i = 0; i < count; i++) {
                    View itemView = viewPager.getChildAt(i);
                    Object object = itemView.getTag();
                    if (object != null && object instanceof PetAdapter.PetHolder) {
                        PetAdapter.PetHolder petHolder = (PetAdapter.PetHolder) object;
                        petHolder.bindSkin();
                    }
                }
            }
        }
    }

    /**
     * Identifier this model reports through RaiseAdapter.RaiseListModel.
     */
    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Caches the item's views once per inflated layout. The pager gets a 5dp gap between pages,
     * converted to pixels for the device.
     */
    class RaiseGrowUpHolder extends YCEpoxyHolder {
        CirclePageIndicator indicator;
        ViewPager pager;
        RelativeLayout raisePetLayout;
        TextView raisePetTip;
        ImageView raisePetTipGone;
        TextView addOrAdoptView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            raisePetLayout = (RelativeLayout) itemView.findViewById(R.id.raise_pet_layout);
            pager = (ViewPager) itemView.findViewById(R.id.view_pager);
            indicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);
            raisePetTip = (TextView) itemView.findViewById(R.id.raise_pet_tip);
            raisePetTipGone = (ImageView) itemView.findViewById(R.id.raise_pet_tip_gone);
            pager.setPageMargin(ScreenUtils.dp2px(itemView.getContext(), 5));
            addOrAdoptView = (TextView) itemView.findViewById(R.id.add_or_adopt);
        }
    }

    /**
     * Maps a pager position to a pet in reverse list order. With three pets, position 0 gives
     * index 2 and position 2 gives index 0, so the last pet in the list is the first page.
     */
    private PetBean getPetBeanFromPosition(List<PetBean> beanList, int position) {
        return beanList.get(beanList.size() - position - 1);
    }

    /**
     * Builds one page per pet. Each page's view is itself the key returned by instantiateItem,
     * which is why isViewFromObject compares the view with that object.
     */
    private class PetAdapter extends PagerAdapter {
        List<PetBean> petBeanList;

        PetAdapter(List<PetBean> list) {
            petBeanList = list;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than an exception, although bindData only
            // creates this adapter with a non-empty list.
            return petBeanList == null ? 0 : petBeanList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        /**
         * Removes the page's view from the pager. Its PetHolder goes with it, since the holder is
         * reachable only through the view's tag.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        /**
         * Inflates a new page, adds it to the pager, and binds the pet for this position through
         * the reversed mapping. The view is returned as the page key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
            View itemView = layoutInflater.inflate(R.layout.item_raise_grow_up_pet_layout, container, false);
            container.addView(itemView);
            PetHolder holder = new PetHolder(itemView);
            holder.bindData(getPetBeanFromPosition(petBeanList, position));
            return itemView;
        }

        /**
         * Holds one pet page's views and the pet shown on it. Storing the pet lets bindSkin
         * recolour the page later without rebinding.
         */
        class PetHolder {
            FrescoImageView icon;
            TextView name;
            TextView bindDays;
            TextView diary;
            TextView walkPet;
            TextView tally;
            TextView help;
            LinearLayout operationLayout;
            TextView knowledge;
            PetBean petBean;

            PetHolder(View itemView) {
                // Storing the holder in the view's tag is what lets updatePetWalkState and
                // updateSkin find it from the pager's children.
                itemView.setTag(this);
                name = (TextView) itemView.findViewById(R.id.name);
                bindDays = (TextView) itemView.findViewById(R.id.bind_days);
                operationLayout = (LinearLayout) itemView.findViewById(R.id.operation_layout);
                icon = (FrescoImageView) itemView.findViewById(R.id.icon);
                diary = (TextView) itemView.findViewById(R.id.diary);
                walkPet = (TextView) itemView.findViewById(R.id.walk_pet);
                tally = (TextView) itemView.findViewById(R.id.tally);
                help = (TextView) itemView.findViewById(R.id.help);
                // The tally, help, walk and diary buttons are wired once per page. They forward to
                // the listener without passing the pet, unlike the name and icon clicks.
                tally.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (mListener != null) {
                            mListener.onClickTally();
                        }
                    }
                });
                help.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (mListener != null) {
                            mListener.onClickHelp();
                        }
                    }
                });
                walkPet.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (mListener != null) {
                            mListener.onClickWalkPet();
                        }
                    }
                });
                diary.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (mListener != null) {
                            mListener.onClickDiary();
                        }
                    }
                });
                knowledge = (TextView) itemView.findViewById(R.id.knowledge_text);
            }

            /**
             * Asks WalkPetManager whether the current account's cached walk is still valid against
             * the last known client location. It then picks the "walking" or "walk" label
             * accordingly.
             */
            void bindWalkData() {
                boolean isWalking = WalkPetManager.getInstance().isValidWalking(
                        WalkPetManager.getInstance().getWalkingCacheBean(AccountManager.getInstance().getLoginAccount()),
                        ClientLocationStore.getInstance().getLastClientLatLng()
                );
                if (isWalking) {
                    walkPet.setText(PetStringUtil.getString(R.string.walking_pet));
                } else {
                    walkPet.setText(PetStringUtil.getString(R.string.walk_pet));
                }
            }

            /**
             * The time-behind colour follows the same greater-than-zero test as bindData, so the
             * colour matches which text is shown. A page with no pet bound yet only gets the name
             * colour.
             */
            void bindSkin() {
                name.setTextColor(SkinManager.getInstance().getColor("skin_main", R.color.skin_main));
                if (petBean != null) {
                    if (petBean.getBehindTime() > 0) {
                        bindDays.setTextColor(SkinManager.getInstance().getColor("skin_choice_share_location_txt", R.color.skin_choice_share_location_txt));
                    } else {
                        bindDays.setTextColor(SkinManager.getInstance().getColor("skin_choice_user_name_txt", R.color.skin_choice_user_name_txt));
                    }
                }
            }

            /**
             * Fills every part of the page from one pet, then applies the walk label and skin. The
             * knowledge line is chosen by breed and the name and icon share a click handler. The
             * branches below also reset listeners and drawables set by the opposite branch.
             */
            void bindData(final PetBean petBean) {
                this.petBean = petBean;
                name.setText(petBean.name);
                ViewUtils.setRightDrawable(name, petBean.isBoy()? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
                icon.setImageURI(petBean.getSmallIconUri());
                long behindTime = petBean.getBehindTime();
                // A positive time behind is shown as formatted text with a left icon and no click
                // action. Zero or less shows a prompt with a right arrow-style icon that reports
                // the pet to onClickPetBehindTime.
                if (behindTime > 0) {
                    String behindDaysSpan = String.valueOf(behindTime);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(String.format(PetStringUtil.getString(R.string.pet_text_247), behindDaysSpan));

                    // The grey bold spans cover as many leading characters as the number has
                    // digits. For example, 120 gives a length of 3, so characters 0 to 3 of the
                    // formatted text are styled.
                    final int textSize = behindDaysSpan.length();
                    ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(bindDays.getContext(), R.color.c666666)), 0, textSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, textSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bindDays.setText(ssb);
                    bindDays.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(bindDays.getContext(), R.drawable.ic_behind_time), null, null, null);
                    bindDays.setOnClickListener(null);
                } else {
                    bindDays.setText(R.string.set_the_time_behind);
                    bindDays.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(bindDays.getContext(), R.drawable.icon_point_newpage_press), null);
                    bindDays.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            if (mListener != null) {
                                mListener.onClickPetBehindTime(petBean);
                            }
                        }
                    });
                }
                bindWalkData();
                bindSkin();

                // Uses the first article of the breed's card as the summary. A missing card, a
                // null article list or an empty list all fall through to the no-card text.
                final KnowledgeCardBean cardBean = getKnowledgeWithPetBreed(petBean.breed);
                if (cardBean != null && cardBean.articles != null && !cardBean.articles.isEmpty()) {
                    RaiseArticleBean tips = cardBean.articles.get(0);
                    knowledge.setText(tips.summary);
                    knowledge.setTextColor(ContextCompat.getColor(knowledge.getContext(), R.color.c999999));
                    // Tapping the summary reports the card's tagId through onRaiseTipsClick, with
                    // fast repeated taps filtered by OnNotFastClickListener.
                    knowledge.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            onRaiseTipsClick(cardBean.tagId);
                        }
                    });

                    ViewUtils.setLeftDrawable(knowledge, null);
                    knowledge.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else {
                    knowledge.setText(PetStringUtil.getString(R.string.the_pet_has_no_card));

                    knowledge.setOnClickListener(null);
                    knowledge.setGravity(Gravity.CENTER);
                    knowledge.setTextColor(ContextCompat.getColor(knowledge.getContext(), R.color.cccccc));
                    ViewUtils.setLeftDrawable(knowledge, R.drawable.pet_has_no_knowledge);
                }

                // Name and icon share this handler, which reports the pet's id rather than the
                // whole bean.
                OnClickListener onUserClickListener = new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (mListener != null) {
                            mListener.onClickPet(petBean.id);
                        }
                    }
                };
                name.setOnClickListener(onUserClickListener);
                icon.setOnClickListener(onUserClickListener);
            }
        }
    }

    /**
     * Shows one fixed page when the account has no pets. Tapping anywhere on it calls
     * onClickAddPet.
     */
    private class NoPetAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
            View itemView = layoutInflater.inflate(R.layout.item_raise_grow_up_no_pet_layout, container, false);
            container.addView(itemView);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (mListener != null) {
                        mListener.onClickAddPet();
                    }
                }
            });

            return itemView;
        }
    }

    /**
     * Returns the first card whose targetId equals the breed's raceId, or null when the card list
     * is null or nothing matches.
     */
    private KnowledgeCardBean getKnowledgeWithPetBreed(PetBreedBean breedBean) {
        if (mKnowledgeCardBeanList != null) {
            for (KnowledgeCardBean cardBean : mKnowledgeCardBeanList) {
                if (cardBean.targetId == breedBean.raceId) {
                    return cardBean;
                }
            }
        }
        return null;
    }

    /**
     * Callbacks the hosting screen implements. Only onPetSelect is driven by paging; all the
     * others come from taps.
     */
    public interface OnRaiseGrowUpPetClickListener {
        void onClickAddPet();
        void onClickAdoptPet();
        void onClickPet(long petId);
        void onClickWalkPet();
        void onClickDiary();
        void onClickTally();
        void onClickHelp();
        void onClickPetBehindTime(PetBean petBean);
        void onPetSelect(PetBean petBean);
    }

    /**
     * Called with the matched card's tagId when a pet page's knowledge summary is tapped.
     */
    public abstract void onRaiseTipsClick(long tagId);

    /**
     * Called when the pet-age tip banner is tapped.
     */
    public abstract void onRaisePetAgeClick();
}
