package callara.client.android.library.http.protocol;

import callara.client.android.library.http.bean.GetSinaFriendsBean;
import callara.client.android.retrofit.http.GET;
import callara.client.android.retrofit.http.Query;
import callara.client.android.retrofit.http.Tag;

/**
 * Weibo open API (JSON, Weibo host). Parameter types must match the store method's exactly,
 * because the JSON path picks the method by boxed argument types.
 */
public interface SinaHttpProtocol {

    /**
     * Friends who follow each other with the user, one page at a time.
     */
    @GET("/2/friendships/friends/bilateral.json")
    GetSinaFriendsBean getBilateral(@Tag String tag, @Query("access_token") String accessToken,
                                    @Query("uid") String uid, @Query("page") int page,
                                    @Query("count") int count);
}
