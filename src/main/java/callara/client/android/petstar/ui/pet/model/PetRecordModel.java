/*
 * Adapts a PetRecordBean to the PosterModel card. Its getters give the superclass the image URL,
 * the content, the video flag and a type label. getDefaultLayout picks one of three layouts from
 * the record's type and whether it has an image. The date getters return the flags given at
 * construction and the record's creation time. Taps and long presses go to an optional listener.
 */
package callara.client.android.petstar.ui.pet.model;

import android.support.annotation.NonNull;
import android.view.View;

import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.model.PosterModel;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.utils.OnClickListener;

public class PetRecordModel extends PosterModel implements IYCModel<PetRecordBean> {
    private PetRecordBean mRecordBean;
    private OnRecordClickListener mListener;
    private boolean mShowDate;
    private boolean mShowYear;

    /**
     * recordBean must not be null, because nearly every getter dereferences it.
     */
    public PetRecordModel(@NonNull PetRecordBean recordBean,
                          boolean showDate,
                          boolean showYear) {
        this.mRecordBean = recordBean;
        this.mShowDate = showDate;
        this.mShowYear = showYear;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    public void bind(RecordHolder holder) {
        super.bind(holder);
        // Both listeners are set again on each bind and read mListener when fired, so a listener
        // attached later is still used.
        holder.setItemOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (mListener != null) {
                    mListener.onRecordClick(mRecordBean);
                }
            }
        });
        holder.setItemOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onRecordLongClick(mRecordBean);
                }
                // Returning false leaves the long click unconsumed, so the view may still run its
                // own long-click handling after the callback.
                return false;
            }
        });
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        mListener = listener;
    }

    @Override
    public PetRecordBean getData() {
        return mRecordBean;
    }

    public interface OnRecordClickListener {
        void onRecordClick(PetRecordBean petRecordBean);
        void onRecordLongClick(PetRecordBean petRecordBean);
    }

    /**
     * Always reports one image, whether or not the record has one.
     */
    @Override
    public int getImageCount() {
        return 1;
    }

    @Override
    public String getImageUrl() {
        return mRecordBean.getImageUrl();
    }

    @Override
    public String getTypeText() {
        return getTypeText(mRecordBean);
    }

    private String getTypeText(PetRecordBean recordBean) {
        // Only type 6 gets a label, the pet_walk string; every other type yields an empty string,
        // not null.
        String typeName = "";
        switch (recordBean.type) {
            case 6:
                typeName = PetStringUtil.getString(R.string.pet_walk);
                break;
        }
        return typeName;
    }

    @Override
    public boolean isVideo() {
        return mRecordBean.isVideo();
    }

    @Override
    public String getArticleTitle() {
        return null;
    }

    @Override
    public String getContent() {
        return mRecordBean.getContent();
    }

    @Override
    protected int getDefaultLayout() {
        // Event and system records always use layout_2. Other types pick the image or text-only
        // layout depending on whether the record has an image.
        return mRecordBean.type == PetRecordBean.TYPE_EVENT || mRecordBean.type == PetRecordBean.TYPE_SYSTEM ?
                R.layout.record_image_text_item_layout_2 :
                (mRecordBean.hasImage() ? R.layout.record_image_text_item_layout : R.layout.record_text_item_layout);
    }

    @Override
    public boolean isShowYear() {
        return mShowYear;
    }

    @Override
    public boolean isShowDate() {
        return mShowDate;
    }

    /**
     * The record's creation time is the date used for grouping and display.
     */
    @Override
    public long getDate() {
        return mRecordBean.getCreateTime();
    }
}
