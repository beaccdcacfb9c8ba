/*
 * Shows the current pet's notice entries as a rotating marquee inside an Epoxy list and passes
 * taps to abstract callbacks that the host implements. bind fills a holder once through bindData,
 * which builds a NoticeMF factory, feeds it getCurrentPetNotices and wires the item click. update
 * and updatePet swap the shared list or pet, and rebuild the marquee only when a holder is
 * attached. getCurrentPetNotices fills in missing state: the account's last pet when none is set,
 * and a single placeholder entry when the list has no usable first entry.
 */
package callara.client.android.petstar.ui.raise.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetNoticeHistoryBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.notice.NoticeUtils;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.MarqueeView.MarqueeFactory;
import callara.client.android.uilibrary.publicview.MarqueeView.MarqueeView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 养宠Notice
 */
public abstract class RaiseNoticeModel extends YCEpoxyModelWithHolder<RaiseNoticeModel.RaiseNoticeHolder> implements RaiseAdapter.RaiseListModel {
    public static final String TAG = "RaiseNoticeModel";

    /**
     * Together with mLoadedHolder, records which holder last received marquee data, so that
     * binding that same holder again skips the rebuild.
     */
    private boolean mHasLoaded = false;
    private RaiseNoticeHolder mLoadedHolder;
    /**
     * Can be null until updatePet sets it or getCurrentPetNotices picks one from the account;
     * every click handler treats null as having no pet.
     */
    PetBean mPetbean;//当前宠物
    List<PetNoticeHistoryBean> mHistoryListBeen;//宠物档期信息

    /**
     * The list may be null or empty; getCurrentPetNotices swaps in a placeholder before anything
     * reads it.
     */
    public RaiseNoticeModel(List<PetNoticeHistoryBean> historyListBeen) {
            this.mHistoryListBeen = historyListBeen;
    }


    @Override
    protected RaiseNoticeHolder createNewHolder() {
        return new RaiseNoticeHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_notice_model_layout;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void bind(RaiseNoticeHolder holder) {
        super.bind(holder);
        // Only the first bind of each holder fills the marquee; the same holder bound again keeps
        // its existing factory and data.
        if (!this.mHasLoaded || holder != this.mLoadedHolder) {
            this.mHasLoaded = true;
            this.mLoadedHolder = holder;
            bindData(holder);
        }

    }


    /**
     * Each call makes a new factory, so the marquee is rebuilt from the current list and pet; the
     * closing startFlipping decides on the list that getCurrentPetNotices just settled.
     */
    private void bindData(RaiseNoticeHolder holder) {
            MarqueeFactory<RelativeLayout, PetNoticeHistoryBean> mf = new NoticeMF(getActivity());
            holder.mMarqueeView.setMarqueeFactory(mf);
            mf.setData(getCurrentPetNotices());
            mf.setOnItemClickListener(new MarqueeFactory.OnItemClickListener<RelativeLayout, PetNoticeHistoryBean>() {
                @Override
                public void onItemClickListener(MarqueeFactory.ViewHolder<RelativeLayout, PetNoticeHistoryBean> holder) {
                    // A single entry with type at or below zero is the placeholder. For a dog or
                    // cat the tap hands it over with the pet's id filled in; other races get
                    // onNoNoticeRace.
                    if (mPetbean == null) {
                        onNoPet();
                    } else if (mHistoryListBeen.size() == 1 && mHistoryListBeen.get(0).type <= 0) {
                        //判断当前是否是猫或者狗
                        if(mPetbean.breed.raceId == PetBreedBean.RACE_ID_DOG || mPetbean.breed.raceId == PetBreedBean.RACE_ID_CAT ) {
                            mHistoryListBeen.get(0).petId = mPetbean.id;
                            onClickNotice(mHistoryListBeen.get(0));
                        }else {
                            onNoNoticeRace();
                        }
                    } else {
                        // Real entries pass the tapped item's own data, not the first list entry.
                        onClickNotice(holder.data);
                    }
                 }
            });
            startFlipping();
    }


    /**
     * 更新提醒列表
     */
    public void update(List<PetNoticeHistoryBean> noticeBeanList) {
            // Only stores the list and rebinds; with no holder attached, the new list is used on
            // the next bind.
            this.mHistoryListBeen = noticeBeanList;
            if(getHolder()!=null){
                bindData(getHolder());
            }
    }

    /**
     * With updateUI false the pet is stored for the next bind or click, and the marquee is left as
     * it is.
     */
    public void updatePet(PetBean petBean , boolean updateUI){
        this.mPetbean = petBean;
        if(updateUI && getHolder() != null){
            bindData(getHolder());
        }
    }

    class RaiseNoticeHolder extends YCEpoxyHolder {
        private MarqueeView mMarqueeView;

        @Override
        protected void bindView(View root) {
            super.bindView(root);
            mMarqueeView = (MarqueeView) root.findViewById(R.id.marqueeView);
            mMarqueeView.setInterval(3000);
        }
    }

    public abstract Context getActivity();

    /**
     * 没有宠物
     */
    public abstract void onNoPet();
    public abstract void onClickCalendar(PetBean bean);
    public abstract void onClickNotice(PetNoticeHistoryBean noticeHistoryBean);

    /**
     * 当前宠物种类不支持提醒
     */
    public abstract void onNoNoticeRace();

    /**
     * Changes both fields as a side effect and is also called from startFlipping. Example: a list
     * whose first entry has petId 0 and type 3 becomes a one-item list holding a new entry that
     * carries the current pet's id, or the default id when there is no pet.
     */
    private List<PetNoticeHistoryBean> getCurrentPetNotices() {
        if (mPetbean == null) {
            List<PetBean> pets = AccountManager.getInstance().getLoginAccount().getPets();
            if (pets != null && !pets.isEmpty()) {
                mPetbean = pets.get(pets.size() - 1);
            }
        }
        if (mHistoryListBeen == null || mHistoryListBeen.isEmpty() || mHistoryListBeen.get(0).petId <= 0 || mHistoryListBeen.get(0).type <= 0) {
            PetNoticeHistoryBean petNoticeHistoryBean = new PetNoticeHistoryBean();
            if(mPetbean != null){
            petNoticeHistoryBean.petId = mPetbean.id;
            }
            mHistoryListBeen = new ArrayList<>();
            mHistoryListBeen.add(petNoticeHistoryBean);
        }
        return mHistoryListBeen;
    }

    public class NoticeMF extends MarqueeFactory<RelativeLayout, PetNoticeHistoryBean> {
        private LayoutInflater inflater;

        public NoticeMF(Context mContext) {
            super(mContext);
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public RelativeLayout generateMarqueeItemView(final PetNoticeHistoryBean data) {
            RelativeLayout mView = (RelativeLayout) inflater.inflate(R.layout.raise_notice_model_marquee_layout, null);
            TextView mName = (TextView) mView.findViewById(R.id.name);
            ImageView mImage = (ImageView) mView.findViewById(R.id.image);
            View mCalendarIcon = mView.findViewById(R.id.calendar_icon);
            // The calendar icon goes through the same pet and race checks as an item tap, but
            // calls onClickCalendar with the pet.
            mCalendarIcon.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mPetbean == null) {
                        onNoPet();
                    } else {
                        //判断当前是否是猫或者狗
                        if(mPetbean.breed.raceId == PetBreedBean.RACE_ID_DOG || mPetbean.breed.raceId == PetBreedBean.RACE_ID_CAT ) {
                            onClickCalendar(mPetbean);
                        }else {
                            onNoNoticeRace();
                        }

                    }

                }
            });
            if (data.type > 0) {
                mImage.setBackgroundResource(NoticeUtils.getNoticeResourceId(data.type));
                PetBean bean = AccountManager.getInstance().getLoginAccount().getPet(data.petId);
                if(bean != null){
                    mName.setText(String.format(PetStringUtil.getString(R.string.raise_notice_tip),bean.name, NoticeController.getInstance().getName(data.type)));
                }
            }else{
                mImage.setBackgroundResource(R.drawable.raise_not_notice_icon);
                mName.setText(PetStringUtil.getString(R.string.raise_not_notice_tip));
            }
            return mView;
        }
    }

    /**
     * Needs at least two entries to rotate; with one entry, the placeholder included, the marquee
     * is stopped.
     */
    public void startFlipping(){
            if(getHolder() != null && getHolder().mMarqueeView != null){
                if(getCurrentPetNotices() != null && getCurrentPetNotices().size() > 1){
                    getHolder().mMarqueeView.startFlipping();
                }else {
                    getHolder().mMarqueeView.stopFlipping();
                }
            }
    }
    public void stopFlipping(){
        if(getHolder() != null && getHolder().mMarqueeView != null){
            getHolder().mMarqueeView.stopFlipping();
        }
    }
}
