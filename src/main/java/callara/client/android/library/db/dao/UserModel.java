/*
 * Entity behind the users table: getters and setters carry the columns, and user and userinfo hold
 * JSON. getUserBean and getUserInfoBean turn that JSON back into objects through parse on every
 * call. Nothing is cached, so each call builds a fresh object from the stored string.
 */
package callara.client.android.library.db.dao;

import com.google.gson.Gson;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.UserInfoBean;

/**
 * A known user kept locally: the UserBean and UserInfoBean as JSON, the note given to them and the relation.
 */
public class UserModel {

    private Long _id;
    private long uid;
    private String nickName;
    private String note;
    private int relation;
    /**
     * Raw JSON strings; nothing here keeps them in step with uid, nickName or note.
     */
    private String user;
    private String userinfo;

    public UserModel() {
    }

    public UserModel(Long _id, long uid, String nickName, String note, int relation, String user, String userinfo) {
        this._id = _id;
        this.uid = uid;
        this.nickName = nickName;
        this.note = note;
        this.relation = relation;
        this.user = user;
        this.userinfo = userinfo;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(String userinfo) {
        this.userinfo = userinfo;
    }

    public UserBean getUserBean() {
        return parse(user, UserBean.class);
    }

    public UserInfoBean getUserInfoBean() {
        return parse(userinfo, UserInfoBean.class);
    }

    private static <T> T parse(String json, Class<T> clazz) {
        // Null or empty JSON returns null without calling Gson.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // Uses a new Gson each call; malformed JSON or a type mismatch is caught and also
            // yields null, so a null result can mean missing or unreadable.
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
