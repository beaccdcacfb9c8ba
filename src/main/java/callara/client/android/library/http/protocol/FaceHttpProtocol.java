/*
 * Declares the sticker pack endpoints as POST calls that each take a tag and a protobuf envelope
 * and return the answer envelope; the path alone tells the server which operation the envelope is
 * for.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Sticker packs ("maps"): the center list, a pack's page, buying, and the user's bought and in-use
 * packs.
 */
public interface FaceHttpProtocol {

    @POST("/maps/list")
    FYPB.FY_CLIENT getFaceCenterList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/maps/info")
    FYPB.FY_CLIENT getFaceDetail(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/maps/buyList")
    FYPB.FY_CLIENT getFaceBuyList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/maps/buy")
    FYPB.FY_CLIENT buyFace(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/maps/useList")
    FYPB.FY_CLIENT getFaceUseList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Both calls below send their arguments only inside the envelope; the interface carries no id
     * or order parameter of its own.
     */
    @POST("/maps/sort")
    FYPB.FY_CLIENT sortFace(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/maps/delete")
    FYPB.FY_CLIENT deleteFace(@Tag String tag, @Body FYPB.FY_CLIENT request);
}
