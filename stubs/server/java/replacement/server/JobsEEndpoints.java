package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Replacement server (not the app's code): raising articles and training courses (jobs J38, J39):
 * /raise/article/{detail,costCoin}, /raise/train/{learned,topicList} (the Raise tab's lists,
 * topics and comments are in RaiseEndpoints); events with votes and
 * comments (J42): /activity/{detail_3_0,support,review,reviewList,likeReview,unlikeReview}; news
 * videos with comments and search (J41): /news/{videoInfo,videoPlay,reviewList,reviewReplyList,
 * review,reply,likeReview,unlikeReview,search,recommend}. The server holds no articles, topics,
 * events or news of its own: they are put in through content(server). A paid
 * lesson (costCoin above 0) is unlocked for a user only by coins taken from that user's wallet;
 * short of coins the answer is 8001. A user votes once per event, and not after it ended.
 */
public class JobsEEndpoints {

    /** RaiseArticleBean.categoryId of a raising article, a knowledge card and a training lesson. */
    public static final int CATEGORY_ARTICLE = 1;
    public static final int CATEGORY_KNOWLEDGE = 2;
    public static final int CATEGORY_TRAIN = 3;
    /** Collect type the client sends for raising articles. */
    static final int COLLECT_ARTICLE = 8;
    /** Collect type the client sends for news. */
    static final int COLLECT_NEWS = 4;
    /** Statement line of coins spent on a lesson. */
    static final int TASK_PAID_LESSON = 105;

    /** One raising article or training lesson. */
    public static class Article {
        public final long id;
        public final int categoryId;
        public final String title;
        public final String body;
        public final int costCoin;
        /** Training tag and topic the lesson is listed under (train lessons only). */
        public String tagName = "";
        public String topicName = "";
        public int pageViews;
        public String summary = "";
        /** The race a knowledge card is about (KnowledgeCardBean.targetId). */
        public long raceId;
        public long createTime;
        /** Comments, newest first. */
        public final List<Review> reviews = new ArrayList<Review>();

        Article(long id, int categoryId, String title, String body, int costCoin) {
            this.id = id;
            this.categoryId = categoryId;
            this.title = title;
            this.body = body;
            this.costCoin = costCoin;
        }
    }

    /** One item of an event that can be voted for. */
    public static class Item {
        public final long id;
        public final String content;
        public int count;

        Item(long id, String content) {
            this.id = id;
            this.content = content;
        }
    }

    /** One comment on an event. */
    public static class Review {
        public final long id;
        public final long uid;
        public final String content;
        public final long time;
        /** The item the author voted for when writing it (0 for none). */
        public final long supported;
        public final Set<Long> likes = new HashSet<Long>();
        /** Replies under an article's comment, oldest first, and the user a reply answers. */
        public final List<Review> replies = new ArrayList<Review>();
        public long atUid;

        Review(long id, long uid, String content, long time, long supported) {
            this.id = id;
            this.uid = uid;
            this.content = content;
            this.time = time;
            this.supported = supported;
        }
    }

    /** One event (activity): text, vote or debate. */
    public static class Party {
        public final long id;
        public final int type;
        public final String title;
        public final String body;
        /** 1 once the event ended. */
        public int status;
        public final List<Item> items = new ArrayList<Item>();
        /** uid to the item voted for. */
        public final Map<Long, Long> votes = new LinkedHashMap<Long, Long>();
        /** Newest first. */
        public final List<Review> reviews = new ArrayList<Review>();

        Party(long id, int type, String title, String body) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.body = body;
        }

        public Item item(long itemId) {
            for (Item item : items) {
                if (item.id == itemId) {
                    return item;
                }
            }
            return null;
        }
    }

    /** One raising topic: its articles in named modules, in the order they were put in. */
    public static class RaiseTopic {
        public final long id;
        public final String title;
        public final String summary;
        public final Map<String, List<Article>> mods = new LinkedHashMap<String, List<Article>>();

        RaiseTopic(long id, String title, String summary) {
            this.id = id;
            this.title = title;
            this.summary = summary;
        }
    }

    /** One news item (a video when videoUrl is set). */
    public static class News {
        public final long id;
        public final String title;
        public final String summary;
        public final String videoUrl;
        public final long createTime;
        public int playTimes;
        /** Newest first. */
        public final List<Review> reviews = new ArrayList<Review>();

        News(long id, String title, String summary, String videoUrl, long createTime) {
            this.id = id;
            this.title = title;
            this.summary = summary;
            this.videoUrl = videoUrl;
            this.createTime = createTime;
        }
    }

    /** What the server holds for these jobs. */
    public static class Content {
        private final Map<Long, News> news = new LinkedHashMap<Long, News>();
        private long nextNewsId = 1;
        private final Map<Long, Party> parties = new LinkedHashMap<Long, Party>();
        private long nextPartyId = 1;
        private long nextItemId = 1;
        private long nextReviewId = 1;
        private long lastTime;
        private final Map<Long, Article> articles = new LinkedHashMap<Long, Article>();
        /** "uid:articleId" of lessons a user paid for, and of lessons a user finished. */
        private final Set<String> paid = new HashSet<String>();
        private final Set<String> learned = new HashSet<String>();
        private long nextArticleId = 1;
        /** Article tags by name, ids in the order the names were first used. */
        private final Map<String, Long> tags = new LinkedHashMap<String, Long>();
        private final Map<Long, RaiseTopic> topics = new LinkedHashMap<Long, RaiseTopic>();
        private long nextTopicId = 1;

        public synchronized Article addArticle(int categoryId, String title, String body, int costCoin) {
            Article article = new Article(nextArticleId++, categoryId, title, body, costCoin);
            article.createTime = tick();
            articles.put(article.id, article);
            return article;
        }

        public synchronized long tagId(String tagName) {
            Long id = tags.get(tagName);
            if (id == null) {
                id = (long) tags.size() + 1;
                tags.put(tagName, id);
            }
            return id;
        }

        public synchronized RaiseTopic addTopic(String title, String summary) {
            RaiseTopic topic = new RaiseTopic(nextTopicId++, title, summary);
            topics.put(topic.id, topic);
            return topic;
        }

        /** Puts an article in a module of a topic. */
        public synchronized void addToTopic(RaiseTopic topic, String mod, Article article) {
            List<Article> list = topic.mods.get(mod);
            if (list == null) {
                list = new ArrayList<Article>();
                topic.mods.put(mod, list);
            }
            list.add(article);
        }

        public synchronized RaiseTopic topic(long id) {
            return topics.get(id);
        }

        /** Topics newest first. */
        public synchronized List<RaiseTopic> topics() {
            List<RaiseTopic> list = new ArrayList<RaiseTopic>(topics.values());
            java.util.Collections.reverse(list);
            return list;
        }

        /** Adds a comment by uid to an article. */
        public synchronized Review addReview(Article article, long uid, String text) {
            Review review = newReview(uid, text, 0);
            article.reviews.add(0, review);
            return review;
        }

        /** Adds a reply by uid under an article's comment, answering atUid (0 for the comment's author). */
        public synchronized Review addReply(Review review, long uid, long atUid, String text) {
            Review reply = newReview(uid, text, 0);
            reply.atUid = atUid;
            review.replies.add(reply);
            return reply;
        }

        /** An article's comment by its id, or null. */
        public synchronized Review articleReview(long reviewId) {
            for (Article article : articles.values()) {
                for (Review review : article.reviews) {
                    if (review.id == reviewId) {
                        return review;
                    }
                }
            }
            return null;
        }

        public synchronized Article article(long id) {
            return articles.get(id);
        }

        public synchronized List<Article> articles(int categoryId) {
            List<Article> list = new ArrayList<Article>();
            for (Article article : articles.values()) {
                if (categoryId <= 0 || article.categoryId == categoryId) {
                    list.add(article);
                }
            }
            return list;
        }

        public synchronized boolean hasPaid(long uid, long articleId) {
            return paid.contains(uid + ":" + articleId);
        }

        synchronized void setPaid(long uid, long articleId) {
            paid.add(uid + ":" + articleId);
        }

        public synchronized boolean hasLearned(long uid, long articleId) {
            return learned.contains(uid + ":" + articleId);
        }

        synchronized void setLearned(long uid, long articleId) {
            learned.add(uid + ":" + articleId);
        }

        /** An event with items to vote for (none for a text event). */
        public synchronized Party addParty(int type, String title, String body, String... items) {
            Party party = new Party(nextPartyId++, type, title, body);
            for (String item : items) {
                party.items.add(new Item(nextItemId++, item));
            }
            parties.put(party.id, party);
            return party;
        }

        public synchronized Party party(long id) {
            return parties.get(id);
        }

        public synchronized News addNews(String title, String summary, String videoUrl) {
            News item = new News(nextNewsId++, title, summary, videoUrl, tick());
            news.put(item.id, item);
            return item;
        }

        public synchronized News news(long id) {
            return news.get(id);
        }

        /** News newest first. */
        public synchronized List<News> allNews() {
            List<News> list = new ArrayList<News>(news.values());
            java.util.Collections.reverse(list);
            return list;
        }

        /** Adds a comment by uid to a news item. */
        public synchronized Review addReview(News item, long uid, String text) {
            Review review = newReview(uid, text, 0);
            item.reviews.add(0, review);
            return review;
        }

        /** Adds a comment by uid, marked with the item uid voted for. */
        public synchronized Review addReview(Party party, long uid, String text) {
            Long voted = party.votes.get(uid);
            Review review = newReview(uid, text, voted == null ? 0 : voted);
            party.reviews.add(0, review);
            return review;
        }

        /** A time after every earlier one of this content, so new items sort first. */
        private long tick() {
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            return lastTime;
        }

        /** A new comment or reply by uid, stamped now, marked with the item uid voted for (0 for none). */
        private Review newReview(long uid, String text, long votedItemId) {
            return new Review(nextReviewId++, uid, text, tick(), votedItemId);
        }
    }

    private static final Map<ReplacementServer, Content> CONTENTS = new WeakHashMap<ReplacementServer, Content>();

    private JobsEEndpoints() {
    }

    public static Content content(ReplacementServer server) {
        synchronized (CONTENTS) {
            Content content = CONTENTS.get(server);
            if (content == null) {
                content = new Content();
                CONTENTS.put(server, content);
            }
            return content;
        }
    }

    static void register(final ReplacementServer server) {
        final Content content = content(server);
        final Wallet wallet = Wallet.of(server);
        final Social social = Social.of(server);
        registerParties(server, content);
        registerNews(server, content);

        server.route("/raise/article/detail", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Article article = content.article(call.num("articleId"));
                if (article == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such article");
                }
                synchronized (content) {
                    article.pageViews++;
                }
                return Answer.ok(articleBean(content, social, call.uid(), article));
            }
        });

        server.route("/raise/article/costCoin", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Article article = content.article(call.num("articleId"));
                if (article == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such article");
                }
                synchronized (content) {
                    if (article.costCoin <= 0 || content.hasPaid(call.uid(), article.id)) {
                        // free, or paid before: nothing more is taken
                        return Answer.ok();
                    }
                    if (!wallet.take(call.uid(), Wallet.CURRENCY_COIN, article.costCoin, TASK_PAID_LESSON, article.title)) {
                        return Answer.error(Wallet.COIN_NOT_ENOUGH, "Not enough coins");
                    }
                    content.setPaid(call.uid(), article.id);
                }
                return Answer.ok();
            }
        });

        server.route("/raise/train/learned", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Article article = content.article(call.num("articleId"));
                if (article == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such article");
                }
                if (article.costCoin > 0 && !content.hasPaid(call.uid(), article.id)) {
                    return Answer.error(Wallet.COIN_NOT_ENOUGH, "Not paid");
                }
                content.setLearned(call.uid(), article.id);
                return Answer.ok();
            }
        });

        server.route("/raise/train/topicList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // lessons grouped by tag, then by topic, in the order they were put in
                Map<String, Map<String, JsonArray>> tags = new LinkedHashMap<String, Map<String, JsonArray>>();
                for (Article article : content.articles(CATEGORY_TRAIN)) {
                    Map<String, JsonArray> topics = tags.get(article.tagName);
                    if (topics == null) {
                        topics = new LinkedHashMap<String, JsonArray>();
                        tags.put(article.tagName, topics);
                    }
                    JsonArray lessons = topics.get(article.topicName);
                    if (lessons == null) {
                        lessons = new JsonArray();
                        topics.put(article.topicName, lessons);
                    }
                    lessons.add(articleBean(content, social, call.uid(), article));
                }
                JsonArray tagList = new JsonArray();
                long tagId = 1;
                long topicId = 1;
                for (Map.Entry<String, Map<String, JsonArray>> tag : tags.entrySet()) {
                    JsonArray topicList = new JsonArray();
                    for (Map.Entry<String, JsonArray> topic : tag.getValue().entrySet()) {
                        JsonObject topicBean = new JsonObject();
                        topicBean.addProperty("topicId", topicId++);
                        topicBean.addProperty("topicName", topic.getKey());
                        topicBean.add("articles", topic.getValue());
                        topicList.add(topicBean);
                    }
                    JsonObject tagBean = new JsonObject();
                    tagBean.addProperty("tagId", tagId++);
                    tagBean.addProperty("tagName", tag.getKey());
                    tagBean.add("topics", topicList);
                    tagList.add(tagBean);
                }
                JsonObject bean = new JsonObject();
                bean.add("tags", tagList);
                return Answer.ok(bean);
            }
        });
    }

    static void registerParties(final ReplacementServer server, final Content content) {
        server.route("/activity/detail_3_0", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Party party = content.party(call.num("activityId"));
                if (party == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such activity");
                }
                synchronized (content) {
                    JsonArray items = new JsonArray();
                    for (Item item : party.items) {
                        JsonObject bean = new JsonObject();
                        bean.addProperty("id", item.id);
                        bean.addProperty("content", item.content);
                        bean.addProperty("count", item.count);
                        bean.addProperty("itemType", 0);
                        items.add(bean);
                    }
                    Long voted = party.votes.get(call.uid());
                    JsonObject bean = new JsonObject();
                    bean.addProperty("id", party.id);
                    bean.addProperty("title", party.title);
                    bean.addProperty("body", party.body);
                    bean.addProperty("content", party.body);
                    bean.addProperty("icon", "");
                    bean.add("banners", new JsonArray());
                    bean.add("items", items);
                    bean.addProperty("supported", voted == null ? 0 : voted);
                    bean.addProperty("status", party.status);
                    return Answer.ok(bean);
                }
            }
        });

        server.route("/activity/support", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Party party = content.party(call.num("activityId"));
                if (party == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such activity");
                }
                synchronized (content) {
                    Item item = party.item(call.num("itemId"));
                    if (item == null) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "no such item");
                    }
                    if (party.status == 1) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "activity ended");
                    }
                    if (party.votes.containsKey(call.uid())) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "already voted");
                    }
                    party.votes.put(call.uid(), item.id);
                    item.count++;
                }
                return Answer.ok();
            }
        });

        server.route("/activity/review", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Party party = content.party(call.num("activityId"));
                String text = call.str("content").trim();
                if (party == null || text.isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, party == null ? "no such activity" : "content missing");
                }
                Review review = content.addReview(party, call.uid(), text);
                JsonObject bean = new JsonObject();
                synchronized (content) {
                    bean.addProperty("id", review.id);
                    // the floor: comments are numbered from the oldest, 1, 2, 3...
                    bean.addProperty("cell", party.reviews.size() - party.reviews.indexOf(review));
                }
                return Answer.ok(bean);
            }
        });

        server.route("/activity/reviewList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Party party = content.party(call.num("activityId"));
                if (party == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such activity");
                }
                // newest first; time is the last comment sent, the next page the older ones
                long time = call.num("time");
                int pageSize = FeedEndpoints.pageSize(call);
                JsonArray list = new JsonArray();
                long last = time;
                int count;
                synchronized (content) {
                    count = party.reviews.size();
                    int floor = count;
                    for (Review review : party.reviews) {
                        if (list.size() >= pageSize) {
                            break;
                        }
                        if (time <= 0 || review.time < time) {
                            list.add(reviewBean(server, call.uid(), review, floor));
                            last = review.time;
                        }
                        floor--;
                    }
                }
                JsonObject bean = Pages.pageBean(count, last);
                bean.add("hotReviews", new JsonArray());
                bean.add("reviewList", list);
                return Answer.ok(bean);
            }
        });

        Endpoint like = new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Party party = content.party(call.num("activityId"));
                if (party == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such activity");
                }
                synchronized (content) {
                    for (Review review : party.reviews) {
                        if (review.id == call.num("reviewId")) {
                            if (call.path.endsWith("/unlikeReview")) {
                                review.likes.remove(call.uid());
                            } else {
                                review.likes.add(call.uid());
                            }
                            return Answer.ok();
                        }
                    }
                }
                return Answer.error(Answer.PARAMS_EXCEPTION, "no such review");
            }
        };
        server.route("/activity/likeReview", like);
        server.route("/activity/unlikeReview", like);
    }

    static void registerNews(final ReplacementServer server, final Content content) {
        final Social social = Social.of(server);

        server.route("/news/videoInfo", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                News item = content.news(call.num("newsId"));
                if (item == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such news");
                }
                JsonObject bean = new JsonObject();
                synchronized (content) {
                    bean.addProperty("newsId", item.id);
                    bean.addProperty("title", item.title);
                    bean.addProperty("summary", item.summary);
                    bean.addProperty("icon", "");
                    bean.addProperty("htmlUrl", "");
                    bean.addProperty("reviewNum", item.reviews.size());
                    bean.addProperty("isCollect", call.uid() > 0 && social.isCollected(call.uid(), COLLECT_NEWS, item.id) ? 1 : 0);
                    bean.add("video", videoBean(item));
                }
                return Answer.ok(bean);
            }
        });

        server.route("/news/videoPlay", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                News item = content.news(call.num("newsId"));
                if (item == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such news");
                }
                JsonObject bean = new JsonObject();
                synchronized (content) {
                    bean.addProperty("count", ++item.playTimes);
                }
                return Answer.ok(bean);
            }
        });

        server.route("/news/reviewList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                News item = content.news(call.num("newsId"));
                if (item == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such news");
                }
                long time = call.num("time");
                int pageSize = FeedEndpoints.pageSize(call);
                JsonArray list = new JsonArray();
                synchronized (content) {
                    int floor = item.reviews.size();
                    for (Review review : item.reviews) {
                        if (list.size() >= pageSize) {
                            break;
                        }
                        if (time <= 0 || review.time < time) {
                            list.add(newsReviewBean(server, call.uid(), review, floor));
                        }
                        floor--;
                    }
                }
                JsonObject bean = new JsonObject();
                bean.add("reviewList", list);
                bean.add("hotReviewList", new JsonArray());
                return Answer.ok(bean);
            }
        });

        server.route("/news/reviewReplyList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // replies are kept as comments of their own; none hang under a comment
                JsonObject bean = new JsonObject();
                bean.add("replyList", new JsonArray());
                return Answer.ok(bean);
            }
        });

        Endpoint review = new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                News item = content.news(call.num("newsId"));
                String text = call.str("content").trim();
                if (item == null || text.isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, item == null ? "no such news" : "content missing");
                }
                Review added = content.addReview(item, call.uid(), text);
                JsonObject bean = new JsonObject();
                synchronized (content) {
                    bean.addProperty("id", added.id);
                    bean.addProperty("reviewId", added.id);
                    bean.addProperty("toReviewId", call.num("toReviewId") > 0 ? call.num("toReviewId") : call.num("reviewId"));
                    bean.addProperty("floor", item.reviews.size());
                }
                return Answer.ok(bean);
            }
        };
        server.route("/news/review", review);
        server.route("/news/reply", review);

        Endpoint like = new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                long reviewId = call.num("reviewId");
                synchronized (content) {
                    for (News item : content.allNews()) {
                        for (Review review : item.reviews) {
                            if (review.id == reviewId) {
                                if (call.path.endsWith("/unlikeReview")) {
                                    review.likes.remove(call.uid());
                                } else {
                                    review.likes.add(call.uid());
                                }
                                return Answer.ok();
                            }
                        }
                    }
                }
                return Answer.error(Answer.PARAMS_EXCEPTION, "no such review");
            }
        };
        server.route("/news/likeReview", like);
        server.route("/news/unlikeReview", like);

        server.route("/news/search", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                String word = call.str("keyWord").trim().toLowerCase(java.util.Locale.ROOT);
                List<News> found = new ArrayList<News>();
                for (News item : content.allNews()) {
                    if (!word.isEmpty() && (item.title.toLowerCase(java.util.Locale.ROOT).contains(word)
                            || item.summary.toLowerCase(java.util.Locale.ROOT).contains(word))) {
                        found.add(item);
                    }
                }
                return Answer.ok(newsList(content, FeedEndpoints.page(found, call.num("pageNum"), FeedEndpoints.pageSize(call))));
            }
        });

        server.route("/news/recommend", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // the other news, newest first
                List<News> others = new ArrayList<News>();
                for (News item : content.allNews()) {
                    if (item.id != call.num("newsId")) {
                        others.add(item);
                    }
                }
                return Answer.ok(newsList(content, FeedEndpoints.page(others, call.num("pageNum"), FeedEndpoints.pageSize(call))));
            }
        });
    }

    static JsonObject videoBean(News item) {
        JsonObject video = new JsonObject();
        video.addProperty("videoUrl", item.videoUrl);
        video.addProperty("videoThumb", "");
        video.addProperty("videoContent", item.summary);
        video.addProperty("videoTime", 0);
        video.addProperty("videoType", 0);
        video.addProperty("videoPlayTimes", item.playTimes);
        return video;
    }

    /** NewsCateNewsBean holding the given news (both lists carry them). */
    static JsonObject newsList(Content content, List<News> items) {
        JsonArray list = new JsonArray();
        synchronized (content) {
            for (News item : items) {
                JsonObject bean = new JsonObject();
                bean.addProperty("newsId", item.id);
                bean.addProperty("title", item.title);
                bean.addProperty("summary", item.summary);
                bean.addProperty("bigImage", "");
                bean.addProperty("createTime", item.createTime);
                bean.addProperty("categoryName", "");
                bean.add("images", new JsonArray());
                bean.addProperty("imagesNum", 0);
                // showType 3 opens the video screen
                bean.addProperty("showType", item.videoUrl.isEmpty() ? 1 : 3);
                bean.addProperty("showMode", 0);
                bean.addProperty("reviewNum", item.reviews.size());
                bean.addProperty("viewsNum", item.playTimes);
                bean.addProperty("authorName", "");
                bean.add("video", videoBean(item));
                bean.addProperty("htmlUrl", "");
                bean.addProperty("openType", 0);
                bean.addProperty("redirectUrl", "");
                list.add(bean);
            }
        }
        JsonObject bean = new JsonObject();
        bean.add("newsList", list);
        bean.add("recommendList", list);
        bean.add("subCategory", new JsonArray());
        bean.add("banners", new JsonArray());
        return bean;
    }

    /** NewsReviewBean as viewer sees it. */
    static JsonObject newsReviewBean(ReplacementServer server, long viewer, Review review, int floor) {
        JsonObject bean = new JsonObject();
        bean.addProperty("reviewId", review.id);
        bean.addProperty("content", review.content);
        bean.addProperty("reviewTime", review.time);
        bean.addProperty("floor", floor);
        bean.addProperty("likeNum", review.likes.size());
        bean.addProperty("isLiked", review.likes.contains(viewer) ? 1 : 2);
        bean.addProperty("tag", 0);
        bean.addProperty("replyCount", 0);
        bean.add("replyList", new JsonArray());
        bean.addProperty("toReviewId", 0);
        bean.add("user", PeopleEndpoints.userBean(server, viewer, review.uid));
        return bean;
    }

    /** PartyReviewBean as viewer sees it; cell is its floor. */
    static JsonObject reviewBean(ReplacementServer server, long viewer, Review review, int floor) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", review.id);
        bean.addProperty("content", review.content);
        bean.addProperty("reviewTime", review.time);
        bean.addProperty("supported", review.supported);
        bean.addProperty("likeCount", review.likes.size());
        bean.addProperty("isLike", review.likes.contains(viewer) ? 1 : 0);
        bean.addProperty("replyCount", 0);
        bean.add("replyList", new JsonArray());
        bean.addProperty("isHot", false);
        bean.addProperty("type", 0);
        bean.addProperty("cell", floor);
        bean.add("user", PeopleEndpoints.userBean(server, viewer, review.uid));
        return bean;
    }

    /** RaiseArticleBean as the caller sees it: isPay 1 once the caller paid for it. */
    static JsonObject articleBean(Content content, Social social, long uid, Article article) {
        JsonObject html = new JsonObject();
        html.addProperty("body", article.body);
        html.add("images", new JsonArray());
        html.add("videos", new JsonArray());
        JsonObject bean = new JsonObject();
        bean.addProperty("articleId", article.id);
        bean.addProperty("title", article.title);
        bean.addProperty("coverImage", "");
        bean.addProperty("image", "");
        bean.addProperty("starLevel", 0);
        bean.addProperty("categoryId", article.categoryId);
        bean.addProperty("categoryName", "");
        bean.add("htmlContent", html);
        bean.addProperty("summary", article.summary);
        bean.addProperty("authorName", "");
        bean.addProperty("redirectUrl", "");
        bean.addProperty("reviewNum", article.reviews.size());
        bean.addProperty("pageViews", article.pageViews);
        bean.addProperty("isCollect", uid > 0 && social.isCollected(uid, COLLECT_ARTICLE, article.id) ? 1 : 0);
        bean.addProperty("openType", 0);
        bean.addProperty("isPay", uid > 0 && content.hasPaid(uid, article.id) ? 1 : 0);
        bean.addProperty("costCoin", article.costCoin);
        bean.addProperty("isLearned", uid > 0 && content.hasLearned(uid, article.id) ? 1 : 0);
        return bean;
    }
}
