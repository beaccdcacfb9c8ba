/*
 * Lists the signed-in user's recent one-to-one chats, plus a header row that opens a user search
 * or a friends, followed or fans list, so one person can be picked as the target of a forward or a
 * third-party share. Chats are fetched through ChatController once the list is empty and filtered
 * into mChatRecordListBean, which the adapter then copies. The mIsFromThirdShare flag, read from
 * the launch intent before the views are built, decides each branch. With it set, a pick opens an
 * InsideSharePopWindow and shares the stored title, content, image and links; without it, the pick
 * goes to UserSelectUtil. Picks made in the other screens come back through onSafeActivityResult
 * under a request code chosen by the same flag.
 */
package callara.client.android.petstar.ui.users.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.publicview.InsideSharePopWindow;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ForwardContactsActivity extends PetstarActivity{

    private LayoutInflater mLayoutInflater;

    private TitleBar mTitleBar;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;

    /**
     * Holds only the chats that pass the filter in mMessagingListener; being empty is also the
     * signal that onSafeCheckData must fetch again.
     */
    private final List<ChatModel> mChatRecordListBean = new ArrayList<>();

    /**分享转发相关参数**/
    private boolean mIsFromThirdShare;//是否是从三方分享跳转回来的
    private String mThirdShareTitle;
    private String mThirdShareContent;
    private String mThirdShareImage;
    private String mThirdShareUrl;
    private String mThirdShareLink;

    /**
     * 转发某条消息给好友
     */
    public static void launchForResult(Activity activity, int requestCode,long messageModelId, String messagePreview) {
        if (activity != null) {
            // The result comes back to the calling activity under requestCode.
            activity.startActivityForResult(new Intent(activity, ForwardContactsActivity.class)
                    .putExtra("messageModelId", messageModelId)
                    .putExtra("messagePreView", messagePreview), requestCode);
        }
    }

    /**分享表情**/
    public static void launchForResult(Activity activity, int requestCode, long faceId) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ForwardContactsActivity.class)
                    .putExtra("faceId", faceId), requestCode);
        }
    }


    /**
     * 分享到三方分享出来的聊天列表界面
     */
    public static void launchFromThirdShare(Activity activity,String title,String content,String imageUrl,String url,String shareLink){
        if(activity != null){
            // Started with startActivity, not for a result, so the outcome of a third-party share
            // is shown here by toasts and the next screen, not returned to the caller.
            activity.startActivity(new Intent(activity, ForwardContactsActivity.class)
                    .putExtra("isFromThirdShare",true)
                    .putExtra("thirdShareTitle",title)
                    .putExtra("thirdShareContent",content)
                    .putExtra("thirdShareImageUrl",imageUrl)
                    .putExtra("thirdShareUrl",url)
                    .putExtra("thirdShareLink",shareLink));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_message_forward_choice_contact);

        // Must run before initView, because the click handlers set up there read
        // mIsFromThirdShare.
        initThirdShareArguments();
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Fetches only while nothing is loaded, so repeated checks do not reload a list that
        // already has rows.
        if (mChatRecordListBean.isEmpty()) {
            registController(ChatController.getInstance()
                    .getChats(getLoginAccount(), mMessagingListener));
        }
    }

    private void initThirdShareArguments(){
        // Any extra that is missing leaves its string field null and the flag false.
        mIsFromThirdShare = getIntent().getBooleanExtra("isFromThirdShare",false);
        mThirdShareTitle = getIntent().getStringExtra("thirdShareTitle");
        mThirdShareContent = getIntent().getStringExtra("thirdShareContent");
        mThirdShareImage = getIntent().getStringExtra("thirdShareImageUrl");
        mThirdShareUrl = getIntent().getStringExtra("thirdShareUrl");
        mThirdShareLink = getIntent().getStringExtra("thirdShareLink");
    }

    private void initView(){
        mLayoutInflater = LayoutInflater.from(this);
        ListView recyclerView = (ListView) findViewById(R.id.search_listview);

        recyclerView.setDrawingCacheEnabled(false);
        recyclerView.setHeaderDividersEnabled(false);
        // Inflated with the list as parent but not attached, so addHeaderView can place it as the
        // first row.
        View headView = mLayoutInflater.inflate(R.layout.forward_contacts_list_head, recyclerView, false);
        recyclerView.addHeaderView(headView);
        getUIModule().setViewInertOnClickListener(headView, R.id.search_view, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                startActivityForChoiceUser();
            }
        });

        getUIModule().setViewInertOnClickListener(headView, R.id.friend_user_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The type is passed on to ForwardMessageUsersListActivity for the friend,
                // followed or fans list.
                startActivityForChoiceUserInType(ForwardMessageUsersListFragment.TYPE_FRIENDS);
            }
        });

        getUIModule().setViewInertOnClickListener(headView, R.id.attention_user_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                startActivityForChoiceUserInType(ForwardMessageUsersListFragment.TYPE_ATTENTIONS);
            }
        });

        getUIModule().setViewInertOnClickListener(headView, R.id.fans_user_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                startActivityForChoiceUserInType(ForwardMessageUsersListFragment.TYPE_FANS);
            }
        });

        mUsersRecyclerAdapter = new UsersRecyclerAdapter();
        recyclerView.setAdapter(mUsersRecyclerAdapter);

        recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter seen here is the header-wrapping adapter that ListView creates, so
                // position 0 is the header row.
                if (position >= 0 || position < adapterView.getAdapter().getCount()) {
                    // For the header row this returns the data given to addHeaderView, which is
                    // null here; the null check below then ignores taps on the header.
                    final ChatModel chatModel = (ChatModel) adapterView.getAdapter().getItem(position);
                    if (chatModel != null && chatModel.getChaterBean() != null) {
                        // A third-party share first asks for confirmation in a popup, while an
                        // ordinary forward hands the chosen user straight to UserSelectUtil.
                        if(mIsFromThirdShare){
                            showShareToUserDialog(chatModel.getChaterBean());
                        }else {
                            UserSelectUtil.handleUserSelect(getActivity(), getDialogModule(), chatModel.getChaterBean());
                        }
                    }
                }
            }
        });
    }

    /**
     * 好友搜索
     */
    private void startActivityForChoiceUser() {
        // Visitors are stopped here before any search screen opens.
        if (InterceptUtils.interceptVistor()) {
            return;
        }
        // The request code records which mode started the search, so onSafeActivityResult can tell
        // an ordinary forward from a share.
        if(mIsFromThirdShare){
            UserSelectUtil.startActivityForChoiceUser(getActivity(), ForwardMessageSearchUserActivity.class, UserSelectUtil.REQUEST_CODE_CHOICE_USER_FROM_THIRD_SHARE);
        }else {
            UserSelectUtil.startActivityForChoiceUser(getActivity(), ForwardMessageSearchUserActivity.class, UserSelectUtil.REQUEST_CODE_CHOICE_USER);
        }
    }

    /**
     * 跳转到关注/粉丝/朋友界面
     */
    private void startActivityForChoiceUserInType(int type) {
        // REQUEST_CODE_CHOICE_USER_FROM_THIRD_SHARE marks a pick made for a third-party share and
        // REQUEST_CODE_CHOICE_USER an ordinary forward; onSafeActivityResult branches on the same
        // two codes, so they must stay in step.
        int requestCode = mIsFromThirdShare ? UserSelectUtil.REQUEST_CODE_CHOICE_USER_FROM_THIRD_SHARE : UserSelectUtil.REQUEST_CODE_CHOICE_USER;
        UserSelectUtil.startActivityForChoiceUserInType(getActivity(), ForwardMessageUsersListActivity.class, type, requestCode);
    }

    private void showShareToUserDialog(final UserBean userBean){
        // The popup is anchored to the title bar and shows the share title and URL to the chosen
        // user before anything is sent.
        InsideSharePopWindow insideSharePopWindow = new InsideSharePopWindow(getActivity());
        insideSharePopWindow.show(mTitleBar,userBean, mThirdShareTitle, mThirdShareUrl, new InsideSharePopWindow.OnShareListener() {
            @Override
            public void onShare(InsideSharePopWindow window, String content) {
                // The popup is dismissed before sharing starts. The text entered in it is passed
                // as the final content argument along with the stored share fields.
                window.dismiss();
                getThirdShareModule().shareToDravidorUser(userBean, mThirdShareTitle, mThirdShareContent, mThirdShareImage, mThirdShareUrl, mThirdShareLink, content, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platform) {
                        // On success the screen closes and the chat with that user opens.
                        // Cancelling does nothing, so the list stays open for another pick, while
                        // an error shows a toast and closes.
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        finish();
                        UserMessageActivity.launch(getActivity(),userBean);
                    }

                    @Override
                    public void onCancel(String platform) {
                    }

                    @Override
                    public void onError(String platform, Throwable error) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_846));
        // The title bar has no right-hand action; its left view only closes the screen.
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Both branches need RESULT_OK and a non-null intent, so a cancelled picker is ignored.
        if (requestCode == UserSelectUtil.REQUEST_CODE_CHOICE_USER && resultCode == Activity.RESULT_OK && data != null) {
            UserSelectUtil.onActivityResult(getActivity(),requestCode,resultCode,data);
        }else if(requestCode == UserSelectUtil.REQUEST_CODE_CHOICE_USER_FROM_THIRD_SHARE && resultCode == Activity.RESULT_OK &&  data != null){
            // A pick made for a third-party share arrives as a serializable extra named "user" and
            // goes through the same confirmation popup as a tap on a list row.
            UserBean userBean = (UserBean) data.getSerializableExtra("user");
            if(userBean != null){
                showShareToUserDialog(userBean);
            }
        }
    }

    /**
     * Receives the fetched chat list and rebuilds the rows; nothing is done once getActivity
     * returns null, so a late callback does not touch a closed screen.
     */
    private Listener<List<ChatModel>> mMessagingListener = new Listener<List<ChatModel>>() {
        @Override
        public void onNext(Controller controller, List<ChatModel> result) {
            if (getActivity() != null) {
                // Cleared first so that a second callback replaces the rows instead of adding
                // duplicates.
                mChatRecordListBean.clear();

                if (result != null && !result.isEmpty()) {
                    for (ChatModel chatModel : result) {
                        // A chat is kept only with a positive chatter id, chatter type 1, a user
                        // not marked special by UserController and a loaded chatter bean. getView
                        // relies on that bean not being null.
                        if (chatModel.getChaterId() > 0 && chatModel.getChaterType() == 1 &&
                                !UserController.getInstance().isSpecialUserNotChat(chatModel.getChaterId()) && chatModel.getChaterBean() != null) {
                            mChatRecordListBean.add(chatModel);
                        }
                    }

                }
                // setData copies the list, so later changes to mChatRecordListBean do not show
                // until setData and notifyDataSetChanged are called again.
                mUsersRecyclerAdapter.setData(mChatRecordListBean);
                mUsersRecyclerAdapter.notifyDataSetChanged();

            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            if (getActivity() != null) {

                // Errors are only reported; the list keeps whatever rows it had, and the fetch
                // runs again on a later check only if the list is still empty.
                ToastUtils.show(getContext(), e.getDetail());
            }
        }
    };


    private class UsersRecyclerAdapter extends BaseAdapter {

        /**
         * Stays null until the first setData, and getCount then reports zero rows.
         */
        private List<ChatModel> mAdapterUserBeans;

        /**
         * A null argument leaves an empty list, not null, so getCount and getItem keep working.
         */
        public void setData(List<ChatModel> users) {
            if (users == null) {
                mAdapterUserBeans = new ArrayList<>();
            } else {
                mAdapterUserBeans = new ArrayList<>(users);
            }
        }

        @Override
        public int getCount() {
            return mAdapterUserBeans == null ? 0 : mAdapterUserBeans.size();
        }

        @Override
        public ChatModel getItem(int position) {
            // No bounds check here; the position must be below getCount.
            return mAdapterUserBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            UserViewHolder holder;
            // Recycled rows keep their holder in the view tag, so the inflation and lookups below
            // run once per row view, not once per bind.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.forward_connects_user_list_item, viewGroup, false);
                holder = new UserViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (UserViewHolder) view.getTag();
            }
            ChatModel user = getItem(position);

            holder.icon.showUser(user.getChaterBean());
            holder.nickname.setText(user.getChaterName());
            // Gender picks the drawable shown to the right of the nickname.
            ViewUtils.setRightDrawable(holder.nickname, user.getChaterBean().isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            return view;
        }

        private class UserViewHolder {

            public UserAvatarView icon;
            public TextView nickname;

            public UserViewHolder(View view) {
                icon = (UserAvatarView) view.findViewById(R.id.icon);
                nickname = (TextView) view.findViewById(R.id.nickname);
                // Caps the nickname at the screen width minus 180dp, so room is left for the
                // avatar and the gender icon; for example a 1080px screen at a density where 180dp
                // is 540px gives a 540px cap.
                nickname.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 180.0F));
            }
        }

    }

}
