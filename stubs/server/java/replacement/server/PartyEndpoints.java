package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Replacement server (not the app's code): events (the app's parties) with their votes and
 * comments: /activity/{detail_3_0,weeklyDetail,support,review,reviewList,likeReview,
 * unlikeReview}. The events are Editorial's; a weekly is one of type 1. A user votes once per
 * event, and not after it ended; a debate's two items are its sides, the first on the left.
 * A reply to a comment is kept as a comment of its own that names it, and reaches its user as a
 * comment counter and in their comment inbox (NewsEndpoints.commentsTo, category 7).
 */
public class PartyEndpoints {
    /** Party.type of a debate. */
    static final int TYPE_DEBATE = 5;

    private PartyEndpoints() {
    }

    static void register(final ReplacementServer server) {
        final Editorial.Content content = Editorial.content(server);

        server.route("/activity/detail_3_0", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Editorial.Party party = party(content, call);
                synchronized (content) {
                    JsonArray items = new JsonArray();
                    for (Editorial.Item item : party.items) {
                        JsonObject bean = new JsonObject();
                        bean.addProperty("id", item.id);
                        bean.addProperty("content", item.content);
                        bean.addProperty("count", item.count);
                        // a debate's statements carry their side: 1 left, 2 right
                        bean.addProperty("itemType", party.type == TYPE_DEBATE ? items.size() + 1 : 0);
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

        server.route("/activity/weeklyDetail", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // the weekly's body holds the week's picks
                Editorial.Party party = Answer.found(content.party(call.num("weeklyId")), Answer.PARAMS_EXCEPTION, "no such weekly");
                JsonObject bean = new JsonObject();
                synchronized (content) {
                    bean.addProperty("id", party.id);
                    bean.addProperty("title", party.title);
                    bean.addProperty("content", party.body);
                    bean.addProperty("icon", "");
                    bean.addProperty("htmlUrl", "");
                }
                return Answer.ok(bean);
            }
        });

        server.route("/activity/support", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Editorial.Party party = party(content, call);
                synchronized (content) {
                    Editorial.Item item = Answer.found(party.item(call.num("itemId")), Answer.PARAMS_EXCEPTION, "no such item");
                    Answer.check(party.status != 1, Answer.PARAMS_EXCEPTION, "activity ended");
                    Answer.check(!party.votes.containsKey(call.uid()), Answer.PARAMS_EXCEPTION, "already voted");
                    party.votes.put(call.uid(), item.id);
                    item.count++;
                }
                return Answer.ok();
            }
        });

        server.route("/activity/review", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Editorial.Party party = party(content, call);
                Editorial.Review review = content.addReview(party, call.uid(), NewsEndpoints.text(call));
                // a reply (type 2) names the comment it answers by toReviewId, its user by atUid
                if (content.replyTo(party.reviews, review, call.num("toReviewId"), call.num("atUid"))) {
                    FeedEndpoints.commented(server, review, review.atUid, true);
                }
                synchronized (content) {
                    // the floor: comments are numbered from the oldest, 1, 2, 3...
                    return Answer.ok(HelpEndpoints.idCell(review.id, NewsEndpoints.floor(party.reviews, review)));
                }
            }
        });

        server.route("/activity/reviewList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Editorial.Party party = party(content, call);
                // newest first; time is the last comment sent, the next page the older ones
                long time = call.num("time");
                JsonArray list = new JsonArray();
                int count;
                List<Editorial.Review> page;
                synchronized (content) {
                    count = party.reviews.size();
                    page = Comment.older(party.reviews, time, Pages.size(call));
                    for (Editorial.Review review : page) {
                        list.add(reviewBean(server, call.uid(), review, NewsEndpoints.floor(party.reviews, review)));
                    }
                }
                JsonObject bean = Pages.pageBean(count, Comment.lastTime(page, time), "reviewList", list);
                bean.add("hotReviews", new JsonArray());
                return Answer.ok(bean);
            }
        });

        Endpoint like = new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Editorial.Party party = party(content, call);
                synchronized (content) {
                    return NewsEndpoints.like(Comment.byId(party.reviews, call.num("reviewId")), call);
                }
            }
        };
        server.route("/activity/likeReview", like);
        server.route("/activity/unlikeReview", like);
    }

    /** The event named by activityId. */
    static Editorial.Party party(Editorial.Content content, Call call) {
        return Answer.found(content.party(call.num("activityId")), Answer.PARAMS_EXCEPTION, "no such activity");
    }

    /** PartyReviewBean as viewer sees it; cell is its floor. */
    static JsonObject reviewBean(ReplacementServer server, long viewer, Editorial.Review review, int floor) {
        JsonObject bean = HelpEndpoints.idCell(review.id, floor);
        bean.addProperty("content", review.content);
        bean.addProperty("reviewTime", review.time);
        bean.addProperty("supported", review.supported);
        bean.addProperty("likeCount", review.likes.size());
        bean.addProperty("isLike", review.likes.contains(viewer) ? 1 : 0);
        bean.addProperty("replyCount", 0);
        bean.add("replyList", new JsonArray());
        bean.addProperty("isHot", false);
        bean.addProperty("type", 0);
        bean.add("user", PeopleEndpoints.userBean(server, viewer, review.uid));
        return bean;
    }
}
