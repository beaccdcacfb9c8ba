/*
 * Draws a topic vote card as an Epoxy model. bind copies the bean's selected ids onto each
 * option's isChecked flag and works out from isEnable, isOver, startTime and endTime whether
 * voting is open. It then fills a SimpleListView through an inner ItemAdapter, which shows either
 * result bars or checkboxes. Ticking a checkbox updates the adapter's selectVoteIdList and
 * restyles the holder's button, whose click hands the topic id and that list to the abstract
 * onClickVote. refreshVoteData writes a server result back into the bean and rebinds, which
 * switches the card to its voted look.
 */
package callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel;

import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TopicToolBean;
import callara.client.android.library.bean.TopicToolResultBean;
import callara.client.android.library.bean.TopicVoteToolSelectBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply onClickVote to send the chosen ids. The holder looks up its views from the
 * layout returned by getDefaultLayout.
 */
public abstract class TopicVoteToolsModel extends YCEpoxyModelWithHolder<TopicVoteToolsModel.TopicVoteToolsHolder> {

    public TopicVoteToolsModel(TopicToolBean model) {
        this.mTopicToolBean = model;
    }

    /**
     * Bean being shown. When it is null, bind only clears the list. bind also writes isChecked
     * into its items, so the bean is changed by display.
     */
    private TopicToolBean mTopicToolBean;

    /**
     * Swaps the bean without redrawing; the new data appears on the next bind.
     */
    public void setup(TopicToolBean model) {
        this.mTopicToolBean = model;
    }

    @Override
    protected TopicVoteToolsHolder createNewHolder() {
        return new TopicVoteToolsHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.topic_vote_tools_model;
    }

    @Override
    public void bind(TopicVoteToolsHolder holder) {
        super.bind(holder);
        if (mTopicToolBean != null) {
            // Every option is reset to unchecked before matching, so an id dropped from
            // selectItems does not stay checked from an earlier bind. The loop needs items to be
            // non-null.
            for (TopicVoteToolSelectBean item : mTopicToolBean.items) {
                item.isChecked = false;
                if (mTopicToolBean.selectItems == null) {
                    continue;
                }
                for (int select : mTopicToolBean.selectItems) {
                    if (item.id == select) {
                        item.isChecked = true;
                    }
                }
            }
            holder.titleView.setText(this.mTopicToolBean.voteName);
            // Any maxSelectNum below 2, including 0, counts as single choice. A value of 3 is
            // formatted into the multi-choice subtitle as 3.
            if (this.mTopicToolBean.maxSelectNum < 2) {
                holder.subTitleView.setText(PetStringUtil.getString(R.string.topic_vote_tools_title_single));
            } else {
                holder.subTitleView.setText(String.format(PetStringUtil.getString(R.string.topic_vote_tools_title_multi), mTopicToolBean.maxSelectNum));
            }

            boolean bttonEnable;
            // The checks run in order: disabled beats ended, and ended (flag set or endTime
            // passed) beats not started. Voting is open only when enabled, not over and startTime
            // reached. Both times are compared with System.currentTimeMillis, so they are epoch
            // milliseconds.
            if (mTopicToolBean.isEnable == 0) {
                holder.button.setText(PetStringUtil.getString(R.string.vote_button_unenable));
                bttonEnable = false;
            } else if (mTopicToolBean.isOver == 1 || System.currentTimeMillis() > mTopicToolBean.endTime) {
                holder.button.setText(PetStringUtil.getString(R.string.vote_button_over));
                bttonEnable = false;
            } else {
                if (System.currentTimeMillis() < mTopicToolBean.startTime) {
                    bttonEnable = false;
                    holder.button.setText(PetStringUtil.getString(R.string.vote_button_unstart));
                } else {
                    bttonEnable = true;
                    holder.button.setText(PetStringUtil.getString(R.string.vote_button));
                }
            }

            // isSelected means this user has already voted. Rows show results when a vote was cast
            // or voting is closed; checkboxes appear only for an open vote not yet cast.
            boolean isSelected = mTopicToolBean.selectItems != null && mTopicToolBean.selectItems.length > 0;
            boolean showChecked = isSelected || !bttonEnable;

            // A new adapter is made on each bind, so its selectVoteIdList starts null and any
            // unsent ticks are dropped by a rebind.
            mItemAdapter = new ItemAdapter(mTopicToolBean.items, showChecked);
            holder.simpleListView.setAdapter(mItemAdapter);

            if (isSelected) {
                holder.dayLeftView.setVisibility(View.GONE);
                // 显示已投
                holder.button.setText(PetStringUtil.getString(R.string.vote_button_selected));
                holder.button.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
                holder.button.setBackgroundResource(R.color.transparent);
                holder.button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.button.setOnClickListener(null);
            } else {
                holder.dayLeftView.setVisibility(View.VISIBLE);
                if (bttonEnable) {
                    holder.button.setGravity(Gravity.CENTER);
                    // Straight after bind the new adapter has no picks, so canVote is false here.
                    // The button starts grey with no listener until a checkbox is ticked.
                    boolean canVote = mItemAdapter != null && mItemAdapter.selectVoteIdList != null && !mItemAdapter.selectVoteIdList.isEmpty();
                    holder.button.setTextColor(canVote ? ContextCompat.getColor(BaseApplication.app, R.color.c4f7daf) : ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                    holder.button.setBackgroundResource(canVote ? R.drawable.corners_4f7daf_4_stroke_transparent_bg : R.drawable.corners_e7e7e7_4_stroke_transparent_bg);
                    holder.button.setOnClickListener(canVote ? new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            // Checks the list again at click time, because the listener reads the
                            // live list, which can have changed since it was set.
                            if (mItemAdapter != null && mItemAdapter.selectVoteIdList != null && !mItemAdapter.selectVoteIdList.isEmpty()) {
                                onClickVote(mTopicToolBean.id, mItemAdapter.selectVoteIdList);
                            }
                        }
                    } : null);
                    try {
                        // Formatting the end time and parsing it back with a yyyy-MM-dd pattern
                        // keeps only the date, so endTime becomes the start of that day. With 2.5
                        // days left, day is 2 and the remainder is positive, so 3 is shown.
                        // Exactly 2 days shows 2. Once that day has begun, the difference is
                        // negative and 0 is shown.
                        String endDataString = TimeUtils.timeFormatDate(mTopicToolBean.endTime);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        long endTime = format.parse(endDataString).getTime();
                        long current = System.currentTimeMillis();
                        long day = (endTime - current) / (24 * 60 * 60 * 1000);
                        long left = ((endTime - current) % (24 * 60 * 60 * 1000));
                        if (left > 0) {
                            day = day + 1;
                        }

                        holder.dayLeftView.setVisibility(View.VISIBLE);
                        holder.dayLeftView.setText(String.format(PetStringUtil.getString(R.string.topic_vote_tools_day_left), day));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Voting is closed and nothing was cast, so the status text becomes a plain
                    // right-aligned label with no click. INVISIBLE, unlike GONE, keeps the
                    // day-left space in the layout.
                    holder.button.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
                    holder.button.setBackgroundResource(R.color.transparent);
                    holder.button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    holder.button.setOnClickListener(null);
                    holder.dayLeftView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Only the list is cleared; the title, subtitle and button keep what an earlier bind
            // set.
            holder.simpleListView.removeAllViews();
        }
    }

    /**
     * Rebuilt by each bind. Both button listeners and the checkbox callback read its
     * selectVoteIdList.
     */
    private ItemAdapter mItemAdapter;

    /**
     * Receives the adapter's live list itself, not a copy, so later checkbox changes alter what
     * was passed.
     */
    public abstract void onClickVote(long topicId, List<Long> selectIds);

    /**
     * Does nothing when data, the holder or the bean is missing. A non-empty selectItems in the
     * result makes the rebind show the voted state with result bars.
     */
    public void refreshVoteData(TopicToolResultBean data) {
        if (data != null && getHolder() != null && mTopicToolBean != null) {
            mTopicToolBean.selectItems = data.selectItems;
            mTopicToolBean.items = data.items;
            mTopicToolBean.totalVoteCounts = data.totalVoteCounts;
            bind(getHolder());
        }
    }

    /**
     * showResult is fixed when the adapter is made and chooses the layout and the mode for every
     * row.
     */
    private class ItemAdapter extends CommonAdapter<TopicVoteToolSelectBean> {
        private boolean showResult;

        protected ItemAdapter(List<TopicVoteToolSelectBean> data, boolean showResult) {
            super(data);
            this.showResult = showResult;
        }

        private List<Long> selectVoteIdList;

        @Override
        public AdapterItem<TopicVoteToolSelectBean> onCreateItem(int type) {
            return new AdapterItem<TopicVoteToolSelectBean>() {
                private CheckBox checkBox;
                private TextView txt;
                private ProgressBar progressBar;
                private TextView voteNumber;

                @Override
                public int getLayoutResId() {
                    return showResult ? R.layout.topic_vote_tools_model_item_checked : R.layout.topic_vote_tools_model_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);

                    txt = (TextView) root.findViewById(R.id.txt);
                    // Only the views of the chosen layout are looked up; the others stay null, so
                    // onUpdateViews must branch on the same flag.
                    if (showResult) {
                        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
                        voteNumber = (TextView) root.findViewById(R.id.vote_number);
                    } else {
                        checkBox = (CheckBox) root.findViewById(R.id.check);
                    }
                }

                @Override
                public void onUpdateViews(TopicVoteToolSelectBean model, int position) {
                    super.onUpdateViews(model, position);
                    if (showResult) {
                        // A chosen option gets the selected bar style, and an 18 by 10 dp mark is
                        // appended after its text and a space.
                        if (model.isChecked) {
                            progressBar.setProgressDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.topic_vote_tool_selected_progress));
                            int chosedImgeWidth = ScreenUtils.dp2px(BaseApplication.app, 18.0F);
                            int chosedImgeHeght = ScreenUtils.dp2px(BaseApplication.app, 10.0F);
                            SimplifySpanBuild build = new SimplifySpanBuild(model.content + " ").append(
                                    (new SpecialImageUnit(BaseApplication.app, BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.topic_vote_tools_chosed), chosedImgeWidth, chosedImgeHeght)).setGravity(ImageSpan.ALIGN_CENTER));
                            txt.setText(build.build());
                        } else {
                            progressBar.setProgressDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.topic_vote_tool_unselected_progress));
                            txt.setText(model.content);
                        }
                        // The bar is scaled to the total vote count: with a total of 40 and a
                        // count of 10 it is a quarter full.
                        progressBar.setMax(mTopicToolBean.totalVoteCounts);
                        progressBar.setProgress(model.count);
                        voteNumber.setText(String.format(PetStringUtil.getString(R.string.topic_vote_tools_selected_votenumber), model.count));
                    } else {
                        if (mTopicToolBean.maxSelectNum < 2) {
                            checkBox.setButtonDrawable(R.drawable.topic_vote_tools_checkbox_single);
                        } else {
                            checkBox.setButtonDrawable(R.drawable.topic_vote_tools_checkbox_multi);
                        }
                        // Openness is worked out again for each row, so a row drawn after endTime
                        // has passed since bind gets a disabled checkbox.
                        boolean bttonEnable;
                        if (mTopicToolBean.isEnable == 0) {
                            bttonEnable = false;
                        } else if (mTopicToolBean.isOver == 1 || System.currentTimeMillis() > mTopicToolBean.endTime) {
                            bttonEnable = false;
                        } else {
                            if (System.currentTimeMillis() < mTopicToolBean.startTime) {
                                bttonEnable = false;
                            } else {
                                bttonEnable = true;
                            }
                        }
                        if (bttonEnable) {
                            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
                            checkBox.setEnabled(true);
                            // The option bean is stored as the tag; the change callback reads the
                            // option id from it.
                            checkBox.setTag(model);
                        } else {
                            checkBox.setOnCheckedChangeListener(null);
                            checkBox.setEnabled(false);
                        }

                        txt.setText(model.content);
                    }
                }

                @Override
                public void onClickItem(TopicVoteToolSelectBean model, int position) {

                }

                @Override
                public void onLongClickItem(TopicVoteToolSelectBean model, int position) {

                }
            };
        }

        /**
         * In single-choice mode this is the box now ticked, so ticking another box can untick it.
         */
        private CompoundButton lastCheckedBox;

        private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Multi-choice cap: with maxSelectNum 2 and ids [5, 7] already chosen, a third
                    // tick is undone. The listener is detached first so that undoing the tick does
                    // not re-enter this callback and remove an id.
                    if (mTopicToolBean.maxSelectNum >= 2 && selectVoteIdList != null && selectVoteIdList.size() >= mTopicToolBean.maxSelectNum) {
                        buttonView.setOnCheckedChangeListener(null);
                        buttonView.setChecked(false);
                        buttonView.setOnCheckedChangeListener(this);
                    } else {
                        if (mTopicToolBean.maxSelectNum < 2) {
                            //单选
                            if (lastCheckedBox != null) {
                                // The listener is detached so that unticking the previous box
                                // skips the else branch, which would clear lastCheckedBox. Its id
                                // is then removed here directly.
                                lastCheckedBox.setOnCheckedChangeListener(null);
                                lastCheckedBox.setChecked(false);
                                lastCheckedBox.setOnCheckedChangeListener(this);
                                selectVoteIdList.remove(Long.valueOf(((TopicVoteToolSelectBean) lastCheckedBox.getTag()).id));
                            }
                            lastCheckedBox = buttonView;
                        }
                        // The list is created lazily on the first tick, so it stays null while
                        // nothing has been chosen.
                        if (selectVoteIdList == null) {
                            selectVoteIdList = new ArrayList<>();
                        }
                        // Long.valueOf makes the call use add and remove with an object, so remove
                        // deletes the matching id rather than the item at an index.
                        selectVoteIdList.add(Long.valueOf(((TopicVoteToolSelectBean) buttonView.getTag()).id));
                    }
                } else {
                    // Unticking clears lastCheckedBox and drops that option's id.
                    lastCheckedBox = null;
                    selectVoteIdList.remove(Long.valueOf(((TopicVoteToolSelectBean) buttonView.getTag()).id));
                }
                // Restyles the button the same way bind does: blue and clickable while at least
                // one id is chosen, grey with no listener once the list is empty.
                boolean bttonEnable = mItemAdapter != null && mItemAdapter.selectVoteIdList != null && !mItemAdapter.selectVoteIdList.isEmpty();
                getHolder().button.setTextColor(bttonEnable ? ContextCompat.getColor(BaseApplication.app, R.color.c4f7daf) : ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                getHolder().button.setBackgroundResource(bttonEnable ? R.drawable.corners_4f7daf_4_stroke_transparent_bg : R.drawable.corners_e7e7e7_4_stroke_transparent_bg);
                getHolder().button.setOnClickListener(bttonEnable ? new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        if (mItemAdapter != null && mItemAdapter.selectVoteIdList != null && !mItemAdapter.selectVoteIdList.isEmpty()) {
                            onClickVote(mTopicToolBean.id, mItemAdapter.selectVoteIdList);
                        }
                    }
                } : null);
            }
        };
    }

    /**
     * Looks up the card's views once per root view and sets the option list to vertical, so bind
     * can fill them without further lookups.
     */
    public class TopicVoteToolsHolder extends YCEpoxyHolder {
        private TextView button;
        private SimpleListView simpleListView;
        private TextView titleView;
        private TextView subTitleView;
        private TextView dayLeftView;

        @Override
        protected void bindView(View root) {
            super.bindView(root);
            button = (TextView) root.findViewById(R.id.button);
            simpleListView = (SimpleListView) root.findViewById(R.id.simple_list_view);
            simpleListView.setOrientation(SimpleListView.VERTICAL);
            titleView = (TextView) root.findViewById(R.id.title);
            subTitleView = (TextView) root.findViewById(R.id.subtitle);
            dayLeftView = (TextView) root.findViewById(R.id.day_left);
        }
    }
}
