/*
 * Declares the coin task and coin record endpoints as POST calls under /score; each takes a tag
 * and a protobuf envelope and returns the answer envelope, and the path alone chooses the
 * operation.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Coin tasks and the coin records, beside /score/daySign.
 */
public interface ShopHttpProtocol {

    @POST("/score/taskInfo")
    FYPB.FY_CLIENT getTaskInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/score/userTaskList")
    FYPB.FY_CLIENT getUserTaskList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/score/userScoreStatements")
    FYPB.FY_CLIENT getUserScoreStatements(@Tag String tag, @Body FYPB.FY_CLIENT request);
}
