/*
 * One instance, built in register with four categories and six fixed places, is shared by every
 * handler that register routes. Places never change after that. Reviews and error reports live in
 * in-memory lists whose changes go through synchronized methods. Every list comes from nearest,
 * which filters by category, keyword and distance and sorts by distance only when the given
 * position is not 0,0. Pages.byNumber then cuts that list into the requested page.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replacement server (not the app's code): local pet shops and hospitals
 * (/cityserver/business/*; homeInfo is the Raise tab's card). The server keeps a small
 * directory of places with their positions;
 * lists filter on category and distance and sort nearest first. The places carry no city ids
 * (this server has no city table), so the area ids the client sends do not narrow them. Users
 * review places and report wrong entries (kept for the directory's keepers).
 */
public class CityShopEndpoints {

    /** Collect type of /user/collect for places. */
    static final int COLLECT_BUSINESS = 5;
    static final int NO_DELETE_COMMENT_PERMISSION = 6104;

    static class Place {
        final long id;
        final long categoryId;
        final String name;
        final String address;
        final long lat;
        final long lng;
        final String tel;
        final String openTime;
        final String introduce;
        final String activity;

        Place(long id, long categoryId, String name, String address, long lat, long lng, String tel, String openTime,
              String introduce, String activity) {
            this.id = id;
            this.categoryId = categoryId;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
            this.tel = tel;
            this.openTime = openTime;
            this.introduce = introduce;
            this.activity = activity;
        }
    }

    /** A review of a place. */
    static class Review extends Comment {
        final long businessId;
        final JsonArray imageUrls;

        Review(long id, long businessId, long uid, String content, JsonArray imageUrls) {
            super(id, uid, 0, content, System.currentTimeMillis());
            this.businessId = businessId;
            this.imageUrls = imageUrls;
        }
    }

    /** A user's report that an entry is wrong (type as the client sends it, lat/lng when given). */
    static class ErrorReport {
        final long businessId;
        final long uid;
        final int type;
        final long lat;
        final long lng;

        ErrorReport(long businessId, long uid, int type, long lat, long lng) {
            this.businessId = businessId;
            this.uid = uid;
            this.type = type;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private final ReplacementServer server;
    private final Map<Long, String> categories = new LinkedHashMap<Long, String>();
    private final Map<Long, Place> places = new LinkedHashMap<Long, Place>();
    private final List<Review> reviews = new ArrayList<Review>();
    private final List<ErrorReport> reports = new ArrayList<ErrorReport>();
    private long nextReviewId = 1;

    private CityShopEndpoints(ReplacementServer server) {
        this.server = server;
        categories.put(1L, "Pet hospitals");
        categories.put(2L, "Pet shops");
        categories.put(3L, "Grooming");
        categories.put(4L, "Boarding");
        add(new Place(1, 1, "Riverside Animal Hospital", "12 River Road", 31230000, 121470000, "555-0101", "08:00-20:00",
                "Vets for dogs and cats, with a night service.", "Free check-up for kittens this month"));
        add(new Place(2, 1, "Green Park Vet Clinic", "88 Park Avenue", 31245000, 121490000, "555-0102", "09:00-18:00",
                "Vaccinations, dental care and small surgery.", ""));
        add(new Place(3, 2, "Happy Paws Shop", "5 Market Street", 31225000, 121460000, "555-0103", "10:00-21:00",
                "Food, toys and beds for every pet.", ""));
        add(new Place(4, 2, "Fish and Feathers", "40 Harbour Lane", 31260000, 121500000, "555-0104", "10:00-19:00",
                "Birds, fish and small pets.", ""));
        add(new Place(5, 3, "Clean Coat Grooming", "7 Garden Street", 31238000, 121455000, "555-0105", "09:00-19:00",
                "Baths, cuts and nail care.", "Second bath half price"));
        add(new Place(6, 4, "Cosy Kennel Hotel", "101 Hill Road", 31300000, 121550000, "555-0106", "00:00-24:00",
                "Rooms with walks twice a day.", ""));
    }

    private void add(Place place) {
        places.put(place.id, place);
    }

    static void register(ReplacementServer server) {
        final CityShopEndpoints c = new CityShopEndpoints(server);

        server.route("/cityserver/business/categoryList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JsonArray list = new JsonArray();
                for (Map.Entry<Long, String> category : c.categories.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", category.getKey());
                    item.addProperty("typeId", category.getKey());
                    item.addProperty("name", category.getValue());
                    item.addProperty("icon", Art.icon(c.server, "business-category-" + category.getKey(), category.getKey()));
                    list.add(item);
                }
                return Answer.ok(Pages.bean("categoryList", list));
            }
        });

        server.route("/cityserver/business/homeInfo", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // the Raise tab's card: the nearest place and how many places each category has
                long lat = call.num("lat");
                long lng = call.num("lng");
                List<Place> near = c.nearest(0, "", lat, lng, 0);
                JsonArray categories = new JsonArray();
                for (Map.Entry<Long, String> category : c.categories.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", category.getKey());
                    item.addProperty("icon", Art.icon(c.server, "business-category-" + category.getKey(), category.getKey()));
                    item.addProperty("name", category.getValue());
                    item.addProperty("num", c.nearest(category.getKey(), "", lat, lng, 0).size());
                    categories.add(item);
                }
                JsonObject bean = Pages.pageBean(near.size(), 0);
                if (!near.isEmpty()) {
                    bean.add("businessInfo", c.placeBean(call.uid(), near.get(0), lat, lng));
                }
                bean.add("nearCategoryList", categories);
                return Answer.ok(bean);
            }
        });

        server.route("/cityserver/business/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long lat = call.num("lat");
                long lng = call.num("lng");
                List<Place> near = c.nearest(call.num("categoryId"), "", lat, lng, call.num("distance"));
                return Answer.ok(c.listBean(call.uid(), near.size(),
                        Pages.byNumber(near, call.num("pageNum"), Pages.size(call)), lat, lng));
            }
        });

        server.route("/cityserver/business/search", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                String keyword = call.str("keyword").trim();
                if (keyword.isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "keyword missing");
                }
                long lat = call.num("lat");
                long lng = call.num("lng");
                List<Place> found = c.nearest(0, keyword, lat, lng, 0);
                return Answer.ok(c.listBean(call.uid(), found.size(),
                        Pages.byNumber(found, call.num("pageNum"), Pages.size(call)), lat, lng));
            }
        });

        server.route("/cityserver/business/maps", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // the places nearest the map's centre; their distance is the user's
                List<Place> near = c.nearest(call.num("categoryId"), "", call.num("lat"), call.num("lng"), 0);
                return Answer.ok(c.listBean(call.uid(), near.size(), Pages.byNumber(near, 1, Pages.size(call)),
                        call.num("userLat"), call.num("userLng")));
            }
        });

        server.route("/cityserver/business/info", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Place place = c.place(call);
                return Answer.ok(Pages.bean("businessInfo", c.placeBean(call.uid(), place, 0, 0)));
            }
        });

        server.route("/cityserver/business/checkError", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                c.place(call);
                c.report(new ErrorReport(call.num("businessId"), call.uid(), (int) call.num("type"),
                        call.num("lat"), call.num("lng")));
                return Answer.ok();
            }
        });

        server.route("/cityserver/business/review", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                c.place(call);
                String content = call.str("content").trim();
                JsonArray imageUrls = Pages.jsonArray(call, "imageUrls");
                Answer.check(!content.isEmpty() || imageUrls.size() > 0, Answer.PARAMS_EXCEPTION, "review empty");
                return Answer.ok(LoginEndpoints.idBean(c.addReview(call.num("businessId"), call.uid(), content, imageUrls)));
            }
        });

        server.route("/cityserver/business/reviewList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Review> newest = c.reviewsOf(call.num("businessId"));
                List<Review> page = Comment.afterId(newest, call.num("time"), Pages.size(call));
                JsonArray list = new JsonArray();
                for (Review review : page) {
                    list.add(c.reviewBean(review));
                }
                return Answer.ok(Pages.pageBean(newest.size(), Comment.lastId(page), "reviewList", list));
            }
        });

        server.route("/cityserver/business/reviewInfo", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                return Answer.ok(c.reviewBean(c.review(call.num("reviewId"))));
            }
        });

        server.route("/cityserver/business/delReview", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                return c.deleteReview(call.uid(), call.num("reviewId"));
            }
        });
    }

    /** Places of a category (0: all) whose name or address holds keyword, within distance (0: any), nearest first. */
    List<Place> nearest(long categoryId, String keyword, final long lat, final long lng, long distance) {
        String key = keyword.toLowerCase(Locale.US);
        final boolean located = lat != 0 || lng != 0;
        List<Place> list = new ArrayList<Place>();
        for (Place place : places.values()) {
            if (categoryId > 0 && place.categoryId != categoryId) {
                continue;
            }
            if (!key.isEmpty() && !place.name.toLowerCase(Locale.US).contains(key)
                    && !place.address.toLowerCase(Locale.US).contains(key)) {
                continue;
            }
            if (distance > 0 && located && Pages.distance(lat, lng, place.lat, place.lng) > distance) {
                continue;
            }
            list.add(place);
        }
        if (located) {
            Collections.sort(list, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Integer.compare(Pages.distance(lat, lng, a.lat, a.lng), Pages.distance(lat, lng, b.lat, b.lng));
                }
            });
        }
        return list;
    }

    JsonObject listBean(long viewer, int count, List<Place> page, long lat, long lng) {
        JsonArray list = new JsonArray();
        for (Place place : page) {
            list.add(placeBean(viewer, place, lat, lng));
        }
        return Pages.pageBean(count, 0, "businessList", list);
    }

    JsonObject placeBean(long viewer, Place place, long lat, long lng) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", place.id);
        bean.addProperty("name", place.name);
        bean.addProperty("businessCircle", "");
        bean.addProperty("isCollect", Social.of(server).isCollected(viewer, COLLECT_BUSINESS, place.id) ? 1 : 0);
        bean.addProperty("icon", Art.icon(server, "business-" + place.id, place.id + place.categoryId));
        bean.addProperty("introduce", place.introduce);
        bean.addProperty("htmlIntro", "");
        if (!place.activity.isEmpty()) {
            JsonObject activity = new JsonObject();
            activity.addProperty("activityFlag", 1);
            activity.addProperty("activityContent", place.activity);
            activity.addProperty("redirectUrl", "");
            activity.addProperty("openType", 0);
            bean.add("activity", activity);
        }
        bean.addProperty("businessFlag", 0);
        bean.addProperty("lat", place.lat);
        bean.addProperty("lng", place.lng);
        bean.addProperty("distance", lat != 0 || lng != 0 ? Pages.distance(lat, lng, place.lat, place.lng) : 0);
        bean.addProperty("address", place.address);
        bean.addProperty("openTime", place.openTime);
        JsonArray images = new JsonArray();
        images.add(Art.icon(server, "business-" + place.id, place.id + place.categoryId));
        bean.add("images", images);
        bean.addProperty("tel", place.tel);
        bean.add("professionalList", new JsonArray());
        bean.addProperty("categoryDesc", categories.get(place.categoryId));
        return bean;
    }

    synchronized void report(ErrorReport report) {
        reports.add(report);
    }

    synchronized long addReview(long businessId, long uid, String content, JsonArray imageUrls) {
        Review review = new Review(nextReviewId++, businessId, uid, content, imageUrls);
        reviews.add(review);
        return review.id;
    }

    synchronized List<Review> reviewsOf(long businessId) {
        List<Review> list = new ArrayList<Review>();
        for (Review review : reviews) {
            if (review.businessId == businessId) {
                list.add(0, review);
            }
        }
        return list;
    }

    /** The place named by businessId. */
    Place place(Call call) {
        return Answer.found(places.get(call.num("businessId")), Answer.PARAMS_EXCEPTION, "no such place");
    }

    /** The review with that id. */
    synchronized Review review(long id) {
        return Answer.found(Comment.byId(reviews, id), Answer.PARAMS_EXCEPTION, "no such review");
    }

    synchronized Answer deleteReview(long uid, long id) {
        Review review = review(id);
        Answer.check(review.uid == uid, NO_DELETE_COMMENT_PERMISSION, "");
        reviews.remove(review);
        return Answer.ok();
    }

    JsonObject reviewBean(Review review) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", review.id);
        bean.addProperty("content", review.content);
        bean.add("imageUrls", review.imageUrls);
        bean.addProperty("reviewTime", review.time);
        Pages.addUser(server, bean, "user", review.uid);
        return bean;
    }
}
