/*
 * Fills a full-width topic card from a stored bean: join state, heat and post counts, title, icon,
 * an expired flag, an optional date range, optional media, and an introduction that can collapse
 * to three lines and can end with a tappable link. bind copies the bean into the holder's views
 * and calls setTopicIntro, which measures the intro off-screen to choose the collapsed or expanded
 * state. The isExpand flag is shared between setTopicIntro and the holder's expand button
 * listener. Subclasses supply the join and link actions.
 */
package callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.view.TopicVideoView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.HtmlParser;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class TopicDetailModel extends YCEpoxyModelWithHolder<TopicDetailModel.TopicDetailHolder> {

    private TopicDetailBean topicDetailBean;

    /**
     * True when the intro may show up to 100 lines, false when it is held to 3. It is set when an
     * intro is first laid into an empty TextView, and toggled by the expand button.
     */
    private boolean isExpand;

    public TopicDetailModel(TopicDetailBean topicDetailBean) {
        this.topicDetailBean = topicDetailBean;
    }

    @Override
    protected TopicDetailHolder createNewHolder() {
        return new TopicDetailHolder();
    }

    /**
     * Returning the whole span count makes this item fill the full row in a grid.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.topic_detail_item;
    }

    /**
     * Only replaces the bean; the views change on the next bind.
     */
    public void setup(TopicDetailBean topicDetailBean) {
        this.topicDetailBean = topicDetailBean;
    }

    @Override
    public void bind(TopicDetailHolder holder) {
        super.bind(holder);
        // With a null bean every view keeps whatever it already shows.
        if (topicDetailBean != null) {
            // A joined topic gets a grey "liked" label; otherwise it gets the like icon in the vi
            // color. Both cases use the same outlined background.
            if (topicDetailBean.isJoin()) {
                holder.likeBtn.setTextGrey(PetStringUtil.getString(R.string.liked), R.drawable.corners_stroke_cccccc_transparent_bg);
            } else {
                holder.likeBtn.setText(R.drawable.topic_like_icon, PetStringUtil.getString(R.string.like), R.color.vi,
                        R.drawable.corners_stroke_cccccc_transparent_bg);
            }

            holder.memberNum.setText(String.format(PetStringUtil.getString(R.string.heat_count_format), topicDetailBean.activityCount));
            holder.postNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_postnum), topicDetailBean.postCount));
            if (topicDetailBean.topic != null) {
                setTopicIntro(holder);
                holder.name.setText(topicDetailBean.topic.title);
                holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(topicDetailBean.topic.icon)));
                holder.overdueFlag.setVisibility(topicDetailBean.topic.isOver == 1 ? View.VISIBLE : View.GONE);
                // The range shows only when both timestamps are positive, so a zero on either side
                // hides the whole row.
                if (topicDetailBean.topic.startTime > 0 && topicDetailBean.topic.endTime > 0) {
                    holder.validTimeLayout.setVisibility(View.VISIBLE);
                    holder.validTime.setText(String.format(PetStringUtil.getString(R.string.date_range),
                            PetTimeUtils.timeFormat("yyyy-MM-dd", topicDetailBean.topic.startTime),
                            PetTimeUtils.timeFormat("yyyy-MM-dd", topicDetailBean.topic.endTime)));
                } else {
                    holder.validTimeLayout.setVisibility(View.GONE);
                }

                if (topicDetailBean.topic.hasMedia()) {
                    holder.topicVideoView.setVisibility(View.VISIBLE);
                    holder.topicVideoView.setup(topicDetailBean.topic);
                } else {
                    holder.topicVideoView.setVisibility(View.GONE);
                }
            } else {
                // Without a topic only the media and date rows are hidden; the name, icon, intro
                // and expired flag keep their earlier content.
                holder.topicVideoView.setVisibility(View.GONE);
                holder.validTimeLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setTopicIntro(final TopicDetailHolder holder) {
        CharSequence content = HtmlParser.fromHtml(topicDetailBean.topic.getContent());
        // 文本为空时，初始化展开状态
        if (holder.introTextView.getText().length() == 0) {
            // The measured line count decides the start state. For example, 5 measured lines
            // clamps the text to 3 and shows the button, while 3 lines sets a 100-line cap and
            // hides it. This runs before setText below, so on a rebind the text is no longer empty
            // and the user's choice is kept.
            if (getLineCount(holder.introTextView, content) > 3) {
                isExpand = false;
                holder.introTextView.setMaxLines(3);
                holder.expandBtn.setVisibility(View.VISIBLE);
            } else {
                isExpand = true;
                holder.introTextView.setMaxLines(100);
                holder.expandBtn.setVisibility(View.GONE);
            }
        }
        // setText replaces all earlier text, so the link appended below is not added a second time
        // on rebinds.
        holder.introTextView.setText(content);
        if (!StringUtils.isEmpty(topicDetailBean.topic.redirectUrl)) {
            // The five "[img]" characters are placeholders that the ImageSpan covers, so the icon
            // is drawn in their place just before the link text.
            String linkContent = "[img]" + topicDetailBean.topic.linkContent;
            SpannableString spannableString = new SpannableString(linkContent);
            Drawable drawableRight = ContextCompat.getDrawable(BaseApplication.app, R.drawable.topic_link_icon);
            // An ImageSpan draws its drawable within its bounds, and new bounds are empty, so the
            // icon would not show without this line.
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            ImageSpan imgSpan = new ImageSpan(drawableRight, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(imgSpan, 0, "[img]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The color span covers the icon placeholder and the link text alike.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)), 0, linkContent.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onClickTopicLink(topicDetailBean);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Removes the underline that ClickableSpan draws by default.
                    ds.setUnderlineText(false);
                }
            }, 0, linkContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.introTextView.append(spannableString);
            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            holder.introTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Lays the content out with the TextView's own paint, at the screen width minus 86dp instead
     * of the view's width. For example, on a 1080px screen at 3x density the width is 1080 - 258 =
     * 822px. The count is only right if that width matches the real text width.
     */
    private int getLineCount(final TextView tv, CharSequence content) {
        TextPaint textPaint = tv.getPaint();
        int width = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 86.0F);
        StaticLayout staticLayout = new StaticLayout(content, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        return staticLayout.getLineCount();
    }


    /**
     * Called from the like button, but only when InterceptUtils.interceptVistor returns false.
     */
    public abstract void onClickJoinButton();

    public abstract void onClickTopicLink(TopicDetailBean topicDetailBean);

    /**
     * A non-static inner class, so its listeners can read and write the model's isExpand and call
     * the abstract callbacks.
     */
    public class TopicDetailHolder extends YCEpoxyHolder {

        public View topLayout;

        private FrescoImageView icon;
        private TextView name;
        private TextView memberNum;
        private TextView postNum;
        public View overdueFlag;

        private TextView introTextView;

        private CornersTextView likeBtn;

        private TopicVideoView topicVideoView;

        private TextView expandBtn;
        private TextView validTime;
        private View validTimeLayout;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            topLayout = itemView.findViewById(R.id.top_layout);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            memberNum = (TextView) itemView.findViewById(R.id.member_num);
            postNum = (TextView) itemView.findViewById(R.id.post_num);
            overdueFlag = itemView.findViewById(R.id.overdue_flag);
            introTextView = (TextView) itemView.findViewById(R.id.intro);
            likeBtn = (CornersTextView) itemView.findViewById(R.id.like_btn);
            topicVideoView = (TopicVideoView) itemView.findViewById(R.id.media_view);
            expandBtn = (TextView) itemView.findViewById(R.id.expand_btn);
            validTime = (TextView) itemView.findViewById(R.id.valid_time);
            validTimeLayout = itemView.findViewById(R.id.valid_time_layout);

            likeBtn.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (!InterceptUtils.interceptVistor()) {
                        onClickJoinButton();
                    }
                }
            });

            // Each tap flips isExpand and swaps the line limit (100 or 3), the label and the arrow
            // icon. The label and arrow change only here.
            expandBtn.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    if (!isExpand) {
                        isExpand = true;
                        introTextView.setMaxLines(100);
                        expandBtn.setText(PetStringUtil.getString(R.string.pack_up));
                        expandBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                ContextCompat.getDrawable(BaseApplication.app, R.drawable.moment_expand_top_icon), null);
                    } else {
                        isExpand = false;
                        introTextView.setMaxLines(3);
                        expandBtn.setText(PetStringUtil.getString(R.string.unfold));
                        expandBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                ContextCompat.getDrawable(BaseApplication.app, R.drawable.moment_expand_down_icon), null);
                    }
                }
            });
        }
    }
}
