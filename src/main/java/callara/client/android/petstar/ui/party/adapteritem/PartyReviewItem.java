/*
 * Binds a top-level review row: avatar, name, city, floor number, time, like count and state,
 * content, and an optional separator tag above it. Every interactive view forwards to an abstract
 * callback: content tap and long press, reply button, avatar, like button, and the tapped @user
 * name span to onClickUser. Subclasses decide through isShowSeparationNewLine and
 * isShowSeparationHotLine which label the separator shows. Listeners are created once as fields
 * and attached in onSetViews; onUpdateViews only refreshes text and visibility.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.CommentTagTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class PartyReviewItem extends AdapterItem<PartyReviewBean> {
    public int type = 0;
    public TextView like;
    public TextView receiveButton;
    public UserAvatarView icon;
    public TextView name;
    public TextView receiveContent;
    public TextView time;
    public TextView floor;
    public TextView city;
    public View bottomLine;
    /**
     * Points at the rl_layout child, not at the view passed to onBindViews, whose parameter has
     * the same name.
     */
    public View rootView;

    private CommentTagTextView separationTagView;

    /**
     * Returns true so a long press on the content does not also trigger onClickContent.
     */
    private View.OnLongClickListener mContentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onLongClickContent(model);
            return true;
        }
    };

    private View.OnClickListener mContentClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            onClickContent(model);
        }
    };

    /**
     * Reply, avatar and like go through OnNotFastClickListener, while the content uses the
     * OnClickListener above; each listener reads the model field at click time.
     */
    private OnNotFastClickListener mClickReplyListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickReply(model);
        }
    };

    private OnNotFastClickListener mClickIconListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickIcon(model);
        }
    };

    private OnNotFastClickListener mClickLikeListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickLike(model);
        }
    };

    /**
     * Only attached to the span built when atUser is non-null with a non-zero uid, so atUser is
     * set whenever this fires.
     */
    private OnClickableSpanListener onClickableSpanListener = new OnClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            onClickUser(model, model.atUser);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.item_moments_post_review_detail_list;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        this.rootView = rootView.findViewById(R.id.rl_layout);
        // The f4f4f4 background is applied once per bound view, not on each update.
        this.rootView .setBackgroundResource(R.color.f4f4f4);
        this.icon = rootView.findViewById(R.id.icon);
        this.name = rootView.findViewById(R.id.name);
        this.floor = rootView.findViewById(R.id.floor);
        this.time = rootView.findViewById(R.id.time);
        this.city = rootView.findViewById(R.id.city);
        this.like = rootView.findViewById(R.id.like);
        this.receiveButton = rootView.findViewById(R.id.receive_button);
        this.receiveContent = rootView.findViewById(R.id.receive_content);
        this.bottomLine = rootView.findViewById(R.id.line);

        this.separationTagView = rootView.findViewById(R.id.line_separation_tag);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        // Caps the name at screen width minus 140dp; at 1080px wide and a density of 3, that is
        // 1080 - 420 = 660px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        receiveContent.setOnClickListener(mContentClickListener);
        receiveContent.setOnLongClickListener(mContentLongClickListener);
        receiveButton.setOnClickListener(mClickReplyListener);
        icon.setOnClickListener(mClickIconListener);
        like.setOnClickListener(mClickLikeListener);
    }

    @Override
    public void onUpdateViews(final PartyReviewBean model, final int position) {
        super.onUpdateViews(model, position);
        // Hidden first so a reused row shows no tag unless a check asks for it; if both checks
        // return true, setNew and then setHot both run.
        separationTagView.setVisibility(View.GONE);
        if (isShowSeparationNewLine()) {
            separationTagView.setVisibility(View.VISIBLE);
            separationTagView.setNew(PetStringUtil.getString(R.string.party_new_review_title), R.drawable.ic_new);
        }
        if (isShowSeparationHotLine()) {
            separationTagView.setVisibility(View.VISIBLE);
            separationTagView.setHot(PetStringUtil.getString(R.string.hot_review), R.drawable.help_detail_line_separation_hot_icon);
        }
        // With a null user, avatar, name and city keep the values from the previous binding.
        if (model.user != null) {
            icon.showUser(model.user);
            name.setText(model.user.getDisplayName());
            // City is shown only when it has both a non-empty name and a positive cityId; a name
            // with cityId 0 is hidden.
            if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
                city.setText(model.user.cityName);
                city.setVisibility(View.VISIBLE);
            } else {
                city.setVisibility(View.GONE);
            }
        }

        // Floor text is the cell value joined to a string resource, e.g. cell 3 gives "3" plus
        // that suffix.
        floor.setText(model.cell + PetStringUtil.getString(R.string.pet_text_232));

        time.setText(PetTimeUtils.timeFormat(model.reviewTime));
        like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), model.likeCount));
        // The selected state follows isLike, so the button's selected styling shows whether the
        // review is liked.
        like.setSelected(model.isLike());

        // A uid of 0 counts as no target: the content is then shown plain. Otherwise it becomes a
        // prefix string, the clickable highlighted name, " : ", and the content in black.
        if (model.atUser != null && model.atUser.uid != 0) {
            SimplifySpanBuild replySpanBuild = new SimplifySpanBuild();
            replySpanBuild.append(PetStringUtil.getString(R.string.pet_text_186))
                    .append(new SpecialTextUnit(model.atUser.getDisplayName())
                            .setClickableUnit(new SpecialClickableUnit(receiveContent, onClickableSpanListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))//设置文字Clickable。
                            .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)))//设置文字高亮。
                    .append(" : ")
                    .append(new SpecialTextUnit(model.content).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black)));
            receiveContent.setText(replySpanBuild.build());
        } else {
            receiveContent.setText(model.content);
        }
    }

    @Override
    public void onClickItem(PartyReviewBean model, int position) {
    }

    @Override
    public void onLongClickItem(PartyReviewBean model, int position) {
    }

    public abstract void onClickReply(PartyReviewBean model);

    public abstract void onClickContent(PartyReviewBean model);

    public abstract void onLongClickContent(PartyReviewBean model);

    public abstract void onClickIcon(PartyReviewBean model);

    public abstract void onClickLike(PartyReviewBean model);

    public abstract void onClickUser(PartyReviewBean model, UserBean user);

    /**
     * 是否显示最热分割线
     */
    public abstract boolean isShowSeparationHotLine();

    /**
     * 是否显示最新分割线
     */
    public abstract boolean isShowSeparationNewLine();
}
