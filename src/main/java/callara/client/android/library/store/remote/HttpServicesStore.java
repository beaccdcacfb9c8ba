/*
 * Declares miscellaneous service HTTP calls through ServicesHttpProtocol: game lists, nearby users
 * and pet tools. Web games are paged by a time cursor, while the other paged lists use a page
 * number. Each value is sent under its @ProtocolParam name.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.bean.PetIntroduceBean;
import callara.client.android.library.http.bean.GetGamesBean;
import callara.client.android.library.http.bean.KnowledgeListBean;
import callara.client.android.library.http.bean.NearUserListBean;
import callara.client.android.library.http.protocol.ServicesHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * All calls in this interface go through ServicesHttpProtocol.
 */
public interface HttpServicesStore {

    /**
     * Web games, paged by the time of the last page (0 for the first).
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetGamesBean getGameList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * The curated (installable) games.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetGamesBean getFineGameList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * lat and lng are the scaled long coordinates of ClientLocation.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    NearUserListBean getNearUsers(@ProtocolTag String tag, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng,
            @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * petType, weight and month are all sent as whole numbers, and the conversion comes back as
     * AgeConvertBean.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    AgeConvertBean ageConvert(@ProtocolTag String tag, @ProtocolParam(name = "petType") int petType, @ProtocolParam(name = "weight") int weight,
            @ProtocolParam(name = "month") int month) throws ClientException;

    /**
     * Takes only the tag, with no paging, so the whole list comes in one answer.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    KnowledgeListBean getKnowledgeList(@ProtocolTag String tag) throws ClientException;

    /**
     * Returns the medicine list filtered by an integer type.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    MedicineListBean getMedicineList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type) throws ClientException;

    /**
     * Returns the introduction of one breed, chosen by its breedId.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    PetIntroduceBean getPetIntroduce(@ProtocolTag String tag, @ProtocolParam(name = "breedId") long breedId) throws ClientException;
}
