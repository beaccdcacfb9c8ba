package replacement.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Replacement server (not the app's code): the editorial content the server holds: raising
 * articles, knowledge cards and training lessons, raising topics, events (the app's parties)
 * with their items and votes, and news, each with its comments (a news or event reply is a
 * comment that names the one it answers, and an event's may be listed under it). The server has
 * none of its own: they are put in through content(server). RaiseEndpoints, PartyEndpoints and
 * NewsEndpoints serve them.
 */
public class Editorial {

    /** RaiseArticleBean.categoryId of a raising article, a knowledge card and a training lesson. */
    public static final int CATEGORY_ARTICLE = 1;
    public static final int CATEGORY_KNOWLEDGE = 2;
    public static final int CATEGORY_TRAIN = 3;
    /** News.categoryId of the magazine's issues, which the magazine circle lists. */
    public static final int NEWS_MAGAZINE = 45;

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

    /** One comment on an article, event or news item, or a reply under an article's comment. */
    public static class Review extends Comment {
        /** The item the author voted for when writing it (0 for none). */
        public final long supported;
        public final Set<Long> likes = new HashSet<Long>();
        /** Replies under an article's comment, oldest first. */
        public final List<Review> replies = new ArrayList<Review>();
        /** The comment a news or event reply answers, kept beside it (0 for none). */
        public long toReviewId;
        /** True for an event reply listed under the comment it answers, not as a comment of its own. */
        public boolean underComment;

        Review(long id, long uid, long atUid, String content, long time, long supported) {
            super(id, uid, atUid, content, time);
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
        /** The news category it is listed under (0 for none) and the page it opens, if any. */
        public int categoryId;
        public String redirectUrl = "";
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

    /** What the server holds of this content. */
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
            return newestFirst(topics);
        }

        /** Adds a comment by uid to an article. */
        public synchronized Review addReview(Article article, long uid, String text) {
            Review review = newReview(uid, text, 0);
            article.reviews.add(0, review);
            return review;
        }

        /** Adds a reply by uid under an article's comment, answering atUid (0 for the comment's author). */
        public synchronized Review addReply(Review review, long uid, long atUid, String text) {
            Review reply = new Review(nextReviewId++, uid, atUid, text, tick(), 0);
            review.replies.add(reply);
            return reply;
        }

        /** An article's comment by its id, or null. */
        public synchronized Review articleReview(long reviewId) {
            for (Article article : articles.values()) {
                Review review = Comment.byId(article.reviews, reviewId);
                if (review != null) {
                    return review;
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

        /** Events newest first. */
        public synchronized List<Party> parties() {
            return newestFirst(parties);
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
            return newestFirst(news);
        }

        /** The values of a map kept in the order they were put in, last put first. */
        private static <T> List<T> newestFirst(Map<Long, T> map) {
            List<T> list = new ArrayList<T>(map.values());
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

        /**
         * Makes a comment added to a news item's or event's comments a reply to the comment
         * toReviewId there, at atUid (0 for that comment's author); false if there is none.
         */
        public synchronized boolean replyTo(List<Review> reviews, Review review, long toReviewId, long atUid) {
            Review answered = Comment.byId(reviews, toReviewId);
            if (answered != null) {
                review.toReviewId = answered.id;
                review.atUid = atUid > 0 ? atUid : answered.uid;
            }
            return answered != null;
        }

        /** A time after every earlier one of this content, so new items sort first. */
        private long tick() {
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            return lastTime;
        }

        /** A new comment by uid, stamped now, marked with the item uid voted for (0 for none). */
        private Review newReview(long uid, String text, long votedItemId) {
            return new Review(nextReviewId++, uid, 0, text, tick(), votedItemId);
        }
    }

    private static final Map<ReplacementServer, Content> CONTENTS = new WeakHashMap<ReplacementServer, Content>();

    private Editorial() {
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
}
