/*
 * Declares the professional-user endpoints under /professional: recommendation and detail lookups,
 * switching work status on and off, task lists and answer history. Each method posts a
 * FYPB.FY_CLIENT request and returns the response message directly. A @Tag string is passed beside
 * the body.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface ProfessionalHttpProtocol {

    @POST("/professional/recommendList")
    FYPB.FY_CLIENT getRecommendList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/professional/detail")
    FYPB.FY_CLIENT getProfessionalDetail(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * setWork and setUnWork are a pair posting to /professional/work and /professional/unWork, and
     * each carries its own request message.
     */
    @POST("/professional/work")
    FYPB.FY_CLIENT setWork(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/professional/unWork")
    FYPB.FY_CLIENT setUnWork(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/professional/taskList")
    FYPB.FY_CLIENT getTaskList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/professional/taskManager")
    FYPB.FY_CLIENT getTaskManager(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/professional/giveUp")
    FYPB.FY_CLIENT giveUp(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/professional/answerHistoryList")
    FYPB.FY_CLIENT getAnswerHistoryList(@Tag String tag, @Body FYPB.FY_CLIENT request);

}
