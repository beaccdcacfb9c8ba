package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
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
 * Replacement server (not the app's code): circles, circle posts with their reviews and replies,
 * topics and topic polls. Circle posts are kept in Feed as dynamic type 2 so the feed, likes,
 * deletes and favourites see them, and their reviews are Feed's; what only circles need (circle,
 * topics, tags, members, votes, floors) is kept here. A new server holds a few circles, each with
 * tags, the magazine circle, and two topics, one with a poll, as an operator would have set them up.
 */
public class CircleEndpoints {
    static final int NOT_FIND_MOMENT_POST = FeedEndpoints.NOT_FIND_MOMENT_POST;

    /** Reviews shown inside a post; replies inside a review. */
    static final int REVIEWS_SHOWN = 3;
    static final int REPLIES_SHOWN = 3;
    /** isJoin as MomentDetailBean, MomentCommonBean and TopicDetailBean read it. */
    static final int JOINED = 2;
    static final int NOT_JOINED = 1;
    /** launchType / postPutType of a post published from a circle or a topic. */
    static final int PUT_CIRCLE = 1;
    static final int PUT_TOPIC = 2;
    /** circleType of a plain circle, and of the magazine, which opens its issues instead. */
    static final int TYPE_CIRCLE = 1;
    static final int TYPE_MAGAZINE = 4;
    /** Circle post list types: all by last reply, recommended (liked), newest. */
    static final int LIST_ALL = 0;
    static final int LIST_RECOMMEND = 1;
    /** Topic post list show type: hot. */
    static final int SHOW_HOT = 2;
    /** A topic and its poll run this many days from their start. */
    static final long TOPIC_DAYS = 30;

    /** What circles and topics share: an id and the members who joined. */
    static class Group {
        final long id;
        final Set<Long> members = new LinkedHashSet<Long>();

        Group(long id) {
            this.id = id;
        }
    }

    /** A circle ("moment"). */
    static class Circle extends Group {
        final String name;
        final String content;
        final String icon;
        final List<JsonObject> tags = new ArrayList<JsonObject>();
        int type = TYPE_CIRCLE;

        Circle(long id, String name, String content, String icon) {
            super(id);
            this.name = name;
            this.content = content;
            this.icon = icon;
        }
    }

    /** A topic; its poll is optional. */
    static class Topic extends Group {
        final String title;
        final String content;
        final long startTime;
        Poll poll;

        Topic(long id, String title, String content, long startTime) {
            super(id);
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
        /** Highest floor handed out to a review. */
        int cells;
    }

    /** Everything this area keeps for one server. */
    static class Store {
        final List<Circle> circles = new ArrayList<Circle>();
        final List<Topic> topics = new ArrayList<Topic>();
        final Map<Long, PostMeta> posts = new HashMap<Long, PostMeta>();
        final Map<Long, JsonObject> articles = new HashMap<Long, JsonObject>();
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
    }

    private static final Map<ReplacementServer, Store> STORES = new WeakHashMap<ReplacementServer, Store>();

    private CircleEndpoints() {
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
        Circle magazine = new Circle(store.id(), "Magazine", "Our pet magazine, issue by issue", "");
        magazine.type = TYPE_MAGAZINE;
        store.circles.add(magazine);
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

        server.route("/circle/homePage_3_7", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JsonArray mine = new JsonArray();
                JsonArray others = new JsonArray();
                for (Circle circle : circles(store)) {
                    JsonObject item = commonBean(server, circle, call.uid());
                    if (isMember(store, circle, call.uid())) {
                        item.remove("isJoin");
                        mine.add(item);
                    } else {
                        others.add(item);
                    }
                }
                JsonObject bean = Pages.pageBean(mine.size() + others.size(), 0, "myCircles", mine);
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

        Endpoint byMembership = new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                boolean joined = call.path.endsWith("/joinList");
                List<Circle> list = new ArrayList<Circle>();
                for (Circle circle : circles(store)) {
                    if (isMember(store, circle, call.uid()) == joined) {
                        list.add(circle);
                    }
                }
                return Answer.ok(circleList(server, call, list, true));
            }
        };
        server.route("/circle/joinList", byMembership);
        server.route("/circle/notJoinList", byMembership);

        server.route("/circle/detail", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Circle circle = circle(store, call);
                long today = Pages.dayStart(System.currentTimeMillis());
                int dayNew = 0;
                for (Feed.Entry entry : postsOfCircle(server, circle.id)) {
                    if (entry.createTime >= today) {
                        dayNew++;
                    }
                }
                JsonObject bean = commonBean(server, circle, call.uid());
                bean.addProperty("dayNewPostCount", dayNew);
                bean.addProperty("memberCount", memberCount(store, circle));
                bean.add("banners", new JsonArray());
                bean.add("tagList", tagList(store, circle));
                bean.add("topPosts", new JsonArray());
                return Answer.ok(bean);
            }
        });

        // joining and leaving a circle or a topic
        Endpoint membership = new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                boolean join = call.path.endsWith("/join");
                Group group = call.path.startsWith("/circle/") ? circle(store, call) : topic(store, call);
                int type = group instanceof Circle ? Social.COMMUNITY_CIRCLE : Social.COMMUNITY_TOPIC;
                synchronized (store) {
                    if (join) {
                        group.members.add(call.uid());
                    } else {
                        group.members.remove(call.uid());
                    }
                }
                if (!join) {
                    social.leave(call.uid(), type, group.id);
                } else if (group instanceof Circle) {
                    social.join(call.uid(), type, group.id, ((Circle) group).name, ((Circle) group).icon);
                } else {
                    social.join(call.uid(), type, group.id, title((Topic) group), "");
                }
                return Answer.ok();
            }
        };
        server.route("/circle/join", membership);
        server.route("/circle/quit", membership);
        server.route("/topic/join", membership);
        server.route("/topic/quit", membership);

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
                return Answer.ok(Pages.bean("tagList", tags));
            }
        });

        server.route("/circle/recommendPosts_4_0", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // liked circle posts the client does not hold yet: chosen after maxTime
                JsonArray list = new JsonArray();
                for (Feed.Entry entry : FeedEndpoints.chosenAfter(posts(feed), call.num("maxTime"))) {
                    JsonObject post = postBean(server, call.uid(), entry);
                    post.addProperty("extTime", entry.choiceTime);
                    list.add(post);
                }
                JsonObject bean = Pages.pageBean(list.size(), 0, "posts", list);
                bean.add("topPosts", new JsonArray());
                bean.add("positionAds", new JsonArray());
                return Answer.ok(bean);
            }
        });

        server.route("/circle/post/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Circle circle = circle(store, call);
                final int type = (int) call.num("type");
                int tagId = (int) call.num("tagId");
                List<Feed.Entry> list = new ArrayList<Feed.Entry>();
                for (Feed.Entry entry : postsOfCircle(server, circle.id)) {
                    if ((tagId <= 0 || store.meta(entry.id).tagIds.contains(tagId))
                            && (type != LIST_RECOMMEND || feed.likeCount(entry) > 0)) {
                        list.add(entry);
                    }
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
                    if (posts.size() < Pages.size(call) && (time <= 0 || keys.get(entry) < time)) {
                        posts.add(postBean(server, call.uid(), entry));
                        last = keys.get(entry);
                    }
                }
                return Answer.ok(Pages.pageBean(list.size(), last, "posts", posts));
            }
        });

        server.route("/circle/post/search", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                String keyword = call.str("keyword").trim().toLowerCase();
                Answer.check(!keyword.isEmpty(), Answer.PARAMS_EXCEPTION, "keyword missing");
                List<Feed.Entry> found = new ArrayList<Feed.Entry>();
                for (Feed.Entry entry : posts(feed)) {
                    String content = entry.body.has("content") ? entry.body.get("content").getAsString() : "";
                    if (content.toLowerCase().contains(keyword)) {
                        found.add(entry);
                    }
                }
                return Answer.ok(Pages.pageBean(found.size(), 0, "postList", postBeans(server, call, found)));
            }
        });

        server.route("/circle/article/publishArticle", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Answer.check(!call.str("title").trim().isEmpty(), Answer.PARAMS_EXCEPTION, "title missing");
                long id = store.id();
                JsonObject article = new JsonObject();
                article.addProperty("id", id);
                article.addProperty("title", call.str("title"));
                article.addProperty("summary", call.str("summary"));
                JsonElement html = call.params.get("htmlContent");
                article.add("htmlContent", html == null ? new JsonObject() : html);
                article.addProperty("htmlBodyLength", html == null ? 0 : html.toString().length());
                article.add("imageUrls", Pages.jsonArray(call, "imageUrls"));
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
                    Topic topic = id.trim().isEmpty() ? null : store.topic(Pages.parse(id));
                    if (topic != null && !topicIds.contains(topic.id)) {
                        topicIds.add(topic.id);
                    }
                }
                Answer.check(putType != PUT_CIRCLE || circle != null, Answer.PARAMS_EXCEPTION, "no such circle");
                Answer.check(putType != PUT_TOPIC || !topicIds.isEmpty(), Answer.PARAMS_EXCEPTION, "no such topic");
                JsonArray images = Pages.jsonArray(call, "imageUrls");
                JsonObject article = null;
                if (call.num("articleId") > 0) {
                    synchronized (store) {
                        article = store.articles.get(call.num("articleId"));
                    }
                    Answer.found(article, Answer.PARAMS_EXCEPTION, "no such article");
                }
                Answer.check(article != null || !call.str("content").trim().isEmpty() || images.size() > 0,
                        Answer.PARAMS_EXCEPTION, "content missing");
                JsonObject body = FeedEndpoints.body(call, (int) call.num("type"), images);
                body.addProperty("attachment", call.str("attachment"));
                if (article != null) {
                    body.add("article", article);
                }
                long petId = call.num("petId");
                Feed.Entry entry = feed.add(Feed.TYPE_POST, call.uid(), petId, call.num("lat"), call.num("lng"), body);
                PostMeta meta = store.meta(entry.id);
                synchronized (store) {
                    meta.circleId = circle == null ? 0 : circle.id;
                    meta.topicIds.addAll(topicIds);
                    for (String id : call.str("tagIds").split(",")) {
                        if (!id.trim().isEmpty()) {
                            meta.tagIds.add((int) Pages.parse(id));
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

        server.route("/circle/post/detail", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Feed.Entry entry = post(feed, call);
                synchronized (store) {
                    store.meta(entry.id).pageViews++;
                }
                return Answer.ok(postBean(server, call.uid(), entry));
            }
        });

        server.route("/circle/post/reviewList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Feed.Entry entry = post(feed, call);
                List<Feed.Review> all = new ArrayList<Feed.Review>();
                for (Feed.Review review : feed.reviewsOf(entry)) {
                    if (call.num("showOwner") != 1 || review.uid == entry.uid) {
                        all.add(review);
                    }
                }
                // oldest floor first; time is the last review sent
                List<Feed.Review> page = Comment.newer(all, call.num("time"), Pages.size(call));
                JsonArray list = new JsonArray();
                for (Feed.Review review : page) {
                    list.add(postReviewBean(server, store, call.uid(), review));
                }
                return Answer.ok(Pages.pageBean(all.size(), Comment.lastTime(page, call.num("time")), "reviewList", list));
            }
        });

        server.route("/circle/post/review", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Feed.Entry entry = post(feed, call);
                JsonArray images = Pages.jsonArray(call, "imageUrls");
                Answer.check(!call.str("content").trim().isEmpty() || images.size() > 0, Answer.PARAMS_EXCEPTION, "content missing");
                Feed.Review review = addReview(server, call.uid(), entry, call.str("content"), images);
                JsonObject bean = HelpEndpoints.idCell(review.id, review.cell);
                if (images.size() > 0) {
                    bean.add("imageUrl", images.get(0));
                }
                return Answer.ok(bean);
            }
        });

        server.route("/circle/post/deleteReview", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                return FeedEndpoints.deleteReview(feed, Feed.TYPE_POST, call);
            }
        });

        server.route("/circle/post/reviewInfo", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Feed.Review review = feed.review(Feed.TYPE_POST, call.num("reviewId"));
                Feed.Entry entry = post(feed, call);
                Answer.check(review != null && review.targetId == entry.id, Answer.PARAMS_EXCEPTION, "no such review");
                JsonObject bean = new JsonObject();
                bean.add("post", postBean(server, call.uid(), entry));
                bean.add("review", postReviewBean(server, store, call.uid(), review));
                return Answer.ok(bean);
            }
        });

        server.route("/circle/post/reviewReplyList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Feed.Review review = review(feed, call);
                List<Comment> replies;
                synchronized (store) {
                    replies = new ArrayList<Comment>(review.replies);
                }
                List<Comment> page = Comment.newer(replies, call.num("time"), Pages.size(call));
                JsonArray list = new JsonArray();
                for (Comment reply : page) {
                    list.add(replyBean(server, call.uid(), reply));
                }
                return Answer.ok(Pages.pageBean(replies.size(), Comment.lastTime(page, call.num("time")), "replyList", list));
            }
        });

        server.route("/circle/post/reply", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Feed.Review review = review(feed, call);
                Answer.check(review.targetId == call.num("postId"), Answer.PARAMS_EXCEPTION, "no such review");
                Answer.check(!call.str("content").trim().isEmpty(), Answer.PARAMS_EXCEPTION, "content missing");
                Comment reply = new Comment(store.id(), call.uid(), call.num("atUid"), call.str("content"), feed.tick());
                synchronized (store) {
                    review.replies.add(reply);
                    store.meta(review.targetId).replyTime = reply.time;
                }
                FeedEndpoints.commented(server, reply, FeedEndpoints.answered(reply, review.uid), true);
                return Answer.ok(HelpEndpoints.idCell(reply.id, review.cell));
            }
        });

        server.route("/circle/post/deleteReply", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                long id = call.num("replyId");
                synchronized (store) {
                    for (Feed.Review review : feed.reviews(Feed.TYPE_POST)) {
                        Comment reply = Comment.byId(review.replies, id);
                        if (reply != null) {
                            Answer.check(reply.uid == call.uid() || review.uid == call.uid(), FeedEndpoints.NO_DELETE_SHARE_PERMISSION, "");
                            review.replies.remove(reply);
                            return Answer.ok();
                        }
                    }
                }
                return Answer.error(Answer.PARAMS_EXCEPTION, "no such reply");
            }
        });

        server.route("/topic/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Topic> all = topics(store);
                JsonArray list = new JsonArray();
                for (Topic topic : Pages.byNumber(all, call.num("pageNum"), Pages.size(call))) {
                    list.add(topicDetailBean(server, store, call.uid(), topic));
                }
                return Answer.ok(Pages.pageBean(all.size(), 0, "topics", list));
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
                for (Topic topic : Pages.byNumber(all, call.num("pageNum"), Pages.size(call))) {
                    list.add(topicBean(topic));
                }
                return Answer.ok(Pages.bean("topics", list));
            }
        });

        server.route("/topic/detail", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                return Answer.ok(topicDetailBean(server, store, call.uid(), topic(store, call)));
            }
        });

        server.route("/topic/post/list_4_0", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Feed.Entry> list = postsOfTopic(server, topic(store, call).id);
                if (call.num("showType") == SHOW_HOT) {
                    list = FeedEndpoints.mostLiked(feed, list);
                }
                return Answer.ok(Pages.pageBean(list.size(), 0, "posts", postBeans(server, call, list)));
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
                Answer.found(poll, Answer.PARAMS_EXCEPTION, "no such poll");
                List<Long> chosen = new ArrayList<Long>();
                for (JsonElement id : Pages.jsonArray(call, "itemIds")) {
                    if (!chosen.contains(id.getAsLong())) {
                        chosen.add(id.getAsLong());
                    }
                }
                synchronized (store) {
                    Answer.check(!chosen.isEmpty() && chosen.size() <= poll.maxSelect && poll.items.keySet().containsAll(chosen),
                            Answer.PARAMS_EXCEPTION, "bad choice");
                    Answer.check(!poll.votes.containsKey(call.uid()), Answer.PARAMS_EXCEPTION, "voted already");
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

    static Circle circle(Store store, Call call) {
        return Answer.found(store.circle(call.num("circleId")), Answer.PARAMS_EXCEPTION, "no such circle");
    }

    static Topic topic(Store store, Call call) {
        return Answer.found(store.topic(call.num("topicId")), Answer.PARAMS_EXCEPTION, "no such topic");
    }

    /** The circle post named by postId. */
    static Feed.Entry post(Feed feed, Call call) {
        return Answer.found(feed.find(Feed.TYPE_POST, call.num("postId")), NOT_FIND_MOMENT_POST, "");
    }

    /** The circle post review named by reviewId. */
    static Feed.Review review(Feed feed, Call call) {
        return Answer.found(feed.review(Feed.TYPE_POST, call.num("reviewId")), Answer.PARAMS_EXCEPTION, "no such review");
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

    /**
     * A review by uid of a circle post on the next floor, as /circle/post/review keeps it; the
     * post's owner gets a comment counter.
     */
    public static Feed.Review addReview(ReplacementServer server, long uid, Feed.Entry entry, String content, JsonArray images) {
        Store store = of(server);
        Feed.Review review;
        synchronized (store) {
            PostMeta meta = store.meta(entry.id);
            review = Feed.of(server).addReview(entry, uid, 1, 0, content, images, ++meta.cells);
            meta.replyTime = review.time;
        }
        FeedEndpoints.commented(server, review, entry.uid, false);
        return review;
    }

    /**
     * Adds to beans the UserCommentBeans (category 4) of the reviews of uid's circle posts and of
     * the replies to uid's reviews and replies.
     */
    static void commentsTo(ReplacementServer server, long uid, Map<Comment, JsonObject> beans) {
        Feed feed = Feed.of(server);
        Store store = of(server);
        for (Feed.Entry entry : posts(feed)) {
            for (Feed.Review review : feed.reviewsOf(entry)) {
                List<Comment> comments = new ArrayList<Comment>();
                comments.add(review);
                synchronized (store) {
                    comments.addAll(review.replies);
                }
                for (Comment comment : comments) {
                    boolean reply = comment != review;
                    long to = reply ? FeedEndpoints.answered(comment, review.uid) : entry.uid;
                    if (comment.uid == uid || to != uid) {
                        continue;
                    }
                    // UserMomentsPostCommentBean: reply is the new text, content the one it answers
                    JsonObject target = new JsonObject();
                    target.addProperty("reviewId", review.id);
                    target.addProperty("createTime", comment.time);
                    target.add("attachment", entry.body.get("attachment"));
                    target.add("content", reply ? new JsonPrimitive(review.content) : entry.body.get("content"));
                    target.addProperty("postId", entry.id);
                    target.add("type", entry.body.get("type"));
                    target.addProperty("circleId", circleOf(server, entry.id));
                    target.addProperty("reviewType", reply ? 2 : 1);
                    target.add("title", entry.body.get("content"));
                    target.addProperty("reply", comment.content);
                    target.addProperty("url", PetEndpoints.firstImage(entry));
                    beans.put(comment, FeedEndpoints.commentBean(server, uid, FeedEndpoints.INBOX_POSTS, comment, target));
                }
            }
        }
    }

    /** The circle a post went to. */
    public static long circleOf(ReplacementServer server, long postId) {
        return of(server).meta(postId).circleId;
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

    static boolean isMember(Store store, Group group, long uid) {
        synchronized (store) {
            return uid > 0 && group.members.contains(uid);
        }
    }

    static int memberCount(Store store, Group group) {
        synchronized (store) {
            return group.members.size();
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

    /** The MomentPostBeans of a page (pageNum, pageSize) of posts. */
    static JsonArray postBeans(ReplacementServer server, Call call, List<Feed.Entry> posts) {
        JsonArray list = new JsonArray();
        for (Feed.Entry entry : Pages.byNumber(posts, call.num("pageNum"), Pages.size(call))) {
            list.add(postBean(server, call.uid(), entry));
        }
        return list;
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
        bean.addProperty("circleType", circle.type);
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
        List<Circle> page = paged ? Pages.byNumber(circles, call.num("pageNum"), Pages.size(call)) : circles;
        for (Circle circle : page) {
            list.add(commonBean(server, circle, call.uid()));
        }
        return Pages.pageBean(circles.size(), 0, "circles", list);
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
        bean.addProperty("endTime", topic.startTime + TOPIC_DAYS * FeedEndpoints.DAY);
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
        }
        int members = memberCount(store, topic);
        int posts = postsOfTopic(server, topic.id).size();
        bean.addProperty("memberCount", members);
        bean.addProperty("isJoin", isMember(store, topic, viewer) ? JOINED : NOT_JOINED);
        bean.addProperty("postCount", posts);
        // the heat: one for each member (as the app's join adds one) and one for each post
        bean.addProperty("activityCount", members + posts);
        return bean;
    }

    /** TopicToolBean of a poll as viewer sees it (selectItems: the ids of the items viewer chose). Caller holds the store. */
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
                selected.add(item.getKey());
            }
        }
        JsonObject tool = new JsonObject();
        tool.addProperty("id", poll.id);
        tool.addProperty("voteName", poll.name);
        tool.addProperty("startTime", poll.startTime);
        tool.addProperty("endTime", poll.startTime + TOPIC_DAYS * FeedEndpoints.DAY);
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
        for (Feed.Review review : Pages.byNumber(Feed.of(server).reviewsOf(entry), 1, REVIEWS_SHOWN)) {
            reviews.add(postReviewBean(server, store, viewer, review));
        }
        bean.add("reviewList", reviews);
        return bean;
    }

    /** MomentPostReviewBean with its first replies. */
    static JsonObject postReviewBean(ReplacementServer server, Store store, long viewer, Feed.Review review) {
        List<Comment> replies;
        synchronized (store) {
            replies = new ArrayList<Comment>(review.replies);
        }
        JsonArray list = new JsonArray();
        for (Comment reply : Pages.byNumber(replies, 1, REPLIES_SHOWN)) {
            list.add(replyBean(server, viewer, reply));
        }
        JsonObject bean = HelpEndpoints.idCell(review.id, review.cell);
        bean.addProperty("type", review.type);
        bean.addProperty("reviewTime", review.time);
        bean.addProperty("content", review.content);
        bean.add("imageUrls", review.images);
        bean.add("user", FeedEndpoints.userBean(server, viewer, review.uid));
        bean.addProperty("replyCount", replies.size());
        bean.add("replyList", list);
        return bean;
    }

    /** MomentsPostReviewReplyBean. */
    static JsonObject replyBean(ReplacementServer server, long viewer, Comment reply) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", reply.id);
        bean.addProperty("content", reply.content);
        bean.addProperty("replyTime", reply.time);
        FeedEndpoints.addUsers(server, viewer, bean, reply);
        return bean;
    }
}
