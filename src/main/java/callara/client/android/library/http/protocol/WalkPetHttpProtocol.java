/*
 * Declares the walk endpoints under /walk: opening and closing a walk, its info and map data,
 * deletion, nearby walks and the record list. Each is a POST of a FYPB.FY_CLIENT message that
 * returns the response directly, with a @Tag string beside the body.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface WalkPetHttpProtocol {

    @POST("/walk/open")
    FYPB.FY_CLIENT walkOpen(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/walk/close")
    FYPB.FY_CLIENT walkClose(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/walk/info")
    FYPB.FY_CLIENT getWalkInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/walk/maps")
    FYPB.FY_CLIENT getWalkMaps(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/walk/delete")
    FYPB.FY_CLIENT walkDelete(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/walk/nearList")
    FYPB.FY_CLIENT getWalkNearList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/walk/recordList")
    FYPB.FY_CLIENT getRecordList(@Tag String tag, @Body FYPB.FY_CLIENT request);
}
