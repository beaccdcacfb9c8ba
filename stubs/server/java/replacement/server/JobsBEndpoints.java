package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Replacement server (not the app's code): share reviews and the popularity ranking (jobs J11,
 * J12), circles, circle posts with their reviews and replies, topics and topic polls (jobs
 * J13-J16), and the share-out callback. Circle posts are kept in Feed as dynamic type 2 so the
 * feed, likes, deletes and favourites see them; what only circles need (circle, topics, tags,
 * reviews, members, votes) is kept here. A new server holds a few circles, each with tags, and
 * two topics, one with a poll, as an operator would have set them up.
 */
public class JobsBEndpoints {
    /** Result code of a share that is gone (HttpExceptionFilter). */
    static final int NOT_FIND_SHARE = FeedEndpoints.NOT_FIND_SHARE;
    static final int NOT_FIND_MOMENT_POST = FeedEndpoints.NOT_FIND_MOMENT_POST;

    /** Posts a circle or topic list shows per rank day; reviews shown inside a post; replies inside a review. */
    static final int RANK_DAY_SIZE = 20;
    static final int RANK_HISTORY_PER_DAY = 3;
    static final int REVIEWS_SHOWN = 3;
    static final int REPLIES_SHOWN = 3;
    /** isJoin as MomentDetailBean, MomentCommonBean and TopicDetailBean read it. */
    static final int JOINED = 2;
    static final int NOT_JOINED = 1;
    /** launchType / postPutType of a post published from a circle or a topic. */
    static final int PUT_CIRCLE = 1;
    static final int PUT_TOPIC = 2;
    /** Circle post list types: all by last reply, recommended (liked), newest. */
    static final int LIST_ALL = 0;
    static final int LIST_RECOMMEND = 1;
    static final int LIST_NEW = 2;
    /** Topic post list show types: newest, hot. */
    static final int SHOW_NEW = 1;
    static final int SHOW_HOT = 2;
    static final long DAY = 24L * 3600 * 1000;
    /** A topic and its poll run this many days from their start. */
    static final long TOPIC_DAYS = 30;

    /** A circle ("moment"). */
    static class Circle {
        final long id;
        final String name;
        final String content;
        final String icon;
        final List<JsonObject> tags = new ArrayList<JsonObject>();
        final Set<Long> members = new LinkedHashSet<Long>();

        Circle(long id, String name, String content, String icon) {
            this.id = id;
            this.name = name;
            this.content = content;
            this.icon = icon;
        }
    }

    /** A topic; its poll is optional. */
    static class Topic {
        final long id;
        final String title;
        final String content;
        final long startTime;
        final Set<Long> members = new LinkedHashSet<Long>();
        Poll poll;

        Topic(long id, String title, String content, long startTime) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.startTime = startTime;
        }
    }

    /** A poll: items with their votes; each user votes once, for up to maxSelect items. */
    static class Poll {
        final long id;
        final String name;
        final int maxSelect;
        final long startTime;
        final LinkedHashMap<Long, String> items = new LinkedHashMap<Long, String>();
        /** Voter uid to the item ids chosen. */
        final Map<Long, List<Long>> votes = new HashMap<Long, List<Long>>();

        Poll(long id, String name, int maxSelect, long startTime) {
            this.id = id;
            this.startTime = startTime;
            this.name = name;
            this.maxSelect = maxSelect;
        }
    }

    /** What a circle post carries beside its Feed entry. */
    static class PostMeta {
        long circleId;
        final List<Long> topicIds = new ArrayList<Long>();
        final List<Integer> tagIds = new ArrayList<Integer>();
        long replyTime;
        int pageViews;
    }

    /** A review of a share or of a circle post; replies only on circle posts. */
    static class Review {
        final long id;
        final long targetId;
        final long uid;
        final int type;
        final long atUid;
        final String content;
        final JsonArray images;
        final long time;
        final int cell;
        final List<Reply> replies = new ArrayList<Reply>();

        Review(long id, long targetId, long uid, int type, long atUid, String content, JsonArray images, long time, int cell) {
            this.id = id;
            this.targetId = targetId;
            this.uid = uid;
            this.type = type;
            this.atUid = atUid;
            this.content = content;
            this.images = images;
            this.time = time;
            this.cell = cell;
        }
    }

    static class Reply {
        final long id;
        final long uid;
        final long atUid;
        final String content;
        final long time;

        Reply(long id, long uid, long atUid, String content, long time) {
            this.id = id;
            this.uid = uid;
            this.atUid = atUid;
            this.content = content;
            this.time = time;
        }
    }

    /** Everything this area keeps for one server. */
    static class Store {
        final List<Circle> circles = new ArrayList<Circle>();
        final List<Topic> topics = new ArrayList<Topic>();
        final Map<Long, PostMeta> posts = new HashMap<Long, PostMeta>();
        final List<Review> shareReviews = new ArrayList<Review>();
        final List<Review> postReviews = new ArrayList<Review>();
        final Map<Long, JsonObject> articles = new HashMap<Long, JsonObject>();
        /** "type:targetId" to the times it was shared out. */
        final Map<String, Integer> shareOuts = new HashMap<String, Integer>();
        /** Highest floor handed out per circle post. */
        final Map<Long, Integer> cells = new HashMap<Long, Integer>();
        private long nextId = 1;

        synchronized long id() {
            return nextId++;
        }

        synchronized Circle circle(long id) {
            for (Circle circle : circles) {
                if (circle.id == id) {
                    return circle;
                }
            }
            return null;
        }

        synchronized Topic topic(long id) {
            for (Topic topic : topics) {
                if (topic.id == id) {
                    return topic;
                }
            }
            return null;
        }

        synchronized PostMeta meta(long postId) {
            PostMeta meta = posts.get(postId);
            if (meta == null) {
                meta = new PostMeta();
                posts.put(postId, meta);
            }
            return meta;
        }

        synchronized Review review(List<Review> list, long id) {
            for (Review review : list) {
                if (review.id == id) {
                    return review;
                }
            }
            return null;
        }

        synchronized List<Review> reviewsOf(List<Review> list, long targetId) {
            List<Review> found = new ArrayList<Review>();
            for (Review review : list) {
                if (review.targetId == targetId) {
                    found.add(review);
                }
            }
            return found;
        }
    }

    private static final Map<ReplacementServer, Store> STORES = new WeakHashMap<ReplacementServer, Store>();

    private JobsBEndpoints() {
    }

    static Store of(ReplacementServer server) {
        synchronized (STORES) {
            Store store = STORES.get(server);
            if (store == null) {
                store = new Store();
                seed(store);
                STORES.put(server, store);
            }
            return store;
        }
    }

    /** The circles, tags and topics a new server starts with. */
    static void seed(Store store) {
        String[][] circles = {
                {"Dogs", "Everything about dogs"},
                {"Cats", "Everything about cats"},
                {"Small pets", "Rabbits, hamsters and birds"}};
        String[] tags = {"Daily", "Help", "Food"};
        for (String[] c : circles) {
            Circle circle = new Circle(store.id(), c[0], c[1], "");
            for (String name : tags) {
                JsonObject tag = new JsonObject();
                tag.addProperty("tagId", (int) store.id());
                tag.addProperty("tagName", name);
                circle.tags.add(tag);
            }
            store.circles.add(circle);
        }
        long now = System.currentTimeMillis();
        store.topics.add(new Topic(store.id(), "My pet's first walk", "Show the first walk", now));
        Topic poll = new Topic(store.id(), "Dry or wet food", "Which does your pet eat?", now);
        poll.poll = new Poll(store.id(), "Food poll", 1, now);
        poll.poll.items.put(store.id(), "Dry food");
        poll.poll.items.put(store.id(), "Wet food");
        store.topics.add(poll);
    }

    static void register(final ReplacementServer server) {
        final Feed feed = Feed.of(server);
        final Social social = Social.of(server);
        final Store store = of(server);

        // ---- share out (J10, J11, J14)
        server.route("/system/share/callback", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                if (call.num("targetId") <= 0) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "target missing");
                }
                String key = call.num("type") + ":" + call.num("targetId");
                synchronized (store) {
                    Integer n = store.shareOuts.get(key);
                    store.shareOuts.put(key, n == null ? 1 : n + 1);
                }
                return Answer.ok();
            }
        });

        // ---- a share and its reviews (J11)
        server.route("/share/info", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Feed.Entry entry = feed.find(Feed.TYPE_SHARE, call.num("shareId"));
                if (entry == null) {
                    return Answer.error(NOT_FIND_SHARE, "");
                }
                JsonObject bean = FeedEndpoints.postBean(server, call.uid(), entry);
                JsonArray reviews = new JsonArray();
                for (Review review : FeedEndpoints.page(store.reviewsOf(store.shareReviews, entry.id), 1, REVIEWS_SHOWN)) {
                    reviews.add(shareReviewBean(server, call.uid(), review));
                }
                bean.add("reviews", reviews);
                return Answer.ok(bean);
            }
        });

        server.route("/share/reviews_1_2", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Feed.Entry entry = feed.find(Feed.TYPE_SHARE, call.num("shareId"));
                if (entry == null) {
                    return Answer.error(NOT_FIND_SHARE, "");
                }
                // oldest first: the screen appends a new review at the end
                List<Review> all = store.reviewsOf(store.shareReviews, entry.id);
                JsonArray list = new JsonArray();
                for (Review review : FeedEndpoints.page(all, call.num("pageNum"), FeedEndpoints.pageSize(call))) {
                    list.add(shareReviewBean(server, call.uid(), review));
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("count", all.size());
                bean.addProperty("time", 0);
                bean.add("reviews", list);
                return Answer.ok(bean);
            }
        });

        server.route("/share/review", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Feed.Entry entry = feed.find(Feed.TYPE_SHARE, call.num("shareId"));
                if (entry == null) {
                    return Answer.error(NOT_FIND_SHARE, "");
                }
                if (call.str("content").trim().isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "content missing");
                }
                Review review = new Review(store.id(), entry.id, call.uid(), (int) call.num("type"), call.num("atUid"),
                        call.str("content"), new JsonArray(), feed.tick(), 0);
                synchronized (store) {
                    store.shareReviews.add(review);
                }
                synchronized (feed) {
                    entry.reviewNum++;
                }
                return Answer.ok(LoginEndpoints.idBean(review.id));
            }
        });

        server.route("/share/delReview", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Review review = store.review(store.shareReviews, call.num("reviewId"));
                if (review == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such review");
                }
                Feed.Entry entry = feed.find(Feed.TYPE_SHARE, review.targetId);
                // the review's author or the share's owner may delete it
                if (review.uid != call.uid() && (entry == null || entry.uid != call.uid())) {
                    return Answer.error(FeedEndpoints.NO_DELETE_SHARE_PERMISSION, "");
                }
                synchronized (store) {
                    store.shareReviews.remove(review);
                }
                if (entry != null) {
                    synchronized (feed) {
                        entry.reviewNum = Math.max(0, entry.reviewNum - 1);
                    }
                }
                return Answer.ok();
            }
        });

        // ---- popularity ranking (J12)
        server.route("/dynamic/recommend/dayRankList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long day = dayStart(call.num("time") > 0 ? call.num("time") : System.currentTimeMillis());
                List<Feed.Entry> ranked = rankOfDay(feed, day);
                JsonArray dynamics = new JsonArray();
                for (Feed.Entry entry : FeedEndpoints.page(ranked, 1, RANK_DAY_SIZE)) {
                    dynamics.add(FeedEndpoints.dynamicBean(server, call.uid(), entry));
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("count", dynamics.size());
                bean.addProperty("time", day);
                bean.add("dynamics", dynamics);
                return Answer.ok(bean);
            }
        });

        server.route("/dynamic/recommend/historyRankList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // days up to today that had liked shares, newest day first; time is the last day sent
                long before = call.num("time") > 0 ? call.num("time") : dayStart(System.currentTimeMillis()) + DAY;
                int pageSize = FeedEndpoints.pageSize(call);
                List<Long> days = new ArrayList<Long>();
                for (Feed.Entry entry : feed.newestFirst()) {
                    long day = dayStart(entry.createTime);
                    if (entry.dynamicType == Feed.TYPE_SHARE && day < before && !days.contains(day)
                            && feed.likeCount(entry) > 0) {
                        days.add(day);
                    }
                }
                Collections.sort(days, Collections.<Long>reverseOrder());
                JsonArray ranks = new JsonArray();
                long last = before;
                for (Long day : FeedEndpoints.page(days, 1, pageSize)) {
                    JsonArray dynamics = new JsonArray();
                    for (Feed.Entry entry : FeedEndpoints.page(rankOfDay(feed, day), 1, RANK_HISTORY_PER_DAY)) {
                        dynamics.add(FeedEndpoints.dynamicBean(server, call.uid(), entry));
                    }
                    JsonObject rank = new JsonObject();
                    rank.addProperty("date", day);
                    rank.add("dynamics", dynamics);
                    ranks.add(rank);
                    last = day;
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("count", days.size());
                bean.addProperty("time", last);
                bean.add("ranks", ranks);
                return Answer.ok(bean);
            }
        });

        // ---- circles (J13)
        server.route("/circle/homePage_3_7", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JsonArray mine = new JsonArray();
                JsonArray others = new JsonArray();
                for (Circle circle : circles(store)) {
                    if (isMember(store, circle, call.uid())) {
                        JsonObject item = new JsonObject();
                        item.add("circle", circleBean(server, circle));
                        item.addProperty("postCount", postCount(server, circle.id));
                        mine.add(item);
                    } else {
                        others.add(commonBean(server, circle, call.uid()));
                    }
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("count", mine.size() + others.size());
                bean.addProperty("time", 0);
                bean.add("myCircles", mine);
                bean.add("recommendCircles", others);
                bean.addProperty("tag", 0);
                return Answer.ok(bean);
            }
        });

        server.route("/circle/allList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                return Answer.ok(circleList(server, call, circles(store), false));
            }
        });

        server.route("/circle/joinList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Circle> list = new ArrayList<Circle>();
                for (Circle circle : circles(store)) {
                    if (isMember(store, circle, call.uid())) {
                        list.add(circle);
                    }
                }
                return Answer.ok(circleList(server, call, list, true));
            }
        });

        server.route("/circle/notJoinList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Circle> list = new ArrayList<Circle>();
                for (Circle circle : circles(store)) {
                    if (!isMember(store, circle, call.uid())) {
                        list.add(circle);
                    }
                }
                return Answer.ok(circleList(server, call, list, true));
            }
        });

        server.route("/circle/detail", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Circle circle = store.circle(call.num("circleId"));
                if (circle == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such circle");
                }
                long today = dayStart(System.currentTimeMillis());
                int dayNew = 0;
                for (Feed.Entry entry : postsOfCircle(server, circle.id)) {
                    if (entry.createTime >= today) {
                        dayNew++;
                    }
                }
                JsonObject bean = new JsonObject();
                bean.add("circle", circleBean(server, circle));
                bean.addProperty("dayNewPostCount", dayNew);
                bean.addProperty("postCount", postCount(server, circle.id));
                bean.addProperty("memberCount", memberCount(store, circle));
                bean.addProperty("isJoin", isMember(store, circle, call.uid()) ? JOINED : NOT_JOINED);
                bean.add("banners", new JsonArray());
                bean.add("tagList", tagList(store, circle));
                bean.add("topPosts", new JsonArray());
                return Answer.ok(bean);
            }
        });

        server.route("/circle/join", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Circle circle = store.circle(call.num("circleId"));
                if (circle == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such circle");
                }
                synchronized (store) {
                    circle.members.add(call.uid());
                }
                social.join(call.uid(), Social.COMMUNITY_CIRCLE, circle.id, circle.name, circle.icon);
                return Answer.ok();
            }
        });

        server.route("/circle/quit", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Circle circle = store.circle(call.num("circleId"));
                if (circle == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such circle");
                }
                synchronized (store) {
                    circle.members.remove(call.uid());
                }
                social.leave(call.uid(), Social.COMMUNITY_CIRCLE, circle.id);
                return Answer.ok();
            }
        });

        server.route("/circle/tagList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // a topic post takes the tags of every circle; a circle post those of its circle
                JsonArray tags = new JsonArray();
                Circle circle = store.circle(call.num("circleId"));
                if (call.num("postPutType") == PUT_CIRCLE && circle != null) {
                    tags = tagList(store, circle);
                } else if (call.num("postPutType") == PUT_TOPIC) {
                    List<String> names = new ArrayList<String>();
                    for (Circle each : circles(store)) {
                        for (JsonElement tag : tagList(store, each)) {
                            String name = tag.getAsJsonObject().get("tagName").getAsString();
                            if (!names.contains(name)) {
                                names.add(name);
                                tags.add(tag);
                            }
                        }
                    }
                }
                JsonObject bean = new JsonObject();
                bean.add("tagList", tags);
                return Answer.ok(bean);
            }
        });

        server.route("/circle/recommendPosts_4_0", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // liked circle posts the client does not hold yet: chosen after maxTime
                long maxTime = call.num("maxTime");
                List<Feed.Entry> chosen = new ArrayList<Feed.Entry>();
                for (Feed.Entry entry : posts(feed)) {
                    if (entry.choiceTime > 0 && entry.choiceTime > maxTime) {
                        chosen.add(entry);
                    }
                }
                Collections.sort(chosen, new Comparator<Feed.Entry>() {
                    @Override
                    public int compare(Feed.Entry a, Feed.Entry b) {
                        return Long.valueOf(b.choiceTime).compareTo(a.choiceTime);
                    }
                });
                JsonArray list = new JsonArray();
                for (Feed.Entry entry : FeedEndpoints.page(chosen, 1, FeedEndpoints.CHOICE_MAX)) {
                    JsonObject post = postBean(server, call.uid(), entry);
                    post.addProperty("extTime", entry.choiceTime);
                    list.add(post);
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("count", list.size());
                bean.addProperty("time", 0);
                bean.add("topPosts", new JsonArray());
                bean.add("posts", list);
                bean.add("positionAds", new JsonArray());
                return Answer.ok(bean);
            }
        });

        server.route("/circle/post/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Circle circle = store.circle(call.num("circleId"));
                if (circle == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such circle");
                }
                final int type = (int) call.num("type");
                int tagId = (int) call.num("tagId");
                List<Feed.Entry> list = new ArrayList<Feed.Entry>();
                for (Feed.Entry entry : postsOfCircle(server, circle.id)) {
                    if (tagId > 0 && !store.meta(entry.id).tagIds.contains(tagId)) {
                        continue;
                    }
                    if (type == LIST_RECOMMEND && feed.likeCount(entry) == 0) {
                        continue;
                    }
                    list.add(entry);
                }
                // all: last reply first; recommended and new: newest first (time cursor on that order)
                final Map<Feed.Entry, Long> keys = new HashMap<Feed.Entry, Long>();
                for (Feed.Entry entry : list) {
                    keys.put(entry, type == LIST_ALL ? Math.max(entry.createTime, store.meta(entry.id).replyTime) : entry.createTime);
                }
                Collections.sort(list, new Comparator<Feed.Entry>() {
                    @Override
                    public int compare(Feed.Entry a, Feed.Entry b) {
                        return keys.get(b).compareTo(keys.get(a));
                    }
                });
                long time = call.num("time");
                JsonArray posts = new JsonArray();
                long last = time;
                for (Feed.Entry entry : list) {
                    if (posts.size() >= FeedEndpoints.pageSize(call)) {
                        break;
                    }
                    if (time <= 0 || keys.get(entry) < time) {
                        posts.add(postBean(server, call.uid(), entry));
                        last = keys.get(entry);
                    }
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("count", list.size());
                bean.addProperty("time", last);
                bean.add("posts", posts);
                return Answer.ok(bean);
            }
        });

        server.route("/circle/post/search", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                String keyword = call.str("keyword").trim().toLowerCase();
                if (keyword.isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "keyword missing");
                }
                List<Feed.Entry> found = new ArrayList<Feed.Entry>();
                for (Feed.Entry entry : posts(feed)) {
                    String content = entry.body.has("content") ? entry.body.get("content").getAsString() : "";
                    if (content.toLowerCase().contains(keyword)) {
                        found.add(entry);
                    }
                }
                JsonArray list = new JsonArray();
                for (Feed.Entry entry : FeedEndpoints.page(found, call.num("pageNum"), FeedEndpoints.pageSize(call))) {
                    list.add(postBean(server, call.uid(), entry));
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("count", found.size());
                bean.addProperty("time", 0);
                bean.add("postList", list);
                return Answer.ok(bean);
            }
        });

        // ---- publishing (J14)
        server.route("/circle/article/publishArticle", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                if (call.str("title").trim().isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "title missing");
                }
                long id = store.id();
                JsonObject article = new JsonObject();
                article.addProperty("id", id);
                article.addProperty("title", call.str("title"));
                article.addProperty("summary", call.str("summary"));
                JsonElement html = call.params.get("htmlContent");
                article.add("htmlContent", html == null ? new JsonObject() : html);
                article.addProperty("htmlBodyLength", html == null ? 0 : html.toString().length());
                JsonElement images = call.params.get("imageUrls");
                article.add("imageUrls", images != null && images.isJsonArray() ? images : new JsonArray());
                synchronized (store) {
                    store.articles.put(id, article);
                }
                return Answer.ok(LoginEndpoints.idBean(id));
            }
        });

        server.route("/circle/post/publish", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                int putType = (int) call.num("postPutType");
                Circle circle = store.circle(call.num("circleId"));
                List<Long> topicIds = new ArrayList<Long>();
                for (String id : call.str("topicIds").split(",")) {
                    Topic topic = id.trim().isEmpty() ? null : store.topic(parse(id));
                    if (topic != null && !topicIds.contains(topic.id)) {
                        topicIds.add(topic.id);
                    }
                }
                if (putType == PUT_CIRCLE && circle == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such circle");
                } else if (putType == PUT_TOPIC && topicIds.isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such topic");
                }
                JsonArray images = call.params.has("imageUrls") && call.params.get("imageUrls").isJsonArray()
                        ? call.params.getAsJsonArray("imageUrls") : new JsonArray();
                int type = (int) call.num("type");
                JsonObject article = null;
                if (call.num("articleId") > 0) {
                    synchronized (store) {
                        article = store.articles.get(call.num("articleId"));
                    }
                    if (article == null) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "no such article");
                    }
                }
                if (article == null && call.str("content").trim().isEmpty() && images.size() == 0) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "content missing");
                }
                JsonObject body = new JsonObject();
                body.addProperty("type", type);
                body.addProperty("content", call.str("content"));
                body.add("imageUrls", images);
                body.addProperty("attachment", call.str("attachment"));
                body.addProperty("address", call.str("address"));
                body.addProperty("lat", call.num("lat"));
                body.addProperty("lng", call.num("lng"));
                body.addProperty("openType", 0);
                body.addProperty("redirectUrl", "");
                if (article != null) {
                    body.add("article", article);
                }
                long petId = call.num("petId");
                if (petId > 0) {
                    JsonObject pet = new JsonObject();
                    pet.addProperty("id", petId);
                    pet.addProperty("uid", call.uid());
                    body.add("pet", pet);
                }
                Feed.Entry entry = feed.add(Feed.TYPE_POST, call.uid(), petId, call.num("lat"), call.num("lng"), body);
                PostMeta meta = store.meta(entry.id);
                synchronized (store) {
                    meta.circleId = circle == null ? 0 : circle.id;
                    meta.topicIds.addAll(topicIds);
                    for (String id : call.str("tagIds").split(",")) {
                        if (!id.trim().isEmpty()) {
                            meta.tagIds.add((int) parse(id));
                        }
                    }
                }
                if (call.num("synchro") == 1 && call.str("content").trim().length() > 0) {
                    // also shown as a share in the home feed
                    JsonObject share = body.deepCopy();
                    share.remove("article");
                    share.addProperty("type", images.size() > 0 ? FeedEndpoints.CONTENT_IMAGE : FeedEndpoints.CONTENT_TEXT);
                    share.addProperty("url", "");
                    share.addProperty("imageSize", "");
                    share.addProperty("friendName", "");
                    share.addProperty("friendNum", 0);
                    feed.add(Feed.TYPE_SHARE, call.uid(), petId, call.num("lat"), call.num("lng"), share);
                }
                return Answer.ok(LoginEndpoints.idBean(entry.id));
            }
        });

        // ---- a circle post, its reviews and replies (J15)
        server.route("/circle/post/detail", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Feed.Entry entry = feed.find(Feed.TYPE_POST, call.num("postId"));
                if (entry == null) {
                    return Answer.error(NOT_FIND_MOMENT_POST, "");
                }
                synchronized (store) {
                    store.meta(entry.id).pageViews++;
                }
                return Answer.ok(postBean(server, call.uid(), entry));
            }
        });

        server.route("/circle/post/reviewList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Feed.Entry entry = feed.find(Feed.TYPE_POST, call.num("postId"));
                if (entry == null) {
                    return Answer.error(NOT_FIND_MOMENT_POST, "");
                }
                long time = call.num("time");
                List<Review> all = new ArrayList<Review>();
                for (Review review : store.reviewsOf(store.postReviews, entry.id)) {
                    if (call.num("showOwner") != 1 || review.uid == entry.uid) {
                        all.add(review);
                    }
                }
                // oldest floor first; time is the last review sent
                JsonArray list = new JsonArray();
                long last = time;
                for (Review review : all) {
                    if (list.size() >= FeedEndpoints.pageSize(call)) {
                        break;
                    }
                    if (review.time > time) {
                        list.add(postReviewBean(server, store, call.uid(), review));
                        last = review.time;
                    }
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("count", all.size());
                bean.addProperty("time", last);
                bean.add("reviewList", list);
                return Answer.ok(bean);
            }
        });

        server.route("/circle/post/review", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Feed.Entry entry = feed.find(Feed.TYPE_POST, call.num("postId"));
                if (entry == null) {
                    return Answer.error(NOT_FIND_MOMENT_POST, "");
                }
                JsonArray images = call.params.has("imageUrls") && call.params.get("imageUrls").isJsonArray()
                        ? call.params.getAsJsonArray("imageUrls") : new JsonArray();
                if (call.str("content").trim().isEmpty() && images.size() == 0) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "content missing");
                }
                Review review;
                synchronized (store) {
                    Integer cell = store.cells.get(entry.id);
                    cell = cell == null ? 1 : cell + 1;
                    store.cells.put(entry.id, cell);
                    review = new Review(store.id(), entry.id, call.uid(), 1, 0, call.str("content"), images, feed.tick(), cell);
                    store.postReviews.add(review);
                    store.meta(entry.id).replyTime = review.time;
                }
                synchronized (feed) {
                    entry.reviewNum++;
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("id", review.id);
                bean.addProperty("cell", review.cell);
                if (images.size() > 0) {
                    bean.add("imageUrl", images.get(0));
                }
                return Answer.ok(bean);
            }
        });

        server.route("/circle/post/deleteReview", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Review review = store.review(store.postReviews, call.num("reviewId"));
                if (review == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such review");
                }
                Feed.Entry entry = feed.find(Feed.TYPE_POST, review.targetId);
                if (review.uid != call.uid() && (entry == null || entry.uid != call.uid())) {
                    return Answer.error(FeedEndpoints.NO_DELETE_SHARE_PERMISSION, "");
                }
                synchronized (store) {
                    store.postReviews.remove(review);
                }
                if (entry != null) {
                    synchronized (feed) {
                        entry.reviewNum = Math.max(0, entry.reviewNum - 1);
                    }
                }
                return Answer.ok();
            }
        });

        server.route("/circle/post/reviewInfo", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Review review = store.review(store.postReviews, call.num("reviewId"));
                Feed.Entry entry = feed.find(Feed.TYPE_POST, call.num("postId"));
                if (entry == null) {
                    return Answer.error(NOT_FIND_MOMENT_POST, "");
                }
                if (review == null || review.targetId != entry.id) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such review");
                }
                JsonObject bean = new JsonObject();
                bean.add("post", postBean(server, call.uid(), entry));
                bean.add("review", postReviewBean(server, store, call.uid(), review));
                return Answer.ok(bean);
            }
        });

        server.route("/circle/post/reviewReplyList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Review review = store.review(store.postReviews, call.num("reviewId"));
                if (review == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such review");
                }
                long time = call.num("time");
                List<Reply> replies;
                synchronized (store) {
                    replies = new ArrayList<Reply>(review.replies);
                }
                JsonArray list = new JsonArray();
                long last = time;
                for (Reply reply : replies) {
                    if (list.size() >= FeedEndpoints.pageSize(call)) {
                        break;
                    }
                    if (reply.time > time) {
                        list.add(replyBean(server, call.uid(), reply));
                        last = reply.time;
                    }
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("count", replies.size());
                bean.addProperty("time", last);
                bean.add("replyList", list);
                return Answer.ok(bean);
            }
        });

        server.route("/circle/post/reply", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Review review = store.review(store.postReviews, call.num("reviewId"));
                if (review == null || review.targetId != call.num("postId")) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such review");
                }
                if (call.str("content").trim().isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "content missing");
                }
                Reply reply = new Reply(store.id(), call.uid(), call.num("atUid"), call.str("content"), feed.tick());
                synchronized (store) {
                    review.replies.add(reply);
                    store.meta(review.targetId).replyTime = reply.time;
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("id", reply.id);
                bean.addProperty("cell", review.cell);
                return Answer.ok(bean);
            }
        });

        server.route("/circle/post/deleteReply", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                long id = call.num("replyId");
                synchronized (store) {
                    for (Review review : store.postReviews) {
                        for (Reply reply : review.replies) {
                            if (reply.id == id) {
                                if (reply.uid != call.uid() && review.uid != call.uid()) {
                                    return Answer.error(FeedEndpoints.NO_DELETE_SHARE_PERMISSION, "");
                                }
                                review.replies.remove(reply);
                                return Answer.ok();
                            }
                        }
                    }
                }
                return Answer.error(Answer.PARAMS_EXCEPTION, "no such reply");
            }
        });

        // ---- topics and polls (J14, J16)
        server.route("/topic/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Topic> all = topics(store);
                JsonArray list = new JsonArray();
                for (Topic topic : FeedEndpoints.page(all, call.num("pageNum"), FeedEndpoints.pageSize(call))) {
                    list.add(topicDetailBean(server, store, call.uid(), topic));
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("count", all.size());
                bean.addProperty("time", 0);
                bean.add("topics", list);
                return Answer.ok(bean);
            }
        });

        server.route("/topic/hotList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // topics with the most posts first (posts of the circle only, when one is named)
                final long circleId = call.num("circleId");
                final Map<Topic, Integer> counts = new HashMap<Topic, Integer>();
                List<Topic> all = topics(store);
                for (Topic topic : all) {
                    int n = 0;
                    for (Feed.Entry entry : postsOfTopic(server, topic.id)) {
                        if (circleId <= 0 || store.meta(entry.id).circleId == circleId) {
                            n++;
                        }
                    }
                    counts.put(topic, n);
                }
                Collections.sort(all, new Comparator<Topic>() {
                    @Override
                    public int compare(Topic a, Topic b) {
                        return counts.get(b) - counts.get(a);
                    }
                });
                JsonArray list = new JsonArray();
                for (Topic topic : FeedEndpoints.page(all, call.num("pageNum"), FeedEndpoints.pageSize(call))) {
                    list.add(topicBean(topic));
                }
                JsonObject bean = new JsonObject();
                bean.add("topics", list);
                return Answer.ok(bean);
            }
        });

        server.route("/topic/detail", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Topic topic = store.topic(call.num("topicId"));
                if (topic == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such topic");
                }
                return Answer.ok(topicDetailBean(server, store, call.uid(), topic));
            }
        });

        server.route("/topic/join", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Topic topic = store.topic(call.num("topicId"));
                if (topic == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such topic");
                }
                synchronized (store) {
                    topic.members.add(call.uid());
                }
                social.join(call.uid(), Social.COMMUNITY_TOPIC, topic.id, title(topic), "");
                return Answer.ok();
            }
        });

        server.route("/topic/quit", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Topic topic = store.topic(call.num("topicId"));
                if (topic == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such topic");
                }
                synchronized (store) {
                    topic.members.remove(call.uid());
                }
                social.leave(call.uid(), Social.COMMUNITY_TOPIC, topic.id);
                return Answer.ok();
            }
        });

        server.route("/topic/post/list_4_0", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Topic topic = store.topic(call.num("topicId"));
                if (topic == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such topic");
                }
                List<Feed.Entry> list = postsOfTopic(server, topic.id);
                if (call.num("showType") == SHOW_HOT) {
                    list = FeedEndpoints.mostLiked(feed, list);
                }
                JsonArray posts = new JsonArray();
                for (Feed.Entry entry : FeedEndpoints.page(list, call.num("pageNum"), FeedEndpoints.pageSize(call))) {
                    posts.add(postBean(server, call.uid(), entry));
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("count", list.size());
                bean.addProperty("time", 0);
                bean.add("posts", posts);
                return Answer.ok(bean);
            }
        });

        server.route("/common/tool/vote/support", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Poll poll = null;
                for (Topic topic : topics(store)) {
                    if (topic.poll != null && topic.poll.id == call.num("toolId")) {
                        poll = topic.poll;
                    }
                }
                if (poll == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such poll");
                }
                List<Long> chosen = new ArrayList<Long>();
                JsonElement ids = call.params.get("itemIds");
                if (ids != null && ids.isJsonArray()) {
                    for (JsonElement id : ids.getAsJsonArray()) {
                        if (!chosen.contains(id.getAsLong())) {
                            chosen.add(id.getAsLong());
                        }
                    }
                }
                synchronized (store) {
                    if (chosen.isEmpty() || chosen.size() > poll.maxSelect || !poll.items.keySet().containsAll(chosen)) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "bad choice");
                    }
                    if (poll.votes.containsKey(call.uid())) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "voted already");
                    }
                    poll.votes.put(call.uid(), chosen);
                    JsonObject tool = pollBean(poll, call.uid());
                    JsonObject bean = new JsonObject();
                    bean.add("totalVoteCounts", tool.get("totalVoteCounts"));
                    bean.add("selectItems", tool.get("selectItems"));
                    bean.add("items", tool.get("items"));
                    return Answer.ok(bean);
                }
            }
        });
    }

    /** Id of the circle of that name, 0 when none (for tests and the start command). */
    public static long circleId(ReplacementServer server, String name) {
        for (Circle circle : circles(of(server))) {
            if (circle.name.equals(name)) {
                return circle.id;
            }
        }
        return 0;
    }

    /** Id of the topic of that name (its title without the '#' signs), 0 when none. */
    public static long topicId(ReplacementServer server, String title) {
        for (Topic topic : topics(of(server))) {
            if (topic.title.equals(title)) {
                return topic.id;
            }
        }
        return 0;
    }

    /** Votes a poll item has. */
    public static int votes(ReplacementServer server, long topicId, String item) {
        Store store = of(server);
        Topic topic = store.topic(topicId);
        int n = 0;
        synchronized (store) {
            for (List<Long> chosen : topic.poll.votes.values()) {
                for (Long id : chosen) {
                    if (item.equals(topic.poll.items.get(id))) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    /** Text of the reviews of a circle post, oldest first. */
    public static List<String> postReviews(ReplacementServer server, long postId) {
        Store store = of(server);
        List<String> list = new ArrayList<String>();
        for (Review review : store.reviewsOf(store.postReviews, postId)) {
            list.add(review.content);
        }
        return list;
    }

    /** A text post by uid in a circle and/or topic (0 for none), kept as /circle/post/publish keeps it. */
    public static Feed.Entry addPost(ReplacementServer server, long uid, long circleId, long topicId, String content) {
        JsonObject body = new JsonObject();
        body.addProperty("type", FeedEndpoints.CONTENT_TEXT);
        body.addProperty("content", content);
        body.add("imageUrls", new JsonArray());
        body.addProperty("attachment", "");
        body.addProperty("address", "");
        body.addProperty("openType", 0);
        body.addProperty("redirectUrl", "");
        Feed.Entry entry = Feed.of(server).add(Feed.TYPE_POST, uid, 0, 0, 0, body);
        Store store = of(server);
        synchronized (store) {
            store.meta(entry.id).circleId = circleId;
            if (topicId > 0) {
                store.meta(entry.id).topicIds.add(topicId);
            }
        }
        return entry;
    }

    /** The circle a post went to. */
    public static long circleOf(ReplacementServer server, long postId) {
        return of(server).meta(postId).circleId;
    }

    static long parse(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Midnight (local time) of the day holding time. */
    static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The liked shares made on a day, most likes first. */
    static List<Feed.Entry> rankOfDay(Feed feed, long day) {
        List<Feed.Entry> shares = new ArrayList<Feed.Entry>();
        for (Feed.Entry entry : feed.newestFirst()) {
            if (entry.dynamicType == Feed.TYPE_SHARE && entry.createTime >= day && entry.createTime < day + DAY) {
                shares.add(entry);
            }
        }
        return FeedEndpoints.mostLiked(feed, shares);
    }

    static List<Circle> circles(Store store) {
        synchronized (store) {
            return new ArrayList<Circle>(store.circles);
        }
    }

    static List<Topic> topics(Store store) {
        synchronized (store) {
            return new ArrayList<Topic>(store.topics);
        }
    }

    static boolean isMember(Store store, Circle circle, long uid) {
        synchronized (store) {
            return uid > 0 && circle.members.contains(uid);
        }
    }

    static int memberCount(Store store, Circle circle) {
        synchronized (store) {
            return circle.members.size();
        }
    }

    /** Circle posts, newest first. */
    static List<Feed.Entry> posts(Feed feed) {
        List<Feed.Entry> list = new ArrayList<Feed.Entry>();
        for (Feed.Entry entry : feed.newestFirst()) {
            if (entry.dynamicType == Feed.TYPE_POST) {
                list.add(entry);
            }
        }
        return list;
    }

    static List<Feed.Entry> postsOfCircle(ReplacementServer server, long circleId) {
        Store store = of(server);
        List<Feed.Entry> list = new ArrayList<Feed.Entry>();
        for (Feed.Entry entry : posts(Feed.of(server))) {
            if (store.meta(entry.id).circleId == circleId) {
                list.add(entry);
            }
        }
        return list;
    }

    static List<Feed.Entry> postsOfTopic(ReplacementServer server, long topicId) {
        Store store = of(server);
        List<Feed.Entry> list = new ArrayList<Feed.Entry>();
        for (Feed.Entry entry : posts(Feed.of(server))) {
            synchronized (store) {
                if (store.meta(entry.id).topicIds.contains(topicId)) {
                    list.add(entry);
                }
            }
        }
        return list;
    }

    static int postCount(ReplacementServer server, long circleId) {
        return postsOfCircle(server, circleId).size();
    }

    static JsonArray tagList(Store store, Circle circle) {
        JsonArray tags = new JsonArray();
        synchronized (store) {
            for (JsonObject tag : circle.tags) {
                tags.add(tag.deepCopy());
            }
        }
        return tags;
    }

    /** MomentBean. */
    static JsonObject circleBean(ReplacementServer server, Circle circle) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", circle.id);
        bean.addProperty("circleType", 1);
        bean.addProperty("circleName", circle.name);
        bean.addProperty("content", circle.content);
        bean.addProperty("icon", circle.icon);
        bean.addProperty("memberCount", memberCount(of(server), circle));
        bean.addProperty("postCount", postCount(server, circle.id));
        return bean;
    }

    /** MomentCommonBean. */
    static JsonObject commonBean(ReplacementServer server, Circle circle, long viewer) {
        JsonObject item = new JsonObject();
        item.add("circle", circleBean(server, circle));
        item.addProperty("postCount", postCount(server, circle.id));
        item.addProperty("isJoin", isMember(of(server), circle, viewer) ? JOINED : NOT_JOINED);
        return item;
    }

    /** GetMomentsListBean of circles; paged when asked (pageNum, pageSize). */
    static JsonObject circleList(ReplacementServer server, Call call, List<Circle> circles, boolean paged) {
        JsonArray list = new JsonArray();
        List<Circle> page = paged ? FeedEndpoints.page(circles, call.num("pageNum"), FeedEndpoints.pageSize(call)) : circles;
        for (Circle circle : page) {
            list.add(commonBean(server, circle, call.uid()));
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("count", circles.size());
        bean.addProperty("time", 0);
        bean.add("circles", list);
        return bean;
    }

    /** A topic's title as the client shows and links it: its name between '#' signs. */
    static String title(Topic topic) {
        return "#" + topic.title + "#";
    }

    /** Text with the characters HTML gives a meaning escaped. */
    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** TopicBean. */
    static JsonObject topicBean(Topic topic) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", topic.id);
        bean.addProperty("uiType", 0);
        bean.addProperty("title", title(topic));
        bean.addProperty("content", topic.content);
        bean.addProperty("htmlContent", "<p>" + html(topic.content) + "</p>");
        bean.addProperty("linkContent", "");
        bean.addProperty("startTime", topic.startTime);
        bean.addProperty("endTime", topic.startTime + TOPIC_DAYS * DAY);
        bean.addProperty("icon", "");
        bean.addProperty("isOver", 0);
        bean.addProperty("attType", 0);
        bean.add("imageUrls", new JsonArray());
        bean.addProperty("attachment", "");
        bean.addProperty("openType", 0);
        bean.addProperty("redirectUrl", "");
        return bean;
    }

    /** TopicDetailBean as viewer sees it. */
    static JsonObject topicDetailBean(ReplacementServer server, Store store, long viewer, Topic topic) {
        JsonObject bean = new JsonObject();
        bean.add("topic", topicBean(topic));
        bean.add("banners", new JsonArray());
        synchronized (store) {
            if (topic.poll != null) {
                bean.add("tool", pollBean(topic.poll, viewer));
            }
            bean.addProperty("memberCount", topic.members.size());
            bean.addProperty("isJoin", viewer > 0 && topic.members.contains(viewer) ? JOINED : NOT_JOINED);
        }
        bean.addProperty("postCount", postsOfTopic(server, topic.id).size());
        bean.addProperty("activityCount", 0);
        return bean;
    }

    /** TopicToolBean of a poll as viewer sees it (selectItems: the indexes viewer chose). Caller holds the store. */
    static JsonObject pollBean(Poll poll, long viewer) {
        Map<Long, Integer> counts = new HashMap<Long, Integer>();
        int total = 0;
        for (List<Long> chosen : poll.votes.values()) {
            for (Long id : chosen) {
                Integer n = counts.get(id);
                counts.put(id, n == null ? 1 : n + 1);
                total++;
            }
        }
        List<Long> mine = poll.votes.get(viewer);
        JsonArray items = new JsonArray();
        JsonArray selected = new JsonArray();
        int index = 0;
        for (Map.Entry<Long, String> item : poll.items.entrySet()) {
            Integer n = counts.get(item.getKey());
            JsonObject bean = new JsonObject();
            bean.addProperty("id", item.getKey());
            bean.addProperty("content", item.getValue());
            bean.addProperty("count", n == null ? 0 : n);
            bean.addProperty("totalCount", total);
            bean.addProperty("isChecked", mine != null && mine.contains(item.getKey()));
            items.add(bean);
            if (mine != null && mine.contains(item.getKey())) {
                selected.add(index);
            }
            index++;
        }
        JsonObject tool = new JsonObject();
        tool.addProperty("id", poll.id);
        tool.addProperty("voteName", poll.name);
        tool.addProperty("startTime", poll.startTime);
        tool.addProperty("endTime", poll.startTime + TOPIC_DAYS * DAY);
        tool.addProperty("maxSelectNum", poll.maxSelect);
        tool.addProperty("totalVoteCounts", total);
        tool.addProperty("isOver", 0);
        tool.addProperty("isEnable", viewer > 0 && mine == null ? 1 : 0);
        tool.add("selectItems", selected);
        tool.add("items", items);
        return tool;
    }

    /** MomentPostBean of a circle post as viewer sees it. */
    static JsonObject postBean(ReplacementServer server, long viewer, Feed.Entry entry) {
        Store store = of(server);
        JsonObject bean = FeedEndpoints.postBean(server, viewer, entry);
        PostMeta meta = store.meta(entry.id);
        Circle circle = store.circle(meta.circleId);
        if (circle != null) {
            bean.add("circle", circleBean(server, circle));
        }
        JsonArray topics = new JsonArray();
        JsonArray tags = new JsonArray();
        synchronized (store) {
            for (Long id : meta.topicIds) {
                Topic topic = store.topic(id);
                if (topic != null) {
                    topics.add(topicBean(topic));
                }
            }
            if (circle != null) {
                for (JsonObject tag : circle.tags) {
                    if (meta.tagIds.contains(tag.get("tagId").getAsInt())) {
                        tags.add(tag.deepCopy());
                    }
                }
            }
            bean.addProperty("pageViews", meta.pageViews);
            bean.addProperty("replyTime", Math.max(meta.replyTime, entry.createTime));
        }
        bean.add("topics", topics);
        bean.add("tags", tags);
        bean.addProperty("isCollect", viewer > 0 && Social.of(server).isCollected(viewer, UserEndpoints.COLLECT_MOMENT_POST, entry.id) ? 1 : 0);
        JsonArray reviews = new JsonArray();
        for (Review review : FeedEndpoints.page(store.reviewsOf(store.postReviews, entry.id), 1, REVIEWS_SHOWN)) {
            reviews.add(postReviewBean(server, store, viewer, review));
        }
        bean.add("reviewList", reviews);
        return bean;
    }

    /** ShareReviewBean. */
    static JsonObject shareReviewBean(ReplacementServer server, long viewer, Review review) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", review.id);
        bean.addProperty("type", review.type);
        bean.add("user", FeedEndpoints.userBean(server, viewer, review.uid));
        if (review.atUid > 0) {
            bean.add("atUser", FeedEndpoints.userBean(server, viewer, review.atUid));
        }
        bean.addProperty("createTime", review.time);
        bean.addProperty("content", review.content);
        return bean;
    }

    /** MomentPostReviewBean with its first replies. */
    static JsonObject postReviewBean(ReplacementServer server, Store store, long viewer, Review review) {
        List<Reply> replies;
        synchronized (store) {
            replies = new ArrayList<Reply>(review.replies);
        }
        JsonArray list = new JsonArray();
        for (Reply reply : FeedEndpoints.page(replies, 1, REPLIES_SHOWN)) {
            list.add(replyBean(server, viewer, reply));
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("id", review.id);
        bean.addProperty("type", review.type);
        bean.addProperty("cell", review.cell);
        bean.addProperty("reviewTime", review.time);
        bean.addProperty("content", review.content);
        bean.add("imageUrls", review.images);
        bean.add("user", FeedEndpoints.userBean(server, viewer, review.uid));
        bean.addProperty("replyCount", replies.size());
        bean.add("replyList", list);
        return bean;
    }

    /** MomentsPostReviewReplyBean. */
    static JsonObject replyBean(ReplacementServer server, long viewer, Reply reply) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", reply.id);
        bean.addProperty("content", reply.content);
        bean.addProperty("replyTime", reply.time);
        bean.add("user", FeedEndpoints.userBean(server, viewer, reply.uid));
        if (reply.atUid > 0) {
            bean.add("atUser", FeedEndpoints.userBean(server, viewer, reply.atUid));
        }
        return bean;
    }
}
