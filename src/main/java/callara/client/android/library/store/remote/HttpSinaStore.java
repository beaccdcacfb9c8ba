/*
 * Declares the one Weibo call; unlike the other stores it sets both host and converter, sending to
 * the Weibo host with JSON instead of the Biz host and ProtoBuf defaults, and its answer is read
 * into GetSinaFriendsBean.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.GetSinaFriendsBean;
import callara.client.android.library.http.protocol.SinaHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolConverter;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Weibo's own API, answered in JSON. The JSON path hands the arguments to SinaHttpProtocol as
 * they are, so the parameter annotations here only document them.
 */
public interface HttpSinaStore {

    /**
     * No ProtocolMethod is given, so SinaHttpProtocol needs a method named getBilateral; page and
     * count are plain ints with no autoFilter, so 0 would not be dropped by that rule.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Weibo)
    @ProtocolConverter(HttpProtocolFactory.Converter.Json)
    @ProtocolClazz(SinaHttpProtocol.class)
    GetSinaFriendsBean getBilateral(@ProtocolTag String tag,
                                    @ProtocolParam(name = "access_token") String accessToken,
                                    @ProtocolParam(name = "uid") String uid,
                                    @ProtocolParam(name = "page") int page,
                                    @ProtocolParam(name = "count") int count) throws ClientException;
}
