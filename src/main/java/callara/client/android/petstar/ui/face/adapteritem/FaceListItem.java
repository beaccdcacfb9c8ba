/*
 * Binds a FaceBean to one row and drives its button through three states: downloaded and disabled,
 * a gold price for unbought paid packs, or an enabled plain label. The owner reports a running
 * download through faceProgress and its end through faceDownload. In between, the isDownloading
 * flag blocks clicks. Rebinding through onUpdateViews clears the flag and redraws the button from
 * the model. The abstract onClickDownloadButton is reached only while no download runs and the
 * pack is not stored.
 */
package callara.client.android.petstar.ui.face.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * A sticker pack row of the face center: icon, name, description and a button that shows the
 * price, the download progress or that the pack is downloaded.
 */
public abstract class FaceListItem extends AdapterItem<FaceBean> {

    protected FrescoImageView mIconView;
    protected TextView mNameView;
    protected TextView mContentView;
    protected TextView mButtonView;

    // Set while a download of this row's pack runs, so a rebind keeps the progress.
    private boolean isDownloading;

    @Override
    public int getLayoutResId() {
        return R.layout.item_face_list;
    }

    @Override
    public void onBindViews(View root) {
        mIconView = (FrescoImageView) root.findViewById(R.id.face_icon);
        mNameView = (TextView) root.findViewById(R.id.face_name);
        mContentView = (TextView) root.findViewById(R.id.face_content);
        mButtonView = (TextView) root.findViewById(R.id.face_button);
    }

    @Override
    public void onSetViews() {
        mButtonView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // No new request while downloading or once the pack is stored.
                if (model != null && !isDownloading && !isDownloaded(model)) {
                    onClickDownloadButton(model);
                }
            }
        });
    }

    @Override
    public void onUpdateViews(FaceBean model, int position) {
        super.onUpdateViews(model, position);
        // A rebind starts again from the model's state, so showButton replaces any percentage text
        // left from an earlier bind.
        isDownloading = false;
        mIconView.setImageURI(model.icon);
        mNameView.setText(model.name);
        mContentView.setText(model.content);
        showButton();
    }

    /**
     * Whether the pack counts as downloaded; the list marks such rows by view type 17.
     */
    protected boolean isDownloaded(FaceBean model) {
        // Only the value 1 counts; any other value leaves the button enabled.
        return model.download == 1;
    }

    protected void showButton() {
        // Downloaded wins over everything else. For example, gold 30 with buyStatus 0 shows
        // gold_num formatted with 30, while gold 30 with buyStatus 1, or gold 0, falls to the
        // plain label.
        if (isDownloaded(model)) {
            mButtonView.setEnabled(false);
            mButtonView.setText(R.string.downloaded);
        } else if (model.gold > 0 && model.buyStatus == 0) {
            mButtonView.setEnabled(true);
            mButtonView.setText(String.format(PetStringUtil.getString(R.string.gold_num), model.gold));
        } else {
            mButtonView.setEnabled(true);
            mButtonView.setText(R.string.pet_text_494);
        }
    }

    /**
     * Shows the download progress in percent.
     */
    public void faceProgress(int progress) {
        // The flag and the disabled button keep a second download from starting. For example,
        // progress 42 shows "42%".
        isDownloading = true;
        mButtonView.setEnabled(false);
        mButtonView.setText(progress + "%");
    }

    /**
     * The download ended; on success the pack is marked downloaded.
     */
    public void faceDownload(boolean success) {
        isDownloading = false;
        // Setting download to 1 on the bound model makes isDownloaded true, so showButton then
        // shows the disabled downloaded state. On failure the model is left as it was, and the
        // price or plain label comes back.
        if (model != null && success) {
            model.download = 1;
        }
        // model is null until the first onUpdateViews, so a result that arrives earlier only
        // clears the flag.
        if (model != null) {
            showButton();
        }
    }

    public abstract void onClickDownloadButton(FaceBean model);
}
