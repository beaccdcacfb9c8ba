package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (not the app's code): the Raise tab (job J38) and the weather the walk
 * screens show. The tab's index, today's and earlier articles by tag, knowledge cards, topics and
 * the comments and replies on articles are answered from the editorial content JobsEEndpoints
 * holds (articles, knowledge cards, topics, each topic with a cover picture the server draws),
 * from the tools the caller chose and from the caller's pets' open reminders. The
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

    private RaiseEndpoints() {
    }

    static void register(final ReplacementServer server) {
        final JobsEEndpoints.Content content = JobsEEndpoints.content(server);
        final Social social = Social.of(server);

        server.route("/raise/index", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JsonArray topics = new JsonArray();
                for (JobsEEndpoints.RaiseTopic topic : first(content.topics(), INDEX_TOPICS)) {
                    topics.add(topicBean(server, topic));
                }
                JsonArray cards = new JsonArray();
                for (Map.Entry<String, List<JobsEEndpoints.Article>> tag : byTag(newestFirst(content, JobsEEndpoints.CATEGORY_KNOWLEDGE)).entrySet()) {
                    // a card a race: the newest article of the tag names it
                    JsonObject card = new JsonObject();
                    card.addProperty("tagId", content.tagId(tag.getKey()));
                    card.addProperty("targetId", tag.getValue().get(0).raceId);
                    card.add("articles", articles(content, social, call.uid(), tag.getValue()));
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
                bean.add("articles", articles(content, social, call.uid(),
                        first(newestFirst(content, JobsEEndpoints.CATEGORY_ARTICLE), INDEX_ARTICLES)));
                bean.add("trainArticles", articles(content, social, call.uid(),
                        first(content.articles(JobsEEndpoints.CATEGORY_TRAIN), INDEX_TRAINS)));
                bean.add("knowledgeCards", cards);
                bean.add("notices", notices);
                // the tools the user chose; an empty list shows the tab's prompt to choose them
                bean.add("knowledges", ServicesEndpoints.chosenTools(server, call.uid()));
                return Answer.ok(bean);
            }
        });

        server.route("/raise/article/todayList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long dayStart = JobsBEndpoints.dayStart(System.currentTimeMillis());
                List<JobsEEndpoints.Article> today = new ArrayList<JobsEEndpoints.Article>();
                for (JobsEEndpoints.Article article : newestFirst(content, JobsEEndpoints.CATEGORY_ARTICLE)) {
                    if (article.createTime >= dayStart) {
                        today.add(article);
                    }
                }
                JsonArray tags = new JsonArray();
                for (Map.Entry<String, List<JobsEEndpoints.Article>> tag : byTag(today).entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("tagId", content.tagId(tag.getKey()));
                    item.addProperty("tagName", tag.getKey());
                    item.add("articles", articles(content, social, call.uid(), tag.getValue()));
                    tags.add(item);
                }
                JsonObject bean = new JsonObject();
                bean.add("tags", tags);
                return Answer.ok(bean);
            }
        });

        server.route("/raise/article/historyList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<JobsEEndpoints.Article> tagged = tagged(content, JobsEEndpoints.CATEGORY_ARTICLE, call.num("tagId"));
                JsonObject bean = Pages.pageBean(tagged.size(), 0);
                bean.add("articles", articles(content, social, call.uid(),
                        Pages.byNumber(tagged, call.num("pageNum"), Pages.size(call))));
                return Answer.ok(bean);
            }
        });

        server.route("/raise/article/knowledgeCardHistoryList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<JobsEEndpoints.Article> tagged = tagged(content, JobsEEndpoints.CATEGORY_KNOWLEDGE, call.num("tagId"));
                JsonObject bean = Pages.pageBean(tagged.size(), 0);
                bean.add("articles", articles(content, social, call.uid(), first(tagged, Pages.size(call))));
                return Answer.ok(bean);
            }
        });

        server.route("/raise/article/review", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JobsEEndpoints.Article article = content.article(call.num("articleId"));
                String text = call.str("content").trim();
                if (article == null || text.isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, article == null ? "no such article" : "content missing");
                }
                content.addReview(article, call.uid(), text);
                return Answer.ok();
            }
        });

        server.route("/raise/article/reply", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JobsEEndpoints.Article article = content.article(call.num("articleId"));
                JobsEEndpoints.Review review = content.articleReview(call.num("reviewId"));
                String text = call.str("content").trim();
                if (article == null || review == null || !article.reviews.contains(review) || text.isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, text.isEmpty() ? "content missing" : "no such comment");
                }
                // type 2 answers another reply and its author; type 1 the comment itself
                content.addReply(review, call.uid(), call.num("type") == 2 ? call.num("atUid") : 0, text);
                return Answer.ok();
            }
        });

        server.route("/raise/article/reviewList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JobsEEndpoints.Article article = content.article(call.num("articleId"));
                if (article == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such article");
                }
                long time = call.num("time");
                int pageSize = Pages.size(call);
                JsonArray list = new JsonArray();
                long last = time;
                synchronized (content) {
                    int floor = article.reviews.size();
                    for (JobsEEndpoints.Review review : article.reviews) {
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
                JsonObject bean = Pages.pageBean(article.reviews.size(), last);
                bean.add("hotReviewList", new JsonArray());
                bean.add("reviewList", list);
                return Answer.ok(bean);
            }
        });

        server.route("/raise/article/reviewReplyList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JobsEEndpoints.Review review = content.articleReview(call.num("reviewId"));
                if (review == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such comment");
                }
                // oldest first, after the time of the last reply sent
                long time = call.num("time");
                int pageSize = Pages.size(call);
                JsonArray list = new JsonArray();
                long last = time;
                synchronized (content) {
                    for (JobsEEndpoints.Review reply : review.replies) {
                        if (list.size() >= pageSize) {
                            break;
                        }
                        if (reply.time > time) {
                            list.add(replyBean(server, call.uid(), reply));
                            last = reply.time;
                        }
                    }
                }
                JsonObject bean = Pages.pageBean(review.replies.size(), last);
                bean.add("replyList", list);
                return Answer.ok(bean);
            }
        });

        server.route("/raise/topic/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<JobsEEndpoints.RaiseTopic> all = content.topics();
                JsonArray list = new JsonArray();
                for (JobsEEndpoints.RaiseTopic topic : Pages.byNumber(all, call.num("pageNum"), Pages.size(call))) {
                    list.add(topicBean(server, topic));
                }
                JsonObject bean = Pages.pageBean(all.size(), 0);
                bean.add("topics", list);
                return Answer.ok(bean);
            }
        });

        server.route("/raise/topic/detail", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JobsEEndpoints.RaiseTopic topic = content.topic(call.num("topicId"));
                if (topic == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such topic");
                }
                JsonArray mods = new JsonArray();
                synchronized (content) {
                    long modId = 1;
                    for (Map.Entry<String, List<JobsEEndpoints.Article>> mod : topic.mods.entrySet()) {
                        JsonObject item = new JsonObject();
                        item.addProperty("modId", modId++);
                        item.addProperty("modName", mod.getKey());
                        item.add("articles", articles(content, social, call.uid(), mod.getValue()));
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
    static List<JobsEEndpoints.Article> newestFirst(JobsEEndpoints.Content content, int categoryId) {
        List<JobsEEndpoints.Article> list = content.articles(categoryId);
        Collections.reverse(list);
        return list;
    }

    /** The articles of a category under a tag (every tag for 0), newest first. */
    static List<JobsEEndpoints.Article> tagged(JobsEEndpoints.Content content, int categoryId, long tagId) {
        List<JobsEEndpoints.Article> list = new ArrayList<JobsEEndpoints.Article>();
        for (JobsEEndpoints.Article article : newestFirst(content, categoryId)) {
            if (tagId <= 0 || content.tagId(article.tagName) == tagId) {
                list.add(article);
            }
        }
        return list;
    }

    /** Articles grouped by tag name, tags in the order their first article comes. */
    static Map<String, List<JobsEEndpoints.Article>> byTag(List<JobsEEndpoints.Article> articles) {
        Map<String, List<JobsEEndpoints.Article>> tags = new LinkedHashMap<String, List<JobsEEndpoints.Article>>();
        for (JobsEEndpoints.Article article : articles) {
            List<JobsEEndpoints.Article> list = tags.get(article.tagName);
            if (list == null) {
                list = new ArrayList<JobsEEndpoints.Article>();
                tags.put(article.tagName, list);
            }
            list.add(article);
        }
        return tags;
    }

    static JsonArray articles(JobsEEndpoints.Content content, Social social, long uid, List<JobsEEndpoints.Article> list) {
        JsonArray array = new JsonArray();
        for (JobsEEndpoints.Article article : list) {
            array.add(JobsEEndpoints.articleBean(content, social, uid, article));
        }
        return array;
    }

    /** A topic's cover picture, drawn by the server and kept in its files. */
    static String cover(ReplacementServer server, JobsEEndpoints.RaiseTopic topic) {
        return Art.picture(server, "raise-topic-" + topic.id, topic.id, 720, 360);
    }

    /** RaiseTopicBean. */
    static JsonObject topicBean(ReplacementServer server, JobsEEndpoints.RaiseTopic topic) {
        JsonObject bean = new JsonObject();
        bean.addProperty("topicId", topic.id);
        bean.addProperty("image", cover(server, topic));
        bean.addProperty("title", topic.title);
        bean.addProperty("summary", topic.summary);
        return bean;
    }

    /** ArticleReviewBean as viewer sees it, with its first replies. */
    static JsonObject reviewBean(ReplacementServer server, long viewer, JobsEEndpoints.Review review, int floor) {
        JsonArray replies = new JsonArray();
        for (JobsEEndpoints.Review reply : first(review.replies, REPLIES_SHOWN)) {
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
    static JsonObject replyBean(ReplacementServer server, long viewer, JobsEEndpoints.Review reply) {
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
}
