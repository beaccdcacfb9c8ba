/*
 * Builds the header of a pet's space page from a GetPetDetailBean. The header holds the avatar,
 * name, gender icon and like count, an optional notice button, and a line showing either the breed
 * or a behind-time figure. bind passes the detail bean and the isMe flag to the holder, which
 * fills the views and wires the taps. The avatar opens the full image, the like count opens a web
 * page, and the notice button calls the listener.
 */
package callara.client.android.petstar.ui.pet.model;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.HonorView;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class PetSpaceHeaderModel extends YCEpoxyModelWithHolder<PetSpaceHeaderModel.HeaderHolder> {

    private GetPetDetailBean mDetailBean;
    private boolean mIsMe;

    private OnPetHeaderListener mListener;

    public PetSpaceHeaderModel(GetPetDetailBean detailBean, boolean isMe) {
        mDetailBean = detailBean;
        mIsMe = isMe;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }


    /**
     * Only stores the bean; the views change on the next bind.
     */
    public void setData(GetPetDetailBean detailBean){
        mDetailBean = detailBean;
    }

    public void setOnPetHeaderListener(OnPetHeaderListener listener) {
        mListener = listener;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.pet_space_header_layout;
    }

    @Override
    public void bind(HeaderHolder holder) {
        super.bind(holder);

        // A null detail bean leaves the holder's views as they were.
        if (mDetailBean != null) {
            holder.bindData(mDetailBean, mIsMe);
            setOnItemClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View view) {

                }
            });
        }
    }

    public interface OnPetHeaderListener {
        void onPetNoticeClick();
    }

    @Override
    protected HeaderHolder createNewHolder() {
        return new HeaderHolder();
    }


    public class HeaderHolder extends YCEpoxyHolder {

        TextView mNickName;
        TextView mNoticeView;
        TextView mBehindView;
        HonorView mHonorView;
        ImageView mPetGenderView;
        FrescoImageView mIconView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mIconView = (FrescoImageView) itemView.findViewById(R.id.icon);
            mNickName = (TextView) itemView.findViewById(R.id.nickname);
            mBehindView = (TextView) itemView.findViewById(R.id.behind_days);
            mHonorView = (HonorView) itemView.findViewById(R.id.like_num_txt);
            mNoticeView = (TextView) itemView.findViewById(R.id.notice);
            mPetGenderView = (ImageView) itemView.findViewById(R.id.pet_gender);
        }

        /**
         * pet and pet.breed are dereferenced without checks, so the detail bean must carry both.
         */
        public void bindData(GetPetDetailBean detailBean, boolean isMe) {
            final PetBean petBean = detailBean.pet;
            mIconView.setImageURI(UriUtils.parseUri(petBean.getIcon()));
            mNickName.setText(petBean.name);
            mPetGenderView.setImageResource(petBean.isBoy() ? R.drawable.space_pet_sex_boy :
                    R.drawable.space_pet_sex_girl);
            // The button is visible only to the owner when the breed has a notice. Its click
            // listener is attached whenever the breed has a notice, even while the button is
            // hidden.
            mNoticeView.setVisibility(petBean.breed.hasNotice() && isMe ? View.VISIBLE : View.GONE);
            if (petBean.breed.hasNotice()) {
                mNoticeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        if (mListener != null) {
                            mListener.onPetNoticeClick();
                        }
                    }
                });
            }

            if (showBreed()) {
                ViewUtils.setLeftDrawable(mBehindView, R.drawable.icon_pet);
                mBehindView.setText(petBean.breed.name);
                mBehindView.setVisibility(View.VISIBLE);
            } else {
                // Reads the model's mDetailBean rather than the argument; bind passes that same
                // bean, so the two agree.
                long behindTime = mDetailBean.pet.getBehindTime();

                // For example, a behind time of 30 fills the pet_text_247 format with 30 and shows
                // the line with the behind-time icon. A value of 0 or less hides the line.
                if (behindTime > 0) {
                    mBehindView.setText(String.format(PetStringUtil.getString(R.string.pet_text_247), behindTime));
                    mBehindView.setVisibility(View.VISIBLE);
                    ViewUtils.setLeftDrawable(mBehindView, R.drawable.ic_behind_time);
                } else {
                    mBehindView.setVisibility(View.GONE);
                }

            }

            mIconView.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // The avatar's context is cast to Activity, and the viewer gets the WebP
                    // variant of the icon URL.
                    ShowImagesActivity.launch((Activity) mIconView.getContext(), ImageDisplayer.getWebPPicUrl(petBean.getIcon()));
                }
            });
            mHonorView.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // The context is cast to PetstarActivity. The like-page URL is built from the
                    // icon, the name and the like count as text, and an empty string is passed as
                    // the last argument.
                    PublicWebViewActivity.launch((PetstarActivity) mIconView.getContext(),
                            WebUrlConfig.getLikeUrl(petBean.getIcon(), petBean.name, String.valueOf(detailBean.likeNum)), "");
                }
            });

            mHonorView.setHonor(detailBean.likeNum);
        }
    }

    /**
     * True for any visitor. For the owner, it is true only when mDetailBean is set and both
     * goHomeTime and dieTime are 0; otherwise the behind-time line is used.
     */
    private boolean showBreed() {

        return !mIsMe ||
                (mDetailBean != null && mDetailBean.pet.goHomeTime == 0 && mDetailBean.pet.dieTime == 0);
    }
}
