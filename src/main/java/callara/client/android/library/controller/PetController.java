/*
 * Serves as a single shared entry point for pet operations. Each public method wraps one
 * HttpPetStore request in a Controller and reports back to a Listener, either directly through
 * callStart, callNext, callComplete and callError around runToAsyncThreadWithHttp, or through the
 * runCommandController and runDataController helpers. Most methods that edit a pet first change
 * the PetBean in the account's pet list, save it with setPets and updateToLoginAccount, and post
 * an event on the common bus, and only then send the request. If the request or any later step
 * throws, they put the old value back, save again and post again before reporting the error. Reads
 * pass cache parameters built from a name plus their arguments, and several edits then refresh pet
 * card messages through MessagingController, which posts PetInfoUpdateEvent when it reports true.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.bean.PetEventGroupListBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetFoodChangeEvent;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.AccountPetWeightChangeEvent;
import callara.client.android.library.events.PetNoticeDeleteEvent;
import callara.client.android.library.events.RaisePetAgeChangeEvent;
import callara.client.android.library.events.pet.PetInfoUpdateEvent;
import callara.client.android.library.events.pet.PetRecordAddEvent;
import callara.client.android.library.events.pet.PetRecordDelEvent;
import callara.client.android.library.http.bean.AddPetBean;
import callara.client.android.library.http.bean.GetHotPetBreedsBean;
import callara.client.android.library.http.bean.GetNoticeCalendarListBean;
import callara.client.android.library.http.bean.GetPetBreedsBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetPetFoodListBean;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.http.bean.PetPhotoListBean;
import callara.client.android.library.store.local.sharepre.RaisePetAgeTipsPreferencesStore;
import callara.client.android.library.store.remote.HttpPetStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import dravidor.client.android.controller.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Extends BaseControllers, which supplies the thread dispatch, callbacks and run helpers used
 * here. It declares no fields, so all shared state lives in Account objects, preferences and the
 * common event bus. That state is reached through AccountManager and EventBusUtil.
 */
public class PetController extends BaseControllers {

    /**
     * INSTANCE is created when getInstance first touches this nested class. Java class
     * initialization runs that creation once, even when several threads call getInstance together.
     */
    private static class SingletonHolder {
        public static final PetController INSTANCE = new PetController();
    }

    public static PetController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so the holder's INSTANCE is the only object of this class.
     */
    private PetController() {
        super();
    }

    /**
     * Creates a pet on the server, then replaces the login account's pet list with the list
     * returned in AddPetBean. The trailing string resource is handed to runCommandController
     * together with the runnable, and that helper decides how it is used.
     */
    public Controller addPet(final Account account, final String name, final String iconUrl, final int gender, final long breed, final String birthday,
            final String goHomeTime, final int sterilization, final Listener<Boolean> listener) {

        // The runnable's return value true is the command result, and anything thrown inside run
        // is left to runCommandController.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                AddPetBean addPetBean;
                // Only a positive sterilization picks the overload that sends it. For example, 1
                // uses the longer call, while 0 or a negative value uses the shorter one and sends
                // no sterilization.
                if (sterilization > 0) {
                    addPetBean = account.getHttpStoreManager().getStore(HttpPetStore.class).addPet(controller.getTag(), name, iconUrl, gender, breed, birthday, goHomeTime, sterilization);
                } else {
                    addPetBean = account.getHttpStoreManager().getStore(HttpPetStore.class).addPet(controller.getTag(), name, iconUrl, gender, breed, birthday, goHomeTime);
                }
                // This local shadows the account parameter. The request above went through the
                // caller's account, but the new pet list is written to whichever account
                // AccountManager reports as logged in.
                Account account = AccountManager.getInstance().getLoginAccount();
                // addPetBean.pets is read without a check, so a response without a pet list throws
                // here, after the server has already added the pet.
                account.setPets(addPetBean.pets);
                account.updateToLoginAccount();
                // The event is built with true here, while the delete and edit paths below use the
                // no-argument constructor.
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent(true));

                // The age-tips flag is saved to preferences before RaisePetAgeChangeEvent is
                // posted, so it is already stored when that event goes out.
                RaisePetAgeTipsPreferencesStore.saveRaisePetAgeTipsNeedShow(account, true);
                EventBusUtil.getInstance().getCommonEventBus().post(new RaisePetAgeChangeEvent());

                // Increments a task count in the login account's task database with the fixed
                // argument 2. It is the last step, so a throw in any earlier step skips it.
                account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(2);
                return true;
            }
        }, R.string.pet_text_2337);
    }

    /**
     * Deletes on the server first and edits local state only if the server answers true. On
     * failure nothing local has changed, so there is nothing to undo.
     */
    public Controller delPet(final Account account, final long petId, final Listener<Boolean> listener) {
        // The controller is built before dispatch so that the caller, who gets it back at once,
        // and the background runnable share the same tag for the request.
        final Controller delPetController = new Controller(account, listener);
        callStart(delPetController);
        // callStart has already run on the calling thread. The request and all later callbacks run
        // inside this runnable, after delPet has returned.
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean result = account.getHttpStoreManager().getStore(HttpPetStore.class).delPet(delPetController.getTag(), petId);
                    if (result) {
                        // The pet is removed from the current login account rather than from the
                        // parameter, as in addPet.
                        Account account = AccountManager.getInstance().getLoginAccount();
                        account.delPet(petId);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        // callNext carries true and comes before callComplete, the same order
                        // every hand-written method here follows on success.
                        callNext(delPetController, true);
                        callComplete(delPetController);
                    } else {
                        // A false answer and any exception other than ClientException both end in
                        // the same pet_text_2338 error. Only a ClientException keeps its own
                        // message.
                        callError(delPetController, new ClientException(PetStringUtil.getString(R.string.pet_text_2338)));
                    }
                } catch (ClientException e) {
                    callError(delPetController, e);
                } catch (Exception e) {
                    callError(delPetController, new ClientException(PetStringUtil.getString(R.string.pet_text_2338)));
                }
            }
        });
        return delPetController;
    }

    /**
     * Optimistic rename: the new name is stored, saved and announced before the request. It is
     * undone if the request or the card refresh call throws.
     */
    public Controller updatePetName(final Account account, final long petId, final String petName, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                List<PetBean> pets = account.getPets();
                PetBean pet = null;
                // The loop has no break, so if two entries share petId, the last one is used. An
                // empty list leaves pet null, which leads to the pet_text_2339 error without any
                // request.
                for (PetBean p : pets) {
                    if (p.id == petId) {
                        pet = p;
                    }
                }
                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                } else {
                    // nPet is a final copy of the reference so that the anonymous listener can
                    // capture it. It is the same object held in pets, so assigning its field edits
                    // the list in place.
                    final PetBean nPet = pet;
                    // Read before the try so that both catch blocks can write it back.
                    String oldName = pet.name;
                    try {
                        nPet.name = petName;
                        // setPets gets the same list whose element was just changed, and
                        // updateToLoginAccount persists it, so listeners see the new name before
                        // the server answers.
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        // If this throws, the name has already been saved and announced once. The
                        // catch then saves and posts again with oldName, so listeners get two
                        // AccountPetInfoChangeEvents.
                        account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetName(controller.getTag(), petId, petName);
                        // The refresh listener acts only in onNext and only when isOk is true. In
                        // that case it posts PetInfoUpdateEvent for the same nPet.
                        MessagingController.getInstance().updatePetCardMessagePetInfo(account, nPet, new Listener<Boolean>() {

                            @Override
                            public void onNext(Controller controller, Boolean isOk) {
                                if (isOk) {
                                    EventBusUtil.getInstance().getCommonEventBus().post(new PetInfoUpdateEvent(nPet));
                                }
                            }
                        });
                        callNext(controller, true);
                        callComplete(controller);
                    } catch (ClientException e) {
                        nPet.name = oldName;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        callError(controller, e);
                    } catch (Exception e) {
                        nPet.name = oldName;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                    }
                }

            }
        });
        return controller;
    }

    /**
     * Same optimistic pattern as updatePetName, but locally the field is a long of milliseconds
     * parsed from the text, while the server receives the raw text unchanged.
     */
    public Controller updateGoHomeTime(final Account account, final long petId, final String goHomeTime, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                PetBean pet = null;
                List<PetBean> pets = account.getPets();
                // No break, as in updatePetName: with duplicate ids, the last match is edited.
                for (PetBean p : pets) {
                    if (p.id == petId) {
                        pet = p;
                    }
                }
                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                } else {
                    final PetBean nPet = pet;
                    // Read before the try so that the catch blocks can restore it, even when
                    // parsing fails.
                    long oldGoHomeTime = pet.goHomeTime;
                    try {
                        // Parses with pattern yyyy-MM-dd in the default time zone and keeps
                        // midnight of that day as epoch milliseconds. If the start of the text
                        // cannot be parsed, a ParseException is thrown inside the try, and the
                        // generic catch restores the value and reports pet_text_2340. Since the
                        // field had not been assigned yet, that restore writes back the same
                        // value. A new SimpleDateFormat is built on each call, so no formatter
                        // instance is shared between threads.
                        nPet.goHomeTime = new SimpleDateFormat("yyyy-MM-dd").parse(goHomeTime).getTime();
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        // Unlike the name, gender, sterilization, breed, icon and birthday
                        // updates, no pet card refresh follows, and success goes straight to
                        // callNext.
                        account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetGoHomeTime(controller.getTag(), petId, goHomeTime);
                        callNext(controller, true);
                        callComplete(controller);
                    } catch (ClientException e) {
                        // Restores the parsed value held before the call, not a text form, so the
                        // stored field type stays a long.
                        nPet.goHomeTime = oldGoHomeTime;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        callError(controller, e);
                    } catch (Exception e) {
                        nPet.goHomeTime = oldGoHomeTime;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                    }
                }

            }
        });
        return controller;
    }

    /**
     * Optimistic gender change with the same lookup, save, event, request, card refresh and
     * rollback steps as updatePetName. The int is stored and sent as given, with no range check.
     */
    public Controller updatePetGender(final Account account, final long petId, final int gender, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                PetBean pet = null;
                List<PetBean> pets = account.getPets();
                for (PetBean p : pets) {
                    if (p.id == petId) {
                        pet = p;
                    }
                }
                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                } else {
                    final PetBean nPet = pet;
                    // Kept outside the try so that both catch blocks can restore the gender the
                    // pet had before this call.
                    int oldGender = pet.gender;
                    try {
                        nPet.gender = gender;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetGender(controller.getTag(), petId, gender);
                        // The refresh is started only after updatePetGender returns without
                        // throwing.
                        MessagingController.getInstance().updatePetCardMessagePetInfo(account, nPet, new Listener<Boolean>() {

                            @Override
                            public void onNext(Controller controller, Boolean isOk) {
                                if (isOk) {
                                    EventBusUtil.getInstance().getCommonEventBus().post(new PetInfoUpdateEvent(nPet));
                                }
                            }
                        });

                        callNext(controller, true);
                        callComplete(controller);
                    } catch (ClientException e) {
                        nPet.gender = oldGender;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        callError(controller, e);
                    } catch (Exception e) {
                        nPet.gender = oldGender;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                    }
                }

            }
        });
        return controller;
    }

    /**
     * Same steps as updatePetGender, for sterilization. Unlike addPet, no branch checks the value
     * here, so zero or a negative value is stored and sent as given.
     */
    public Controller updatePetSterilization(final Account account, final long petId, final int sterilization, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                PetBean pet = null;
                List<PetBean> pets = account.getPets();
                for (PetBean p : pets) {
                    if (p.id == petId) {
                        pet = p;
                    }
                }
                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                } else {
                    final PetBean nPet = pet;
                    // Saved before the try for the rollback in both catch blocks.
                    int oldSterilization = pet.sterilization;
                    try {
                        nPet.sterilization = sterilization;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        // A throw here leaves the new value saved and announced until the catch
                        // writes oldSterilization back.
                        account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetSterilization(controller.getTag(), petId, sterilization);
                        MessagingController.getInstance().updatePetCardMessagePetInfo(account, nPet, new Listener<Boolean>() {

                            @Override
                            public void onNext(Controller controller, Boolean isOk) {
                                if (isOk) {
                                    EventBusUtil.getInstance().getCommonEventBus().post(new PetInfoUpdateEvent(nPet));
                                }
                            }
                        });
                        callNext(controller, true);
                        callComplete(controller);
                    } catch (ClientException e) {
                        nPet.sterilization = oldSterilization;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        callError(controller, e);
                    } catch (Exception e) {
                        nPet.sterilization = oldSterilization;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                    }
                }
            }
        });

        return controller;
    }

    /**
     * Changes the breed optimistically. When the race changes, it also clears the pet's food
     * through AccountPetFoodChangeEvent and restores it on failure. petFoodBean is the caller's
     * current food, and it is used only for that restore.
     */
    public Controller updatePetBreed(final Account account, final long petId, final PetFoodBean petFoodBean, final PetBreedBean breed,
            final Listener<Boolean> listener) {

        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                PetBean pet = null;
                List<PetBean> pets = account.getPets();
                for (PetBean p : pets) {
                    if (p.id == petId) {
                        pet = p;
                    }
                }
                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                } else {
                    final PetBean nPet = pet;
                    // oldBreed.raceId is read without a null check, so the pet must already have a
                    // breed, and breed must be non-null, before this call.
                    PetBreedBean oldBreed = pet.breed;
                    // Example: an old raceId of 1 and a new raceId of 2 give true, so the food is
                    // cleared with null and, on failure, restored with petFoodBean. Two breeds of
                    // the same race give false, and all food events are skipped.
                    boolean hasBreedRaceChange = oldBreed.raceId != breed.raceId;

                    try {
                        nPet.breed = breed;

                        if (hasBreedRaceChange) {
                            // Posted before the save and before the pet info event, so food
                            // listeners receive the cleared food first.
                            EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetFoodChangeEvent(petId, null));
                        }
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        // Only breed.id goes to the server. The full PetBreedBean stays in the
                        // local pet.
                        account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetBreed(controller.getTag(), petId, breed.id);
                        MessagingController.getInstance().updatePetCardMessagePetInfo(account, nPet, new Listener<Boolean>() {

                            @Override
                            public void onNext(Controller controller, Boolean isOk) {
                                if (isOk) {
                                    EventBusUtil.getInstance().getCommonEventBus().post(new PetInfoUpdateEvent(nPet));
                                }
                            }
                        });
                        callNext(controller, true);
                        callComplete(controller);

                        // After a race change, PetNoticeDeleteEvent is posted after callComplete,
                        // so it follows only a request that returned without throwing.
                        if (hasBreedRaceChange) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeDeleteEvent(petId));
                        }
                    } catch (ClientException e) {
                        nPet.breed = oldBreed;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        // The food is restored only when it was cleared above. hasBreedRaceChange
                        // was computed before the try, so both paths decide this the same way.
                        if (hasBreedRaceChange) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetFoodChangeEvent(petId, petFoodBean));
                        }

                        callError(controller, e);
                    } catch (Exception e) {
                        nPet.breed = oldBreed;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        if (hasBreedRaceChange) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetFoodChangeEvent(petId, petFoodBean));
                        }

                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                    }
                }
            }
        });
        return controller;
    }

    /**
     * Unlike the other edits, the request goes first and the pet list changes only after it
     * succeeds, so a failure needs no rollback.
     */
    public Controller updatePetIcon(final Account account, final long petId, final String iconUrl,
            final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetIcon(controller.getTag(), petId, iconUrl);

                    // The local update targets the login account, not the account parameter used
                    // for the request.
                    Account loginAccount = AccountManager.getInstance().getLoginAccount();
                    List<PetBean> pets = loginAccount.getPets();
                    PetBean pet = null;
                    for (PetBean p : pets) {
                        if (p.id == petId) {
                            pet = p;
                        }
                    }
                    // If the pet is absent here, the server call has already returned. The caller
                    // still gets pet_text_2339, and nothing is saved locally.
                    if (pet == null) {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                    } else {
                        final PetBean nPet = pet;

                        // Uses setIcon, whereas the other edits here assign fields directly.
                        pet.setIcon(iconUrl);
                        loginAccount.setPets(pets);
                        loginAccount.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        // Refreshes pet card messages with the login account, the same account
                        // whose list was just saved.
                        MessagingController.getInstance().updatePetCardMessagePetInfo(loginAccount, nPet, new Listener<Boolean>() {

                            @Override
                            public void onNext(Controller controller, Boolean isOk) {
                                if (isOk) {
                                    EventBusUtil.getInstance().getCommonEventBus().post(new PetInfoUpdateEvent(nPet));
                                }
                            }
                        });
                        callNext(controller, true);
                        callComplete(controller);
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                }
            }
        });
        return controller;
    }

    /**
     * Same optimistic pattern and date parsing as updateGoHomeTime, for the birthday. It adds a
     * pet card refresh and, after success, a PetNoticeDeleteEvent for the pet.
     */
    public Controller updatePetBirthday(final Account account, final long petId, final String birthday,
            final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                List<PetBean> pets = account.getPets();
                PetBean pet = null;
                // This loop stops at the first match, unlike the loops in the name, go-home,
                // gender, sterilization and breed updates.
                for (PetBean p : pets) {
                    if (p.id == petId) {
                        pet = p;
                        break;
                    }
                }
                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                } else {
                    final PetBean nPet = pet;
                    // Read from nPet before the try so that a parse failure or a failed request
                    // can put it back.
                    long oldBirthday = nPet.birthday;
                    try {
                        // The pattern and time zone handling match updateGoHomeTime, so the same
                        // text yields the same kind of midnight timestamp.
                        nPet.birthday = new SimpleDateFormat("yyyy-MM-dd").parse(birthday).getTime();
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetBirthday(controller.getTag(), petId, birthday);
                        MessagingController.getInstance().updatePetCardMessagePetInfo(account, nPet, new Listener<Boolean>() {

                            @Override
                            public void onNext(Controller controller, Boolean isOk) {
                                if (isOk) {
                                    EventBusUtil.getInstance().getCommonEventBus().post(new PetInfoUpdateEvent(nPet));
                                }
                            }
                        });
                        callNext(controller, true);
                        callComplete(controller);
                        // Posted after callComplete and only on success, so a failed birthday
                        // change leaves the pet's notices alone.
                        EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeDeleteEvent(petId));
                    } catch (ClientException e) {
                        nPet.birthday = oldBirthday;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        callError(controller, e);
                    } catch (Exception e) {
                        nPet.birthday = oldBirthday;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                    }
                }
            }
        });
        return controller;
    }

    /*
     * 这里的oldFood 是只当前pet里的food，newFood是指要修改的Food
     */
    public Controller updatePetFood(final Account account, final long petId, final PetFoodBean oldFood,
            final PetFoodBean newFood, final Listener<Boolean> listener) {
        // The food is only announced on the bus, never written to the account here. onPreRun posts
        // newFood and onPreError posts oldFood, each after calling super, and the string resource
        // goes to runCommandController.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                // The server's Boolean is returned as the command result. newFood must be non-null
                // because its id is read, both here and in onPreRun.
                return account.getHttpStoreManager().getStore(HttpPetStore.class)
                        .updatePetFood(controller.getTag(), petId, newFood.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetFoodChangeEvent(petId, newFood));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetFoodChangeEvent(petId, oldFood));
            }
        }, R.string.pet_text_2340);
    }

    /**
     * Optimistic weight change. The rollback value comes from the caller as oldWeight rather than
     * from the stored pet, and listeners get AccountPetWeightChangeEvent with the weight instead
     * of AccountPetInfoChangeEvent.
     */
    public Controller updatePetWeight(final Account account, final long petId, final int oldWeight,
            final int newWeight, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lookup sits inside the try, unlike the other optimistic edits, so an
                    // exception while reading the list also goes through the weight rollback.
                    List<PetBean> pets = account.getPets();
                    PetBean pet = null;
                    for (PetBean p : pets) {
                        if (p.id == petId) {
                            pet = p;
                            break;
                        }
                    }
                    // A missing pet reports pet_text_2339 without sending any request.
                    if (pet == null) {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                    } else {
                        pet.weight = newWeight;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus()
                                .post(new AccountPetWeightChangeEvent(petId, newWeight));
                        // If this throws, both catch blocks call restorePetWeight with oldWeight
                        // and post it.
                        account.getHttpStoreManager().getStore(HttpPetStore.class)
                                .updatePetWeight(controller.getTag(), petId, newWeight);
                        callNext(controller, true);
                        callComplete(controller);
                    }
                } catch (ClientException e) {
                    // The failure path restores oldWeight in the account and posts it to listeners
                    // after the request fails.
                    restorePetWeight(account, petId, oldWeight);
                    EventBusUtil.getInstance().getCommonEventBus()
                            .post(new AccountPetWeightChangeEvent(petId, oldWeight));
                    callError(controller, e);
                } catch (Exception e) {
                    // Same rollback as the ClientException path. Only the reported error differs:
                    // it is pet_text_2340 instead of the original exception.
                    restorePetWeight(account, petId, oldWeight);
                    EventBusUtil.getInstance().getCommonEventBus()
                            .post(new AccountPetWeightChangeEvent(petId, oldWeight));
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                }
            }
        });
        return controller;
    }

    /**
     * Writes weight back to the first pet with petId and saves the list. If no pet matches,
     * nothing is saved. Example: a failed change from 5 to 7 leaves 5 stored, and updatePetWeight
     * then posts 5.
     */
    private static void restorePetWeight(Account account, long petId, int weight) {
        List<PetBean> pets = account.getPets();
        for (PetBean p : pets) {
            if (p.id == petId) {
                p.weight = weight;
                account.setPets(pets);
                account.updateToLoginAccount();
                return;
            }
        }
    }

    /**
     * Both cache flags take isNeedCache. The key parts are only the name PetRaces, because the
     * request has no arguments.
     */
    public Controller getPetRaces(final Account account, boolean isNeedCache, final Listener<GetPetRacesBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "PetRaces"), account, listener,
                new ControllerRunnable<GetPetRacesBean>() {

                    @Override
                    public GetPetRacesBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPetStore.class)
                                .getPetRaces(controller.getTag());
                    }
                });
    }

    /**
     * The key parts are PetBreeds, raceId and type, so each pair is its own entry. For example,
     * race 1 with type 2 and race 1 with type 3 are cached apart.
     */
    public Controller getPetBreeds(final Account account, boolean isNeedCache, final int raceId, final int type,
            final Listener<GetPetBreedsBean> listener) {
        return runDataController(
                new ControllerCacheParams(isNeedCache, isNeedCache, "PetBreeds", raceId, type), account, listener,
                new ControllerRunnable<GetPetBreedsBean>() {

                    @Override
                    public GetPetBreedsBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPetStore.class)
                                .getPetBreeds(controller.getTag(), raceId, type);
                    }
                });
    }

    /**
     * Cached under the name HotPetRaces plus raceId, and the request asks the server for the hot
     * breeds of that race.
     */
    public Controller getHotPetRaces(final Account account, boolean isNeedCache, final int raceId,
            final Listener<GetHotPetBreedsBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "HotPetRaces", raceId), account,
                listener, new ControllerRunnable<GetHotPetBreedsBean>() {

                    @Override
                    public GetHotPetBreedsBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPetStore.class)
                                .getHotPetBreeds(controller.getTag(), raceId);
                    }
                });
    }

    /**
     * After a fetch, onPostRun pushes result.pet into pet card messages and posts
     * PetInfoUpdateEvent when that reports true. The account's pet list is not updated here.
     */
    public Controller getPetDetail(final Account account, boolean isNeedCache, final long petId,
            final Listener<GetPetDetailBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "PetDetail", petId), account,
                listener, new ControllerRunnable<GetPetDetailBean>() {

                    @Override
                    public GetPetDetailBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPetStore.class)
                                .getPetDetail(controller.getTag(), petId);
                    }

                    @Override
                    public void onPostRun(Controller controller, final GetPetDetailBean result) {
                        super.onPostRun(controller, result);
                        // result.pet is read without a check, so it must be present in the
                        // response.
                        MessagingController.getInstance().updatePetCardMessagePetInfo(account, result.pet, new Listener<Boolean>() {

                            @Override
                            public void onNext(Controller controller, Boolean isOk) {
                                if (isOk) {
                                    EventBusUtil.getInstance().getCommonEventBus().post(new PetInfoUpdateEvent(result.pet));
                                }
                            }
                        });
                    }

                });
    }

    /**
     * Each raceId gets its own PetFoodList cache entry, and isNeedCache sets both flags.
     */
    public Controller getPetFoodList(final Account account, boolean isNeedCache, final int raceId,
            final Listener<GetPetFoodListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "PetFoodList", raceId), account,
                listener, new ControllerRunnable<GetPetFoodListBean>() {

                    @Override
                    public GetPetFoodListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPetStore.class)
                                .getPetFoodList(controller.getTag(), raceId);
                    }
                });
    }

    /**
     * Passes null for the cache parameters, the same as petRecordEventList, so no cache name or
     * key parts are given for this read.
     */
    public Controller getPetFoodDetail(final Account account, final int petFoodId, final Listener<PetFoodBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<PetFoodBean>() {

            @Override
            public PetFoodBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class)
                        .getPetFoodDetail(controller.getTag(), petFoodId);
            }

        });
    }

    /**
     * Cached under the name UserRecordList with petId, pageSize and time as key parts. pageSize
     * and time are also passed to the server.
     */
    public Controller recordPhotos(final Account account, boolean isNeedCache, final long petId, final int pageSize,
            final long time, final Listener<PetPhotoListBean> listener) {

        return runDataController(
                new ControllerCacheParams(isNeedCache, isNeedCache, "UserRecordList", petId, pageSize, time), account,
                listener, new ControllerRunnable<PetPhotoListBean>() {
                    @Override
                    public PetPhotoListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPetStore.class)
                                .recordPhotos(controller.getTag(), petId, pageSize, time);
                    }
                });
    }

    /**
     * Reads a page of records for one pet. Each petId, pageSize and time combination forms its own
     * cache key.
     */
    public Controller getUserRecordList(final Account account, boolean isNeedCache, final long petId,
            final int pageSize, final long time, final Listener<GetUserRecordListBean> listener) {

        return runDataController(
                new ControllerCacheParams(isNeedCache, isNeedCache, "UserRecordList", petId, pageSize, time), account,
                listener, new ControllerRunnable<GetUserRecordListBean>() {

                    @Override
                    public GetUserRecordListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPetStore.class)
                                .petRecordList(controller.getTag(), petId, pageSize, time);
                    }
                });
    }

    /**
     * The server returns a PetRecordBean that onPostRun fills in locally with the text, type 1 and
     * the device's current time, before PetRecordAddEvent sends it to listeners.
     */
    public Controller petRecordAddText(final Account account, final long petId, final String record,
            final Listener<PetRecordBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PetRecordBean>() {

            @Override
            public PetRecordBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class)
                        .petRecordAddText(controller.getTag(), petId, record);
            }

            @Override
            public void onPostRun(Controller controller, PetRecordBean result) {
                super.onPostRun(controller, result);
                // These fields come from local values, so the posted record's createTime is the
                // device clock when onPostRun runs, whatever the server put there.
                result.content = record;
                result.type = 1;
                result.createTime = System.currentTimeMillis();
                EventBusUtil.getInstance().getCommonEventBus()
                        .post(new PetRecordAddEvent(petId, result));
            }
        });
    }

    /**
     * Deletes one record on the server and, if that returns, posts a PetRecordDelEvent. No account
     * state is touched, so a failure needs no rollback.
     */
    public Controller petEventRecordDel(final Account account, final PetBean petBean, final int recordType,
            final long recordId, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    // If the controller was cancelled before the task ran, nothing is sent and no
                    // callback follows, not even callComplete or callError.
                    if (!controller.isCancel()) {
                        // petBean must be non-null because its id is read here and again for the
                        // event.
                        account.getHttpStoreManager().getStore(HttpPetStore.class)
                                .petRecordDel(controller.getTag(), petBean.id, recordType, recordId);
                        // A bare PetRecordBean with only type and recordId set identifies the
                        // removed record for PetRecordDelEvent listeners.
                        PetRecordBean petRecordBean = new PetRecordBean();
                        petRecordBean.type = recordType;
                        petRecordBean.recordId = recordId;
                        EventBusUtil.getInstance().getCommonEventBus()
                                .post(new PetRecordDelEvent(petBean.id, petRecordBean));
                        callNext(controller, true);
                        callComplete(controller);
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    // Other exceptions are reported with exception_getdata_fail rather than one of
                    // the pet_text strings.
                    callError(controller,
                            new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }

            }
        });
        return controller;
    }

    /**
     * Like petRecordAddText, but the local fields come from petEventBean, the type is 4, and
     * createTime is the date the caller chose rather than the current time.
     */
    public Controller petRecordAddEvent(final Account account, final long petId, final PetEventBean petEventBean,
            final long date, final Listener<PetRecordBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PetRecordBean>() {

            @Override
            public PetRecordBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class)
                        .petRecordAddEvent(controller.getTag(), petId, petEventBean.id, date);
            }

            @Override
            public void onPostRun(Controller controller, PetRecordBean result) {
                super.onPostRun(controller, result);
                result.content = petEventBean.content;
                result.icon = petEventBean.icon;
                result.type = 4;
                result.createTime = date;
                EventBusUtil.getInstance().getCommonEventBus().post(new PetRecordAddEvent(petId, result));
            }
        });
    }

    /**
     * Fetches the pet's event groups through runDataController with null cache parameters.
     */
    public Controller petRecordEventList(final Account account, final long petId,
            final Listener<PetEventGroupListBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<PetEventGroupListBean>() {

            @Override
            public PetEventGroupListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class)
                        .petRecordEventList(controller.getTag(), petId);
            }
        });
    }

    /**
     * Unlike the other reads, this method has no isNeedCache parameter. start and end are sent to
     * the server as given, with no check that start comes before end.
     */
    public Controller petNoticeCalendar(final Account account, final long petId, final long start, final long end,
            final Listener<GetNoticeCalendarListBean> listener) {
        // Always cached; the cache key parts are the name, petId, start and end.
        return runDataController(new ControllerCacheParams(true, true, "petNoticeCalendar", petId, start, end), account, listener,
                new ControllerRunnable<GetNoticeCalendarListBean>() {

                    @Override
                    public GetNoticeCalendarListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPetStore.class)
                                .petNoticeCalendar(controller.getTag(), petId, start, end);
                    }
                });
    }
}
