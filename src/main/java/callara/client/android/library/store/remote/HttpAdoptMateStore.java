/*
 * Declares the remote calls for adoption and mating posts as an interface of method signatures
 * without bodies. The calls cover browsing lists, reading one post, listing, posting and deleting
 * reviews, and publishing, updating and removing posts. Every method names AdoptMateHttpProtocol
 * in @ProtocolClazz and takes a String marked @ProtocolTag as its first argument. Each following
 * argument carries a @ProtocolParam name string. The adopt and mate groups mirror each other, with
 * adoptId or mateId tying a post's detail, review and change calls together.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.http.bean.GetAdoptListBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.http.protocol.AdoptMateHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

public interface HttpAdoptMateStore {

    /**
     * provinceId and cityId are the only arguments here flagged autoFilter. Paging uses pageNum
     * and pageSize together with a time value. lat and lng are long, so they cannot hold
     * fractional degrees as they stand.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    GetAdoptListBean getAdoptList(@ProtocolTag String tag, @ProtocolParam(autoFilter = true, name = "provinceId") int provinceId,
                                        @ProtocolParam(autoFilter = true, name = "cityId") int cityId,
                                        @ProtocolParam(name = "breedId") long breedId,
                                        @ProtocolParam(name = "raceId") long raceId,
                                        @ProtocolParam(name = "gender") int gender,
                                        @ProtocolParam(name = "type") int type,
                                        @ProtocolParam(name = "lat") long lat,
                                        @ProtocolParam(name = "lng") long lng,
                                        @ProtocolParam(name = "pageNum") int pageNum,
                                        @ProtocolParam(name = "pageSize") int pageSize,
                                        @ProtocolParam(name = "time") long time) throws ClientException;

    /**
     * The adoptId read here is the same key taken by getAdoptReviewList, adoptReview, updateAdopt
     * and adoptUpdateStatus.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    GetAdoptDetailBean getAdoptDetail(@ProtocolTag String tag, @ProtocolParam(name = "adoptId") long adoptId) throws ClientException;

    /**
     * Reviews are paged by a time value and pageSize with no pageNum, unlike getAdoptList, so
     * consecutive requests differ only in the time argument.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    AdoptMateReviewListBean getAdoptReviewList(@ProtocolTag String tag, @ProtocolParam(name = "adoptId") long adoptId,
                                                                       @ProtocolParam(name = "time") long time,
                                                                       @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * Has the same six-argument shape as mateReview, with adoptId in place of mateId. It returns a
     * result bean, whereas the review delete calls return only a boolean.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    AdoptMateReviewResultBean adoptReview(@ProtocolTag String tag, @ProtocolParam(name = "type") int type,
                          @ProtocolParam(name = "adoptId") long adoptId, @ProtocolParam(name = "content") String content,
                          @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "toReviewId") long toReviewId) throws ClientException;

    /**
     * Takes reviewId alone with no adoptId, so the review id by itself names the target.
     * mateDelReview has an identical signature, and only the method chosen separates the two.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    boolean adoptDelReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    /**
     * sterilization, immunity and inDisinfestation are the only autoFilter arguments here; cityId
     * is not flagged, unlike in getAdoptList. imageUrls is a list of plain strings, not the
     * ImageUrlBean list used for business reviews. The new post comes back as an IdBean.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    IdBean publishAdopt(@ProtocolTag String tag,
                                @ProtocolParam(autoFilter = true, name = "sterilization") int sterilization,
                                @ProtocolParam(autoFilter = true, name = "immunity") int immunity,
                                @ProtocolParam(autoFilter = true, name = "inDisinfestation") int inDisinfestation,
                                @ProtocolParam(name = "introduce") String introduce,
                                @ProtocolParam(name = "imageUrls") List<String> imageUrls,
                                @ProtocolParam(name = "content") String content,
                                @ProtocolParam(name = "cityId") int cityId,
                                @ProtocolParam(name = "lat") long lat,
                                @ProtocolParam(name = "lng") long lng,
                                @ProtocolParam(name = "address") String address,
                                @ProtocolParam(name = "breedId") long breedId,
                                @ProtocolParam(name = "gender") int gender,
                                @ProtocolParam(name = "age") int age,
                                @ProtocolParam(name = "source") int source,
                                @ProtocolParam(name = "type") int type,
                                @ProtocolParam(name = "attachment") String attachment) throws ClientException;

    /**
     * Sends the same sixteen named fields in the same order as publishAdopt, preceded by adoptId.
     * A field added to only one of the two lists would make the publish and update requests
     * differ. Returns only a boolean.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    boolean updateAdopt(@ProtocolTag String tag, @ProtocolParam(name = "adoptId") long adoptId,
                                        @ProtocolParam(autoFilter = true, name = "sterilization") int sterilization,
                                        @ProtocolParam(autoFilter = true, name = "immunity") int immunity,
                                        @ProtocolParam(autoFilter = true, name = "inDisinfestation") int inDisinfestation,
                                        @ProtocolParam(name = "introduce") String introduce,
                                        @ProtocolParam(name = "imageUrls") List<String> imageUrls,
                                        @ProtocolParam(name = "content") String content,
                                        @ProtocolParam(name = "cityId") int cityId,
                                        @ProtocolParam(name = "lat") long lat,
                                        @ProtocolParam(name = "lng") long lng,
                                        @ProtocolParam(name = "address") String address,
                                        @ProtocolParam(name = "breedId") long breedId,
                                        @ProtocolParam(name = "gender") int gender,
                                        @ProtocolParam(name = "age") int age,
                                        @ProtocolParam(name = "source") int source,
                                        @ProtocolParam(name = "type") int type,
                                        @ProtocolParam(name = "attachment") String attachment) throws ClientException;

    /**
     * The int type is passed through as given, with no range stated in the signature.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    boolean adoptUpdateStatus(@ProtocolTag String tag, @ProtocolParam(name = "adoptId") long adoptId, @ProtocolParam(name = "type") int type) throws ClientException;

    /**
     * Takes only the tag, with no id or paging arguments, and returns a PetListBean.
     * getMatePublishedList has the same shape.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    PetListBean getAdoptPublishedList(@ProtocolTag String tag);

    /**
     * Mirrors getAdoptList but has no breedId and flags none of its arguments with autoFilter.
     * provinceId and cityId are therefore declared differently from the adopt list.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    GetMateListBean getMateList(@ProtocolTag String tag, @ProtocolParam(name = "provinceId") int provinceId,
                                            @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "raceId") long raceId,
                                            @ProtocolParam(name = "gender") int gender,
                                            @ProtocolParam(name = "type") int type,
                                            @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng,
                                            @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize,
                                            @ProtocolParam(name = "time") long time) throws ClientException;

    /**
     * The mateId read here is the same key taken by getMateReviewList, mateReview and deleteMate.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    GetMateDetailBean getMateDetail(@ProtocolTag String tag, @ProtocolParam(name = "mateId") long mateId) throws ClientException;

    /**
     * Paged like getAdoptReviewList, by a time value and pageSize with no pageNum. It returns the
     * same AdoptMateReviewListBean type.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    AdoptMateReviewListBean getMateReviewList(@ProtocolTag String tag, @ProtocolParam(name = "mateId") long mateId,
                                                @ProtocolParam(name = "time") long time,
                                                @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * Mirror of adoptReview keyed by mateId. It returns the same AdoptMateReviewResultBean type.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    AdoptMateReviewResultBean mateReview(@ProtocolTag String tag, @ProtocolParam(name = "type") int type,
                             @ProtocolParam(name = "mateId") long mateId, @ProtocolParam(name = "content") String content,
                             @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "toReviewId") long toReviewId) throws ClientException;

    @ProtocolClazz(AdoptMateHttpProtocol.class)
    boolean mateDelReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    /**
     * Publishes from an existing petId rather than the pet fields that publishAdopt sends. It adds
     * images, content, city, coordinates and address, and returns an IdBean.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    IdBean publishMate(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "imageUrls") List<String> imageUrls,
                                   @ProtocolParam(name = "content") String content, @ProtocolParam(name = "cityId") int cityId,
                                   @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng,
                                   @ProtocolParam(name = "address") String address) throws ClientException;

    /**
     * Counterpart of getAdoptPublishedList for mating posts, with the same tag-only shape.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    PetListBean getMatePublishedList(@ProtocolTag String tag);

    /**
     * Removes a mating post by mateId. The adopt group in this interface has no delete method,
     * only adoptUpdateStatus.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    boolean deleteMate(@ProtocolTag String tag, @ProtocolParam(name = "mateId") long mateId) throws ClientException;
}
