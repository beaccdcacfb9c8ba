/*
 * Renders one reply to a post review as a single spannable line. The line holds the clickable
 * replier name, then a host badge if the replier wrote the post, then an optional target user with
 * its own badge, and finally the reply text and a small grey time. Subclasses supply the post
 * being viewed, whether this row is last, and what happens when a name is tapped. Taps and long
 * presses on the whole line go to onClickItem and onLongClickItem, which are empty here.
 */
package callara.client.android.petstar.ui.dynamic.moments.adapteritem;

import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public abstract class MomentPostReviewReplyItem extends AdapterItem<MomentsPostReviewReplyBean> {
	
	/**
	 * repty is bound in onBindViews and also serves as the host view for both clickable name
	 * spans.
	 */
	public TextView repty;

	@Override
	public int getLayoutResId() {
		return R.layout.moments_post_review_reply_list_item;
	}

	@Override
	public void onBindViews(View root) {
		super.onBindViews(root);
		repty = (TextView) root.findViewById(R.id.text);
	}
	
	@Override
	public void onSetViews() {
		super.onSetViews();
		// The click handlers read model and position only when they fire, so they report whatever
		// reply is bound at that moment.
		repty.setOnClickListener(new OnClickListener() {
			@Override
			public void onSafeClick(View v) {
				onClickItem(model, position);
			}
		});
		repty.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				onLongClickItem(model, position);
				// Returning true consumes the long press, so a normal click is not also delivered
				// for the same gesture.
				return true;
			}
		});
	}

	@Override
	public void onUpdateViews(MomentsPostReviewReplyBean model, int position) {
		super.onUpdateViews(model, position);
		// The host badge is drawn 30 dp wide and 14 dp tall, converted to pixels for the current
		// screen.
		int hostImgeHeight = ScreenUtils.dp2px(BaseApplication.app, 14);
		int hostImgeWidth = ScreenUtils.dp2px(BaseApplication.app, 30);
		String time = PetTimeUtils.timeFormat(model.replyTime);
		// When the reply has no user, the name span is an empty string but is still appended.
		String userName = "";
		if (model.user != null) {
			userName = StringUtils.filterNewline(model.user.getDisplayName());
		}
		SimplifySpanBuild replySpanBuild = new SimplifySpanBuild();
		replySpanBuild.append(new SpecialTextUnit(userName)
				.setClickableUnit(new SpecialClickableUnit(repty, mUserListener).setPressBgColor(
						ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
				.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
		boolean isUserHost = false;
		MomentPostBean momentPostBean = getMomentPostBean();
		// The replier counts as host only when the post, the post's user and the reply's user are
		// all present and their uids are equal.
		if (momentPostBean != null && momentPostBean.user != null && model.user != null) {
			if (momentPostBean.user.uid == model.user.uid) {
				isUserHost = true;
			}
		}
		if (isUserHost) {
			replySpanBuild.append(" ").append(
					new SpecialImageUnit(BaseApplication.app, BitmapFactory
							.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag),
							hostImgeWidth, hostImgeHeight).setGravity(ImageSpan.ALIGN_CENTER));
		}

		// The target part is added only when atUser has a display name and differs from the
		// replier, or when there is no replier. A reply aimed at oneself therefore shows no
		// target.
		if (model.atUser != null && model.atUser.getDisplayName() != null
				&& (model.user == null || model.user.uid != model.atUser.uid)) {
			String atUserName = StringUtils.filterNewline(model.atUser.getDisplayName());
			replySpanBuild.append(PetStringUtil.getString(R.string.pet_text_458));
			replySpanBuild.append(
					new SpecialTextUnit(atUserName)
							.setClickableUnit(new SpecialClickableUnit(repty, mAtUserListener)
									.setPressBgColor(
											ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
							.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
			// This badge marks the target user as the post author, so one line can carry two
			// badges, for example when the author replies to the author.
			if (model.atUser != null && momentPostBean != null && momentPostBean.user != null
					&& momentPostBean.user.uid == model.atUser.uid) {
				replySpanBuild.append(" ").append(new SpecialImageUnit(BaseApplication.app,
						BitmapFactory.decodeResource(BaseApplication.app.getResources(),
								R.drawable.expert_help_floor_host_flag),
						hostImgeWidth, hostImgeHeight).setGravity(ImageSpan.ALIGN_CENTER));
			}
		}

		// The content goes through Helper.fromHtml and then toString, so any markup is dropped and
		// only its text remains. The two trailing spaces separate it from the time.
		replySpanBuild.append(" : ").append(Helper.fromHtml(model.content).toString() + "  ")
				.append(new SpecialTextUnit(time).setTextSize(12)
						.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999)));
		repty.setText(replySpanBuild.build());

		// The last reply gets 17 dp of bottom padding and every other reply gets none. Horizontal
		// padding is 12 dp and top padding is 10 dp in both cases.
		if (isLastItem()) {
			repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10),
					ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 17));
		} else {
			repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10),
					ScreenUtils.dp2px(BaseApplication.app, 12), 0);
		}
	}
	
	@Override
	public void onClickItem(MomentsPostReviewReplyBean model, int position) {

	}
	
	@Override
	public void onLongClickItem(MomentsPostReviewReplyBean model, int position) {

	}
	
	public abstract MomentPostBean getMomentPostBean();
	
	public abstract boolean isLastItem();
	
	public abstract void onClickUser(MomentsPostReviewReplyBean model, UserBean userBean);
	
	/**
	 * Both span listeners read the model when clicked and pass either the replier or the target
	 * user to onClickUser.
	 */
	private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
		
		@Override
		public void onSafeClickNotFast(TextView tv, String url) {
			onClickUser(model, model.user);
		}
	};
	
	private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
		
		@Override
		public void onSafeClickNotFast(TextView tv, String url) {
			onClickUser(model, model.atUser);
		}
	};
}
