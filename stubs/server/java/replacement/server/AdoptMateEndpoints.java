/*
 * Serves the adoption and mating post routes from memory: register creates one instance per
 * server, records it in a weak map so the static commentsTo can reach it later, and binds the
 * routes both kinds share in one loop that swaps the post map, the parameter prefix and the
 * not-found code, then binds the routes only one kind has. Both post maps, the post id counter
 * they share and the review counter are guarded by the instance lock; list and reviews copy the
 * matching entries under that lock and sort, page and build beans after releasing it. A post
 * counts as mating when its petId is above zero, and postBean picks the bean by that test.
 * commentsTo needs register to have run for the same server first.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (not the app's code): adoption (/adopt/*) and mating (/mate/*)
 * posts with their reviews. Lists filter on city, race (through the post's breed or pet),
 * gender, and sort by time (type 1) or by distance from lat/lng (type 2). This server has no
 * moderators, so a published adoption is open (status 2) at once; the owner marks it adopted
 * (type 2 gives status 4), opens it again (type 1 gives status 2) or deletes it (type 3).
 * A review reaches the post's owner, a reply the user it answers: a comment counter, and a row
 * of the comment inbox (categories 2 and 3).
 */
public class AdoptMateEndpoints {

    static final int STATUS_OPEN = 2;
    static final int STATUS_ADOPTED = 4;
    /** Collect types of /user/collect for these posts. */
    static final int COLLECT_ADOPT = 2;
    static final int COLLECT_MATE = 3;
    /** HttpExceptionFilter codes. */
    static final int ADOPT_DELETED = 6431;
    static final int MATE_DELETED = 6440;
    static final int PET_NOT_EXIST = 6200;
    static final int NO_DELETE_COMMENT_PERMISSION = 6104;

    /** A review of a post; toReviewId names the review it answers (0 for none). */
    static class Review extends Comment {
        final long toReviewId;

        Review(long id, long uid, String content, long atUid, long toReviewId) {
            super(id, uid, atUid, content, System.currentTimeMillis());
            this.toReviewId = toReviewId;
        }
    }

    /** An adoption or mating post. */
    static class Post {
        final long id;
        final long uid;
        final long createTime = System.currentTimeMillis();
        int status = STATUS_OPEN;
        // adoption
        long breedId;
        int source;
        int type;
        int sterilization;
        int immunity;
        int inDisinfestation;
        String introduce = "";
        int age;
        int gender;
        String attachment = "";
        // mating
        long petId;
        // both
        String content = "";
        List<String> imageUrls = new ArrayList<String>();
        int cityId;
        long lat;
        long lng;
        String address = "";
        final List<Review> reviews = new ArrayList<Review>();

        Post(long id, long uid) {
            this.id = id;
            this.uid = uid;
        }
    }

    /** The endpoints of each server, for the comment inbox. */
    private static final Map<ReplacementServer, AdoptMateEndpoints> BY_SERVER = new java.util.WeakHashMap<ReplacementServer, AdoptMateEndpoints>();

    private final ReplacementServer server;
    private final Pets pets;
    private final Map<Long, Post> adopts = new LinkedHashMap<Long, Post>();
    private final Map<Long, Post> mates = new LinkedHashMap<Long, Post>();
    private long nextId = 1;
    private long nextReviewId = 1;

    private AdoptMateEndpoints(ReplacementServer server) {
        this.server = server;
        this.pets = Pets.of(server);
    }

    static void register(ReplacementServer server) {
        final AdoptMateEndpoints am = new AdoptMateEndpoints(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, am);
        }

        // the paths adoption and mating posts share: /adopt/* with adoptId, /mate/* with mateId
        for (final String kind : new String[]{"adopt", "mate"}) {
            final Map<Long, Post> posts = kind.equals("adopt") ? am.adopts : am.mates;
            final int goneCode = kind.equals("adopt") ? ADOPT_DELETED : MATE_DELETED;
            server.route("/" + kind + "/list", new Endpoint(Endpoint.SESSION) {
                @Override
                public Answer handle(Call call) {
                    return Answer.ok(am.list(call, posts, kind + "s", kind + "Info"));
                }
            });
            server.route("/" + kind + "/detail", new Endpoint(Endpoint.SESSION) {
                @Override
                public Answer handle(Call call) {
                    Post post = am.found(posts, call.num(kind + "Id"), goneCode);
                    int collectType = kind.equals("adopt") ? COLLECT_ADOPT : COLLECT_MATE;
                    JsonObject bean = new JsonObject();
                    bean.addProperty("isCollect", Social.of(am.server).isCollected(call.uid(), collectType, post.id) ? 1 : 0);
                    bean.add(kind + "Info", am.postBean(post));
                    return Answer.ok(bean);
                }
            });
            server.route("/" + kind + "/publishedList", new Endpoint(Endpoint.USER) {
                @Override
                public Answer handle(Call call) {
                    return Answer.ok(am.published(posts, call.uid()));
                }
            });
            server.route("/" + kind + "/reviewList", new Endpoint(Endpoint.SESSION) {
                @Override
                public Answer handle(Call call) {
                    return am.reviews(posts, call.num(kind + "Id"), call, goneCode);
                }
            });
            server.route("/" + kind + "/review", new Endpoint(Endpoint.USER) {
                @Override
                public Answer handle(Call call) {
                    return am.review(posts, call.num(kind + "Id"), call, goneCode);
                }
            });
            server.route("/" + kind + "/delReview", new Endpoint(Endpoint.USER) {
                @Override
                public Answer handle(Call call) {
                    return am.deleteReview(posts, call.uid(), call.num("reviewId"));
                }
            });
        }

        server.route("/adopt/publish", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Answer.check(call.num("breedId") > 0, Answer.PARAMS_EXCEPTION, "breed missing");
                Post post = am.add(am.adopts, call.uid());
                am.fillAdopt(post, call);
                return Answer.ok(LoginEndpoints.idBean(post.id));
            }
        });
        server.route("/adopt/update", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                am.fillAdopt(am.own(am.adopts, call.uid(), call.num("adoptId"), ADOPT_DELETED), call);
                return Answer.ok();
            }
        });
        server.route("/adopt/updateStatus", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                return am.updateStatus(call.uid(), call.num("adoptId"), (int) call.num("type"));
            }
        });

        server.route("/mate/publish", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Pets.Pet pet = am.pets.pet(call.num("petId"));
                Answer.check(pet != null && pet.uid == call.uid(), PET_NOT_EXIST, "");
                Post post = am.add(am.mates, call.uid());
                synchronized (am) {
                    post.petId = pet.id;
                    post.imageUrls = Pages.strings(call, "imageUrls");
                    post.content = call.str("content");
                    post.cityId = (int) call.num("cityId");
                    post.lat = call.num("lat");
                    post.lng = call.num("lng");
                    post.address = call.str("address");
                }
                return Answer.ok(LoginEndpoints.idBean(post.id));
            }
        });
        server.route("/mate/delete", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                return am.delete(am.mates, call.uid(), call.num("mateId"), MATE_DELETED);
            }
        });
    }

    synchronized Post add(Map<Long, Post> posts, long uid) {
        Post post = new Post(nextId++, uid);
        posts.put(post.id, post);
        return post;
    }

    /** The post with that id; a missing one is answered goneCode. */
    synchronized Post found(Map<Long, Post> posts, long id, int goneCode) {
        return Answer.found(posts.get(id), goneCode, "");
    }

    /** uid's own post with that id. */
    synchronized Post own(Map<Long, Post> posts, long uid, long id, int goneCode) {
        Post post = found(posts, id, goneCode);
        Answer.check(post.uid == uid, Answer.PARAMS_EXCEPTION, "not your post");
        return post;
    }

    /** The AdoptBean or MateBean of a post. */
    JsonObject postBean(Post post) {
        return post.petId > 0 ? mateBean(post) : adoptBean(post);
    }

    synchronized void fillAdopt(Post post, Call call) {
        post.breedId = call.num("breedId");
        post.sterilization = (int) call.num("sterilization");
        post.immunity = (int) call.num("immunity");
        post.inDisinfestation = (int) call.num("inDisinfestation");
        post.introduce = call.str("introduce");
        post.imageUrls = Pages.strings(call, "imageUrls");
        post.content = call.str("content");
        post.cityId = (int) call.num("cityId");
        post.lat = call.num("lat");
        post.lng = call.num("lng");
        post.address = call.str("address");
        post.gender = (int) call.num("gender");
        post.age = (int) call.num("age");
        post.source = (int) call.num("source");
        post.type = (int) call.num("type");
        post.attachment = call.str("attachment");
    }

    synchronized Answer updateStatus(long uid, long id, int type) {
        Post post = own(adopts, uid, id, ADOPT_DELETED);
        if (type == 1) {
            post.status = STATUS_OPEN;
        } else if (type == 2) {
            post.status = STATUS_ADOPTED;
        } else if (type == 3) {
            adopts.remove(id);
        } else {
            return Answer.error(Answer.PARAMS_EXCEPTION, "unknown status change");
        }
        return Answer.ok();
    }

    synchronized Answer delete(Map<Long, Post> posts, long uid, long id, int goneCode) {
        own(posts, uid, id, goneCode);
        posts.remove(id);
        return Answer.ok();
    }

    /** Race of a post: its breed's (adoption) or its pet's breed's (mating); 0 when unknown. */
    int raceOf(Post post) {
        long breedId = post.breedId;
        if (post.petId > 0) {
            Pets.Pet pet = pets.pet(post.petId);
            breedId = pet == null ? 0 : pet.breedId;
        }
        Pets.Breed breed = pets.breed(breedId);
        return breed == null ? 0 : breed.raceId;
    }

    int genderOf(Post post) {
        if (post.petId > 0) {
            Pets.Pet pet = pets.pet(post.petId);
            return pet == null ? 0 : pet.gender;
        }
        return post.gender;
    }

    JsonObject list(Call call, Map<Long, Post> posts, String listName, String infoName) {
        final long lat = call.num("lat");
        final long lng = call.num("lng");
        long cityId = call.num("cityId");
        long raceId = call.num("raceId");
        long gender = call.num("gender");
        boolean byDistance = call.num("type") == 2 && (lat != 0 || lng != 0);
        final List<Post> matching = new ArrayList<Post>();
        synchronized (this) {
            for (Post post : posts.values()) {
                if (post.status != STATUS_OPEN && post.status != STATUS_ADOPTED) {
                    continue;
                }
                if ((cityId > 0 && post.cityId != cityId) || (raceId > 0 && raceOf(post) != raceId)
                        || (gender > 0 && genderOf(post) != gender)) {
                    continue;
                }
                matching.add(0, post);
            }
        }
        if (byDistance) {
            Collections.sort(matching, new Comparator<Post>() {
                @Override
                public int compare(Post a, Post b) {
                    return Integer.compare(distance(a, lat, lng), distance(b, lat, lng));
                }
            });
        }
        JsonArray list = new JsonArray();
        for (Post post : Pages.byNumber(matching, call.num("pageNum"), Pages.size(call))) {
            JsonObject item = new JsonObject();
            item.add(infoName, postBean(post));
            item.addProperty("distance", lat != 0 || lng != 0 ? distance(post, lat, lng) : 0);
            list.add(item);
        }
        JsonObject bean = Pages.pageBean(matching.size(), 0);
        bean.add(listName, list);
        return bean;
    }

    static int distance(Post post, long lat, long lng) {
        return post.lat == 0 && post.lng == 0 ? Integer.MAX_VALUE : Pages.distance(lat, lng, post.lat, post.lng);
    }

    /** PetBreedBean of a breed (PetEndpoints' own), an empty one when the breed is unknown. */
    JsonObject breedBean(long breedId) {
        Pets.Breed breed = pets.breed(breedId);
        if (breed != null) {
            return PetEndpoints.breedBean(breed);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("id", breedId);
        bean.addProperty("name", "");
        bean.addProperty("icon", "");
        bean.addProperty("raceId", 0);
        return bean;
    }

    synchronized JsonObject adoptBean(Post post) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", post.id);
        bean.addProperty("source", post.source);
        bean.addProperty("type", post.type);
        bean.addProperty("createTime", post.createTime);
        JsonObject breed = breedBean(post.breedId);
        bean.add("breed", breed);
        bean.addProperty("breedName", breed.get("name").getAsString());
        bean.addProperty("breedIcon", breed.get("icon").getAsString());
        bean.addProperty("content", post.content);
        bean.addProperty("status", post.status);
        Pages.addUser(server, bean, "user", post.uid);
        bean.add("imageUrls", Pages.array(post.imageUrls));
        bean.addProperty("attachment", post.attachment);
        bean.addProperty("sterilization", post.sterilization);
        bean.addProperty("immunity", post.immunity);
        bean.addProperty("inDisinfestation", post.inDisinfestation);
        bean.addProperty("introduce", post.introduce);
        bean.addProperty("address", post.address);
        bean.addProperty("age", post.age);
        bean.addProperty("gender", post.gender);
        bean.addProperty("url", ReplacementServer.HOST_WEB + "/adopt/info?adoptId=" + post.id);
        return bean;
    }

    synchronized JsonObject mateBean(Post post) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", post.id);
        bean.addProperty("address", post.address);
        bean.addProperty("content", post.content);
        bean.add("imageUrls", Pages.array(post.imageUrls));
        Pages.addUser(server, bean, "user", post.uid);
        Pets.Pet pet = pets.pet(post.petId);
        if (pet != null) {
            bean.add("pet", PetEndpoints.petBean(server, pet));
        }
        bean.addProperty("status", post.status);
        bean.addProperty("createTime", post.createTime);
        return bean;
    }

    /** The pets of a user's posts: the mating pets, or for adoptions a pet made of the post. */
    synchronized JsonObject published(Map<Long, Post> posts, long uid) {
        JsonArray list = new JsonArray();
        for (Post post : posts.values()) {
            if (post.uid != uid) {
                continue;
            }
            if (post.petId > 0) {
                Pets.Pet pet = pets.pet(post.petId);
                if (pet != null) {
                    list.add(PetEndpoints.petBean(server, pet));
                }
            } else {
                JsonObject pet = new JsonObject();
                pet.addProperty("id", post.id);
                pet.addProperty("uid", uid);
                pet.addProperty("gender", post.gender);
                pet.addProperty("createTime", post.createTime);
                pet.addProperty("icon", post.imageUrls.isEmpty() ? "" : post.imageUrls.get(0));
                pet.add("breed", breedBean(post.breedId));
                list.add(pet);
            }
        }
        return Pages.bean("pets", list);
    }

    Answer reviews(Map<Long, Post> posts, long id, Call call, int goneCode) {
        List<Review> newest = new ArrayList<Review>();
        synchronized (this) {
            for (Review review : found(posts, id, goneCode).reviews) {
                newest.add(0, review);
            }
        }
        List<Review> page = Comment.afterId(newest, call.num("time"), Pages.size(call));
        JsonArray list = new JsonArray();
        for (Review review : page) {
            JsonObject item = new JsonObject();
            item.addProperty("reviewId", review.id);
            item.addProperty("content", review.content);
            item.addProperty("reviewTime", review.time);
            item.addProperty("toReviewId", review.toReviewId);
            Pages.addUser(server, item, "user", review.uid);
            Pages.addUser(server, item, "atUser", review.atUid);
            list.add(item);
        }
        return Answer.ok(Pages.pageBean(newest.size(), Comment.lastId(page), "reviews", list));
    }

    synchronized Answer review(Map<Long, Post> posts, long id, Call call, int goneCode) {
        Post post = found(posts, id, goneCode);
        String content = NewsEndpoints.text(call);
        long toReviewId = call.num("toReviewId");
        Answer.check(toReviewId <= 0 || Comment.byId(post.reviews, toReviewId) != null, Answer.PARAMS_EXCEPTION, "no such review");
        Review review = new Review(nextReviewId++, call.uid(), content, call.num("atUid"), toReviewId);
        post.reviews.add(review);
        FeedEndpoints.commented(server, review, FeedEndpoints.answered(review, post.uid), review.atUid > 0);
        JsonObject bean = new JsonObject();
        bean.addProperty("reviewId", review.id);
        bean.addProperty("toReviewId", toReviewId);
        return Answer.ok(bean);
    }

    /** The review's author or the post's owner may delete it. */
    synchronized Answer deleteReview(Map<Long, Post> posts, long uid, long reviewId) {
        for (Post post : posts.values()) {
            Review review = Comment.byId(post.reviews, reviewId);
            if (review != null) {
                Answer.check(review.uid == uid || post.uid == uid, NO_DELETE_COMMENT_PERMISSION, "");
                post.reviews.remove(review);
                return Answer.ok();
            }
        }
        return Answer.error(Answer.PARAMS_EXCEPTION, "no such review");
    }

    /** Adds to beans the UserCommentBeans (categories 2 and 3) of the comments that reached uid. */
    static void commentsTo(ReplacementServer server, long uid, int category, Map<Comment, JsonObject> beans) {
        AdoptMateEndpoints am;
        synchronized (BY_SERVER) {
            am = BY_SERVER.get(server);
        }
        if (category == FeedEndpoints.INBOX_ALL || category == FeedEndpoints.INBOX_ADOPTS) {
            am.commentsTo(uid, am.adopts, FeedEndpoints.INBOX_ADOPTS, "adoptId", beans);
        }
        if (category == FeedEndpoints.INBOX_ALL || category == FeedEndpoints.INBOX_MATES) {
            am.commentsTo(uid, am.mates, FeedEndpoints.INBOX_MATES, "mateId", beans);
        }
    }

    /** Adds the rows of category for the reviews of posts that reached uid; the target names its post under idName. */
    synchronized void commentsTo(long uid, Map<Long, Post> posts, int category, String idName, Map<Comment, JsonObject> beans) {
        for (Post post : posts.values()) {
            for (Review review : post.reviews) {
                if (review.uid == uid || FeedEndpoints.answered(review, post.uid) != uid) {
                    continue;
                }
                // UserAdoptCommentBean or UserMateCommentBean: the post and the comment a tap opens, and what the row shows
                JsonObject target = new JsonObject();
                target.addProperty(idName, post.id);
                target.addProperty("reviewId", review.id);
                target.addProperty("reviewType", review.atUid > 0 ? 2 : 1);
                target.addProperty("createTime", review.time);
                target.addProperty("content", review.content);
                target.addProperty("url", post.imageUrls.isEmpty() ? "" : post.imageUrls.get(0));
                beans.put(review, FeedEndpoints.commentBean(server, uid, category, review, target));
            }
        }
    }
}
