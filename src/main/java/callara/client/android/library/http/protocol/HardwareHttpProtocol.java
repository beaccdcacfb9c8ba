/*
 * Declares the single POST endpoint that fetches the smart product list, sending a tag and an
 * FY_CLIENT body and returning the FY_CLIENT reply.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface HardwareHttpProtocol {

	@POST("/device/smartProductList")
	FY_CLIENT smartProductList(@Tag String tag, @Body FY_CLIENT params);

}
