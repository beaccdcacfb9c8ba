/*
 * Builds one text card from a PartyMainDetailBean inside its constructor. It inflates the card
 * layout, writes the title between two "#" marks, loads the icon and fills up to three review
 * lines, then sets a top margin chosen by the isTop and isOnlyData flags. There are no setters, so
 * showing a different bean means building a new view.
 */
package callara.client.android.petstar.ui.party.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public class TextItemView extends RelativeLayout {
    private PartyMainDetailBean bean;
    /**
     * isTop and isOnlyData are read only when initView picks the top margin.
     */
    private boolean isTop;
    private boolean isOnlyData;
    private Context mContext;

    /**
     * All state arrives here and initView runs once, so the fields must be assigned before it is
     * called.
     */
    public TextItemView(Context context, PartyMainDetailBean bean, boolean isTop, boolean isOnlyData) {
        super(context);
        mContext = context;
        this.bean = bean;
        this.isTop = isTop;
        this.isOnlyData = isOnlyData;
        initView();
    }

    private void initView() {
        // With attachToRoot, inflate returns this view itself, so the view below is this card and
        // the layout params are set on it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.party_text_card_detail_layout, this);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        PetstarTextView mReviewText1 = (PetstarTextView) view.findViewById(R.id.reviews1);
        PetstarTextView mReviewText2 = (PetstarTextView) view.findViewById(R.id.reviews2);
        PetstarTextView mReviewText3 = (PetstarTextView) view.findViewById(R.id.reviews3);
        FrescoImageView mIcon = (FrescoImageView) view.findViewById(R.id.icon);

        // Without a targetObject, the title, icon and reviews keep what the layout defines, but
        // the margins below still apply.
        if (bean.targetObject != null) {
            setTitle(mTitle, bean.targetObject.title);
            String avatarUrl = bean.targetObject.icon;

            // Only URLs that ResourceUtils.isHttpScheme accepts are rewritten by getWebP160PicUrl;
            // any other value goes to parseUri unchanged.
            if (ResourceUtils.isHttpScheme(avatarUrl)) {
                avatarUrl = ImageDisplayer.getWebP160PicUrl(avatarUrl);
            }
            mIcon.setImageURI(UriUtils.parseUri(avatarUrl));
            // The first three reviews fill the three text views in order and any further reviews
            // are ignored. A text view with no matching review keeps its layout content, so with
            // two reviews the third view is left untouched.
            if (bean.targetObject.reviews != null && !bean.targetObject.reviews.isEmpty()) {
                if (bean.targetObject.reviews.size() > 0) {
                    setReviewText(mReviewText1, 0);
                }

                if (bean.targetObject.reviews.size() > 1) {
                    setReviewText(mReviewText2, 1);
                }

                if (bean.targetObject.reviews.size() > 2) {
                    setReviewText(mReviewText3, 2);
                }
            }
        }

        // The top margin is 10dp when isOnlyData is set. Otherwise the card marked isTop gets 10dp
        // and every other card gets 1dp, so in a list of three the first card sits 10dp down and
        // the other two 1dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(isOnlyData){
            lp.setMargins(0, ScreenUtils.dp2px(getContext(), 10f), 0, 0);
            view.setLayoutParams(lp);
        }
        else{
            lp.setMargins(0, isTop ? ScreenUtils.dp2px(getContext(), 10f) : ScreenUtils.dp2px(getContext(), 1f), 0, 0);
            view.setLayoutParams(lp);
        }
    }

    /**
     * Builds a span of three units: a "#", then the title, then a "#". The marks share one colour
     * and the title has another, each given as an ARGB int.
     */
    private void setTitle(TextView textView, String title) {
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild();
        replySpanBuild.append(new SpecialTextUnit("#", 0xff999999));
        replySpanBuild.append(new SpecialTextUnit(title, 0xff000000));
        replySpanBuild.append(new SpecialTextUnit("#", 0xff999999));
        textView.setText(replySpanBuild.build());
    }

    /**
     * Renders the reviewer's display name followed by ":" in one colour, then the review content
     * in a second colour. position must be within reviews, which initView checks, and the review's
     * user must be non-null.
     */
    private void setReviewText(TextView textView, int position) {
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild();
        replySpanBuild.append(new SpecialTextUnit(bean.targetObject.reviews.get(position).user.getDisplayName() + ":", 0xff507daf))
         .append(new SpecialTextUnit(bean.targetObject.reviews.get(position).content, 0xff666666));
        textView.setText(replySpanBuild.build());
    }
}
