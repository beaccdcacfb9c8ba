/*
 * Declares the tally book endpoints (a summary, the entry list and adding an entry) as POST calls
 * that each take a tag and a protobuf envelope and return the answer envelope.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * The pet expense tally book.
 */
public interface TallyHttpProtocol {

    @POST("/tallybook/summaryReport")
    FYPB.FY_CLIENT summaryReport(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/tallybook/list")
    FYPB.FY_CLIENT tallyList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/tallybook/add")
    FYPB.FY_CLIENT addTally(@Tag String tag, @Body FYPB.FY_CLIENT request);
}
