/*
 * Builds the rows of a professional's profile screen: a head row at position 0, then rows that
 * depend on the selected tab. The info tab adds one detail row. The answers tab adds one row per
 * history entry. While a tab's load status is above zero, a full-height status row replaces that
 * tab's content. The owner feeds data through setInfoData, setAnsersData and
 * notifyLoadingStateChange, and receives clicks through OnAdapterListener. The head view holder
 * also stores the tab buttons in adapter fields, and onClickTab needs those fields.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ProfessionalAnserHistoryBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.help.ProfessionalSpaceActivity;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltozoomview.RecyclerViewHeaderAdapter;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.HtmlParser;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfessionalInfoAdapter extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. TYPE_HEAD is returned only for position 0, and every other position gets
     * one of the other three codes, chosen from the current tab and its load status.
     */
    public static final int TYPE_HEAD = 2;
    public static final int TYPE_INFO = 3;
    public static final int TYPE_ANSERS = 4;
    public static final int TYPE_LOADING = 5;

    /**
     * Shared by the head row and the info row. It is replaced by setInfoData or initHeadView and
     * read again on each bind.
     */
    private ProfessionalBean mProfessionalBean;
    private OnAdapterListener mOnAdapterListener;

    /**
     * Selects which rows follow the head. getCount, getItemViewType and the loading row all read
     * it at the time they run.
     */
    private int mTabType = ProfessionalSpaceActivity.TAB_INFO;
    /**
     * Load status per tab, keyed by tab type. A tab with no entry is treated the same as
     * LOAD_STATUS_NONE, because every check tests for null and for a value above zero.
     */
    private Map<Integer, Integer> mLoadStateMap = new ArrayMap<Integer, Integer>();
    private List<ProfessionalAnserHistoryBean> mAnserHistoryList = new ArrayList<ProfessionalAnserHistoryBean>();
    private LayoutInflater mLayoutInflater;
    /**
     * These three fields stay null until the head row's view holder is created, so
     * getTabLayoutView and onClickTab see nothing before then.
     */
    private View mTabLayout;
    private TextView mInfoBt;
    private TextView mAnserBt;

    /**
     * Any status above zero makes the status row stand in for the current tab's content. NONE
     * hides that row.
     */
    public static final int LOAD_STATUS_NONE = 0;
    public static final int LOAD_STATUS_LOADING = 1;
    public static final int LOAD_STATUS_NODATA = 2;
    public static final int LOAD_STATUS_FAIL = 3;

    public View getTabLayoutView() {
        return mTabLayout;
    }

    public void setAdapterListener(OnAdapterListener onAdapterListener) {
        mOnAdapterListener = onAdapterListener;
    }

    private void setLoadStatus(int tabType, int loadstatus) {
        mLoadStateMap.put(tabType, loadstatus);
    }

    /**
     * Switches the rows shown under the head and rebinds every row. It does not recolor the tab
     * buttons or request a load; onClickTab does those.
     */
    public void notifyTabChange(int tabType) {
        mTabType = tabType;
        notifyDataSetChanged();
    }

    public ProfessionalInfoAdapter(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the status for any tab, but refreshes only when that tab is on screen. A status sent
     * for the hidden tab takes effect when the user switches to it.
     */
    public void notifyLoadingStateChange(int tabType, int loadState) {
        setLoadStatus(tabType, loadState);
        if (mTabType == tabType) {
            notifyDataSetChanged();
        }
    }

    /**
     * Resets the answers tab status to NONE so the rows show again, then copies the given items
     * into the adapter's own list. Later changes to the caller's list do not reach the adapter.
     */
    public void setAnsersData(List<ProfessionalAnserHistoryBean> mAnserHistoryList) {
        setLoadStatus(ProfessionalSpaceActivity.TAB_ANSES, LOAD_STATUS_NONE);
        this.mAnserHistoryList.clear();
        this.mAnserHistoryList.addAll(mAnserHistoryList);
        notifyDataSetChanged();
    }

    /**
     * Resets the info tab status before storing the bean, so the info row shows instead of the
     * status row.
     */
    public void setInfoData(ProfessionalBean professionalBean) {
        setLoadStatus(ProfessionalSpaceActivity.TAB_INFO, LOAD_STATUS_NONE);
        mProfessionalBean = professionalBean;
        notifyDataSetChanged();
    }

    /**
     * Rebinds only item 0. Unlike setInfoData, it leaves the load status untouched.
     */
    public void initHeadView(ProfessionalBean professionalBean) {
        mProfessionalBean = professionalBean;
        notifyItemChanged(0);
    }

    /**
     * Info tab: always two rows (head and info, or head and status row). Answers tab: size plus
     * one when there are items, otherwise two while a status above zero needs its row and one
     * (head only) when there is no status. Example: 5 answers give 6 rows; no answers with FAIL
     * give 2 rows.
     */
    public int getCount() {
        int count = 2;
        Integer status = mLoadStateMap.get(mTabType);
        if (mTabType == ProfessionalSpaceActivity.TAB_INFO) {
            count = 2;
        } else {
            if (mAnserHistoryList.isEmpty()) {
                if (status != null && status > 0) {
                    count = 2;
                } else {
                    count = 1;
                }
            } else {
                count = mAnserHistoryList.size() + 1;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEAD;
        } else {
            // The load status is checked before the tab, so a status above zero turns every row
            // after the head into a status row, even when answers are stored.
            Integer status = mLoadStateMap.get(mTabType);
            if (status != null && status > 0) {
                return TYPE_LOADING;
            } else {
                if (mTabType == ProfessionalSpaceActivity.TAB_INFO) {
                    return TYPE_INFO;
                } else if (mTabType == ProfessionalSpaceActivity.TAB_ANSES) {
                    return TYPE_ANSERS;
                }
            }
        }
        // Returned only when mTabType matches neither tab; onCreateContentView then builds a
        // status row for it.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            View convertView = mLayoutInflater.inflate(R.layout.professional_apace_head_item, parent, false);
            return new HeadViewHolder(convertView);
        } else if (viewType == TYPE_INFO) {
            View convertView = mLayoutInflater.inflate(R.layout.professional_tab_info_item, parent, false);
            return new ProfeesionalInfoViewHolder(convertView);
        } else if (viewType == TYPE_ANSERS) {
            View convertView = mLayoutInflater.inflate(R.layout.professional_tab_anser_list_item, parent, false);
            return new ProfeesionalAnserViewHolder(convertView);
        } else {
            // Status row height is the screen height minus ScreenUtils.dp2px(270). For example, a
            // 1920 px screen where dp2px returns 810 gives a 1110 px row.
            LoadingView loadingView = new LoadingView(getContext());
            int loadingHeight = ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.dp2px(getContext(), 270);
            loadingView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, loadingHeight));
            return new LoadingViewHolder(loadingView);
        }
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeadViewHolder) {
            HeadViewHolder headViewHolder = (HeadViewHolder) viewHolder;
            headViewHolder.bindData(mProfessionalBean);
        } else if (viewHolder instanceof ProfeesionalInfoViewHolder) {
            ProfeesionalInfoViewHolder infoViewHolder = (ProfeesionalInfoViewHolder) viewHolder;
            infoViewHolder.bindData(mProfessionalBean);
        } else if (viewHolder instanceof ProfeesionalAnserViewHolder) {
            ProfeesionalAnserViewHolder anserViewHolder = (ProfeesionalAnserViewHolder) viewHolder;
            // Row 0 is the head, so answer rows map to list index position - 1. Position 3 shows
            // item 2, and positions outside the list leave the view unbound.
            if (position > 0 && (position - 1) < mAnserHistoryList.size()) {
                ProfessionalAnserHistoryBean professionalAnserHistoryBean = mAnserHistoryList.get(position - 1);
                anserViewHolder.bindData(professionalAnserHistoryBean);
            }
        } else if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            loadingViewHolder.refreshStateUI();
        }
    }

    /**
     * Shows the professional's avatar, name, title, badge and counts, and wires the two tab
     * buttons.
     */
    private class HeadViewHolder extends RecyclerView.ViewHolder {

        private FrescoImageView icon;
        public ImageView vipIcon;
        private TextView name;
        private TextView title;
        private TextView acceptNum;
        private TextView anserNum;
        public View acceptNumLayout;
        public View anserNumLayout;

        public HeadViewHolder(View itemView) {
            super(itemView);
            // Writes adapter fields rather than holder fields, so the most recently created head
            // holder owns the tab buttons that onClickTab recolors.
            mTabLayout = itemView.findViewById(R.id.tab_layout);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            vipIcon = (ImageView) itemView.findViewById(R.id.vip_icon);
            name = (TextView) itemView.findViewById(R.id.name);
            title = (TextView) itemView.findViewById(R.id.title);
            acceptNum = (TextView) itemView.findViewById(R.id.accept_num);
            anserNum = (TextView) itemView.findViewById(R.id.anser_num);
            mInfoBt = (TextView) itemView.findViewById(R.id.info);
            mAnserBt = (TextView) itemView.findViewById(R.id.anser);
            acceptNumLayout = itemView.findViewById(R.id.accept_num_layout);
            anserNumLayout = itemView.findViewById(R.id.anser_num_layout);
            // Passes the literal values 0 and 1 to onClickTab, which compares them with the
            // activity's TAB_INFO and TAB_ANSES values.
            mInfoBt.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickTab(0);
                }
            });
            mAnserBt.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickTab(1);
                }
            });
        }

        public void bindData(ProfessionalBean mProfessionalBean) {
            if (mProfessionalBean != null) {
                icon.setImageURI(mProfessionalBean.getBigIconUri());
                name.setText(mProfessionalBean.name);
                // An empty title hides the view. A non-empty title only sets the text and leaves
                // the current visibility as it is.
                if (StringUtils.isEmpty(mProfessionalBean.title)) {
                    title.setVisibility(View.GONE);
                } else {
                    title.setText(mProfessionalBean.title);
                }
                // Type 1 and type 2 each show their own badge drawable; any other value hides the
                // badge.
                if (mProfessionalBean.professionalType == 1) {
                    // 大咖
                    vipIcon.setVisibility(View.VISIBLE);
                    vipIcon.setBackgroundResource(R.drawable.professional_doyen_icon);
                } else if (mProfessionalBean.professionalType == 2) {
                    // 专家
                    vipIcon.setVisibility(View.VISIBLE);
                    vipIcon.setBackgroundResource(R.drawable.professional_exper_icon);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
                acceptNum.setText(String.valueOf(mProfessionalBean.acceptedCount));
                anserNum.setText(String.valueOf(mProfessionalBean.answerCount));
            }
        }

    }

    /**
     * Detail row for the info tab. Each HTML section is hidden when its text is empty.
     */
    private class ProfeesionalInfoViewHolder extends RecyclerView.ViewHolder {

        private TextView specialty;
        private TextView introduction;
        private TextView companyIntroduction;
        private RelativeLayout moreCompanyLayout;
        private View companyIntroductionLayout;
        private View introductionLayout;
        private View specialtyLayout;
        private FrescoImageView img;

        public ProfeesionalInfoViewHolder(View itemView) {
            super(itemView);
            specialty = (TextView) itemView.findViewById(R.id.specialty);
            introduction = (TextView) itemView.findViewById(R.id.introduction);
            companyIntroduction = (TextView) itemView.findViewById(R.id.companyIntroduction);
            moreCompanyLayout = (RelativeLayout) itemView.findViewById(R.id.moreCompanyLayout);
            companyIntroductionLayout = itemView.findViewById(R.id.companyIntroduction_layout);
            introductionLayout = itemView.findViewById(R.id.introduction_layout);
            specialtyLayout = itemView.findViewById(R.id.specialty_layout);
            img = (FrescoImageView) itemView.findViewById(R.id.company_img);
        }

        public void bindData(final ProfessionalBean mProfessionalBean) {
            if (mProfessionalBean != null) {
                // 1、专业领域
                if (TextUtils.isEmpty(mProfessionalBean.specialty)) {
                    specialtyLayout.setVisibility(View.GONE);
                } else {
                    specialtyLayout.setVisibility(View.VISIBLE);
                    specialty.setText(HtmlParser.fromHtml(mProfessionalBean.specialty));
                }

                // 2、从业经历
                if (TextUtils.isEmpty(mProfessionalBean.companyHtmlIntro)) {
                    companyIntroductionLayout.setVisibility(View.GONE);
                } else {
                    companyIntroductionLayout.setVisibility(View.VISIBLE);
                    companyIntroduction.setText(HtmlParser.fromHtml(mProfessionalBean.companyHtmlIntro));
                    img.setImageURIAutoAspectRatio(mProfessionalBean.getBusinessImgUri());
                    // The listener captures the bean bound at this time and checks
                    // mOnAdapterListener only when the click happens, so a listener set after
                    // binding is still used.
                    img.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            if (mOnAdapterListener != null) {
                                mOnAdapterListener.onClickShopImg(mProfessionalBean);
                            }
                        }
                    });
                }

                // 3、自我介绍
                if (TextUtils.isEmpty(mProfessionalBean.introduction)) {
                    introductionLayout.setVisibility(View.GONE);
                } else {
                    introductionLayout.setVisibility(View.VISIBLE);
                    introduction.setText(HtmlParser.fromHtml(mProfessionalBean.introduction));
                }

                // 4、更多
                moreCompanyLayout.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        if (mOnAdapterListener != null) {
                            // Sends the businessId of the bean captured at bind time. The link is
                            // set up whenever a bean is present, even when the company section is
                            // hidden.
                            mOnAdapterListener.onClickBusinessMoreLayout(mProfessionalBean.businessId);
                        }
                    }
                });
            }
        }

    }

    private class ProfeesionalAnserViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mLayout;
        private TextView title;
        private TextView content;
        private TextView createTime;
        private TextView acceptedNum;
        private final ImageView acceptIcon;

        public ProfeesionalAnserViewHolder(View itemView) {
            super(itemView);
            mLayout = (RelativeLayout) itemView.findViewById(R.id.itemLayout);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            createTime = (TextView) itemView.findViewById(R.id.createTime);
            acceptedNum = (TextView) itemView.findViewById(R.id.acceptedNum);
            acceptIcon = (ImageView) itemView.findViewById(R.id.accept_icon);
        }

        /**
         * Only the first review fills content, time and useful count. With no reviews these views
         * are cleared.
         */
        public void bindData(final ProfessionalAnserHistoryBean history) {
            // With a null history item the row keeps whatever text and listener it had before.
            if (history != null) {
                title.setText(history.title);
                if (history.reviews != null && !history.reviews.isEmpty()) {
                    content.setText(history.reviews.get(0).content);
                    createTime.setText(PetTimeUtils.timeFormatForDynamic(history.reviews.get(0).reviewTime));
                    acceptedNum.setText(String.format(PetStringUtil.getString(R.string.usefull_count), history.reviews.get(0).usefulCount));
                } else {
                    content.setText("");
                    createTime.setText("");
                    acceptedNum.setText("");
                }
                // The badge is set on every bind, so a reused row never keeps the previous item's
                // accepted state.
                acceptIcon.setVisibility(history.isAccepted()? View.VISIBLE: View.GONE);
                mLayout.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        if (mOnAdapterListener != null) {
                            mOnAdapterListener.onClickHistoryItem(history.id);
                        }
                    }
                });
            }
        }
    }

    /**
     * Status row whose view is the LoadingView itself. It reads the current tab's status each time
     * it is bound.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);

        }

        public void refreshStateUI() {
            Integer status = mLoadStateMap.get(mTabType);
            if (status != null) {
                LoadingView loadingView = (LoadingView) itemView;
                if (status == LOAD_STATUS_LOADING) {
                    loadingView.setLoading(PetStringUtil.getString(R.string.loading));
                } else if (status == LOAD_STATUS_NODATA) {
                    // NODATA shows a message only on the answers tab. On the info tab the view is
                    // left in its current state.
                    if (mTabType == ProfessionalSpaceActivity.TAB_ANSES) {
                        loadingView.setNoDataVisible(PetStringUtil.getString(R.string.professinal_space_no_data));
                    }
                } else if (status == LOAD_STATUS_FAIL) {
                    loadingView.setLoadFailVisible(PetStringUtil.getString(R.string.load_fail));
                    // On retry the tab is read at click time, so the reload matches the tab on
                    // screen then, not the tab shown when the failure appeared.
                    loadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            if (mOnAdapterListener != null) {
                                if (mTabType == ProfessionalSpaceActivity.TAB_INFO) {
                                    mOnAdapterListener.onClickLoadInfo();
                                } else if (ProfessionalSpaceActivity.TAB_ANSES == mTabType) {
                                    mOnAdapterListener.onClickLoadAnser();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Selects a tab from the head row, recolors both buttons and asks the listener to load that
     * tab's data. It does not call notifyDataSetChanged, so the rows change only when a later
     * status or data call refreshes the list.
     */
    public void onClickTab(int tabType) {
        // Does nothing until the head row has been created, because the buttons come from the head
        // holder.
        if (mInfoBt == null || mAnserBt == null) {
            return;
        }
        // The tab value is stored before the comparisons. A value matching neither tab still
        // changes mTabType, but no colors change and no load is requested.
        this.mTabType = tabType;
        if (mTabType == ProfessionalSpaceActivity.TAB_INFO) {
            mInfoBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mAnserBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
            if (mOnAdapterListener != null) {
                mOnAdapterListener.onClickLoadInfo();
            }
        } else if (mTabType == ProfessionalSpaceActivity.TAB_ANSES) {
            mAnserBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mInfoBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
            if (mOnAdapterListener != null) {
                mOnAdapterListener.onClickLoadAnser();
            }
        }
    }

    /**
     * Callbacks to the owner: reload requests for each tab, and taps on a history item, the
     * company image or the company "more" link.
     */
    public static interface OnAdapterListener {

        public void onClickLoadInfo();

        public void onClickLoadAnser();

        public void onClickHistoryItem(long historyId);

        public void onClickBusinessMoreLayout(long businessId);

        public void onClickShopImg(ProfessionalBean professionalBean);

    }


}
