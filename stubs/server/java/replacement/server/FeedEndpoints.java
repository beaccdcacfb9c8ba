package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement server (not the app's code): the home feed and a share's page. Shares are published
 * through /dynamic/post/publish and kept in Feed; the latest, followed, recommended, nearby,
 * new-pet, star, choice and popularity-ranking lists are worked out from those posts, their likes
 * and the follow graph in Social; a user's likes list (/user/userLikes) from the likes on that
 * user's posts. A share's reviews (/share/*) and the share-out callback are served here too, and
 * the comment inbox (/user/getMyReviewList): comments on the user's shares, circle posts,
 * adoption and mate posts and help questions, and replies to the user's comments there and on news
 * and events, each of which reaches that user as a comment counter.
 * Answers are shaped as DynamicGetBean, ChoiceDynamicBean, GetDynamicLikesBean, RecommendStarBean,
 * AttentionsBean, SectionListBean / SectionDetailBean, AdListBean, ShareReviewBean and the
 * ranking beans read them.
 */
public class FeedEndpoints {
    /** Result codes the client knows (HttpExceptionFilter). */
    public static final int NO_DELETE_SHARE_PERMISSION = 6102;
    public static final int NOT_FIND_SHARE = 6103;
    public static final int NOT_FIND_MOMENT_POST = 7102;

    /** ShareBean content types the publish path sends. */
    static final int CONTENT_IMAGE = 1;
    static final int CONTENT_VIDEO = 3;
    static final int CONTENT_TEXT = 4;

    /** Entries the choice feed hands out at most (the client keeps 50). */
    static final int CHOICE_MAX = 50;
    /** Likers shown inside a post. */
    static final int LIKES_SHOWN = 10;
    /** Users the follow recommendation names at most. */
    static final int ATTENTIONS_MAX = 20;
    /** Reviews a share's page shows first. */
    static final int REVIEWS_SHOWN = 3;
    /** Shares the ranking shows for a day, and for each earlier day. */
    static final int RANK_DAY_SIZE = 20;
    static final int RANK_HISTORY_PER_DAY = 3;
    static final long DAY = 24L * 3600 * 1000;
    /** Categories of the comment inbox (UserCommentBean.type) served here. */
    static final int INBOX_ALL = 0;
    static final int INBOX_SHARES = 1;
    static final int INBOX_ADOPTS = 2;
    static final int INBOX_MATES = 3;
    static final int INBOX_POSTS = 4;
    static final int INBOX_HELPS = 5;
    static final int INBOX_NEWS = 6;
    static final int INBOX_EVENTS = 7;

    private FeedEndpoints() {
    }

    static void register(final ReplacementServer server) {
        final Feed feed = Feed.of(server);
        final Social social = Social.of(server);

        server.route("/dynamic/post/publish", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                int type = (int) call.num("type");
                JsonArray images = Pages.jsonArray(call, "imageUrls");
                String content = call.str("content");
                String attachment = call.str("attachment");
                if (type == CONTENT_TEXT && content.trim().isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "content missing");
                } else if (type == CONTENT_IMAGE && images.size() == 0) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "images missing");
                } else if (type == CONTENT_VIDEO && attachment.isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "video missing");
                } else if (type != CONTENT_TEXT && type != CONTENT_IMAGE && type != CONTENT_VIDEO) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "unknown share type");
                }
                String firstImage = "";
                String firstSize = "";
                if (images.size() > 0 && images.get(0).isJsonObject()) {
                    JsonObject first = images.get(0).getAsJsonObject();
                    firstImage = first.has("image") ? first.get("image").getAsString() : "";
                    firstSize = first.has("size") ? first.get("size").getAsString() : "";
                }
                JsonObject body = body(call, type, images);
                // for a video the attachment param is the video and the first image its cover
                body.addProperty("url", type == CONTENT_VIDEO ? attachment : "");
                body.addProperty("attachment", type == CONTENT_VIDEO ? firstImage : "");
                body.addProperty("imageSize", firstSize);
                body.addProperty("friendName", "");
                body.addProperty("friendNum", 0);
                Feed.Entry entry = feed.add(Feed.TYPE_SHARE, call.uid(), call.num("petId"), call.num("lat"), call.num("lng"), body);
                return Answer.ok(LoginEndpoints.idBean(entry.id));
            }
        });

        server.route("/dynamic/latest", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Feed.Entry> all = feed.newestFirst();
                return Answer.ok(timePage(server, call, all));
            }
        });

        server.route("/dynamic/myDynamics_4_0", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long viewer = call.uid();
                Set<Long> authors = new HashSet<Long>(social.followingOf(viewer));
                if (viewer > 0) {
                    authors.add(viewer);
                }
                List<Feed.Entry> mine = new ArrayList<Feed.Entry>();
                for (Feed.Entry entry : feed.newestFirst()) {
                    if (authors.contains(entry.uid)) {
                        mine.add(entry);
                    }
                }
                long time = call.num("time");
                int pageSize = Pages.size(call);
                int unread = 0;
                List<Feed.Entry> page;
                if (call.num("pullType") == 1) {
                    // pull-down: the newest page, and how many came after the time last seen
                    page = mine.subList(0, Math.min(pageSize, mine.size()));
                    for (Feed.Entry entry : mine) {
                        if (time > 0 && entry.createTime > time && entry.uid != viewer) {
                            unread++;
                        }
                    }
                } else {
                    page = olderThan(mine, time, pageSize);
                }
                JsonObject bean = dynamicPage(server, viewer, page, mine.size(), time);
                bean.addProperty("unreadNum", unread);
                bean.addProperty("isAttention", social.followingCount(viewer) > 0 ? 1 : 0);
                return Answer.ok(bean);
            }
        });

        server.route("/dynamic/unread", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // posts of followed users after the time the viewer last looked
                long time = call.num("time");
                int count = 0;
                for (Feed.Entry entry : feed.newestFirst()) {
                    if (entry.createTime > time && social.follows(call.uid(), entry.uid)) {
                        count++;
                    }
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("count", count);
                return Answer.ok(bean);
            }
        });

        server.route("/dynamic/recommend/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                return Answer.ok(numberPage(server, call, mostLiked(feed, feed.newestFirst())));
            }
        });

        server.route("/dynamic/recommend/boysAndGirls", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // liked posts of users who gave their gender
                List<Feed.Entry> list = new ArrayList<Feed.Entry>();
                for (Feed.Entry entry : feed.newestFirst()) {
                    Accounts.User user = server.accounts().user(entry.uid);
                    if (user != null && (user.gender == 1 || user.gender == 2)) {
                        list.add(entry);
                    }
                }
                return Answer.ok(numberPage(server, call, mostLiked(feed, list)));
            }
        });

        server.route("/dynamic/recommend/nears", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                final long viewer = call.uid();
                // the viewer's place is where its latest located post was made; none known, none near
                Feed.Entry here = null;
                for (Feed.Entry entry : feed.newestFirst()) {
                    if (entry.uid == viewer && viewer > 0 && (entry.lat != 0 || entry.lng != 0)) {
                        here = entry;
                        break;
                    }
                }
                final Map<Feed.Entry, Integer> distances = new HashMap<Feed.Entry, Integer>();
                List<Feed.Entry> near = new ArrayList<Feed.Entry>();
                if (here != null) {
                    for (Feed.Entry entry : feed.newestFirst()) {
                        if (entry.uid != viewer && (entry.lat != 0 || entry.lng != 0)) {
                            distances.put(entry, Pages.distance(here.lat, here.lng, entry.lat, entry.lng));
                            near.add(entry);
                        }
                    }
                }
                Collections.sort(near, new Comparator<Feed.Entry>() {
                    @Override
                    public int compare(Feed.Entry a, Feed.Entry b) {
                        return distances.get(a).compareTo(distances.get(b));
                    }
                });
                List<Feed.Entry> page = Pages.byNumber(near, call.num("pageNum"), Pages.size(call));
                JsonObject bean = dynamicPage(server, viewer, page, near.size(), 0);
                JsonArray dynamics = bean.getAsJsonArray("dynamics");
                for (int i = 0; i < page.size(); i++) {
                    dynamics.get(i).getAsJsonObject().addProperty("distance", distances.get(page.get(i)));
                }
                return Answer.ok(bean);
            }
        });

        server.route("/dynamic/recommend/newPets", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // each pet's first post: the pet's debut in the feed
                List<Feed.Entry> oldestFirst = feed.newestFirst();
                Collections.reverse(oldestFirst);
                Set<Long> seen = new HashSet<Long>();
                List<Feed.Entry> debuts = new ArrayList<Feed.Entry>();
                for (Feed.Entry entry : oldestFirst) {
                    if (entry.petId > 0 && seen.add(entry.petId)) {
                        debuts.add(0, entry);
                    }
                }
                return Answer.ok(timePage(server, call, debuts));
            }
        });

        server.route("/dynamic/recommend/starDynamics", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Set<Long> stars = new HashSet<Long>(stars(social));
                List<Feed.Entry> list = new ArrayList<Feed.Entry>();
                for (Feed.Entry entry : feed.newestFirst()) {
                    if (stars.contains(entry.uid)) {
                        list.add(entry);
                    }
                }
                return Answer.ok(numberPage(server, call, list));
            }
        });

        server.route("/circle/article/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // circle posts that carry an article
                List<Feed.Entry> list = new ArrayList<Feed.Entry>();
                for (Feed.Entry entry : feed.newestFirst()) {
                    JsonElement article = entry.body.get("article");
                    if (entry.dynamicType == Feed.TYPE_POST && article != null && !article.isJsonNull()) {
                        list.add(entry);
                    }
                }
                return Answer.ok(timePage(server, call, list));
            }
        });

        server.route("/choice/index_4_0", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long maxTime = call.num("maxTime");
                List<Feed.Entry> chosen = chosenAfter(feed.newestFirst(), maxTime);
                JsonObject bean = Pages.pageBean(chosen.size(), chosen.isEmpty() ? maxTime : chosen.get(0).choiceTime,
                        "dynamics", dynamicBeans(server, call.uid(), chosen));
                bean.add("positions", new JsonArray());
                bean.add("topDynamics", new JsonArray());
                bean.add("positionAds", new JsonArray());
                return Answer.ok(bean);
            }
        });

        server.route("/common/post/doLike", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Feed.Entry entry = target(feed, call);
                like(server, call.uid(), entry);
                return Answer.ok();
            }
        });

        server.route("/common/post/unLike", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Feed.Entry entry = target(feed, call);
                feed.unlike(entry, call.uid());
                return Answer.ok();
            }
        });

        server.route("/common/post/likeList_3_9", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Feed.Entry entry = target(feed, call);
                long time = call.num("time");
                List<Feed.Like> likes = feed.likesOf(entry);
                JsonArray list = new JsonArray();
                long last = time;
                for (Feed.Like like : likes) {
                    if (list.size() < Pages.size(call) && (time <= 0 || like.time < time)) {
                        JsonObject item = new JsonObject();
                        item.addProperty("createTime", like.time);
                        item.add("user", userBean(server, call.uid(), like.uid));
                        list.add(item);
                        last = like.time;
                    }
                }
                return Answer.ok(Pages.pageBean(likes.size(), last, "likeList", list));
            }
        });

        server.route("/user/userLikes", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // the likes others gave the user's posts, newest first; time is the last like sent
                long uid = call.num("uid") > 0 ? call.num("uid") : call.uid();
                List<Map.Entry<Feed.Like, Feed.Entry>> all = new ArrayList<Map.Entry<Feed.Like, Feed.Entry>>();
                for (Feed.Entry entry : feed.newestFirst()) {
                    if (entry.uid == uid) {
                        for (Feed.Like like : feed.likesOf(entry)) {
                            if (like.uid != uid) {
                                all.add(new java.util.AbstractMap.SimpleEntry<Feed.Like, Feed.Entry>(like, entry));
                            }
                        }
                    }
                }
                Collections.sort(all, new Comparator<Map.Entry<Feed.Like, Feed.Entry>>() {
                    @Override
                    public int compare(Map.Entry<Feed.Like, Feed.Entry> a, Map.Entry<Feed.Like, Feed.Entry> b) {
                        return Long.valueOf(b.getKey().time).compareTo(a.getKey().time);
                    }
                });
                long time = call.num("time");
                JsonArray likes = new JsonArray();
                long last = time;
                for (Map.Entry<Feed.Like, Feed.Entry> like : all) {
                    if (likes.size() < Pages.size(call) && (time <= 0 || like.getKey().time < time)) {
                        JsonObject item = new JsonObject();
                        item.addProperty("createTime", like.getKey().time);
                        item.add("user", userBean(server, call.uid(), like.getKey().uid));
                        item.add("post", dynamicBean(server, call.uid(), like.getValue()));
                        likes.add(item);
                        last = like.getKey().time;
                    }
                }
                return Answer.ok(Pages.pageBean(all.size(), last, "likes", likes));
            }
        });

        server.route("/user/getMyReviewList", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                // comments on the user's posts and replies to the user's comments, newest first;
                // time is the last one sent
                Map<Comment, JsonObject> beans = commentsTo(server, call.uid(), (int) call.num("type"));
                List<Comment> all = new ArrayList<Comment>(beans.keySet());
                Collections.sort(all, new Comparator<Comment>() {
                    @Override
                    public int compare(Comment a, Comment b) {
                        return Long.valueOf(b.time).compareTo(a.time);
                    }
                });
                List<Comment> page = Comment.older(all, call.num("time"), Pages.size(call));
                JsonArray list = new JsonArray();
                for (Comment comment : page) {
                    list.add(beans.get(comment));
                }
                return Answer.ok(Pages.pageBean(all.size(), Comment.lastTime(page, call.num("time")), "reviewList", list));
            }
        });

        server.route("/common/post/deletePost", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Feed.Entry entry = target(feed, call);
                Answer.check(entry.uid == call.uid(), NO_DELETE_SHARE_PERMISSION, "");
                feed.remove(entry);
                return Answer.ok();
            }
        });

        server.route("/recommend/stars", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Long> stars = stars(social);
                stars.remove(Long.valueOf(call.uid()));
                JsonArray users = new JsonArray();
                for (Long uid : Pages.byNumber(stars, call.num("pageNum"), Pages.size(call))) {
                    users.add(userBean(server, call.uid(), uid));
                }
                return Answer.ok(Pages.pageBean(stars.size(), 0, "users", users));
            }
        });

        server.route("/recommend/attentions", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                return Answer.ok(attentions(server, call.uid()));
            }
        });

        server.route("/section/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Feed.Section> sections = feed.sections();
                JsonArray list = new JsonArray();
                for (Feed.Section section : Pages.byNumber(sections, call.num("pageNum"), Pages.size(call))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("sectionId", section.id);
                    item.addProperty("title", section.title);
                    item.addProperty("summary", section.summary);
                    item.addProperty("image", section.image);
                    item.addProperty("pageViews", section.pageViews);
                    list.add(item);
                }
                return Answer.ok(Pages.pageBean(sections.size(), 0, "sections", list));
            }
        });

        server.route("/section/detail", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Feed.Section section = Answer.found(feed.section(call.num("sectionId")), Answer.PARAMS_EXCEPTION, "no such section");
                section.pageViews++;
                JsonArray mods = new JsonArray();
                for (Feed.Mod mod : feed.modsOf(section)) {
                    JsonObject item = new JsonObject();
                    item.add("dynamics", dynamicBeans(server, call.uid(), feed.entriesOf(mod)));
                    item.addProperty("modName", mod.name);
                    item.addProperty("modId", mod.id);
                    mods.add(item);
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("coverImage", section.coverImage);
                bean.addProperty("summary", section.summary);
                bean.addProperty("sectionId", section.id);
                bean.addProperty("title", section.title);
                bean.add("mods", mods);
                bean.add("ads", new JsonArray());
                return Answer.ok(bean);
            }
        });

        server.route("/system/getAdvertising", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JsonArray ads = new JsonArray();
                for (JsonObject ad : feed.adsFor((int) call.num("type"))) {
                    ads.add(ad);
                }
                return Answer.ok(Pages.bean("ads", ads));
            }
        });
        registerShares(server, feed);
    }

    /** A share's page and its reviews, sharing out, and the popularity ranking of shares. */
    static void registerShares(final ReplacementServer server, final Feed feed) {
        server.route("/system/share/callback", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Answer.check(call.num("targetId") > 0, Answer.PARAMS_EXCEPTION, "target missing");
                feed.sharedOut(call.num("type") + ":" + call.num("targetId"));
                return Answer.ok();
            }
        });

        server.route("/share/info", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Feed.Entry entry = share(feed, call);
                JsonObject bean = postBean(server, call.uid(), entry);
                JsonArray reviews = new JsonArray();
                for (Feed.Review review : Pages.byNumber(feed.reviewsOf(entry), 1, REVIEWS_SHOWN)) {
                    reviews.add(shareReviewBean(server, call.uid(), review));
                }
                bean.add("reviews", reviews);
                return Answer.ok(bean);
            }
        });

        server.route("/share/reviews_1_2", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // oldest first: the screen appends a new review at the end
                List<Feed.Review> all = feed.reviewsOf(share(feed, call));
                JsonArray list = new JsonArray();
                for (Feed.Review review : Pages.byNumber(all, call.num("pageNum"), Pages.size(call))) {
                    list.add(shareReviewBean(server, call.uid(), review));
                }
                return Answer.ok(Pages.pageBean(all.size(), 0, "reviews", list));
            }
        });

        server.route("/share/review", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Feed.Entry entry = share(feed, call);
                Answer.check(!call.str("content").trim().isEmpty(), Answer.PARAMS_EXCEPTION, "content missing");
                Feed.Review review = feed.addReview(entry, call.uid(), (int) call.num("type"), call.num("atUid"),
                        call.str("content"), new JsonArray(), 0);
                commented(server, review, answered(review, entry.uid), review.atUid > 0);
                return Answer.ok(LoginEndpoints.idBean(review.id));
            }
        });

        server.route("/share/delReview", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                return deleteReview(feed, Feed.TYPE_SHARE, call);
            }
        });

        server.route("/dynamic/recommend/dayRankList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long day = Pages.dayStart(call.num("time") > 0 ? call.num("time") : System.currentTimeMillis());
                JsonArray dynamics = dynamicBeans(server, call.uid(), Pages.byNumber(rankOfDay(feed, day), 1, RANK_DAY_SIZE));
                return Answer.ok(Pages.pageBean(dynamics.size(), day, "dynamics", dynamics));
            }
        });

        server.route("/dynamic/recommend/historyRankList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // days up to today that had liked shares, newest day first; time is the last day sent
                long before = call.num("time") > 0 ? call.num("time") : Pages.dayStart(System.currentTimeMillis()) + DAY;
                List<Long> days = new ArrayList<Long>();
                for (Feed.Entry entry : feed.newestFirst()) {
                    long day = Pages.dayStart(entry.createTime);
                    if (entry.dynamicType == Feed.TYPE_SHARE && day < before && !days.contains(day)
                            && feed.likeCount(entry) > 0) {
                        days.add(day);
                    }
                }
                Collections.sort(days, Collections.<Long>reverseOrder());
                JsonArray ranks = new JsonArray();
                long last = before;
                for (Long day : Pages.byNumber(days, 1, Pages.size(call))) {
                    JsonObject rank = new JsonObject();
                    rank.addProperty("date", day);
                    rank.add("dynamics", dynamicBeans(server, call.uid(), Pages.byNumber(rankOfDay(feed, day), 1, RANK_HISTORY_PER_DAY)));
                    ranks.add(rank);
                    last = day;
                }
                return Answer.ok(Pages.pageBean(days.size(), last, "ranks", ranks));
            }
        });
    }

    /** uid likes a post (as /common/post/doLike does); the owner gets a like counter while online. */
    public static void like(ReplacementServer server, long uid, Feed.Entry entry) {
        if (Feed.of(server).like(entry, uid) && entry.uid != uid) {
            // socket 81015, the counter of new likes
            Accounts.User liker = server.accounts().user(uid);
            JsonObject notice = new JsonObject();
            notice.addProperty("num", 1);
            notice.addProperty("createTime", System.currentTimeMillis());
            notice.addProperty("content", (liker == null ? "" : liker.nickName) + " liked your post");
            MessageSocket.notice(server, entry.uid, MessageSocket.LIKE_COUNT, notice);
        }
    }

    /** The user a comment reaches: the one it answers, else the owner of what it is on. */
    static long answered(Comment comment, long owner) {
        return comment.atUid > 0 ? comment.atUid : owner;
    }

    /** A comment or a reply reaches toUid (never its own author): a comment counter while online. */
    static void commented(ReplacementServer server, Comment comment, long toUid, boolean reply) {
        if (toUid != comment.uid) {
            // socket 81014, the counter of new comments
            Accounts.User author = server.accounts().user(comment.uid);
            JsonObject notice = new JsonObject();
            notice.addProperty("num", 1);
            notice.addProperty("createTime", comment.time);
            notice.addProperty("content", (author == null ? "" : author.nickName)
                    + (reply ? " replied to your comment" : " commented on your post"));
            MessageSocket.notice(server, toUid, MessageSocket.COMMENT_COUNT, notice);
        }
    }

    /**
     * The UserCommentBeans of the comments that reached uid, of a category (0 all, 1 shares,
     * 2 adoption posts, 3 mate posts, 4 circle posts, 5 help questions, 6 news, 7 events), each by
     * the comment it shows.
     */
    static Map<Comment, JsonObject> commentsTo(ReplacementServer server, long uid, int category) {
        Feed feed = Feed.of(server);
        Map<Comment, JsonObject> beans = new HashMap<Comment, JsonObject>();
        if (category == INBOX_ALL || category == INBOX_SHARES) {
            for (Feed.Entry entry : feed.newestFirst()) {
                if (entry.dynamicType != Feed.TYPE_SHARE) {
                    continue;
                }
                for (Feed.Review review : feed.reviewsOf(entry)) {
                    if (review.uid != uid && answered(review, entry.uid) == uid) {
                        // UserShareReviewBean
                        JsonObject target = new JsonObject();
                        target.addProperty("reviewType", review.type);
                        target.addProperty("reviewId", review.id);
                        target.addProperty("shareId", entry.id);
                        target.add("shareType", entry.body.get("type"));
                        target.addProperty("content", review.content);
                        target.addProperty("createTime", review.time);
                        target.add("shareContent", entry.body.get("content"));
                        target.addProperty("url", PetEndpoints.firstImage(entry));
                        target.add("attachment", entry.body.get("attachment"));
                        beans.put(review, commentBean(server, uid, INBOX_SHARES, review, target));
                    }
                }
            }
        }
        if (category == INBOX_ALL || category == INBOX_POSTS) {
            CircleEndpoints.commentsTo(server, uid, beans);
        }
        AdoptMateEndpoints.commentsTo(server, uid, category, beans);
        HelpEndpoints.commentsTo(server, uid, category, beans);
        NewsEndpoints.commentsTo(server, uid, category, beans);
        return beans;
    }

    /** UserCommentBean: the category, the comment's author and what the category's bean reads. */
    static JsonObject commentBean(ReplacementServer server, long viewer, int category, Comment comment, JsonObject target) {
        JsonObject bean = new JsonObject();
        bean.addProperty("type", category);
        bean.add("user", userBean(server, viewer, comment.uid));
        bean.add("targetObject", target);
        return bean;
    }

    /** The post named by dynamicType and targetId. */
    static Feed.Entry target(Feed feed, Call call) {
        return Answer.found(feed.find((int) call.num("dynamicType"), call.num("targetId")),
                call.num("dynamicType") == Feed.TYPE_POST ? NOT_FIND_MOMENT_POST : NOT_FIND_SHARE, "");
    }

    /** The share named by shareId. */
    static Feed.Entry share(Feed feed, Call call) {
        return Answer.found(feed.find(Feed.TYPE_SHARE, call.num("shareId")), NOT_FIND_SHARE, "");
    }

    /** The body fields a published share and circle post both take from the call. */
    static JsonObject body(Call call, int type, JsonArray images) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.add("imageUrls", images);
        body.addProperty("content", call.str("content"));
        body.addProperty("address", call.str("address"));
        body.addProperty("lat", call.num("lat"));
        body.addProperty("lng", call.num("lng"));
        body.addProperty("openType", 0);
        body.addProperty("redirectUrl", "");
        if (call.num("petId") > 0) {
            JsonObject pet = new JsonObject();
            pet.addProperty("id", call.num("petId"));
            pet.addProperty("uid", call.uid());
            body.add("pet", pet);
        }
        return body;
    }

    /** The posts chosen after maxTime (the client holds those chosen before), last chosen first, at most CHOICE_MAX. */
    static List<Feed.Entry> chosenAfter(List<Feed.Entry> posts, long maxTime) {
        List<Feed.Entry> chosen = new ArrayList<Feed.Entry>();
        for (Feed.Entry entry : posts) {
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
        return Pages.byNumber(chosen, 1, CHOICE_MAX);
    }

    /** A review of a share or circle post goes; its author or the post's owner may delete it. */
    static Answer deleteReview(Feed feed, int dynamicType, Call call) {
        Feed.Review review = Answer.found(feed.review(dynamicType, call.num("reviewId")), Answer.PARAMS_EXCEPTION, "no such review");
        Feed.Entry entry = feed.find(dynamicType, review.targetId);
        Answer.check(review.uid == call.uid() || (entry != null && entry.uid == call.uid()), NO_DELETE_SHARE_PERMISSION, "");
        feed.removeReview(review);
        return Answer.ok();
    }

    /** Adds a comment's author and, when it answers one, the user it answers, as viewer sees them. */
    static void addUsers(ReplacementServer server, long viewer, JsonObject bean, Comment comment) {
        bean.add("user", userBean(server, viewer, comment.uid));
        if (comment.atUid > 0) {
            bean.add("atUser", userBean(server, viewer, comment.atUid));
        }
    }

    /** ShareReviewBean. */
    static JsonObject shareReviewBean(ReplacementServer server, long viewer, Feed.Review review) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", review.id);
        bean.addProperty("type", review.type);
        addUsers(server, viewer, bean, review);
        bean.addProperty("createTime", review.time);
        bean.addProperty("content", review.content);
        return bean;
    }

    /** The liked shares made on a day, most likes first. */
    static List<Feed.Entry> rankOfDay(Feed feed, long day) {
        List<Feed.Entry> shares = new ArrayList<Feed.Entry>();
        for (Feed.Entry entry : feed.newestFirst()) {
            if (entry.dynamicType == Feed.TYPE_SHARE && entry.createTime >= day && entry.createTime < day + DAY) {
                shares.add(entry);
            }
        }
        return mostLiked(feed, shares);
    }

    /** The DynamicBeans of posts as viewer sees them. */
    static JsonArray dynamicBeans(ReplacementServer server, long viewer, List<Feed.Entry> posts) {
        JsonArray dynamics = new JsonArray();
        for (Feed.Entry entry : posts) {
            dynamics.add(dynamicBean(server, viewer, entry));
        }
        return dynamics;
    }

    /** Entries older than time (all when time is 0), at most pageSize, from a newest-first list. */
    static List<Feed.Entry> olderThan(List<Feed.Entry> newestFirst, long time, int pageSize) {
        List<Feed.Entry> page = new ArrayList<Feed.Entry>();
        for (Feed.Entry entry : newestFirst) {
            if (page.size() >= pageSize) {
                break;
            }
            if (time <= 0 || entry.createTime < time) {
                page.add(entry);
            }
        }
        return page;
    }

    /** DynamicGetBean of a time-cursor list (params time, pageSize). */
    static JsonObject timePage(ReplacementServer server, Call call, List<Feed.Entry> newestFirst) {
        long time = call.num("time");
        return dynamicPage(server, call.uid(), olderThan(newestFirst, time, Pages.size(call)), newestFirst.size(), time);
    }

    /** DynamicGetBean of a page-number list (params pageNum, pageSize). */
    static JsonObject numberPage(ReplacementServer server, Call call, List<Feed.Entry> list) {
        return dynamicPage(server, call.uid(), Pages.byNumber(list, call.num("pageNum"), Pages.size(call)), list.size(), 0);
    }

    /** DynamicGetBean: the page's posts; time is the cursor for the next page. */
    static JsonObject dynamicPage(ReplacementServer server, long viewer, List<Feed.Entry> page, int count, long time) {
        JsonObject bean = Pages.pageBean(count, page.isEmpty() ? time : page.get(page.size() - 1).createTime,
                "dynamics", dynamicBeans(server, viewer, page));
        bean.addProperty("unreadNum", 0);
        bean.addProperty("isAttention", 0);
        bean.add("posts", new JsonArray());
        bean.add("ads", new JsonArray());
        return bean;
    }

    /** Liked posts, most likes first, newer first among equals. */
    static List<Feed.Entry> mostLiked(final Feed feed, List<Feed.Entry> newestFirst) {
        List<Feed.Entry> liked = new ArrayList<Feed.Entry>();
        for (Feed.Entry entry : newestFirst) {
            if (feed.likeCount(entry) > 0) {
                liked.add(entry);
            }
        }
        // a stable sort keeps the newest first among equal counts
        Collections.sort(liked, new Comparator<Feed.Entry>() {
            @Override
            public int compare(Feed.Entry a, Feed.Entry b) {
                return feed.likeCount(b) - feed.likeCount(a);
            }
        });
        return liked;
    }

    /** Users with fans, most fans first: the stars. */
    static List<Long> stars(final Social social) {
        List<Long> stars = social.followedUsers();
        Collections.sort(stars, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                int byFans = social.fanCount(b) - social.fanCount(a);
                return byFans != 0 ? byFans : a.compareTo(b);
            }
        });
        return stars;
    }

    /**
     * AttentionsBean: authors the viewer does not follow yet, those followed by more of the
     * viewer's follows first, then those with more fans; the reason says which applies.
     */
    static JsonObject attentions(ReplacementServer server, final long viewer) {
        Feed feed = Feed.of(server);
        final Social social = Social.of(server);
        List<Long> authors = new ArrayList<Long>();
        for (Feed.Entry entry : feed.newestFirst()) {
            if (entry.uid != viewer && !authors.contains(entry.uid) && !social.follows(viewer, entry.uid)) {
                authors.add(entry.uid);
            }
        }
        final Map<Long, Integer> common = new HashMap<Long, Integer>();
        List<Long> mine = social.followingOf(viewer);
        for (Long author : authors) {
            int n = 0;
            for (Long followed : mine) {
                if (social.follows(followed, author)) {
                    n++;
                }
            }
            common.put(author, n);
        }
        Collections.sort(authors, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                int byCommon = common.get(b) - common.get(a);
                return byCommon != 0 ? byCommon : social.fanCount(b) - social.fanCount(a);
            }
        });
        JsonArray list = new JsonArray();
        for (Long author : authors) {
            if (list.size() >= ATTENTIONS_MAX) {
                break;
            }
            int n = common.get(author);
            int fans = social.fanCount(author);
            JsonObject item = new JsonObject();
            item.addProperty("content", n > 0 ? "Followed by " + n + " you follow"
                    : fans > 0 ? fans + (fans == 1 ? " fan" : " fans") : "Shares lately");
            item.add("user", userBean(server, viewer, author));
            list.add(item);
        }
        return Pages.bean("attentions", list);
    }

    /** UserBean of uid as viewer sees it (relation from the follow graph). */
    public static JsonObject userBean(ReplacementServer server, long viewer, long uid) {
        Accounts.User user = server.accounts().user(uid);
        JsonObject bean;
        if (user != null) {
            bean = LoginEndpoints.userBean(user);
            bean.addProperty("professionalType", ProfessionalEndpoints.professionalType(server, uid));
        } else {
            bean = new JsonObject();
            bean.addProperty("uid", uid);
            bean.addProperty("nickName", "");
            bean.addProperty("icon", "");
            bean.add("pets", new JsonArray());
        }
        bean.addProperty("relation", Social.of(server).relation(viewer, uid));
        return bean;
    }

    /** DynamicBean of a post: the ShareBean or MomentPostBean as its object. */
    public static JsonObject dynamicBean(ReplacementServer server, long viewer, Feed.Entry entry) {
        JsonObject bean = new JsonObject();
        bean.addProperty("dynamicType", entry.dynamicType);
        bean.addProperty("choiceTime", entry.choiceTime);
        bean.addProperty("source", "");
        bean.addProperty("distance", 0);
        bean.addProperty("targetId", entry.id);
        bean.addProperty("createTime", entry.createTime);
        // a circle post with its circle or topics, as the circle lists send it
        bean.add("object", entry.dynamicType == Feed.TYPE_POST ? CircleEndpoints.postBean(server, viewer, entry)
                : postBean(server, viewer, entry));
        return bean;
    }

    /** The ShareBean (type 1) or MomentPostBean (type 2) of a post as viewer sees it. */
    public static JsonObject postBean(ReplacementServer server, long viewer, Feed.Entry entry) {
        Feed feed = Feed.of(server);
        JsonObject bean = entry.body.deepCopy();
        bean.addProperty("id", entry.id);
        bean.addProperty("createTime", entry.createTime);
        bean.add("user", userBean(server, viewer, entry.uid));
        Pets.Pet pet = entry.petId > 0 ? Pets.of(server).pet(entry.petId) : null;
        if (pet != null) {
            // the post's pet as it is now: name, gender, icon and breed for the post's title
            bean.add("pet", PetEndpoints.petBean(server, pet));
        }
        JsonArray likes = new JsonArray();
        for (Feed.Like like : feed.likesOf(entry)) {
            if (likes.size() >= LIKES_SHOWN) {
                break;
            }
            likes.add(userBean(server, viewer, like.uid));
        }
        bean.add("likes", likes);
        bean.addProperty("likeNum", feed.likeCount(entry));
        bean.addProperty("isLike", viewer > 0 && feed.likes(entry, viewer) ? 1 : 0);
        if (entry.dynamicType == Feed.TYPE_SHARE) {
            bean.addProperty("reviewNum", entry.reviewNum);
            bean.addProperty("recommend", entry.choiceTime > 0 ? 1 : 0);
            if (!bean.has("reviews")) {
                bean.add("reviews", new JsonArray());
            }
        } else {
            bean.addProperty("reviewCount", entry.reviewNum);
        }
        return bean;
    }
}
