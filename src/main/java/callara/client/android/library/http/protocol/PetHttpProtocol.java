/*
 * Declares the pet endpoints as annotated interface methods: profiles and breed lookups, pet diary
 * records, food listings and care notices. Each method is a POST whose body and result are both
 * FYPB.FY_CLIENT messages. Because the type is the same in every case, the path alone selects the
 * server operation, and the caller must fill the fields of the envelope that this operation
 * expects. Every method also takes a @Tag string, passed as its own parameter apart from the body.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Methods fall into groups by path prefix: /pet for the pet itself and its breeds and food,
 * /pet/record for diary entries and /pet/notice for reminders.
 */
public interface PetHttpProtocol {

    @POST("/pet/race")
    FYPB.FY_CLIENT getPetRaces(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/breed")
    FYPB.FY_CLIENT getPetBreeds(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/hotBreed")
    FYPB.FY_CLIENT getHotPetBreeds(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/add")
    FYPB.FY_CLIENT addPet(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Named plainly update. UserHttpProtocol has an update method with the same signature that
     * posts to /user/update, so callers holding both interfaces must pick the right one.
     */
    @POST("/pet/update")
    FYPB.FY_CLIENT update(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/delete")
    FYPB.FY_CLIENT delPet(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/info")
    FYPB.FY_CLIENT getPetDetail(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /*宠物日记*/

    @POST("/pet/record/photos")
    FYPB.FY_CLIENT recordPhotos(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/record/list")
    FYPB.FY_CLIENT petRecordList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/record/del")
    FYPB.FY_CLIENT petRecordDel(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/record/addEvent")
    FYPB.FY_CLIENT petRecordAddEvent(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/record/addText")
    FYPB.FY_CLIENT petRecordAddText(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The path carries the eventList_4_0 suffix while the method name does not, so renaming the
     * method leaves the endpoint unchanged, but editing the path changes which server route
     * answers.
     */
    @POST("/pet/record/eventList_4_0")
    FYPB.FY_CLIENT petRecordEventList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/foodList")
    FYPB.FY_CLIENT getPetFoodList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/foodInfo")
    FYPB.FY_CLIENT getPetFoodDetail(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/notice/close")
    FYPB.FY_CLIENT petNoticeClose(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/notice/calendar")
    FYPB.FY_CLIENT petNoticeCalendar(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/notice/finish")
    FYPB.FY_CLIENT petNoticeFinish(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/notice/updateFinishTime")
    FYPB.FY_CLIENT updateFinishTime(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/notice/history")
    FYPB.FY_CLIENT petNoticeHistory(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/notice/info")
    FYPB.FY_CLIENT petNoticeInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/notice/delay")
    FYPB.FY_CLIENT delayNotice(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/notice/ignore")
    FYPB.FY_CLIENT ignoreNotice(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/notice/open")
    FYPB.FY_CLIENT petNoticeOpen(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * petNoticeReOpen and petNoticeOpen post to separate paths and are not interchangeable.
     */
    @POST("/pet/notice/reOpen")
    FYPB.FY_CLIENT petNoticeReOpen(@Tag String tag, @Body FYPB.FY_CLIENT request);


}
