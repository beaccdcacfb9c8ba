/*
 * Turns one PosterBean into a full-width row of a user's post list, using PosterModel for the row
 * rendering it shares with other post rows. PosterModel draws the row from the getters overridden
 * here: image count and URL, type label, video flag, article title, content, date and the date and
 * year flags. Each getter reads the single poster given to the constructor. bind adds two tap
 * handlers that pass that poster to the OnPostClickListener set through setOnPostClickListener,
 * and getDefaultLayout picks one of four row layouts from the poster's type and contents.
 */
package callara.client.android.petstar.ui.person.model;

import android.support.annotation.NonNull;
import android.view.View;

import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.OnClickListener;

public class UserPostModel extends PosterModel implements IYCModel<PosterBean>{

    /**
     * The click handlers read this field at tap time, not at bind time, so a listener set after
     * binding still gets later taps; while it is null, taps do nothing.
     */
    private OnPostClickListener mListener;
    private PosterBean mPoster;
    /**
     * Both flags are fixed at construction; the one-argument constructor leaves both false.
     */
    private boolean mShowDate;
    private boolean mShowYear;

    public UserPostModel(@NonNull PosterBean recordBean) {
        mPoster = recordBean;
        mShowDate = false;
    }

    public UserPostModel(@NonNull PosterBean recordBean, boolean showDate, boolean showYear) {
        mPoster = recordBean;
        mShowDate = showDate;
        mShowYear = showYear;
    }

    @Override
    public boolean isShowYear() {
        return mShowYear;
    }

    @Override
    public boolean isShowDate() {
        return mShowDate;
    }

    @Override
    public long getDate() {
        return mPoster.getCreateTime();
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Returning the whole span count makes every post row fill a full grid line, e.g. 3 of 3
        // spans.
        return totalSpanCount;
    }

    @Override
    public void bind(RecordHolder holder) {
        // Base row content comes from PosterModel; this override only adds the click wiring on top
        // of it.
        super.bind(holder);
        holder.setItemOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mListener != null) {
                    mListener.onPostClick(mPoster);
                }
            }
        });

        // If the chosen layout has no view with this id, the type tap handler is not attached and
        // only the row tap works.
        View typeView = holder.getItemView().findViewById(R.id.type);
        if (typeView != null) {
            typeView.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mListener != null) {
                        mListener.onPostTypeClick(mPoster);
                    }
                }
            });
        }
    }

    public void setOnPostClickListener(OnPostClickListener l) {
        mListener = l;
    }

    public interface OnPostClickListener {
        void onPostClick(PosterBean post);
        void onPostTypeClick(PosterBean post);
    }

    @Override
    public int getImageCount() {
        return mPoster.getImageCount();
    }

    @Override
    public String getImageUrl() {
        return mPoster.getImageUrl();
    }

    @Override
    public String getTypeText() {
        return getTypeText(mPoster);
    }

    /**
     * Maps poster.type to a label; any type not listed, including TYPE_SHARE and TYPE_JOIN, gives
     * an empty string.
     */
    private String getTypeText(PosterBean poster) {
        String text = "";
        switch (poster.type) {
            case PosterBean.PosterType.TYPE_HELP:
                text = PetStringUtil.getString(R.string.my_poster_expert_help_title);
                break;
            case PosterBean.PosterType.TYPE_ADOPT:
                text = PetStringUtil.getString(R.string.pet_text_263);
                break;
            case PosterBean.PosterType.TYPE_MATE:
                text = PetStringUtil.getString(R.string.my_post_list_category_mate);
                break;
            // A moment label is a prefix string, a dash and the moment's own type text: a topic
            // prefix when the moment comes from a topic, a channel prefix otherwise. A moment with
            // no MomentPostBean keeps the empty label.
            case PosterBean.PosterType.TYPE_MOMENT: {
                MomentPostBean postBean = poster.getMomentPostBean();
                if (postBean != null && postBean.isFromTopic()) {
                    text = PetStringUtil.getString(R.string.party_topic) + "-" + postBean.getTypeText();
                } else if (postBean != null) {
                    text = PetStringUtil.getString(R.string.channel) + "-" + postBean.getTypeText();
                }
            }
                break;
            case PosterBean.PosterType.TYPE_WALK:
                text = PetStringUtil.getString(R.string.pet_walk);
                break;
        }
        return text;
    }

    @Override
    public boolean isVideo() {
        return mPoster.isVideo();
    }

    @Override
    public String getArticleTitle() {
        // Null unless the poster carries a moment with an article. Each link in the chain is
        // null-checked before the title field is read.
        return mPoster.getMomentPostBean() != null && mPoster.getMomentPostBean().getArticleBean() != null ? mPoster.getMomentPostBean().getArticleBean().title : null;
    }

    @Override
    public String getContent() {
        return mPoster.getContent();
    }

    /**
     * TYPE_JOIN takes precedence, then TYPE_MOMENT with an article, then whether the poster has an
     * image picks between image-text and text-only rows.
     */
    @Override
    protected int getDefaultLayout() {
        // For example, a TYPE_MOMENT poster with no article but with an image falls through to the
        // image-text row, and without an image it gets the text-only row.
        return mPoster.type == PosterBean.PosterType.TYPE_JOIN ? R.layout.record_image_text_item_layout_2 :
                (mPoster.type == PosterBean.PosterType.TYPE_MOMENT && mPoster.getMomentPostBean() != null && mPoster.getMomentPostBean().getArticleBean() != null ? R.layout.article_list_small_model :
                (mPoster.hasImage() ? R.layout.record_image_text_item_layout : R.layout.record_text_item_layout));
    }

    @Override
    public PosterBean getData() {
        // Returns the same PosterBean instance that was passed to the constructor.
        return mPoster;
    }

    @Override
    public boolean needPayload() {
        return false;
    }
}
