/*
 * Shows one past weekly entry as a cover image and a title. When ResourceUtils.isHttpScheme
 * accepts the cover URL, it is rewritten by ImageDisplayer.getWebPPicUrl before being parsed into
 * a Uri; other values are parsed as given. Clicks do nothing unless a subclass overrides the empty
 * handlers.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PartyPastWeeklyBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class PartyPastWeeklyItem extends AdapterItem<PartyPastWeeklyBean> {

    public FrescoImageView mIcon;

    public TextView mTitle;

    @Override
    public int getLayoutResId() {
        return R.layout.party_past_weekly_list_item;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        mIcon = rootView.findViewById(R.id.img);
        mTitle = rootView.findViewById(R.id.title);
    }

    @Override
    public void onUpdateViews(final PartyPastWeeklyBean model, final int position) {
        super.onUpdateViews(model, position);
        // A null model leaves the image and title as the previous binding set them.
        if (model != null){
            String sourceUrl = model.coverImage;
            if (ResourceUtils.isHttpScheme(sourceUrl)) {
                sourceUrl = ImageDisplayer.getWebPPicUrl(sourceUrl);
            }
            // The image height follows width divided by 2.6, so a 390px-wide view is 150px tall.
            mIcon.setAspectRatio(2.6f);
            mIcon.setImageURI(UriUtils.parseUri(sourceUrl));
            mTitle.setText(model.title);
        }
    }

    @Override
    public void onClickItem(PartyPastWeeklyBean model, int position) {
    }

    @Override
    public void onLongClickItem(PartyPastWeeklyBean model, int position) {
    }
}
