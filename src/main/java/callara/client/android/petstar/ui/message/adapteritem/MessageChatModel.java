/*
 * Binds one conversation row of the chat list from a ChatModel. A draft, if present, replaces the
 * last-message preview and its time. The send state adds a leading icon, and pinned conversations
 * get a flat background. The unread badge is capped at one for unfollowed users. Subclasses decide
 * the follow state and what taps and long presses do; the model only passes its ChatModel to them.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * Epoxy model for one user conversation in the chat list: avatar, name, the draft or last
 * message, its time and the unread count. Conversations with unfollowed users show no badge count
 * but a dot.
 */
public abstract class MessageChatModel extends YCEpoxyModelWithHolder<MessageChatModel.ChatHolder> {

    /**
     * Fixed for each model; every bind and both listeners read this same conversation.
     */
    private final ChatModel chatModel;

    public MessageChatModel(ChatModel chatModel) {
        this.chatModel = chatModel;
    }

    @Override
    protected ChatHolder createNewHolder() {
        return new ChatHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.fragment_messages_chat_list_item;
    }

    @Override
    public void bind(ChatHolder holder) {
        super.bind(holder);
        holder.icon.setImageURI(chatModel.getChaterIcon());
        holder.name.setText(chatModel.getChaterName());

        if (chatModel.draft != null) {
            // A draft takes priority over the last message.
            SimplifySpanBuild spanBuild = new SimplifySpanBuild();
            // Builds the label followed by the draft text, with only the label coloured.
            SpecialTextUnit draftUnit = new SpecialTextUnit(PetStringUtil.getString(R.string.pet_text_460));
            draftUnit.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.draft_color));
            spanBuild.append(draftUnit);
            spanBuild.append(chatModel.draft.content);
            holder.lastmsg.setText(spanBuild.build());
        } else {
            holder.lastmsg.setText(getPreview(chatModel.getMessageModel()));
        }

        // Draft time wins only when positive; e.g. a draft with time 0 falls back to the
        // conversation's own time, and a resulting 0 hides the time view.
        long time = chatModel.draft != null && chatModel.draft.time > 0 ? chatModel.draft.time : chatModel.getTime();
        if (time > 0) {
            holder.time.setText(PetTimeUtils.timeFormat(time));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        // Sending is checked before failure, so a row flagged both ways shows the sending icon;
        // the null case clears an icon left by a recycled holder.
        if (chatModel.isSending) {
            ViewUtils.setLeftDrawable(holder.lastmsg, R.drawable.icon_message_sending);
        } else if (chatModel.isSendFail) {
            ViewUtils.setLeftDrawable(holder.lastmsg, R.drawable.icon_message_unsend);
        } else {
            ViewUtils.setLeftDrawable(holder.lastmsg, null);
        }

        // E.g. 5 unread from an unfollowed user passes 1, giving a dot, while a followed user
        // passes 5.
        BadgeUtils.setCount(holder.redPoint, isUnAttention() ? Math.min(chatModel.unReadCount, 1) : chatModel.unReadCount, 0, 0);
        if (chatModel.isTop()) {
            // Both branches set a background, so a reused holder never keeps the previous row's
            // background.
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.cf7f8fc));
        } else {
            holder.itemLayout.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.select_item_drawable));
        }
        // Listeners are set on every bind and call back with this model's conversation.
        setOnItemClickListener(onClickListener);
        setOnLongClickListener(onLongClickListener);
    }

    /**
     * One-line text for the last message, chosen by its type.
     */
    private CharSequence getPreview(MessageModel messageModel) {
        // Without a message model, the stored last-message text is used, or an empty string if
        // there is none.
        if (messageModel == null) {
            return chatModel.getLastMsg() != null ? chatModel.getLastMsg() : "";
        }
        switch (messageModel.getType()) {
            case 1:
                // Type 1 shows the message text itself; every other listed type shows a fixed
                // label string.
                return messageModel.getMsg();
            case 2:
                return PetStringUtil.getString(R.string.pet_text_950);
            case 3:
                return PetStringUtil.getString(R.string.pet_text_599);
            case 4:
                return PetStringUtil.getString(R.string.pet_text_1037);
            case 5:
                return PetStringUtil.getString(R.string.pet_text_1077);
            case 7:
                return PetStringUtil.getString(R.string.pet_text_156);
            case 9: {
                MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
                // Shows the map face's name in brackets, or the fallback label when the bean is
                // missing.
                return mapFaceMessage != null ? "[" + mapFaceMessage.name + "]" : PetStringUtil.getString(R.string.pet_text_331);
            }
            case 10:
                return PetStringUtil.getString(R.string.pet_text_1040);
            case 11:
                return PetStringUtil.getString(R.string.message_chat_gift_title);
            case 14:
                return PetStringUtil.getString(R.string.message_chat_item_dynamic_text);
            // Unknown types share the fallback label with a missing map face.
            default:
                return PetStringUtil.getString(R.string.pet_text_331);
        }
    }

    /**
     * Looks up the row's views once per holder, so bind only sets values.
     */
    class ChatHolder extends YCEpoxyHolder {
        public View itemLayout;
        public FrescoImageView icon;
        public TextView name;
        public TextView lastmsg;
        public TextView time;
        public ImageView redPoint;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            lastmsg = (TextView) itemView.findViewById(R.id.lastmsg);
            time = (TextView) itemView.findViewById(R.id.time);
            redPoint = (ImageView) itemView.findViewById(R.id.red_point);
        }
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            onClickItem(chatModel);
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onLongClickItem(chatModel);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

    /**
     * Whether this conversation is with a user who is not followed.
     */
    public abstract boolean isUnAttention();

    public abstract void onClickItem(ChatModel chatModel);

    public abstract void onLongClickItem(ChatModel chatModel);
}
