/*
 * Declares the pet-related remote calls as bodiless methods: adding, updating and deleting a pet,
 * notice (reminder) handling, breed, race and food lookups, and photo and record history. Each
 * method names PetHttpProtocol as its protocol class, takes a String marked @ProtocolTag first,
 * and marks every other argument with @ProtocolParam. The annotation name, which in several places
 * differs from the Java parameter name, is what labels each argument. Every method declares
 * ClientException, so any call can fail with a checked exception the caller must handle.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetEventGroupListBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.http.bean.AddPetBean;
import callara.client.android.library.http.bean.GetHotPetBreedsBean;
import callara.client.android.library.http.bean.GetNoticeCalendarListBean;
import callara.client.android.library.http.bean.GetPetBreedsBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetPetFoodListBean;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.http.bean.PetPhotoListBean;
import callara.client.android.library.http.protocol.PetHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolMethod;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpPetStore {
    /**
     * Seven-argument form of addPet. The Java parameter sex is labelled "gender" and breedId is
     * labelled "breed", so renaming the Java parameters leaves the sent names unchanged, while
     * editing the annotation names changes them.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    AddPetBean addPet(@ProtocolTag String tag, @ProtocolParam(name="name")String name, @ProtocolParam(name="icon")String icon, @ProtocolParam(name="gender")int sex, @ProtocolParam(name="breed")long breedId
            , @ProtocolParam(name="birthday")String birthday, @ProtocolParam(name="goHomeTime")String goHomeTime) throws ClientException;

    /**
     * Overload that adds sterilization as an eighth argument, and Java picks between the two forms
     * by argument count. A call to the seven-argument form carries no sterilization argument at
     * all, and breed here uses the same "breed" name as breedId above.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    AddPetBean addPet(@ProtocolTag String tag, @ProtocolParam(name="name")String name, @ProtocolParam(name="icon")String icon, @ProtocolParam(name="gender")int sex, @ProtocolParam(name="breed")long breed
            , @ProtocolParam(name="birthday")String birthday, @ProtocolParam(name="goHomeTime")String goHomeTime, @ProtocolParam(name="sterilization")int sterilization) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    boolean updatePetName(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="name")String name) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    boolean updatePetIcon(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="icon")String icon) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    boolean updatePetSterilization(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="sterilization")int sterilization) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    boolean updatePetGender(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="gender")int sex) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    boolean updatePetBreed(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="breed")long breed) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    boolean updatePetBirthday(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="birthday")String birthday) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    boolean updatePetGoHomeTime(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="goHomeTime")String goHomeTime) throws ClientException;

    /**
     * weight is an int, so the caller must round or scale any fractional weight before passing it.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    boolean updatePetWeight(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="weight")int weight) throws ClientException;

    /**
     * foodId is an int here, the same type getPetFoodDetail uses, while petId is a long
     * throughout.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    boolean updatePetFood(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="foodId")int foodId) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    boolean delPet(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId) throws ClientException;

    /**
     * The range is given as two long values, start and end. Nothing here checks that start is not
     * after end, so the caller owns their order.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetNoticeCalendarListBean petNoticeCalendar(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="start")long start, @ProtocolParam(name="end")long end) throws ClientException;

    /**
     * petNoticeInfo, petNoticeReOpen, petNoticeFinish and petNoticeHistory all return
     * GetPetNoticeHistoryBean and pick the notice by petId plus an int type. Of the four, only
     * petNoticeFinish adds a time argument.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetNoticeHistoryBean petNoticeInfo(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="type")int type) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    GetPetNoticeHistoryBean petNoticeReOpen(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="type")int type) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    GetPetNoticeHistoryBean petNoticeFinish(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="type")int type, @ProtocolParam(name="time")long time) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    GetPetNoticeHistoryBean petNoticeHistory(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="type")int type) throws ClientException;

    /**
     * Takes eight arguments: petId, three ints (type, immuneStage and immuneBrand), lastTime and
     * nextTime as longs, and noticeDay as an int. It returns only a boolean, not the notice bean
     * that the other notice calls return.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    boolean petNoticeOpen(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="type")int type, @ProtocolParam(name="immuneStage")int immuneStage, @ProtocolParam(name="immuneBrand")int immuneBrand, @ProtocolParam(name="lastTime")long lastTime, @ProtocolParam(name="nextTime")long nextTime, @ProtocolParam(name="noticeDay")int noticeDay) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    boolean petNoticeClose(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="type")int type) throws ClientException;

    /**
     * Passes an int day with the same petId and type pair the other notice calls use.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    boolean delayNotice(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="type")int type, @ProtocolParam(name="day")int day) throws ClientException;

    /**
     * This is the only parameter in the interface with autoFilter = true. The Java argument race
     * is labelled "type", while raceId goes under its own name.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetBreedsBean getPetBreeds(@ProtocolTag String tag,@ProtocolParam(name = "raceId")int raceId,@ProtocolParam(name = "type", autoFilter = true)int race) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    GetHotPetBreedsBean getHotPetBreeds(@ProtocolTag String tag,@ProtocolParam(name = "raceId")int raceId) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    GetPetDetailBean getPetDetail(@ProtocolTag String tag,@ProtocolParam(name = "petId")long petId) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    GetPetRacesBean getPetRaces(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    GetPetFoodListBean getPetFoodList(@ProtocolTag String tag,@ProtocolParam(name = "raceId")int raceId) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    PetFoodBean getPetFoodDetail(@ProtocolTag String tag, @ProtocolParam(name = "foodId")int foodId) throws ClientException;

    /**
     * recordPhotos and petRecordList page by pageSize plus a long time value rather than a page
     * number.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    PetPhotoListBean recordPhotos(@ProtocolTag String tag, @ProtocolParam(name = "petId")long petId, @ProtocolParam(name = "pageSize")int pageSize, @ProtocolParam(name = "time")long time) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    PetEventGroupListBean petRecordEventList(@ProtocolTag String tag, @ProtocolParam(name = "petId")long petId) throws ClientException;

    /**
     * petRecordAddEvent and petRecordAddText both return a PetRecordBean. In the text form, the
     * Java argument label is labelled "record".
     */
    @ProtocolClazz(PetHttpProtocol.class)
    PetRecordBean petRecordAddEvent(@ProtocolTag String tag, @ProtocolParam(name = "petId")long petId, @ProtocolParam(name = "eventId")long eventId, @ProtocolParam(name = "dateTime")long dateTime) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    PetRecordBean petRecordAddText(@ProtocolTag String tag, @ProtocolParam(name = "petId")long petId, @ProtocolParam(name = "record")String label) throws ClientException;

    /**
     * Deletion needs the record's type as well as its recordId, so the caller must keep each
     * record's type alongside its id.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    boolean petRecordDel(@ProtocolTag String tag, @ProtocolParam(name = "petId")long petId, @ProtocolParam(name = "type")int type, @ProtocolParam(name = "recordId")long recordId) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    GetUserRecordListBean petRecordList(@ProtocolTag String tag, @ProtocolParam(name = "petId")long petId, @ProtocolParam(name = "pageSize")int pageSize, @ProtocolParam(name = "time")long time) throws ClientException;

    /**
     * Takes the same petId, type and time arguments as petNoticeFinish, but returns a boolean
     * instead of a notice bean.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    boolean updateFinishTime(@ProtocolTag String tag, @ProtocolParam(name = "petId")long petId, @ProtocolParam(name = "type")int type, @ProtocolParam(name = "time")long time) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    boolean ignoreNotice(@ProtocolTag String tag, @ProtocolParam(name="petId")long petId, @ProtocolParam(name="type")int type) throws ClientException;
}
