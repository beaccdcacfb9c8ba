/*
 * Lists the chats that ChatController.getUnAttentionChats returns for the logged-in account and
 * closes itself as soon as a load comes back empty. Data is reloaded on every resume, on every
 * ChatRecordChangeEvent from the message event bus, and when the failed-load item is tapped. Each
 * load replaces all adapter models with one MessageChatModel per chat and keeps the raw list in
 * mChatModels. The title bar's right button passes that list to
 * MessagingController.setReadedUnAttention. A long press opens a dialog that deletes the chat
 * record and its messages.
 */
package callara.client.android.petstar.ui.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.adapteritem.MessageChatModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnAttentionChatsActivity extends PetstarActivity {

    /**
     * Built with the loading and load-more models in onSafeCreate and released in onSafeDestroy.
     */
    private YCEpoxyAdapter mRecordsListAdapter;
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;

    /**
     * Latest list from mMessagingListener; null until the first load returns, and the right title
     * button does nothing while it is null.
     */
    private List<ChatModel> mChatModels;

    /**
     * A null activity is ignored; no extras are passed.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, UnAttentionChatsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_unattention_chat);
        initTitleBar();
        initLoadingModel();
        RecyclerView listView = (RecyclerView) findViewById(R.id.listview_messages);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.addItemDecoration(YCDecoration.divider());
        // Each reload clears and re-adds every model, so with no item animator the rows are
        // redrawn without change animations.
        listView.setItemAnimator(null);
        // The adapter takes both models at construction, so initLoadingModel must run before this
        // line or null models would be passed.
        mRecordsListAdapter = new YCEpoxyAdapter(mLoadingModel, mLoadMoreModel);
        listView.setAdapter(mRecordsListAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Stays registered until onSafeRelease; while registered, each ChatRecordChangeEvent
        // triggers a full reload.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    private void initLoadingModel() {
        mLoadingModel = new LoadingModel() {
            @Override
            public void onClickLoadFailItem() {
                // Tapping the failed-load item retries the same query.
                reLoadMessageData();
            }

            @Override
            public void onClickLoadEmptyItem() {
                // Tapping the empty-list item opens SharePublishActivity instead of reloading.
                SharePublishActivity.launch(getActivity());
            }
        };
        mLoadMoreModel = new LoadMoreModel();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1453));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_78));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Acts only when the adapter already shows items and a result has been stored; the
                // null listener means no result callback reaches this screen.
                if (mRecordsListAdapter.hasItemModel()) {
                    if (mChatModels != null) {
                        MessagingController.getInstance().setReadedUnAttention(getLoginAccount(), mChatModels, null);
                    }
                }
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Also runs after the first create, so the initial load happens here and not in
        // onSafeCreate.
        reLoadMessageData();
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        mRecordsListAdapter.release();
    }

    public void reLoadMessageData() {
        // The result is delivered to mMessagingListener; the returned controller is handed to
        // registController.
        registController(ChatController.getInstance().getUnAttentionChats(getLoginAccount(), mMessagingListener));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatRecordChangeEvent event) {
        reLoadMessageData();
    }

    private Listener<List<ChatModel>> mMessagingListener = new Listener<List<ChatModel>>() {

        @Override
        public void onNext(Controller controller, List<ChatModel> result) {
            // Replaces the list even when it is empty, so the mark-read button acts on the newest
            // result.
            mChatModels = result;
            mRecordsListAdapter.clearAllItemModel();
            mRecordsListAdapter.addItemModels(getModelList(result));

            // Example: a load returning 0 chats adds 0 models, hasItemModel is false, and the
            // activity finishes.
            if (!mRecordsListAdapter.hasItemModel()) {
                finish();
            }
        }

    };

    /**
     * Keeps the order of result; an empty result gives an empty list.
     */
    private List<EpoxyModel<?>> getModelList(List<ChatModel> result) {
        List<EpoxyModel<?>> modelList = new ArrayList<EpoxyModel<?>>();
        for (final ChatModel model : result) {
            MessageChatModel chatModel = new MessageChatModel(model) {
                @Override
                public void onClickItem(ChatModel returnChatModel) {
                    // Only chats with a positive chater id and chater type 1 open
                    // UserMessageActivity; taps on any other chat do nothing.
                    if (returnChatModel.getChaterId() > 0 && returnChatModel.getChaterType() == 1) {
                        UserBean user = returnChatModel.getChaterBean();
                        UserMessageActivity.launch(getActivity(), user);
                    }
                }

                @Override
                public void onLongClickItem(final ChatModel returnChatModel) {
                    // canDelete is true and canTop false, so the dialog from this screen offers
                    // only the delete item.
                    longOnClick(returnChatModel, true, false);
                }

                @Override
                public boolean isUnAttention() {
                    return true;
                }
            };
            modelList.add(chatModel);
        }
        return modelList;
    }

    /**
     * currIsTop picks the label for the pin item, and the flags pick the items: both true gives
     * the pin and delete items, only canTop gives the pin item, only canDelete gives the delete
     * item, and neither returns without a dialog.
     */
    private void longOnClick(final ChatModel chatModel, boolean canDelete, boolean canTop) {
        final long currIsTop;
        // chater id -2000 is the grouped un-attention chat entry, whose top state is kept in preferences
        if (chatModel.getChaterId() == -2000L) {
            currIsTop = ChatPreferencesStore.getUnAttentionChatIsTop(getLoginAccount());
        } else {
            currIsTop = chatModel.getIsTop();
        }
        String setTop;
        if (currIsTop > 0) {
            setTop = PetStringUtil.getString(R.string.pet_text_234);
        } else {
            setTop = PetStringUtil.getString(R.string.pet_text_1264);
        }
        String[] items = null;
        if (canDelete && canTop) {
            items = new String[]{setTop, PetStringUtil.getString(R.string.pet_text_48)};
        } else if (canTop) {
            items = new String[]{setTop};
        } else if (canDelete) {
            items = new String[]{PetStringUtil.getString(R.string.pet_text_48)};
        }

        if (items == null || items.length == 0) {
            return;
        }

        new DraviDorDialogBuilder(getActivity())
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The choice is matched by its text, not its position, so any item other
                        // than the delete text is treated as the pin toggle.
                        if (PetStringUtil.getString(R.string.pet_text_48).equals(text)) {
                            if (chatModel.getChaterId() == -2000L) {
                                // For the grouped entry the current chat list is fetched again and
                                // each returned chat is deleted, rather than the entry itself.
                                registController(ChatController.getInstance().getUnAttentionChats(getLoginAccount(), new Listener<List<ChatModel>>() {
                                    @Override
                                    public void onNext(Controller controller, List<ChatModel> result) {
                                        for (ChatModel chatModel1 : result) {
                                            deleteChatRecord(chatModel1);
                                        }
                                    }
                                }));
                            } else {
                                deleteChatRecord(chatModel);
                            }
                        } else {
                            if (chatModel.getChaterId() == -2000L) {
                                registController(ChatController.getInstance().setUnAttentionChatIsTop(getLoginAccount(), currIsTop, null));
                            } else {
                                // The new pin state is the inverse of the current one: currIsTop 1
                                // passes false, and 0 passes true.
                                registController(ChatController.getInstance().setChatIsTop(getLoginAccount(), chatModel, currIsTop > 0 ? false : true, null));
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Issues two separate requests with null listeners: one deletes the chat record by its type
     * and id, and the other deletes the messages whose target id is the chater id, with the target
     * type fixed at 1.
     */
    private void deleteChatRecord(ChatModel chatModel) {
        registController(ChatController.getInstance().deleteChatRecord(getLoginAccount(), chatModel.getChaterType(), chatModel.getChaterId(), null));
        registController(MessagingController.getInstance().deleteMessagesByTarget(getLoginAccount(), 1, chatModel.getChaterId(), null));
    }

}
