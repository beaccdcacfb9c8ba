package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replacement server (not the app's code): news videos with comments and search:
 * /news/{videoInfo,videoPlay,reviewList,reviewReplyList,review,reply,likeReview,unlikeReview,
 * search,recommend,cateNews}. The news are Editorial's; a reply is kept as a comment of its own
 * that names the comment it answers, and reaches its user as a comment counter and in their
 * comment inbox (/user/getMyReviewList category 6, and 7 for event replies).
 */
public class NewsEndpoints {

    private NewsEndpoints() {
    }

    static void register(final ReplacementServer server) {
        final Editorial.Content content = Editorial.content(server);
        final Social social = Social.of(server);

        server.route("/news/videoInfo", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Editorial.News item = news(content, call);
                JsonObject bean = new JsonObject();
                synchronized (content) {
                    bean.addProperty("newsId", item.id);
                    bean.addProperty("title", item.title);
                    bean.addProperty("summary", item.summary);
                    bean.addProperty("icon", "");
                    bean.addProperty("htmlUrl", "");
                    bean.addProperty("reviewNum", item.reviews.size());
                    bean.addProperty("isCollect", call.uid() > 0 && social.isCollected(call.uid(), UserEndpoints.COLLECT_NEWS, item.id) ? 1 : 0);
                    bean.add("video", videoBean(item));
                }
                return Answer.ok(bean);
            }
        });

        server.route("/news/videoPlay", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Editorial.News item = news(content, call);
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
                Editorial.News item = news(content, call);
                JsonArray list = new JsonArray();
                synchronized (content) {
                    for (Editorial.Review review : Comment.older(item.reviews, call.num("time"), Pages.size(call))) {
                        list.add(reviewBean(server, call.uid(), review, floor(item.reviews, review)));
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
                return Answer.ok(Pages.bean("replyList", new JsonArray()));
            }
        });

        Endpoint review = new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Editorial.News item = news(content, call);
                Editorial.Review added = content.addReview(item, call.uid(), text(call));
                // a reply names the comment it answers: toReviewId on /news/review, reviewId on /news/reply
                long toReviewId = call.num("toReviewId") > 0 ? call.num("toReviewId") : call.num("reviewId");
                if (content.replyTo(item.reviews, added, toReviewId, call.num("atUid"))) {
                    FeedEndpoints.commented(server, added, added.atUid, true);
                }
                JsonObject bean = new JsonObject();
                synchronized (content) {
                    bean.addProperty("id", added.id);
                    bean.addProperty("reviewId", added.id);
                    bean.addProperty("toReviewId", toReviewId);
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
                synchronized (content) {
                    Editorial.Review review = null;
                    for (Editorial.News item : content.allNews()) {
                        review = review != null ? review : Comment.byId(item.reviews, call.num("reviewId"));
                    }
                    return like(review, call);
                }
            }
        };
        server.route("/news/likeReview", like);
        server.route("/news/unlikeReview", like);

        server.route("/news/search", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                String word = call.str("keyWord").trim().toLowerCase(Locale.ROOT);
                List<Editorial.News> found = new ArrayList<Editorial.News>();
                for (Editorial.News item : content.allNews()) {
                    if (!word.isEmpty() && (item.title.toLowerCase(Locale.ROOT).contains(word)
                            || item.summary.toLowerCase(Locale.ROOT).contains(word))) {
                        found.add(item);
                    }
                }
                JsonObject bean = newsList(content, Pages.byNumber(found, call.num("pageNum"), Pages.size(call)));
                bean.addProperty("count", found.size());
                return Answer.ok(bean);
            }
        });

        server.route("/news/cateNews", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // the category's news, newest first; time is the last one sent, the next page the older ones
                long time = call.num("time");
                long categoryId = call.num("categoryId");
                List<Editorial.News> all = new ArrayList<Editorial.News>();
                List<Editorial.News> page = new ArrayList<Editorial.News>();
                for (Editorial.News item : content.allNews()) {
                    if (item.categoryId == categoryId) {
                        all.add(item);
                        if (page.size() < Pages.size(call) && (time <= 0 || item.createTime < time)) {
                            page.add(item);
                        }
                    }
                }
                JsonObject bean = newsList(content, page);
                bean.addProperty("count", all.size());
                bean.addProperty("time", page.isEmpty() ? time : page.get(page.size() - 1).createTime);
                return Answer.ok(bean);
            }
        });

        server.route("/news/recommend", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // the other news, newest first
                List<Editorial.News> others = new ArrayList<Editorial.News>();
                for (Editorial.News item : content.allNews()) {
                    if (item.id != call.num("newsId")) {
                        others.add(item);
                    }
                }
                return Answer.ok(newsList(content, Pages.byNumber(others, call.num("pageNum"), Pages.size(call))));
            }
        });
    }

    /** The news item named by newsId. */
    static Editorial.News news(Editorial.Content content, Call call) {
        return Answer.found(content.news(call.num("newsId")), Answer.PARAMS_EXCEPTION, "no such news");
    }

    /** A new comment's text, which must not be blank. */
    static String text(Call call) {
        String text = call.str("content").trim();
        Answer.check(!text.isEmpty(), Answer.PARAMS_EXCEPTION, "content missing");
        return text;
    }

    /** The floor of a comment in a newest-first list: the oldest is 1. */
    static int floor(List<Editorial.Review> newestFirst, Editorial.Review review) {
        return newestFirst.size() - newestFirst.indexOf(review);
    }

    /** The caller likes a comment, or takes the like back on an unlike path. Caller holds the content. */
    static Answer like(Editorial.Review review, Call call) {
        Answer.found(review, Answer.PARAMS_EXCEPTION, "no such review");
        if (call.path.endsWith("/unlikeReview")) {
            review.likes.remove(call.uid());
        } else {
            review.likes.add(call.uid());
        }
        return Answer.ok();
    }

    static JsonObject videoBean(Editorial.News item) {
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
    static JsonObject newsList(Editorial.Content content, List<Editorial.News> items) {
        JsonArray list = new JsonArray();
        synchronized (content) {
            for (Editorial.News item : items) {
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
                bean.addProperty("redirectUrl", item.redirectUrl);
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
    static JsonObject reviewBean(ReplacementServer server, long viewer, Editorial.Review review, int floor) {
        JsonObject bean = RaiseEndpoints.commentBean(server, viewer, review, floor);
        bean.addProperty("tag", 0);
        return bean;
    }

    /** Adds to beans the UserCommentBeans (categories 6 and 7) of the replies that reached uid. */
    static void commentsTo(ReplacementServer server, long uid, int category, Map<Comment, JsonObject> beans) {
        Editorial.Content content = Editorial.content(server);
        synchronized (content) {
            if (category == FeedEndpoints.INBOX_ALL || category == FeedEndpoints.INBOX_NEWS) {
                for (Editorial.News item : content.allNews()) {
                    for (Editorial.Review reply : repliesTo(item.reviews, uid)) {
                        // UserNewsCommentBean: content is uid's comment, reply the answer
                        JsonObject target = new JsonObject();
                        target.addProperty("content", Comment.byId(item.reviews, reply.toReviewId).content);
                        target.addProperty("createTime", reply.time);
                        target.addProperty("reply", reply.content);
                        beans.put(reply, FeedEndpoints.commentBean(server, uid, FeedEndpoints.INBOX_NEWS, reply, target));
                    }
                }
            }
            if (category == FeedEndpoints.INBOX_ALL || category == FeedEndpoints.INBOX_EVENTS) {
                for (Editorial.Party party : content.parties()) {
                    for (Editorial.Review reply : repliesTo(party.reviews, uid)) {
                        // UserPartyCommentBean: a tap opens the event's screen by its type
                        JsonObject target = new JsonObject();
                        target.addProperty("activityId", party.id);
                        target.addProperty("activityType", party.type);
                        target.addProperty("createTime", reply.time);
                        target.addProperty("reply", reply.content);
                        target.addProperty("title", party.title);
                        beans.put(reply, FeedEndpoints.commentBean(server, uid, FeedEndpoints.INBOX_EVENTS, reply, target));
                    }
                }
            }
        }
    }

    /** The replies among comments that answer uid, never uid's own. Caller holds the content. */
    static List<Editorial.Review> repliesTo(List<Editorial.Review> reviews, long uid) {
        List<Editorial.Review> replies = new ArrayList<Editorial.Review>();
        for (Editorial.Review review : reviews) {
            if (review.toReviewId > 0 && review.uid != uid && review.atUid == uid) {
                replies.add(review);
            }
        }
        return replies;
    }
}
