/*
 * Manages one-to-one chat messages for an account: storing, sending, resending, forwarding,
 * counting, marking read and deleting them. Each send method builds a MessageModel, saves it,
 * updates or creates the chat row for the target, and posts events on the message event bus. Where
 * there is an attachment, it is uploaded through UploadController, and the finished
 * SendMessageRequestBody is wrapped in a SocketMessage and handed to MessageSenderImpl. Database
 * steps run on the DB command queue and file conversion or compression on the IO queue, and upload
 * callbacks come back to the DB queue before touching the record. Send-path failures generally go
 * to sendFail, while the query and read-state methods report through a Controller with start,
 * next, complete or error callbacks.
 */
package callara.client.android.library.controller;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.audio.AudioRecorder;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.InsideShareBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.controller.core.ProgressListener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.entity.GiftMessage;
import callara.client.android.library.entity.ImageMessage;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.LocationMessage;
import callara.client.android.library.entity.MapFace;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.PetCard;
import callara.client.android.library.entity.PetCardMessage;
import callara.client.android.library.entity.VideoMessage;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.events.message.ChatAttachmentUploadEvent;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.message.ClearUserMessageEvent;
import callara.client.android.library.events.message.SaveMessageEvent;
import callara.client.android.library.events.message.SendMessageEvent;
import callara.client.android.library.events.message.UpdateMessageEvent;
import callara.client.android.library.message.MessageSenderImpl;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.library.socket.bean.SendMessageRequestBody;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.MessageUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import dravidor.client.android.camera.utils.FFmpegUtils;
import dravidor.client.android.imagecompress.ImageCompress;

/**
 * Singleton controller. The queue helpers (runToAsyncCommandQueueWithDB,
 * runToAsyncCommandQueueWithIO, runToAsyncCommandQueue) and the callStart, callNext, callComplete
 * and callError helpers are inherited from BaseControllers, since none of them is defined in this
 * class.
 */
public class MessagingController extends BaseControllers {
    /**
     * Private so that the only instance is the one created by SingletonHolder and returned by
     * getInstance.
     */
    private MessagingController() {
    }

    /**
     * Returns the holder's instance. The JVM initialises SingletonHolder on the first call here,
     * which makes creation lazy and thread-safe without explicit locking.
     */
    public static MessagingController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Resends a stored outgoing message to targetUser by deleting its row and sending a brand-new
     * record of the same type. A true result only means the work was queued; the actual outcome
     * arrives later as SendMessageEvent or SaveMessageEvent on the message event bus.
     */
    public boolean resendMessage(final Account account, final UserBean targetUser, final MessageModel messageModel) {
        // A null account or model is rejected synchronously with false. Every other check happens
        // later, inside the queued task.
        if (account == null || messageModel == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                // Every send method in this class sets isSend to 1, so any other value marks a row
                // that was not sent by this user. Such a row is reported as a failure and left in
                // the database.
                if (messageModel.getIsSend() != 1) {
                    sendFail(account, messageModel, new ClientException("message is not send"));
                } else {
                    // The old row is deleted before the type-specific send runs, and that send
                    // creates a fresh record with a new flag and time. If anything in this block
                    // throws, the catch below saves the old model back so the failed message is
                    // not lost.
                    try {
                        //删除此紀錄
                        account.getDBStoreManager().getMessageDBStore().deleteMessageByModelId(messageModel.getIdValue());
                        // Type 1 is plain text. The text is taken from the stored msg field and
                        // sent as a new text message.
                        if (messageModel.getType() == 1) {
                            sendTextMessageToUser(account, targetUser, messageModel.getMsg());
                        } else if (messageModel.getType() == 2) {
                            // Type 2 is an image. The image bean is parsed from the stored record
                            // using the application context.
                            final ImageMessage imageMessage = messageModel.getImageMessageBean(BaseApplication.app);
                            if (imageMessage != null) {
                                // For images the backup URI is preferred whenever it is non-null,
                                // and srcImageUri is the fallback. A file URI goes through
                                // compression and upload again, while an http URI is sent as-is.
                                final Uri uri = imageMessage.srcImageUriBackup == null ? imageMessage.srcImageUri : imageMessage.srcImageUriBackup;
                                // sendImageMessageToUser returns false for a null URI, for a file
                                // URI whose file no longer exists, and for any scheme that is
                                // neither file nor http. Throwing here routes into the catch,
                                // which restores the deleted row and marks it failed.
                                if (!sendImageMessageToUser(account, targetUser, uri, imageMessage.sourceWidth, imageMessage.sourceHeight)) {
                                    throw new ClientException("image file is not find");
                                }
                            } else {
                                sendFail(account, messageModel, new ClientException("ImageMessage is not find"));
                            }
                        } else if (messageModel.getType() == 3) {
                            // Type 3 is voice. Unlike the image case, the primary voiceUri is
                            // tried first and voiceUriBackup is used only when voiceUri is null.
                            final VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
                            if (voiceMessage != null) {
                                final Uri uri = voiceMessage.voiceUri == null ? voiceMessage.voiceUriBackup : voiceMessage.voiceUri;
                                // The stored voice time is whole seconds, because the send methods
                                // divide recodTime by 1000 when storing it. Multiplying by 1000
                                // converts it back: a stored 5 is passed as 5000.
                                // sendVoiceMessageToUser returns false unless the URI uses the
                                // file scheme and points to an existing .tmp or .mp3 file.
                                if (!sendVoiceMessageToUser(account, targetUser, uri, voiceMessage.time * 1000)) {
                                    throw new ClientException("voice file is not find");
                                }
                            } else {
                                sendFail(account, messageModel, new ClientException("VoiceMessage is not find"));
                            }
                        } else if (messageModel.getType() == 4) {
                            // Type 4 is video. The primary url is preferred here, and urlBackup is
                            // the fallback only when url is empty.
                            final VideoMessage videoMessage = messageModel.getVideoMessageBean();
                            if (videoMessage != null) {
                                final String url = TextUtils.isEmpty(videoMessage.url) ? videoMessage.urlBackup : videoMessage.url;
                                final String thumb = TextUtils.isEmpty(videoMessage.thumb) ? videoMessage.thumbBackup : videoMessage.thumb;
                                // sendVideoMessageToUser returns false for a null video URI, for a
                                // local file that is missing or not .mp4, and for any URI that is
                                // neither file nor http. That false value becomes the exception
                                // below.
                                if (!sendVideoMessageToUser(account, targetUser, UriUtils.parseUri(url), UriUtils.parseUri(thumb))) {
                                    throw new ClientException("video file is not find");
                                }
                            } else {
                                sendFail(account, messageModel, new ClientException("VideoMessage is not find"));
                            }
                        } else if (messageModel.getType() == 7) {
                            // Type 7 is a pet card. The stored PetCardMessage is wrapped in a new
                            // PetCard, because the pet-card send method takes that wrapper type.
                            final PetCardMessage petCardMessage = messageModel.getPetCardMessageBean();
                            if (petCardMessage != null) {
                                PetCard petCard = new PetCard();
                                petCard.pet = petCardMessage;
                                sendPetCardMessageToUser(account, targetUser, petCard);
                            } else {
                                sendFail(account, messageModel, new ClientException("PetCardMessage is not find"));
                            }
                        } else if (messageModel.getType() == 5) {
                            final LocationMessage locationMessage = messageModel.getLocationMessageBean();
                            if (locationMessage != null) {
                                // Type 5 is a location. The address, lat and lng are copied from
                                // the stored bean into a fresh Location.
                                Location location = new Location();
                                location.address = locationMessage.address;
                                location.lat = locationMessage.lat;
                                location.lng = locationMessage.lng;
                                sendLocationMessageToUser(account, targetUser, location);
                            } else {
                                sendFail(account, messageModel, new ClientException("LocationMessage is not find"));
                            }
                        } else if (messageModel.getType() == 9) {
                            final MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
                            if (mapFaceMessage != null) {
                                // Type 9 is a sticker face. The attachment URI is read from the
                                // message row itself rather than from the parsed bean, because the
                                // sticker send stores it in the row's attachment.
                                MapFace mapFace = new MapFace();
                                mapFace.mapsId = mapFaceMessage.mapsId;
                                mapFace.picId = mapFaceMessage.picId;
                                mapFace.attachmentUri = messageModel.getAttachment();
                                mapFace.name = mapFaceMessage.name;
                                sendStickerFaceMessageToUser(account, targetUser, mapFace);
                            } else {
                                sendFail(account, messageModel, new ClientException("MapFaceMessage is not find"));
                            }
                        } else {
                            // Any other type, such as 11 (gift) or 13 (share), cannot be resent.
                            // The row has already been deleted at this point and is not restored
                            // on this branch.
                            sendFail(account, messageModel, new ClientException("not support message type"));
                        }
                    } catch (Exception e) {
                        // The record was deleted above, so it is saved again to keep the failed message.
                        account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel);
                        // The SaveMessageEvent lets listeners show the restored row again after
                        // the deletion above.
                        EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));
                        // sendFail then marks this restored row with status -1 and posts the
                        // failure.
                        sendFail(account, messageModel, new ClientException(e));
                    }
                }
            }
        });
        return true;
    }

    /**
     * Sends a copy of a stored message, looked up by its model id, to targetUser. The source row
     * itself is never deleted or rewritten here. Only types 1, 2, 4, 5 and 7 are supported, and a
     * true result again only means the task was queued.
     */
    public boolean forwardMessage(final Account account, final UserBean targetUser, final long messageModelId) {
        if (account == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                // The lookup runs inside the DB-queue task, so the id is resolved at execution
                // time rather than when the call is made.
                MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByModelId(messageModelId);
                if (messageModel != null) {
                    try {
                        if (messageModel.getType() == 1) {
                            sendTextMessageToUser(account, targetUser, messageModel.getMsg());
                        } else if (messageModel.getType() == 2) {
                            final ImageMessage imageMessage = messageModel.getImageMessageBean(BaseApplication.app);
                            if (imageMessage != null) {
                                // As in resendMessage, the image backup URI is preferred when it
                                // is non-null. Unlike resend, the boolean result of
                                // sendImageMessageToUser is ignored, so an image that cannot be
                                // sent fails silently here.
                                final Uri uri = imageMessage.srcImageUriBackup == null ? imageMessage.srcImageUri : imageMessage.srcImageUriBackup;
                                sendImageMessageToUser(account, targetUser, uri, imageMessage.sourceWidth, imageMessage.sourceHeight);
                            } else {
                                sendFail(account, messageModel, new ClientException("ImageMessage is not find"));
                            }
                        } else if (messageModel.getType() == 4) {
                            final VideoMessage videoMessage = messageModel.getVideoMessageBean();
                            if (videoMessage != null) {
                                // For video, forwarding prefers urlBackup and uses url only when
                                // the backup is empty, which is the reverse of the order in
                                // resendMessage. The return value of sendVideoMessageToUser is
                                // ignored here as well.
                                final String url = TextUtils.isEmpty(videoMessage.urlBackup) ? videoMessage.url : videoMessage.urlBackup;
                                final String thumb = TextUtils.isEmpty(videoMessage.thumbBackup) ? videoMessage.thumb : videoMessage.thumbBackup;
                                sendVideoMessageToUser(account, targetUser, UriUtils.parseUri(url), UriUtils.parseUri(thumb));
                            } else {
                                sendFail(account, messageModel, new ClientException("VideoMessage is not find"));
                            }
                        } else if (messageModel.getType() == 7) {
                            final PetCardMessage petCardMessage = messageModel.getPetCardMessageBean();
                            if (petCardMessage != null) {
                                PetCard petCard = new PetCard();
                                petCard.pet = petCardMessage;
                                sendPetCardMessageToUser(account, targetUser, petCard);
                            } else {
                                sendFail(account, messageModel, new ClientException("PetCardMessage is not find"));
                            }
                        } else if (messageModel.getType() == 5) {
                            final LocationMessage locationMessage = messageModel.getLocationMessageBean();
                            if (locationMessage != null) {
                                Location location = new Location();
                                location.address = locationMessage.address;
                                location.lat = locationMessage.lat;
                                location.lng = locationMessage.lng;
                                sendLocationMessageToUser(account, targetUser, location);
                            } else {
                                sendFail(account, messageModel, new ClientException("LocationMessage is not find"));
                            }
                        } else {
                            // The failure is only reported; the source message itself was not sent, so its status stays.
                            EventBusUtil.getInstance().getMessageEventBus().post(new SendMessageEvent(messageModel, new ClientException("not support message type")));
                        }
                    } catch (Exception e) {
                        // An exception in any branch is posted as a SendMessageEvent against the
                        // source message, and that message's stored status is left unchanged.
                        EventBusUtil.getInstance().getMessageEventBus().post(new SendMessageEvent(messageModel, new ClientException(e)));
                    }
                } else {
                    // sendFail returns immediately when the model is null, and in this branch it
                    // always is. As a result, a missing id produces no event at all.
                    sendFail(account, messageModel, new ClientException("message not exist"));
                }
            }
        });
        return true;
    }

    //---------------------------------------------------------------------------发送消息----------------------------------------------------------------------//
    private void sendFail(final Account account, final MessageModel messageModel, final ClientException error) {
        // Marks a send as failed: the status becomes -1, the row is updated, a SendMessageEvent
        // carrying the error is posted, and the chat row's last message is refreshed. A null
        // account or model is ignored.
        if (account == null || messageModel == null) {
            return;
        }
        // The work is queued on the DB queue rather than run inline. Upload success and error
        // callbacks and IO-queue tasks call sendFail too, so this keeps database writes on that
        // queue.
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                // -1 is the failure status. resetSendingMessageStatus writes the same value to
                // rows that were left with status 4 or 0.
                messageModel.setStatus(-1);
                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                EventBusUtil.getInstance().getMessageEventBus().post(new SendMessageEvent(messageModel, error));
                // Only an existing chat row for target type 1 is refreshed, so the chat list shows
                // the failed message as the last one. No chat row is created here if none exists.
                final ChatModel chatRecord = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, messageModel.getTargetId());
                if (chatRecord != null) {
                    chatRecord.setLastMsg(messageModel.toJsonString());
                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatRecord);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                }
            }
        });
    }

    /**
     * 发送文字信息给用户
     *
     * @param account
     * @param user
     * @param message
     * @return
     */
    public boolean sendTextMessageToUser(final Account account, final UserBean user, final String message) {
        // Stores the text as a type 1 outgoing record, updates the chat row, then sends it over
        // the socket. Returns false only when the account or user is null; true means the task was
        // queued.
        if (account == null || user == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                final MessageModel messageRecord = new MessageModel();
                // The flag is System.nanoTime() at creation time. It is the key that ties this
                // record to MessageSenderImpl.sendChatMessage and, in the attachment paths, to
                // ChatAttachmentUploadEvent progress events.
                messageRecord.setFlag(System.nanoTime());
                messageRecord.setMsg(message);
                // isSend 1 marks an outgoing row, which resendMessage requires. Status 4 is the
                // value every real send starts with, and resetSendingMessageStatus later turns it
                // into -1 if it is still set.
                messageRecord.setIsSend(1);
                messageRecord.setTargetType(1);
                messageRecord.setStatus(4);
                messageRecord.setUser("ME");
                // The time comes from BaseApplication.getServerTime rather than the device clock.
                // The same time is copied onto the chat row below, so the chat list sorts by it.
                messageRecord.setTime(BaseApplication.getServerTime());
                messageRecord.setType(1);
                messageRecord.setTargetId(user.uid);
                try {
                    // saveMessage signals failure with a negative result. On that branch neither
                    // the chat row nor the socket is touched.
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageRecord) < 0) {
                        sendFail(account, messageRecord, new ClientException("saveMessage error"));
                    } else {
                        // The SaveMessageEvent is posted before the chat row is written, so the
                        // conversation view can show the new message before the chat list is
                        // refreshed.
                        EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageRecord));
                        // The chat for (type 1, target uid) is created if missing. In either case
                        // its name, icon and user JSON are refreshed from the current UserBean,
                        // and its last message and time are set from this record.
                        ChatModel chatRecord = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, user.uid);
                        if (chatRecord == null) {
                            chatRecord = new ChatModel();
                            chatRecord.setChaterType(1);
                            chatRecord.setChaterId(user.uid);
                        }
                        chatRecord.setChaterName(user.getDisplayName());
                        chatRecord.setChaterIcon(user.getIcon());
                        chatRecord.setChaterBody(user.toJsonString());
                        chatRecord.setChaterType(messageRecord.getTargetType());
                        chatRecord.setLastMsg(messageRecord.toJsonString());
                        chatRecord.setTime(messageRecord.getTime());
                        // If the chat row cannot be written, the message is marked failed and is
                        // never sent, even though the message row itself was already saved.
                        if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatRecord)) {
                            sendFail(account, messageRecord, new ClientException("saveChat error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                            // The request body mirrors the record's flag, target type, target id
                            // and type. For text the content is the plain string and no attachment
                            // is set.
                            SendMessageRequestBody sendMessageBean = new SendMessageRequestBody();
                            sendMessageBean.flag = messageRecord.getFlag();
                            sendMessageBean.msgtype = messageRecord.getTargetType();
                            sendMessageBean.targetid = messageRecord.getTargetId();
                            sendMessageBean.type = messageRecord.getType();
                            sendMessageBean.content = messageRecord.getMsg();
                            SocketMessage socketMessage = SocketMessage.getSendRequestMessage(sendMessageBean);
                            // MessageSenderImpl receives the flag alongside the socket message,
                            // which ties the server's reply to this record.
                            MessageSenderImpl.getInstance().sendChatMessage(account, messageRecord.getFlag(), socketMessage);
                        }
                    }
                } catch (ClientException e) {
                    sendFail(account, messageRecord, e);
                } catch (Exception e) {
                    sendFail(account, messageRecord, new ClientException("send error"));
                }
            }
        });
        return true;
    }

    /**
     * 发送多张图片信息给用户
     *
     * @param account
     * @param user    发送的对象
     * @param uris    图片Uri地址，支持Http，FileScheme
     */
    public boolean sendImagesMessageToUser(final Account account, final UserBean user, final Uri... uris) {
        // Queues one image send per URI. Only a null array is rejected here; a null account, user
        // or URI makes that individual send return false inside its task.
        if (uris == null) {
            return false;
        }
        // Sends are staggered by i * 200, so for three images the delays passed to
        // runToAsyncCommandQueue are 0, 200 and 400.
        for (int i = 0; i < uris.length; i++) {
            final int position = i;
            runToAsyncCommandQueue(new Runnable() {
                @Override
                public void run() {
                    // Width and height are passed as 0. A file image has its size measured from
                    // the file, but an http image ends up stored with "size" set to "0,0".
                    sendImageMessageToUser(account, user, uris[position], 0, 0);
                }
            }, i * 200);
        }
        return true;
    }

    /**
     * 发送图片
     *
     * @param account
     * @param user    发送的对象
     * @param uri     图片Uri地址，支持Http，FileScheme
     */
    public boolean sendImageMessageToUser(final Account account, final UserBean user, final Uri uri, final int imageWidth, final int imageHeight) {
        // Dispatches on the URI scheme and returns the chosen path's result. Any scheme other than
        // file or http, and any file URI whose file is missing, returns false.
        if (account == null || user == null || uri == null) {
            return false;
        }
        boolean sendSuccess = false;
        // For a local file the given width and height are not used, because
        // sendFileImageMessageToUser measures the bitmap itself.
        if (ResourceUtils.isFileScheme(uri) && FileUtils.checkFile(new File(uri.getPath()))) {
            sendSuccess = sendFileImageMessageToUser(account, user, uri);
        } else if (ResourceUtils.isHttpScheme(uri)) {
            // For a remote image nothing is uploaded, and the caller's width and height become the
            // stored size.
            sendSuccess = sendHttpImageMessageToUser(account, user, uri, imageWidth, imageHeight);
        }
        return sendSuccess;
    }

    /**
     * 发送内推分享链接给用户
     * @param account
     * @param user
     * @param title
     * @param content
     * @param imageUrl
     */
    public boolean sendImageTextMessageToUser(final Account account, final UserBean user, final String title, final String content, final String imageUrl,final String url, final String petLink, final String addtionalMsg, final Listener listener) {
        // Sends an in-app share card and, if addtionalMsg is non-empty, a separate text message
        // after it. Returns false when the account or user is null, or when imageUrl is not an
        // http URL.
        if (account == null || user == null) {
            return false;
        }
        boolean sendSuccess = false;
        // Only an http image URL is accepted. With any other value, nothing is sent and the
        // listener is never called.
        if (ResourceUtils.isHttpScheme(imageUrl)) {
            sendSuccess = sendImageTextMessage(account, user, title, content, imageUrl, url, petLink, listener);
            // sendImageTextMessage returns true whenever the account and user are non-null, so the
            // extra text is queued right after the share task and gets its own record and flag.
            if(sendSuccess){
                if(!TextUtils.isEmpty(addtionalMsg)){
                    getInstance().sendTextMessageToUser(account, user, addtionalMsg);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds and sends a type 13 share message. Because the image is already remote there is no
     * upload step, and the outcome is reported both on the event bus and to the listener.
     */
    private boolean sendImageTextMessage(final Account account, final UserBean user, final String title, final String content, final String imageUrl, final String url, final String petLink, final Listener listener) {
        if (account == null || user == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                final MessageModel messageRecordModel = new MessageModel();
                messageRecordModel.setFlag(System.nanoTime());
                messageRecordModel.setUser("ME");
                messageRecordModel.setIsSend(1);
                messageRecordModel.setTargetType(1);
                messageRecordModel.setStatus(4);
                messageRecordModel.setTime(BaseApplication.getServerTime());
                // Type 13 is the share card; resendMessage does not support this type.
                messageRecordModel.setType(13);
                messageRecordModel.setTargetId(user.uid);
                try {
                    InsideShareBean insideShareBean = new InsideShareBean();
                    insideShareBean.title = title;
                    insideShareBean.content = content;
                    insideShareBean.url = url;
                    insideShareBean.imageUrl = imageUrl;
                    insideShareBean.petLink = petLink;
                    // The stored msg is the InsideShareBean JSON, holding the title, content, url,
                    // imageUrl and petLink.
                    messageRecordModel.setMsg(insideShareBean.toJsonString());
                    // The image URL is already remote, so it fills both attachment and
                    // attachmentBackUp. The file paths fill these two fields with different local
                    // and remote values.
                    messageRecordModel.setAttachment(imageUrl);
                    messageRecordModel.setAttachmentBackUp(imageUrl);
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageRecordModel) < 0) {
                        sendFail(account, messageRecordModel, new ClientException("saveMessage error"));
                    } else {
                        EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageRecordModel));
                        ChatModel chatRecordModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, user.uid);
                        if (chatRecordModel == null) {
                            chatRecordModel = new ChatModel();
                            chatRecordModel.setChaterType(1);
                            chatRecordModel.setChaterId(user.uid);
                        }
                        chatRecordModel.setChaterName(user.getDisplayName());
                        chatRecordModel.setChaterIcon(user.getIcon());
                        chatRecordModel.setChaterBody(user.toJsonString());
                        chatRecordModel.setChaterType(messageRecordModel.getTargetType());
                        chatRecordModel.setLastMsg(messageRecordModel.toJsonString());
                        chatRecordModel.setTime(messageRecordModel.getTime());
                        if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatRecordModel)) {
                            sendFail(account, messageRecordModel, new ClientException("saveChat error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                            //设置附件已上传好
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatAttachmentUploadEvent(1, user.uid, messageRecordModel.getFlag(), 1.0f));
                            // The socket content is a map with the same five fields as the stored
                            // InsideShareBean, and the image URL is also sent as the attachment.
                            Map<String, Object> jsonMap = new ArrayMap<>();
                            jsonMap.put("title", title);
                            jsonMap.put("content", content);
                            jsonMap.put("url", url);
                            jsonMap.put("imageUrl", imageUrl);
                            jsonMap.put("petLink", petLink);
                            SendMessageRequestBody sendMessageRequestBody = new SendMessageRequestBody();
                            sendMessageRequestBody.flag = messageRecordModel.getFlag();
                            sendMessageRequestBody.msgtype = messageRecordModel.getTargetType();
                            sendMessageRequestBody.targetid = messageRecordModel.getTargetId();
                            sendMessageRequestBody.type = messageRecordModel.getType();
                            sendMessageRequestBody.content = jsonMap;
                            sendMessageRequestBody.attachment = messageRecordModel.getAttachment();
                            SocketMessage socketMessage = SocketMessage.getSendRequestMessage(sendMessageRequestBody);
                            MessageSenderImpl.getInstance().sendChatMessage(account, messageRecordModel.getFlag(), socketMessage);
                            // The listener is told of success as soon as the message has been
                            // handed to MessageSenderImpl, with a fixed string as the value. It
                            // does not wait for the server to confirm.
                            listener.onNext(null, "Dravidor inside share");

                        }
                    }
                } catch (ClientException e) {
                    // Failures are reported twice: sendFail marks the record, and the listener
                    // receives the error.
                    sendFail(account, messageRecordModel, e);
                    listener.onError(null, e);
                } catch (Exception e) {
                    sendFail(account, messageRecordModel, new ClientException(e));
                    listener.onError(null, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * Sends a local image in two queued stages. First the DB queue saves the record with the
     * source size. Then the IO queue builds a thumbnail and a compressed copy and uploads the
     * copy, and the upload callback sends the socket message. There are no null checks here
     * because sendImageMessageToUser has already done them.
     */
    private boolean sendFileImageMessageToUser(final Account account, final UserBean user, final Uri uri) {
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                final File imageFile = new File(uri.getPath());
                final MessageModel messageModel = new MessageModel();
                messageModel.setFlag(System.nanoTime());
                messageModel.setUser("ME");
                messageModel.setIsSend(1);
                messageModel.setTargetType(1);
                messageModel.setStatus(4);
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(2);
                messageModel.setTargetId(user.uid);
                try {
                    // The source bitmap size is measured from the file and stored as a provisional
                    // "size" of "width,height", so a 4000x3000 photo stores "4000,3000" until the
                    // compressed copy replaces it.
                    final int sourceWH[] = BitmapUtils.getBitmapSize(imageFile);
                    final JSONObject json = new JSONObject();
                    json.put("size", sourceWH[0] + "," + sourceWH[1]);
                    messageModel.setMsg(json.toString());
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                    } else {
                        EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));
                        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, user.uid);
                        if (chat == null) {
                            chat = new ChatModel();
                            chat.setChaterType(1);
                            chat.setChaterId(user.uid);
                        }
                        chat.setChaterName(user.getDisplayName());
                        chat.setChaterIcon(user.getIcon());
                        chat.setChaterBody(user.toJsonString());
                        chat.setChaterType(messageModel.getTargetType());
                        chat.setLastMsg(messageModel.toJsonString());
                        chat.setTime(messageModel.getTime());
                        if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                            sendFail(account, messageModel, new ClientException("saveChat error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                            // Thumbnail creation, compression and the upload start run on the IO
                            // queue, after the record and chat row already exist.
                            runToAsyncCommandQueueWithIO(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final int thumbWH[] = new int[2];
                                        // MessageUtils fills thumbWH with the thumbnail size
                                        // derived from the source size, and that size is then used
                                        // to sample the thumbnail file.
                                        MessageUtils.getImageMessageThumbWidthAndHeight(BaseApplication.app, thumbWH, sourceWH[0], sourceWH[1]);
                                        // The two overloads of getSampleImageFile do different
                                        // work: the four-argument one downsamples to the thumbnail
                                        // size, and the two-argument one runs ImageCompress to
                                        // produce the copy that will be uploaded.
                                        final File imageThumbFile = getSampleImageFile(account, uri.getPath(), thumbWH[0], thumbWH[1]);
                                        final File imageUploadFile = getSampleImageFile(account, uri.getPath());
                                        // Both files must exist; if either is missing, the message
                                        // fails without uploading anything.
                                        if (FileUtils.checkFile(imageUploadFile) && FileUtils.checkFile(imageThumbFile)) {
                                            // The size is measured again on the compressed file
                                            // and replaces the provisional source size, so the
                                            // size that is stored and later sent matches the
                                            // uploaded image.
                                            final int WH[] = BitmapUtils.getBitmapSize(imageUploadFile);
                                            final JSONObject json = new JSONObject();
                                            json.put("size", WH[0] + "," + WH[1]);
                                            messageModel.setMsg(json.toString());
                                            // The attachment holds two local URIs joined by a
                                            // comma: the compressed image first and the thumbnail
                                            // second. reloadImageMessageBean then re-parses the
                                            // bean from the updated row.
                                            messageModel.setAttachment(Uri.fromFile(imageUploadFile).toString() + "," + Uri.fromFile(imageThumbFile).toString());
                                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                            messageModel.reloadImageMessageBean(BaseApplication.app);
                                            EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                                            // Upload type 1 is used for images. The flag is passed
                                            // so the upload can be tied to this message, and the
                                            // success callback moves back onto the DB queue before
                                            // it writes the record.
                                            UploadController.getInstance().uploadFile(account, 1, 1, imageUploadFile.getAbsolutePath(), messageModel.getFlag(), new Listener<UploadFileResultBean>() {
                                                @Override
                                                public void onNext(Controller controller, final UploadFileResultBean result) {
                                                    runToAsyncCommandQueueWithDB(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // The remote URL goes into attachmentBackUp, while
                                                                // attachment keeps the local URI pair, so the record
                                                                // holds both the local files and the server copy.
                                                                messageModel.setAttachmentBackUp(result.url);
                                                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                                                //设置上传完成度
                                                                EventBusUtil.getInstance().getMessageEventBus().post(new ChatAttachmentUploadEvent(1, user.uid, messageModel.getFlag(), 1.0f));
                                                                // The socket message carries the compressed size in
                                                                // content and the remote URL as its attachment.
                                                                SendMessageRequestBody sendMessageBean = new SendMessageRequestBody();
                                                                sendMessageBean.flag = messageModel.getFlag();
                                                                sendMessageBean.msgtype = messageModel.getTargetType();
                                                                sendMessageBean.targetid = messageModel.getTargetId();
                                                                sendMessageBean.type = messageModel.getType();
                                                                sendMessageBean.content = messageModel.getMsg();
                                                                sendMessageBean.attachment = result.url;
                                                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(sendMessageBean);
                                                                MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), socketMessage);
                                                            } catch (ClientException e) {
                                                                sendFail(account, messageModel, e);
                                                            } catch (Exception e) {
                                                                sendFail(account, messageModel, new ClientException(e));
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(Controller controller, ClientException error) {
                                                    sendFail(account, messageModel, error);
                                                }
                                            }, new ProgressListener() {
                                                @Override
                                                public void onProgress(Controller controller, float progress) {
                                                    // Progress events are keyed by target type 1, the
                                                    // user's uid and the flag, the same key as the
                                                    // completion event posted after a successful upload.
                                                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatAttachmentUploadEvent(1, user.uid, messageModel.getFlag(), progress));
                                                }
                                            });
                                        } else {
                                            // Reached when compression or thumbnail creation left
                                            // a missing file. The message is then marked failed
                                            // and no upload is started.
                                            sendFail(account, messageModel, new ClientException("resendMessage fail, attachment is null"));
                                        }
                                    } catch (ClientException e) {
                                        sendFail(account, messageModel, e);
                                    } catch (Exception e) {
                                        sendFail(account, messageModel, new ClientException(e));
                                    }
                                }
                            });
                        }
                    }
                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * Sends an image that is already on a server: the record is saved, the chat row is updated,
     * completion is posted and the socket message is sent, all in one DB-queue task.
     */
    private boolean sendHttpImageMessageToUser(final Account account, final UserBean user, final Uri uri, final int imageWidth, final int imageHeight) {
        if (account == null || user == null || uri == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                final String imageUrl = uri.toString();
                final MessageModel messageRecordModel = new MessageModel();
                messageRecordModel.setFlag(System.nanoTime());
                messageRecordModel.setUser("ME");
                messageRecordModel.setIsSend(1);
                messageRecordModel.setTargetType(1);
                messageRecordModel.setStatus(4);
                messageRecordModel.setTime(BaseApplication.getServerTime());
                messageRecordModel.setType(2);
                messageRecordModel.setTargetId(user.uid);
                try {
                    JSONObject json = new JSONObject();
                    // The size comes straight from the caller. When the call arrives through
                    // sendImagesMessageToUser, both values are 0 and the size is "0,0".
                    json.put("size", imageWidth + "," + imageHeight);
                    messageRecordModel.setMsg(json.toString());
                    // Both attachment fields hold the same remote URL, and that URL is also the
                    // socket attachment.
                    messageRecordModel.setAttachment(imageUrl);
                    messageRecordModel.setAttachmentBackUp(imageUrl);
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageRecordModel) < 0) {
                        sendFail(account, messageRecordModel, new ClientException("saveMessage error"));
                    } else {
                        EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageRecordModel));
                        ChatModel chatRecordModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, user.uid);
                        if (chatRecordModel == null) {
                            chatRecordModel = new ChatModel();
                            chatRecordModel.setChaterType(1);
                            chatRecordModel.setChaterId(user.uid);
                        }
                        chatRecordModel.setChaterName(user.getDisplayName());
                        chatRecordModel.setChaterIcon(user.getIcon());
                        chatRecordModel.setChaterBody(user.toJsonString());
                        chatRecordModel.setChaterType(messageRecordModel.getTargetType());
                        chatRecordModel.setLastMsg(messageRecordModel.toJsonString());
                        chatRecordModel.setTime(messageRecordModel.getTime());
                        if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatRecordModel)) {
                            sendFail(account, messageRecordModel, new ClientException("saveChat error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                            //设置已上传完成
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatAttachmentUploadEvent(1, user.uid, messageRecordModel.getFlag(), 1.0f));
                            SendMessageRequestBody sendMessageRequestBody = new SendMessageRequestBody();
                            sendMessageRequestBody.flag = messageRecordModel.getFlag();
                            sendMessageRequestBody.msgtype = messageRecordModel.getTargetType();
                            sendMessageRequestBody.targetid = messageRecordModel.getTargetId();
                            sendMessageRequestBody.type = messageRecordModel.getType();
                            // The content is the size JSON string rather than a map, which is the
                            // same form the file-image path sends.
                            sendMessageRequestBody.content = messageRecordModel.getMsg();
                            sendMessageRequestBody.attachment = messageRecordModel.getAttachment();
                            SocketMessage socketMessage = SocketMessage.getSendRequestMessage(sendMessageRequestBody);
                            MessageSenderImpl.getInstance().sendChatMessage(account, messageRecordModel.getFlag(), socketMessage);
                        }
                    }
                } catch (ClientException e) {
                    sendFail(account, messageRecordModel, e);
                } catch (Exception e) {
                    sendFail(account, messageRecordModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * 发送声音给用户
     *
     * @param account
     * @param user
     * @param uri
     * @param recodTime
     * @return
     */
    public boolean sendVoiceMessageToUser(final Account account, final UserBean user, final Uri uri, final long recodTime) {
        // Only file-scheme URIs are accepted. The extension check is made against the whole URI
        // string, and the file must exist.
        if (account == null || user == null || uri == null || !ResourceUtils.isFileScheme(uri)) {
            return false;
        }
        // A .tmp file goes through PCM-to-MP3 conversion before upload, and an .mp3 file is
        // uploaded directly. Any other extension, or a missing file, returns false.
        if (uri.toString().endsWith(".tmp") && FileUtils.checkFile(new File(uri.getPath()))) {
            return sendPCMVoiceMessageToUser(account, user, uri, recodTime);
        } else if (uri.toString().endsWith(".mp3") && FileUtils.checkFile(new File(uri.getPath()))) {
            return sendMP3VoiceMessageToUser(account, user, uri, recodTime);
        }
        return false;
    }

    /**
     * Converts a recorded file to MP3, uploads it and sends it. This public entry point does not
     * check the extension or that the file exists, which sendVoiceMessageToUser does before
     * calling it.
     */
    public boolean sendPCMVoiceMessageToUser(final Account account, final UserBean user, final Uri uri, final long recodTime) {
        if (account == null || user == null || uri == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                final File voiceFile = new File(uri.getPath());
                final MessageModel messageModel = new MessageModel();
                messageModel.setFlag(System.nanoTime());
                messageModel.setUser("ME");
                messageModel.setIsSend(1);
                messageModel.setTargetType(1);
                messageModel.setStatus(4);
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(3);
                // The attachment first points at the unconverted source file, and is replaced with
                // the MP3 URI once the conversion has finished.
                messageModel.setAttachment(uri.toString());
                messageModel.setTargetId(user.uid);
                try {
                    JSONObject json = new JSONObject();
                    // recodTime is divided by 1000 using integer division and stored as a string,
                    // so 5400 becomes "5". resendMessage multiplies this back to 5000, which means
                    // the fractional part is lost.
                    json.put("time", String.valueOf(recodTime / 1000));
                    messageModel.setMsg(json.toString());
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                    } else {
                        EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));
                        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, user.uid);
                        if (chat == null) {
                            chat = new ChatModel();
                            chat.setChaterType(1);
                            chat.setChaterId(user.uid);
                        }
                        chat.setChaterName(user.getDisplayName());
                        chat.setChaterIcon(user.getIcon());
                        chat.setChaterBody(user.toJsonString());
                        chat.setChaterType(messageModel.getTargetType());
                        chat.setLastMsg(messageModel.toJsonString());
                        chat.setTime(messageModel.getTime());
                        if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                            sendFail(account, messageModel, new ClientException("saveChat error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                            // Conversion and the upload start run on the IO queue, after the
                            // record and chat row have been written.
                            runToAsyncCommandQueueWithIO(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The MP3 is written into the same directory, named with
                                        // Helper.getFileNameNoExtension of the source name
                                        // followed by ".mp3".
                                        final File uploadFile = new File(voiceFile.getParentFile(), Helper.getFileNameNoExtension(voiceFile.getName()) + ".mp3");
                                        // Any existing file with the target name is removed before
                                        // conversion writes to it.
                                        uploadFile.delete();
                                        AudioRecorder.converToMp3(voiceFile, uploadFile);
                                        voiceFile.delete();
                                        messageModel.setAttachment(Uri.fromFile(uploadFile).toString());
                                        account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                        messageModel.reloadVoiceMessageBean();
                                        EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                                        // The upload only starts if the converted file exists;
                                        // otherwise the message fails with "attachment error".
                                        if (FileUtils.checkFile(uploadFile)) {
                                            // Upload type 2 is used for voice. No flag or progress
                                            // listener is passed, so no ChatAttachmentUploadEvent
                                            // is posted for voice messages.
                                            UploadController.getInstance().uploadFile(account, 2, 1, uploadFile.getAbsolutePath(), new Listener<UploadFileResultBean>() {
                                                @Override
                                                public void onNext(Controller controller, final UploadFileResultBean result) {
                                                    runToAsyncCommandQueueWithDB(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // The remote URL is kept in attachmentBackUp next to
                                                                // the local MP3 URI, then sent as the socket
                                                                // attachment.
                                                                messageModel.setAttachmentBackUp(result.url);
                                                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                                                SendMessageRequestBody sendMessageBean = new SendMessageRequestBody();
                                                                sendMessageBean.flag = messageModel.getFlag();
                                                                sendMessageBean.msgtype = messageModel.getTargetType();
                                                                sendMessageBean.targetid = messageModel.getTargetId();
                                                                sendMessageBean.type = messageModel.getType();
                                                                sendMessageBean.content = messageModel.getMsg();
                                                                sendMessageBean.attachment = result.url;
                                                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(sendMessageBean);
                                                                MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), socketMessage);
                                                            } catch (ClientException e) {
                                                                sendFail(account, messageModel, e);
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(Controller controller, ClientException error) {
                                                    sendFail(account, messageModel, error);
                                                }
                                            });
                                        } else {
                                            sendFail(account, messageModel, new ClientException("attachment error"));
                                        }
                                    } catch (ClientException e) {
                                        sendFail(account, messageModel, e);
                                    } catch (Exception e) {
                                        sendFail(account, messageModel, new ClientException(e));
                                    }
                                }
                            });
                        }
                    }
                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * 发送声音给用户，MP3
     *
     * @param account
     * @param user
     * @param attachmentUri
     * @param recodTime
     * @return
     */
    public boolean sendMP3VoiceMessageToUser(final Account account, final UserBean user, final Uri attachmentUri, final long recodTime) {
        // Sends an existing MP3 file. Unlike the PCM path there is no conversion step, and the
        // upload starts directly from the DB-queue task.
        if (account == null || user == null || attachmentUri == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                final MessageModel messageModel = new MessageModel();
                messageModel.setFlag(System.nanoTime());
                messageModel.setUser("ME");
                messageModel.setIsSend(1);
                messageModel.setTargetType(1);
                messageModel.setStatus(4);
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(3);
                // The record's attachment stays the caller's URI; only attachmentBackUp changes,
                // once the upload returns.
                messageModel.setAttachment(attachmentUri.toString());
                messageModel.setTargetId(user.uid);
                try {
                    JSONObject json = new JSONObject();
                    // The same whole-seconds conversion as the PCM path: 12999 becomes "12".
                    json.put("time", String.valueOf(recodTime / 1000));
                    messageModel.setMsg(json.toString());
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                    } else {
                        EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));
                        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, user.uid);
                        if (chat == null) {
                            chat = new ChatModel();
                            chat.setChaterType(1);
                            chat.setChaterId(user.uid);
                        }
                        chat.setChaterName(user.getDisplayName());
                        chat.setChaterIcon(user.getIcon());
                        chat.setChaterBody(user.toJsonString());
                        chat.setChaterType(messageModel.getTargetType());
                        chat.setLastMsg(messageModel.toJsonString());
                        chat.setTime(messageModel.getTime());
                        if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                            sendFail(account, messageModel, new ClientException("saveChat error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                            // The upload reads the file at the URI's path. The file's existence is
                            // checked by sendVoiceMessageToUser, not here.
                            final File uploadFile = new File(attachmentUri.getPath());
                            UploadController.getInstance().uploadFile(account, 2, 1, uploadFile.getAbsolutePath(), new Listener<UploadFileResultBean>() {
                                @Override
                                public void onNext(Controller controller, final UploadFileResultBean result) {
                                    runToAsyncCommandQueueWithDB(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The success callback moves back to the DB queue,
                                                // stores the remote URL and then sends, as in the
                                                // PCM path.
                                                messageModel.setAttachmentBackUp(result.url);
                                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                                SendMessageRequestBody sendMessageBean = new SendMessageRequestBody();
                                                sendMessageBean.flag = messageModel.getFlag();
                                                sendMessageBean.msgtype = messageModel.getTargetType();
                                                sendMessageBean.targetid = messageModel.getTargetId();
                                                sendMessageBean.type = messageModel.getType();
                                                sendMessageBean.content = messageModel.getMsg();
                                                sendMessageBean.attachment = result.url;
                                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(sendMessageBean);
                                                MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), socketMessage);
                                            } catch (ClientException e) {
                                                sendFail(account, messageModel, e);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    sendFail(account, messageModel, error);
                                }
                            });
                        }
                    }
                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * 发送视频给用户
     *
     * @param account
     * @param user
     * @param videoUri
     * @param thumbUri
     * @return
     */
    public boolean sendVideoMessageToUser(final Account account, final UserBean user, final Uri videoUri, final Uri thumbUri) {
        // Dispatches on the scheme. A local file must exist and end in ".mp4"; any other local
        // file returns false. thumbUri is only used on the http path.
        if (account == null || user == null || videoUri == null) {
            return false;
        }
        boolean sendSuccess = false;
        if (ResourceUtils.isFileScheme(videoUri) && FileUtils.checkFile(new File(videoUri.getPath()))) {
            if (videoUri.toString().endsWith(".mp4")) {
                // The local path creates and uploads its own thumbnail, so a thumbUri passed by
                // the caller is ignored here.
                sendSuccess = sendMP4VideoMessageToUser(account, user, videoUri);
            }
        } else if (ResourceUtils.isHttpScheme(videoUri)) {
            sendSuccess = sendHttpVideoMessageToUser(account, user, videoUri, thumbUri);
        }
        return sendSuccess;
    }

    /**
     * 发送MP4格式视频
     *
     * @param account
     * @param user
     * @param uri
     * @return
     */
    private boolean sendMP4VideoMessageToUser(final Account account, final UserBean user, final Uri uri) {
        // Sends a local MP4. The record is saved, a thumbnail is made, the video is uploaded, the
        // thumbnail is uploaded, and then the socket message is sent. Upload progress is split
        // evenly across the two uploads.
        if (account == null || user == null || uri == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                final MessageModel messageModel = new MessageModel();
                messageModel.setFlag(System.nanoTime());
                messageModel.setUser("ME");
                messageModel.setIsSend(1);
                messageModel.setTargetType(1);
                messageModel.setStatus(4);
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(4);
                messageModel.setTargetId(user.uid);
                try {
                    Map<String, Object> jsonMap = new ArrayMap<>();
                    // The provisional msg holds the caller's URI string as "url", which lets the
                    // conversation view show the message before any upload starts.
                    jsonMap.put("url", uri.toString());
                    messageModel.setMsg(GsonUtils.getInstance().parseIfNull(jsonMap));
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                    } else {
                        EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));
                        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, user.uid);
                        if (chat == null) {
                            chat = new ChatModel();
                            chat.setChaterType(1);
                            chat.setChaterId(user.uid);
                        }
                        chat.setChaterName(user.getDisplayName());
                        chat.setChaterIcon(user.getIcon());
                        chat.setChaterBody(user.toJsonString());
                        chat.setChaterType(messageModel.getTargetType());
                        chat.setLastMsg(messageModel.toJsonString());
                        chat.setTime(messageModel.getTime());
                        if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                            sendFail(account, messageModel, new ClientException("saveChat error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                            //处理附件
                            final File videoFile = new File(uri.getPath());
                            // The thumbnail goes into the account's image-process cache directory,
                            // named with System.nanoTime() and ".jpg".
                            final File thumbTmpFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");
                            //优先使用FFmpeg
                            if (!FFmpegUtils.captureThumbnail(videoFile, thumbTmpFile, "320x240")) {
                                final Bitmap bitmap = BitmapUtils.getVideoThumbnail(videoFile.getAbsolutePath(), 320, 240);
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    // The fallback bitmap is saved to the thumbnail file and
                                    // recycled at once, since it is not needed afterwards.
                                    BitmapUtils.saveBitmap(thumbTmpFile, bitmap);
                                    bitmap.recycle();
                                }
                            }

                            Map<String, Object> fileJsonMap = new ArrayMap<>();
                            // "url" is rewritten as Uri.fromFile of the video, the local thumbnail
                            // becomes the attachment, and reloadVideoMessageBean re-parses the row
                            // before listeners are told of the update.
                            fileJsonMap.put("url", Uri.fromFile(videoFile).toString());
                            messageModel.setMsg(GsonUtils.getInstance().parseIfNull(fileJsonMap));
                            messageModel.setAttachment(Uri.fromFile(thumbTmpFile).toString());
                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                            messageModel.reloadVideoMessageBean();
                            EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                            // The video is uploaded first with type 3, and the thumbnail upload
                            // only starts inside its success callback.
                            UploadController.getInstance().uploadFile(account, 3, 1, videoFile.getAbsolutePath(), messageModel.getFlag(), new Listener<UploadFileResultBean>() {
                                @Override
                                public void onNext(Controller controller, final UploadFileResultBean videoUrl) {
                                    // Whether a thumbnail exists is checked only once the video
                                    // upload has succeeded. That decides between uploading the
                                    // thumbnail and sending without one.
                                    if (FileUtils.checkFile(thumbTmpFile)) {
                                        // The thumbnail is uploaded with type 1, the same type
                                        // used for images.
                                        UploadController.getInstance().uploadFile(account, 1, 1, thumbTmpFile.getAbsolutePath(), messageModel.getFlag(), new Listener<UploadFileResultBean>() {
                                            @Override
                                            public void onNext(Controller controller, final UploadFileResultBean thumbUrl) {
                                                runToAsyncCommandQueueWithDB(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // The stored msg keeps the local "url" and adds the
                                                            // remote "urlBackup". The remote thumbnail goes into
                                                            // attachmentBackUp, while attachment keeps the local
                                                            // thumbnail.
                                                            Map<String, Object> jsonMap = new ArrayMap<>();
                                                            jsonMap.put("url", Uri.fromFile(videoFile).toString());
                                                            jsonMap.put("urlBackup", videoUrl.url);
                                                            messageModel.setMsg(GsonUtils.getInstance().parseIfNull(jsonMap));
                                                            messageModel.setAttachmentBackUp(thumbUrl.url);
                                                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                                            //设置附件上传完成
                                                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatAttachmentUploadEvent(1, user.uid, messageModel.getFlag(), 1.0f));
                                                            // The socket content carries only the remote video
                                                            // URL, and the remote thumbnail URL is the
                                                            // attachment.
                                                            Map<String, Object> jsonMapContent = new ArrayMap<>();
                                                            jsonMapContent.put("url", videoUrl.url);
                                                            SendMessageRequestBody sendMessageBean = new SendMessageRequestBody();
                                                            sendMessageBean.flag = messageModel.getFlag();
                                                            sendMessageBean.msgtype = messageModel.getTargetType();
                                                            sendMessageBean.targetid = messageModel.getTargetId();
                                                            sendMessageBean.type = messageModel.getType();
                                                            sendMessageBean.content = jsonMapContent;
                                                            sendMessageBean.attachment = thumbUrl.url;
                                                            SocketMessage socketMessage = SocketMessage.getSendRequestMessage(sendMessageBean);
                                                            MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), socketMessage);
                                                        } catch (ClientException e) {
                                                            sendFail(account, messageModel, e);
                                                        } catch (Exception e) {
                                                            sendFail(account, messageModel, new ClientException(e));
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(Controller controller, ClientException error) {
                                                sendFail(account, messageModel, error);
                                            }
                                        }, new ProgressListener() {
                                            @Override
                                            public void onProgress(Controller controller, float progress) {
                                                // Thumbnail progress is mapped onto the second half
                                                // of the bar: progress / 2 + 0.5, so 0.6 is shown as
                                                // 0.8.
                                                EventBusUtil.getInstance().getMessageEventBus().post(new ChatAttachmentUploadEvent(1, user.uid, messageModel.getFlag(), progress / 2 + 0.5f));
                                            }
                                        });
                                    } else {
                                        runToAsyncCommandQueueWithDB(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Without a thumbnail, the stored local url and the
                                                    // thumbnail backup are both set to empty strings,
                                                    // and the message is sent with an empty attachment.
                                                    Map<String, Object> jsonMap = new ArrayMap<>();
                                                    jsonMap.put("url", "");
                                                    jsonMap.put("urlBackup", videoUrl.url);
                                                    messageModel.setMsg(GsonUtils.getInstance().parseIfNull(jsonMap));
                                                    messageModel.setAttachmentBackUp("");
                                                    account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                                    //设置附件上传完成
                                                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatAttachmentUploadEvent(1, user.uid, messageModel.getFlag(), 1.0f));
                                                    Map<String, Object> jsonMapContent = new ArrayMap<>();
                                                    jsonMapContent.put("url", videoUrl.url);
                                                    SendMessageRequestBody sendMessageBean = new SendMessageRequestBody();
                                                    sendMessageBean.flag = messageModel.getFlag();
                                                    sendMessageBean.msgtype = messageModel.getTargetType();
                                                    sendMessageBean.targetid = messageModel.getTargetId();
                                                    sendMessageBean.type = messageModel.getType();
                                                    sendMessageBean.content = jsonMapContent;
                                                    sendMessageBean.attachment = "";
                                                    SocketMessage socketMessage = SocketMessage.getSendRequestMessage(sendMessageBean);
                                                    MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), socketMessage);
                                                } catch (ClientException e) {
                                                    sendFail(account, messageModel, e);
                                                } catch (Exception e) {
                                                    sendFail(account, messageModel, new ClientException(e));
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    sendFail(account, messageModel, error);
                                }
                            }, new ProgressListener() {
                                @Override
                                public void onProgress(Controller controller, float progress) {
                                    // Video progress is mapped onto the first half of the bar:
                                    // progress / 2, so 0.6 is shown as 0.3 and a finished video
                                    // upload reaches 0.5.
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatAttachmentUploadEvent(1, user.uid, messageModel.getFlag(), progress / 2));
                                }
                            });
                        }
                    }
                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * 发送服务器的视频地址
     *
     * @param account
     * @param user
     * @param videoUri
     * @return
     */
    private boolean sendHttpVideoMessageToUser(final Account account, final UserBean user, final Uri videoUri, final Uri thumbUri) {
        // Sends a video that is already on a server. There is no upload, so completion is posted
        // right away and the socket message follows in the same DB-queue task.
        if (account == null || user == null || videoUri == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                final long flag = System.nanoTime();
                final MessageModel messageModel = new MessageModel();
                messageModel.setFlag(flag);
                messageModel.setUser("ME");
                messageModel.setIsSend(1);
                messageModel.setTargetType(1);
                messageModel.setStatus(4);
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(4);
                messageModel.setTargetId(user.uid);
                // The thumbnail is only stored when it is an http URL; otherwise both attachment
                // fields stay unset and the socket attachment is whatever getAttachment returns.
                if (ResourceUtils.isHttpScheme(thumbUri)) {
                    messageModel.setAttachment(thumbUri.toString());
                    messageModel.setAttachmentBackUp(thumbUri.toString());
                }
                try {
                    Map<String, Object> jsonMap = new ArrayMap<>();
                    jsonMap.put("url", videoUri.toString());
                    // The same remote URL fills both "url" and "urlBackup", and this map is reused
                    // as the socket content.
                    jsonMap.put("urlBackup", videoUri.toString());
                    messageModel.setMsg(GsonUtils.getInstance().parseIfNull(jsonMap));
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                    } else {
                        EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));
                        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, user.uid);
                        if (chat == null) {
                            chat = new ChatModel();
                            chat.setChaterType(1);
                            chat.setChaterId(user.uid);
                        }
                        chat.setChaterName(user.getDisplayName());
                        chat.setChaterIcon(user.getIcon());
                        chat.setChaterBody(user.toJsonString());
                        chat.setChaterType(messageModel.getTargetType());
                        chat.setLastMsg(messageModel.toJsonString());
                        chat.setTime(messageModel.getTime());
                        if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                            sendFail(account, messageModel, new ClientException("saveChat error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                            //设置附件上传完成
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatAttachmentUploadEvent(1, user.uid, flag, 1.0f));
                            SendMessageRequestBody sendMessageBean = new SendMessageRequestBody();
                            sendMessageBean.flag = messageModel.getFlag();
                            sendMessageBean.msgtype = messageModel.getTargetType();
                            sendMessageBean.targetid = messageModel.getTargetId();
                            sendMessageBean.type = messageModel.getType();
                            sendMessageBean.content = jsonMap;
                            sendMessageBean.attachment = messageModel.getAttachment();
                            SocketMessage socketMessage = SocketMessage.getSendRequestMessage(sendMessageBean);
                            // The local flag variable is the same value that was set on the
                            // record, so the sender and the progress event share one key.
                            MessageSenderImpl.getInstance().sendChatMessage(account, flag, socketMessage);
                        }
                    }
                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * 发送宠物卡片信息
     *
     * @param account
     * @param user
     * @param petCard
     * @return
     */
    public boolean sendPetCardMessageToUser(final Account account, final UserBean user, final PetCard petCard) {
        // Sends a pet card. The full pet JSON is stored locally, while the socket carries only the
        // pet id.
        if (account == null || user == null || petCard == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                final long flag = System.nanoTime();
                final MessageModel messageModel = new MessageModel();
                // The caller's PetCard is modified: pet.uid is overwritten with the account's uid
                // before the pet is serialized.
                petCard.pet.uid = account.getUid();
                messageModel.setFlag(flag);
                messageModel.setIsSend(1);
                messageModel.setTargetType(1);
                messageModel.setStatus(4);
                messageModel.setUser("ME");
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(7);
                // The stored msg is the whole pet JSON. updatePetCardMessagePetInfo later rewrites
                // this field for every card that refers to the same pet id.
                messageModel.setMsg(petCard.pet.toJsonString());
                messageModel.setTargetId(user.uid);
                try {
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                    } else {
                        EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));
                        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, user.uid);
                        if (chat == null) {
                            chat = new ChatModel();
                            chat.setChaterType(1);
                            chat.setChaterId(user.uid);
                        }
                        chat.setChaterName(user.getDisplayName());
                        chat.setChaterIcon(user.getIcon());
                        chat.setChaterBody(user.toJsonString());
                        chat.setChaterType(messageModel.getTargetType());
                        chat.setLastMsg(messageModel.toJsonString());
                        chat.setTime(messageModel.getTime());
                        if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                            sendFail(account, messageModel, new ClientException("saveChat error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                            Map<String, Object> jsonMap = new ArrayMap<>();
                            // Only petId goes over the socket, which is much less than the local
                            // record holds.
                            jsonMap.put("petId", petCard.pet.id);
                            SendMessageRequestBody sendMessageBean = new SendMessageRequestBody();
                            sendMessageBean.flag = messageModel.getFlag();
                            sendMessageBean.msgtype = messageModel.getTargetType();
                            sendMessageBean.targetid = messageModel.getTargetId();
                            sendMessageBean.type = messageModel.getType();
                            sendMessageBean.content = jsonMap;
                            SocketMessage socketMessage = SocketMessage.getSendRequestMessage(sendMessageBean);
                            MessageSenderImpl.getInstance().sendChatMessage(account, flag, socketMessage);
                        }
                    }
                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * 发送地图位置消息
     *
     * @param account
     * @param user
     * @param location
     * @return
     */
    public boolean sendLocationMessageToUser(final Account account, final UserBean user, final Location location) {
        // Sends a location message. The same lat, lng and address map is used both as the stored
        // msg and as the socket content.
        if (account == null || user == null || location == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                final long flag = System.nanoTime();
                final MessageModel messageModel = new MessageModel();
                messageModel.setFlag(flag);
                messageModel.setIsSend(1);
                messageModel.setTargetType(1);
                messageModel.setStatus(4);
                messageModel.setUser("ME");
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(5);
                messageModel.setTargetId(user.uid);
                Map<String, Object> jsonMap = new ArrayMap<>();
                jsonMap.put("lat", location.lat);
                jsonMap.put("lng", location.lng);
                jsonMap.put("address", location.address);
                // The map is serialized with GsonUtils.parseIfNull before saving. resendMessage
                // rebuilds a Location from this stored form.
                messageModel.setMsg(GsonUtils.getInstance().parseIfNull(jsonMap));
                try {
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                    } else {
                        EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));
                        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, user.uid);
                        if (chat == null) {
                            chat = new ChatModel();
                            chat.setChaterType(1);
                            chat.setChaterId(user.uid);
                        }
                        chat.setChaterName(user.getDisplayName());
                        chat.setChaterIcon(user.getIcon());
                        chat.setChaterBody(user.toJsonString());
                        chat.setChaterType(messageModel.getTargetType());
                        chat.setLastMsg(messageModel.toJsonString());
                        chat.setTime(messageModel.getTime());
                        if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                            sendFail(account, messageModel, new ClientException("saveChat error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                            SendMessageRequestBody sendMessageBean = new SendMessageRequestBody();
                            sendMessageBean.flag = messageModel.getFlag();
                            sendMessageBean.msgtype = messageModel.getTargetType();
                            sendMessageBean.targetid = messageModel.getTargetId();
                            sendMessageBean.type = messageModel.getType();
                            sendMessageBean.content = jsonMap;
                            SocketMessage socketMessage = SocketMessage.getSendRequestMessage(sendMessageBean);
                            MessageSenderImpl.getInstance().sendChatMessage(account, flag, socketMessage);
                        }
                    }
                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * 发送地图表情消息
     *
     * @param account
     * @param user
     * @param mapFace
     * @return
     */
    public boolean sendStickerFaceMessageToUser(final Account account, final UserBean user, final MapFace mapFace) {
        // Sends a sticker face message. The stored msg is the full MapFace JSON, and the
        // attachment is the caller-supplied attachmentUri.
        if (account == null || user == null || mapFace == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                final long flag = System.nanoTime();
                final MessageModel messageModel = new MessageModel();
                messageModel.setFlag(flag);
                messageModel.setIsSend(1);
                messageModel.setTargetType(1);
                messageModel.setStatus(4);
                messageModel.setUser("ME");
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(9);
                messageModel.setMsg(mapFace.toJsonString());
                messageModel.setAttachment(mapFace.attachmentUri);
                messageModel.setTargetId(user.uid);
                try {
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                    } else {
                        EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));
                        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, user.uid);
                        if (chat == null) {
                            chat = new ChatModel();
                            chat.setChaterType(1);
                            chat.setChaterId(user.uid);
                        }
                        chat.setChaterName(user.getDisplayName());
                        chat.setChaterIcon(user.getIcon());
                        chat.setChaterBody(user.toJsonString());
                        chat.setChaterType(messageModel.getTargetType());
                        chat.setLastMsg(messageModel.toJsonString());
                        chat.setTime(messageModel.getTime());
                        if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                            sendFail(account, messageModel, new ClientException("saveChat error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                            // The socket content carries mapsId, picId and name, and the stored
                            // attachment goes along as the socket attachment.
                            Map<String, Object> jsonMap = new ArrayMap<>();
                            jsonMap.put("mapsId", mapFace.mapsId);
                            jsonMap.put("picId", mapFace.picId);
                            jsonMap.put("name", mapFace.name);
                            SendMessageRequestBody sendMessageBean = new SendMessageRequestBody();
                            sendMessageBean.flag = messageModel.getFlag();
                            sendMessageBean.msgtype = messageModel.getTargetType();
                            sendMessageBean.attachment = messageModel.getAttachment();
                            sendMessageBean.targetid = messageModel.getTargetId();
                            sendMessageBean.type = messageModel.getType();
                            sendMessageBean.content = jsonMap;
                            SocketMessage socketMessage = SocketMessage.getSendRequestMessage(sendMessageBean);
                            MessageSenderImpl.getInstance().sendChatMessage(account, flag, socketMessage);
                        }
                    }
                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * 本地插入礼物信息
     *
     * @param account
     * @param user
     * @param GiftBean
     * @param sendGiftCount 赠送礼物的数目
     * @return
     */
    public boolean insertGiftMessageToDB(final Account account, final UserBean user, final GiftBean GiftBean, final int sendGiftCount) {
        // Inserts a gift record into the local database and updates the chat row, but sends
        // nothing over the socket.
        if (account == null || user == null || GiftBean == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                final long flag = System.nanoTime();
                final MessageModel messageModel = new MessageModel();
                messageModel.setFlag(flag);
                messageModel.setIsSend(1);
                messageModel.setTargetType(1);
                // Status 1 is used here instead of the 4 used by real sends, so
                // resetSendingMessageStatus never turns a gift row into a failure.
                messageModel.setStatus(1);
                messageModel.setUser("ME");
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(11);
                // The gift id, name, charm value and icon come from the GiftBean; the count comes
                // from sendGiftCount rather than from the bean.
                GiftMessage giftMessage = new GiftMessage();
                giftMessage.giftId = GiftBean.giftId;
                giftMessage.giftName = GiftBean.giftName;
                giftMessage.giftCount = sendGiftCount;
                giftMessage.charmValue = GiftBean.charmValue;
                giftMessage.icon = GiftBean.icon;
                messageModel.setMsg(giftMessage.toJsonString());
                messageModel.setTargetId(user.uid);
                try {
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                    } else {
                        EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));
                        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, user.uid);
                        if (chat == null) {
                            chat = new ChatModel();
                            chat.setChaterType(1);
                            chat.setChaterId(user.uid);
                        }
                        chat.setChaterName(user.getDisplayName());
                        chat.setChaterIcon(user.getIcon());
                        chat.setChaterBody(user.toJsonString());
                        chat.setChaterType(messageModel.getTargetType());
                        chat.setLastMsg(messageModel.toJsonString());
                        chat.setTime(messageModel.getTime());
                        if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                            sendFail(account, messageModel, new ClientException("saveChat error"));
                        } else {
                            // The task ends after the chat row update. There is no
                            // MessageSenderImpl call here.
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                        }
                    }
                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    //---------------------------------------------------------------------------下载音频功能------------------------------------------------------------//
    public Controller downloadVoiceMessage(final Account account, final MessageModel messageModel, Listener<File> listener) {
        // Downloads a voice attachment into the cache file that the video cache proxy assigns to
        // its URL. The data goes into a ".tmp" sibling first and is renamed into place on success,
        // with progress and outcome reported through the returned Controller.
        final Controller controller = new Controller(account, listener);
        VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
        if (voiceMessage == null) {
            // When the voice bean cannot be parsed, start and error are both called synchronously,
            // before the controller has even been returned to the caller.
            callStart(controller);
            callError(controller, new ClientException(PetStringUtil.getString(dravidor.client.android.controller.R.string.pet_text_2281)));
        } else {
            final String url = voiceMessage.voiceUri.toString();
            final File videoCacheFile = BaseApplication.appLike.getVideoCacheProxy().getCacheFile(url);
            // The temporary file sits next to the cache file, named as the cache file name plus
            // ".tmp", so a cache file X downloads into X.tmp.
            final File videoCacheTmpFile = new File(videoCacheFile.getParentFile(), videoCacheFile.getName() + ".tmp");
            // Both files are deleted before the download starts, so no partial or stale copy is
            // reused.
            videoCacheFile.delete();
            videoCacheTmpFile.delete();
            DownloadController.getInstance().download(url, videoCacheTmpFile, new DownloadController.BaseDownloadListener() {
                @Override
                public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // callStart is only made when the download reports pending.
                    callStart(controller);
                }

                @Override
                public void completed(BaseDownloadTask task) {
                    // The target is deleted before the rename, and only a successful rename counts
                    // as success. A failed rename removes both files and reports an error.
                    videoCacheFile.delete();
                    if (videoCacheTmpFile.renameTo(videoCacheFile)) {
                        // An UpdateMessageEvent is posted in every outcome, so the view can
                        // refresh the voice message whether or not the download worked.
                        EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                        callNext(controller, videoCacheFile);
                        callComplete(controller);
                    } else {
                        videoCacheFile.delete();
                        videoCacheTmpFile.delete();
                        EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                        callError(controller, new ClientException(PetStringUtil.getString(dravidor.client.android.controller.R.string.pet_text_2281)));
                    }
                }

                @Override
                public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // A pause is treated as a failure: both files are removed and an error is
                    // reported.
                    videoCacheFile.delete();
                    videoCacheTmpFile.delete();
                    EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                    callError(controller, new ClientException(PetStringUtil.getString(dravidor.client.android.controller.R.string.pet_text_2281)));
                }

                @Override
                public void error(BaseDownloadTask task, Throwable e) {
                    videoCacheFile.delete();
                    videoCacheTmpFile.delete();
                    EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                    callError(controller, new ClientException(PetStringUtil.getString(dravidor.client.android.controller.R.string.pet_text_2281)));
                }

                @Override
                public void warn(BaseDownloadTask task) {
                    // A warn callback reports an error but leaves any files in place, unlike the
                    // paused and error callbacks.
                    EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                    callError(controller, new ClientException(PetStringUtil.getString(dravidor.client.android.controller.R.string.pet_text_2281)));
                }
            });
        }
        return controller;
    }

    /**
     * Loads one page of messages for the target type 1 chat with targetUser, using offset and
     * limit. A null result, or a ClientException, becomes an error with an empty message.
     */
    public Controller getMessagesForUser(final Account account, final UserBean targetUser, final int offset, final int limit, Listener<List<MessageModel>> listener) {
        final Controller controller = new Controller(account, listener);
        // callStart runs on the caller's thread before the query is queued, while next, complete
        // or error arrive later from the DB queue.
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MessageModel> messagesResult = account.getDBStoreManager().getMessageDBStore().getMessages(1, targetUser.uid, offset, limit);
                    if (messagesResult != null) {
                        callNext(controller, messagesResult);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Looks up a single received message through getReceiveMessageWithSomeArgs, passing target
     * type 1, the user's uid, message type 3 (voice), the given id and 0. When nothing matches,
     * the result is an error.
     */
    public Controller getUnReadVoiceMessageForUser(final Account account, final UserBean targetUser, final long id, Listener<MessageModel> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getReceiveMessageWithSomeArgs(1, targetUser.uid, 3, id, 0);
                    if (messageModel != null) {
                        callNext(controller, messageModel);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Calls setMessageForUserWithTag1 on the given message id with the value 1. Success is only
     * reported when a listener was supplied.
     */
    public Controller setReadedVoiceMessageForUser(final Account account, final UserBean targetUser, final long targetMessageId, final Listener<MessageModel> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    account.getDBStoreManager().getMessageDBStore().setMessageForUserWithTag1(targetMessageId, 1);
                    // When no listener is supplied, the update still runs, but neither next nor
                    // complete is called.
                    if (listener != null) {
                        callNext(controller, true);
                        callComplete(controller);
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Turns every outgoing row still marked 4, and then every row marked 0, into failures with
     * status -1. An UpdateMessageEvent is posted per row and one ChatRecordChangeEvent at the end.
     */
    public Controller resetSendingMessageStatus(final Account account, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    // getSendMessagesWithStatus(4) selects rows in the status that every send
                    // starts with, so any send that never reached a final status is marked failed
                    // here.
                    List<MessageModel> messageModels = account.getDBStoreManager().getMessageDBStore().getSendMessagesWithStatus(4);
                    for (MessageModel messageModel : messageModels) {
                        if (messageModel != null) {
                            messageModel.setStatus(-1);
                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                            EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                        }
                    }
                    //把上传失败的也设置为失败
                    messageModels = account.getDBStoreManager().getMessageDBStore().getSendMessagesWithStatus(0);
                    // The second pass handles rows with status 0 in the same way as the first
                    // pass.
                    for (MessageModel messageModel : messageModels) {
                        if (messageModel != null) {
                            messageModel.setStatus(-1);
                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                            EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                        }
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Rewrites the stored msg of every pet card message for pet.id with the new pet JSON, so
     * existing cards show the latest details. The result is true if any rows were updated and
     * false if there were none.
     */
    public Controller updatePetCardMessagePetInfo(final Account account, final PetBean pet, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MessageModel> messageModels = account.getDBStoreManager().getMessageDBStore().getPetCardMessageByPet(pet.id);
                    // Having no matching cards is not an error; the listener receives false.
                    if (messageModels == null || messageModels.isEmpty()) {
                        callNext(controller, false);
                        callComplete(controller);
                    } else {
                        for (MessageModel messageModel : messageModels) {
                            messageModel.setMsg(pet.toJsonString());
                        }
                        // All changed rows are written in one updateMessages call, and no
                        // event-bus event is posted.
                        account.getDBStoreManager().getMessageDBStore().updateMessages(messageModels);
                        callNext(controller, true);
                        callComplete(controller);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }

    /**
     * Deletes one message by model id. If it was the chat row's last message, the last message is
     * recomputed; an empty history instead leaves an empty last message with the current device
     * time.
     */
    public Controller deleteMessageById(final Account account, final int targetType, final long targetId, final long id, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    account.getDBStoreManager().getMessageDBStore().deleteMessageByModelId(id);
                    final ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(targetType, targetId);
                    // The chat row is only touched when its cached last message is exactly the
                    // deleted id; deleting older messages leaves it as it was.
                    if (chatModel != null && chatModel.getMessageModel() != null && chatModel.getMessageModel().getIdValue() == id) {
                        // The new last message comes from getLastMessage, which runs after the
                        // delete, so the deleted row cannot be chosen.
                        MessageModel lastMessageModel = account.getDBStoreManager().getMessageDBStore().getLastMessage(targetType, targetId);
                        if (lastMessageModel != null) {
                            chatModel.setLastMsg(lastMessageModel.toJsonString());
                            chatModel.setTime(lastMessageModel.getTime());
                        } else {
                            chatModel.setLastMsg("");
                            chatModel.setTime(System.currentTimeMillis());
                        }
                        account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
                    }
                    // The listener is called before ChatRecordChangeEvent is posted.
                    callNext(controller, true);
                    callComplete(controller);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Deletes the whole conversation with a target. The chat row is kept but its last message is
     * cleared, and ClearUserMessageEvent and ChatRecordChangeEvent are posted.
     */
    public Controller deleteMessagesByTarget(final Account account, final int targetType, final long targetId, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    account.getDBStoreManager().getMessageDBStore().deleteMessagesByTarget(targetType, targetId);
                    final ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(targetType, targetId);
                    // The chat row is only updated when it currently has a last message. Its time
                    // is set to the device's current time, not the server time.
                    if (chatModel != null && chatModel.getMessageModel() != null) {
                        chatModel.setLastMsg("");
                        chatModel.setTime(System.currentTimeMillis());
                        account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new ClearUserMessageEvent(targetType, targetId));
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Adds up one total unread count from several sources: all unread messages, the counter on the
     * chat row (type 0, id -999), the counter on the chat row (type 0, id -1000), and unread
     * notices minus unread news.
     */
    public Controller getUnReadedCount(final Account account, final Listener<Long> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    long count = 0;
                    count += account.getDBStoreManager().getMessageDBStore().getAllUnReadedCount();
                    // The counter is read from the chat row if it exists and has a count body.
                    // Otherwise the count saved in ChatPreferencesStore is used, and if that is
                    // also absent nothing is added.
                    ChatModel commentChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -999L);
                    if (commentChatModel != null && commentChatModel.getReceiveUnReadMessageCountRequestBody() != null) {
                        count += commentChatModel.getReceiveUnReadMessageCountRequestBody().num;
                    } else {
                        ReceiveUnReadMessageCountRequestBody comment = ChatPreferencesStore.getUnReadCommentCountBean(account);
                        if (comment != null) {
                            count += comment.num;
                        }
                    }

                    // The same chat-row-then-preferences fallback is applied to the row with id
                    // -1000, which setReadedLikeSync resets.
                    ChatModel likeChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -1000L);
                    if (likeChatModel != null && likeChatModel.getReceiveUnReadMessageCountRequestBody() != null) {
                        count += likeChatModel.getReceiveUnReadMessageCountRequestBody().num;
                    } else {
                        ReceiveUnReadMessageCountRequestBody like = ChatPreferencesStore.getUnReadLikeCountBean(account);
                        if (like != null) {
                            count += like.num;
                        }
                    }
                    long noticeUnReadCount = account.getDBStoreManager().getMessageDBStore().getUnReadedNoticeCount();
                    long newsCount = account.getDBStoreManager().getMessageDBStore().getNewsUnReadedCount();
                    // News unread is subtracted from the notice count. For example, 3 unread
                    // messages, 2 and 1 from the two counters, 5 unread notices and 4 unread news
                    // give 3 + 2 + 1 + (5 - 4) = 7.
                    count += noticeUnReadCount - newsCount;
                    callNext(controller, count);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Returns the unread count for a single target. The argument order passed to the store is
     * (targetId, targetType).
     */
    public Controller getUnReadedCount(final Account account, final long targetId, final int targetType, final Listener<Long> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    long count = account.getDBStoreManager().getMessageDBStore().getUnReadedCountWithTarget(targetId, targetType);
                    callNext(controller, count);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Returns all unread messages minus unread news; for example, 10 unread with 3 of them news
     * gives 7.
     */
    public Controller getUnReadedCountNotIncludeNews(final Account account, final Listener<Long> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    long count = account.getDBStoreManager().getMessageDBStore().getAllUnReadedCount();
                    long newsCount = account.getDBStoreManager().getMessageDBStore().getNewsUnReadedCount();
                    callNext(controller, count - newsCount);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Marks one message read by its model id. A false result from the store is reported as an
     * error, and ChatRecordChangeEvent is posted only on success.
     */
    public Controller setReadedWithId(final Account account, final long id, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    if (account.getDBStoreManager().getMessageDBStore().setReadedWithModelId(id)) {
                        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                        callNext(controller, true);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Marks every message read, then every notice, then resets both counter rows. Failure of
     * either of the first two steps stops the chain with an error.
     */
    public Controller setReadedAll(final Account account, final int type, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    if (account.getDBStoreManager().getMessageDBStore().setReadedForAll()) {
                        if (account.getDBStoreManager().getMessageDBStore().setNoticeAllReaded()) {
                            // The boolean results of the two counter resets are not checked, so
                            // the listener can get true even if one of them failed.
                            setReadedLikeSync(account);
                            setReadedCommentSync(account);
                            // This event is created with the argument 0, unlike the no-argument
                            // ChatRecordChangeEvent used elsewhere in this class.
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent(0));
                            callNext(controller, true);
                            callComplete(controller);
                        } else {
                            callError(controller, new ClientException(""));
                        }
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Marks every message in one conversation, given by target type and id, as read. Success
     * depends on the store's boolean result.
     */
    public Controller setReadedAllMessage(final Account account, final int targetType, final long targetId, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    if (account.getDBStoreManager().getMessageDBStore().setReadedWithTarget(targetType, targetId)) {
                        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                        callNext(controller, true);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Marks read each conversation in the list, using target type 1 and each chat's chater id.
     * Null entries are skipped.
     */
    public Controller setReadedUnAttention(final Account account, final List<ChatModel> unAttentionChats, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ChatModel chatModel : unAttentionChats) {
                        if (chatModel != null) {
                            // The per-chat result is not checked, so the listener gets true
                            // whenever the loop finishes without a ClientException.
                            account.getDBStoreManager().getMessageDBStore().setReadedWithTarget(1, chatModel.getChaterId());
                        }
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Queued wrapper around setReadedLikeSync that turns its boolean into a next-and-complete pair
     * or an error.
     */
    public Controller setReadedLike(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                if (setReadedLikeSync(account)) {
                    callNext(controller, true);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Resets the counter kept on the chat row (type 0, id -1000), or clears the counter saved in
     * preferences when that row does not exist. It runs synchronously, so callers must already be
     * on the DB queue.
     */
    private boolean setReadedLikeSync(Account account) {
        try {
            ChatModel chatRecordedLike = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -1000L);
            if (chatRecordedLike != null) {
                ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody = chatRecordedLike.getReceiveUnReadMessageCountRequestBody();
                if (receiveUnReadMessageCountRequestBody != null) {
                    // Setting num to 0 and storing the count body as the chat's last message is
                    // what makes getUnReadedCount read zero from this row afterwards.
                    receiveUnReadMessageCountRequestBody.num = 0;
                    chatRecordedLike.setLastMsg(receiveUnReadMessageCountRequestBody.toJsonString());
                    // The chat time becomes the count body's createTime, so resetting the counter
                    // does not move the chat to a new position by time.
                    chatRecordedLike.setTime(receiveUnReadMessageCountRequestBody.createTime);
                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatRecordedLike);
                }
            } else {
                // Without a chat row, getUnReadedCount falls back to the preferences bean, so that
                // bean is cleared instead.
                ChatPreferencesStore.clearUnReadLikeCountBean(account);
            }
            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
            return true;
        } catch (ClientException e) {
        }
        // False is returned only when a ClientException was thrown. A chat row with a null count
        // body is left alone and still returns true.
        return false;
    }

    /**
     * Queued wrapper around setReadedCommentSync with the same result handling as setReadedLike.
     */
    public Controller setReadedComment(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                if (setReadedCommentSync(account)) {
                    callNext(controller, true);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Mirrors setReadedLikeSync for the chat row (type 0, id -999) and its preferences fallback,
     * which are the two sources getUnReadedCount reads for that counter.
     */
    private boolean setReadedCommentSync(Account account) {
        try {
            ChatModel chatRecordComment = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -999L);
            if (chatRecordComment != null) {
                ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody = chatRecordComment.getReceiveUnReadMessageCountRequestBody();
                if (receiveUnReadMessageCountRequestBody != null) {
                    receiveUnReadMessageCountRequestBody.num = 0;
                    chatRecordComment.setLastMsg(receiveUnReadMessageCountRequestBody.toJsonString());
                    chatRecordComment.setTime(receiveUnReadMessageCountRequestBody.createTime);
                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatRecordComment);
                }
            } else {
                ChatPreferencesStore.clearUnReadCommentCountBean(account);
            }
            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
            return true;
        } catch (ClientException e) {
        }
        return false;
    }

    /**
     * Loads all notices. There is no try block here; only a null result from the store becomes an
     * error.
     */
    public Controller getNotices(final Account account, Listener<List<NoticeModel>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                List<NoticeModel> result = account.getDBStoreManager().getMessageDBStore().getNotices();
                if (result != null) {
                    callNext(controller, result);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException("获取失败"));
                }
            }
        });
        return controller;
    }

    /**
     * Marks all notices read. The store's false result becomes an error, and ChatRecordChangeEvent
     * is posted only on success.
     */
    public Controller setNoticeAllReaded(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    if (account.getDBStoreManager().getMessageDBStore().setNoticeAllReaded()) {
                        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                        callNext(controller, true);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Compresses the image into the account's image-process cache directory with ImageCompress at
     * gear 3, synchronously. A null result is turned into a ClientException, so callers never
     * receive null.
     */
    private File getSampleImageFile(Account account, String imageFilePath) throws ClientException {
        File file = ImageCompress.get(account.getFileStoreManager().getImageProcessCacheDir())
                .load(new File(imageFilePath))
                .putGear(3)
                .launchSync();
        if (file == null) {
            throw new ClientException();
        } else {
            return file;
        }
    }

    /**
     * Returns a downsampled copy when the image is larger than the requested size in either
     * dimension; otherwise it returns the original file unchanged.
     */
    private File getSampleImageFile(Account account, String imageFilePath, int requestWidth, int requestHeight) {
        File file = new File(imageFilePath);
        int[] WH = BitmapUtils.getBitmapSize(file);
        // For example, a 4000x3000 image requested at 300x225 is decoded with sampling and saved
        // again, while a 200x100 image at the same request is returned as the original file.
        if (WH[0] > requestWidth || WH[1] > requestHeight) {
            Bitmap bmp = null;
            try {
                bmp = BitmapUtils.decodeSampledBitmapFromFile(file, requestWidth, requestHeight);
                if (bmp != null && !bmp.isRecycled()) {
                    // The sampled bitmap is saved at quality 100 through PictureController. If
                    // saving returns null, the original file is returned instead.
                    final File tmpFile = PictureController.getInstance().savePicToTmpDirSync(account, bmp, 100);
                    if (tmpFile != null) {
                        file = tmpFile;
                    }
                }
            } finally {
                // The bitmap is recycled in a finally block, so it is released even when decoding
                // or saving throws.
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
        return file;
    }

    /**
     * Lazy holder: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        public static final MessagingController INSTANCE = new MessagingController();
    }
}
