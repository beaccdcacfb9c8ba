/*
 * Declares the statistics calls as form-encoded POSTs to a single /interface path. All three
 * methods send the same content, time and sign fields and differ only in the result bean the
 * response is parsed into. Any distinction the server makes between them must therefore come from
 * the field values, and the caller chooses the parsing by choosing the method.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.StartStatisticsResultBean;
import callara.client.android.library.bean.StatisticsResultBean;
import callara.client.android.retrofit.http.Field;
import callara.client.android.retrofit.http.FormUrlEncoded;
import callara.client.android.retrofit.http.POST;

public interface StatisticsHttpProtocol {

    @FormUrlEncoded
    @POST("/interface")
    StartStatisticsResultBean start(@Field("content") String requestContent, @Field("time") long requestTime, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("/interface")
    StatisticsResultBean post(@Field("content") String requestContent, @Field("time") long requestTime, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("/interface")
    LoginStatisticsResultBean login(@Field("content") String requestContent, @Field("time") long requestTime, @Field("sign") String sign);

}
