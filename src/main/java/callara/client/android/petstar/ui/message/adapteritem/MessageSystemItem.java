/*
 * Adapter model with a view holder that draws one row of the message list from a ChatModel. bind
 * picks the row's title, icon and preview by chater id: -999, -1000 and -1001 are fixed entries
 * filled from an unread-count body or a notice, and -2000 shows a draft or the last message
 * through setLastMsg, with sending-state icons. Rows with any other id get no title, icon or
 * preview from this code. After that, every row gets an unread badge, a pinned or plain background
 * and click and long-click listeners that pass the stored ChatModel to the abstract onClickItem
 * and onLongClickItem. SystemHolder keeps the view lookups so bind reuses them.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.InsideShareBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.NewsMessage;
import callara.client.android.library.entity.PictureTextMessage;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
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
import callara.client.android.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageSystemItem extends YCEpoxyModelWithHolder<MessageSystemItem.SystemHolder> {
    /**
     * Set once in the constructor and read by bind and by both listeners, so each listener reports
     * the chat this model was built with.
     */
    private ChatModel chatModel;

    /**
     * bind calls chatModel.getChaterId() with no null check, so a null chatModel fails on the
     * first bind.
     */
    public MessageSystemItem(ChatModel chatModel) {
        this.chatModel = chatModel;
    }

    @Override
    protected SystemHolder createNewHolder() {
        return new SystemHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.fragment_messages_system_list_item;
    }

    @Override
    public void bind(SystemHolder holder) {
        // Lets the base class do its own binding before the row's views are filled.
        super.bind(holder);

        // special chater ids: -999 comments, -1000 likes, -1001 notices, -2000 unfollowed chats
        if(chatModel.getChaterId()== -999L){
            holder.name.setText(PetStringUtil.getString(R.string.pet_text_67));
            holder.icon.setImageResource(R.drawable.message_chat_list_comment_icon);
            // With no unread body, a placeholder string is shown and the time is hidden; otherwise
            // the body's content and the chat's time are shown. The -1000 branch below follows the
            // same pattern with its own strings.
            ReceiveUnReadMessageCountRequestBody listBean = chatModel.getReceiveUnReadMessageCountRequestBody();
            if (listBean == null) {
                holder.lastmsg.setText(PetStringUtil.getString(R.string.pet_text_229));
                holder.time.setVisibility(View.GONE);
            } else {
                holder.lastmsg.setText(listBean.content);
                holder.time.setText(PetTimeUtils.timeFormat(chatModel.getTime()));
                holder.time.setVisibility(View.VISIBLE);
            }
        }else if(chatModel.getChaterId()== -1000L){
            holder.name.setText(PetStringUtil.getString(R.string.pet_text_966));
            holder.icon.setImageResource(R.drawable.message_chat_list_like_icon);
            ReceiveUnReadMessageCountRequestBody listBean = chatModel.getReceiveUnReadMessageCountRequestBody();
            if (listBean == null) {
                holder.lastmsg.setText(PetStringUtil.getString(R.string.pet_text_929));
                holder.time.setVisibility(View.GONE);
            } else {
                holder.lastmsg.setText(listBean.content);
                holder.time.setText(PetTimeUtils.timeFormat(chatModel.getTime()));
                holder.time.setVisibility(View.VISIBLE);
            }

        }else if(chatModel.getChaterId() == -1001L){
            holder.name.setText(PetStringUtil.getString(R.string.pet_text_540));
            holder.icon.setImageResource(R.drawable.message_chat_list_notice_icon);
            // The notice row shows the content of the chat's NoticeModel, and falls back to a
            // placeholder with no time when there is none.
            NoticeModel topNotice = chatModel.getNoticeModel();
            if (topNotice == null) {
                holder.lastmsg.setText(PetStringUtil.getString(R.string.pet_text_212));
                holder.time.setVisibility(View.GONE);
            } else {
                holder.lastmsg.setText(topNotice.getContent());
                holder.time.setText(PetTimeUtils.timeFormat(chatModel.getTime()));
                holder.time.setVisibility(View.VISIBLE);
            }
        }else if (chatModel.getChaterId() == -2000L) {
            holder.name.setText(PetStringUtil.getString(R.string.pet_text_1453));
            holder.icon.setImageResource(R.drawable.chat_unattentiom_icon);

            // A draft takes priority over the last message: its time is shown only when positive,
            // and its text is a colored draft label followed by the draft content as plain text,
            // joined into one styled string.
            if (chatModel.draft != null) {
                if (chatModel.draft.time > 0) {
                    holder.time.setText(PetTimeUtils.timeFormat(chatModel.draft.time));
                    holder.time.setVisibility(View.VISIBLE);
                } else {
                    holder.time.setVisibility(View.GONE);
                }
                SimplifySpanBuild spanBuild = new SimplifySpanBuild();
                SpecialTextUnit specialTextUnit = new SpecialTextUnit(PetStringUtil.getString(R.string.pet_text_460));
                specialTextUnit.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.draft_color));
                spanBuild.append(specialTextUnit);
                spanBuild.append(chatModel.draft.content);
                holder.lastmsg.setText(spanBuild.build());
            } else {
                // Without a draft, a chat time of zero or less hides the time view.
                if (chatModel.getTime() > 0) {
                    holder.time.setText(PetTimeUtils.timeFormat(chatModel.getTime()));
                    holder.time.setVisibility(View.VISIBLE);
                } else {
                    holder.time.setVisibility(View.GONE);
                }
                MessageModel messageModel = chatModel.getMessageModel();
                if (messageModel != null) {
                    // Passing true makes setLastMsg prefix the preview with who sent it.
                    setLastMsg(holder.lastmsg, messageModel, chatModel, true);
                } else {
                    // Clears the preview so no earlier text stays behind when there is no last
                    // message.
                    holder.lastmsg.setText("");
                }
            }

            // Sending is checked before failure, so if both flags are set the sending icon wins;
            // when neither is set the left drawable is cleared so an earlier state's icon does not
            // stay.
            if (chatModel.isSending) {
                ViewUtils.setLeftDrawable(holder.lastmsg, R.drawable.icon_message_sending);
            } else if (chatModel.isSendFail) {
                ViewUtils.setLeftDrawable(holder.lastmsg, R.drawable.icon_message_unsend);
            } else {
                ViewUtils.setLeftDrawable(holder.lastmsg, null);
            }
        }
        // Applies to every row whatever its chater id, unlike the title and preview above.
        BadgeUtils.setCount(holder.redPoint, chatModel.unReadCount, 0, 0);
        // Pinned rows get a flat color, and other rows get the selector drawable, so only unpinned
        // rows use the drawable for their press state.
        if (chatModel.isTop()) {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.cf7f8fc));
        } else {
            holder.itemLayout.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.select_item_drawable));
        }

        // The listeners are set again on each bind; both are fields of this model and so report
        // this model's chatModel.
        setOnItemClickListener(onClickListener);
        setOnLongClickListener(onLongClickListener);
    }

    /**
     * Sets a preview for the given message on textView, then, when showName is true, wraps it in a
     * sender format.
     */
    private void setLastMsg(TextView textView, MessageModel messageModel, ChatModel chatModel, boolean showName) {
        // Resets the color first, because type 11 switches it to another color and a view last
        // used for a gift preview would otherwise keep it.
        textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        // Maps the message type to preview text: 1 shows the raw message, 6 and 8 show the first
        // item's title, 9 shows the face name, 13 shows a label plus the share title, and the
        // others show fixed strings. Any other type, such as 12, gets the fallback string at the
        // end.
        if (messageModel.getType() == 1) {
            textView.setText(messageModel.getMsg());
        } else if (messageModel.getType() == 2) {
            textView.setText(PetStringUtil.getString(R.string.pet_text_950));
        } else if (messageModel.getType() == 3) {
            textView.setText(PetStringUtil.getString(R.string.pet_text_599));
        } else if (messageModel.getType() == 4) {
            textView.setText(PetStringUtil.getString(R.string.pet_text_1037));
        } else if (messageModel.getType() == 5) {
            textView.setText(PetStringUtil.getString(R.string.pet_text_1077));
        } else if (messageModel.getType() == 6) {
            NewsMessage newsMessage = messageModel.getNewsMessageBean();
            // The copy constructor throws on a null list, so a type-6 message must carry a
            // non-null newsList; an empty list falls to the default string.
            List<NewsInfoBean> newsInfoBeans = new ArrayList<>(newsMessage.newsList);
            if (!newsInfoBeans.isEmpty()) {
                NewsInfoBean headNewsInfoBean = newsInfoBeans.get(0);
                textView.setText(Helper.fromHtml(headNewsInfoBean.title));
            } else {
                textView.setText(PetStringUtil.getString(R.string.pet_text_1267));
            }
        } else if (messageModel.getType() == 7) {
            textView.setText(PetStringUtil.getString(R.string.pet_text_156));
        } else if (messageModel.getType() == 9) {
            MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
            // The face name is wrapped in square brackets, so a name "smile" becomes "[smile]".
            textView.setText("[" + mapFaceMessage.name + "]");
        } else if (messageModel.getType() == 8) {
            PictureTextMessage pictureTextMessage = messageModel.getPictureTextMessageBean();
            List<PictureTextInfoBean> list = pictureTextMessage.articles;
            // A null or empty article list falls to the default string.
            if (list != null && !list.isEmpty()) {
                textView.setText(list.get(0).title);
            } else {
                textView.setText(PetStringUtil.getString(R.string.pet_text_1108));
            }
        } else if (messageModel.getType() == 10) {
            textView.setText(PetStringUtil.getString(R.string.pet_text_1040));
        } else if (messageModel.getType() == 11) {
            // This is the only branch that changes the text color away from the grey set at the
            // top.
            textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            textView.setText(PetStringUtil.getString(R.string.message_chat_gift_title));
        } else if (messageModel.getType() == 13) {
            InsideShareBean shareBean = messageModel.getInsideShareBean();
            textView.setText(PetStringUtil.getString(R.string.message_chat_inside_title) + shareBean.title);
        } else if (messageModel.getType() == 14) {
            textView.setText(PetStringUtil.getString(R.string.message_chat_item_dynamic_text));
        } else {
            textView.setText(PetStringUtil.getString(R.string.pet_text_331));
        }

        if (showName) {
            // Reads back the text just set as a plain String, so any styling from the branches
            // above is lost in the formatted result.
            String lastMessage = textView.getText().toString();
            // When getIsSend() is 1, a one-argument format wraps the text; otherwise a
            // two-argument format puts the chater's name before the text.
            if (messageModel.getIsSend() == 1) {
                textView.setText(String.format(PetStringUtil.getString(R.string.pet_text_242), lastMessage));
            } else {
                textView.setText(String.format(PetStringUtil.getString(R.string.somebody_s), chatModel.getChaterName(), lastMessage));
            }
        }
    }

    /**
     * Inner holder whose fields are null until bindView runs. bind relies on them being set.
     */
    class SystemHolder extends YCEpoxyHolder {
        public View itemLayout;
        public TextView name;
        public TextView lastmsg;
        public ImageView icon;
        public TextView time;
        public ImageView redPoint;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            name = (TextView) itemView.findViewById(R.id.name);
            lastmsg = (TextView) itemView.findViewById(R.id.lastmsg);
            time = (TextView) itemView.findViewById(R.id.time);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            redPoint = (ImageView) itemView.findViewById(R.id.red_point);
        }
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Passes the chatModel this item was built with, not a model read from the clicked
            // view.
            onClickItem(chatModel);
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onLongClickItem(chatModel);
            // Returns false, so this handler does not mark the long press as consumed.
            return false;
        }
    };

    /**
     * Subclasses decide what a tap on the row does with its chat.
     */
    public abstract void onClickItem(ChatModel model);

    /**
     * Subclasses decide what a long press on the row does with its chat.
     */
    public abstract void onLongClickItem(ChatModel model);
}
