/*
 * Shows one search result user with the avatar, a gendered nickname and a formatted uid line,
 * tinting the first match of the subclass's search keyword in both texts. onBindViews finds the
 * views, onSetViews limits the name width, and onUpdateViews fills them on each bind. Taps on the
 * avatar go through one listener to the abstract onClickIcon with the inherited model.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class SearchUserItem extends AdapterItem<UserBean> {

    /**
     * One listener instance serves every bind; it reads model at click time rather than capturing
     * a user, so it reports whichever user the item holds when tapped.
     */
    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            onClickIcon(model);
        }
    };

    public UserAvatarView icon;
    public TextView name;
    public TextView uid;

    @Override
    public int getLayoutResId() {
        return R.layout.search_user_list_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.nickname);
        uid = (TextView) view.findViewById(R.id.uid);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onUpdateViews(UserBean user, int position) {
        super.onUpdateViews(user, position);
        icon.showUser(user);
        icon.setOnClickListener(mIconOnClickListener);

        ViewUtils.setRightDrawable(name, user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);

        String keyword = getKeyword();
        // With a null or empty keyword the plain texts are set without any spans.
        if (!TextUtils.isEmpty(keyword)) {
            String nameStr = user.getDisplayName();
            SpannableString nameSpan = new SpannableString(nameStr);
            // indexOf is case-sensitive and finds only the first match; for the name "Lucky Cat"
            // and the keyword "Cat" the index is 6 and the span covers characters 6 to 9.
            int indexName = nameStr.indexOf(keyword);
            if (indexName != -1) {
                nameSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#fe6d4e")), indexName, indexName + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            name.setText(nameSpan);

            SpannableString uidSpan = new SpannableString(String.format(PetStringUtil.getString(R.string.pet_text_199), user.uid));
            // The search runs on the formatted line, so a keyword can match text from the
            // pet_text_199 template as well as the uid itself.
            int indexUid = uidSpan.toString().indexOf(keyword);
            if (indexUid != -1) {
                uidSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#fe6d4e")), indexUid, indexUid + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            uid.setText(uidSpan);
        } else {
            name.setText(user.getDisplayName());
            uid.setText(String.format(PetStringUtil.getString(R.string.pet_text_199), user.uid));
        }
    }

    public abstract String getKeyword();

    @Override
    public void onClickItem(UserBean model, int position) {
    }

    public abstract void onClickIcon(UserBean user);

    @Override
    public void onLongClickItem(UserBean model, int position) {
    }

}
