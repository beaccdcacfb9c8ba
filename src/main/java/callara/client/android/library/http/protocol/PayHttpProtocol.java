/*
 * Declares the diamond package list and the payment order endpoints as POST calls that take a tag
 * and a protobuf envelope and return the answer envelope.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Diamond packages and payment orders. An order only prepares a payment (a SwiftPass token);
 * the payment itself is made by the pay library.
 */
public interface PayHttpProtocol {

    @POST("/goods/diamondList")
    FYPB.FY_CLIENT getDiamondList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The three create*PayOrder calls share one signature and differ only in path, so the caller
     * picks the payment channel by picking the method.
     */
    @POST("/pay/createAliPayOrder")
    FYPB.FY_CLIENT createAliPayOrder(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pay/createWechatPayOrder")
    FYPB.FY_CLIENT createWechatPayOrder(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pay/createUnicomPayOrder")
    FYPB.FY_CLIENT createUnicomPayOrder(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pay/prepayment")
    FYPB.FY_CLIENT prepayment(@Tag String tag, @Body FYPB.FY_CLIENT request);
}
