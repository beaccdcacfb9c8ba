/*
 * Head row of a RecyclerView list, built from item_invite_friend_head. onBindViews finds the coin
 * and code texts, keeps them in public fields for the subclass, and puts one click listener on the
 * six tappable views. The listener tells the views apart by id and calls the matching abstract
 * method, so the subclass decides what each invite does.
 */
package callara.client.android.petstar.ui.setting.invite.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * Head of the invite screen: the coins a friend earns, my invite code (tap to copy) and the ways
 * to invite: contacts, Weibo, QQ, WeChat and WeChat Moments. The subclass fills the texts in
 * onUpdateViews.
 */
public abstract class InviteFriendHeadItem extends AdapterHeadItem {

    /**
     * Public and set in onBindViews, so they are null until the views are bound.
     */
    public TextView mCoinCountView;
    public TextView mInviteCodeView;

    public InviteFriendHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_invite_friend_head;
    }

    @Override
    public void onBindViews(View root) {
        mCoinCountView = (TextView) root.findViewById(R.id.coin_count);
        mInviteCodeView = (TextView) root.findViewById(R.id.invite_code);
        // One shared listener routes by view id; a view whose id matches none of the six does
        // nothing.
        OnNotFastClickListener listener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                int id = v.getId();
                if (id == R.id.invite_code_layout) {
                    onClickInviteCode();
                } else if (id == R.id.invite_contact) {
                    onClickInviteContactFriend();
                } else if (id == R.id.invite_weibo) {
                    onClickInviteWeiboFriend();
                } else if (id == R.id.invite_qq) {
                    onClickInviteQQFriend();
                } else if (id == R.id.invite_wechat) {
                    onClickInviteWechatFriend();
                } else if (id == R.id.invite_wechat_moment) {
                    onClickInviteWechatMonmentFriend();
                }
            }
        };
        // The whole invite_code_layout row takes the tap, not only the code text.
        root.findViewById(R.id.invite_code_layout).setOnClickListener(listener);
        root.findViewById(R.id.invite_contact).setOnClickListener(listener);
        root.findViewById(R.id.invite_weibo).setOnClickListener(listener);
        root.findViewById(R.id.invite_qq).setOnClickListener(listener);
        root.findViewById(R.id.invite_wechat).setOnClickListener(listener);
        root.findViewById(R.id.invite_wechat_moment).setOnClickListener(listener);
    }

    /**
     * Called for taps anywhere on invite_code_layout.
     */
    public abstract void onClickInviteCode();

    public abstract void onClickInviteContactFriend();

    public abstract void onClickInviteWeiboFriend();

    public abstract void onClickInviteQQFriend();

    public abstract void onClickInviteWechatFriend();

    /**
     * Called for the invite_wechat_moment view.
     */
    public abstract void onClickInviteWechatMonmentFriend();
}
