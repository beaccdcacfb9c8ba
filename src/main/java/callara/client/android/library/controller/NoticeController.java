/*
 * Serves pet reminder data from two sources: a fixed in-memory table of reminder templates keyed
 * by breedId and noticeType, and remote reminder operations run through HttpPetStore. The static
 * table is built once, when the class initializes, and is read by the breed filters and the
 * single-template lookup. Each remote method wraps one HttpPetStore call in a ControllerRunnable
 * that passes the controller's tag. Queries go through runDataController with cache params.
 * Changes go through runCommandController and, after the run, post a PetNoticeChangeEvent on the
 * common event bus carrying a kind code, the pet id, the type and a time. The remaining helpers
 * build display arrays and names from string resources.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.NoticeBean;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.store.remote.HttpPetStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dravidor.client.android.controller.R;

/**
 * Singleton reached only through getInstance: the constructor is private, and the nested holder
 * class creates the single instance the first time getInstance is called, with JVM class
 * initialization ensuring it is built once even under concurrent first calls.
 */
public class NoticeController extends BaseControllers {
    private NoticeController() {
    }

    private static class SingletonHolder {
        public static final NoticeController INSTANCE = new NoticeController();
    }

    public static NoticeController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Shared template table, filled once by the static block below and never changed afterwards in
     * this class. The pair of breedId and noticeType is unique within it, so a lookup matches at
     * most one row. breedId 1 has noticeTypes 1 to 11; breedId 2 has only 1 to 5, 10 and 11.
     */
    private static List<NoticeBean> sNoticeBeans = new ArrayList<>();
    static {
        sNoticeBeans.add(new NoticeBean(1, 1,
                PetStringUtil.getString(R.string.pet_text_1091),
                PetStringUtil.getString(R.string.pet_text_2287),
                0, 5, PetStringUtil.getString(R.string.pet_text_2288)));
        sNoticeBeans.add(new NoticeBean(1, 2,
                PetStringUtil.getString(R.string.pet_text_1386),
                PetStringUtil.getString(R.string.pet_text_2289),
                 0, 5, PetStringUtil.getString(R.string.pet_text_2290)));
        sNoticeBeans.add(new NoticeBean(1, 3,
                PetStringUtil.getString(R.string.pet_text_2219),
                PetStringUtil.getString(R.string.pet_text_2291),
                0, 5, PetStringUtil.getString(R.string.pet_text_2292)));
        // Calendar.MONTH is zero-based, so the test below covers April through September
        // inclusive. The month is read once, during class initialization, so the value chosen
        // stays fixed for the life of the process even if the month changes later.
        Calendar calendar = Calendar.getInstance();
        // The fifth argument follows the month rule: in May (month 4) it is 8, and in October
        // (month 9) it is 15. The breedId 2 row with the same noticeType uses a flat 30 instead.
        sNoticeBeans.add(new NoticeBean(1, 4,
                PetStringUtil.getString(R.string.pet_text_2225),
                PetStringUtil.getString(R.string.pet_text_2293),
                (calendar.get(Calendar.MONTH) >= Calendar.APRIL && calendar.get(Calendar.MONTH) <= Calendar.SEPTEMBER) ? 8 : 15, 3, PetStringUtil.getString(R.string.pet_text_2294)));
        sNoticeBeans.add(new NoticeBean(1, 5,
                PetStringUtil.getString(R.string.pet_text_2226),
                PetStringUtil.getString(R.string.pet_text_2313),
                365, 5, PetStringUtil.getString(R.string.pet_text_2296)));
        sNoticeBeans.add(new NoticeBean(1, 6,
                PetStringUtil.getString(R.string.pet_text_2227),
                PetStringUtil.getString(R.string.pet_text_2297),
                15, 3, PetStringUtil.getString(R.string.pet_text_2298)));
        sNoticeBeans.add(new NoticeBean(1, 7,
                PetStringUtil.getString(R.string.pet_text_2228),
                PetStringUtil.getString(R.string.pet_text_2299),
                7, 2, PetStringUtil.getString(R.string.pet_text_2300)));
        sNoticeBeans.add(new NoticeBean(1, 8,
                PetStringUtil.getString(R.string.pet_text_2229),
                PetStringUtil.getString(R.string.pet_text_2301),
                30, 5, PetStringUtil.getString(R.string.pet_text_2302)));
        sNoticeBeans.add(new NoticeBean(1, 9,
                PetStringUtil.getString(R.string.pet_text_2230),
                PetStringUtil.getString(R.string.pet_text_2303),
                7, 2, PetStringUtil.getString(R.string.pet_text_2304)));
        sNoticeBeans.add(new NoticeBean(1, 10,
                PetStringUtil.getString(R.string.pet_text_2231),
                PetStringUtil.getString(R.string.pet_text_2305),
                7, 2, PetStringUtil.getString(R.string.pet_text_2306)));
        sNoticeBeans.add(new NoticeBean(1, 11,
                PetStringUtil.getString(R.string.pet_text_2232),
                PetStringUtil.getString(R.string.pet_text_2307),
                7, 2, PetStringUtil.getString(R.string.pet_text_2308)));

        // Rows for breedId 2 reuse the first and last text resources of the breedId 1 row with the
        // same noticeType but supply their own second text. Row 5 is the only one that shares all
        // three text resources with its breedId 1 counterpart.
        sNoticeBeans.add(new NoticeBean(2, 1,
                PetStringUtil.getString(R.string.pet_text_1091),
                PetStringUtil.getString(R.string.pet_text_2309),
                0, 5, PetStringUtil.getString(R.string.pet_text_2288)));
        sNoticeBeans.add(new NoticeBean(2, 2,
                PetStringUtil.getString(R.string.pet_text_1386),
                PetStringUtil.getString(R.string.pet_text_2310),
                0, 5, PetStringUtil.getString(R.string.pet_text_2290)));
        sNoticeBeans.add(new NoticeBean(2, 3,
                PetStringUtil.getString(R.string.pet_text_2219),
                PetStringUtil.getString(R.string.pet_text_2311),
                0, 5, PetStringUtil.getString(R.string.pet_text_2292)));
        sNoticeBeans.add(new NoticeBean(2, 4,
                PetStringUtil.getString(R.string.pet_text_2225),
                PetStringUtil.getString(R.string.pet_text_2312),
                30, 5, PetStringUtil.getString(R.string.pet_text_2294)));
        sNoticeBeans.add(new NoticeBean(2, 5,
                PetStringUtil.getString(R.string.pet_text_2226),
                PetStringUtil.getString(R.string.pet_text_2313),
                365, 5, PetStringUtil.getString(R.string.pet_text_2296)));
        sNoticeBeans.add(new NoticeBean(2, 10,
                PetStringUtil.getString(R.string.pet_text_2231),
                PetStringUtil.getString(R.string.pet_text_2314),
                7, 2, PetStringUtil.getString(R.string.pet_text_2306)));
        sNoticeBeans.add(new NoticeBean(2, 11,
                PetStringUtil.getString(R.string.pet_text_2232),
                PetStringUtil.getString(R.string.pet_text_2315),
                7, 2, PetStringUtil.getString(R.string.pet_text_2308)));
    }

    /**
     * Returns a new list holding the breedId 1 rows in table order, so callers can add to or
     * remove from it without touching the shared table. The NoticeBean objects themselves are the
     * shared instances, not copies, so changing a field on one changes it for every caller.
     */
    public List<NoticeBean> getAllDogNotices() {
        List<NoticeBean> noticeBeans = new ArrayList<>();
        for(NoticeBean noticeBean :sNoticeBeans) {
            if(noticeBean.breedId == 1) {
                noticeBeans.add(noticeBean);
            }
        }
        return noticeBeans;
    }

    /**
     * Same filter for breedId 2; with the current table it returns seven rows, against eleven for
     * breedId 1.
     */
    public List<NoticeBean> getAllCatNotices() {
        List<NoticeBean> noticeBeans = new ArrayList<>();
        for(NoticeBean noticeBean :sNoticeBeans) {
            if(noticeBean.breedId == 2) {
                noticeBeans.add(noticeBean);
            }
        }
        return noticeBeans;
    }

    /**
     * Returns the matching row or null. Any breed other than 1 or 2 returns null at once. A valid
     * breed with a type that has no row also ends in null, for example breed 2 with noticeType 6,
     * since breedId 2 has no rows for types 6 to 9.
     */
    public NoticeBean getNoticeByBreedAndType(int breed, int noticeType) {
        if(breed != 1 && breed != 2) {
            return null;
        }
        for(NoticeBean noticeBean :sNoticeBeans) {
            if(noticeBean.breedId == breed
                    && noticeBean.noticeType == noticeType) {
                return noticeBean;
            }
        }
        return null;
    }

    /**
     * Fetches a pet's history for one reminder type. The cache params combine the
     * "PetNoticeHistory" label with petId and type. The runnable only calls the store and returns
     * its answer unchanged.
     */
    public Controller getPetNoticeHistory(final Account account, final long petId, final int type,
            final Listener<GetPetNoticeHistoryBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "PetNoticeHistory",
                        petId, type),
                account, listener, new ControllerRunnable<GetPetNoticeHistoryBean>() {
                    @Override
                    public GetPetNoticeHistoryBean run(Controller controller) {
                        GetPetNoticeHistoryBean result = account.getHttpStoreManager()
                                .getStore(HttpPetStore.class)
                                .petNoticeHistory(controller.getTag(), petId, type);
                        return result;
                    }
                });
    }

    /**
     * Sends the full reminder settings for one pet and type. The event posted afterwards uses kind
     * 1 and carries the nextTime argument passed in here, not any value returned by the server.
     */
    public Controller petNoticeOpen(final Account account, final long petId, final int type,
            final int immuneStage, final int immuneBrand,
            final long lastTime, final long nextTime, final int noticeDay,
            final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                boolean result = account.getHttpStoreManager()
                        .getStore(HttpPetStore.class)
                        .petNoticeOpen(controller.getTag(), petId, type, immuneStage, immuneBrand,
                                lastTime, nextTime, noticeDay);
                return result;
            }
            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Posted after super.onPostRun, whatever the boolean value of result, so listeners
                // get the change event even when the store answered false.
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(1, petId, type, nextTime));
            }
        });
    }

    /**
     * Turns the reminder off for one pet and type. Its event is the only one here with kind 2, and
     * it carries a time of 0L.
     */
    public Controller petNoticeClose(final Account account, final long petId, final int type,
            final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                boolean result = account.getHttpStoreManager()
                        .getStore(HttpPetStore.class)
                        .petNoticeClose(controller.getTag(), petId, type);
                return result;
            }
            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(2, petId, type, 0L));
            }
        });
    }

    /**
     * Like open, close, finish and reopen, delay and ignore post a change event (kind 1, with 0 as
     * the time, which the answer does not carry), so screens listening for it reload.
     */
    public Controller delayNotice(final Account account, final long petId, final int type,
            final int day, final Listener<Boolean> listener) {
        // day is handed to the store unchanged; no range check is made here, so zero or negative
        // values reach the server as they are.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                boolean result = account.getHttpStoreManager()
                        .getStore(HttpPetStore.class)
                        .delayNotice(controller.getTag(), petId, type, day);
                return result;
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(1, petId, type, 0L));
            }
        });
    }

    /**
     * Sends only the pet id and type to the store and passes its boolean answer to the listener.
     */
    public Controller ignoreNotice(final Account account, final long petId, final int type,
            final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                boolean result = account.getHttpStoreManager()
                        .getStore(HttpPetStore.class)
                        .ignoreNotice(controller.getTag(), petId, type);
                return result;
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(1, petId, type, 0L));
            }
        });
    }

    /**
     * Marks the reminder done at the given time and returns the updated history. Its event is the
     * only one with kind 3, and its time comes from the returned notice's nextTime rather than
     * from the time argument.
     */
    public Controller petNoticeFinish(final Account account, final long petId, final int type,
            final long time, final Listener<GetPetNoticeHistoryBean> listener) {
        return runCommandController(account, listener,
                new ControllerRunnable<GetPetNoticeHistoryBean>() {
                    @Override
                    public GetPetNoticeHistoryBean run(Controller controller) {
                        GetPetNoticeHistoryBean result = account.getHttpStoreManager()
                                .getStore(HttpPetStore.class)
                                .petNoticeFinish(controller.getTag(), petId, type, time);
                        return result;
                    }
                    @Override
                    public void onPostRun(Controller controller, GetPetNoticeHistoryBean result) {
                        super.onPostRun(controller, result);
                        // No event is posted when the result is null or carries no notice.
                        if (result != null && result.notice != null) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(3, petId, type, result.notice.nextTime));
                        }
                    }
                });
    }

    /**
     * Reopens a reminder. Like finish, it takes the next time from the server's answer, but it
     * posts kind 1. The same null checks apply, so a null answer, or one without a notice, posts
     * no event.
     */
    public Controller petNoticeReOpen(final Account account, final long petId, final int type,
            final Listener<GetPetNoticeHistoryBean> listener) {
        return runCommandController(account, listener,
                new ControllerRunnable<GetPetNoticeHistoryBean>() {
                    @Override
                    public GetPetNoticeHistoryBean run(Controller controller) {
                        GetPetNoticeHistoryBean result = account.getHttpStoreManager()
                                .getStore(HttpPetStore.class)
                                .petNoticeReOpen(controller.getTag(), petId, type);
                        return result;
                    }
                    @Override
                    public void onPostRun(Controller controller, GetPetNoticeHistoryBean result) {
                        super.onPostRun(controller, result);
                        if (result != null && result.notice != null) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(1, petId, type, result.notice.nextTime));
                        }
                    }
                });
    }

    /**
     * Builds a fresh array of labels on every call: six entries for breedId 1 and four for breedId
     * 2, both ending with the same resource. Any other breed gets null, so callers must check
     * before indexing.
     */
    public String[] getImmuneBrand(int breedId) {
        String[] immuneBrandArray = null;
        if(breedId == 1) {
            immuneBrandArray = new String[]{
                    PetStringUtil.getString(R.string.pet_text_2316),
                    PetStringUtil.getString(R.string.pet_text_2317),
                    PetStringUtil.getString(R.string.pet_text_2318),
                    PetStringUtil.getString(R.string.pet_text_2319),
                    PetStringUtil.getString(R.string.pet_text_2320),
                    PetStringUtil.getString(R.string.pet_text_2321)
            };
        } else if(breedId == 2){
            immuneBrandArray = new String[] {
                    PetStringUtil.getString(R.string.pet_text_2322),
                    PetStringUtil.getString(R.string.pet_text_2323),
                    PetStringUtil.getString(R.string.pet_text_2324),
                    PetStringUtil.getString(R.string.pet_text_2321)
            };
        }
        return immuneBrandArray;
    }

    /**
     * Builds a list of day choices: index 0 is a fixed label, and index i is notice_alarm_front
     * formatted with i. For noticeDay 3 the array has four entries, the last three formatted with
     * 1, 2 and 3. noticeDay 0 gives only the fixed label, and a negative value gives null.
     */
    public String[] getNoticeDayArray(int noticeDay) {
        String[] data = null;
        if (noticeDay < 0) {
            data = null;
        } else {
            data = new String[noticeDay + 1];
            data[0] = PetStringUtil.getString(R.string.pet_text_483);
            for (int i = 1; i < noticeDay + 1; i++) {
                data[i] = String.format(PetStringUtil.getString(R.string.notice_alarm_front), i);
            }
        }
        return data;
    }

    /**
     * Loads the current reminder record for one pet and type. It is cached like
     * getPetNoticeHistory, but under the "PetNoticeInfo" label.
     */
    public Controller getPetNoticeInfo(final Account account, final long petId, final int type,
            final Listener<GetPetNoticeHistoryBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "PetNoticeInfo",
                        petId, type),
                account, listener, new ControllerRunnable<GetPetNoticeHistoryBean>() {
                    @Override
                    public GetPetNoticeHistoryBean run(Controller controller) {
                        GetPetNoticeHistoryBean result = account.getHttpStoreManager()
                                .getStore(HttpPetStore.class)
                                .petNoticeInfo(controller.getTag(), petId, type);
                        return result;
                    }
                });
    }

    /**
     * Maps noticeType to a display name by its position in the array. Index 0 is the empty string,
     * and indices 2 to 11 use the same title resources as the template rows for that type. Index 1
     * uses R.string.vaccinated instead of the template's title. A type of 12 or more returns the
     * empty string.
     */
    public String getName(int noticeType) {
        String[] noticeDesArray = {
                "",
                PetStringUtil.getString(R.string.vaccinated),
                PetStringUtil.getString(R.string.pet_text_1386),
                PetStringUtil.getString(R.string.pet_text_2219),
                PetStringUtil.getString(R.string.pet_text_2225),
                PetStringUtil.getString(R.string.pet_text_2226),
                PetStringUtil.getString(R.string.pet_text_2227),
                PetStringUtil.getString(R.string.pet_text_2228),
                PetStringUtil.getString(R.string.pet_text_2229),
                PetStringUtil.getString(R.string.pet_text_2230),
                PetStringUtil.getString(R.string.pet_text_2231),
                PetStringUtil.getString(R.string.pet_text_2232)
        };
        return noticeDesArray != null && noticeType < noticeDesArray.length ? noticeDesArray[noticeType] : "";
    }
}
