/*
 * Shows the logged-in account's chat list in a RecyclerView through an Epoxy adapter with two
 * header rows, a search row and a connection-state row. Chats come from ChatController.getChats
 * through mMessagingListener, which rebuilds every item model on both the cached and the fresh
 * result. Reloads happen on resume when rows already exist, on onSafeCheckData when none exist, on
 * ChatRecordChangeEvent and on a tap of the load-failed item. The message event bus is registered
 * in onSafePostCreate and unregistered in onSafeRelease; connect and login events only refresh the
 * connection header. Chats with a positive id become user rows, the rest system rows, and a long
 * press on either opens a pin/unpin and delete menu.
 */
package callara.client.android.petstar.ui.message.chat;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.message.ConnectMessageServiceEvent;
import callara.client.android.library.events.message.LoginMessageServiceEvent;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.message.CommentMessagesActivity;
import callara.client.android.petstar.ui.message.NoticeMessagesActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.adapteritem.MessageChatModel;
import callara.client.android.petstar.ui.message.adapteritem.MessageSystemItem;
import callara.client.android.petstar.ui.users.LikeUserListActivity;
import callara.client.android.petstar.ui.users.SearchUserByTypeActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageChatsFragment extends PetstarFragment {
    /**
     * A 4dp tolerance in pixels, computed once from the application context when the class loads,
     * used by the search row's scroll snapping.
     */
    public final static int SLOP = ScreenUtils.dp2px(BaseApplication.app, 4);
    private RecyclerView mRecyclerView;
    private MessageChatAdapter mRecordsListAdapter;
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;

    public static MessageChatsFragment newInstance() {
        return new MessageChatsFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initLoadingModel();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listview_messages);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // Removing the item animator means the full clear-and-add on each load swaps rows without
        // change animations.
        mRecyclerView.setItemAnimator(null);
        // This decoration reads mRecordsListAdapter, which is assigned only below; it is safe
        // because item offsets are computed during layout, after setAdapter.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Converts the adapter position to an index among item models by subtracting the
                // header rows, so the check below targets the last chat row.
                int position = parent.getLayoutManager().getPosition(view) - mRecordsListAdapter.getHeaderModelsCount();
                int itemCount = mRecordsListAdapter.getItemModelsCount();
                if(position>0) {
                    if(position==itemCount-1) {
                        // Pads the last chat row so rows plus padding fill the RecyclerView,
                        // assuming 73dp per row and 1px per divider; e.g. at height 1000px, 73dp =
                        // 146px and 3 rows: 1000 - 438 - 3 = 559px of bottom padding; a list
                        // taller than the view gets 0.
                        outRect.bottom = Math.max(0, (mRecyclerView.getHeight() - ScreenUtils.dp2px(getContext(), 73) * itemCount - itemCount));
                    }
                }
            }
        });
        // Created after initLoadingModel because the adapter takes the loading and load-more
        // models it just built.
        mRecordsListAdapter = new MessageChatAdapter(mLoadingModel, mLoadMoreModel);
        mRecyclerView.setAdapter(mRecordsListAdapter);
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // Runs the connect handler directly to set the connection header; before the first
        // non-empty result the header model does not exist yet, so this then changes nothing.
        onEventMainThread(new ConnectMessageServiceEvent());
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }
    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // Resume only refreshes a list that already has rows; an empty list is left to
        // onSafeCheckData below.
        if(this.mRecordsListAdapter.hasItemModel()) {
            this.reLoadMessageData();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The counterpart of onSafeResume: loads only when no item rows exist yet.
        if(!this.mRecordsListAdapter.hasItemModel()) {
            this.reLoadMessageData();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Pairs with the register in onSafePostCreate so events stop reaching this fragment once
        // it is released.
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }
    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        mRecordsListAdapter.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatRecordChangeEvent event) {
        // Assumes the host activity is a BaseActivity; reloads are skipped once it is destroyed.
        if (getActivity() != null && !((BaseActivity) getActivity()).isDestroyedActivity()) {
            this.reLoadMessageData();
        }
    }

    private void initLoadingModel() {
        mLoadingModel = new LoadingModel() {
            @Override
            public void onClickLoadFailItem() {
                // The load-failed row retries the same request as a normal reload.
                MessageChatsFragment.this.reLoadMessageData();
            }

            @Override
            public void onClickLoadEmptyItem() {
                // The empty-state row opens the share publishing screen instead of reloading.
                SharePublishActivity.launch(getActivity());
            }
        };
        mLoadMoreModel = new LoadMoreModel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectMessageServiceEvent event) {
        mRecordsListAdapter.updateNetworkState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginMessageServiceEvent event) {
        mRecordsListAdapter.updateNetworkState();
    }

    /**
     * True only when the device has a network and the message service reports a login; either one
     * failing shows the connection header.
     */
    public boolean isNetWorkAvailable() {
        return NetworkUtils.isNetworkAvailable(getContext()) && MessageReceiverImpl.getInstance().isLogin();
    }

    /**
     * Both callbacks do the same work: a null or empty result is ignored, so the previous rows
     * stay; otherwise the headers are created once, all item rows cleared and rebuilt from the new
     * list.
     */
    private Listener<List<ChatModel>> mMessagingListener = new Listener<List<ChatModel>>() {
        @Override
        public void onCacheComplete(Controller controller, List<ChatModel> result) {
            if (getActivity() != null && result != null && result.size() != 0) {
                // Headers are added only here, so the search and connection rows appear only after
                // the first non-empty result.
                mRecordsListAdapter.initHeadModels();
                mRecordsListAdapter.clearAllItemModel();
                mRecordsListAdapter.addItemModels(getModels(result));
            }
        }

        @Override
        public void onNext(Controller controller, List<ChatModel> result) {
            if (getActivity() != null && result != null && result.size() != 0) {
                mRecordsListAdapter.initHeadModels();
                mRecordsListAdapter.clearAllItemModel();
                mRecordsListAdapter.addItemModels(getModels(result));
            }
        }
    };

    public void reLoadMessageData() {
        // Each call starts a new getChats request for the logged-in account, with
        // mMessagingListener receiving the cached and the fresh result.
        registController(ChatController.getInstance().getChats(getLoginAccount(), mMessagingListener));
    }

    /**
     * Builds one Epoxy model per chat in input order; the rows' click and long-click behaviour is
     * decided by the chater id.
     */
    public List<EpoxyModel<?>> getModels(List<ChatModel> result) {
        List<EpoxyModel<?>> models = new ArrayList<EpoxyModel<?>>();
        EpoxyModel<?> model;
        for (final ChatModel chatModel : result) {
            // positive ids are user chats, non-positive ids are system entries
            if (chatModel.getChaterId() > 0) {
                model = new MessageChatModel(chatModel) {
                    @Override
                    public boolean isUnAttention() {
                        // Rows built here report isUnAttention as false.
                        return false;
                    }

                    @Override
                    public void onClickItem(ChatModel chatModel) {
                        // Only chater type 1 opens a user chat; three fixed uids each record their
                        // own statistics event, other non-special users record the generic chat
                        // event, and every type 1 row then opens UserMessageActivity.
                        if (chatModel.getChaterId() > 0
                                && chatModel.getChaterType() == 1) {
                            UserBean user = chatModel.getChaterBean();
                            if (user.uid == 11007L) {
                                UmengStatistics.addStatisticEvent(UmengStatistics.MESSAGE_MALL_SERVICE);
                            } else if (user.uid == 10001L) {
                                UmengStatistics.addStatisticEvent(UmengStatistics.MESSAGE_CLICK_SYSTEM_USER_HELPER);
                            } else if (user.uid == 10005L) {
                                UmengStatistics.addStatisticEvent(UmengStatistics.MESGGAGE_CLICK_NEWS_HELP);
                            } else if (!UserController.getInstance().isSpecialUser(chatModel.getChaterId())) {
                                UmengStatistics.addStatisticEvent(UmengStatistics.MESGGAGE_CLICK_ATTENTION_CHAT);
                            }
                            UserMessageActivity.launch(getActivity(), user);
                        }
                    }

                    @Override
                    public void onLongClickItem(ChatModel chatModel) {
                        // Positive ids, the only kind built into this row type, get both pin and
                        // delete.
                        if (chatModel.getChaterId()>0) {
                            longOnClick(chatModel, true, true);
                        } else if(chatModel.getChaterId()==-2000L) {
                            longOnClick(chatModel, true, false);
                        } else {
                            longOnClick(chatModel, false, true);
                        }
                    }
                };
            } else {
                // Non-positive ids are system entries; -999, -1000, -1001 and -2000 each open
                // their own screen and record an event, and any other id does nothing on tap.
                model = new MessageSystemItem(chatModel) {
                    @Override
                    public void onClickItem(ChatModel chatModel) {
                        if (chatModel.getChaterId() <= 0) {
                            if (chatModel.getChaterId() == -999L) {
                                CommentMessagesActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(UmengStatistics.MESGGAGE_CLICK_COMMENT);
                            } else if (chatModel.getChaterId() == -1000L) {
                                LikeUserListActivity.launchFormMessage(getActivity());
                                UmengStatistics.addStatisticEvent(UmengStatistics.MESGGAGE_CLICK_SHARE_LIKE);
                            } else if (chatModel.getChaterId() == -1001L) {
                                NoticeMessagesActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(UmengStatistics.MESGGAGE_CLICK_NOTICE_MESSAGES);
                            } else if (chatModel.getChaterId() == -2000L) {
                                UnAttentionChatsActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(UmengStatistics.MESGGAGE_CLICK_UNATTENTION_CHAT);
                            }
                        }
                    }

                    @Override
                    public void onLongClickItem(ChatModel chatModel) {
                        // For system rows, -2000 allows delete but not pin, and every other system
                        // id allows pin but not delete.
                        if (chatModel.getChaterId()>0) {
                            longOnClick(chatModel, true, true);
                        } else if(chatModel.getChaterId()==-2000L) {
                            longOnClick(chatModel, true, false);
                        } else {
                            longOnClick(chatModel, false, true);
                        }
                    }
                };
            }
            models.add(model);
        }
        return models;
    }

    private void longOnClick(final ChatModel chatModel, boolean canDelete, boolean canTop) {
        // A top time above zero means the chat is pinned; for the -2000 entry it is read from
        // ChatPreferencesStore, for others from the chat model.
        long topTime;
        // -2000 is the grouped entry for chats with users not followed
        if(chatModel.getChaterId() == -2000L) {
            topTime = ChatPreferencesStore.getUnAttentionChatIsTop(getLoginAccount());
        } else {
            topTime = chatModel.getIsTop();
        }
        String topText;
        // The first menu entry toggles: one text when pinned, the other when not.
        if(topTime>0 ) {
            topText = PetStringUtil.getString(R.string.pet_text_234);
        } else {
            topText = PetStringUtil.getString(R.string.pet_text_1264);
        }
        // Pin always comes first when present, so the delete entry's index is 0 or 1 depending on
        // the flags.
        String[] items = null;
        if(canDelete && canTop) {
            items = new String[]{topText, PetStringUtil.getString(R.string.pet_text_48)};
        } else if(canTop) {
            items = new String[]{topText};
        } else if(canDelete){
            items = new String[]{PetStringUtil.getString(R.string.pet_text_48)};
        }
        // With both flags false no menu is shown.
        if(items==null || items.length==0) {
            return;
        }
        // A final copy is needed for the anonymous callback to read the top time.
        final long topTimeCopy = topTime;
        new DraviDorDialogBuilder(getActivity())
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Matches the delete entry by its text rather than by index, since its
                        // position varies with the flags.
                        if (PetStringUtil.getString(R.string.pet_text_48).equals(text)) {
                            if(chatModel.getChaterId() == -2000L) {
                                // Deleting the grouped -2000 entry fetches every chat it groups
                                // and deletes each one.
                                registController(ChatController.getInstance().getUnAttentionChats(getLoginAccount(), new Listener<List<ChatModel>>() {
                                    @Override
                                    public void onNext(Controller controller, List<ChatModel> result) {
                                        for(ChatModel chatModel :result) {
                                            deleteChatRecord(chatModel);
                                        }
                                    }
                                }));
                            } else {
                                deleteChatRecord(chatModel);
                            }
                        } else {
                            if(chatModel.getChaterId() == -2000L) {
                                // The grouped entry's setter receives the current top time, while
                                // a single chat's setter receives a flag that is true to pin when
                                // it is not pinned yet.
                                registController(ChatController.getInstance().setUnAttentionChatIsTop(getLoginAccount(), topTimeCopy, null));
                            } else {
                                registController(ChatController.getInstance().setChatIsTop(getLoginAccount(), chatModel, topTimeCopy <= 0, null));
                            }
                        }
                    }
                })
                .show();
    }

    private void deleteChatRecord(final ChatModel chatModel) {
        // Removes both the chat record and the stored messages for that chater id; neither call
        // passes a listener.
        registController(ChatController.getInstance().deleteChatRecord(getLoginAccount(), chatModel.getChaterType(), chatModel.getChaterId(), null));
        MessagingController.getInstance().deleteMessagesByTarget(getLoginAccount(), 1, chatModel.getChaterId(), null);
    }

    /**
     * Header row that opens the user search screen; its scroll listener snaps the 44dp search row
     * fully shown or fully hidden when scrolling stops partway over it.
     */
    private class SearchModel extends YCEpoxyModelWithHolder<SearchModel.SearchHolder> {

        class SearchHolder extends YCEpoxyHolder {

            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);
                // The click listener is set each time a holder binds, and it opens search in chat
                // mode.
                SearchModel.this.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        SearchUserByTypeActivity.launch(getActivity(), 2, SearchUserByTypeActivity.CLICK_ITEM_ACTION_CHAT);
                        UmengStatistics.addStatisticEvent(UmengStatistics.MESSAGE_CHATS_SERACH);
                    }
                });
            }
        }

        @Override
        protected SearchModel.SearchHolder createNewHolder() {
            return new SearchModel.SearchHolder();
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.item_search_layout;
        }

        public RecyclerView.OnScrollListener getScrollListener(final RecyclerView recyclerView) {
            return new RecyclerView.OnScrollListener() {

                boolean isTop = false;
                int searchViewHeight = ScreenUtils.dp2px(getContext(), 44);

                private void hideSearchView(int scrollY) {
                    recyclerView.smoothScrollBy(0, searchViewHeight - scrollY);
                }

                private void showSearchView(int scrollY) {
                    recyclerView.smoothScrollBy(0, -scrollY);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    int verticalOffset = recyclerView.computeVerticalScrollOffset();
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // Records whether the drag began at the very top, which decides the snap
                        // threshold below.
                        isTop = verticalOffset == 0;
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        // Snapping only applies when scrolling stops with the search row still
                        // partly or fully on screen.
                        if (verticalOffset <= searchViewHeight) {
                            if (isTop) {
                                // From the top, a small pull past SLOP already hides the row; e.g.
                                // with 44dp = 88px and SLOP = 8px, stopping at 30px scrolls by 88
                                // - 30 = 58px to hide it.
                                if (verticalOffset > SLOP) {
                                    hideSearchView(verticalOffset);
                                } else {
                                    showSearchView(verticalOffset);
                                }
                            } else {
                                // Not from the top, the row hides only if nearly gone: with the
                                // same numbers, above 80px it hides, otherwise it scrolls back by
                                // the offset to show it fully.
                                if (verticalOffset > searchViewHeight - SLOP) {
                                    hideSearchView(verticalOffset);
                                } else {
                                    showSearchView(verticalOffset);
                                }
                            }
                        }
                    }
                }
            };
        }

    }

    private class MessageChatAdapter extends YCEpoxyAdapter {
        private NetworkStateModel mNetworkModel;
        private SearchModel mSearchModel;

        public MessageChatAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
            super(loadingModel, loadMoreModel);
        }

        public void initHeadModels() {
            // Each header is created and added once; search is added before the connection row,
            // which sets their order.
            if(mSearchModel == null) {
                mSearchModel = new SearchModel();
                addHeaderModel(mSearchModel);
            }
            if(mNetworkModel==null) {
                mNetworkModel = new NetworkStateModel();
                addHeaderModel(mNetworkModel);
            }
            updateNetworkState();
        }

        public SearchModel getSearchModel() {
            return mSearchModel;
        }

        public void updateNetworkState() {
            // Does nothing until the header exists; it hides the row when connected and logged in,
            // shows it otherwise, then notifies so bind updates the text.
            if(mNetworkModel!=null) {
                if(isNetWorkAvailable()) {
                    hideModel(mNetworkModel);
                } else {
                    showModel(mNetworkModel);
                }
                notifyModel(mNetworkModel);
            }
        }
    }

    class NetworkStateModel extends YCEpoxyModelWithHolder<NetworkStateModel.StateHolder> {
        class StateHolder extends YCEpoxyHolder {
            private TextView mConnectStateView;

            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);
                mConnectStateView = (TextView)itemView.findViewById(R.id.connect_state);
            }
        }

        @Override
        protected StateHolder createNewHolder() {
            return new StateHolder();
        }

        @Override
        public void bind(StateHolder holder) {
            super.bind(holder);
            // Offline shows one message, online but not logged in shows another; online and logged
            // in leaves the text as it was, as the row is hidden then.
            if(NetworkUtils.isNetworkAvailable(getContext())) {
                if(!MessageReceiverImpl.getInstance().isLogin()) {
                    holder.mConnectStateView.setText(PetStringUtil.getString(R.string.pet_text_449));
                }
            } else {
                holder.mConnectStateView.setText(PetStringUtil.getString(R.string.pet_text_1028));
            }
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.fragment_message_list_head_item;
        }

    }

}
