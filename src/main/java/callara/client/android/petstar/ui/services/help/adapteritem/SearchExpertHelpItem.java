/*
 * Binds one expert-help search result: avatar, name, review count, reply time, an optional
 * category icon, and a title and body whose characters matching the search keyword are colored.
 * Subclasses supply the keyword and the map from category type to icon string. Each character of
 * the keyword is matched on its own, not the keyword as a whole. When the first match sits past
 * the visible width, the text is cut so the match stays near the start.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.Map;

public abstract class SearchExpertHelpItem extends AdapterItem<ExpertHelpBean> {

    public TextView title;
    public FrescoImageView titleRightIcon;
    public TextView content;
    public UserAvatarView icon;
    public TextView name;
    public TextView reviewCount;
    public TextView time;

    @Override
    public int getLayoutResId() {
        return R.layout.item_expert_help_search_result_list;
    }

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);

        title = (TextView) convertView.findViewById(R.id.title);
        // Caps the title at the screen width minus dp2px(60) and the name at the screen width
        // minus dp2px(180), so long text cannot push the other views off the row.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 60));
        titleRightIcon = (FrescoImageView) convertView.findViewById(R.id.title_right_icon);
        content = (TextView) convertView.findViewById(R.id.content);
        name = (TextView) convertView.findViewById(R.id.name);
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
        reviewCount = (TextView) convertView.findViewById(R.id.reviewCount);
        time = (TextView) convertView.findViewById(R.id.time);
        icon = (UserAvatarView) convertView.findViewById(R.id.icon);
    }

    @Override
    public void onUpdateViews(ExpertHelpBean model, int position) {
        super.onUpdateViews(model, position);
        icon.showUser(model.user);
        name.setText(model.user.getDisplayName());
        reviewCount.setText("" + model.reviewCount);
        time.setText(PetTimeUtils.timeFormat(model.newReplyTime));
        // The icon is hidden first and shown only when this model's type maps to a non-empty
        // string, so no earlier bind's icon carries over.
        titleRightIcon.setVisibility(View.GONE);
        if (getCategoryMap() != null) {
            String smallIcon = getCategoryMap().get(model.type);
            if (!TextUtils.isEmpty(smallIcon)) {
                titleRightIcon.setVisibility(View.VISIBLE);
                titleRightIcon.setImageURI(UriUtils.parseUri(smallIcon));
            }
        }

        String keyword = getKeyword();
        String titleStr = model.title;
        String contentStr = model.content;
        // An empty keyword falls through to plain text with no coloring and no cutting.
        if (!TextUtils.isEmpty(keyword)) {
            int index = -1;
            // Finds the first keyword character, in keyword order, that occurs in the title, and
            // records where it first appears. For keyword "xa" and title "banana", "x" is missing,
            // so index is 1, the first "a".
            for (int i = 0; i < keyword.length(); i++) {
                String str = keyword.substring(i, i + 1);
                index = titleStr.indexOf(str);
                if (index != -1) {
                    break;
                }
            }
            if (index != -1) {
                String frontContent = titleStr.substring(0, index);
                // 算出前面字的宽度
                float textSize = StringUtils.getTextWidth(frontContent, ScreenUtils.sp2px(BaseApplication.app, 15));
                // The text is cut only when the part before the match is wider than the screen
                // minus dp2px(70) and more than 8 characters precede the match. The kept text
                // starts 8 characters before the match. Example: index 20 keeps "..." plus
                // characters 20 - 8 = 12 onward, putting the match at position 11 of the new
                // string.
                if (textSize > ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 70) && index > 8) {
                    titleStr = "..." + titleStr.substring(index - 8, titleStr.length());
                }
            }

            int initIndex = 0;
            int searchIndex = 0;
            SpannableString span = new SpannableString(titleStr);
            // For each keyword character, walks the remaining text and colors every occurrence.
            // initIndex adds each skipped length to turn positions in the shrinking copy into
            // positions in the full string. Example: "cat cat" with "a" colors [1,2), then
            // continues in "t cat", finds offset 3, and colors [5,6).
            for (int i = 0; i < keyword.length(); i++) {
                initIndex = 0;
                String str = keyword.substring(i, i + 1);
                String tempTitle = titleStr;
                while (tempTitle.contains(str) && str.length() > 0) {
                    searchIndex = tempTitle.indexOf(str);
                    initIndex +=  searchIndex;
                    span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.fe6d4e)), initIndex, initIndex + str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tempTitle = tempTitle.substring(searchIndex + str.length(), tempTitle.length());
                    initIndex += str.length();
                }
            }
            title.setText(span);

            // Repeats the same match search, cut and coloring for the body text, reusing index and
            // initIndex from the title pass.
            index = -1;
            for (int i = 0; i < keyword.length(); i++) {
                String str = keyword.substring(i, i + 1);
                index = contentStr.indexOf(str);
                if (index != -1) {
                    break;
                }
            }
            if (index != -1) {
                String frontContent = contentStr.substring(0, index);
                // 算出前面字的宽度
                float textSize = StringUtils.getTextWidth(frontContent, ScreenUtils.sp2px(BaseApplication.app, 15));
                if (textSize > ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 70) && index > 8) {
                    contentStr = "..." + contentStr.substring(index - 8, contentStr.length());
                }
            }

            SpannableString contentSpan = new SpannableString(contentStr);
            for (int i = 0; i < keyword.length(); i++) {
                initIndex = 0;
                String str = keyword.substring(i, i + 1);
                String tempContent = contentStr;
                while (tempContent.contains(str) && str.length() > 0) {
                    searchIndex = tempContent.indexOf(str);
                    initIndex +=  searchIndex;
                    contentSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.fe6d4e)), initIndex, initIndex + str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tempContent = tempContent.substring(searchIndex + str.length(), tempContent.length());
                    initIndex += str.length();
                }
            }
            content.setText(contentSpan);
        } else {
            title.setText(titleStr);
            content.setText(contentStr);
        }
    }

    /**
     * Supplied per screen: category type to icon string, and the current search text. Both are
     * read on every bind.
     */
    public abstract Map<Integer, String> getCategoryMap();
    public abstract String getKeyword();

    /**
     * Taps and long presses do nothing here; a subclass can override these to react.
     */
    @Override
    public void onClickItem(ExpertHelpBean model, int position) {

    }

    @Override
    public void onLongClickItem(ExpertHelpBean model, int position) {

    }
}
