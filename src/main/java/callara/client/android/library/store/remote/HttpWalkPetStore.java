/*
 * Declares the remote calls for walks: paged record and nearby lists, map lookups inside a box,
 * reading and deleting one walk, and opening and closing a walk for a set of pets. Each method is
 * bodiless, names WalkPetHttpProtocol as its protocol class, takes a @ProtocolTag string first and
 * throws ClientException. walkOpen and walkClose are the only calls that pass lists.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.bean.WalkIdBean;
import callara.client.android.library.bean.WalkpetImageUrlBean;
import callara.client.android.library.http.bean.GetWalkListBean;
import callara.client.android.library.http.bean.WalkOpenResultBean;
import callara.client.android.library.http.protocol.WalkPetHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

public interface HttpWalkPetStore {
    @ProtocolClazz(WalkPetHttpProtocol.class)
    GetWalkListBean getRecordList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(WalkPetHttpProtocol.class)
    WalkBean getWalkInfo(@ProtocolTag String tag, @ProtocolParam(name = "walkId") long walkId) throws ClientException;

    /**
     * Sends the box as top-left and bottom-right lat/lng pairs plus a separate lat/lng point, all
     * as longs. It takes pageSize but no page number.
     */
    @ProtocolClazz(WalkPetHttpProtocol.class)
    GetWalkListBean getWalkMaps(@ProtocolTag String tag, @ProtocolParam(name = "topLeftLat") long topLeftLat, @ProtocolParam(name = "topLeftLng") long topLeftLng, @ProtocolParam(name = "bottomRightLat") long bottomRightLat, @ProtocolParam(name = "bottomRightLng") long bottomRightLng, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

    @ProtocolClazz(WalkPetHttpProtocol.class)
    GetWalkListBean getWalkNearList(@ProtocolTag String tag, @ProtocolParam(name="type")int type, @ProtocolParam(name="pageNum")int pageNum, @ProtocolParam(name="pageSize")int pageSize, @ProtocolParam(name="lat")long lat, @ProtocolParam(name="lng")long lng) throws ClientException;

    /**
     * Closing carries the whole walk summary in one call: distance as an int, time as a long, the
     * address, one imageUrl, locations as a single String, and the pet ids and image beans as two
     * lists.
     */
    @ProtocolClazz(WalkPetHttpProtocol.class)
    WalkIdBean walkClose(@ProtocolTag String tag, @ProtocolParam(name = "walkDistance") int walkDistance, @ProtocolParam(name = "walkTime") long walkTime, @ProtocolParam(name = "address") String address, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "imageUrl") String imageUrl, @ProtocolParam(name = "locations") String locations, @ProtocolParam(name = "petIds") List<Long> petIds, @ProtocolParam(name = "imageUrls") List<WalkpetImageUrlBean> imageUrls) throws ClientException;

    @ProtocolClazz(WalkPetHttpProtocol.class)
    boolean walkDelete(@ProtocolTag String tag, @ProtocolParam(name = "walkId") long walkId) throws ClientException;

    /**
     * The Java parameter petsId is labelled "petIds", the same name walkClose uses for its pet
     * list.
     */
    @ProtocolClazz(WalkPetHttpProtocol.class)
    WalkOpenResultBean walkOpen(@ProtocolTag String tag, @ProtocolParam(name = "petIds") List<Long> petsId) throws ClientException;
}
