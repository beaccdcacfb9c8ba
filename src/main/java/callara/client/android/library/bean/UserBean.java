/*
 * Serializable user profile with a follow relation code, badge codes and a privacy bit field, plus
 * helpers for the display name, icon URIs and JSON. Relation and special-follow state are codes
 * that setAttention and setSpecialAttention move between. Several checks also ask UserController
 * whether uid is on its special-user list, or ask AccountManager for the logged-in uid, so their
 * results depend on that shared state. equals and hashCode use uid only.
 */
package callara.client.android.library.bean;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;
import java.util.List;

import dravidor.client.android.controller.R;

public class UserBean implements Serializable{
    private static final long serialVersionUID = -7777805041407328486L;

    public long uid;
    public String nickName;
    public String note;
    public String icon;
    public int gender;
    public String signText;
    public List<PetBean> pets;
    public String address;
    public int cityId;
    public String cityName;
    /**
     * isNoRelation tests 0, isAttention 2, isFans 3 and isFriend 4; setAttention moves between
     * these codes.
     */
    public int relation;
    private int isSpecial; //1特别关注，2，普通关注

    public long birthday;
    public int vip;
    public int level;
    public int authUserType; //2爆料人，1明星人物，0普通人
    public int professionalType; //0：默认值 1：初级专家 2：高级专家
    public String authExplain; //认证描述
    public int mediaType; //0普通 1自媒体 2编辑

    public int chatPrivacy; //通知权限位，0：允许，1：禁止

    public boolean isStarAuth() {
        return authUserType == 1;
    }

    public boolean isProfessional() {
        return professionalType == 1 || professionalType == 2;
    }

    public void setProfessionalType(int professionalType) {
        this.professionalType = professionalType;
    }

    public boolean isMediaType() {
        return mediaType == 1 || mediaType == 2;
    }

    /**
     * True only when BitUtils.checkBitValue returns false for bit 0 of element 3 of
     * Helper.int2Bytes(chatPrivacy). Other bits are not consulted here.
     */
    public boolean isShowMessageNotice() {
        return !BitUtils.checkBitValue(Helper.int2Bytes(chatPrivacy)[3], 0);
    }

    public boolean isBoy() {
        return gender == 1 ? true : false ;
    }

    public boolean isNoRelation() {
        return relation == 0;
    }

    public boolean isSpecialAttention() {
        return isSpecial == 1;
    }

    /**
     * Writes only 1 or 2, never 0, so a value of 0 means this has not been called on the bean.
     */
    public void setSpecialAttention(boolean special) {
        isSpecial = special ? 1 : 2;
    }

    /**
     * A uid on UserController's special-user list counts regardless of relation. Otherwise
     * relation 2 or 4 qualifies, while isAttention below accepts only 2.
     */
    public boolean isAttentionOrFriend() {
        return UserController.getInstance().isSpecialUser(uid) || relation == 2 || relation == 4;
    }

    public boolean isAttention() {
        return UserController.getInstance().isSpecialUser(uid) || relation == 2;
    }

    public boolean isFans() {
        return relation == 3;
    }

    public boolean isFriend() {
        return relation == 4;
    }

    /**
     * For example, relation 3 becomes 4 on follow and goes back to 3 on unfollow. Relation 0 or 1
     * becomes 2 on follow, and unfollow then leaves 1. Codes not handled by a branch stay
     * unchanged, such as following when already at 4.
     */
    public void setAttention(boolean isAttention) {
        if (!isAttention) {
            if (relation == 4) {
                relation = 3;
            } else if (relation == 2) {
                relation = 1;
            }
        } else {
            if (relation == 1 || relation == 0) {
                relation = 2;
            } else if (relation == 3) {
                relation = 4;
            }
        }
    }

    /**
     * Requires a positive uid and a non-empty getDisplayName, which is note when set and nickName
     * otherwise.
     */
    public boolean isCanBeChat() {
        return uid > 0 && !TextUtils.isEmpty(getDisplayName());
    }

    public boolean isHotAuth() {
        return authUserType == 2;
    }

    public boolean isMe() {
        return AccountManager.getInstance().getLoginAccount().getUid() == uid;
    }

    /**
     * A non-empty note takes priority over nickName; the result is null when note is empty and
     * nickName is null.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(note) ? nickName : note;
    }

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses uid alone, and hashCode is derived from uid to match.
        return o instanceof UserBean && ((UserBean)o).uid == uid;
    }

    /**
     * Folds the high 32 bits into the low ones as Long.hashCode does. For example, uid (1L << 32)
     * | 5 gives 1 ^ 5 = 4.
     */
    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }

    /**
     * Builds a fresh local bean with a fixed icon URL, a fixed uid and a nickname from string
     * resources. Every other field keeps its default, so relation is 0.
     */
    public static UserBean makeDraviDorHelper() {
        UserBean userBean = new UserBean();
        userBean.setIcon("http://p1.images.example/sysicon/pet_help.jpg");
        userBean.uid = 10001;
        userBean.nickName = PetStringUtil.getString(R.string.dravidor_helper_nickname);

        return userBean;
    }

    /**
     * Falls back to Uri.EMPTY when UriUtils.parseUri gives null, so callers never receive null.
     * getBigIconUri does the same with the WebP160 variant.
     */
    public Uri getSmallIconUri() {
        Uri result = UriUtils.parseUri(ImageDisplayer.getS60PicUrl(icon));
        if (result == null) {
            result = Uri.EMPTY;
        }
        return result;
    }

    public Uri getBigIconUri() {
        Uri result = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(icon));
        if (result == null) {
            result = Uri.EMPTY;
        }
        return result;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Copies both nickName and note from the given bean, nulls included, and leaves other fields
     * alone.
     */
    public void updateUserNote(UserBean me) {
        nickName = me.nickName;
        note = me.note;
    }

    /**
     * Returns the first rank that matches, in priority order. For example, a star-auth user with
     * mediaType 2 gets 1, not 3, and a user with mediaType 2 and professionalType 2 gets 3. A user
     * matching nothing gets 0.
     */
    public int getVipLevel() {
        if (isStarAuth()) {
            return 1;
        }
        if (UserController.getInstance().isSpecialUser(uid)) {
            return 2;
        }
        if (mediaType == 2) {
            return 3;
        } else if (mediaType == 1) {
            return 4;
        }
        if (isHotAuth()) {
            return 5;
        }
        if (professionalType == 2) {
            return 6;
        } else if (professionalType == 1) {
            return 7;
        }
        return 0;
    }

    /**
     * Unlike getVipLevel, neither star auth nor the special-user list grants this.
     */
    public boolean hasArticlePermission() {
        return isHotAuth() || professionalType == 2 || professionalType ==1 || mediaType == 1 ||
                mediaType == 2;
    }
}
