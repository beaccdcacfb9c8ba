package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (not the app's code): the Raise tab, raising articles and training courses,
 * and the weather the walk screens show. The tab's index, today's and earlier articles by tag,
 * knowledge cards, topics, an article's page and the comments and replies on articles are
 * answered from the editorial content Editorial holds (articles, knowledge cards, training
 * lessons, topics, each topic with a cover picture the server draws), from the tools the caller
 * chose and from the caller's pets' open reminders. A paid lesson (costCoin above 0) is unlocked
 * for a user only by coins taken from that user's wallet; short of coins the answer is 8001. The
 * server holds no ads, help entries or weather data: those parts are left out of the answers
 * (the client then shows none).
 */
public class RaiseEndpoints {

    /** Entries the index shows of each kind. */
    static final int INDEX_ARTICLES = 5;
    static final int INDEX_TRAINS = 3;
    static final int INDEX_TOPICS = 3;
    /** Replies shown under each comment of a comment list. */
    static final int REPLIES_SHOWN = 2;
    /** Statement line of coins spent on a lesson. */
    static final int TASK_PAID_LESSON = 105;

    private RaiseEndpoints() {
    }

    static void register(final ReplacementServer server) {
        final Editorial.Content content = Editorial.content(server);
        final Social social = Social.of(server);
        final Wallet wallet = Wallet.of(server);

        server.route("/raise/index", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JsonArray topics = new JsonArray();
                for (Editorial.RaiseTopic topic : first(content.topics(), INDEX_TOPICS)) {
                    topics.add(topicBean(server, topic));
                }
                JsonArray cards = new JsonArray();
                for (Map.Entry<String, List<Editorial.Article>> tag : byTag(newestFirst(content, Editorial.CATEGORY_KNOWLEDGE)).entrySet()) {
                    // a card a race: the newest article of the tag names it
                    JsonObject card = new JsonObject();
                    card.addProperty("tagId", content.tagId(tag.getKey()));
                    card.addProperty("targetId", tag.getValue().get(0).raceId);
                    card.add("articles", articles(server, content, social, call.uid(), tag.getValue()));
                    cards.add(card);
                }
                JsonArray notices = new JsonArray();
                Pets pets = Pets.of(server);
                for (Pets.Pet pet : pets.petsOf(call.uid())) {
                    for (Pets.Notice notice : pets.noticesOf(pet.id)) {
                        if (notice.open) {
                            notices.add(PetEndpoints.historyBean(notice).get("notice"));
                        }
                    }
                }
                JsonObject bean = new JsonObject();
                bean.add("topics", topics);
                bean.add("articles", articles(server, content, social, call.uid(),
                        first(newestFirst(content, Editorial.CATEGORY_ARTICLE), INDEX_ARTICLES)));
                bean.add("trainArticles", articles(server, content, social, call.uid(),
                        first(content.articles(Editorial.CATEGORY_TRAIN), INDEX_TRAINS)));
                bean.add("knowledgeCards", cards);
                bean.add("notices", notices);
                // the tools the user chose; an empty list shows the tab's prompt to choose them
                bean.add("knowledges", ServicesEndpoints.chosenTools(server, call.uid()));
                return Answer.ok(bean);
            }
        });

        server.route("/raise/article/detail", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Editorial.Article article = article(content, call);
                synchronized (content) {
                    article.pageViews++;
                }
                return Answer.ok(articleBean(server, content, social, call.uid(), article));
            }
        });

        server.route("/raise/article/costCoin", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Editorial.Article article = article(content, call);
                synchronized (content) {
                    if (article.costCoin <= 0 || content.hasPaid(call.uid(), article.id)) {
                        // free, or paid before: nothing more is taken
                        return Answer.ok();
                    }
                    Answer.check(wallet.take(call.uid(), Wallet.CURRENCY_COIN, article.costCoin, TASK_PAID_LESSON, article.title),
                            Wallet.COIN_NOT_ENOUGH, "Not enough coins");
                    content.setPaid(call.uid(), article.id);
                }
                return Answer.ok();
            }
        });

        server.route("/raise/train/learned", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Editorial.Article article = article(content, call);
                Answer.check(article.costCoin <= 0 || content.hasPaid(call.uid(), article.id), Wallet.COIN_NOT_ENOUGH, "Not paid");
                content.setLearned(call.uid(), article.id);
                return Answer.ok();
            }
        });

        server.route("/raise/train/topicList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JsonArray tagList = new JsonArray();
                long topicId = 1;
                for (Map.Entry<String, List<Editorial.Article>> tag : byTag(content.articles(Editorial.CATEGORY_TRAIN)).entrySet()) {
                    // lessons grouped by tag, then by topic, in the order they were put in
                    Map<String, JsonArray> topics = new LinkedHashMap<String, JsonArray>();
                    for (Editorial.Article article : tag.getValue()) {
                        JsonArray lessons = topics.get(article.topicName);
                        if (lessons == null) {
                            lessons = new JsonArray();
                            topics.put(article.topicName, lessons);
                        }
                        lessons.add(articleBean(server, content, social, call.uid(), article));
                    }
                    JsonArray topicList = new JsonArray();
                    for (Map.Entry<String, JsonArray> topic : topics.entrySet()) {
                        JsonObject topicBean = new JsonObject();
                        topicBean.addProperty("topicId", topicId++);
                        topicBean.addProperty("topicName", topic.getKey());
                        topicBean.add("articles", topic.getValue());
                        topicList.add(topicBean);
                    }
                    JsonObject tagBean = new JsonObject();
                    tagBean.addProperty("tagId", tagList.size() + 1);
                    tagBean.addProperty("tagName", tag.getKey());
                    tagBean.add("topics", topicList);
                    tagList.add(tagBean);
                }
                return Answer.ok(Pages.bean("tags", tagList));
            }
        });

        server.route("/raise/article/todayList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long dayStart = Pages.dayStart(System.currentTimeMillis());
                List<Editorial.Article> today = new ArrayList<Editorial.Article>();
                for (Editorial.Article article : newestFirst(content, Editorial.CATEGORY_ARTICLE)) {
                    if (article.createTime >= dayStart) {
                        today.add(article);
                    }
                }
                JsonArray tags = new JsonArray();
                Map<String, List<Editorial.Article>> groups = byTag(today);
                // articles with no tag stand last, under "Other", a tag with no history (id 0)
                if (groups.containsKey("")) {
                    groups.put("", groups.remove(""));
                }
                for (Map.Entry<String, List<Editorial.Article>> tag : groups.entrySet()) {
                    JsonObject item = new JsonObject();
                    boolean untagged = tag.getKey().isEmpty();
                    item.addProperty("tagId", untagged ? 0 : content.tagId(tag.getKey()));
                    item.addProperty("tagName", untagged ? "Other" : tag.getKey());
                    item.add("articles", articles(server, content, social, call.uid(), tag.getValue()));
                    tags.add(item);
                }
                return Answer.ok(Pages.bean("tags", tags));
            }
        });

        server.route("/raise/article/historyList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Editorial.Article> tagged = tagged(content, Editorial.CATEGORY_ARTICLE, call.num("tagId"));
                JsonObject bean = Pages.pageBean(tagged.size(), 0);
                bean.add("articles", articles(server, content, social, call.uid(),
                        Pages.byNumber(tagged, call.num("pageNum"), Pages.size(call))));
                return Answer.ok(bean);
            }
        });

        server.route("/raise/article/knowledgeCardHistoryList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Editorial.Article> tagged = tagged(content, Editorial.CATEGORY_KNOWLEDGE, call.num("tagId"));
                return Answer.ok(Pages.pageBean(tagged.size(), 0, "articles",
                        articles(server, content, social, call.uid(), first(tagged, Pages.size(call)))));
            }
        });

        server.route("/raise/article/review", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                content.addReview(article(content, call), call.uid(), NewsEndpoints.text(call));
                return Answer.ok();
            }
        });

        server.route("/raise/article/reply", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                String text = NewsEndpoints.text(call);
                Editorial.Article article = content.article(call.num("articleId"));
                Editorial.Review review = content.articleReview(call.num("reviewId"));
                Answer.check(article != null && article.reviews.contains(review), Answer.PARAMS_EXCEPTION, "no such comment");
                // type 2 answers another reply and its author; type 1 the comment itself
                content.addReply(review, call.uid(), call.num("type") == 2 ? call.num("atUid") : 0, text);
                return Answer.ok();
            }
        });

        server.route("/raise/article/reviewList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Editorial.Article article = article(content, call);
                long time = call.num("time");
                JsonArray list = new JsonArray();
                List<Editorial.Review> page;
                synchronized (content) {
                    page = Comment.older(article.reviews, time, Pages.size(call));
                    for (Editorial.Review review : page) {
                        list.add(commentBean(server, call.uid(), review, NewsEndpoints.floor(article.reviews, review)));
                    }
                }
                JsonObject bean = Pages.pageBean(article.reviews.size(), Comment.lastTime(page, time), "reviewList", list);
                bean.add("hotReviewList", new JsonArray());
                return Answer.ok(bean);
            }
        });

        server.route("/raise/article/reviewReplyList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Editorial.Review review = Answer.found(content.articleReview(call.num("reviewId")), Answer.PARAMS_EXCEPTION, "no such comment");
                // oldest first, after the time of the last reply sent
                long time = call.num("time");
                JsonArray list = new JsonArray();
                List<Editorial.Review> page;
                synchronized (content) {
                    page = Comment.newer(review.replies, time, Pages.size(call));
                    for (Editorial.Review reply : page) {
                        list.add(replyBean(server, call.uid(), reply));
                    }
                }
                return Answer.ok(Pages.pageBean(review.replies.size(), Comment.lastTime(page, time), "replyList", list));
            }
        });

        server.route("/raise/topic/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Editorial.RaiseTopic> all = content.topics();
                JsonArray list = new JsonArray();
                for (Editorial.RaiseTopic topic : Pages.byNumber(all, call.num("pageNum"), Pages.size(call))) {
                    list.add(topicBean(server, topic));
                }
                return Answer.ok(Pages.pageBean(all.size(), 0, "topics", list));
            }
        });

        server.route("/raise/topic/detail", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Editorial.RaiseTopic topic = Answer.found(content.topic(call.num("topicId")), Answer.PARAMS_EXCEPTION, "no such topic");
                JsonArray mods = new JsonArray();
                synchronized (content) {
                    long modId = 1;
                    for (Map.Entry<String, List<Editorial.Article>> mod : topic.mods.entrySet()) {
                        JsonObject item = new JsonObject();
                        item.addProperty("modId", modId++);
                        item.addProperty("modName", mod.getKey());
                        item.add("articles", articles(server, content, social, call.uid(), mod.getValue()));
                        mods.add(item);
                    }
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("topicId", topic.id);
                bean.addProperty("title", topic.title);
                bean.addProperty("summary", topic.summary);
                bean.addProperty("coverImage", cover(server, topic));
                bean.add("ads", new JsonArray());
                bean.add("mods", mods);
                return Answer.ok(bean);
            }
        });

        server.route("/home/weather", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // no weather is known for any place: no weather object
                return Answer.ok(new JsonObject());
            }
        });
    }

    static <T> List<T> first(List<T> list, int n) {
        return list.size() <= n ? list : new ArrayList<T>(list.subList(0, n));
    }

    /** The articles of a category, newest first. */
    static List<Editorial.Article> newestFirst(Editorial.Content content, int categoryId) {
        List<Editorial.Article> list = content.articles(categoryId);
        Collections.reverse(list);
        return list;
    }

    /** The articles of a category under a tag (every tag for 0), newest first. */
    static List<Editorial.Article> tagged(Editorial.Content content, int categoryId, long tagId) {
        List<Editorial.Article> list = new ArrayList<Editorial.Article>();
        for (Editorial.Article article : newestFirst(content, categoryId)) {
            if (tagId <= 0 || content.tagId(article.tagName) == tagId) {
                list.add(article);
            }
        }
        return list;
    }

    /** Articles grouped by tag name, tags in the order their first article comes. */
    static Map<String, List<Editorial.Article>> byTag(List<Editorial.Article> articles) {
        Map<String, List<Editorial.Article>> tags = new LinkedHashMap<String, List<Editorial.Article>>();
        for (Editorial.Article article : articles) {
            List<Editorial.Article> list = tags.get(article.tagName);
            if (list == null) {
                list = new ArrayList<Editorial.Article>();
                tags.put(article.tagName, list);
            }
            list.add(article);
        }
        return tags;
    }

    static JsonArray articles(ReplacementServer server, Editorial.Content content, Social social, long uid, List<Editorial.Article> list) {
        JsonArray array = new JsonArray();
        for (Editorial.Article article : list) {
            array.add(articleBean(server, content, social, uid, article));
        }
        return array;
    }

    /** A topic's cover picture, drawn by the server and kept in its files. */
    static String cover(ReplacementServer server, Editorial.RaiseTopic topic) {
        return Art.picture(server, "raise-topic-" + topic.id, topic.id, 720, 360);
    }

    /** RaiseTopicBean. */
    static JsonObject topicBean(ReplacementServer server, Editorial.RaiseTopic topic) {
        JsonObject bean = new JsonObject();
        bean.addProperty("topicId", topic.id);
        bean.addProperty("image", cover(server, topic));
        bean.addProperty("title", topic.title);
        bean.addProperty("summary", topic.summary);
        return bean;
    }

    /** The article named by articleId. */
    static Editorial.Article article(Editorial.Content content, Call call) {
        return Answer.found(content.article(call.num("articleId")), Answer.PARAMS_EXCEPTION, "no such article");
    }

    /** ArticleReviewBean (and the NewsReviewBean fields) as viewer sees it, with its first replies. */
    static JsonObject commentBean(ReplacementServer server, long viewer, Editorial.Review review, int floor) {
        JsonArray replies = new JsonArray();
        for (Editorial.Review reply : first(review.replies, REPLIES_SHOWN)) {
            replies.add(replyBean(server, viewer, reply));
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("reviewId", review.id);
        bean.add("user", PeopleEndpoints.userBean(server, viewer, review.uid));
        bean.addProperty("content", review.content);
        bean.addProperty("isLiked", review.likes.contains(viewer) ? 1 : 2);
        bean.addProperty("reviewTime", review.time);
        bean.addProperty("likeNum", review.likes.size());
        bean.addProperty("replyCount", review.replies.size());
        bean.addProperty("floor", floor);
        bean.add("replyList", replies);
        bean.addProperty("toReviewId", 0);
        return bean;
    }

    /** ArticleReviewReplyBean. */
    static JsonObject replyBean(ReplacementServer server, long viewer, Editorial.Review reply) {
        JsonObject bean = new JsonObject();
        bean.addProperty("reviewId", reply.id);
        bean.add("user", PeopleEndpoints.userBean(server, viewer, reply.uid));
        bean.addProperty("content", reply.content);
        bean.addProperty("reviewTime", reply.time);
        if (reply.atUid > 0) {
            bean.add("atUser", PeopleEndpoints.userBean(server, viewer, reply.atUid));
        }
        return bean;
    }

    /** RaiseArticleBean as the caller sees it: isPay 1 once the caller paid for it. */
    static JsonObject articleBean(ReplacementServer server, Editorial.Content content, Social social, long uid, Editorial.Article article) {
        JsonObject html = new JsonObject();
        html.addProperty("body", article.body);
        html.add("images", new JsonArray());
        html.add("videos", new JsonArray());
        JsonObject bean = new JsonObject();
        bean.addProperty("articleId", article.id);
        bean.addProperty("title", article.title);
        bean.addProperty("coverImage", "");
        // a lesson's badges stand in white over its picture: a dark one
        bean.addProperty("image", article.categoryId == Editorial.CATEGORY_TRAIN
                ? Art.darkPicture(server, "raise-lesson-" + article.id, article.id, 360, 240) : "");
        bean.addProperty("starLevel", 0);
        bean.addProperty("categoryId", article.categoryId);
        bean.addProperty("categoryName", "");
        bean.add("htmlContent", html);
        bean.addProperty("summary", article.summary);
        bean.addProperty("authorName", "");
        bean.addProperty("redirectUrl", "");
        bean.addProperty("reviewNum", article.reviews.size());
        bean.addProperty("pageViews", article.pageViews);
        bean.addProperty("isCollect", uid > 0 && social.isCollected(uid, UserEndpoints.COLLECT_RAISE, article.id) ? 1 : 0);
        bean.addProperty("openType", 0);
        bean.addProperty("isPay", uid > 0 && content.hasPaid(uid, article.id) ? 1 : 0);
        bean.addProperty("costCoin", article.costCoin);
        bean.addProperty("isLearned", uid > 0 && content.hasLearned(uid, article.id) ? 1 : 0);
        return bean;
    }
}
