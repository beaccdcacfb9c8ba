/*
 * Builds the pet notice screen as an Epoxy list with a calendar header, the notices scheduled on
 * the selected date, a label, and one card per notice type. addCalendar stores the notice list and
 * creates or refreshes the calendar header. addCalendar, the calendar's date callback and the
 * more-row click all lead to addTodayNotice, which clears the item models and rebuilds them.
 * Scheduled entries pair a calendar bean with each pet notice of the same type, and more than two
 * are cut to two plus a more row until that row is clicked. Card titles and contents come from
 * abstract methods that a subclass supplies.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.http.bean.GetNoticeCalendarListBean;
import callara.client.android.library.http.bean.NoticeCalendarBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.model.NoticeCalendarModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PetNoticeAdapter extends YCEpoxyAdapter {

    /**
     * Number of scheduled entries shown while collapsed; with 5 matches, entries 0 and 1 are
     * shown, followed by the more row.
     */
    public static final int UNEXPAND_NUM = 2;
    /**
     * Latest list passed to addCalendar. The callbacks read this field when they fire, so a
     * rebuild always uses the newest data.
     */
    private List<PetNoticeBean> mPetNoticeBeanList;
    //记录点击后状态，如果展开则为true
    private boolean mHasExpand = false;
    /**
     * Created and added as a header only on the first addCalendar; later calls update this
     * instance, so the header is never added twice.
     */
    private NoticeCalendarModel mCalendarModel;
    //用于选择日期时，保存该日期的通知
    private List<AddedNoticeModel> mOpenModelList;
    //保存选择的时间
    private List<NoticeCalendarBean> mCalendarBeanList;
    /**
     * Built once, then reused and updated by type on later rebuilds instead of being recreated.
     */
    private List<NoticeModel> mNoticeModel;

    /**
     * The models from here down are single instances, re-added after each clearAllItemModel rather
     * than rebuilt.
     */
    private MoreNoticeModel mMoreNoticeLabel;
    private NoticeLabelModel mLabelModel;
    private NoticeLabelModel mAddLabelModel;
    private NoNoticeModel mNoNoticeModel;
    private OnNoticeItemClickListener mListener;


    public PetNoticeAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
        super(loadingModel, loadMoreModel);
        mLabelModel = new NoticeLabelModel(R.layout.notice_label_item_layout);
        // Label placed by addPetNotice above the notice cards.
        mAddLabelModel = new NoticeLabelModel(R.layout.notice_label_add_item_layout);
        mMoreNoticeLabel = new MoreNoticeModel();
        mMoreNoticeLabel.setOnItemClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Nothing here sets the flag back to false, so after one click every later date or
                // month shows all matching entries.
                mHasExpand = true;
                // Rebuilds with the last selected date and the current notice list.
                addTodayNotice(mCalendarBeanList, mPetNoticeBeanList);
            }
        });
        mNoNoticeModel = new NoNoticeModel();
    }

    public interface OnNoticeItemClickListener {
        void onClickItem(PetNoticeBean bean);
    }

    public void setOnNoticeItemClickListener(OnNoticeItemClickListener listener) {
        mListener = listener;
    }

    public void addCalendar(int year, int month, List<PetNoticeBean> data, GetNoticeCalendarListBean result) {
        mPetNoticeBeanList = data;
        if (mCalendarModel == null) {
            // The anonymous subclass turns each date selection into a full rebuild of the item
            // section.
            mCalendarModel = new NoticeCalendarModel(result, year, month) {
                @Override
                public void onDateSelected(List<NoticeCalendarBean> petNoticeBean) {
                    addTodayNotice(petNoticeBean, mPetNoticeBeanList);
                }
            };
            addHeaderModel(mCalendarModel);
        } else {
            mCalendarModel.updateDate(year, month);
            mCalendarModel.setData(result);
        }

        // Rebuilds straight away with the calendar's current selection, so the items match the new
        // month and data.
        addTodayNotice(mCalendarModel.getSelectedNoticeBean(), mPetNoticeBeanList);

    }

    /**
     * Replaces every item model while leaving the calendar header in place. Both lists must be
     * non-null, because a null list makes the for-each loops throw.
     */
    public void addTodayNotice(List<NoticeCalendarBean> calendarBeanList, List<PetNoticeBean> data) {

        mCalendarBeanList = calendarBeanList;

        // Clearing first matters: addItemModel appends, so skipping it would repeat the whole
        // section on every date change.
        clearAllItemModel();

        // A new list on each rebuild; AddedNoticeModel reads its size later to pick its span and
        // layout.
        mOpenModelList = new ArrayList<>();
        // Pairs every calendar bean with every notice bean of the same type. Example: calendar
        // types [1, 3] and data types [1, 2, 3] give two entries, and a type repeated in data
        // gives repeated entries.
        for (NoticeCalendarBean calendarBean : calendarBeanList) {
            for (PetNoticeBean noticeBean : data) {
                if (noticeBean.type == calendarBean.type) {
                    mOpenModelList.add(new AddedNoticeModel(calendarBean, noticeBean));
                }
            }
        }

        // Three cases: more than two matches while collapsed shows two plus the more row; zero
        // matches shows the empty placeholder; one or two matches, or any count once expanded,
        // shows them all.
        if (mOpenModelList.size() > UNEXPAND_NUM && !mHasExpand) {
            // subList returns a view backed by mOpenModelList, holding entries 0 and 1.
            addItemModels(mOpenModelList.subList(0, UNEXPAND_NUM));
            addItemModel(mMoreNoticeLabel);
        } else if (mOpenModelList.size() == 0) {
            addItemModel(mNoNoticeModel);
        } else {
            addItemModels(mOpenModelList);
        }

        // The label and the per-type cards always follow the scheduled section, whatever it shows.
        addPetNotice(data);
    }

    /**
     * When no cards exist yet (null or empty), builds one card per bean in data. Otherwise each
     * existing card takes the first bean of the same type and is notified. Types in data that have
     * no card are not added, and a card whose type is missing keeps its old bean.
     */
    private void addPetNotice(List<PetNoticeBean> data) {
        addItemModel(mAddLabelModel);
        if (mNoticeModel != null && mNoticeModel.size() > 0) {
            for (NoticeModel noticeModel : mNoticeModel) {

                for (PetNoticeBean noticeBean : data) {

                    if (noticeBean.type == noticeModel.getPetNoticeBean().type) {
                        noticeModel.update(noticeBean);
                        notifyModel(noticeModel);
                        // Only the first bean with a matching type updates a card.
                        break;
                    }
                }

            }
        } else {
            mNoticeModel = new ArrayList<>();
            for (PetNoticeBean noticeBean : data) {
                // Forwards title and content lookups to the adapter's abstract methods, so the
                // subclass defines the text in one place.
                NoticeModel noticeModel = new NoticeModel(noticeBean) {
                    @Override
                    String getTitle(int type) {
                        return PetNoticeAdapter.this.getTitle(type);
                    }

                    @Override
                    String getContent(int type) {
                        return PetNoticeAdapter.this.getContent(type);
                    }
                };

                mNoticeModel.add(noticeModel);
            }
        }

        // The same card instances are appended again after the clear in addTodayNotice.
        addItemModels(mNoticeModel);
    }

    public List<PetNoticeBean> getData() {
        return mPetNoticeBeanList;
    }

    /**
     * Supplies a card title for a notice type; called during each card bind.
     */
    abstract String getTitle(int type);

    abstract String getContent(int type);


    /**
     * Card for one notice type. It shows tv_add only when the bean's isOpen is set, and a click
     * reports whichever bean the card holds at that moment, which update may have replaced.
     */
    public abstract class NoticeModel extends YCEpoxyModelWithHolder<NoticeModel.NoticeHolder> {

        PetNoticeBean noticeBean;

        NoticeModel(PetNoticeBean noticeBean) {
            this.noticeBean = noticeBean;
        }

        void update(PetNoticeBean noticeBean) {
            this.noticeBean = noticeBean;
        }

        PetNoticeBean getPetNoticeBean() {
            return noticeBean;
        }


        abstract String getTitle(int type);

        abstract String getContent(int type);

        @Override
        public int getSpanSize(int totalSpanCount, int position, int itemCount) {
            // Returns 2 whatever totalSpanCount is.
            return 2;
        }

        @Override
        protected NoticeHolder createNewHolder() {
            return new NoticeHolder();
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.item_remind_list;
        }

        @Override
        public void bind(NoticeHolder holder) {
            super.bind(holder);
            holder.tvAdd.setVisibility(noticeBean.isOpen ? View.VISIBLE : View.GONE);//控制是否为设置状态
            holder.tvTitle.setText(getTitle(noticeBean.type));
            holder.tvContent.setText(getContent(noticeBean.type));
            holder.imgIcon.setImageResource(NoticeUtils.getNoticeResourceId(noticeBean.type));
            // The listener is replaced on every bind. It reads the noticeBean field when clicked,
            // so after update it reports the new bean.
            this.setOnItemClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (mListener != null) {
                        mListener.onClickItem(noticeBean);
                    }
                }
            });

        }

        public class NoticeHolder extends YCEpoxyHolder {
            public TextView tvTitle;
            public TextView tvContent;
            public TextView tvAdd;
            public ImageView imgIcon;

            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvContent = itemView.findViewById(R.id.tv_content);
                tvAdd = itemView.findViewById(R.id.tv_add);
                imgIcon = itemView.findViewById(R.id.img_notice_ic);
            }
        }
    }

    /**
     * Static row whose layout is fixed at construction; its holder binds nothing, so only the
     * layout's own content is shown.
     */
    static class NoticeLabelModel extends EpoxyModelWithHolder<NoticeLabelModel.NoticeLabelHolder> {

        int layoutId;

        @Override
        public int getSpanSize(int totalSpanCount, int position, int itemCount) {
            return 2;
        }

        public NoticeLabelModel(int layoutId) {
            this.layoutId = layoutId;
        }

        @Override
        protected NoticeLabelHolder createNewHolder() {
            return new NoticeLabelHolder();
        }

        @Override
        protected int getDefaultLayout() {
            return layoutId;
        }

        class NoticeLabelHolder extends EpoxyHolder {

            @Override
            protected void bindView(View itemView) {
            }
        }
    }


    /**
     * One scheduled entry, made from a calendar bean and the pet notice of the same type.
     */
    public class AddedNoticeModel extends YCEpoxyModelWithHolder<AddedNoticeModel.AddedNoticeHolder> {

        PetNoticeBean petNoticeBean;

        NoticeCalendarBean noticeCalendarBean;

        public AddedNoticeModel(NoticeCalendarBean noticeCalendarBean, PetNoticeBean petNoticeBean) {
            this.petNoticeBean = petNoticeBean;
            this.noticeCalendarBean = noticeCalendarBean;
        }

        @Override
        public int getSpanSize(int totalSpanCount, int position, int itemCount) {
            // Reads the adapter's current mOpenModelList at call time. With totalSpanCount 2, a
            // single entry returns 4 and several entries return 2 each.
            if (mOpenModelList.size() == 1) {
                return totalSpanCount * 2;
            } else {
                return totalSpanCount;
            }
        }

        @Override
        protected AddedNoticeHolder createNewHolder() {
            return new AddedNoticeHolder();
        }

        @Override
        protected int getDefaultLayout() {
            // A lone entry uses the single-item layout, and any other count uses the regular one;
            // this follows the same size check as the span.
            if (mOpenModelList.size() == 1) {
                return R.layout.pet_notice_single_item;
            } else {
                return R.layout.pet_notice_item;
            }
        }

        @Override
        public void bind(AddedNoticeHolder holder) {
            super.bind(holder);
            // If either bean is missing, binding stops early and the views keep whatever a
            // previous bind left.
            if (petNoticeBean == null || noticeCalendarBean == null) return;

            long createTime = noticeCalendarBean.noticeTime;
            // Finished entries get the finished icon, the f9f9f9-stroke background and a hidden
            // arrow, and no click listener is set in this branch. Unfinished entries get the
            // normal icon, the ffffff-stroke background and a visible arrow, and clicks report the
            // pet notice.
            if (noticeCalendarBean.isFinished()) {
                holder.mIcon.setBackgroundResource(NoticeUtils.getNoticeFinishedResourceId(petNoticeBean.type));
                holder.rootView.setBackgroundDrawable(
                        ContextCompat.getDrawable(holder.getItemView().getContext(), R.drawable.corners_cccccc_2_stroke_f9f9f9));
                holder.mRightPointView.setVisibility(View.GONE);
            } else {
                holder.rootView.setBackgroundDrawable(
                        ContextCompat.getDrawable(holder.getItemView().getContext(), R.drawable.corners_cccccc_2_stroke_ffffff));
                holder.mIcon.setBackgroundResource(NoticeUtils.getNoticeResourceId(petNoticeBean.type));
                holder.mRightPointView.setVisibility(View.VISIBLE);
                holder.setItemOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        if (mListener != null) {
                            mListener.onClickItem(petNoticeBean);
                        }
                    }
                });
            }
            holder.mNoticeLabel.setText(petNoticeBean.getName());
            // Formats noticeTime with the year.month.day pattern through TimeUtils.
            String time = TimeUtils.timeFormat("yyyy.MM.dd", createTime);
            holder.mNextNoticeTime.setText(time);
        }

        public class AddedNoticeHolder extends YCEpoxyHolder {

            private View mRightPointView;
            private ImageView mIcon;
            private TextView mNoticeLabel;
            private TextView mNextNoticeTime;
            private View rootView;

            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);
                mRightPointView = itemView.findViewById(R.id.right_point);
                mIcon = itemView.findViewById(R.id.icon);
                mNoticeLabel = itemView.findViewById(R.id.notice_label);
                mNextNoticeTime = itemView.findViewById(R.id.next_notice_time);
                rootView = itemView.findViewById(R.id.rootView);
            }
        }
    }

    /**
     * Placeholder added in place of scheduled entries when no calendar bean matches a notice type.
     */
    static class NoNoticeModel extends YCEpoxyModelWithHolder<NoNoticeModel.NoNoticeHolder> {
        @Override
        public int getSpanSize(int totalSpanCount, int position, int itemCount) {
            return 2;
        }

        @Override
        protected NoNoticeHolder createNewHolder() {
            return new NoNoticeHolder();
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.notice_no_item_layout;
        }

        static class NoNoticeHolder extends YCEpoxyHolder {

        }
    }

    //更多的提醒的显示
    static class MoreNoticeModel extends YCEpoxyModelWithHolder<MoreNoticeModel.MoreNoticeHolder> {
        /**
         * Its click listener, set in the adapter constructor, expands the list and triggers a
         * rebuild.
         */
        @Override
        public int getSpanSize(int totalSpanCount, int position, int itemCount) {
            return 2;
        }

        @Override
        protected MoreNoticeHolder createNewHolder() {
            return new MoreNoticeHolder();
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.notice_more_item_layout;
        }

        static class MoreNoticeHolder extends YCEpoxyHolder {

        }
    }

}
