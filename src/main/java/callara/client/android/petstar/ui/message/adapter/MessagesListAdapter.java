/*
 * Backs a chat screen's RecyclerView with one flat list that mixes Long timestamps, drawn as time
 * separators, with MessageModel entries, each mapped to a view type by message kind and by whether
 * the current account sent it. New messages are appended at the bottom and older pages are
 * prepended at the top, and a separator is inserted wherever a gap of more than three minutes
 * opens; a deletion that would leave a separator alone removes it with the message. A pre-inflated
 * load-more row sits ahead of the list, so list index i is shown at adapter position i + 2. Voice
 * clips share one AudioPlayer: when a clip ends, the visible voice rows are refreshed and
 * MessagingController is asked for an unread voice message, which then plays in turn. Row holders
 * share a base that draws the avatar and send-state markers, and their click handlers open detail
 * screens, forward, copy, resend or delete messages through the weakly held chat activity.
 */
package callara.client.android.petstar.ui.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.audio.AudioPlayer;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.InsideShareBean;
import callara.client.android.library.bean.LocationBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.GiftMessage;
import callara.client.android.library.entity.ImageMessage;
import callara.client.android.library.entity.LocationMessage;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.NewsMessage;
import callara.client.android.library.entity.PetCardMessage;
import callara.client.android.library.entity.PictureTextMessage;
import callara.client.android.library.entity.VideoMessage;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.MediaManager;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.face.FaceDetailActivity;
import callara.client.android.petstar.ui.location.ShowLocationActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.message.BaseChatActivity;
import callara.client.android.petstar.ui.message.MessageVideoPreviewActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.widget.AutoPlayImageView;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.users.search.ForwardContactsActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.LoadProgressBarDrawable;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.ChatImageView;
import callara.client.android.uilibrary.publicview.MessageVideoView;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.SmallPetstarProgressBar;
import callara.client.android.uilibrary.pulltozoomview.RecyclerViewHeaderAdapter;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.UriUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import static callara.client.android.library.BaseApplication.app;

/**
 * Adapter position 0 goes to the base header adapter and position 1 to the load-more row;
 * translatePosition and getItemViewType both use this two-row offset. onBindView treats its index
 * as one lower: index 0 is the load-more row and index k reads list item k - 1.
 */
public final class MessagesListAdapter extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Separator gap in milliseconds: 3 * 60 * 1000 = 180000. addNewMessage adds a separator only
     * when the gap exceeds this, while addShowTime also adds one when the gap equals it exactly.
     */
    private final static int MESSAGE_TIMELINE_TIME = 3 * 60 * 1000;

    /**
     * Held weakly, so the adapter does not keep the activity reachable. Every use must cope with
     * get() returning null, which always happens after release() clears the reference.
     */
    private WeakReference<BaseChatActivity> mChatActivity;

    /**
     * Used to walk the rows now on screen and rebind avatars, voice state or upload progress in
     * place, without a full notifyDataSetChanged.
     */
    private WeakReference<RecyclerView> mMessagesListView;

    /**
     * The chat partner. It supplies the avatar for received rows, the sender id for click
     * statistics, the target for resends and for the unread-voice lookup, and the owner check on
     * pet cards. setUserBean replaces it.
     */
    private UserBean mTargetUser;

    /**
     * Mixed list of Long separators and MessageModel rows in display order, oldest at index 0. The
     * add methods put each separator directly before the message that opens its time group, and
     * getItemViewType maps any non-MessageModel entry to view type 0.
     */
    private final LinkedList<Object> mMessageItems = new LinkedList<Object>();

    private LayoutInflater mLayoutInflater;

    /**
     * Audio routing flag passed to MediaManager.playVoice on every start; starts true, and
     * setSpeakerphoneOn changes it and restarts a clip that is playing.
     */
    private boolean isSpeakerphoneOn = true;

    /**
     * One player for every voice row. Its playing tag is compared with each message's _id when a
     * voice row binds, which decides which row animates and which click handler it gets.
     */
    private AudioPlayer mCurrentAudioPlayer = new AudioPlayer();
    /**
     * Message started by playVoice, or matched while binding a voice row. A non-null value is what
     * lets onPlayComplete go on to the next unread clip; stopPlayVoice and the stop click set it
     * to null, ending that chain.
     */
    private MessageModel mLastPlayVoiceMessage;
    /**
     * Holder of the row showing the playing clip, kept so release() can stop its level animation.
     * Any voice-row bind with a voice payload clears it first, and only the row whose id matches
     * the player's tag sets it again.
     */
    private ChatVoiceViewHolder mLastPlayChatVoiceViewHolder;

    /**
     * Callbacks that change views are posted through MainThreadExecutor, so rows are rebound on
     * the main thread whatever thread the player calls back on. Start, progress and timer events
     * are ignored here.
     */
    private AudioPlayer.OnAudioPlayerListener mOnAudioPlayerListener = new AudioPlayer.OnAudioPlayerListener() {

        @Override
        public void onPrepare() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Rebinding the visible voice rows makes each compare its id with the player's
                    // tag again, so the matching row starts its level animation and gets the stop
                    // click handler.
                    notifyVoiceDataSetChanged();
                }
            });
        }

        @Override
        public void onStartPlay() {
        }

        @Override
        public void onProgress(long time, long currentPosition, int playingValue) {
        }

        @Override
        public void onTimerChange(long remainingTime) {
        }

        @Override
        public void onStopPlay() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Once stopped, no row matches the playing tag any longer, so the rebind stops
                    // every animation and restores the play click handler.
                    notifyVoiceDataSetChanged();
                }
            });
        }

        @Override
        public void onPlayComplete() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    notifyVoiceDataSetChanged();

                    // Only continues when a clip was started through playVoice and not stopped
                    // since; a null value means the chain was ended by the user or by a previous
                    // empty lookup.
                    if (mLastPlayVoiceMessage != null) {
                        Account account = AccountManager.getInstance().getLoginAccount();
                        // Passes the finished message's _id to MessagingController. A non-null
                        // result goes straight to playVoice, which repeats this step when that
                        // clip ends, so unread clips play back to back. A null result or an error
                        // clears the field and ends the chain.
                        MessagingController.getInstance().getUnReadVoiceMessageForUser(account, mTargetUser, mLastPlayVoiceMessage.get_id(), new Listener<MessageModel>() {
                            @Override
                            public void onNext(Controller controller, MessageModel result) {
                                if (result != null) {
                                    playVoice(result);
                                } else {
                                    mLastPlayVoiceMessage = null;
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException clientException) {
                                mLastPlayVoiceMessage = null;
                            }
                        });
                    }
                }
            });
        }
    };

    private LoadMoreViewHolder mLoadMoreHolder;

    /**
     * The activity and the list view are kept only through weak references; the inflater comes
     * from the activity context.
     */
    public MessagesListAdapter(BaseChatActivity context, RecyclerView messagesListView, UserBean targetUser) {
        super(context);
        mChatActivity = new WeakReference<BaseChatActivity>(context);
        mMessagesListView = new WeakReference<RecyclerView>(messagesListView);
        mTargetUser = targetUser;
        mLayoutInflater = LayoutInflater.from(context);
        // Registered once here; every later start through MediaManager reuses this same player and
        // so the same listener.
        mCurrentAudioPlayer.setOnAudioPlayerListener(mOnAudioPlayerListener);
        // The load-more row is inflated up front, with attachToRoot false, and reused for every
        // view type 20 request, so showLoadMore, hideLoadMore and the bind-state calls work even
        // before the first layout pass.
        mLoadMoreHolder = new LoadMoreViewHolder(mLayoutInflater.inflate(R.layout.chat_item_more, messagesListView, false));
    }

    /**
     * Only hides the spinner inside the row; the row keeps its adapter position 1.
     */
    public void hideLoadMore() {
        mLoadMoreHolder.progress.setVisibility(View.GONE);
    }

    public void showLoadMore() {
        mLoadMoreHolder.progress.setVisibility(View.VISIBLE);
    }

    /**
     * True once the load-more row has been bound since the last clearLoadMoreBindState; callers
     * can poll this to learn the row came into view.
     */
    public boolean hasLoadMoreBind() {
        return mLoadMoreHolder.hasBind();
    }

    public void clearLoadMoreBindState() {
        mLoadMoreHolder.clearBindState();
    }

    /**
     * The new user is drawn at once by rebinding the avatars of the rows on screen; rows bound
     * later read mTargetUser themselves.
     */
    public void setUserBean(UserBean user) {
        mTargetUser = user;
        notifyAvatarChanged();
    }

    /**
     * Appends a message at the bottom, adding a separator first when the list is empty or the gap
     * since the last message exceeds three minutes. Example: last message at t = 600000 gives a
     * flag of 780000; a new message at 700000 is appended alone, one at 800000 gets its own
     * separator first.
     */
    public void addNewMessage(MessageModel messageModel) {
        // Duplicate check relies on MessageModel.equals through LinkedList.contains; an equal
        // message already present adds nothing and sends no notification.
        if (!mMessageItems.contains(messageModel)) {
            int count = mMessageItems.size();
            if (count == 0) {
                // An empty list always opens with a separator holding the message's own time, so
                // the first message of a chat is always stamped.
                mMessageItems.addLast(messageModel.getTime());
                mMessageItems.addLast(messageModel);
                // getItemCount() is read after the two entries were added, and that value is
                // passed as the start of the inserted range.
                notifyItemRangeInserted(getItemCount(), 2);
            } else {
                // Only a MessageModel tail is compared; when the tail is a Long there is no else
                // branch, so nothing is added.
                Object object = mMessageItems.getLast();
                if (object instanceof MessageModel) {
                    MessageModel lastMessage = (MessageModel) object;
                    long flagTime = lastMessage.getTime() + MESSAGE_TIMELINE_TIME;
                    if (messageModel.getTime() > flagTime) {
                        mMessageItems.addLast(messageModel.getTime());
                        mMessageItems.addLast(messageModel);
                        notifyItemRangeInserted(getItemCount(), 2);
                    } else {
                        mMessageItems.addLast(messageModel);
                        notifyItemInserted(getItemCount());
                    }
                }
            }
        }
    }

    /**
     * Swaps in a fresh model for the row whose getIdValue matches, leaving the separators
     * untouched. If no row matches, the list is unchanged and nothing is notified.
     */
    public void updateMessage(MessageModel messageModel) {
        int position = -1;
        int count = mMessageItems.size();
        // Scans from the newest end and stops at the first id match, so only one row is replaced
        // even if two entries share an id.
        for (int i = count - 1; i >= 0; i--) {
            Object object = mMessageItems.get(i);
            if (object instanceof MessageModel) {
                MessageModel model = (MessageModel) object;
                if (model.getIdValue() == messageModel.getIdValue()) {
                    position = i;
                    break;
                }
            }
        }

        if (position >= 0) {
            // Replaces the object itself, so later binds and any holder click read the new model
            // rather than the old one.
            mMessageItems.set(position, messageModel);
            notifyItemChanged(translatePosition(position));
        }
    }

    /**
     * Prepends a page of older messages. The page must be ordered newest first, since addShowTime
     * walks it from its end and every entry is then inserted with addFirst, which reverses it
     * again into oldest-first order at the top of the list. A null page does nothing.
     */
    public void addOldMessages(List<MessageModel> messageModels) {
        if (messageModels != null) {
            LinkedList<MessageModel> tmpList = new LinkedList<MessageModel>(messageModels);
            // Builds the separators for this page on its own; the page's newest message is not
            // compared with the oldest one already shown, so a separator can sit at the boundary
            // even when the gap is small.
            List<Object> insertMessages = addShowTime(tmpList);
            int count = 0;
            for (int i = 0; i < insertMessages.size(); i++) {
                Object object = insertMessages.get(i);
                // Entries already present are skipped, messages by equals and separators by their
                // Long value, and count only includes what was inserted, so the notified range
                // matches the growth of the list.
                if (!mMessageItems.contains(object)) {
                    count++;
                    mMessageItems.addFirst(object);
                }
            }
            // New rows start at list index 0, which translatePosition turns into adapter position
            // 2, just below the load-more row.
            notifyItemRangeInserted(translatePosition(0), count);
        }
    }

    /**
     * Stops playback before clearing so the unread-voice chain cannot resume on a message that is
     * no longer listed.
     */
    public void deleteAllMessage() {
        stopPlayVoice();
        mMessageItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes one message row, and also its separator when that separator would otherwise stand
     * alone. Matching is by getIdValue, searching from the newest end; an unknown id removes
     * nothing.
     */
    public void deleteMessage(MessageModel messageModel) {
        // If the row being removed is the clip now playing, playback stops and the chain is
        // cleared first, so onPlayComplete will not look for a next clip.
        if (mLastPlayVoiceMessage != null && mLastPlayVoiceMessage.getIdValue() == messageModel.getIdValue()) {
            stopPlayVoice();
        }
        int position = -1;
        int count = mMessageItems.size();
        for (int i = count - 1; i >= 0; i--) {
            Object object = mMessageItems.get(i);
            if (object != null) {
                if (object instanceof MessageModel) {
                    MessageModel model = (MessageModel) object;
                    if (model.getIdValue() == messageModel.getIdValue()) {
                        position = i;
                        break;
                    }
                }
            }
        }
        if (position >= 0) {
            // Index 0 means no separator sits above this message, so only the message goes.
            if (position == 0) {
                mMessageItems.remove(position);
                notifyItemRemoved(translatePosition(position));
            } else if (position == mMessageItems.size() - 1) {
                Object preObj = mMessageItems.get(position - 1);
                if (preObj instanceof Long) {
                    // The message at the higher index is removed first so position - 1 still
                    // points at the separator; removing the separator first would shift the
                    // message down and the second remove would take the wrong entry.
                    mMessageItems.remove(position);
                    mMessageItems.remove(position - 1);
                    notifyItemRangeRemoved(translatePosition(position - 1), 2);
                } else {
                    mMessageItems.remove(position);
                    notifyItemRemoved(translatePosition(position));
                }
            } else {
                // A middle row has both neighbours, since index 0 and the last index were handled
                // above.
                Object preObj = mMessageItems.get(position - 1);
                Object postObj = mMessageItems.get(position + 1);
                // The separator is dropped only when the next entry is also a separator, which
                // means this message was the only one in its time group. If another message
                // follows, that message keeps the separator.
                if (preObj instanceof Long && postObj instanceof Long) {
                    mMessageItems.remove(position);
                    mMessageItems.remove(position - 1);
                    notifyItemRangeRemoved(translatePosition(position - 1), 2);
                } else {
                    mMessageItems.remove(position);
                    notifyItemRemoved(translatePosition(position));
                }
            }
        }
    }

    /**
     * Turns a list index into an adapter position by skipping the header and the load-more row.
     * Example: list index 0 is adapter position 2, which getItemViewType maps back with position -
     * 2.
     */
    public int translatePosition(int position) {
        return position + 2;
    }

    public boolean isEmpty() {
        return mMessageItems.isEmpty();
    }

    /**
     * Returns the first message at or after position; when none exists, falls back to the nearest
     * message at or before it, and returns null if the list has no message at all. The backward
     * scan starts by reading index position, so the index must be within the list whenever the
     * forward scan finds nothing.
     */
    public MessageModel getLastMessage(int position) {
        MessageModel lastMessageModel = null;
        int count = mMessageItems.size();
        int i;
        for (i = position; i < count; i++) {
            Object object = mMessageItems.get(i);
            if (object instanceof MessageModel) {
                lastMessageModel = (MessageModel) object;
                break;
            }
        }
        if (lastMessageModel == null) {
            for (i = position; i >= 0; i--) {
                Object object = mMessageItems.get(i);
                if (object instanceof MessageModel) {
                    lastMessageModel = (MessageModel) object;
                    break;
                }
            }
        }
        return lastMessageModel;
    }

    /**
     * Returns a list index, not an adapter position; pass the result through translatePosition
     * before notifying. A null argument or no id match gives -1.
     */
    public int findMessagePosition(MessageModel messageModel) {
        if (messageModel != null) {
            int count = mMessageItems.size();
            for (int i = 0; i < count; ++i) {
                Object object = mMessageItems.get(i);
                if (object instanceof MessageModel) {
                    MessageModel model = (MessageModel) object;
                    if (model.getIdValue() == messageModel.getIdValue()) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Walks the page from its last, oldest entry to its first, newest one, prepending as it goes,
     * so each message ends up before its separator here; the caller's addFirst loop reverses this
     * once more. Example, newest first [C at 610000, B at 120000, A at 0]: A adds [A, 0] and sets
     * the flag to 180000; B is below it, giving [B, A, 0]; C reaches it, giving [C, 610000, B, A,
     * 0]. addOldMessages then shows 0, A, B, 610000, C.
     */
    private static List<Object> addShowTime(List<MessageModel> messageModels) {
        LinkedList<Object> newMessageItems = new LinkedList<Object>();
        long flagTime = 0;
        MessageModel messageModel;
        for (int i = messageModels.size() - 1; i >= 0; i--) {
            messageModel = messageModels.get(i);

            // The oldest message of the page always gets a separator and starts the first window.
            if (i == messageModels.size() - 1) {
                newMessageItems.addFirst(messageModel.getTime());
                newMessageItems.addFirst(messageModel);
                flagTime = messageModel.getTime() + MESSAGE_TIMELINE_TIME;
            } else {
                // A message at or past the flag opens a new group and moves the flag to its own
                // time plus three minutes; an earlier one joins the current group without a
                // separator.
                if (messageModel.getTime() >= flagTime) {
                    newMessageItems.addFirst(messageModel.getTime());
                    newMessageItems.addFirst(messageModel);
                    flagTime = messageModel.getTime() + MESSAGE_TIMELINE_TIME;
                } else {
                    newMessageItems.addFirst(messageModel);
                }
            }
        }
        return newMessageItems;
    }

    /**
     * Writes the pet's JSON into every type 7 message in the list and rebinds each one, no matter
     * which pet the card showed before.
     */
    public void updatePetCardMessage(PetBean pet) {
        MessageModel messageModel = null;
        int count = mMessageItems.size();
        for (int i = count - 1; i >= 0; i--) {
            Object object = mMessageItems.get(i);
            if (object instanceof MessageModel) {
                messageModel = (MessageModel) object;
                if (messageModel.getType() == 7) {
                    messageModel.setMsg(pet.toJsonString());
                    notifyItemChanged(translatePosition(i));
                }
            }
        }
    }

    /**
     * Clearing the field before stopping means the stop callback's rebind finds no current
     * message, and onPlayComplete will not chain to another clip.
     */
    public void stopPlayVoice() {
        mLastPlayVoiceMessage = null;
        mCurrentAudioPlayer.stopPlaying();
    }

    /**
     * Index is into the message list, not an adapter position; callers subtract the load-more
     * offset first.
     */
    public Object getItem(int position) {
        return mMessageItems == null ? null : mMessageItems.get(position);
    }

    @Override
    public int getCount() {
        // One extra row for the load-more item that precedes the messages.
        return mMessageItems == null ? 1 : mMessageItems.size() + 1;
    }

    /**
     * Maps view types from getItemViewType(Object) to layouts: even and odd pairs split sent and
     * received rows of the same kind, 0 is a separator, 7 and 8 are single and multi news, 17 to
     * 19 are the three picture-text layouts, 20 is the shared load-more row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_timeline_view, parent, false);
            viewHolder = new TimeLineHolder(convertView);
        } else if (viewType == 1) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_text_view_myself, parent, false);
            viewHolder = new ChatTextViewHolder(convertView);
        } else if (viewType == 2) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_text_view_other, parent, false);
            viewHolder = new ChatTextViewHolder(convertView);
        } else if (viewType == 3) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_image_view_myself, parent, false);
            viewHolder = new ChatImageViewHolder(convertView);
        } else if (viewType == 4) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_image_view_other, parent, false);
            viewHolder = new ChatImageViewHolder(convertView);
        } else if (viewType == 5) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_voice_view_myself, parent, false);
            // Voice holders get their level animation's starting value and are reset on creation,
            // before any bind starts or stops that animation.
            viewHolder = new ChatVoiceViewHolder(convertView);
            ((ChatVoiceViewHolder) viewHolder).voice.setInitValue(2);
            ((ChatVoiceViewHolder) viewHolder).voice.reset();
        } else if (viewType == 6) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_voice_view_other, parent, false);
            viewHolder = new ChatVoiceViewHolder(convertView);
            ((ChatVoiceViewHolder) viewHolder).voice.setInitValue(2);
            ((ChatVoiceViewHolder) viewHolder).voice.reset();
        } else if (viewType == 7) {
            View convertView = mLayoutInflater.inflate(R.layout.find_news_list_item, parent, false);
            viewHolder = new ChatSingleNewsViewHolder(convertView);
        } else if (viewType == 8) {
            View convertView = mLayoutInflater.inflate(R.layout.find_news_list_item_multiterm, parent, false);
            viewHolder = new ChatMultiNewsViewHolder(convertView);
        } else if (viewType == 9) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_video_view_myself, parent, false);
            viewHolder = new ChatVideoViewHolder(convertView);
        } else if (viewType == 10) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_video_view_other, parent, false);
            viewHolder = new ChatVideoViewHolder(convertView);
        } else if (viewType == 11) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_petcard_view_myself, parent, false);
            viewHolder = new ChatPetCardViewHolder(convertView);
        } else if (viewType == 12) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_petcard_view_other, parent, false);
            viewHolder = new ChatPetCardViewHolder(convertView);
        } else if (viewType == 13) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_location_view_myself, parent, false);
            viewHolder = new ChatLocationViewHolder(convertView);
        } else if (viewType == 14) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_location_view_other, parent, false);
            viewHolder = new ChatLocationViewHolder(convertView);
        } else if (viewType == 15) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_mapface_view_myself, parent, false);
            viewHolder = new ChatStickerFaceViewHolder(convertView);
        } else if (viewType == 16) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_mapface_view_other, parent, false);
            viewHolder = new ChatStickerFaceViewHolder(convertView);
        } else if (viewType == 17) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_picturetext_view_other_1, parent, false);
            viewHolder = new ChatPictureTextViewHolder1(convertView);
        } else if (viewType == 18) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_picturetext_view_other_2, parent, false);
            viewHolder = new ChatPictureTextViewHolder2(convertView);
        } else if (viewType == 19) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_picturetext_view_other_3, parent, false);
            viewHolder = new ChatPictureTextViewHolder3(convertView);
        } else if (viewType == 20) {
            // Returns the one pre-inflated holder rather than inflating a new row, so all
            // load-more state lives in this single object.
            viewHolder = mLoadMoreHolder;
        } else if (viewType == 21) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_share_other, parent, false);
            viewHolder = new ChatShareHolder(convertView);
        } else if (viewType == 22) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_gift_view_myself, parent, false);
            viewHolder = new ChatGiftViewHolder(convertView);
        } else if (viewType == 23) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_gift_view_other, parent, false);
            viewHolder = new ChatGiftViewHolder(convertView);
        } else if (viewType == 24) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_inside_share_myself, parent, false);
            viewHolder = new InsideShareHolder(convertView);
        } else if(viewType == 25){
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_inside_share_other, parent, false);
            viewHolder = new InsideShareHolder(convertView);
        } else if(viewType == 26){
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_dynamic_other, parent, false);
            viewHolder = new DynamicTypeHolder(convertView);
        } else {
            // Any other value, including -1 for unknown message types or picture-text messages
            // without articles, gets the received text layout with a fixed placeholder text.
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_text_view_other, parent, false);
            viewHolder = new ChatUnKnowViewHolder(convertView);
        }
        return viewHolder;
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder viewHolder, int position) {
        Object object = null;
        // Index 0 is the load-more row in this method's numbering, so only it is bound here and
        // the object stays null.
        if (position != 0) {
            object = getItem(position - 1);
        } else if (viewHolder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) viewHolder).bindData();
        }
        if (object != null) {
            if (viewHolder instanceof TimeLineHolder) {
                TimeLineHolder timeLineHolder = (TimeLineHolder) viewHolder;
                Long time = (Long) object;
                timeLineHolder.bindData(time);
            } else if (viewHolder instanceof LoadMoreViewHolder) {
                ((LoadMoreViewHolder) viewHolder).bindData();
            } else {
                MessageModel messageModel = (MessageModel) object;
                // The shared message field is set for every chat holder before the type-specific
                // bind runs.
                if (viewHolder instanceof SimpleChatViewHolder) {
                    SimpleChatViewHolder simpleChatViewHolder = (SimpleChatViewHolder) viewHolder;
                    simpleChatViewHolder.messageModel = messageModel;
                }
                // Rows with no upload step, such as unknown, picture-text, share and dynamic rows,
                // pass false so a pending status shows no spinner.
                if (viewHolder instanceof ChatUnKnowViewHolder) {
                    ChatUnKnowViewHolder chatUnKnowViewHolder = (ChatUnKnowViewHolder) viewHolder;
                    chatUnKnowViewHolder.bindData();
                    chatUnKnowViewHolder.checkSendStatus(false);
                } else if (viewHolder instanceof ChatTextViewHolder) {
                    ChatTextViewHolder chatTextViewHolder = (ChatTextViewHolder) viewHolder;
                    chatTextViewHolder.bindData();
                    chatTextViewHolder.checkSendStatus(true);
                } else if (viewHolder instanceof ChatImageViewHolder) {
                    ChatImageViewHolder chatImageViewHolder = (ChatImageViewHolder) viewHolder;
                    chatImageViewHolder.bindData();
                    chatImageViewHolder.checkSendStatus(true);
                } else if (viewHolder instanceof ChatVoiceViewHolder) {
                    // The bind index is stored on the voice holder as well.
                    ChatVoiceViewHolder chatVoiceViewHolder = (ChatVoiceViewHolder) viewHolder;
                    chatVoiceViewHolder.position = position;
                    chatVoiceViewHolder.bindData();
                    chatVoiceViewHolder.checkSendStatus(true);
                } else if (viewHolder instanceof ChatSingleNewsViewHolder) {
                    ChatSingleNewsViewHolder chatSingleNewsViewHolder = (ChatSingleNewsViewHolder) viewHolder;
                    chatSingleNewsViewHolder.messageModel = messageModel;
                    chatSingleNewsViewHolder.bindData();
                } else if (viewHolder instanceof ChatMultiNewsViewHolder) {
                    ChatMultiNewsViewHolder chatMultiNewsViewHolder = (ChatMultiNewsViewHolder) viewHolder;
                    chatMultiNewsViewHolder.messageModel = messageModel;
                    chatMultiNewsViewHolder.bindData();
                } else if (viewHolder instanceof ChatVideoViewHolder) {
                    ChatVideoViewHolder chatVideoViewHolder = (ChatVideoViewHolder) viewHolder;
                    chatVideoViewHolder.bindData();
                    chatVideoViewHolder.checkSendStatus(true);
                } else if (viewHolder instanceof ChatPetCardViewHolder) {
                    ChatPetCardViewHolder chatPetCardViewHolder = (ChatPetCardViewHolder) viewHolder;
                    chatPetCardViewHolder.bindData();
                    chatPetCardViewHolder.checkSendStatus(true);
                } else if (viewHolder instanceof ChatLocationViewHolder) {
                    ChatLocationViewHolder chatLocationViewHolder = (ChatLocationViewHolder) viewHolder;
                    chatLocationViewHolder.bindData();
                    chatLocationViewHolder.checkSendStatus(true);
                } else if (viewHolder instanceof ChatStickerFaceViewHolder) {
                    ChatStickerFaceViewHolder chatStickerFaceViewHolder = (ChatStickerFaceViewHolder) viewHolder;
                    chatStickerFaceViewHolder.bindData();
                    chatStickerFaceViewHolder.checkSendStatus(true);
                } else if (viewHolder instanceof ChatPictureTextViewHolder1) {
                    ChatPictureTextViewHolder1 chatPictureTextViewHolder1 = (ChatPictureTextViewHolder1) viewHolder;
                    chatPictureTextViewHolder1.bindData();
                    chatPictureTextViewHolder1.checkSendStatus(false);
                } else if (viewHolder instanceof ChatPictureTextViewHolder2) {
                    ChatPictureTextViewHolder2 chatPictureTextViewHolder2 = (ChatPictureTextViewHolder2) viewHolder;
                    chatPictureTextViewHolder2.bindData();
                    chatPictureTextViewHolder2.checkSendStatus(false);
                } else if (viewHolder instanceof ChatPictureTextViewHolder3) {
                    ChatPictureTextViewHolder3 chatPictureTextViewHolder3 = (ChatPictureTextViewHolder3) viewHolder;
                    chatPictureTextViewHolder3.bindData();
                    chatPictureTextViewHolder3.checkSendStatus(false);
                } else if (viewHolder instanceof ChatShareHolder) {
                    ChatShareHolder chatShareHolder = (ChatShareHolder) viewHolder;
                    chatShareHolder.bindData();
                    chatShareHolder.checkSendStatus(false);
                } else if (viewHolder instanceof ChatGiftViewHolder) {
                    ChatGiftViewHolder chatGiftViewHolder = (ChatGiftViewHolder) viewHolder;
                    chatGiftViewHolder.bindData();
                    chatGiftViewHolder.checkSendStatus(true);
                }else if (viewHolder instanceof InsideShareHolder) {
                    InsideShareHolder insideShareHolder = (InsideShareHolder) viewHolder;
                    insideShareHolder.bindData();
                    insideShareHolder.checkSendStatus(true);
                }else if (viewHolder instanceof DynamicTypeHolder) {
                    DynamicTypeHolder dynamicTypeHolder = (DynamicTypeHolder) viewHolder;
                    dynamicTypeHolder.bindData();
                    dynamicTypeHolder.checkSendStatus(false);
                }
            }
        }
    }

    /**
     * Adapter position 0 is left to the base header adapter and position 1 is always the load-more
     * row; from 2 on, the entry at position - 2 decides the type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return super.getItemViewType(position);
        }

        if (position == 1) {
            return 20;
        }

        return getItemViewType(getItem(position - 2));
    }

    /**
     * Turns a list entry into a view type. A Long or anything else that is not a MessageModel
     * gives 0, the separator. Paired kinds use getIsSend() == 1 for the first value: for example a
     * voice message, type 3, sent by this account gives 5 and a received one gives 6.
     */
    public int getItemViewType(Object obj) {
        int type = 0;
        if (obj instanceof MessageModel) {
            MessageModel messageModel = (MessageModel) obj;
            type = messageModel.getType();
            if (type == 1) {
                type = messageModel.getIsSend() == 1 ? 1 : 2;
            } else if (type == 2) {
                type = messageModel.getIsSend() == 1 ? 3 : 4;
            } else if (type == 3) {
                type = messageModel.getIsSend() == 1 ? 5 : 6;
            } else if (type == 6) {
                // Exactly one news item gives the single layout 7; a null news payload or any
                // other count gives the multi layout 8, whose bind copes with both.
                NewsMessage newsMessage = messageModel.getNewsMessageBean();
                type = (newsMessage != null && newsMessage.newsList.size() == 1) ? 7 : 8;
            } else if (type == 4) {
                type = messageModel.getIsSend() == 1 ? 9 : 10;
            } else if (type == 7) {
                type = messageModel.getIsSend() == 1 ? 11 : 12;
            } else if (type == 5) {
                type = messageModel.getIsSend() == 1 ? 13 : 14;
            } else if (type == 9) {
                type = messageModel.getIsSend() == 1 ? 15 : 16;
            } else if (type == 8) {
                // Picture-text messages pick a layout by their articles: one article without any
                // message image or article icon gives 17, one with an image gives 18, more than
                // one gives 19. A null payload or an empty or null article list stays at -1.
                int multiLayout = -1;
                PictureTextMessage pictureTextMessage = messageModel.getPictureTextMessageBean();
                if (pictureTextMessage != null) {
                    List<PictureTextInfoBean> pictureTextInfoBeans = pictureTextMessage.articles;
                    if (pictureTextInfoBeans != null && !pictureTextInfoBeans.isEmpty()) {
                        if (pictureTextInfoBeans.size() == 1) {
                            if (TextUtils.isEmpty(pictureTextMessage.image) && TextUtils.isEmpty(pictureTextInfoBeans.get(0).icon)) {
                                multiLayout = 17;
                            } else {
                                multiLayout = 18;
                            }
                        } else {
                            multiLayout = 19;
                        }
                    }
                }
                type = multiLayout;
            } else if(type == 10){
                type = 21;
            } else if(type == 11) {
                type = messageModel.getIsSend() == 1 ? 22 : 23;
            } else if(type == 13){
                type = messageModel.getIsSend() == 1 ? 24 : 25;
            }else if(type == 14){
                type = 26;
            } else {
                // Unlisted message types become -1, which onCreateContentView serves with the
                // placeholder holder.
                type = -1;
            }
        }
        return type;
    }

    /**
     * After removing the row, an activity that is a UserMessageActivity switches to its empty view
     * once the list holds nothing more.
     */
    private void deleteMessageHandle(MessageModel msg) {
        deleteMessage(msg);
        if (mChatActivity.get() != null && isEmpty() && mChatActivity.get() != null) {
            if (mChatActivity.get() instanceof UserMessageActivity) {
                ((UserMessageActivity) mChatActivity.get()).showEmptyView();
            }
        }
    }

    /**
     * Parses a size given as width*height and sets the image's aspect ratio to width / height; for
     * example 640*360 gives about 1.78. An empty string or one that does not split into exactly
     * two parts leaves the ratio unchanged, and a number parse failure is only printed.
     */
    private void setImageAspecRatio(FrescoImageView imageView, String size) {
        if (!TextUtils.isEmpty(size)) {
            // split takes a regular expression, so the star must be escaped to match a literal
            // asterisk.
            String[] whs = size.split("\\*");
            if (whs.length == 2) {
                try {
                    float width = Float.valueOf(whs[0]);
                    float height = Float.valueOf(whs[1]);
                    float aspecRatio = width / height;
                    imageView.setAspectRatio(aspecRatio);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only a change of value does anything. While a clip is playing and the activity still exists,
     * the clip is stopped and started again from the returned position with the new routing, so
     * playback goes on where it was.
     */
    public void setSpeakerphoneOn(boolean speakerphoneOn) {
        if (isSpeakerphoneOn != speakerphoneOn) {
            isSpeakerphoneOn = speakerphoneOn;
            if (mLastPlayVoiceMessage != null && mCurrentAudioPlayer != null && mChatActivity.get() != null) {
                // stopPlaying returns the position reached, which becomes the start offset of the
                // restarted clip.
                int curPos = mCurrentAudioPlayer.stopPlaying();
                MediaManager.getInstance().playVoice(mCurrentAudioPlayer, mChatActivity.get(), mLastPlayVoiceMessage, isSpeakerphoneOn, curPos);
            }
        }
    }

    /**
     * Records the message so the chain in onPlayComplete can continue from it, starts it from
     * offset 0, then marks it read. When that call completes, tag1 is set to 1 and updateMessage
     * rebinds the row from the updated model.
     */
    private void playVoice(MessageModel messageModel) {
        if (messageModel != null) {
            mLastPlayVoiceMessage = messageModel;

            MediaManager.getInstance().playVoice(mCurrentAudioPlayer, mChatActivity.get(), mLastPlayVoiceMessage, isSpeakerphoneOn, 0);
            Account account = AccountManager.getInstance().getLoginAccount();
            // Runs asynchronously; the row is only rebound when onComplete fires, so the unread
            // marker stays on screen until then.
            MessagingController.getInstance().setReadedVoiceMessageForUser(account, mTargetUser, messageModel.getIdValue(), new Listener<MessageModel>() {
                @Override
                public void onComplete(Controller controller) {
                    messageModel.setTag1(1);
                    updateMessage(messageModel);
                }
            });
        }
    }

    /**
     * Only rows now attached to the layout manager are rebound, and only their avatar and its
     * click handler. Any exception during the walk is printed and the walk stops.
     */
    public void notifyAvatarChanged() {
        if (mMessagesListView.get() != null) {
            try {
                for (int i = 0; i < mMessagesListView.get().getLayoutManager().getChildCount(); i++) {
                    View view = mMessagesListView.get().getLayoutManager().getChildAt(i);
                    RecyclerView.ViewHolder holder = mMessagesListView.get().getChildViewHolder(view);
                    if (holder instanceof SimpleChatViewHolder) {
                        SimpleChatViewHolder simpleChatViewHolder = (SimpleChatViewHolder) holder;
                        simpleChatViewHolder.bindUserInfo();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs a full bindData on each visible voice row, which re-reads the player's playing tag to
     * choose the animation and click handler. Rows off screen pick up the state when they are next
     * bound.
     */
    private void notifyVoiceDataSetChanged() {
        if (mMessagesListView.get() != null) {
            try {
                for (int i = 0; i < mMessagesListView.get().getLayoutManager().getChildCount(); i++) {
                    View view = mMessagesListView.get().getLayoutManager().getChildAt(i);
                    RecyclerView.ViewHolder holder = mMessagesListView.get().getChildViewHolder(view);
                    if (holder instanceof ChatVoiceViewHolder) {
                        ChatVoiceViewHolder chatVoiceViewHolder = (ChatVoiceViewHolder) holder;
                        chatVoiceViewHolder.bindData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a link by its open type: 1 opens the in-app web view with a title, 2 hands the string
     * to DraviDorCommandHandlers, 3 opens it externally. Other values do nothing.
     */
    private void linkUrl(int openType, String url, String title) {
        if (openType == 1) {
            PublicWebViewActivity.launch(mChatActivity.get(), url, title);
        } else if (openType == 2) {
            if (mChatActivity.get() != null) {
                DraviDorCommandHandlers mDraviDorCommandHandlers = new DraviDorCommandHandlers(mChatActivity.get());
                mDraviDorCommandHandlers.executeCommand(url);
            }
        } else if (openType == 3) {
            if (mChatActivity.get() != null) {
                PublicWebViewActivity.launchExternal(mChatActivity.get(), url);
            }
        }
    }

    /**
     * Pushes an upload progress value, from 0 to 1, to the visible image or video row whose
     * message flag equals the given flag; rows off screen read the value from UploadController
     * when they bind. It walks the RecyclerView's own children rather than the layout manager's.
     */
    public void setProgress(long flag, float progress) {
        if (mMessagesListView.get() != null) {
            for (int i = 0; i < mMessagesListView.get().getChildCount(); i++) {
                if (mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i)) instanceof ChatImageViewHolder) {
                    ChatImageViewHolder chatImageViewHolder = (ChatImageViewHolder) mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i));
                    if (chatImageViewHolder.messageModel.getFlag() == flag) {
                        chatImageViewHolder.setProgress(progress);
                    }
                } else if (mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i)) instanceof ChatVideoViewHolder) {
                    ChatVideoViewHolder video = (ChatVideoViewHolder) mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i));
                    if (video.messageModel.getFlag() == flag) {
                        video.setProgress(progress);
                    }
                }
            }
        }
    }

    /**
     * Stops playback and its animation and drops the activity, the list view and every item.
     * Afterwards each weak get() returns null, so handlers that check it do nothing.
     */
    public void release() {
        if (mCurrentAudioPlayer != null) {
            mCurrentAudioPlayer.stopPlaying();
        }
        if (mLastPlayChatVoiceViewHolder != null) {
            mLastPlayChatVoiceViewHolder.voice.stopLevelAnim();
            mLastPlayChatVoiceViewHolder = null;
        }
        // Clearing the weak references also makes the visible-row walks in notifyAvatarChanged,
        // notifyVoiceDataSetChanged and setProgress return at once.
        mChatActivity.clear();
        mMessagesListView.clear();
        mMessageItems.clear();
    }

    /**
     * Base of every chat bubble holder: finds the avatar, status, spinner, retry and time views,
     * draws the avatar and send state, and owns the shared click and long-click handlers. A view
     * lookup can return null when a layout lacks that id.
     */
    private class SimpleChatViewHolder extends RecyclerView.ViewHolder {

        public FrescoImageView icon;

        public TextView status;

        public ProgressBar progressBar;

        public ImageView retry;

        public TextView timeLine;

        /**
         * Set by onBindView before bindData or checkSendStatus runs, and read again by the click
         * handlers, so a handler always acts on the message last bound to this row.
         */
        public MessageModel messageModel;

        /**
         * Only some layouts contain this view, so every use first checks for null.
         */
        public TextView blackFlag;

        public SimpleChatViewHolder(View convertView) {
            super(convertView);
            icon = (FrescoImageView) convertView.findViewById(R.id.icon);
            status = (TextView) convertView.findViewById(R.id.status);
            progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            retry = (ImageView) convertView.findViewById(R.id.retry);
            timeLine = (TextView) convertView.findViewById(R.id.time_line);
            blackFlag = (TextView) convertView.findViewById(R.id.black_flag);
        }

        public void bindData() {
            bindUserInfo();
        }

        /**
         * Messages from this account, marked by the user "ME" or getIsSend() == 1, show the
         * logged-in account's large icon; others show the chat partner's, or an empty URI when no
         * partner is set.
         */
        private void bindUserInfo() {
            Uri avatarUri;
            if ("ME".equals(messageModel.getUser()) || messageModel.getIsSend() == 1) {
                Account account = AccountManager.getInstance().getLoginAccount();
                avatarUri = account.getBigIconUri();
            } else {
                if (mTargetUser != null) {
                    avatarUri = mTargetUser.getBigIconUri();
                } else {
                    avatarUri = Uri.EMPTY;
                }
            }
            icon.setImageURI(avatarUri);
            icon.setOnClickListener(iconOnClickListener);
        }

        /**
         * Every marker is hidden first because holders are recycled and would otherwise keep the
         * previous message's markers. Then one marker is chosen from the send direction and
         * status.
         */
        public void checkSendStatus(boolean showProgressBar) {
            progressBar.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
            retry.setVisibility(View.GONE);
            if (blackFlag != null) {
                blackFlag.setVisibility(View.GONE);
            }
            // Sent messages: -1, 5 and 6 show the retry button, 5 also shows blackFlag, 0, 3 and 4
            // show the spinner when the caller allows it, and 1 shows nothing. Other status values
            // leave everything hidden.
            if (messageModel.getIsSend() == 1) {
                if (messageModel.getStatus() == -1) {
                    retry.setVisibility(View.VISIBLE);
                    retry.setOnClickListener(retrySendClickListener);
                } else if (messageModel.getStatus() == 1) {
                    // no indicator for this status
                } else {
                    // Statuses 6 and 5 both take the resend path through the same confirm dialog
                    // as status -1.
                    if (messageModel.getStatus() == 6) {
                        retry.setVisibility(View.VISIBLE);
                        retry.setOnClickListener(retrySendClickListener);
                    } else if (messageModel.getStatus() == 5) {
                        retry.setVisibility(View.VISIBLE);
                        retry.setOnClickListener(retrySendClickListener);
                        if(blackFlag != null) blackFlag.setVisibility(View.VISIBLE);
                    } else if (messageModel.getStatus() == 0) {
                        // Rows whose caller passed false never show the spinner, even while the
                        // message is still pending.
                        if (showProgressBar) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    } else if (messageModel.getStatus() == 3) {
                        if (showProgressBar) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    } else if (messageModel.getStatus() == 4) {
                        if (showProgressBar) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else if (messageModel.getIsSend() == 0) {
                // A received voice row shows the spinner while DownloadController reports a
                // running task for its voice URI string; other received rows show no marker.
                if (messageModel.getType() == 3) {
                    VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
                    if (voiceMessage != null && voiceMessage.voiceUri != null) {
                        String localUrl = voiceMessage.voiceUri.toString();
                        BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(localUrl);
                        if (task != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        /**
         * Opens the sender's user space: this account's uid for own messages, otherwise the uid in
         * the message's user bean, and nothing when that bean is null.
         */
        private OnNotFastClickListener iconOnClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mChatActivity.get() != null) {
                    if (messageModel.isSend()) {
                        UserSpaceActivity.launch(mChatActivity.get(), AccountManager.getInstance().getLoginAccount().getUid(), null);
                    } else {
                        if (messageModel.getUserBean() != null) {
                            UserSpaceActivity.launch(mChatActivity.get(), messageModel.getUserBean().uid, null);
                        }
                    }
                }
            }
        };

        /**
         * Asks for confirmation; on confirm the failed row leaves the list before
         * MessagingController.resendMessage gets the same model, with the logged-in account and
         * the chat partner.
         */
        public OnNotFastClickListener retrySendClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mChatActivity.get() != null) {
                    new DraviDorDialogBuilder(mChatActivity.get()).content(PetStringUtil.getString(R.string.pet_text_452)).positiveText(PetStringUtil.getString(R.string.pet_text_650)).negativeText(PetStringUtil.getString(R.string.pet_text_802)).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            final Account account = AccountManager.getInstance().getLoginAccount();
                            // deleteMessage also stops this clip if it is the one playing, and
                            // drops its separator when it was the only message in that group.
                            deleteMessage(messageModel);
                            MessagingController.getInstance().resendMessage(account, mTargetUser, messageModel);
                        }
                    }).show();
                }
            }
        };

        /**
         * Shows a menu by message type: text rows get three items, types 2, 4 and 5 get two, the
         * other listed types get delete only. Types not listed show no menu, yet the click is
         * still consumed.
         */
        public View.OnLongClickListener messageItemOnLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // In this menu the which index follows the array order: 0 copies the text, 1
                // forwards, 2 deletes.
                if (messageModel.getType() == 1) {
                    if (mChatActivity.get() != null) {
                        new DraviDorDialogBuilder(mChatActivity.get()).items(new String[]{PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_314), PetStringUtil.getString(R.string.pet_text_48)}).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                if (which == 0) {
                                    Helper.setPrimaryClip(BaseApplication.app, messageModel.getMsg());
                                } else if (which == 1) {

                                    // Forwarding runs only when InterceptUtils.interceptAvatar()
                                    // returns false and the activity still exists.
                                    if (!InterceptUtils.interceptAvatar()) {

                                        if (mChatActivity.get() != null) {

                                            String messagePreview;

                                            // The preview passed to the forward picker is the text
                                            // itself for text messages and a fixed string for
                                            // other kinds.
                                            if (messageModel.getType() == 1) {
                                                messagePreview = messageModel.getMsg();
                                            } else if (messageModel.getType() == 2) {
                                                messagePreview = PetStringUtil.getString(R.string.pet_text_950);
                                            } else if (messageModel.getType() == 4) {
                                                messagePreview = PetStringUtil.getString(R.string.pet_text_1037);
                                            } else if (messageModel.getType() == 5) {
                                                messagePreview = PetStringUtil.getString(R.string.pet_text_1077);
                                            } else {
                                                messagePreview = PetStringUtil.getString(R.string.pet_text_1363);
                                            }

                                            // The result is sent back to the chat activity.
                                            ForwardContactsActivity.launchForResult(mChatActivity.get(), UserMessageActivity.REQUEST_CODE_CHOICE_FORWARD_USER, messageModel.get_id().longValue(), messagePreview);
                                        }
                                    }

                                } else if (which == 2) {
                                    Account account = AccountManager.getInstance().getLoginAccount();
                                    // The local row goes away only once MessagingController
                                    // reports back through onNext; the Boolean passed there is not
                                    // read.
                                    MessagingController.getInstance().deleteMessageById(account, messageModel.getTargetType(), messageModel.getTargetId(), messageModel.getIdValue(), new Listener<Boolean>() {
                                        @Override
                                        public void onNext(Controller controller, Boolean result) {
                                            deleteMessageHandle(messageModel);
                                        }
                                    });
                                }
                            }
                        }).show();
                    }
                } else if (messageModel.getType() == 2 || messageModel.getType() == 4 || messageModel.getType() == 5) {
                    // Item order here is the delete label and then the forward label, so which 0
                    // deletes and which 1 forwards, unlike the text menu.
                    if (mChatActivity.get() != null) {
                        new DraviDorDialogBuilder(mChatActivity.get()).items(new String[]{PetStringUtil.getString(R.string.pet_text_48), PetStringUtil.getString(R.string.pet_text_314)}).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                if (which == 0) {
                                    Account account = AccountManager.getInstance().getLoginAccount();
                                    MessagingController.getInstance().deleteMessageById(account, messageModel.getTargetType(), messageModel.getTargetId(), messageModel.getIdValue(), new Listener<Boolean>() {
                                        @Override
                                        public void onNext(Controller controller, Boolean result) {
                                            deleteMessageHandle(messageModel);
                                        }
                                    });
                                } else if (which == 1) {

                                    if (!InterceptUtils.interceptAvatar()) {
                                        if (mChatActivity.get() != null) {

                                            String messagePreview;

                                            if (messageModel.getType() == 1) {
                                                messagePreview = messageModel.getMsg();
                                            } else if (messageModel.getType() == 2) {
                                                messagePreview = PetStringUtil.getString(R.string.pet_text_950);
                                            } else if (messageModel.getType() == 4) {
                                                messagePreview = PetStringUtil.getString(R.string.pet_text_1037);
                                            } else if (messageModel.getType() == 5) {
                                                messagePreview = PetStringUtil.getString(R.string.pet_text_1077);
                                            } else {
                                                messagePreview = PetStringUtil.getString(R.string.pet_text_1363);
                                            }

                                            ForwardContactsActivity.launchForResult(mChatActivity.get(), UserMessageActivity.REQUEST_CODE_CHOICE_FORWARD_USER, messageModel.get_id().longValue(), messagePreview);
                                        }
                                    }

                                }
                            }
                        }).show();
                    }
                } else if (messageModel.getType() == 3 || messageModel.getType() == 7 || messageModel.getType() == 9
                        || messageModel.getType() == 8 || messageModel.getType() == 10 || messageModel.getType() == 14 || messageModel.getType() == 11
                        || messageModel.getType() == 13) {
                    // Voice, pet card, sticker, picture-text, share, dynamic, gift and
                    // inside-share rows can only be deleted from this menu.
                    if (mChatActivity.get() != null) {
                        new DraviDorDialogBuilder(mChatActivity.get()).items(new String[]{PetStringUtil.getString(R.string.pet_text_48)}).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                if (which == 0) {
                                    Account account = AccountManager.getInstance().getLoginAccount();
                                    MessagingController.getInstance().deleteMessageById(account, messageModel.getTargetType(), messageModel.getTargetId(), messageModel.getIdValue(), new Listener<Boolean>() {
                                        @Override
                                        public void onNext(Controller controller, Boolean result) {
                                            deleteMessageHandle(messageModel);
                                        }
                                    });
                                }
                            }
                        }).show();
                    }
                }
                // Returning true tells Android the long press was handled, for every message type,
                // including types that show no menu.
                return true;
            }
        };
    }

    /**
     * Plain text bubble; the text gets the message body and a long press opens the text menu.
     */
    private class ChatTextViewHolder extends SimpleChatViewHolder {

        public PetstarTextView text;

        public ChatTextViewHolder(View convertView) {
            super(convertView);
            text = (PetstarTextView) convertView.findViewById(R.id.content);
            text.setIconSize(mLayoutInflater.getContext().getResources().getDimensionPixelSize(R.dimen.txt_size_b0));
            // Bubble text is capped at the screen width less 140 dp, leaving room for the avatar
            // and margins on both sides.
            text.setMaxWidth(ScreenUtils.getScreenWidth(app) - ScreenUtils.dp2px(app, 140));
            text.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            text.setText(messageModel.getMsg());
        }
    }

    /**
     * Placeholder row for message types this adapter has no layout for; it shows a fixed string
     * instead of the payload.
     */
    private class ChatUnKnowViewHolder extends SimpleChatViewHolder {

        public TextView text;

        public int viewType;

        public ChatUnKnowViewHolder(View convertView) {
            super(convertView);
            text = (TextView) convertView.findViewById(R.id.content);
        }

        @Override
        public void bindData() {
            super.bindData();
            text.setText(PetStringUtil.getString(R.string.pet_text_670));
        }
    }

    /**
     * Image bubble: sizes its frame to the image's stored width and height, loads the thumbnail
     * with a backup URI, shows upload progress, and opens a viewer over every image in the chat on
     * click.
     */
    private class ChatImageViewHolder extends SimpleChatViewHolder {
        public View contentLayout;
        public SmallPetstarProgressBar petstarProgressBar;
        public ChatImageView image;

        public ChatImageViewHolder(View convertView) {
            super(convertView);
            contentLayout = convertView.findViewById(R.id.content_layout);
            petstarProgressBar = (SmallPetstarProgressBar) convertView.findViewById(R.id.smallCircleProgressBar);
            image = (ChatImageView) convertView.findViewById(R.id.content);
            image.setOnClickListener(imageClickListener);
            image.setOnLongClickListener(messageItemOnLongClickListener);
            LoadProgressBarDrawable progressBarDrawable = new LoadProgressBarDrawable();
            progressBarDrawable.setColor(ContextCompat.getColor(app, R.color.vi));
            // The image is focus-cropped on a grey background, with a centered default picture
            // used for both the placeholder and the failure image.
            image.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.color.page_grey_bg,
                    R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER);
        }

        /**
         * Progress of exactly 1 hides the bar; any other value is scaled to percent, so 0.42 shows
         * 42.
         */
        public void setProgress(float progress) {
            if (progress == 1) {
                petstarProgressBar.setVisibility(View.GONE);
            } else {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (progress * 100));
            }
        }

        @Override
        public void bindData() {
            super.bindData();
            // Progress is looked up by the message flag on each bind, so a recycled row shows the
            // right state. A negative value or exactly 1 hides the bar.
            float progress = UploadController.getInstance().getUploadFileProgress(messageModel.getFlag());
            if (progress < 0 || progress == 1) {
                petstarProgressBar.setVisibility(View.GONE);
            } else {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (progress * 100));
            }

            ImageMessage imgMessage = messageModel.getImageMessageBean(app);
            if (imgMessage != null) {
                ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
                // New params are made only when the frame has none; existing params are changed
                // and set again only when width or height differ, so rebinding the same size skips
                // a layout pass.
                if (params == null) {
                    params = new RelativeLayout.LayoutParams(imgMessage.width, imgMessage.height);
                    contentLayout.setLayoutParams(params);
                } else {
                    if (params.width != imgMessage.width || params.height != imgMessage.height) {
                        params.width = imgMessage.width;
                        params.height = imgMessage.height;
                        contentLayout.setLayoutParams(params);
                    }
                }

                String thumbImageUrl;
                // A missing thumbnail or backup URI is replaced by Uri.EMPTY, so both arguments
                // are always non-null strings.
                if (imgMessage.thumbImageUri == null) {
                    thumbImageUrl = Uri.EMPTY.toString();
                } else {
                    thumbImageUrl = imgMessage.thumbImageUri.toString();
                }

                String backupThumbImageUrl;
                if (imgMessage.thumbImageUriBackup == null) {
                    backupThumbImageUrl = Uri.EMPTY.toString();
                } else {
                    backupThumbImageUrl = imgMessage.thumbImageUriBackup.toString();
                }
                // setFirstAvailableImagesURI gets the primary and backup thumbnails, each with the
                // message's stored width and height.
                image.setFirstAvailableImagesURI(thumbImageUrl, imgMessage.width, imgMessage.height, backupThumbImageUrl, imgMessage.width, imgMessage.height);
            } else {
                image.setImageURI(Uri.EMPTY);
            }
        }

        /**
         * Builds the viewer's list from every type 2 message in chat order that has a source URI,
         * and opens it at the clicked image. Example: image A, a text, clicked image B, then image
         * C gives [A, B, C] and position 1; an image without a source URI is left out and does not
         * count.
         */
        public OnNotFastClickListener imageClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (messageModel.getType() == 2) {
                    List<String> srcUrls = new ArrayList<>();
                    int currentPos = 0;
                    for (Object obj : mMessageItems) {
                        if (obj != null && obj instanceof MessageModel) {
                            MessageModel msgModel = (MessageModel) obj;
                            if (msgModel.getType() == 2) {
                                ImageMessage imageMessage = msgModel.getImageMessageBean(app);
                                if (imageMessage != null && imageMessage.srcImageUri != null) {
                                    srcUrls.add(imageMessage.srcImageUri.toString());
                                    // Matching uses getMessageId; if no entry matches, the viewer
                                    // opens at index 0.
                                    if (msgModel.getMessageId() == messageModel.getMessageId()) {
                                        currentPos = srcUrls.size() - 1;
                                    }
                                }
                            }
                        }
                    }
                    // Checks the message list, not srcUrls, so the viewer can be launched with an
                    // empty array when no image has a source URI.
                    if (!mMessageItems.isEmpty() && mChatActivity.get() != null) {
                        ShowImagesActivity.launchFromChat(mChatActivity.get(), srcUrls.toArray(new String[srcUrls.size()]), currentPos);
                    }
                }
            }
        };
    }

    /**
     * Voice bubble: width grows with clip length, an unread dot shows on received clips, and the
     * row playing now animates and stops the clip when tapped.
     */
    private class ChatVoiceViewHolder extends SimpleChatViewHolder {

        public TextView time;
        public LinearLayout voiceLayout;
        public AutoPlayImageView voice;
        public int position;
        public ImageView unReadIcon;

        public int voiceMaxWitch;
        public int voiceMinWitch;
        public int voiceDistanceWitch;
        public int marginWitch;

        public ChatVoiceViewHolder(View convertView) {
            super(convertView);
            voice = (AutoPlayImageView) convertView.findViewById(R.id.content);
            time = (TextView) convertView.findViewById(R.id.time);
            unReadIcon = (ImageView) convertView.findViewById(R.id.voice_unread_icon);
            voiceLayout = (LinearLayout) convertView.findViewById(R.id.voice_layout);

            // Width range for voice bubbles, split into 12 steps. Suppose a 1080 px screen where
            // dp2px gives 450, 234 and 24 px for 150, 78 and 8 dp: max is 630, min 234, step (630
            // - 234) / 12 = 33 with integer division, margin 24.
            voiceMaxWitch = ScreenUtils.getScreenWidth(app) - ScreenUtils.dp2px(app, 150);
            voiceMinWitch = ScreenUtils.dp2px(app, 78);
            voiceDistanceWitch = (voiceMaxWitch - voiceMinWitch) / 12;

            marginWitch = ScreenUtils.dp2px(app, 8);
            voiceLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            // The unread dot belongs only to received clips; for sent clips its visibility is not
            // set here.
            if (!messageModel.isSend()) {
                if (messageModel.isVoiceReaded()) {
                    unReadIcon.setVisibility(View.GONE);
                } else {
                    unReadIcon.setVisibility(View.VISIBLE);
                }
            }
            VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
            if (voiceMessage != null) {
                // Cleared on every bind with a voice payload; only the row matching the player's
                // tag sets it again.
                mLastPlayChatVoiceViewHolder = null;
                // A match re-syncs mLastPlayVoiceMessage with the model now in the list, which
                // matters after updateMessage has replaced that object.
                if ((messageModel.get_id()).equals(mCurrentAudioPlayer.getPlayingTag())) {
                    mLastPlayVoiceMessage = messageModel;
                    mLastPlayChatVoiceViewHolder = this;
                    voiceLayout.setOnClickListener(unVoiceClickListener);
                    voice.startLevelAnim();
                } else {
                    voice.stopLevelAnim();
                    voiceLayout.setOnClickListener(voiceClickListener);
                }
                // Length is shown in seconds followed by two single quotes, for example 7 seconds
                // shows as 7''.
                time.setText(voiceMessage.time + "''");
                setTimeWitch(voiceMessage.time);
            } else {
                // Without a payload the row shows zero length and takes no clicks.
                voice.stopLevelAnim();
                time.setText("0''");
                voiceLayout.setOnClickListener(null);
            }
        }

        /**
         * Lengths 1 to 2 s get the minimum width, 3 to 10 s add one step per second above 2, and
         * each further block of ten up to 60 s adds one more step. With the numbers above, 5 s
         * gives 234 + 33 * 3 = 333 px, 15 s gives 234 + 33 * 8 = 498 px and 60 s gives 630 px.
         */
        private void setTimeWitch(int time) {
            int witch = 0;
            if (time > 0 && time <= 2) {
                witch = voiceMinWitch;
            } else if (time > 2 && time <= 10) {
                witch = voiceMinWitch + voiceDistanceWitch * (time - 2);
            } else if (time > 10 && time <= 20) {
                witch = voiceMinWitch + voiceDistanceWitch * 8;
            } else if (time > 20 && time <= 30) {
                witch = voiceMinWitch + voiceDistanceWitch * 9;
            } else if (time > 30 && time <= 40) {
                witch = voiceMinWitch + voiceDistanceWitch * 10;
            } else if (time > 40 && time <= 50) {
                witch = voiceMinWitch + voiceDistanceWitch * 11;
            } else if (time > 50 && time <= 60) {
                witch = voiceMinWitch + voiceDistanceWitch * 12;
            }
            // Lengths of 0 or less, or over 60, leave the width at 0, so no new params are set and
            // the layout keeps whatever size it had before.
            if (witch > 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(witch, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 8 dp margin goes on the right of sent bubbles and on the left of received
                // ones.
                if (messageModel.isSend()) {
                    params.setMargins(0, 0, marginWitch, 0);
                } else {
                    params.setMargins(marginWitch, 0, 0, 0);
                }

                voiceLayout.setLayoutParams(params);
            }
        }

        /**
         * Tapping a row that is not playing starts its clip; the start replaces whatever was
         * playing in the shared player.
         */
        public OnNotFastClickListener voiceClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                playVoice(messageModel);
            }
        };

        /**
         * Tapping the playing row clears the chain first, so the stop does not lead on to the next
         * unread clip.
         */
        public OnNotFastClickListener unVoiceClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mLastPlayVoiceMessage = null;
                mCurrentAudioPlayer.stopPlaying();
            }
        };
    }

    /**
     * Holder for the single load-more row. hasBind turns true whenever the row is bound and stays
     * true until clearLoadMoreBindState resets it.
     */
    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public View progress;

        private boolean hasBind;

        public LoadMoreViewHolder(View convertView) {
            super(convertView);
            progress = convertView.findViewById(R.id.progress);
            hasBind = false;
        }

        public void bindData() {
            hasBind = true;
        }

        public boolean hasBind() {
            return hasBind;
        }

        public void clearBindState() {
            hasBind = false;
        }
    }

    /**
     * Video bubble: upload progress works as in the image row, and a click opens the preview
     * screen for the message's video payload.
     */
    private class ChatVideoViewHolder extends SimpleChatViewHolder {
        public MessageVideoView video;
        public SmallPetstarProgressBar petstarProgressBar;

        public ChatVideoViewHolder(View convertView) {
            super(convertView);
            video = (MessageVideoView) convertView.findViewById(R.id.content);
            petstarProgressBar = (SmallPetstarProgressBar) convertView.findViewById(R.id.smallCircleProgressBar);
            video.setOnClickListener(mVideoClickListener);
            video.setOnLongClickListener(messageItemOnLongClickListener);
        }

        public void setProgress(float progress) {
            if (progress == 1) {
                petstarProgressBar.setVisibility(View.GONE);
            } else {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (progress * 100));
            }
        }

        @Override
        public void bindData() {
            super.bindData();
            float progress = UploadController.getInstance().getUploadFileProgress(messageModel.getFlag());
            if (progress < 0 || progress == 1) {
                petstarProgressBar.setVisibility(View.GONE);
            } else {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (progress * 100));
            }

            VideoMessage videoMessage = messageModel.getVideoMessageBean();
            if (videoMessage != null) {
                // A null video payload leaves the view showing whatever it held before.
                video.setupVideoMessageBean(videoMessage, true, true);
            }
        }

        /**
         * Opens the preview only while the activity exists and the payload parses; otherwise the
         * tap does nothing.
         */
        public OnNotFastClickListener mVideoClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mChatActivity.get() != null) {
                    VideoMessage videoMessage = messageModel.getVideoMessageBean();
                    if (videoMessage != null) {
                        MessageVideoPreviewActivity.launch(mChatActivity.get(), videoMessage);
                    }
                }
            }
        };
    }

    /**
     * Single news card: shows the first news item with the message-level image, converted to a
     * WebP URL, and the message time.
     */
    private class ChatSingleNewsViewHolder extends ChatNewsViewHolder {
        public MessageModel messageModel;

        public View itemView;
        public TextView content;

        public ChatSingleNewsViewHolder(final View convertView) {
            super(convertView);
            itemView = convertView;
            content = (TextView) convertView.findViewById(R.id.content);
            itemView.setOnClickListener(newsTextClicker);
        }

        public void bindData() {
            NewsMessage newsMessage = messageModel.getNewsMessageBean();
            if (newsMessage != null) {
                // Works on a copy, so the message's own news list is never changed by the reads or
                // removals done here.
                List<NewsInfoBean> newsInfoBeans = new ArrayList<>(newsMessage.newsList);
                if (newsInfoBeans.size() >= 1) {
                    NewsInfoBean newsInfoBean = newsInfoBeans.get(0);
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(newsMessage.image)));
                    title.setText(Helper.fromHtml(newsInfoBean.title));
                    content.setText(Helper.fromHtml(newsInfoBean.summary));
                    time.setText(PetTimeUtils.timeFormatToChat(app, messageModel.getTime()));
                } else {
                    icon.setImageURI(Uri.EMPTY);
                    title.setText("");
                    content.setText("");
                    time.setText("");
                }
            } else {
                icon.setImageURI(Uri.EMPTY);
                title.setText("");
                content.setText("");
                time.setText("");
            }
        }


        /**
         * On a tap, a received message first logs a msg_click event with type 2, the partner's uid
         * and the message id; then the first item opens by its showType and its newsId is saved as
         * read.
         */
        private OnNotFastClickListener newsTextClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                NewsMessage newsMessage = messageModel.getNewsMessageBean();
                if (newsMessage != null) {

                    if (!messageModel.isSend()) {
                        Map<String, Object> params = new ArrayMap<String, Object>();

                        params.put("type", 2);

                        params.put("sender", mTargetUser.uid);

                        params.put("msgId", messageModel.getMessageId());

                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                    }


                    List<NewsInfoBean> newsInfoBeans = new ArrayList<>(newsMessage.newsList);
                    if (newsInfoBeans.size() >= 1) {
                        NewsInfoBean newsInfoBean = newsInfoBeans.remove(0);
                        // showType routing: 1 opens the news detail, 2 the image-text page, 3 or 4
                        // the video page, 5 or 6 the redirect URL full-screen, 7 the redirect URL
                        // in the web view with a title. Other values open nothing, yet the id is
                        // still saved as read.
                        if (newsInfoBean.showType == 1) {
                            if (mChatActivity.get() != null) {
                                NewsDetailActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                            }
                        } else if (newsInfoBean.showType == 2) {
                            if (mChatActivity.get() != null) {
                                NewsImageTextActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                            }
                        } else if (newsInfoBean.showType == 3 || newsInfoBean.showType == 4) {
                            if (mChatActivity.get() != null) {
                                NewsVideoDetailActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                            }
                        } else if (newsInfoBean.showType == 5 || newsInfoBean.showType == 6) {
                            PublicWebViewFullScreenActivity.launch(mChatActivity.get(), newsInfoBean.redirectUrl, "");
                        } else if (newsInfoBean.showType == 7) {
                            // A null title becomes an empty string before it goes to the web view.
                            newsInfoBean.title = newsInfoBean.title == null ? "" : newsInfoBean.title;
                            PublicWebViewActivity.launch(mChatActivity.get(), newsInfoBean.redirectUrl, newsInfoBean.title);
                        }
                        NewsController.getInstance().saveReadNewsId(newsInfoBean.newsId, AccountManager.getInstance().getLoginAccount());
                    }
                }
            }
        };
    }

    /**
     * Multi news card: the first item fills the header and the rest go into a nested list with its
     * own adapter.
     */
    private class ChatMultiNewsViewHolder extends ChatNewsViewHolder {
        public MessageModel messageModel;

        public View multiView;
        public View multiLayoutHead;
        public SimpleListView multiItemListView;

        public ChatMultiNewsViewHolder(View convertView) {
            super(convertView);
            multiView = convertView;
            multiLayoutHead = convertView.findViewById(R.id.multi_head);
            multiItemListView = (SimpleListView) convertView.findViewById(R.id.multi_item_list_view);

            multiLayoutHead.setOnClickListener(newsTextClicker);
            multiItemListView.setOnItemClickListener(onItemClickListener);
        }

        public void bindData() {
            NewsMessage newsMessage = messageModel.getNewsMessageBean();
            if (newsMessage != null) {
                List<NewsInfoBean> newsInfoBeans = new ArrayList<>(newsMessage.newsList);
                if (newsInfoBeans.size() >= 1) {
                    // Removing the first item from the copy leaves exactly the remaining items for
                    // the nested list.
                    NewsInfoBean firstData = newsInfoBeans.remove(0);
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(newsMessage.image)));
                    title.setText(Helper.fromHtml(firstData.title));
                    time.setText(PetTimeUtils.timeFormatToChat(app, messageModel.getTime()));
                    // A new MultiItemAdapter is made on each bind, so a recycled card never shows
                    // the items of the previous message.
                    multiItemListView.setAdapter(new MultiItemAdapter(newsInfoBeans));
                    multiItemListView.setVisibility(View.VISIBLE);
                } else {
                    icon.setImageURI(Uri.EMPTY);
                    title.setText("");
                    time.setText("");
                    multiItemListView.setVisibility(View.GONE);
                }
            } else {
                icon.setImageURI(Uri.EMPTY);
                title.setText("");
                time.setText("");
                multiItemListView.setVisibility(View.GONE);
            }
        }

        private OnNotFastClickListener newsTextClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                NewsMessage newsMessage = messageModel.getNewsMessageBean();
                // Only the header view opens the first item; taps on the nested items go to
                // onItemClickListener.
                if (v == multiLayoutHead) {
                    if (newsMessage != null) {
                        List<NewsInfoBean> newsInfoBeans = new ArrayList<>(newsMessage.newsList);
                        if (newsInfoBeans.size() >= 1) {
                            NewsInfoBean newsInfoBean = newsInfoBeans.remove(0);
                            if (newsInfoBean.showType == 1) {
                                if (mChatActivity.get() != null) {
                                    NewsDetailActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                                }
                            } else if (newsInfoBean.showType == 2) {
                                if (mChatActivity.get() != null) {
                                    NewsImageTextActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                                }
                            } else if (newsInfoBean.showType == 3 || newsInfoBean.showType == 4) {
                                if (mChatActivity.get() != null) {
                                    NewsVideoDetailActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                                }
                            } else if (newsInfoBean.showType == 5 || newsInfoBean.showType == 6) {
                                PublicWebViewFullScreenActivity.launch(mChatActivity.get(), newsInfoBean.redirectUrl, "");
                            } else if (newsInfoBean.showType == 7) {
                                newsInfoBean.title = newsInfoBean.title == null ? "" : newsInfoBean.title;
                                PublicWebViewActivity.launch(mChatActivity.get(), newsInfoBean.redirectUrl, newsInfoBean.title);
                            }
                            NewsController.getInstance().saveReadNewsId(newsInfoBean.newsId, AccountManager.getInstance().getLoginAccount());
                        }
                    }
                }
            }
        };

        /**
         * Item taps use the same showType routing as the header, and a received message first logs
         * a msg_click event.
         */
        private SimpleListView.OnItemClickListener onItemClickListener = new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object itemData, View view, int layoutPosition) {
                NewsInfoBean newsInfoBean = (NewsInfoBean) itemData;
                if (newsInfoBean != null) {

                    if (!messageModel.isSend()) {
                        Map<String, Object> params = new ArrayMap<String, Object>();

                        params.put("type", 2);

                        params.put("sender", mTargetUser.uid);

                        params.put("msgId", messageModel.getMessageId());

                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                    }

                    if (newsInfoBean.showType == 1) {
                        if (mChatActivity.get() != null) {
                            NewsDetailActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                        }
                    } else if (newsInfoBean.showType == 2) {
                        if (mChatActivity.get() != null) {
                            NewsImageTextActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                        }
                    } else if (newsInfoBean.showType == 3 || newsInfoBean.showType == 4) {
                        if (mChatActivity.get() != null) {
                            NewsVideoDetailActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                        }
                    } else if (newsInfoBean.showType == 5 || newsInfoBean.showType == 6) {
                        PublicWebViewFullScreenActivity.launch(mChatActivity.get(), newsInfoBean.redirectUrl, "");
                    } else if (newsInfoBean.showType == 7) {
                        newsInfoBean.title = newsInfoBean.title == null ? "" : newsInfoBean.title;
                        PublicWebViewActivity.launch(mChatActivity.get(), newsInfoBean.redirectUrl, newsInfoBean.title);
                    }
                    NewsController.getInstance().saveReadNewsId(newsInfoBean.newsId, AccountManager.getInstance().getLoginAccount());
                }
            }
        };
    }

    /**
     * Shared views of both news cards; the icon is kept at a 1.77 aspect ratio.
     */
    private class ChatNewsViewHolder extends RecyclerView.ViewHolder {
        public FrescoImageView icon;
        public TextView title;
        public TextView time;

        public ChatNewsViewHolder(View convertView) {
            super(convertView);
            icon = (FrescoImageView) convertView.findViewById(R.id.icon);
            title = (TextView) convertView.findViewById(R.id.title);
            time = (TextView) convertView.findViewById(R.id.time);
            icon.setAspectRatio(1.77f);
        }
    }

    /**
     * Plain list adapter for the nested news items; all ids are 0 and each row shows a 160 px WebP
     * image and the HTML-decoded title.
     */
    private class MultiItemAdapter extends BaseAdapter {

        private List<NewsInfoBean> newsInfoBeans;

        public MultiItemAdapter(List<NewsInfoBean> newsInfoBeans) {
            this.newsInfoBeans = newsInfoBeans;
        }

        @Override
        public int getCount() {
            return newsInfoBeans == null ? 0 : newsInfoBeans.size();
        }

        @Override
        public NewsInfoBean getItem(int position) {
            return newsInfoBeans == null ? null : newsInfoBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MultiNewsItemViewHolder holder;
            // A new row stores its holder in the view tag; a recycled row reads it back, so
            // findViewById runs once per row.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.find_news_list_item_multiterm_layout, parent, false);
                holder = new MultiNewsItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MultiNewsItemViewHolder) convertView.getTag();
            }
            NewsInfoBean newsInfoBean = getItem(position);
            holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(newsInfoBean.image)));
            holder.title.setText(Helper.fromHtml(newsInfoBean.title));
            return convertView;
        }

    }

    /**
     * Caches the two views of a nested news row.
     */
    private class MultiNewsItemViewHolder {
        public FrescoImageView icon;
        public TextView title;

        public MultiNewsItemViewHolder(View convertView) {
            icon = (FrescoImageView) convertView.findViewById(R.id.layout_icon);
            title = (TextView) convertView.findViewById(R.id.layout_title);
        }
    }

    /**
     * Picture-text card with one article and no image: shows the title and a link label, which
     * falls back to a default string when the message has no button text.
     */
    private class ChatPictureTextViewHolder1 extends SimpleChatViewHolder {
        public PictureTextMessage pictureTextMessage;

        public TextView text;
        public LinearLayout pictureTextLayout;
        public TextView linkText;

        public ChatPictureTextViewHolder1(View convertView) {
            super(convertView);
            text = (TextView) convertView.findViewById(R.id.content);
            pictureTextLayout = (LinearLayout) convertView.findViewById(R.id.picture_text_layout);
            pictureTextLayout.setOnClickListener(pictureTextClicker);
            linkText = (TextView) convertView.findViewById(R.id.link_text);
            // Card width is fixed to the screen width less 140 dp, matching the text bubble cap.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pictureTextLayout.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(app) - ScreenUtils.dp2px(app, 140);
            pictureTextLayout.setLayoutParams(params);
            pictureTextLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            pictureTextMessage = messageModel.getPictureTextMessageBean();
            if (pictureTextMessage != null && pictureTextMessage.articles != null) {
                if (TextUtils.isEmpty(pictureTextMessage.btnContent)) {
                    linkText.setText(PetStringUtil.getString(R.string.pet_text_518));
                } else {
                    linkText.setText(pictureTextMessage.btnContent);
                }

                // get(0) has an element because getItemViewType picks 17 only for non-empty
                // article lists.
                PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                if (pictureTextInfoBean != null) {
                    text.setText(pictureTextInfoBean.title);
                } else {
                    text.setText("");
                }
            } else {
                text.setText("");
            }
        }

        /**
         * Logs msg_click for received messages, then follows the first article's link through
         * linkUrl only when its URL is non-empty.
         */
        private OnNotFastClickListener pictureTextClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (pictureTextMessage != null) {

                    if (!messageModel.isSend()) {

                        Map<String, Object> params = new ArrayMap<String, Object>();

                        params.put("type", 2);

                        params.put("sender", mTargetUser.uid);

                        params.put("msgId", messageModel.getMessageId());

                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                    }

                    PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                    if (pictureTextInfoBean != null && !TextUtils.isEmpty(pictureTextInfoBean.url)) {
                        linkUrl(pictureTextInfoBean.openType, pictureTextInfoBean.url, pictureTextInfoBean.title);
                    }
                }
            }
        };
    }

    /**
     * Picture-text card with one article and an image. The separator line and link label appear
     * only when the article has a URL.
     */
    private class ChatPictureTextViewHolder2 extends SimpleChatViewHolder {
        public PictureTextMessage pictureTextMessage;

        public TextView text;
        public LinearLayout pictureTextLayout;
        public FrescoImageView image;
        public View line;
        public TextView linkText;


        public ChatPictureTextViewHolder2(View convertView) {
            super(convertView);
            text = (TextView) convertView.findViewById(R.id.content);
            pictureTextLayout = (LinearLayout) convertView.findViewById(R.id.picture_text_layout);
            image = (FrescoImageView) convertView.findViewById(R.id.image);
            image.setAspectRatio(1.8f);
            line = convertView.findViewById(R.id.line);
            linkText = (TextView) convertView.findViewById(R.id.link_text);
            pictureTextLayout.setOnClickListener(pictureTextClicker);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pictureTextLayout.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(app) - ScreenUtils.dp2px(app, 140);
            pictureTextLayout.setLayoutParams(params);
            pictureTextLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            pictureTextMessage = messageModel.getPictureTextMessageBean();
            if (pictureTextMessage != null && pictureTextMessage.articles != null) {

                if (TextUtils.isEmpty(pictureTextMessage.btnContent)) {
                    linkText.setText(PetStringUtil.getString(R.string.pet_text_518));
                } else {
                    linkText.setText(pictureTextMessage.btnContent);
                }

                PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                if (pictureTextInfoBean != null) {
                    text.setText(pictureTextInfoBean.title);
                    // The ratio comes from the message's size string; a missing or bad value keeps
                    // the 1.8 set in the constructor or the one left by an earlier bind.
                    setImageAspecRatio(image, pictureTextMessage.size);
                    // The message-level image wins; the article icon is used only when that is
                    // empty.
                    image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(TextUtils.isEmpty(pictureTextMessage.image) ? pictureTextInfoBean.icon : pictureTextMessage.image)));
                    if (!TextUtils.isEmpty(pictureTextInfoBean.url)) {
                        line.setVisibility(View.VISIBLE);
                        linkText.setVisibility(View.VISIBLE);
                    } else {
                        line.setVisibility(View.GONE);
                        linkText.setVisibility(View.GONE);
                    }
                } else {
                    text.setText("");
                    image.setImageURI(Uri.EMPTY);
                }
            } else {
                text.setText("");
                image.setImageURI(Uri.EMPTY);
            }
        }

        private OnNotFastClickListener pictureTextClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (pictureTextMessage != null) {

                    if (!messageModel.isSend()) {
                        Map<String, Object> params = new ArrayMap<String, Object>();

                        params.put("type", 2);

                        params.put("sender", mTargetUser.uid);

                        params.put("msgId", messageModel.getMessageId());

                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                    }

                    PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                    if (pictureTextInfoBean != null && !TextUtils.isEmpty(pictureTextInfoBean.url)) {
                        linkUrl(pictureTextInfoBean.openType, pictureTextInfoBean.url, pictureTextInfoBean.title);
                    }
                }
            }
        };
    }

    /**
     * Picture-text card with several articles: the first gets the large title and image, the rest
     * go into a nested list separated by divider lines.
     */
    private class ChatPictureTextViewHolder3 extends SimpleChatViewHolder {
        public PictureTextMessage pictureTextMessage;

        public TextView text;
        public FrescoImageView image;
        public LinearLayout pictureTextLayout;
        public SimpleListView multiItemListView;
        public LinearLayout rootLayout;

        public ChatPictureTextViewHolder3(View convertView) {
            super(convertView);
            text = (TextView) convertView.findViewById(R.id.content);
            image = (FrescoImageView) convertView.findViewById(R.id.image);
            image.setAspectRatio(1.8f);
            pictureTextLayout = (LinearLayout) convertView.findViewById(R.id.picture_text_layout);
            multiItemListView = (SimpleListView) convertView.findViewById(R.id.multi_item_list_view);
            multiItemListView.setDividerView(R.layout.simple_layout_divider_line);
            pictureTextLayout.setOnClickListener(pictureTextClicker);
            multiItemListView.setOnItemClickListener(onItemClickListener);
            rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(app) - ScreenUtils.dp2px(app, 140);
            rootLayout.setLayoutParams(params);
            pictureTextLayout.setOnLongClickListener(messageItemOnLongClickListener);
            multiItemListView.setOnItemLongClickListener(onItemLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            pictureTextMessage = messageModel.getPictureTextMessageBean();
            if (pictureTextMessage != null && pictureTextMessage.articles != null) {
                PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                if (pictureTextInfoBean != null) {
                    text.setText(pictureTextInfoBean.title);
                    setImageAspecRatio(image, pictureTextMessage.size);
                    image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(TextUtils.isEmpty(pictureTextMessage.image) ? pictureTextInfoBean.icon : pictureTextMessage.image)));
                } else {
                    text.setText("");
                    image.setImageURI(Uri.EMPTY);
                }
                // Copies the article list and drops the first article, which is already shown
                // above, so the nested list holds the other articles only.
                ArrayList<PictureTextInfoBean> pictureTextInfoBeans = new ArrayList<>(pictureTextMessage.articles);
                pictureTextInfoBeans.remove(0);
                multiItemListView.setVisibility(View.VISIBLE);
                multiItemListView.setAdapter(new PictureTextMulitItemAdapter(pictureTextInfoBeans, mLayoutInflater));
                multiItemListView.setOnItemClickListener(onItemClickListener);
            } else {
                text.setText("");
                image.setImageURI(Uri.EMPTY);
                multiItemListView.setVisibility(View.GONE);
            }
        }

        /**
         * Nested article taps log msg_click for received messages and pass the article's open
         * type, URL and title to linkUrl; unlike the header, the URL is not checked for emptiness.
         */
        private SimpleListView.OnItemClickListener onItemClickListener = new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object itemData, View view, int layoutPosition) {
                PictureTextInfoBean bean = (PictureTextInfoBean) itemData;
                if (bean != null) {

                    if (!messageModel.isSend()) {
                        Map<String, Object> params = new ArrayMap<String, Object>();

                        params.put("type", 2);

                        params.put("sender", mTargetUser.uid);

                        params.put("msgId", messageModel.getMessageId());

                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                    }

                    linkUrl(bean.openType, bean.url, bean.title);
                }
            }
        };

        /**
         * A long press on a nested article runs the whole message's long-click menu.
         */
        private SimpleListView.OnItemLongClickListener onItemLongClickListener = new SimpleListView.OnItemLongClickListener() {

            @Override
            public void onItemLongClick(Object itemData, View view, int layoutPosition) {
                if (messageItemOnLongClickListener != null) {
                    messageItemOnLongClickListener.onLongClick(view);
                }
            }
        };

        /**
         * Header tap follows the first article's link whenever that article is non-null.
         */
        private OnNotFastClickListener pictureTextClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (pictureTextMessage != null) {
                    PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                    if (pictureTextInfoBean != null) {

                        if (!messageModel.isSend()) {
                            Map<String, Object> params = new ArrayMap<String, Object>();

                            params.put("type", 2);

                            params.put("sender", mTargetUser.uid);

                            params.put("msgId", messageModel.getMessageId());

                            StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                        }

                        linkUrl(pictureTextInfoBean.openType, pictureTextInfoBean.url, pictureTextInfoBean.title);
                    }
                }
            }
        };
    }

    /**
     * Pet card bubble: owner line, avatar, name with a sex icon, age and a colored breed tag; a
     * click opens the pet's space.
     */
    private class ChatPetCardViewHolder extends SimpleChatViewHolder {

        public View layout;

        public TextView title;

        public FrescoImageView icon;

        public TextView name;

        public TextView age;

        public RoundLetterView type;

        public ChatPetCardViewHolder(View convertView) {
            super(convertView);
            layout = convertView.findViewById(R.id.content_layout);
            title = (TextView) convertView.findViewById(R.id.title);
            icon = (FrescoImageView) convertView.findViewById(R.id.pet_icon);
            name = (TextView) convertView.findViewById(R.id.pet_name);
            age = (TextView) convertView.findViewById(R.id.pet_age);
            type = (RoundLetterView) convertView.findViewById(R.id.pet_type);
            layout.setOnClickListener(petCardClickListener);
            layout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            PetCardMessage pet = messageModel.getPetCardMessageBean();
            if (pet != null) {
                // The owner line uses one fixed string for the account's own pets; for others it
                // joins a name with a suffix string, taking the partner's display name when the
                // owner is the partner and the card's userName otherwise.
                if (pet.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
                    title.setText(PetStringUtil.getString(R.string.pet_text_1246));
                } else {
                    title.setText(((pet.uid == mTargetUser.uid) ? mTargetUser.getDisplayName() : pet.userName) + PetStringUtil.getString(R.string.pet_text_1387));
                }
                icon.setImageURI(pet.getBigIconUri());
                name.setText(pet.name);
                // Name width is capped at 235 dp less 130 dp, each converted to pixels separately.
                name.setMaxWidth(ScreenUtils.dp2px(app, 235) - ScreenUtils.dp2px(app, 130));

                ViewUtils.setRightDrawable(name, pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
                age.setText(PetTimeUtils.getPetAge(pet.birthday));
                if (pet.breed != null) {
                    type.setTitleText(pet.breed.name);
                    // An unparsable or missing breed color falls back to grey for both the
                    // background and the text.
                    type.setBackgroundColor(Helper.parseColor(pet.breed.color, Color.GRAY));
                    type.setTitleColor(Helper.parseColor(pet.breed.color, Color.GRAY));
                    type.setVisibility(View.VISIBLE);
                } else {
                    type.setVisibility(View.GONE);
                }
            } else {
                // Every field is cleared so a recycled row does not keep the previous pet.
                title.setText("");
                name.setText("");
                ViewUtils.setRightDrawable(name, null);
                age.setText("");
                type.setVisibility(View.GONE);
                icon.setImageURI(Uri.EMPTY);
            }
        }

        public OnNotFastClickListener petCardClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mChatActivity.get() != null) {
                    PetCardMessage petCardMessage = messageModel.getPetCardMessageBean();
                    if (petCardMessage != null) {
                        PetSpaceActivity.launch(mChatActivity.get(), petCardMessage.id, petCardMessage.uid, null);
                    }
                }
            }
        };
    }

    /**
     * Location bubble: address text and a static map image built from the coordinates; a click
     * opens the full location screen.
     */
    private class ChatLocationViewHolder extends SimpleChatViewHolder {

        public TextView address;

        public FrescoImageView thumb;

        public ChatLocationViewHolder(View convertView) {
            super(convertView);
            address = (TextView) convertView.findViewById(R.id.address);
            thumb = (FrescoImageView) convertView.findViewById(R.id.thumb);
            thumb.setOnClickListener(locationClickListener);
            thumb.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            LocationMessage locationMessage = messageModel.getLocationMessageBean();
            if (locationMessage != null) {
                address.setText(locationMessage.address);
                // The static map URL is a template with {lng}, {lat}, {width} and {height}
                // placeholders; the braces are escaped because replaceAll takes a regular
                // expression.
                String url = BaseApplication.HOST_STATICMAP;
                // Coordinates are stored as integers scaled by a million; for example 39904200
                // becomes about 39.9042 degrees. The map image is asked for at 210 by 135 dp in
                // pixels.
                url = url.replaceAll("\\{lng\\}", String.valueOf(locationMessage.lng / 1000000f));
                url = url.replaceAll("\\{lat\\}", String.valueOf(locationMessage.lat / 1000000f));
                url = url.replaceAll("\\{width\\}", String.valueOf(ScreenUtils.dp2px(BaseApplication.app, 210)));
                url = url.replaceAll("\\{height\\}", String.valueOf(ScreenUtils.dp2px(BaseApplication.app, 135)));
                thumb.setImageURI(UriUtils.parseUri(url));
            } else {
                address.setText("");
                thumb.setImageURI(Uri.EMPTY);
            }
        }

        /**
         * Builds a LocationBean with the coordinates divided back into degrees and the address,
         * and opens the location screen only while the activity exists.
         */
        public OnNotFastClickListener locationClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                LocationMessage locationMessage = messageModel.getLocationMessageBean();
                if (locationMessage != null) {
                    LocationBean locationBean = new LocationBean();
                    locationBean.lat = locationMessage.lat / 1000000f;
                    locationBean.lng = locationMessage.lng / 1000000f;
                    locationBean.address = locationMessage.address;
                    if (mChatActivity.get() != null) {
                        ShowLocationActivity.launch(mChatActivity.get(), locationBean);
                    }
                }
            }
        };
    }

    /**
     * Sticker bubble: plays the sticker as a GIF, preferring a copy stored for the account over
     * the message attachment, and opens the sticker set on click.
     */
    private class ChatStickerFaceViewHolder extends SimpleChatViewHolder {

        public FrescoImageView content;

        public ChatStickerFaceViewHolder(View convertView) {
            super(convertView);
            content = (FrescoImageView) convertView.findViewById(R.id.content);
            content.setOnClickListener(stickerFaceClickListener);
            content.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
            if (mapFaceMessage != null) {
                Account account = AccountManager.getInstance().getLoginAccount();
                // The account's face store is asked for a local URI by set id and picture id; when
                // it has none, the message attachment is parsed as the URI instead.
                Uri faceUri = account.getFaceMapStoreManager().getLocalFaceUri(mapFaceMessage.mapsId, mapFaceMessage.picId);
                if (faceUri == null) {
                    faceUri = UriUtils.parseUri(messageModel.getAttachment());
                }
                content.setGifImageURI(faceUri);
            } else {
                content.setImageURI(Uri.EMPTY);
            }
        }

        /**
         * Opens the detail of the whole sticker set by mapsId, not the single picture.
         */
        public OnNotFastClickListener stickerFaceClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
                if (mapFaceMessage != null) {
                    FaceDetailActivity.launch(mChatActivity.get(), mapFaceMessage.mapsId);
                }
            }
        };
    }


    //赠送礼物item
    private class ChatGiftViewHolder extends SimpleChatViewHolder {

        public TextView title;
        public TextView charm;
        public TextView num;
        public FrescoImageView content;

        /**
         * Gift bubble: name, charm value and count text plus an animated icon; only the icon takes
         * the long-click menu.
         */
        public ChatGiftViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.title);
            charm = (TextView) convertView.findViewById(R.id.charm_value);
            num = (TextView) convertView.findViewById(R.id.num);
            content = (FrescoImageView) convertView.findViewById(R.id.content);
            content.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            GiftMessage giftMessage = messageModel.getGiftMessageBean();
            if (giftMessage != null) {
                title.setText(giftMessage.giftName);
                // Charm value and count are filled into format strings from resources.
                charm.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121),giftMessage.charmValue));
                num.setText(String.format(PetStringUtil.getString(R.string.gift_message_num_value),giftMessage.giftCount));
                content.setGifImageURI(UriUtils.parseUri(giftMessage.icon));
            } else {
                // A missing gift payload only clears the icon; the text views are not reset here.
                content.setImageURI(Uri.EMPTY);
            }
        }
    }

    //分享item
    private class ChatShareHolder extends SimpleChatViewHolder {
        public FrescoImageView shareImg;
        public ImageView videoFlag;
        public TextView shareText;
        public View shareLayout;
        public ShareBean shareBean;

        /**
         * Share bubble for received shares: text, preview image and a video marker; a click opens
         * the share detail by id.
         */
        public ChatShareHolder(View itemView) {
            super(itemView);
            shareImg = (FrescoImageView) itemView.findViewById(R.id.share_image);
            videoFlag = (ImageView) itemView.findViewById(R.id.video_flag);
            shareText = (TextView) itemView.findViewById(R.id.share_text);
            shareLayout = itemView.findViewById(R.id.share_layout);
            shareLayout.setOnClickListener(itemClicker);
            shareLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            shareBean = messageModel.getShareBean();
            if (null != shareBean) {
                // Empty share text is replaced by a default string chosen by whether the share is
                // a video.
                String content = shareBean.content;
                if (TextUtils.isEmpty(content)) {
                    String defaultContent = shareBean.isVideo() ? PetStringUtil.getString(R.string.video_dynamic) : PetStringUtil.getString(R.string.imge_dynamic);
                    shareText.setText(defaultContent);
                } else {
                    shareText.setText(content);
                }
                // The video marker appears only over a video that also has a preview image.
                videoFlag.setVisibility(shareBean.isVideo() && shareBean.hasImage() ? View.VISIBLE : View.GONE);
                shareImg.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(shareBean.getImageUrl())));
            }
        }

        private OnNotFastClickListener itemClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (null != shareBean) {
                    ShareDetailActivity.launch(mChatActivity.get(), shareBean.id);
                }
            }
        };
    }

    //站内分享item
    private class InsideShareHolder extends SimpleChatViewHolder {
        private FrescoImageView shareImg;
        private TextView shareTitle;
        private TextView shareContent;
        private View shareLayout;
        private InsideShareBean insideShareBean;

        /**
         * Inside-share bubble: title, content and image from the share payload.
         */
        public InsideShareHolder(View itemView) {
            super(itemView);
            shareImg = (FrescoImageView) itemView.findViewById(R.id.share_image);
            shareTitle = (TextView) itemView.findViewById(R.id.title);
            shareContent = (TextView) itemView.findViewById(R.id.content);
            shareLayout = itemView.findViewById(R.id.share_layout);
            shareLayout.setOnClickListener(itemClicker);
            shareLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            insideShareBean = messageModel.getInsideShareBean();
            if (null != insideShareBean) {
                shareTitle.setText(insideShareBean.title);
                shareContent.setText(insideShareBean.content);
                // An empty image URL loads Uri.EMPTY rather than parsing an empty string.
                shareImg.setImageURI(!TextUtils.isEmpty(insideShareBean.imageUrl)?UriUtils.parseUri(insideShareBean.imageUrl):Uri.EMPTY);
            }
        }

        /**
         * First tries the payload's petLink through DraviDorCommandHandlers; when executeCommand
         * returns false, the payload URL opens in the web view instead.
         */
        private OnNotFastClickListener itemClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (null != insideShareBean) {
                    DraviDorCommandHandlers mDraviDorCommandHandlers = new DraviDorCommandHandlers(mChatActivity.get());
                    boolean isExecute = mDraviDorCommandHandlers.executeCommand(insideShareBean.petLink);
                    if (!isExecute) {
                        PublicWebViewActivity.launch(mChatActivity.get(), insideShareBean.url, "");
                    }
                }
            }
        };
    }

    //动态item
    private class DynamicTypeHolder extends SimpleChatViewHolder {
        public View dynamicImgLayout;
        public FrescoImageView dynamicImg;
        public ImageView videoFlag;
        public TextView dynamicText;
        public View dynamicLayout;
        public DynamicBean dynamicBean;

        /**
         * Dynamic bubble: text, optional image with a video marker, and a click that opens either
         * a share detail or a moments post.
         */
        public DynamicTypeHolder(View itemView) {
            super(itemView);
            dynamicImgLayout = itemView.findViewById(R.id.dynamic_image_layout);
            dynamicImg = (FrescoImageView) itemView.findViewById(R.id.dynamic_image);
            videoFlag = (ImageView) itemView.findViewById(R.id.video_flag);
            dynamicText = (TextView) itemView.findViewById(R.id.dynamic_text);
            dynamicLayout = itemView.findViewById(R.id.dynamic_layout);
            dynamicLayout.setOnClickListener(itemClicker);
            dynamicLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            dynamicBean = messageModel.getDynamicBean();
            if (null != dynamicBean) {
                String content = dynamicBean.getContent();
                if (TextUtils.isEmpty(content)) {
                    String defaultContent = dynamicBean.isVideo() ? PetStringUtil.getString(R.string.video_dynamic) : PetStringUtil.getString(R.string.imge_dynamic);
                    dynamicText.setText(defaultContent);
                } else {
                    dynamicText.setText(content);
                }
                // Without an image the whole image frame is hidden, not just the picture.
                if (dynamicBean.hasImage()) {
                    dynamicImgLayout.setVisibility(View.VISIBLE);
                    dynamicImg.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(dynamicBean.getImageUrl())));
                } else {
                    dynamicImgLayout.setVisibility(View.GONE);
                }
                videoFlag.setVisibility(dynamicBean.isVideo() && dynamicBean.hasImage() ? View.VISIBLE : View.GONE);
            }
        }

        private OnNotFastClickListener itemClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (null != dynamicBean) {
                    // TYPE_DYNAMIC opens the share detail and TYPE_MOMMENT the moments post, both
                    // by id; any other type ignores the tap.
                    if(dynamicBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC){
                        ShareDetailActivity.launch(mChatActivity.get(), dynamicBean.getId());
                    }else if(dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT){
                        MomentsPostDetailActivity.launch(mChatActivity.get(), dynamicBean.getId());
                    }
                }
            }
        };
    }

    /**
     * Separator row showing one Long timestamp from the list.
     */
    private class TimeLineHolder extends RecyclerView.ViewHolder {
        public TextView timeline;

        public TimeLineHolder(View convertView) {
            super(convertView);
            timeline = (TextView) convertView.findViewById(R.id.time_line);
        }

        /**
         * Formats the millisecond timestamp with PetTimeUtils.timeFormatToChat, the same formatter
         * the news cards use for their time.
         */
        public void bindData(long time) {
            timeline.setText(PetTimeUtils.timeFormatToChat(app, time));
        }
    }

}
