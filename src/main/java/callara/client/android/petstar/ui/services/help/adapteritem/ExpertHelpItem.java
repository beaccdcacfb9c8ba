/*
 * Binds one expert help post as a list row: its title, the top, new, hot and has-image badges, the
 * review count, the author's avatar and name, and a category icon looked up by post type.
 * onBindViews finds the views once and caps the widths of the title and name. onUpdateViews sets
 * each of those badges, the name and avatar, and the category icon both ways on every bind, so a
 * reused row does not keep state from its previous post. Subclasses supply the category map and an
 * isTypeEssence answer. Clicks and long clicks on the row do nothing here.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.Map;

public abstract class ExpertHelpItem extends AdapterItem<ExpertHelpBean> {

    public TextView title;
    public ImageView isTop, isNew, isHot, isEssence, hasImg;
    public FrescoImageView classify;
    public UserAvatarView icon;
    public TextView name, reviewNum, time;

    @Override
    public int getLayoutResId() {
        return R.layout.expert_help_list_item_post;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        title = (TextView) root.findViewById(R.id.title);

        isTop = (ImageView) root.findViewById(R.id.isTop);

        isNew = (ImageView) root.findViewById(R.id.isNew);

        isHot = (ImageView) root.findViewById(R.id.isHot);
        // Hidden when the row is first bound; onUpdateViews decides its visibility again for each
        // post.
        isHot.setVisibility(View.GONE);

        isEssence = (ImageView) root.findViewById(R.id.isEssence);

        hasImg = (ImageView) root.findViewById(R.id.hasImg);

        classify = (FrescoImageView) root.findViewById(R.id.classify);

        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        reviewNum = (TextView) root.findViewById(R.id.reviewNum);
        time = (TextView) root.findViewById(R.id.time);

        // For example, on a 1080-pixel screen where dp2px(90) returns 270 and dp2px(180) returns
        // 540, the title is capped at 810 pixels and the name at 540.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 90));
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
    }

    @Override
    public void onUpdateViews(ExpertHelpBean model, int position) {
        super.onUpdateViews(model, position);
        if(model.isHot()){
            isHot.setVisibility(View.VISIBLE);
        }else{
            isHot.setVisibility(View.GONE);
        }

        if(model.isNew()){
            isNew.setVisibility(View.VISIBLE);
        }else{
            isNew.setVisibility(View.GONE);
        }

        if(model.isTop()){
            isTop.setVisibility(View.VISIBLE);
        }else{
            isTop.setVisibility(View.GONE);
        }

        if(model.hasImage()){
            hasImg.setVisibility(View.VISIBLE);
        }else{
            hasImg.setVisibility(View.GONE);
        }
        title.setText(model.title);

        reviewNum.setText(String.valueOf(model.reviewCount));
        // The time view is hidden on every bind, so this row never shows a time.
        time.setVisibility(View.GONE);
        // When the user is null, the name is cleared and the avatar hidden, so a recycled row does
        // not keep the previous user's values.
        if (model.user != null) {
            name.setText(model.user.getDisplayName());
            icon.setVisibility(View.VISIBLE);
            icon.showUser(model.user);
        } else {
            name.setText("");
            icon.setVisibility(View.INVISIBLE);
        }

        // category icon, shown only when the category map has one for this type
        classify.setVisibility(View.GONE);
        // Fetched on every bind, so a map filled in later takes effect the next time rows are
        // bound. A null map leaves the icon hidden.
        Map<Integer,String> categoryMap = getCategoryMap();
        if (categoryMap != null) {
            // The lookup key is the post's type. A type missing from the map, or a blank URL,
            // keeps the icon GONE, as it was set above.
            String smallIcon = categoryMap.get(model.type);
            if (!TextUtils.isEmpty(smallIcon)) {
                classify.setVisibility(View.VISIBLE);
                classify.setImageURI(UriUtils.parseUri(smallIcon));
            }
        }

    }

    /**
     * Maps a post type to the icon URL string that is parsed for classify. It may return null.
     */
    public abstract Map<Integer,String> getCategoryMap();

    @Override
    public void onClickItem(ExpertHelpBean model, int position) {
    }

    public abstract boolean isTypeEssence();
    @Override
    public void onLongClickItem(ExpertHelpBean model, int position) {

    }
}
