/*
 * Describes one merchant as sent by the server, plus helpers that turn raw fields into usable
 * values: a collected flag, decimal coordinates, a high/low flag and the intro text to show.
 */
package callara.client.android.library.http.bean;

import android.text.TextUtils;

import callara.client.android.library.bean.BusinessActivityBean;
import callara.client.android.library.bean.ProfessionalBean;

import java.io.Serializable;
import java.util.List;

public class BusinessInfoBean implements Serializable{

    private static final long serialVersionUID = 4118688900189576462L;

    /**商家编号*/
    public long id;

    /**名称*/
    public String name;

    /**商圈*/
    public String businessCircle;

    /**是否收藏，1 已收藏*/
    public int isCollect;

    /**封面图标*/
    public String icon;

    /**介绍*/
    public String introduce;

    /**活动*/
    public BusinessActivityBean activity;

    /**商家高低标识,1 高 2低*/
    public int businessFlag;

    /**经度*/
    public long lng;

    /**纬度*/
    public long lat;

    /**商家距离*/
    public int distance = -1;

    /**地址*/
    public String address;

    /**营业时间*/
    public String openTime;

    /**
     * 商品照片链接列表
     */
    public List<String> images;

    /**
     * 电话
     */
    public String tel;

    /**
     * 专业人士入驻列表
     */
    public List<ProfessionalBean> professionalList;

    public String htmlIntro;

    /**
     * 项目类型：多个之间逗号隔开
     */
    public String categoryDesc;

    public boolean isCollect() {
        return isCollect == 1;
    }

    /**
     * Goes through setCollect, so the field always ends as 1 or 0; an unexpected server value such
     * as 5 reads as not collected and becomes 1.
     */
    public void toggleCollect() {
        if(isCollect()) {
            setCollect(false);
        } else {
            setCollect(true);
        }
    }

    public void setCollect(boolean isCollect) {
        if(isCollect) {
            this.isCollect = 1;
        } else {
            this.isCollect = 0;
        }
    }

    /**
     * Divides the stored integer by one million in float arithmetic before widening to double, so
     * 31230416 comes back as about 31.23.
     */
    public double getLat() {
        return lat / 1000000f;
    }

    /**
     * Same scaling as getLat, applied to lng.
     */
    public double getLng() {
        return lng / 1000000f;
    }

    public boolean isHighBusiness() {
        return businessFlag == 1;
    }

    /**
     * Prefers htmlIntro when it is non-null and non-empty, otherwise falls back to introduce,
     * which may itself be null.
     */
    public String getContent() {
        if(!TextUtils.isEmpty(htmlIntro)) {
            return htmlIntro;
        }
        return introduce;
    }

}
