/*
 * Profile of a community professional, with counts and business details. It can be turned into a
 * UserBean and into image Uris that are never null.
 */
package callara.client.android.library.bean;

import android.net.Uri;

import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;

/**
 * 社区达人Bean
 */
public class ProfessionalBean implements Serializable {

    private static final long serialVersionUID = -3318777635408918500L;
    public static final int TYPE_DOYEN = 1; //资深达人
    public static final int TYPE_EXPERT = 2; //鉴宠专家

    public long uid;

    public String name;

    public String icon;

    public String title;

    public String specialty; //擅长

    public int businessId;//店ID/商圈ID

    public int professionalType;

    public String introduction;

    public String raceType;

    public String companyName; //所属单位

    public String companyHtmlIntro;

    public String companyIntroduction; //文字简介

    public String businessImage;//商铺/商圈头像

    public int answerCount; //回答数

    public int acceptedCount; //被贴纳次数

    /**
     * Only the stored value 1 counts as answered. Any other value reads as false.
     */
    private int isAnswer;//0，未参与；1，已参与

    public boolean isAnswer(){
        return this.isAnswer == 1;
    }

    /**
     * Copies only uid, name, icon and professional type. The other UserBean fields keep their
     * defaults.
     */
    public UserBean makeUserBean(){
        UserBean userBean = new UserBean();
        userBean.uid = uid;
        userBean.nickName = name;
        userBean.setIcon(icon);
        userBean.professionalType = professionalType;
        return userBean;
    }

    /**
     * Builds a 160-size WebP URL from icon and parses it. A null parse result becomes Uri.EMPTY,
     * so callers need no null check.
     */
    public Uri getBigIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(icon));
        return uri != null ? uri : Uri.EMPTY;
    }

    /**
     * Works like getBigIconUri, but uses the plain WebP URL of businessImage.
     */
    public Uri getBusinessImgUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(businessImage));
        return uri != null ? uri : Uri.EMPTY;
    }

}
