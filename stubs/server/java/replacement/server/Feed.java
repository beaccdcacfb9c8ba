package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Replacement server (not the app's code): the posts of the home feed as the server keeps them in
 * memory: shares published through /dynamic/post/publish (dynamic type 1) and circle posts another
 * area adds (dynamic type 2), each with its likes and reviews; plus the sections and ads the feed
 * screens show and the count of times each thing was shared out.
 * A post enters the choice feed when it first reaches CHOICE_LIKES likes.
 */
public class Feed {
    public static final int TYPE_SHARE = 1;
    public static final int TYPE_POST = 2;

    /** Likes after which a post is chosen for the choice feed. */
    static final int CHOICE_LIKES = 1;

    /** One share or circle post. */
    public static class Entry {
        public final int dynamicType;
        public final long id;
        public final long uid;
        public final long createTime;
        public final long petId;
        /** Millionths of a degree, 0 when the post has no place. */
        public final long lat;
        public final long lng;
        /** The bean's own fields (ShareBean or MomentPostBean) except id, user, time, likes and counts. */
        public final JsonObject body;
        /** When the post was chosen for the choice feed; 0 while it is not. */
        public long choiceTime;
        /** Reviews, counted by the area that serves them. */
        public int reviewNum;
        /** Liker uid to the time of the like, oldest first. */
        final LinkedHashMap<Long, Long> likes = new LinkedHashMap<Long, Long>();

        Entry(int dynamicType, long id, long uid, long createTime, long petId, long lat, long lng, JsonObject body) {
            this.dynamicType = dynamicType;
            this.id = id;
            this.uid = uid;
            this.createTime = createTime;
            this.petId = petId;
            this.lat = lat;
            this.lng = lng;
            this.body = body;
        }
    }

    /** A review of a share or of a circle post; replies only on circle posts. */
    public static class Review extends Comment {
        final int dynamicType;
        final long targetId;
        final int type;
        final JsonArray images;
        final int cell;
        final List<Comment> replies = new ArrayList<Comment>();

        Review(long id, Entry entry, long uid, int type, long atUid, String content, JsonArray images, long time, int cell) {
            super(id, uid, atUid, content, time);
            this.dynamicType = entry.dynamicType;
            this.targetId = entry.id;
            this.type = type;
            this.images = images;
            this.cell = cell;
        }
    }

    /** One like: who and when. */
    public static class Like {
        public final long uid;
        public final long time;

        Like(long uid, long time) {
            this.uid = uid;
            this.time = time;
        }
    }

    /** A section of the feed: modules, each a list of posts. */
    public static class Section {
        public final long id;
        public final String title;
        public final String summary;
        public final String image;
        public final String coverImage;
        public int pageViews;
        final List<Mod> mods = new ArrayList<Mod>();

        Section(long id, String title, String summary, String image, String coverImage) {
            this.id = id;
            this.title = title;
            this.summary = summary;
            this.image = image;
            this.coverImage = coverImage;
        }
    }

    public static class Mod {
        public final long id;
        public final String name;
        final List<Entry> entries = new ArrayList<Entry>();

        Mod(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final Map<ReplacementServer, Feed> FEEDS = new WeakHashMap<ReplacementServer, Feed>();

    /** Posts, oldest first. */
    private final List<Entry> entries = new ArrayList<Entry>();
    private final List<Section> sections = new ArrayList<Section>();
    /** AdBean objects, each with its placeType. */
    private final List<JsonObject> ads = new ArrayList<JsonObject>();
    /** Reviews of every post, oldest first. */
    private final List<Review> reviews = new ArrayList<Review>();
    /** "type:targetId" to the times it was shared out. */
    private final Map<String, Integer> shareOuts = new HashMap<String, Integer>();
    private long nextId = 1;
    private long nextReviewId = 1;
    private long lastTime;

    /** The feed of a server (one per server). */
    public static Feed of(ReplacementServer server) {
        synchronized (FEEDS) {
            Feed feed = FEEDS.get(server);
            if (feed == null) {
                feed = new Feed();
                FEEDS.put(server, feed);
            }
            return feed;
        }
    }

    /** A time in ms, later than every time handed out before, so time cursors never tie. */
    public synchronized long tick() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    public synchronized Entry add(int dynamicType, long uid, long petId, long lat, long lng, JsonObject body) {
        Entry entry = new Entry(dynamicType, nextId++, uid, tick(), petId, lat, lng, body);
        entries.add(entry);
        return entry;
    }

    public synchronized Entry find(int dynamicType, long id) {
        for (Entry entry : entries) {
            if (entry.dynamicType == dynamicType && entry.id == id) {
                return entry;
            }
        }
        return null;
    }

    public synchronized void remove(Entry entry) {
        entries.remove(entry);
        for (Section section : sections) {
            for (Mod mod : section.mods) {
                mod.entries.remove(entry);
            }
        }
    }

    /** Every post, newest first. */
    public synchronized List<Entry> newestFirst() {
        List<Entry> list = new ArrayList<Entry>(entries);
        Collections.reverse(list);
        return list;
    }

    /** Adds uid's like; false when it was there already. Chooses the post on its CHOICE_LIKES-th like. */
    public synchronized boolean like(Entry entry, long uid) {
        if (entry.likes.containsKey(uid)) {
            return false;
        }
        entry.likes.put(uid, tick());
        if (entry.choiceTime == 0 && entry.likes.size() >= CHOICE_LIKES) {
            entry.choiceTime = tick();
        }
        return true;
    }

    /** Takes uid's like back; false when there was none. */
    public synchronized boolean unlike(Entry entry, long uid) {
        return entry.likes.remove(uid) != null;
    }

    public synchronized boolean likes(Entry entry, long uid) {
        return entry.likes.containsKey(uid);
    }

    public synchronized int likeCount(Entry entry) {
        return entry.likes.size();
    }

    /** The likes of a post, newest first. */
    public synchronized List<Like> likesOf(Entry entry) {
        List<Like> list = new ArrayList<Like>();
        for (Map.Entry<Long, Long> like : entry.likes.entrySet()) {
            list.add(0, new Like(like.getKey(), like.getValue()));
        }
        return list;
    }

    /** A review of entry by uid, stamped now; the entry counts it. */
    public synchronized Review addReview(Entry entry, long uid, int type, long atUid, String content, JsonArray images, int cell) {
        Review review = new Review(nextReviewId++, entry, uid, type, atUid, content, images, tick(), cell);
        reviews.add(review);
        entry.reviewNum++;
        return review;
    }

    /** The reviews of entry, oldest first. */
    public synchronized List<Review> reviewsOf(Entry entry) {
        List<Review> list = new ArrayList<Review>();
        for (Review review : reviews) {
            if (review.dynamicType == entry.dynamicType && review.targetId == entry.id) {
                list.add(review);
            }
        }
        return list;
    }

    /** The reviews of the posts of a dynamic type, oldest first. */
    public synchronized List<Review> reviews(int dynamicType) {
        List<Review> list = new ArrayList<Review>();
        for (Review review : reviews) {
            if (review.dynamicType == dynamicType) {
                list.add(review);
            }
        }
        return list;
    }

    public synchronized Review review(int dynamicType, long id) {
        return Comment.byId(reviews(dynamicType), id);
    }

    /** Takes a review away; its post, when still there, counts one less. */
    public synchronized void removeReview(Review review) {
        reviews.remove(review);
        Entry entry = find(review.dynamicType, review.targetId);
        if (entry != null) {
            entry.reviewNum = Math.max(0, entry.reviewNum - 1);
        }
    }

    /** Counts one more sharing out of a target. */
    public synchronized void sharedOut(String key) {
        Integer n = shareOuts.get(key);
        shareOuts.put(key, n == null ? 1 : n + 1);
    }

    public synchronized Section addSection(String title, String summary, String image, String coverImage) {
        Section section = new Section(nextId++, title, summary, image, coverImage);
        sections.add(section);
        return section;
    }

    public synchronized Mod addMod(Section section, String name) {
        Mod mod = new Mod(nextId++, name);
        section.mods.add(mod);
        return mod;
    }

    public synchronized void addToMod(Mod mod, Entry entry) {
        mod.entries.add(entry);
    }

    public synchronized List<Section> sections() {
        return new ArrayList<Section>(sections);
    }

    public synchronized Section section(long id) {
        for (Section section : sections) {
            if (section.id == id) {
                return section;
            }
        }
        return null;
    }

    public synchronized List<Mod> modsOf(Section section) {
        return new ArrayList<Mod>(section.mods);
    }

    public synchronized List<Entry> entriesOf(Mod mod) {
        return new ArrayList<Entry>(mod.entries);
    }

    /** Adds an AdBean object (it carries its placeType). */
    public synchronized void addAd(JsonObject ad) {
        ads.add(ad);
    }

    public synchronized List<JsonObject> adsFor(int placeType) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject ad : ads) {
            if (ad.has("placeType") && ad.get("placeType").getAsInt() == placeType) {
                list.add(ad);
            }
        }
        return list;
    }
}
