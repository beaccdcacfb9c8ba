/*
 * Holds one chat message row as it is stored locally and turns its raw string columns into typed
 * message objects on demand. The @Expose fields are the stored columns. msg carries the
 * type-specific body, attachment and attachmentBackUp carry URIs, and user carries the sender as
 * JSON. The get...Bean methods parse these on first use and cache the result in the unannotated
 * fields, and the reload methods rebuild the voice, image and video objects from the current
 * columns. getResendSocketMessage builds an outgoing socket request back out of the stored
 * columns, and toJsonString dumps only the exposed columns.
 */
package callara.client.android.library.db.dao;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.InsideShareBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.entity.GiftMessage;
import callara.client.android.library.entity.ImageMessage;
import callara.client.android.library.entity.LocationMessage;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.NewsMessage;
import callara.client.android.library.entity.PetCardMessage;
import callara.client.android.library.entity.PictureTextMessage;
import callara.client.android.library.entity.VideoMessage;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.socket.bean.SendMessageRequestBody;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.utils.MessageUtils;
import callara.client.android.support.GsonUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.Map;

public class MessageModel {
    //消息类型
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_LOCATION = 5;
    public static final int TYPE_NEWS = 6;
    public static final int TYPE_PET_CARD = 7;
    public static final int TYPE_PICTURE_TEXT = 8;
    public static final int TYPE_STICKER_FACE = 9;
    public static final int TYPE_SHARE = 10;
    public static final int TYPE_GIFT = 11;
    public static final int TYPE_LOCAL_VIDEO = 12;
    public static final int TYPE_INSIDE_SHARE = 13;
    public static final int TYPE_DYNAMIC_TYPE = 14;
    //接收或者发送
    public static final int IS_RECEIVE = 0;
    /**
     * isSend holds IS_RECEIVE or IS_SEND; isSend() and the two status checks treat any value other
     * than IS_SEND as a received message.
     */
    public static final int IS_SEND = 1;
    //是否已读
    public static final int STATUS_UNREAD = 0;
    /**
     * Also compared against tag1 by isVoiceReaded, so tag1 reuses this read flag for voice
     * messages.
     */
    public static final int STATUS_READED = 1;
    //消息目标
    public static final int TARGET_TYPE_PRIVATE_MESSAGE = 1;
    //消息发送状态
    public static final int STATUS_SENDING = 0;//正在发送
    /**
     * isMessageSending groups STATUS_SENDING, STATUS_SEND_PROGRESS and
     * STATUS_SENDED_WAIT_RESPONSE, and isMessageSendFail groups STATUS_SEND_FAIL,
     * STATUS_SENDED_BLACK and STATUS_SENDED_SAY_HELLO_EXCEED; STATUS_SENDED and
     * STATUS_SENDED_READED fall in neither group.
     */
    public static final int STATUS_SENDED = 1;//发送成功
    public static final int STATUS_SENDED_READED = 2;//被对方阅读
    public static final int STATUS_SENDED_WAIT_RESPONSE = 3;//等待服务器确认
    public static final int STATUS_SEND_PROGRESS = 4;//发送进度
    public static final int STATUS_SEND_FAIL = -1;//发送失败
    public static final int STATUS_SENDED_BLACK = 5;//拉入黑名单
    public static final int STATUS_SENDED_SAY_HELLO_EXCEED = 6;//超过每天打招呼的次数

    public static final String USER_IS_MYSELF = "ME";

    /**
     * _id is the local row key and may be null; getIdValue maps null to -1, and equals treats two
     * null keys as the same message.
     */
    @Expose
    private Long _id;

    @Expose
    private long messageId;

    @Expose
    private long flag;

    @Expose
    private int isSend;

    @Expose
    private int type;

    @Expose
    private String msg;

    @Expose
    private long time;

    @Expose
    private int status;

    @Expose
    private long targetId;

    @Expose
    private int targetType;

    @Expose
    private String user;

    /**
     * For images this holds either one URI or two comma-separated URIs, read as source then
     * thumbnail by reloadImageMessageBean.
     */
    @Expose
    private String attachment;

    /**
     * Used as the fallback when a local attachment file fails its check, and as the value sent on
     * resend for image, voice and video messages.
     */
    @Expose
    private String attachmentBackUp;

    /**
     * Read by isVoiceReaded as a read flag.
     */
    @Expose
    private int tag1;

    /**
     * These are caches filled by the lazy getters below, and no setter clears them. After msg,
     * attachment or user changes, a getter keeps returning the old object until a reload method
     * replaces it, and only voice, image and video have a reload method.
     */
    private UserBean userBean;
    private VoiceMessage voiceMessage;
    private ImageMessage imageMessage;
    private VideoMessage videoMessage;
    private LocationMessage locationMessage;
    private NewsMessage newsMessage;
    private PetCardMessage petCardMessage;
    private MapFaceMessage mapFaceMessage;
    private GiftMessage giftMessage;
    private PictureTextMessage pictureTextMessage;
    private ShareBean shareBean;
    private DynamicBean dynamicBean;
    private InsideShareBean insideShareBean;

    public MessageModel() {
    }

    public MessageModel(Long _id) {
        this._id = _id;
    }

    public MessageModel(Long _id, long messageId, long flag, int isSend, int type, String msg, long time, int status, long targetId,
                        int targetType, String user, String attachment, String attachmentBackUp, int tag1) {
        this._id = _id;
        this.messageId = messageId;
        this.flag = flag;
        this.isSend = isSend;
        this.type = type;
        this.msg = msg;
        this.time = time;
        this.status = status;
        this.targetId = targetId;
        this.targetType = targetType;
        this.user = user;
        this.attachment = attachment;
        this.attachmentBackUp = attachmentBackUp;
        this.tag1 = tag1;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only sent messages can be in flight; a received message returns false whatever its status.
     */
    public boolean isMessageSending() {
        if (isSend != IS_SEND) {
            return false;
        } else {
            return status == STATUS_SENDING
                    || status == STATUS_SEND_PROGRESS
                    || status == STATUS_SENDED_WAIT_RESPONSE;
        }
    }

    /**
     * Covers a plain failure plus the blacklist and greeting-limit rejections; a received message
     * always returns false.
     */
    public boolean isMessageSendFail() {
        if (isSend != IS_SEND) {
            return false;
        } else {
            return status == STATUS_SEND_FAIL
                    || status == STATUS_SENDED_BLACK
                    || status == STATUS_SENDED_SAY_HELLO_EXCEED;
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAttachmentBackUp() {
        return attachmentBackUp;
    }

    public void setAttachmentBackUp(String attachmentBackUp) {
        this.attachmentBackUp = attachmentBackUp;
    }

    public int getTag1() {
        return tag1;
    }

    public void setTag1(int tag1) {
        this.tag1 = tag1;
    }

    /**
     * Gives a primitive id, with -1 standing for a null _id.
     */
    public long getIdValue() {
        return _id == null ? -1 : _id;
    }

    public boolean isSend() {
        return isSend == IS_SEND;
    }

    public boolean isVoiceReaded() {
        return tag1 == STATUS_READED;
    }

    /**
     * Parses user on the first call and caches it. Later calls return the cached object even if
     * user has since changed, unless the parse gave null, in which case the next call parses
     * again.
     */
    public UserBean getUserBean() {
        if (userBean == null) {
            userBean = GsonUtils.getInstance().parseIfNull(UserBean.class, user);
        }
        return userBean;
    }

    public NewsMessage getNewsMessageBean() {
        if (newsMessage == null) {
            newsMessage = GsonUtils.getInstance().parseIfNull(NewsMessage.class, msg);
        }
        return newsMessage;
    }

    public VoiceMessage getVoiceMessageBean() {
        if (voiceMessage == null) {
            reloadVoiceMessageBean();
        }
        return voiceMessage;
    }

    /**
     * Rebuilds the object unconditionally from attachment, attachmentBackUp and the duration
     * derived from msg, replacing any cached object; call it after those fields change.
     */
    public void reloadVoiceMessageBean() {
        voiceMessage = new VoiceMessage();
        voiceMessage.voiceUri = UriUtils.parseUri(attachment);
        voiceMessage.voiceUriBackup = UriUtils.parseUri(attachmentBackUp);
        voiceMessage.time = MessageUtils.getVoiceMessageTime(msg);
    }

    public ImageMessage getImageMessageBean(Context context) {
        if (imageMessage == null) {
            reloadImageMessageBean(context);
        }
        return imageMessage;
    }

    /**
     * wh receives thumbnail width and height at indexes 0-1 and source width and height at 2-3,
     * derived from msg. Each value falls back to 100 when it is not positive; for example wh = {0,
     * 240, 0, 0} yields a 100x240 thumbnail and a 100x100 source.
     */
    public void reloadImageMessageBean(Context context) {
        imageMessage = new ImageMessage();
        int wh[] = new int[4];
        MessageUtils.getImageMessageThumbWidthAndHeight(context, wh, msg);
        imageMessage.width = wh[0] > 0 ? wh[0] : 100;
        imageMessage.height = wh[1] > 0 ? wh[1] : 100;
        imageMessage.sourceWidth = wh[2] > 0 ? wh[2] : 100;
        imageMessage.sourceHeight = wh[3] > 0 ? wh[3] : 100;
        // An empty attachment leaves all four URIs unset, and so does a value with more than two
        // comma-separated parts.
        if (!TextUtils.isEmpty(attachment)) {
            String url[] = attachment.split(",");
            if (url.length == 1) {
                // A single remote URL serves as the source and, through getSS300PicUrl, as the
                // thumbnail; no backup URIs are set in this case.
                if (ResourceUtils.isHttpScheme(url[0])) {
                    //网络地址
                    imageMessage.srcImageUri = UriUtils.parseUri(url[0]);
                    imageMessage.thumbImageUri = UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(url[0]));
                } else if (ResourceUtils.isFileScheme(url[0])) {
                    //本地地址
                    imageMessage.srcImageUri = UriUtils.parseUri(url[0]);
                    // A single local file serves as both source and thumbnail, and the backup pair
                    // is built from attachmentBackUp.
                    imageMessage.thumbImageUri = UriUtils.parseUri(url[0]);
                    imageMessage.srcImageUriBackup = UriUtils.parseUri(attachmentBackUp);
                    imageMessage.thumbImageUriBackup = UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(attachmentBackUp));
                    // If a local file fails FileUtils.checkFile, the source switches to
                    // attachmentBackUp and the thumbnail to its getSS300PicUrl form.
                    if (imageMessage.srcImageUri != null &&
                            !FileUtils.checkFile(new File(imageMessage.srcImageUri.getPath()))) {
                        imageMessage.srcImageUri = UriUtils.parseUri(attachmentBackUp);
                    }
                    if (imageMessage.thumbImageUri != null &&
                            !FileUtils.checkFile(new File(imageMessage.thumbImageUri.getPath()))) {
                        imageMessage.thumbImageUri = UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(attachmentBackUp));
                    }
                }
            } else if (url.length == 2) {
                imageMessage.srcImageUri = UriUtils.parseUri(url[0]);
                imageMessage.thumbImageUri = UriUtils.parseUri(url[1]);
                imageMessage.srcImageUriBackup = UriUtils.parseUri(attachmentBackUp);
                imageMessage.thumbImageUriBackup = UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(attachmentBackUp));
                if (imageMessage.srcImageUri != null &&
                        !FileUtils.checkFile(new File(imageMessage.srcImageUri.getPath()))) {
                    imageMessage.srcImageUri = UriUtils.parseUri(attachmentBackUp);
                }
                if (imageMessage.thumbImageUri != null &&
                        !FileUtils.checkFile(new File(imageMessage.thumbImageUri.getPath()))) {
                    imageMessage.thumbImageUri = UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(attachmentBackUp));
                }
            }
        }
    }

    public VideoMessage getVideoMessageBean() {
        if (videoMessage == null) {
            reloadVideoMessageBean();
        }
        return videoMessage;
    }

    /**
     * Starts from the JSON in msg, or from an empty object if that parse gives null. It then
     * always overwrites the thumbnail fields with attachment and attachmentBackUp.
     */
    public void reloadVideoMessageBean() {
        videoMessage = GsonUtils.getInstance().parseIfNull(VideoMessage.class, msg);
        if (videoMessage == null) {
            videoMessage = new VideoMessage();
        }
        videoMessage.thumb = attachment;
        videoMessage.thumbBackup = attachmentBackUp;
    }

    /**
     * Like the other parse-once getters, this caches the parsed msg; a null parse result is not
     * cached, so the next call parses again.
     */
    public LocationMessage getLocationMessageBean() {
        if (locationMessage == null) {
            locationMessage = GsonUtils.getInstance().parseIfNull(LocationMessage.class, msg);
        }
        return locationMessage;
    }

    public PetCardMessage getPetCardMessageBean() {
        if (petCardMessage == null) {
            petCardMessage = GsonUtils.getInstance().parseIfNull(PetCardMessage.class, msg);
        }
        return petCardMessage;
    }

    public MapFaceMessage getMapFaceMessageBean() {
        if (mapFaceMessage == null) {
            mapFaceMessage = GsonUtils.getInstance().parseIfNull(MapFaceMessage.class, msg);
        }
        return mapFaceMessage;
    }

    public GiftMessage getGiftMessageBean() {
        if (giftMessage == null) {
            giftMessage = GsonUtils.getInstance().parseIfNull(GiftMessage.class, msg);
        }
        return giftMessage;
    }

    public PictureTextMessage getPictureTextMessageBean() {
        if (pictureTextMessage == null) {
            pictureTextMessage = GsonUtils.getInstance().parseIfNull(PictureTextMessage.class, msg);
        }
        return pictureTextMessage;
    }

    public ShareBean getShareBean() {
        if (shareBean == null) {
            shareBean = GsonUtils.getInstance().parseIfNull(ShareBean.class, msg);
        }
        return shareBean;
    }

    public DynamicBean getDynamicBean() {
        if (dynamicBean == null) {
            dynamicBean = GsonUtils.getInstance().parseIfNull(DynamicBean.class, msg);
        }
        return dynamicBean;
    }

    public InsideShareBean getInsideShareBean() {
        if (insideShareBean == null) {
            insideShareBean = GsonUtils.getInstance().parseIfNull(InsideShareBean.class, msg);
        }
        return insideShareBean;
    }

    /**
     * Identity is the row key alone: models with equal _id are equal whatever their contents, and
     * two models whose _id are both null are also equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof MessageModel) {
            MessageModel other = (MessageModel) obj;
            return _id == null ? other._id == null : _id.equals(other._id);
        }

        return false;
    }

    /**
     * Rebuilds a send request from the stored columns. Any exception is swallowed, including each
     * ClientException thrown below when a required remote URL or content is missing, and the
     * method then returns null, so callers must check the result.
     */
    public SocketMessage getResendSocketMessage() {
        SocketMessage socketMessage = null;
        try {
            SendMessageRequestBody body = new SendMessageRequestBody();
            body.flag = getFlag();
            body.msgtype = getTargetType();
            body.targetid = getTargetId();
            body.type = getType();
            body.content = getMsg();
            // Text messages, and every type not handled below, send msg unchanged as content with
            // no attachment set here.
            if (type == TYPE_TEXT) {
                //do nothing
            } else if (type == TYPE_IMAGE) {
                // Resending needs the uploaded copy, so the backup must pass isHttpScheme and
                // content must be non-null; otherwise the resend aborts with null.
                body.attachment = getAttachmentBackUp();
                if (!ResourceUtils.isHttpScheme(body.attachment)) {
                    throw new ClientException();
                }
                if (body.content == null) {
                    throw new ClientException();
                }
            } else if (type == TYPE_VOICE) {
                body.attachment = getAttachmentBackUp();
                if (!ResourceUtils.isHttpScheme(body.attachment)) {
                    throw new ClientException();
                }
                if (body.content == null) {
                    throw new ClientException();
                }
            } else if (type == TYPE_VIDEO) {
                // Video content is replaced by a map holding the backup video URL, and attachment
                // carries the backup thumbnail; both must pass isHttpScheme.
                String videoUrl = getVideoMessageBean().urlBackup;
                if (!ResourceUtils.isHttpScheme(videoUrl)) {
                    throw new ClientException();
                }
                Map<String, Object> content = new ArrayMap<>();
                content.put("url", videoUrl);
                body.content = content;

                body.attachment = getAttachmentBackUp();
                if (!ResourceUtils.isHttpScheme(body.attachment)) {
                    throw new ClientException();
                }
            } else if (type == TYPE_LOCATION) {
                // Structured types replace the stored JSON with a map of selected fields from the
                // parsed bean. If the bean is null, the resulting NullPointerException is caught
                // and the method returns null.
                Map<String, Object> content = new ArrayMap<>();
                content.put("lat", getLocationMessageBean().lat);
                content.put("lng", getLocationMessageBean().lng);
                content.put("address", getLocationMessageBean().address);
                body.content = content;
            } else if (type == TYPE_PET_CARD) {
                Map<String, Object> content = new ArrayMap<>();
                content.put("petId", getPetCardMessageBean().id);
                body.content = content;
            } else if (type == TYPE_STICKER_FACE) {
                Map<String, Object> content = new ArrayMap<>();
                content.put("mapsId", getMapFaceMessageBean().mapsId);
                content.put("picId", getMapFaceMessageBean().picId);
                content.put("name", getMapFaceMessageBean().name);
                body.content = content;
            } else if (type == TYPE_INSIDE_SHARE) {
                Map<String, Object> content = new ArrayMap<>();
                content.put("title", getInsideShareBean().title);
                content.put("content", getInsideShareBean().content);
                content.put("url", getInsideShareBean().url);
                content.put("imageUrl", getInsideShareBean().imageUrl);
                content.put("petLink", getInsideShareBean().petLink);
                body.content = content;
            }
            socketMessage = SocketMessage.getSendRequestMessage(body);
        } catch (Exception e) {

        }
        return socketMessage;
    }

    public String toJsonString() {
        return getGson().toJson(this);
    }

    private Gson getGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().setPrettyPrinting().create();
    }
}
