/*
 * Binds one TaskBean into an invited-task row filled from its help details, and hands taps on the
 * cancel view to a subclass. onBindViews looks up the views of activity_invited_item once per row,
 * and onUpdateViews fills them from model.help on every bind, so binding must come first.
 * Subclasses supply cancleOrder, which receives the bound model and position when the cancel view
 * is tapped.
 */
package callara.client.android.petstar.ui.taskmanager.adapterItem;

import android.view.View;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.TaskBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FixedTextView;

public abstract class ProssfessionalInvitedItem extends AdapterItem<TaskBean> {

    FixedTextView mTitleTv;
    FixedTextView mContentView;
    FixedTextView mInviteView;
    FixedTextView mCreateTimeTv;
    FixedTextView mUserNameTv;
    UserAvatarView userIcon;
    View cancleOrderView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_invited_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTitleTv=root.findViewById(R.id.titleTextView);
        mUserNameTv=root.findViewById(R.id.userName);
        mContentView=root.findViewById(R.id.content);
        mInviteView=root.findViewById(R.id.invite);
        mCreateTimeTv=root.findViewById(R.id.createTime);
        userIcon=root.findViewById(R.id.user_icon);
        cancleOrderView=root.findViewById(R.id.cancle_order);
    }

    @Override
    public void onUpdateViews(final TaskBean model, final int position) {
        super.onUpdateViews(model, position);
        ExpertHelpBean helpBean=model.help;
        // When help is null nothing is written, so a reused row keeps the texts, visibility and
        // cancel listener from its previous bind.
        if (helpBean!=null) {
            mTitleTv.setText(helpBean.title);
            mContentView.setText(helpBean.content);
            // Only type 1 shows the invite marker; any other type hides it with GONE, so it takes
            // no space.
            boolean invite=model.type==1;
            mInviteView.setVisibility(invite?View.VISIBLE:View.GONE);
            mCreateTimeTv.setText(PetTimeUtils.timeFormat(model.createTime));
            // Without a user, the avatar and the name keep whatever values they already had.
            if (helpBean.user!=null) {
                userIcon.showUser(helpBean.user);
                mUserNameTv.setText(helpBean.user.getDisplayName());
            }
            // The listener is replaced on each bind and captures this bind's model and position,
            // so the callback always receives the row currently shown.
            cancleOrderView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    cancleOrder(model,position);
                }
            });
        }
    }

    @Override
    public void onClickItem(TaskBean model, int position) {

    }

    @Override
    public void onLongClickItem(TaskBean model, int position) {

    }

    public abstract void cancleOrder(TaskBean model,int position);
}
