/*
 * Describes one gift together with the sender's daily limit and any discount. The methods work out
 * how many sends remain, the cap of 99 per send, and which price to show. A sendDailyCount of zero
 * or less means there is no daily limit.
 */
package callara.client.android.library.bean;

/**
 * 礼物详情
 */

public class GiftBean {
    public long giftId;
    public String icon;
    public String giftName;
    public int charmValue; //魅力值
    public int consumeCount;   //花费数量
    public int consumeType;
    public int sendDailyCount; //每日可赠送数量：0表示不限制
    public int giftCount;   //用户持有礼物数量
    public int flag;   //1:新  2：热
    public int activityType; //1 折扣活动
    public long beginTime;    //活动开始时间
    public long endTime;    //活动结束时间
    public int hadSendCount;    //今天已经发送数量
    public int discountCount;   //活动价格

    public boolean isUnLimitSend(){
        return sendDailyCount <= 0;
    }

    public int getSendCount(){
        // Example: a limit of 10 with 4 already sent gives 6. This value means nothing when there
        // is no limit, so canSend checks isUnLimitSend first.
        return sendDailyCount - hadSendCount;
    }

    //礼物单次的上限为99个
    public int getOnceSendCount(){

        // Example: a limit of 200 with 50 sent gives min(150, 99) = 99, and a limit of 10 with 4
        // sent gives 6.
        return isUnLimitSend() ?  99 : Math.min((sendDailyCount - hadSendCount), 99);
    }

    public boolean canSend(){
        return  isUnLimitSend() || (getSendCount() > 0);
    }

    public boolean isHot(){
        return flag == 2;
    }

    public boolean isNew(){
        return flag == 1;
    }

    public boolean isDisCountGift(){
        return activityType == 1;
    }

    public boolean isInActive(){

        // Both time checks compare against the device clock in milliseconds. The gift is inside
        // its activity once beginTime has passed and endTime has not been reached.
        return endTime > System.currentTimeMillis();
    }

    public boolean isActiveStart(){

        return (System.currentTimeMillis() > beginTime);
    }

    public int getDisplayCount(){

        // A discounted gift shows discountCount, while getRealCount still returns the full
        // consumeCount.
        return isDisCountGift() ? discountCount : consumeCount;
    }

    public int getRealCount(){

        return consumeCount;
    }
}
