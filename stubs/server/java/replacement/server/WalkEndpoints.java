package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Replacement server (not the app's code): pet walks: /walk/open and /walk/close record
 * a walk with its track, /walk/info, /walk/recordList and /walk/delete serve the walker, and
 * /walk/nearList and /walk/maps find other walks by distance or inside a map box. Coordinates are
 * micro-degrees as the client sends them. Answers are shaped as WalkOpenResultBean, WalkIdBean,
 * WalkBean and GetWalkListBean.
 */
public class WalkEndpoints {
    /** Result code the client knows (HttpExceptionFilter). */
    public static final int USER_HAS_NOT_PET = 6101;

    /** Seconds between the track points the client records. */
    static final int TIME_INTERVAL = 5;

    private WalkEndpoints() {
    }

    static void register(final ReplacementServer server) {
        final Walks walks = Walks.of(server);
        final Pets pets = Pets.of(server);

        server.route("/walk/open", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                List<Long> petIds = ids(call, "petIds");
                if (pets.petsOf(call.uid()).isEmpty()) {
                    return Answer.error(USER_HAS_NOT_PET, "");
                }
                Answer bad = checkPets(pets, call, petIds);
                if (bad != null) {
                    return bad;
                }
                walks.open(call.uid(), petIds);
                JsonObject bean = new JsonObject();
                bean.addProperty("timeInterval", TIME_INTERVAL);
                return Answer.ok(bean);
            }
        });

        server.route("/walk/close", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                if (call.num("walkTime") <= 0 || call.num("walkDistance") < 0) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "walk time missing");
                }
                List<Long> petIds = ids(call, "petIds");
                Walks.Open open = walks.close(call.uid());
                if (petIds.isEmpty() && open != null) {
                    petIds = open.petIds;
                }
                Answer bad = checkPets(pets, call, petIds);
                if (bad != null) {
                    return bad;
                }
                Walks.Walk walk = walks.add(call.uid());
                synchronized (walks) {
                    walk.walkDistance = (int) call.num("walkDistance");
                    walk.walkTime = call.num("walkTime");
                    walk.startTime = open != null ? open.startTime : walk.createTime - walk.walkTime;
                    walk.address = call.str("address");
                    walk.lat = call.num("lat");
                    walk.lng = call.num("lng");
                    walk.imageUrl = call.str("imageUrl");
                    walk.locations = call.str("locations");
                    walk.petIds = petIds;
                    JsonElement images = call.params.get("imageUrls");
                    if (images != null && images.isJsonArray()) {
                        walk.imageUrls = images.getAsJsonArray();
                    }
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("walkId", walk.id);
                return Answer.ok(bean);
            }
        });

        server.route("/walk/info", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Walks.Walk walk = walks.find(call.num("walkId"));
                if (walk == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such walk");
                }
                return Answer.ok(walkBean(server, call.uid(), walk, -1));
            }
        });

        server.route("/walk/delete", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Walks.Walk walk = walks.find(call.num("walkId"));
                if (walk == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such walk");
                }
                if (walk.uid != call.uid()) {
                    return Answer.error(Answer.NO_PERMISSION, "");
                }
                walks.remove(walk);
                return Answer.ok();
            }
        });

        server.route("/walk/recordList", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                List<Walks.Walk> all = walks.walksOf(call.uid());
                return Answer.ok(walkList(server, call, Pages.byNumber(all, call.num("pageNum"), Pages.size(call)),
                        all.size(), 0, 0));
            }
        });

        server.route("/walk/nearList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // the client sends type 2 (walks of everyone near); without a position the newest come first
                final long lat = call.num("lat");
                final long lng = call.num("lng");
                List<Walks.Walk> all = new ArrayList<Walks.Walk>();
                for (Walks.Walk walk : walks.newestFirst()) {
                    if (walk.uid != call.uid()) {
                        all.add(walk);
                    }
                }
                if (lat != 0 || lng != 0) {
                    sortByDistance(all, lat, lng);
                }
                return Answer.ok(walkList(server, call, Pages.byNumber(all, call.num("pageNum"), Pages.size(call)),
                        all.size(), lat, lng));
            }
        });

        server.route("/walk/maps", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long top = call.num("topLeftLat");
                long left = call.num("topLeftLng");
                long bottom = call.num("bottomRightLat");
                long right = call.num("bottomRightLng");
                List<Walks.Walk> inside = new ArrayList<Walks.Walk>();
                for (Walks.Walk walk : walks.newestFirst()) {
                    if (walk.lat <= Math.max(top, bottom) && walk.lat >= Math.min(top, bottom)
                            && walk.lng >= Math.min(left, right) && walk.lng <= Math.max(left, right)) {
                        inside.add(walk);
                    }
                }
                sortByDistance(inside, call.num("lat"), call.num("lng"));
                int size = Pages.size(call);
                List<Walks.Walk> page = inside.size() > size ? inside.subList(0, size) : inside;
                return Answer.ok(walkList(server, call, page, inside.size(), call.num("lat"), call.num("lng")));
            }
        });
    }

    /** The ids of a list param (petIds). */
    static List<Long> ids(Call call, String name) {
        List<Long> ids = new ArrayList<Long>();
        JsonElement e = call.params.get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement id : e.getAsJsonArray()) {
                ids.add(id.getAsLong());
            }
        }
        return ids;
    }

    /** Null when every id is one of the caller's pets (and there is one), else the error to answer. */
    static Answer checkPets(Pets pets, Call call, List<Long> petIds) {
        if (petIds.isEmpty()) {
            return Answer.error(Answer.PARAMS_EXCEPTION, "no pet chosen");
        }
        for (Long id : petIds) {
            Pets.Pet pet = pets.pet(id);
            if (pet == null) {
                return Answer.error(PetEndpoints.PET_NOT_EXIST, "");
            }
            if (pet.uid != call.uid()) {
                return Answer.error(PetEndpoints.NO_UPDATE_PET_INFO_PERMISSION, "");
            }
        }
        return null;
    }

    static void sortByDistance(List<Walks.Walk> list, final long lat, final long lng) {
        Collections.sort(list, new Comparator<Walks.Walk>() {
            @Override
            public int compare(Walks.Walk a, Walks.Walk b) {
                return Integer.compare(Pages.distance(lat, lng, a.lat, a.lng), Pages.distance(lat, lng, b.lat, b.lng));
            }
        });
    }

    static JsonObject walkList(ReplacementServer server, Call call, List<Walks.Walk> page, int count, long lat, long lng) {
        JsonArray list = new JsonArray();
        for (Walks.Walk walk : page) {
            list.add(walkBean(server, call.uid(), walk, lat == 0 && lng == 0 ? -1 : Pages.distance(lat, lng, walk.lat, walk.lng)));
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("count", count);
        bean.addProperty("time", page.isEmpty() ? 0 : page.get(page.size() - 1).createTime);
        bean.add("walkList", list);
        return bean;
    }

    /** WalkBean; distance from the asker in metres, 0 when unknown (-1). */
    static JsonObject walkBean(ReplacementServer server, long viewer, Walks.Walk walk, int distance) {
        JsonArray petList = new JsonArray();
        Pets pets = Pets.of(server);
        for (Long id : walk.petIds) {
            Pets.Pet pet = pets.pet(id);
            if (pet != null) {
                petList.add(PetEndpoints.petBean(server, pet));
            }
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("walkId", walk.id);
        bean.addProperty("distance", Math.max(distance, 0));
        bean.addProperty("walkTime", walk.walkTime);
        bean.addProperty("startTime", walk.startTime);
        bean.addProperty("lastAddTime", walk.createTime);
        bean.add("pets", petList);
        bean.addProperty("walkDistance", walk.walkDistance);
        bean.addProperty("createTime", walk.createTime);
        bean.addProperty("address", walk.address);
        bean.addProperty("lat", walk.lat);
        bean.addProperty("lng", walk.lng);
        bean.add("user", PeopleEndpoints.userBean(server, viewer, walk.uid));
        bean.add("imageUrls", walk.imageUrls);
        bean.addProperty("imageUrl", walk.imageUrl);
        bean.addProperty("locations", walk.locations);
        return bean;
    }
}
