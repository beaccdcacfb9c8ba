/*
 * Declares the sticker-pack HTTP calls as an annotated interface rather than as code. Each method
 * names its protocol class with @ProtocolClazz and takes a request tag marked @ProtocolTag. Each
 * request value is sent under the name given in its @ProtocolParam, not under the Java parameter
 * name. Failures come back as ClientException.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.FaceCenterListBean;
import callara.client.android.library.bean.FaceDetailBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.http.bean.FaceBuyListBean;
import callara.client.android.library.http.protocol.FaceHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * All calls in this interface go through FaceHttpProtocol; a pack is named by its id as "mapsId".
 */
public interface HttpFaceStore {

    /**
     * The pack store, paged by page number and page size.
     */
    @ProtocolClazz(FaceHttpProtocol.class)
    FaceCenterListBean getFaceCenterList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * One pack's detail, chosen by its mapsId.
     */
    @ProtocolClazz(FaceHttpProtocol.class)
    FaceDetailBean getFaceDetail(@ProtocolTag String tag, @ProtocolParam(name = "mapsId") long mapsId) throws ClientException;

    /**
     * The user's bought packs, paged the same way as the store list, and returned as
     * FaceBuyListBean.
     */
    @ProtocolClazz(FaceHttpProtocol.class)
    FaceBuyListBean getFaceBuyList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * Buys a pack (free ones too) and puts it into the user's use list; a pack bought before is
     * not charged again.
     */
    @ProtocolClazz(FaceHttpProtocol.class)
    boolean buyFace(@ProtocolTag String tag, @ProtocolParam(name = "mapsId") long mapsId) throws ClientException;

    /**
     * Takes only the tag, so no parameter here selects whose list is returned.
     */
    @ProtocolClazz(FaceHttpProtocol.class)
    FaceUseListBean getFaceUseList(@ProtocolTag String tag) throws ClientException;

    /**
     * mapsIds is the whole use list in its new order.
     */
    @ProtocolClazz(FaceHttpProtocol.class)
    boolean sortFace(@ProtocolTag String tag, @ProtocolParam(name = "mapsIds") List<Long> mapsIds) throws ClientException;

    /**
     * Removes one pack by mapsId; the boolean is the server's answer.
     */
    @ProtocolClazz(FaceHttpProtocol.class)
    boolean deleteFace(@ProtocolTag String tag, @ProtocolParam(name = "mapsId") long mapsId) throws ClientException;
}
