/*
 * Routes pet catalogue lookups (races, breeds, foods, events) and each user's pet, timeline and
 * reminder calls onto the server's Pets store, turning each result into a JSON bean. Calls that
 * change an existing pet, its records or its reminders first go through ownPet, which refuses an
 * unknown petId with PET_NOT_EXIST and another user's pet with NO_UPDATE_PET_INFO_PERMISSION;
 * errors come from Answer.check and Answer.found with a result code. A pet's timeline merges its
 * event records, the feed shares naming it and its walks, sorts them newest first, and recordPage
 * cuts a page below the time the client passes. The open, delay, ignore and calendar routes change
 * or read a reminder while holding the Pets lock. The calendar repeats an open reminder's next
 * time by its interval up to the range end, and it stops adding entries once the list holds 1000.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (not the app's code): pets, their space and timeline and
 * care reminders: /pet/*, /pet/record/* and /pet/notice/*. Pets, records and reminders live
 * in Pets; a pet's photos and share records come from the feed (shares that name the pet), its
 * walk records from Walks. Answers are shaped as AddPetBean, GetPetDetailBean, GetPetRacesBean,
 * GetPetBreedsBean, GetPetFoodListBean, PetFoodBean, PetEventGroupListBean, PetRecordBean,
 * GetUserRecordListBean, PetPhotoListBean, GetPetNoticeHistoryBean and GetNoticeCalendarListBean.
 */
public class PetEndpoints {
    /** Result codes the client knows (HttpExceptionFilter). */
    public static final int PET_NOT_EXIST = 6200;
    public static final int NO_UPDATE_PET_INFO_PERMISSION = 6202;
    public static final int PET_FOOD_NO_EXIST = 6203;
    public static final int PET_EXCEED_LIMITS = 6204;

    /** Pets one user may keep. */
    static final int MAX_PETS = 10;

    /** PetRecordBean types. */
    static final int RECORD_IMAGE = 2;
    static final int RECORD_VIDEO = 3;
    static final int RECORD_EVENT = 4;
    static final int RECORD_WALK = 6;

    /** Breed colours: a tag's word and outline in them read on a white row (contrast above 4.5:1). */
    static final int[] BREED_COLORS = {0xB45309, 0x2F6FB5, 0x3E7E1E, 0xC2185B, 0x8E44AD, 0x0E7C66, 0x8A6D00, 0x8E5A2B};

    private PetEndpoints() {
    }

    static void register(final ReplacementServer server) {
        final Pets pets = Pets.of(server);

        server.route("/pet/race", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JsonArray list = new JsonArray();
                for (Pets.Race race : pets.races()) {
                    list.add(raceBean(race));
                }
                return Answer.ok(Pages.bean("races", list));
            }
        });

        server.route("/pet/breed", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                return Answer.ok(breedList(pets, (int) call.num("raceId"), false));
            }
        });

        server.route("/pet/hotBreed", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                return Answer.ok(breedList(pets, (int) call.num("raceId"), true));
            }
        });

        server.route("/pet/foodList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JsonArray list = new JsonArray();
                for (Pets.Food food : pets.foods((int) call.num("raceId"))) {
                    list.add(foodBean(food));
                }
                return Answer.ok(Pages.bean("foods", list));
            }
        });

        server.route("/pet/foodInfo", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                return Answer.ok(foodBean(food(pets, call)));
            }
        });

        server.route("/pet/add", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                String name = name(call);
                long breedId = breed(pets, call);
                Answer.check(pets.petsOf(call.uid()).size() < MAX_PETS, PET_EXCEED_LIMITS, "");
                long birthday = date(call, "birthday", 0);
                long goHome = date(call, "goHomeTime", 0);
                Pets.Pet pet = pets.add(call.uid());
                pet.name = name;
                pet.icon = call.str("icon");
                pet.gender = (int) call.num("gender");
                pet.breedId = breedId;
                pet.birthday = birthday;
                pet.goHomeTime = goHome;
                pet.sterilization = (int) call.num("sterilization");
                return Answer.ok(Pages.bean("pets", petBeans(server, call.uid())));
            }
        });

        server.route("/pet/update", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Pets.Pet pet = ownPet(pets, call);
                if (call.has("name")) {
                    pet.name = name(call);
                }
                if (call.has("breed")) {
                    pet.breedId = breed(pets, call);
                }
                if (call.has("foodId")) {
                    pet.foodId = food(pets, call).id;
                }
                long birthday = date(call, "birthday", pet.birthday);
                long goHome = date(call, "goHomeTime", pet.goHomeTime);
                pet.birthday = birthday;
                pet.goHomeTime = goHome;
                if (call.has("icon")) {
                    pet.icon = call.str("icon");
                }
                if (call.has("gender")) {
                    pet.gender = (int) call.num("gender");
                }
                if (call.has("sterilization")) {
                    pet.sterilization = (int) call.num("sterilization");
                }
                if (call.has("weight")) {
                    pet.weight = (int) call.num("weight");
                }
                return Answer.ok();
            }
        });

        server.route("/pet/delete", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Pets.Pet pet = ownPet(pets, call);
                pets.remove(pet);
                return Answer.ok();
            }
        });

        server.route("/pet/info", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Pets.Pet pet = pet(pets, call);
                Feed feed = Feed.of(server);
                int likes = 0;
                for (Feed.Entry entry : feed.newestFirst()) {
                    if (entry.petId == pet.id) {
                        likes += feed.likeCount(entry);
                    }
                }
                JsonArray notices = new JsonArray();
                for (Pets.Notice notice : pets.noticesOf(pet.id)) {
                    if (notice.open) {
                        JsonObject item = new JsonObject();
                        item.addProperty("petId", pet.id);
                        item.addProperty("type", notice.type);
                        item.addProperty("nextTime", notice.nextTime);
                        item.addProperty("lastTime", notice.lastTime);
                        item.addProperty("icon", "");
                        item.addProperty("isOpen", true);
                        notices.add(item);
                    }
                }
                JsonObject bean = new JsonObject();
                bean.add("pet", petBean(server, pet));
                Pets.Food food = pets.food(pet.foodId);
                if (food != null) {
                    bean.add("food", foodBean(food));
                }
                bean.addProperty("likeNum", likes);
                bean.add("notices", notices);
                bean.addProperty("weight", pet.weight);
                return Answer.ok(bean);
            }
        });

        server.route("/pet/record/eventList_4_0", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
                for (Pets.Event event : pets.events()) {
                    JsonArray events = groups.get(event.group);
                    if (events == null) {
                        events = new JsonArray();
                        groups.put(event.group, events);
                    }
                    events.add(eventBean(server, event));
                }
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("name", group.getKey());
                    item.add("events", group.getValue());
                    list.add(item);
                }
                return Answer.ok(Pages.bean("groupList", list));
            }
        });

        server.route("/pet/record/addEvent", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Pets.Pet pet = ownPet(pets, call);
                Pets.Event event = pets.event(call.num("eventId"));
                if (event == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "unknown event");
                }
                long time = call.num("dateTime") > 0 ? call.num("dateTime") : System.currentTimeMillis();
                Pets.Record record = pets.addRecord(pet.id, event.id, time);
                // an event that is a reminder's care marks the open reminder done at that time
                if (event.noticeType > 0) {
                    Pets.Notice notice = pets.notice(pet.id, event.noticeType);
                    if (notice.open && time > notice.lastTime) {
                        pets.finish(notice, time);
                    }
                }
                return Answer.ok(eventRecordBean(record, event));
            }
        });

        server.route("/pet/record/del", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Pets.Pet pet = ownPet(pets, call);
                int type = (int) call.num("type");
                if (type == RECORD_EVENT) {
                    if (!pets.removeRecord(pet.id, call.num("recordId"))) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "no such record");
                    }
                } else {
                    // shares and walks stay; they only leave this pet's timeline
                    pets.hide(pet.id, type == RECORD_VIDEO ? RECORD_IMAGE : type, call.num("recordId"));
                }
                return Answer.ok();
            }
        });

        server.route("/pet/record/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                return Answer.ok(recordPage(call, timeline(server, pet(pets, call)), "records"));
            }
        });

        server.route("/pet/record/photos", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (Feed.Entry entry : shares(server, pet(pets, call))) {
                    if (shareRecordType(entry) != 0) {
                        JsonObject photo = shareRecordBean(entry);
                        photo.add("record", FeedEndpoints.postBean(server, call.uid(), entry));
                        all.add(photo);
                    }
                }
                return Answer.ok(recordPage(call, all, "photos"));
            }
        });

        server.route("/pet/notice/open", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Pets.Pet pet = ownPet(pets, call);
                int type = (int) call.num("type");
                Answer.check(type > 0, Answer.PARAMS_EXCEPTION, "type missing");
                long last = call.num("lastTime");
                long next = call.num("nextTime");
                Answer.check(last <= 0 || next <= 0 || next > last, Answer.PARAMS_EXCEPTION, "next before last");
                Pets.Notice notice = pets.notice(pet.id, type);
                synchronized (pets) {
                    notice.open = true;
                    notice.lastTime = last;
                    notice.nextTime = next > 0 ? next
                            : (last > 0 ? last : System.currentTimeMillis()) + Pets.defaultInterval(type);
                    notice.noticeDay = (int) call.num("noticeDay");
                    notice.immuneStage = (int) call.num("immuneStage");
                    notice.immuneBrand = (int) call.num("immuneBrand");
                }
                return Answer.ok();
            }
        });

        server.route("/pet/notice/close", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Pets.Pet pet = ownPet(pets, call);
                pets.notice(pet.id, (int) call.num("type")).open = false;
                return Answer.ok();
            }
        });

        server.route("/pet/notice/info", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Pets.Pet pet = pet(pets, call);
                return Answer.ok(historyBean(pets.notice(pet.id, (int) call.num("type"))));
            }
        });

        server.route("/pet/notice/finish", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Pets.Notice notice = openNotice(pets, call);
                pets.finish(notice, call.num("time") > 0 ? call.num("time") : System.currentTimeMillis());
                return Answer.ok(historyBean(notice));
            }
        });

        server.route("/pet/notice/delay", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Pets.Notice notice = openNotice(pets, call);
                long days = call.num("day");
                Answer.check(days > 0, Answer.PARAMS_EXCEPTION, "days missing");
                synchronized (pets) {
                    notice.nextTime += days * Pets.DAY;
                }
                return Answer.ok();
            }
        });

        server.route("/pet/notice/ignore", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Pets.Notice notice = openNotice(pets, call);
                // this time is skipped: the next one falls an interval later, nothing is marked done
                synchronized (pets) {
                    notice.nextTime += notice.interval();
                }
                return Answer.ok();
            }
        });

        server.route("/pet/notice/calendar", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Pets.Pet pet = pet(pets, call);
                long start = call.num("start");
                long end = call.num("end") > 0 ? call.num("end") : Long.MAX_VALUE;
                JsonArray calendars = new JsonArray();
                synchronized (pets) {
                    for (Pets.Notice notice : pets.noticesOf(pet.id)) {
                        for (long done : notice.finished) {
                            if (done >= start && done <= end) {
                                calendars.add(calendarBean(notice, done, 1));
                            }
                        }
                        if (!notice.open || notice.nextTime <= 0) {
                            continue;
                        }
                        // the coming reminders repeat every interval through the asked range
                        long interval = notice.interval();
                        for (long time = notice.nextTime; time <= end && calendars.size() < 1000; time += interval) {
                            if (time >= start) {
                                calendars.add(calendarBean(notice, time, 0));
                            }
                        }
                    }
                }
                return Answer.ok(Pages.bean("calendars", calendars));
            }
        });
    }

    /** The pet named by petId. */
    static Pets.Pet pet(Pets pets, Call call) {
        return Answer.found(pets.pet(call.num("petId")), PET_NOT_EXIST, "");
    }

    /** The caller's own pet named by petId; another's is answered NO_UPDATE_PET_INFO_PERMISSION. */
    static Pets.Pet ownPet(Pets pets, Call call) {
        Pets.Pet pet = pet(pets, call);
        Answer.check(pet.uid == call.uid(), NO_UPDATE_PET_INFO_PERMISSION, "");
        return pet;
    }

    /** The open reminder of the type the call names, of the caller's own pet. */
    static Pets.Notice openNotice(Pets pets, Call call) {
        Pets.Notice notice = pets.notice(ownPet(pets, call).id, (int) call.num("type"));
        Answer.check(notice.open, Answer.PARAMS_EXCEPTION, "reminder is off");
        return notice;
    }

    /** The food named by foodId. */
    static Pets.Food food(Pets pets, Call call) {
        return Answer.found(pets.food(call.num("foodId")), PET_FOOD_NO_EXIST, "");
    }

    /** The pet's name, which must not be blank. */
    static String name(Call call) {
        String name = call.str("name").trim();
        Answer.check(!name.isEmpty(), Answer.PARAMS_EXCEPTION, "name missing");
        return name;
    }

    /** The known breed named by breed. */
    static long breed(Pets pets, Call call) {
        Answer.check(pets.breed(call.num("breed")) != null, Answer.PARAMS_EXCEPTION, "unknown breed");
        return call.num("breed");
    }

    /** "2020-5-1" (the client's form, no zero padding) to the start of that day; 0 for "", -1 when bad. */
    static long date(String text) {
        if (text == null || text.trim().isEmpty() || text.trim().equals("0")) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
            format.setLenient(false);
            return format.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** The date param of that name as date(text) reads it, old when the param is missing; a bad one is refused. */
    static long date(Call call, String name, long old) {
        long date = call.has(name) ? date(call.str(name)) : old;
        Answer.check(date >= 0, Answer.PARAMS_EXCEPTION, "bad date");
        return date;
    }

    /** PetBean of each of a user's pets, in the order added. */
    public static JsonArray petBeans(ReplacementServer server, long uid) {
        JsonArray list = new JsonArray();
        for (Pets.Pet pet : Pets.of(server).petsOf(uid)) {
            list.add(petBean(server, pet));
        }
        return list;
    }

    public static JsonObject petBean(ReplacementServer server, Pets.Pet pet) {
        Accounts.User owner = server.accounts().user(pet.uid);
        JsonObject bean = new JsonObject();
        bean.addProperty("id", pet.id);
        bean.addProperty("name", pet.name);
        bean.addProperty("gender", pet.gender);
        bean.addProperty("birthday", pet.birthday);
        bean.addProperty("createTime", pet.createTime);
        bean.addProperty("uid", pet.uid);
        bean.addProperty("icon", pet.icon);
        bean.addProperty("userName", owner == null ? "" : owner.nickName);
        bean.addProperty("sterilization", pet.sterilization);
        Pets.Breed breed = Pets.of(server).breed(pet.breedId);
        if (breed != null) {
            bean.add("breed", breedBean(breed));
        }
        bean.addProperty("weight", pet.weight);
        bean.addProperty("goHomeTime", pet.goHomeTime);
        bean.addProperty("dieTime", 0);
        return bean;
    }

    static JsonObject raceBean(Pets.Race race) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", race.id);
        bean.addProperty("name", race.name);
        bean.addProperty("icon", "");
        bean.addProperty("petLife", race.petLife);
        return bean;
    }

    static JsonObject breedBean(Pets.Breed breed) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", breed.id);
        bean.addProperty("name", breed.name);
        bean.addProperty("icon", "");
        // the colour of the breed's tag, its word and outline (#RRGGBB)
        bean.addProperty("color", String.format("#%06X", BREED_COLORS[(int) (breed.id % BREED_COLORS.length)]));
        bean.addProperty("raceId", breed.raceId);
        bean.addProperty("letter", breed.name.substring(0, 1).toUpperCase());
        return bean;
    }

    static JsonObject breedList(Pets pets, int raceId, boolean hotOnly) {
        JsonArray list = new JsonArray();
        for (Pets.Breed breed : pets.breeds(raceId, hotOnly)) {
            list.add(breedBean(breed));
        }
        return Pages.bean("breeds", list);
    }

    static JsonObject foodBean(Pets.Food food) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", food.id);
        bean.addProperty("name", food.name);
        bean.addProperty("icon", "");
        bean.addProperty("brand", food.brand);
        bean.addProperty("origin", food.origin);
        bean.addProperty("content", food.content);
        bean.addProperty("letter", food.name.substring(0, 1).toUpperCase());
        return bean;
    }

    static JsonObject eventBean(ReplacementServer server, Pets.Event event) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", event.id);
        bean.addProperty("name", event.name);
        bean.addProperty("icon", Art.icon(server, "pet-event-" + event.id, event.id));
        bean.addProperty("image", "");
        bean.addProperty("color", event.color);
        bean.addProperty("content", event.name);
        bean.addProperty("noticeType", event.noticeType);
        return bean;
    }

    static JsonObject eventRecordBean(Pets.Record record, Pets.Event event) {
        return recordBean(record.id, record.eventId, RECORD_EVENT, record.time, "", event == null ? "" : event.name);
    }

    /** PetRecordBean. */
    static JsonObject recordBean(long id, long targetId, int type, long time, String url, String content) {
        JsonObject bean = new JsonObject();
        bean.addProperty("recordId", id);
        bean.addProperty("icon", "");
        bean.addProperty("url", url);
        bean.addProperty("content", content);
        bean.addProperty("targetId", targetId);
        bean.addProperty("type", type);
        bean.addProperty("createTime", time);
        return bean;
    }

    /** The record of a share naming the pet: a picture or video, or a text (type 1). */
    static JsonObject shareRecordBean(Feed.Entry entry) {
        int type = shareRecordType(entry);
        return recordBean(entry.id, entry.id, type == 0 ? 1 : type, entry.createTime, firstImage(entry),
                entry.body.has("content") ? entry.body.get("content").getAsString() : "");
    }

    /** The shares naming the pet that were not taken off its timeline, newest first. */
    static List<Feed.Entry> shares(ReplacementServer server, Pets.Pet pet) {
        Pets pets = Pets.of(server);
        List<Feed.Entry> list = new ArrayList<Feed.Entry>();
        for (Feed.Entry entry : Feed.of(server).newestFirst()) {
            if (entry.petId == pet.id && entry.dynamicType == Feed.TYPE_SHARE && !pets.hidden(pet.id, RECORD_IMAGE, entry.id)) {
                list.add(entry);
            }
        }
        return list;
    }

    /** A page of a newest-first record list (params time, pageSize) under name; time is the last record's. */
    static JsonObject recordPage(Call call, List<JsonObject> all, String name) {
        long time = call.num("time");
        JsonArray records = new JsonArray();
        long last = time;
        for (JsonObject record : all) {
            long created = record.get("createTime").getAsLong();
            if (records.size() < Pages.size(call) && (time <= 0 || created < time)) {
                records.add(record);
                last = created;
            }
        }
        return Pages.pageBean(all.size(), last, name, records);
    }

    /** RECORD_IMAGE or RECORD_VIDEO for a share with pictures or a video, 0 for text only. */
    static int shareRecordType(Feed.Entry entry) {
        if (entry.body.has("url") && !entry.body.get("url").getAsString().isEmpty()) {
            return RECORD_VIDEO;
        }
        return entry.body.has("imageUrls") && entry.body.getAsJsonArray("imageUrls").size() > 0 ? RECORD_IMAGE : 0;
    }

    /** The pet's timeline, newest first: its events, the shares naming it and its walks. */
    static List<JsonObject> timeline(ReplacementServer server, Pets.Pet pet) {
        Pets pets = Pets.of(server);
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (Pets.Record record : pets.recordsOf(pet.id)) {
            all.add(eventRecordBean(record, pets.event(record.eventId)));
        }
        for (Feed.Entry entry : shares(server, pet)) {
            all.add(shareRecordBean(entry));
        }
        for (Walks.Walk walk : Walks.of(server).walksWithPet(pet.id)) {
            if (!pets.hidden(pet.id, RECORD_WALK, walk.id)) {
                all.add(recordBean(walk.id, walk.id, RECORD_WALK, walk.createTime, walk.imageUrl, walk.address));
            }
        }
        java.util.Collections.sort(all, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong());
            }
        });
        return all;
    }

    static String firstImage(Feed.Entry entry) {
        if (entry.body.has("imageUrls") && entry.body.getAsJsonArray("imageUrls").size() > 0
                && entry.body.getAsJsonArray("imageUrls").get(0).isJsonObject()) {
            JsonObject first = entry.body.getAsJsonArray("imageUrls").get(0).getAsJsonObject();
            return first.has("image") ? first.get("image").getAsString() : "";
        }
        return "";
    }

    static JsonObject historyBean(Pets.Notice notice) {
        JsonObject history = new JsonObject();
        history.addProperty("petId", notice.petId);
        history.addProperty("type", notice.type);
        history.addProperty("nextTime", notice.open ? notice.nextTime : 0);
        history.addProperty("lastTime", notice.lastTime);
        history.addProperty("noticeDay", notice.noticeDay);
        history.addProperty("immuneStage", notice.immuneStage);
        history.addProperty("immuneBrand", notice.immuneBrand);
        return Pages.bean("notice", history);
    }

    static JsonObject calendarBean(Pets.Notice notice, long time, int finished) {
        JsonObject bean = new JsonObject();
        bean.addProperty("petId", notice.petId);
        bean.addProperty("noticeTime", time);
        bean.addProperty("isFinished", finished);
        bean.addProperty("type", notice.type);
        return bean;
    }
}
