/*
 * Holds one notice row as NoticeModelDao stores it and turns its JSON text fields into bean
 * objects with Gson. user is parsed as a UserBean; common is parsed on request into one of four
 * notice bean classes. None of these getters looks at type, so the caller has to pick the one that
 * matches the notice. toJsonString goes the other way and serializes the whole model, including
 * _id.
 */
package callara.client.android.library.db.dao;

import com.google.gson.Gson;

import callara.client.android.library.bean.NoticeAddFriendBean;
import callara.client.android.library.bean.NoticeMaintainBean;
import callara.client.android.library.bean.NoticeReviewHelpBean;
import callara.client.android.library.bean.NoticeSystemUserBean;
import callara.client.android.library.bean.UserBean;

/**
 * A user notice pushed by the server (socket 81013); common holds the JSON of its type-specific part
 * and user the sender as JSON. status 0 = unread.
 */
public class NoticeModel {

    /**
     * Null until the notice is inserted; NoticeModelDao then sets it to the new row id.
     */
    private Long _id;
    private long noticeId;
    private int type;
    private String content;
    private long time;
    private int status;
    private String common;
    private String user;

    public NoticeModel() {
    }

    public NoticeModel(Long _id, long noticeId, int type, String content, long time, int status, String common, String user) {
        this._id = _id;
        this.noticeId = noticeId;
        this.type = type;
        this.content = content;
        this.time = time;
        this.status = status;
        this.common = common;
        this.user = user;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCommon() {
        return common;
    }

    public void setCommon(String common) {
        this.common = common;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Returns null when user is null, empty or not parseable as a UserBean, so callers must handle
     * null.
     */
    public UserBean getUserBean() {
        return parse(user, UserBean.class);
    }

    public NoticeAddFriendBean getAddFriendNoticeBean() {
        return parse(common, NoticeAddFriendBean.class);
    }

    public NoticeMaintainBean getMaintainNoticeBean() {
        return parse(common, NoticeMaintainBean.class);
    }

    public NoticeReviewHelpBean getReviewHelpNoticeBean() {
        return parse(common, NoticeReviewHelpBean.class);
    }

    public NoticeSystemUserBean getSystemUserNoticeBean() {
        return parse(common, NoticeSystemUserBean.class);
    }

    /**
     * A new Gson is created on each call. The output has every non-transient field, so common and
     * user appear as JSON strings nested inside the outer object.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }

    /**
     * Null or empty input returns null before Gson runs. Any exception during parsing, such as one
     * from malformed JSON, is also turned into null, so a bad stored value never throws to the
     * bean getters' callers.
     */
    private static <T> T parse(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
