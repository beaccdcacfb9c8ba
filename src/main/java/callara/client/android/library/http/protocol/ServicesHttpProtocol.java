/*
 * Declares the service endpoints as POST calls over several server path groups (game, user,
 * feedtreasury, pet); each takes a tag and a protobuf envelope and returns the answer envelope.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Services: games, users nearby, pet tools (age converter, knowledge, medicines) and breed
 * introductions.
 */
public interface ServicesHttpProtocol {

    @POST("/game/list")
    FYPB.FY_CLIENT getGameList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/game/fineList")
    FYPB.FY_CLIENT getFineGameList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * getNearUsers has no coordinate parameter of its own, so a position, if the server needs one,
     * can only travel inside the envelope.
     */
    @POST("/user/nearUsers")
    FYPB.FY_CLIENT getNearUsers(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/feedtreasury/ageConvert")
    FYPB.FY_CLIENT ageConvert(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/feedtreasury/knowledgeList")
    FYPB.FY_CLIENT getKnowledgeList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/feedtreasury/medicineList")
    FYPB.FY_CLIENT getMedicineList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/breedIntroduce")
    FYPB.FY_CLIENT getPetIntroduce(@Tag String tag, @Body FYPB.FY_CLIENT request);
}
