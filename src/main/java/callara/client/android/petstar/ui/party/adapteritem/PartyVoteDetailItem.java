/*
 * Builds the head of a vote party inside a recycler list: the title, the HTML body in a web view
 * with JavaScript and file access off, and one row per option made in code. Subclasses supply the
 * party bean, the activity and what happens when an option is picked. onUpdateViews reads the bean
 * each time and rebuilds every option row from scratch. Rows show results once the party has ended
 * or the user has voted (supported above 0). From then on a tap brings a toast instead of a vote.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import dravidor.client.android.webview.YCWebView;

/**
 * Head of a vote party: its title, its body in a web view and one row per option. Before voting a
 * row is a button; after voting, or once the party has ended, each row shows its share of the
 * votes.
 */
public abstract class PartyVoteDetailItem extends WithLoadingViewHeadItem {

    private TextView mTitleView;
    private YCWebView mContentView;
    private LinearLayout mVoteLayout;
    private TextView mStatusView;
    // The body is loaded once so later updates keep the web view's state.
    private boolean isLoadedContent;

    public PartyVoteDetailItem(Activity activity, FixedRecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    public abstract Activity getCurrentActivity();

    public abstract PartyDetailBean getPartyDetailBean();

    /**
     * Called only while the party is open and the user has not voted; position is the option's
     * index in bean.items.
     */
    public abstract void onClickItem(PartyDetailItemBean voteBean, int position);

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_vote_detail_head_item;
    }

    /**
     * Gives the owner the body web view; it is null until onBindViews has run.
     */
    public YCWebView getWebView() {
        return mContentView;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        mTitleView = (TextView) view.findViewById(R.id.title);
        mContentView = (YCWebView) view.findViewById(R.id.content);
        mVoteLayout = (LinearLayout) view.findViewById(R.id.vote_layout);
        mStatusView = (TextView) view.findViewById(R.id.status);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Applied once after binding; the body is shown as static HTML.
        mContentView.getWebViewSettings().setJavaScriptEnabled(false);
        mContentView.getWebViewSettings().setAllowFileAccess(false);
        // Kept out of focus in both touch and non-touch modes.
        mContentView.setFocusable(false);
        mContentView.setFocusableInTouchMode(false);
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        final PartyDetailBean bean = getPartyDetailBean();
        // Nothing is drawn until the bean exists and onBindViews has bound the views.
        if (bean == null || mTitleView == null) {
            return;
        }
        mTitleView.setText(bean.title);
        // Only the first non-empty body is loaded and later bodies are ignored. An empty body
        // leaves the flag false, so a later one still loads.
        if (!isLoadedContent && !StringUtils.isEmpty(bean.body)) {
            isLoadedContent = true;
            // Empty base and history urls; the body is read as HTML in UTF-8.
            mContentView.loadDataWithBaseURL("", bean.body, "text/html", "UTF-8", "");
        }
        bindVotes(bean);
        if (bean.isPartyEnd()) {
            mStatusView.setText(PetStringUtil.getString(R.string.pet_text_933));
            mStatusView.setVisibility(View.VISIBLE);
        } else {
            mStatusView.setVisibility(View.GONE);
        }
    }

    private void bindVotes(final PartyDetailBean bean) {
        // Rows are rebuilt on every update, so what is shown always follows the latest bean.
        mVoteLayout.removeAllViews();
        if (bean.items == null) {
            return;
        }
        // supported holds the id of the option voted for, or 0 when there is none; it is matched
        // against item.id below.
        boolean showResult = bean.isPartyEnd() || bean.supported > 0;
        int total = 0;
        for (PartyDetailItemBean item : bean.items) {
            // Negative counts count as 0, which keeps every percentage between 0 and 100.
            total += Math.max(0, item.count);
        }
        int padding = ScreenUtils.dp2px(BaseApplication.app, 12);
        for (int i = 0; i < bean.items.size(); i++) {
            final PartyDetailItemBean item = bean.items.get(i);
            final int position = i;
            LinearLayout row = new LinearLayout(mVoteLayout.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding / 2, padding, padding / 2);

            LinearLayout line = new LinearLayout(row.getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setGravity(Gravity.CENTER_VERTICAL);
            TextView content = new TextView(row.getContext());
            content.setText(item.content);
            content.setTextSize(14);
            boolean chosen = bean.supported == item.id;
            content.setTextColor(chosen ? Color.parseColor("#ff9a3c") : Color.parseColor("#464646"));
            // While voting is open every row gets the ring. Once results show, only the chosen row
            // keeps its filled mark.
            if (!showResult || chosen) {
                // a ring to tap while voting is open; the option voted for is filled
                content.setCompoundDrawablesWithIntrinsicBounds(chosen ? R.drawable.topic_vote_tools_checkbox_single_on
                        : R.drawable.topic_vote_tools_checkbox_single_off, 0, 0, 0);
                content.setCompoundDrawablePadding(padding / 2);
            }
            // Zero width with weight 1 lets the text take the room the percent label leaves.
            line.addView(content, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            if (showResult) {
                TextView percent = new TextView(row.getContext());
                percent.setTextSize(12);
                percent.setTextColor(Color.parseColor("#999999"));
                percent.setText(getPercent(item.count, total) + "%");
                line.addView(percent);
            }
            row.addView(line);

            if (showResult) {
                ProgressBar bar = new ProgressBar(row.getContext(), null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                bar.setProgress(getPercent(item.count, total));
                row.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dp2px(BaseApplication.app, 6)));
            }
            // The tap checks the bean again at click time, so a tap after the party ended or after
            // the user voted is refused with a toast.
            row.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (bean.isPartyEnd()) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    } else if (bean.supported > 0) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_supported));
                    } else {
                        onClickItem(item, position);
                    }
                }
            });
            mVoteLayout.addView(row);
        }
    }

    /**
     * Whole percent of the total, 0 when nobody has voted.
     */
    static int getPercent(int count, int total) {
        // Rounds to the nearest whole percent: 2 of 3 gives 66.67, which becomes 67. The shares
        // need not add up to 100; three options with 1 vote each show 33 each.
        return total <= 0 ? 0 : Math.round(Math.max(0, count) * 100f / total);
    }
}
