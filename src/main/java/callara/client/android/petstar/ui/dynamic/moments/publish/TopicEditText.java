/*
 * Edit text for a post that keeps a run of topic tokens at the very start of its text, followed by
 * the body; each token is the topic name wrapped in "#". A list of TopicModel in insertion order
 * mirrors that run, and its summed text length marks where the run ends. The cursor handler, input
 * filter and getContentText all rely on the run being contiguous and in list order. The input
 * filter turns a backspace at the end of the run into removal of the whole last token, and a text
 * watcher colors each token. getTopics and getContentText split the text back into topics and
 * body.
 */
package callara.client.android.petstar.ui.dynamic.moments.publish;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.PetstarEditText;
import callara.client.android.uilibrary.utils.EditTextUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicEditText extends PetstarEditText {
    private static final int FOREGROUND_COLOR = Color.parseColor("#FF8C00");

    private int mForegroundColor = FOREGROUND_COLOR;
    /**
     * Topics in the order their tokens appear; each wrapped text is expected in the edit text,
     * back to back from index 0.
     */
    private final List<TopicModel> mRObjectsList = new ArrayList<>();
    /**
     * When false, a backspace at the end of the topic run is swallowed and no topic is removed.
     */
    private boolean isCanDeleteTopic;
    private OnDeleteObjectListener onDeleteObjectListener;

    public TopicEditText(Context context) {
        super(context);
        init(context, null);
    }

    public TopicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.TopicEditText);
            mForegroundColor = a.getColor(1, FOREGROUND_COLOR);
            a.recycle();
        }
        initView();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        if (mRObjectsList != null && !mRObjectsList.isEmpty()) {
            int end = getTopicEnd();
            // With topics present, the cursor start may not sit inside the run. For example,
            // tokens "#cat#" and "#dog#" end at 10, so a tap at 3 moves the cursor to 10, and any
            // selection collapses there.
            if (selStart < end) {
                setSelection(end);
            }
        }
    }

    /**
     * 获取所有话题文本的总长度
     */
    private int getTopicEnd() {
        // The sum equals the index just after the last token only while the tokens sit back to
        // back from index 0.
        int end = 0;

        if (mRObjectsList != null) {
            for (TopicModel item : mRObjectsList) {
                end += item.getTopicText().length();
            }
        }
        return end;
    }

    private void initView() {
        // edit text 实时更新
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the deletions and insertions this class makes
                // itself.
                refreshEditTextUI(s.toString());
            }
        });

        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Matches a one-char deletion (empty source) ending exactly at the end of the
                // topic run, that is, a backspace right after the last token; with "#cat#" and
                // "#dog#" that is dstart 9, dend 10.
                if (mRObjectsList != null && mRObjectsList.size() > 0 && !TextUtils.isEmpty(dest) && TextUtils.isEmpty(source)
                        && dend == getTopicEnd() && dend - dstart == 1) {
                    if (isCanDeleteTopic) {
                        final int deleteStart = getTopicEnd();
                        // The topic is dropped first so deleteEnd becomes the start of its token:
                        // in the example deleteStart is 10 and deleteEnd is 5.
                        mRObjectsList.remove(mRObjectsList.size() - 1);
                        final int deleteEnd = getTopicEnd();
                        // The delete is posted because the filter is still handling the current
                        // edit. When it runs, its range (5 to 10) is longer than one char, so this
                        // filter lets it through.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                getText().delete(deleteEnd, deleteStart);
                            }
                        });
                        if (onDeleteObjectListener != null) {
                            onDeleteObjectListener.onDelete(mRObjectsList);
                        }
                    }
                    // Returning the old char cancels the backspace itself; the posted delete then
                    // removes the whole token, or nothing is removed when deletion is off.
                    return dest.subSequence(dstart, dend);
                }

                // null keeps every other edit as typed.
                return null;
            }
        }
        });
    }

    private void refreshEditTextUI(String content) {

        if (mRObjectsList != null && !mRObjectsList.isEmpty()) {

            // An empty text drops all topics, so clearing the field also resets the list.
            if (TextUtils.isEmpty(content)) {
                mRObjectsList.clear();
            } else {
                Editable editable = getText();

                for (int i = 0; i < mRObjectsList.size(); i++) {
                    TopicModel object = mRObjectsList.get(i);
                    String objectText = object.getTopicText();
                    // Only the first occurrence of each token is colored, and a token missing from
                    // the text gets no span; new spans are added on every call.
                    int findPosition = content.indexOf(objectText);
                    if (findPosition != -1) {
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(mForegroundColor);
                        editable.setSpan(colorSpan, findPosition, findPosition + objectText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

    }

    /**
     * 添加话题
     */
    public void addTopic(TopicModel topic) {

        if (topic != null) {
            String topicText = topic.getTopicText();
            if (!TextUtils.isEmpty(topicText)) {
                // The passed topic itself is changed to hold the wrapped text, e.g. "cat" becomes
                // "#cat#".
                topicText = TopicModel.TopicRule + topicText + TopicModel.TopicRule;
                topic.setTopicText(topicText);

                mRObjectsList.add(topic);

                // A later topic goes right after the previous one's token, found by its first
                // occurrence, so the run stays in list order. If that token is not found, the
                // topic is kept in the list but no text is inserted.
                if (mRObjectsList.size() > 1) {
                    String objectText = mRObjectsList.get(mRObjectsList.size() - 2).getTopicText();
                    String content = getText().toString();
                    int startPosition = content.indexOf(objectText);
                    int endPosition = startPosition + objectText.length();
                    if (startPosition >= 0 && endPosition >= 0) {
                        Editable editable = getText();
                        editable.insert(endPosition, topicText);
                        setSelection(getSelectionStart());
                    }
                } else {
                    Editable editable = getText();
                    // The first topic goes at index 0, ahead of any body text already typed.
                    editable.insert(0, topicText);
                    setSelection(getSelectionStart());
                }
            }
        }
    }

    public List<TopicModel> getTopics() {
        List<TopicModel> topicsList = new ArrayList<>();
        if (mRObjectsList != null && !mRObjectsList.isEmpty()) {
            for (int i = 0; i < mRObjectsList.size(); i++) {
                TopicModel oldTopic = mRObjectsList.get(i);
                // Returns new objects with every "#" removed, so callers get plain names; the link
                // bean is shared, not copied.
                TopicModel newTopic = new TopicModel(oldTopic.getId(), oldTopic.getTopicText().replace(TopicModel.TopicRule, ""));
                newTopic.setTopicLinkBean(oldTopic.getTopicLinkBean());

                topicsList.add(newTopic);
            }
        }
        return topicsList;
    }

    public int getTopicTextCount() {
        int topicTextCount = 0;
        if (mRObjectsList != null && !mRObjectsList.isEmpty()) {
            for (int i = 0; i < mRObjectsList.size(); i++) {
                TopicModel oldTopic = mRObjectsList.get(i);
                // Each token adds half of EditTextUtil.calculateLength on its wrapped text,
                // rounded up, so a measure of 5 adds 3. The length watcher doubles this sum to
                // widen its limit.
                topicTextCount += (int) Math.ceil(EditTextUtil.calculateLength(oldTopic.getTopicText(), true) / 2f);
            }
        }
        return topicTextCount;
    }

    public String getContentText() {
        String content = getText().toString();
        if (mRObjectsList != null && !mRObjectsList.isEmpty()) {
            // The body is the text after the last token, trimmed. If the token is not found, the
            // whole text comes back as is.
            String objectText = mRObjectsList.get(mRObjectsList.size() - 1).getTopicText();
            // With tokens "#cat#" then "#dog#" and text "#cat##dog# hi ", startPosition is 5,
            // endPosition 10, and the result is "hi".
            int startPosition = content.indexOf(objectText);
            int endPosition = startPosition + objectText.length();
            if (startPosition >= 0 && endPosition > startPosition) {
                if (endPosition <= content.length()) {
                    content = content.substring(endPosition, content.length()).trim();
                }
            }
        }

        return content;
    }

    /**
     * Read by the input filter on each backspace, so it can be switched at any time.
     */
    public void setIsCanDeleteTopic(boolean isCan) {
        isCanDeleteTopic = isCan;
    }

    public void setOnDeleteObjectListener(OnDeleteObjectListener onDeleteObjectListener) {
        this.onDeleteObjectListener = onDeleteObjectListener;
    }

    /**
     * Called after a backspace removes the last topic, with the list already shortened; the token
     * text is removed from the edit text afterwards.
     */
    public interface OnDeleteObjectListener {
        void onDelete(List<TopicModel> topics);
    }
}
