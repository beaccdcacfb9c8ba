/*
 * Declares the gift endpoints as POST calls that share one shape: a tag plus a protobuf envelope
 * in, an envelope out, with the path selecting the operation.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Gifts: the gifts on offer, sending one, received and owned gifts, the fans rank, the charm and
 * pride charts and the charm exchange.
 */
public interface GiftHttpProtocol {

    @POST("/gift/list")
    FYPB.FY_CLIENT giftList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/gift/send")
    FYPB.FY_CLIENT sendGift(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/gift/receives")
    FYPB.FY_CLIENT receives(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/gift/userGifts")
    FYPB.FY_CLIENT getMyGifts(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * exchangeCoin and the two rank calls take no parameter beyond the envelope, so any target
     * user, period or amount has to be set inside the request.
     */
    @POST("/gift/exchangeCoin")
    FYPB.FY_CLIENT exchangeCoin(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/gift/userFansRank")
    FYPB.FY_CLIENT userFansRank(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/gift/rankList")
    FYPB.FY_CLIENT giftRank(@Tag String tag, @Body FYPB.FY_CLIENT request);
}
