/*
 * Declares remote calls for local businesses: categories, business details, map and paged
 * listings, keyword search, error reports and reviews. Every method names CityServiceHttpProtocol
 * in @ProtocolClazz, takes a @ProtocolTag String first and passes its other arguments as
 * @ProtocolParam named values. A categoryId scopes the map and list queries. A businessId ties
 * details, error reports and review lists together. A reviewId addresses one review for reading or
 * deletion.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.bean.BusinessReviewBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.http.bean.CityBusinessInfoBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.http.bean.GetBusinessReviewListBean;
import callara.client.android.library.http.protocol.CityServiceHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

public interface HttpCityServiceStore {

    /**
     * Takes only the tag and returns a CityCategoryListBean.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    CityCategoryListBean getCategoryList(@ProtocolTag String tag) throws ClientException;

    /**
     * Reads one business by its businessId.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    CityBusinessInfoBean getBusinessInfo(@ProtocolTag String tag, @ProtocolParam(name = "businessId")long businessId) throws ClientException;

    /**
     * Takes two coordinate pairs as separate arguments, lat/lng and userLat/userLng. Only cityId
     * is flagged autoFilter. There is a pageSize but no pageNum.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    BusinessListBean getBusinessMapInfo(@ProtocolTag String tag, @ProtocolParam(name = "categoryId")long categoryId,
                                        @ProtocolParam(autoFilter = true, name = "cityId") int cityId,
                                        @ProtocolParam(name = "lat") long lat,
                                        @ProtocolParam(name = "lng") long lng,
                                        @ProtocolParam(name = "userLat") long userLat,
                                        @ProtocolParam(name = "userLng") long userLng,
                                        @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * No argument is flagged autoFilter here, unlike getBusinessList. keyword comes last and is
     * paged with pageNum and pageSize.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    BusinessListBean searchBusiness(@ProtocolTag String tag, @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "lat") long lat,
                                    @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "pageNum") int pageNum,
                                    @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "keyword") String keyword) throws ClientException;

    /**
     * Reads a single review by reviewId, the same key deleteReview takes.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    BusinessReviewBean getBusinessReviewInfo(@ProtocolTag String tag, @ProtocolParam(name = "reviewId")long reviewId) throws ClientException;

    /**
     * provinceId, cityId, countyId and distance are flagged autoFilter. lat, lng, categoryId and
     * the paging arguments are not.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    BusinessListBean getBusinessList(@ProtocolTag String tag, @ProtocolParam(name = "categoryId")long categoryId,
                                     @ProtocolParam(autoFilter = true, name = "provinceId") int provinceId,
                                     @ProtocolParam(autoFilter = true, name = "cityId") int cityId,
                                     @ProtocolParam(autoFilter = true, name = "countyId") int countyId,
                                     @ProtocolParam(name = "lat") long lat,
                                     @ProtocolParam(name = "lng") long lng,
                                     @ProtocolParam(autoFilter = true, name = "distance") int distance,
                                     @ProtocolParam(name = "pageNum") int pageNum,
                                     @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * lat and lng are flagged autoFilter here, the only method in this interface where the
     * coordinates carry that flag.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    boolean checkError(@ProtocolTag String tag,
                                 @ProtocolParam(name = "businessId") long businessId,
                                 @ProtocolParam(name = "type") int type,
                                 @ProtocolParam(autoFilter = true, name = "lat") long lat,
                                 @ProtocolParam(autoFilter = true, name = "lng") long lng) throws ClientException;

    /**
     * Reviews are paged by a time value and pageSize with no pageNum.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    GetBusinessReviewListBean getBusinessReviewList(@ProtocolTag String tag, @ProtocolParam(name = "businessId")long businessId, @ProtocolParam(name = "time")long time, @ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

    /**
     * imageUrls is a list of ImageUrlBean rather than the plain strings used by the adopt and mate
     * publish calls. The new review comes back as an IdBean.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    IdBean publishReview(@ProtocolTag String tag, @ProtocolParam(name = "businessId")long businessId, @ProtocolParam(name = "content")String content, @ProtocolParam(name = "imageUrls")List<ImageUrlBean> imageUrls) throws ClientException;

    /**
     * Deletes by reviewId alone, with no businessId.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    boolean deleteReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId")long reviewId) throws ClientException;
}
