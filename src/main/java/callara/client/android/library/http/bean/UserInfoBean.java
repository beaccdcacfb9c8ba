/*
 * Full user profile as returned by the server, with pets, counts, profile fields and flags.
 * Helpers read the flags, change the block state and turn the bean into JSON through GsonUtils.
 * Several helpers go through the nested user, so they need it to be non-null.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetLifeBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.support.GsonUtils;

import java.io.Serializable;
import java.util.List;

public class UserInfoBean implements Serializable{

    /**
     * 序列化id
     */
    private static final long serialVersionUID = 763292057520889093L;

    /**用户基本信息*/
    public UserBean user;

    /**宠物列表*/
    public List<PetBean> pets;

    /**被关注数*/
    public int attNum;

    /**点赞数*/
    public int likeNum;

    /**分享数*/
    public int shareCount;

    /**是否被拉黑，1 已拉黑， 2未拉黑*/
    public int isBlack;

    /**用户封面地址*/
    public String cover;

    /**粉丝数*/
    public int fansNum;

    /**宠物生活列表*/
    public List<PetLifeBean> petLifes;

    /**是否开通年龄 1：开通； 2：不开通*/
    public int openAge;

    /**宠物状态*/
    public int petLife;

    /**常出没地点*/
    public String haunts;

    /**主标签*/
    public String interest;

    /**可爱值*/
    public int charmValue;

    /** 情感状态(0:保密；1:单身；2:热恋中；3:已婚) */
    public int affective;

    /**星座(0:保密；1:白羊座；2:金牛座；3:双子座；4:巨蟹座；5:狮子座；6:处女座；
     7:天秤座；8:天蝎座；9:射手座；10:摩羯座；11:水瓶座；12:双鱼座) */
    public int horoscope;

    /**想养过的宠物品种列表*/
    public List<PetBreedBean> wantBreeds;

    /**
     * 职业
     */
    public long occupation;

    /**金币数*/
    public int coin;

    /**签到信息*/
    public int activeDay;
    public int todayActive;

    public String authExplain;

    /**
     * 完整度
     * */
    public int completeness;

    /**
     * 完整度金额
     */
    public int completenessCoin;

    /**
     * 推荐码
     */
    public String code;

    /** true  开通了年龄  false  没有开通 */
    public boolean isOpenAge() {
        // Any value other than 2 counts as open, so the default 0 also reads as open.
        return openAge != 2;
    }

    /** 是否关注或互关 */
    public boolean isAttention() {
        // Null-safe, so a missing user reads as not followed.
        return user != null && user.isAttentionOrFriend();
    }

    /** 是否已加入黑名单 */
    public boolean isBlack() {
        return isBlack == 1;
    }

    /**
     * Blocking stores 1, turns off the nested user's special attention and sets its relation to 0,
     * so user must be non-null in that branch. Unblocking only stores 2 and leaves the user
     * untouched.
     */
    public void setBlack(boolean isBlack) {
        if(isBlack) {
            this.isBlack = 1;
            this.user.setSpecialAttention(false);
            this.user.relation = 0;
        } else {
            this.isBlack = 2;
        }
    }

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }

    /**
     * Needs a non-null user, unlike isAttention.
     */
    public boolean isMe() {
        return user.isMe();
    }
}
