package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement server (not the app's code): events (the app's parties) with their votes and
 * comments: /activity/{detail_3_0,weeklyDetail,weeklyList,support,review,reply,reviewList,
 * reviewReplyList,reviewInfo,likeReview,unlikeReview}. The events are Editorial's; a weekly is
 * one of type 1. A user votes once per event, and not after it ended; a debate's two items are
 * its sides, the first on the left. A reply to a comment is kept as a comment of its own that
 * names it, and reaches its user as a comment counter and in their comment inbox
 * (NewsEndpoints.commentsTo, category 7); one sent through /activity/reply (the vote and debate
 * screens) is listed under that comment rather than beside it.
 */
public class PartyEndpoints {
    /** Party.type of a weekly and of a debate. */
    static final int TYPE_WEEKLY = 1;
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

        server.route("/activity/weeklyList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // every weekly, newest first, by page number
                List<Editorial.Party> weeklies = new ArrayList<Editorial.Party>();
                for (Editorial.Party party : content.parties()) {
                    if (party.type == TYPE_WEEKLY) {
                        weeklies.add(party);
                    }
                }
                JsonArray list = new JsonArray();
                for (Editorial.Party weekly : Pages.byNumber(weeklies, call.num("pageNum"), Pages.size(call))) {
                    JsonObject bean = new JsonObject();
                    bean.addProperty("id", weekly.id);
                    bean.addProperty("title", weekly.title);
                    bean.addProperty("coverImage", "");
                    list.add(bean);
                }
                return Answer.ok(Pages.pageBean(weeklies.size(), 0, "weeklys", list));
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
                    return Answer.ok(HelpEndpoints.idCell(review.id, NewsEndpoints.floor(comments(party), review)));
                }
            }
        });

        server.route("/activity/reply", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Editorial.Party party = party(content, call);
                Editorial.Review reply;
                synchronized (content) {
                    // stored as /activity/review's reply form does; atUid names a reply's author (type 2)
                    Editorial.Review review = comment(party, call.num("reviewId"));
                    reply = content.addReview(party, call.uid(), NewsEndpoints.text(call));
                    content.replyTo(party.reviews, reply, review.id, call.num("atUid"));
                    reply.underComment = true;
                }
                FeedEndpoints.commented(server, reply, reply.atUid, true);
                JsonObject bean = new JsonObject();
                bean.addProperty("id", reply.id);
                return Answer.ok(bean);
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
                    List<Editorial.Review> comments = comments(party);
                    count = comments.size();
                    page = Comment.older(comments, time, Pages.size(call));
                    for (Editorial.Review review : page) {
                        list.add(reviewBean(server, call.uid(), party, review));
                    }
                }
                JsonObject bean = Pages.pageBean(count, Comment.lastTime(page, time), "reviewList", list);
                bean.add("hotReviews", new JsonArray());
                return Answer.ok(bean);
            }
        });

        server.route("/activity/reviewReplyList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // the comment is named by reviewId alone; its replies oldest first, after the time of the last one sent
                long time = call.num("time");
                JsonArray list = new JsonArray();
                List<Editorial.Review> replies = null;
                List<Editorial.Review> page;
                synchronized (content) {
                    for (Editorial.Party party : content.parties()) {
                        Editorial.Review review = Comment.byId(comments(party), call.num("reviewId"));
                        if (review != null) {
                            replies = replies(party, review);
                        }
                    }
                    page = Comment.newer(Answer.found(replies, Answer.PARAMS_EXCEPTION, "no such review"), time, Pages.size(call));
                    for (Editorial.Review reply : page) {
                        list.add(replyBean(server, call.uid(), reply));
                    }
                }
                return Answer.ok(Pages.pageBean(replies.size(), Comment.lastTime(page, time), "replyList", list));
            }
        });

        server.route("/activity/reviewInfo", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // this route names the event partyId
                Editorial.Party party = Answer.found(content.party(call.num("partyId")), Answer.PARAMS_EXCEPTION, "no such activity");
                synchronized (content) {
                    return Answer.ok(reviewBean(server, call.uid(), party, comment(party, call.num("reviewId"))));
                }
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

    /** An event's comment named by reviewId (not a reply listed under one). Caller holds the content. */
    static Editorial.Review comment(Editorial.Party party, long reviewId) {
        return Answer.found(Comment.byId(comments(party), reviewId), Answer.PARAMS_EXCEPTION, "no such review");
    }

    /** An event's comments as listed, newest first: all but the replies listed under one. Caller holds the content. */
    static List<Editorial.Review> comments(Editorial.Party party) {
        List<Editorial.Review> comments = new ArrayList<Editorial.Review>();
        for (Editorial.Review review : party.reviews) {
            if (!review.underComment) {
                comments.add(review);
            }
        }
        return comments;
    }

    /** The replies listed under an event's comment, oldest first. Caller holds the content. */
    static List<Editorial.Review> replies(Editorial.Party party, Editorial.Review review) {
        List<Editorial.Review> replies = new ArrayList<Editorial.Review>();
        for (Editorial.Review reply : party.reviews) {
            if (reply.underComment && reply.toReviewId == review.id) {
                replies.add(0, reply);
            }
        }
        return replies;
    }

    /** PartyReviewBean as viewer sees it: cell is its floor, replyList its first replies. Caller holds the content. */
    static JsonObject reviewBean(ReplacementServer server, long viewer, Editorial.Party party, Editorial.Review review) {
        JsonObject bean = HelpEndpoints.idCell(review.id, NewsEndpoints.floor(comments(party), review));
        bean.addProperty("content", review.content);
        bean.addProperty("reviewTime", review.time);
        bean.addProperty("supported", review.supported);
        bean.addProperty("likeCount", review.likes.size());
        bean.addProperty("isLike", review.likes.contains(viewer) ? 1 : 0);
        List<Editorial.Review> replies = replies(party, review);
        JsonArray replyList = new JsonArray();
        // the row shows the first two; the comment's own screen pages through all
        for (Editorial.Review reply : Comment.newer(replies, 0, 2)) {
            replyList.add(replyBean(server, viewer, reply));
        }
        bean.addProperty("replyCount", replies.size());
        bean.add("replyList", replyList);
        bean.addProperty("isHot", false);
        bean.addProperty("type", 0);
        bean.add("user", PeopleEndpoints.userBean(server, viewer, review.uid));
        if (review.atUid > 0) {
            // a reply sent through /activity/review's reply form names the user it answers
            bean.add("atUser", PeopleEndpoints.userBean(server, viewer, review.atUid));
        }
        return bean;
    }

    /** PartyReviewReplyBean as viewer sees it. */
    static JsonObject replyBean(ReplacementServer server, long viewer, Editorial.Review reply) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", reply.id);
        bean.addProperty("content", reply.content);
        bean.addProperty("replyTime", reply.time);
        bean.add("user", PeopleEndpoints.userBean(server, viewer, reply.uid));
        bean.add("atUser", PeopleEndpoints.userBean(server, viewer, reply.atUid));
        return bean;
    }
}
