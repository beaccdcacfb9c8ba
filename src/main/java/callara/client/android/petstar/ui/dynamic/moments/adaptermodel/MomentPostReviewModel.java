/*
 * Renders one review on a moment post as a list item that spans the full grid width, with the
 * author, floor number, time, text, optional city, optional first image and up to two reply
 * previews. bind fills a PostDetailHolder from the stored review bean, and setReptyView builds the
 * reply rows using setReply for each row's styled text. Every user action is routed to an abstract
 * callback that the subclass implements. Listeners read the review from the model field at click
 * time, or read the reply from the tag on the clicked row. getMomentPostBean supplies the parent
 * post, whose author uid decides the host badges and whether delete is shown.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.MomentPostReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.expandablelayout.ExpandableLayout;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MomentPostReviewModel extends YCEpoxyModelWithHolder<MomentPostReviewModel.PostDetailHolder> {
    /**
     * Review being displayed; setup replaces it, and the shared listeners read it only when a
     * click happens, so they always report the current bean.
     */
    private MomentPostReviewBean model;

    public MomentPostReviewModel(MomentPostReviewBean postReviewBean) {
        model = postReviewBean;
    }

    @Override
    protected MomentPostReviewModel.PostDetailHolder createNewHolder() {
        return new MomentPostReviewModel.PostDetailHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moments_post_detail_review_item;
    }

    public MomentPostReviewBean getData() {
        return model;
    }

    /**
     * Returning the total span count makes this item occupy a whole row of a grid layout.
     */
    @Override
    public int getSpanSize(int total, int position, int itemCount) {
        return total;
    }

    /**
     * Only swaps the bean; the views change at the next bind, not here.
     */
    public void setup(MomentPostReviewBean postReviewBean) {
        this.model = postReviewBean;
    }

    /**
     * Callbacks implemented by the subclass; the listeners below and bind are the only callers
     * shown here.
     */
    public abstract void onClickUser(MomentPostReviewBean model);
    public abstract void onClickUser(MomentsPostReviewReplyBean reviewReplyBean, UserBean user);
    public abstract void onClickImage(MomentPostReviewBean model);
    public abstract void onLongClickContent(MomentPostReviewBean model);
    public abstract void onClickReview(MomentPostReviewBean model);
    public abstract void onLongClickReply(MomentPostReviewBean model, MomentsPostReviewReplyBean floor);
    public abstract void onClickReply(MomentPostReviewBean model, MomentsPostReviewReplyBean floor);
    public abstract void onClickDelete(MomentPostReviewBean model);
    public abstract void onClickMore(MomentPostReviewBean model);
    public abstract int getReviewCount();
    /**
     * Parent post; setReply and bind compare its user's uid with review, reply and account uids,
     * and treat a null post or user as "not the author".
     */
    public abstract MomentPostBean getMomentPostBean();

    /**
     * Span listener for a reply author's nickname; the reply comes from the TextView tag set in
     * setReptyView, so one instance serves every row.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView widget, String url) {
            MomentsPostReviewReplyBean floor = (MomentsPostReviewReplyBean) widget.getTag();
            if(floor != null) {
                MomentPostReviewModel.this.onClickUser(floor, floor.user);
            }
        }
    };

    /**
     * Same as mUserListener but reports the reply's @ target (atUser) instead of its author.
     */
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView widget, String url) {
            MomentsPostReviewReplyBean floor = (MomentsPostReviewReplyBean) widget.getTag();
            if(floor != null) {
                MomentPostReviewModel.this.onClickUser(floor, floor.atUser);
            }
        }
    };

    /**
     * Tap on a whole reply row reports the current review together with the row's reply from the
     * view tag.
     */
    private OnNotFastClickListener mReptyTextViewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View widget) {
            MomentsPostReviewReplyBean floor = (MomentsPostReviewReplyBean) widget.getTag();
            if(floor != null) {
                MomentPostReviewModel.this.onClickReply(model, floor);
            }
        }
    };

    /**
     * Returns true even when the tag is null, so the long press is always consumed and the row's
     * click listener does not fire afterwards.
     */
    private View.OnLongClickListener mReptyTextViewOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            MomentsPostReviewReplyBean floor = (MomentsPostReviewReplyBean) view.getTag();
            if(floor != null) {
                MomentPostReviewModel.this.onLongClickReply(model, floor);
            }
            return true;
        }
    };

    /**
     * The holder may be recycled from another review, so both groups and the "more" listener are
     * cleared first; with a null or empty reply list the method returns with the groups left empty
     * and "more" inert.
     */
    private void setReptyView(MomentPostReviewBean model, final PostDetailHolder holder) {
        LinearLayout headGroup = (LinearLayout)holder.expandableLayout.getHeaderLayout().findViewById(R.id.head);
        LinearLayout contentGroup = (LinearLayout)holder.expandableLayout.getContentLayout().findViewById(R.id.content);
        headGroup.removeAllViews();
        contentGroup.removeAllViews();
        holder.more.setOnClickListener(null);
        if(model.replyList == null
                || model.replyList.isEmpty()) {
            return;
        }
        // At most the first two replies become rows; with five replies only indexes 0 and 1 are
        // built, and since i is always below 2 every row goes into the header group.
        for(int i=0;i<model.replyList.size() && i<2; i++) {
            MomentsPostReviewReplyBean floor = model.replyList.get(i);
            PetstarTextView textView = new PetstarTextView(holder.icon.getContext());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // 10 dp top padding separates consecutive reply rows.
            textView.setPadding(0, ScreenUtils.dp2px(BaseApplication.app, 10f), 0, 0);
            textView.setTag(floor);
            textView.setOnClickListener(mReptyTextViewOnClickListener);
            textView.setOnLongClickListener(mReptyTextViewOnLongClickListener);
            setReply(textView, floor);
            if(i < 2) {
                headGroup.addView(textView);
            } else {
                contentGroup.addView(textView);
            }
        }
        // When replyCount is above 2 (e.g. 3) the click is delegated to onClickMore; otherwise it
        // toggles the expandable layout open or closed.
        holder.more.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                if(MomentPostReviewModel.this.model.replyCount > 2) {
                    MomentPostReviewModel.this.onClickMore(MomentPostReviewModel.this.model);
                } else {
                    if(holder.expandableLayout.isOpened()) {
                        holder.expandableLayout.hide();
                    } else {
                        holder.expandableLayout.show();
                    }
                }
            }
        });
    }

    /**
     * Builds "nickname [host badge][text_458 target [host badge]] : content  time" as one span
     * text; when the reply or its author is missing, or the author's display name is empty,
     * nothing is set and the row keeps no text.
     */
    private void setReply(TextView textView, MomentsPostReviewReplyBean bean) {
        if(bean != null
                && bean.user!=null && !TextUtils.isEmpty(bean.user.getDisplayName())) {
            MomentPostBean postBean = getMomentPostBean();
            String content = bean.content;
            String time = PetTimeUtils.timeFormat(bean.replyTime);
            // The reply author counts as host when their uid equals the parent post author's uid.
            boolean isHost = postBean !=null && postBean.user !=null && postBean.user.uid == bean.user.uid;
            // Host badge bitmaps are scaled to 30 x 14 dp before being placed as centred image
            // spans.
            int bitmapHeight = ScreenUtils.dp2px(BaseApplication.app, 14f);
            int bitmapWidth = ScreenUtils.dp2px(BaseApplication.app, 30f);

            String nickname = StringUtils.filterNewline(bean.user.getDisplayName());
            SimplifySpanBuild build = new SimplifySpanBuild();
            // The nickname span is clickable through mUserListener and shows the clickoverlay
            // colour while pressed.
            build.append(
                    new SpecialTextUnit(nickname)
                            .setClickableUnit(new SpecialClickableUnit(textView, mUserListener)
                                    .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                            .setTextSize(14)
                            .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
            if(isHost) {
                build.append(" ").append(new SpecialImageUnit(BaseApplication.app,
                        BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag),
                        bitmapWidth, bitmapHeight).setGravity(ImageSpan.ALIGN_CENTER));
            }
            // The @ part appears only when the target has a display name and is a different user,
            // so a reply addressed to its own author shows no target.
            if(bean.atUser != null && bean.atUser.getDisplayName() != null && bean.user.uid != bean.atUser.uid) {
                String showtoname = StringUtils.filterNewline(bean.atUser.getDisplayName());
                build.append(PetStringUtil.getString(R.string.pet_text_458));
                build.append(
                        new SpecialTextUnit(showtoname)
                                .setClickableUnit(new SpecialClickableUnit(textView, mAtUserListener)
                                        .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                                .setTextSize(14)
                                .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
                // A second badge marks the @ target when that user is the post author.
                boolean isOgEmpHost = (postBean !=null && postBean.user !=null && postBean.user.uid == bean.atUser.uid);
                if(isOgEmpHost) {
                    build.append(" ").append(new SpecialImageUnit(BaseApplication.app,
                            BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag),
                            bitmapWidth, bitmapHeight).setGravity(ImageSpan.ALIGN_CENTER));
                }
            }
            // The content goes through Helper.fromHtml and then toString, so it is appended as a
            // plain string, followed by two spaces and the formatted reply time.
            build.append(" : ").append(Helper.fromHtml(content).toString()+"  ")
                    .append(new SpecialTextUnit(time)
                            .setTextSize(14)
                            .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646)));
            textView.setText(build.build());
        }
    }

    /**
     * Long press on the review text reports the current review and consumes the event.
     */
    private View.OnLongClickListener mContentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onLongClickContent(model);
            return true;
        }
    };

    /**
     * Shared by the avatar and the name views, so a tap on either opens the review author.
     */
    private OnNotFastClickListener mUserOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickUser(model);
        }
    };

    private OnNotFastClickListener mDeleteOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickDelete(model);
        }
    };

    private OnNotFastClickListener mReviewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v){
            onClickReview(model);
        }
    };

    /**
     * Everything is filled only when a review is set; with a null model the recycled views keep
     * whatever the previous bind left.
     */
    public void bind(final PostDetailHolder holder) {
        super.bind(holder);
        if(model != null) {
            holder.icon.showUser(model.user);
            holder.name.setText(model.user.getDisplayName());
            // Floor label is the review's cell number followed by the pet_text_232 string.
            holder.layer.setText(model.cell + PetStringUtil.getString(R.string.pet_text_232));
            holder.time.setText(PetTimeUtils.timeFormat(model.reviewTime));
            holder.content.setText(model.content);
            holder.content.setOnLongClickListener(mContentLongClickListener);
            // The city is shown only when it has a non-empty name and a positive id; otherwise the
            // view is hidden so a recycled row shows no stale city.
            if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
                holder.location.setText(model.user.cityName);
                holder.location.setVisibility(View.VISIBLE);
            } else {
                holder.location.setVisibility(View.GONE);
            }

            // Delete is offered when the logged-in account wrote either the parent post or this
            // review, and it is hidden whenever the parent post or its user is missing.
            MomentPostBean momentPostBean = getMomentPostBean();
            Account account = AccountManager.getInstance().getLoginAccount();
            if(momentPostBean == null || momentPostBean.user == null ||
                    (momentPostBean.user.uid != account.getUid() && model.user.uid != account.getUid())) {
                holder.delete.setVisibility(View.GONE);
            } else {
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(mDeleteOnClickListener);
            }
            if(momentPostBean == null || momentPostBean.user == null || momentPostBean.user.uid != model.user.uid) {
                holder.floorHostView.setVisibility(View.GONE);
            } else {
                holder.floorHostView.setVisibility(View.GONE);
            }
            // replyCount, not the size of replyList, picks the layout: 0 hides the reply area, 1–2
            // shows the rows without "more", and above 2 shows the rows plus "more" formatted with
            // the count.
            if(model.replyCount == 0) {
                holder.reviewLayout.setVisibility(View.GONE);
                holder.more.setVisibility(View.GONE);
            } else if(model.replyCount <= 2) {
                setReptyView(model, holder);
                holder.more.setVisibility(View.GONE);
                holder.reviewLayout.setVisibility(View.VISIBLE);
            } else {
                setReptyView(model, holder);
                holder.more.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), model.replyCount));
                holder.more.setVisibility(View.VISIBLE);
                holder.reviewLayout.setVisibility(View.VISIBLE);
            }

            // Only the first image is shown; an unknown size (either dimension 0) gives a 128 dp
            // wide square, and an image wider than the screen minus 24 dp fills the parent width.
            if(model.hasImage()) {
                holder.img.setVisibility(View.VISIBLE);
                ImageUrlBean imageUrl = model.imageUrls.get(0);
                int[] value = imageUrl.getSize();
                ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();
                if (value[0] == 0 || value[1] == 0) {
                    layoutParams.width = ScreenUtils.dp2px(BaseApplication.app, 128f);
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.img.setAspectRatio(1.0f);
                } else {
                    // Example: a 600 x 400 image on a 1080 px screen at 3x density gives 600 <
                    // 1008, so the width is 600 px and the aspect ratio is 1.5.
                    if (value[0] > (ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 24f))) {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        layoutParams.width = value[0];
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    holder.img.setAspectRatio(value[0] * 1f / value[1]);
                }
                holder.img.setLayoutParams(layoutParams);
                Uri uri;
                // HTTP URLs are passed through getWebPPicUrl before parsing, while local or other
                // schemes are parsed unchanged.
                if (ResourceUtils.isHttpScheme(imageUrl.image)) {
                    uri = UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(imageUrl.image));
                } else {
                    uri = UriUtils.parseUri(imageUrl.image);
                }
                holder.img.setImageURI(uri);
            } else {
                holder.img.setVisibility(View.GONE);
                // Setting an empty URI clears any image left from a recycled row.
                holder.img.setImageURI(Uri.EMPTY);
            }
            holder.icon.setOnClickListener(mUserOnClickListener);
            holder.name.setOnClickListener(mUserOnClickListener);
            // A new listener is created on each bind but still reads the model field when clicked.
            holder.img.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickImage(model);
                }
            });
            holder.review.setOnClickListener(mReviewOnClickListener);
        }
    }

    /**
     * Views are looked up once in bindView and reused on every bind of this holder.
     */
    class PostDetailHolder extends YCEpoxyHolder {
        private UserAvatarView icon;
        private TextView name, location, layer, time, content, review, delete, more;
        private ImageView floorHostView;
        private ExpandableLayout expandableLayout;
        private LinearLayout reviewLayout;
        private FrescoImageView img;

        protected void bindView(View itemView) {
            super.bindView(itemView);

            icon = (UserAvatarView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            location = (TextView) itemView.findViewById(R.id.location);
            layer = (TextView) itemView.findViewById(R.id.layer);
            time = (TextView) itemView.findViewById(R.id.time);
            content = (TextView) itemView.findViewById(R.id.content);
            review = (TextView) itemView.findViewById(R.id.review);
            delete = (TextView) itemView.findViewById(R.id.delete);
            more = (TextView) itemView.findViewById(R.id.more);

            expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandableLayout);
            floorHostView = (ImageView) itemView.findViewById(R.id.floor_host);
            reviewLayout = (LinearLayout) itemView.findViewById(R.id.review_layout);
            // The name width is capped at the screen width minus 140 dp, computed once when the
            // holder binds its views.
            name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
            img = (FrescoImageView) itemView.findViewById(R.id.img);
        }
    }
}
