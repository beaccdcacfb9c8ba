/*
 * Renders the header item of a moment post: author avatar and name, an optional time, optional
 * content and an optional label, spanning the full grid width. The subclass decides what is shown
 * through isShowTime, isSortReplyTime and isShowContent, and receives the clicks. One
 * OnClickListener is set on the avatar, the name, the content and the whole item, and it
 * dispatches by view id. The content text is built by setPostContent from a status icon, clickable
 * topic titles and the post text.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.utils.StringUtils;

public abstract class MomentPostTitleModel extends YCEpoxyModelWithHolder<MomentPostTitleModel.TitleHolder> implements IYCModel<MomentPostBean> {
    private MomentPostBean model;
    /**
     * Starts false and is changed only by setupShowLabel; bind reads it to show or hide the label.
     */
    private boolean isShowLabel;

    public MomentPostTitleModel(MomentPostBean model) {
        this.model = model;
        this.isShowLabel = false;
    }

    @Override
    protected MomentPostTitleModel.TitleHolder createNewHolder() {
        return new MomentPostTitleModel.TitleHolder();
    }

    public int getSpanSize(int total, int position, int itemCount) {
        return total;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_post_title_view;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    public abstract boolean isShowTime();
    public abstract boolean isSortReplyTime();
    public abstract boolean isShowContent();
    public abstract void onClickContent(MomentPostBean model);
    public abstract void onClickUser();
    public abstract void onClickTopicLink(TopicBean topic);

    @Override
    public MomentPostBean getData() {
        return model;
    }

    /**
     * When the post has no user, the avatar and name are left untouched, so a recycled holder may
     * keep the earlier user's values.
     */
    public void bind(final TitleHolder holder) {
        super.bind(holder);
        if(model != null) {
            if (model.user != null) {
                holder.userIcon.showUser(model.user);
                holder.userIcon.setOnClickListener(onClickListener);
                holder.name.setText(model.user.getDisplayName());
                holder.name.setOnClickListener(onClickListener);
            }

            if(isShowTime()) {
                holder.time.setVisibility(View.VISIBLE);
                // The shown time is the post's replyTime when sorting by reply time, otherwise its
                // createTime.
                if (isSortReplyTime()) {
                    holder.time.setText(PetTimeUtils.timeFormat(model.replyTime));
                } else {
                    holder.time.setText(PetTimeUtils.timeFormat(model.createTime));
                }
            } else {
                holder.time.setVisibility(View.GONE);
            }

            if(isShowContent()) {
                setPostContent(holder.content);
                holder.content.setOnClickListener(onClickListener);
                holder.content.setVisibility(View.VISIBLE);
            } else {
                holder.content.setVisibility(View.GONE);
            }
            holder.label.setVisibility(isShowLabel ? View.VISIBLE : View.GONE);
            // The item view gets the same dispatcher, which recognises it by comparing ids with
            // the holder's item view.
            setOnItemClickListener(onClickListener);
            // The name colour is looked up from the skin by key, with the resource colour passed
            // alongside it.
            int contentColor = SkinManager.getInstance().getColor("skin_choice_user_name_txt",
                    R.color.skin_choice_user_name_txt);
            holder.name.setTextColor(contentColor);
        }
    }

    /**
     * Avatar or nickname clicks go to onClickUser, clicks on the content or the item itself go to
     * onClickContent, and any other view id is ignored.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            if(v.getId() == R.id.user_icon || v.getId() == R.id.nickname) {
                onClickUser();
            } else if(v.getId() == R.id.content) {
                onClickContent(model);
            } else if(v.getId() == getHolder().getItemView().getId()) {
                onClickContent(model);
            }
        }
    };

    /**
     * Builds "[status icon ]" plus each topic title as its own clickable, coloured span, appended
     * back to back with no separator, and then the post content after filterSpace.
     */
    private void setPostContent(TextView textView) {
        SimplifySpanBuild build = new SimplifySpanBuild();
        int resId = getTagIcon();
        if(resId != -1) {
            build.append(new SpecialImageUnit(BaseApplication.app, BitmapFactory.decodeResource(BaseApplication.app.getResources(), resId))
                    .setGravity(ImageSpan.ALIGN_CENTER))
                    .append(" ");
        }
        if(model.topics != null && !model.topics.isEmpty()) {
            // Each topic span gets its own listener that captures its topic bean, so a tap reports
            // exactly that topic.
            for(final TopicBean topicLinkBean : model.topics) {
                build.append(new SpecialTextUnit(topicLinkBean.title)
                        .setClickableUnit(new SpecialClickableUnit(textView, new OnClickableSpanListener() {
                            @Override
                            public void onSafeClickNotFast(TextView widget, String url) {
                                onClickTopicLink(topicLinkBean);
                            }
                        }).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                        .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c4f7daf)));
            }
        }
        build.append(StringUtils.filterSpace(model.content));
        textView.setText(build.build());
    }

    /**
     * Priority is top, then hot, then essence; a post that is both top and hot gets only the top
     * icon, and -1 means no icon is added.
     */
    private int getTagIcon() {
        return model.isTop() ? R.drawable.moment_top_icon : model.isHot() ? R.drawable.moment_hot_icon : model.isEssence() ? R.drawable.moment_essence_icon : -1;
    }

    /**
     * Takes effect only at the next bind.
     */
    public void setupShowLabel(boolean isShowLabel) {
        this.isShowLabel = isShowLabel;
    }

    /**
     * Holds the views found by id in bindView; the nickname view is stored as name.
     */
    class TitleHolder extends YCEpoxyHolder {
        private TextView name, time, content, label;
        private UserAvatarView userIcon;

        protected void bindView(View itemView) {
            super.bindView(itemView);

            label = (TextView) itemView.findViewById(R.id.label);
            time = (TextView) itemView.findViewById(R.id.time);
            name = (TextView) itemView.findViewById(R.id.nickname);
            content = (TextView) itemView.findViewById(R.id.content);
            userIcon = (UserAvatarView) itemView.findViewById(R.id.user_icon);
        }
    }
}
