package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Replacement server (not the app's code): asking the experts (/help/*, /expert/*).
 * Questions have reviews (answers) with replies; the asker accepts one answer, which makes the
 * question "essence" and its author an expert in /expert/expertList. A paid category charges its
 * coins on publishing; asking counts as the coin task "ask the experts". Searches are counted
 * and feed the hot keywords and suggestions. An answer reaches the asker, a reply the user it
 * answers, as a comment counter and in the comment inbox (type 5).
 */
public class HelpEndpoints {

    /** Collect type of /user/collect for questions. */
    static final int COLLECT_HELP = 1;
    /** HttpExceptionFilter codes. */
    static final int HELP_NOT_EXISTS = 6400;
    static final int HELP_REVIEW_NOT_EXISTS = 6401;
    static final int HELP_HAS_NO_RIGHT_DELETE = 6402;
    static final int HELP_HAS_NO_RIGHT_DELETE_REVIEW = 6403;
    static final int HELP_HAS_NO_RIGHT_DELETE_REVIEW_REPLY = 6405;
    static final int HELP_REVIEW_REPLY_NOT_EXISTS = 6406;
    static final int USER_NOT_EXIST = 6300;
    static final long DAY = 24 * 60 * 60 * 1000L;

    static class Category {
        final int type;
        final String name;
        final String content;
        final int costCoin;

        Category(int type, String name, String content, int costCoin) {
            this.type = type;
            this.name = name;
            this.content = content;
            this.costCoin = costCoin;
        }
    }

    /** An answer to a question, with its replies. */
    static class Review extends Comment {
        final int cell;
        final Set<Long> useful = new HashSet<Long>();
        final List<Comment> replies = new ArrayList<Comment>();

        Review(long id, long uid, String content, int cell) {
            super(id, uid, 0, content, System.currentTimeMillis());
            this.cell = cell;
        }
    }

    static class Help {
        final long id;
        final long uid;
        final int type;
        final String title;
        final String content;
        final List<String> imageUrls;
        final long petId;
        /** The expert the asker invited, 0 for none. */
        final long expertUid;
        final long createTime = System.currentTimeMillis();
        /** The last answer's time; the question's own until it has one. */
        long newReplyTime = createTime;
        long acceptedReviewId;
        int floors;
        final List<Review> reviews = new ArrayList<Review>();

        Help(long id, long uid, int type, String title, String content, List<String> imageUrls, long petId, long expertUid) {
            this.id = id;
            this.uid = uid;
            this.type = type;
            this.title = title;
            this.content = content;
            this.imageUrls = imageUrls;
            this.petId = petId;
            this.expertUid = expertUid;
        }
    }

    private final ReplacementServer server;
    private final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
    private final Map<Long, Help> helps = new LinkedHashMap<Long, Help>();
    /** Keyword (lower case) to how often it was searched. */
    private final Map<String, Integer> searches = new LinkedHashMap<String, Integer>();
    private long nextId = 1;

    private HelpEndpoints(ReplacementServer server) {
        this.server = server;
        add(new Category(1, "Dog health", "Illness, injuries and care of dogs.", 0));
        add(new Category(2, "Cat health", "Illness, injuries and care of cats.", 0));
        add(new Category(3, "Behaviour", "Training and habits.", 0));
        add(new Category(4, "Food", "What to feed and how much.", 0));
        add(new Category(5, "Urgent vet", "Asked first to the experts on duty.", 10));
    }

    private void add(Category category) {
        categories.put(category.type, category);
    }

    /** The questions of each running server, for the professionals' task lists (ProfessionalEndpoints). */
    private static final Map<ReplacementServer, HelpEndpoints> BY_SERVER = new java.util.WeakHashMap<ReplacementServer, HelpEndpoints>();

    static HelpEndpoints of(ReplacementServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    /** Categories in their order. */
    synchronized List<Category> categories() {
        return new ArrayList<Category>(categories.values());
    }

    static void register(ReplacementServer server) {
        final HelpEndpoints h = new HelpEndpoints(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, h);
        }
        // collected questions are listed in the favourites with their asker
        UserEndpoints.registerTargets(server, COLLECT_HELP, new UserEndpoints.Targets() {
            @Override
            public JsonObject find(long viewer, long targetId) {
                Help help = h.help(targetId);
                return help == null ? null : h.helpBean(viewer, help);
            }
        });

        server.route("/help/categoryList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JsonArray list = new JsonArray();
                for (Category category : h.categories.values()) {
                    list.add(h.categoryBean(category));
                }
                return Answer.ok(Pages.bean("categorys", list));
            }
        });

        server.route("/help/categoryInfo", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Category category = h.categories.get((int) call.num("type"));
                if (category == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such category");
                }
                return Answer.ok(Pages.bean("category", h.categoryBean(category)));
            }
        });

        // all questions (of a race, when one is named), those still waiting for an answer, the essence
        Endpoint lists = new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(final Call call) {
                final int raceId = (int) call.num("raceId");
                return h.timeList(call, h.select((int) call.num("type"), new Filter() {
                    @Override
                    public boolean accept(Help help) {
                        if (call.path.equals("/help/newList")) {
                            return help.reviews.isEmpty();
                        } else if (call.path.equals("/help/essenceList")) {
                            return help.acceptedReviewId > 0;
                        }
                        return raceId <= 0 || h.raceOf(help) == raceId;
                    }
                }));
            }
        };
        server.route("/help/allList", lists);
        server.route("/help/newList", lists);
        server.route("/help/essenceList", lists);

        server.route("/help/recommendList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Help> answered = h.select(0, new Filter() {
                    @Override
                    public boolean accept(Help help) {
                        return !help.reviews.isEmpty();
                    }
                });
                Collections.sort(answered, new Comparator<Help>() {
                    @Override
                    public int compare(Help a, Help b) {
                        return b.reviews.size() - a.reviews.size();
                    }
                });
                return h.timeList(call, answered);
            }
        });

        server.route("/help/userHelpList", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                final long uid = call.uid();
                return h.numberList(call, h.select(0, new Filter() {
                    @Override
                    public boolean accept(Help help) {
                        return help.uid == uid;
                    }
                }));
            }
        });

        server.route("/help/search", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                final String keyword = call.str("keyword").trim().toLowerCase(Locale.US);
                if (keyword.isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "keyword missing");
                }
                h.counted(keyword);
                return h.numberList(call, h.select((int) call.num("type"), new Filter() {
                    @Override
                    public boolean accept(Help help) {
                        return help.title.toLowerCase(Locale.US).contains(keyword)
                                || help.content.toLowerCase(Locale.US).contains(keyword);
                    }
                }));
            }
        });

        server.route("/help/relativeList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                final Help help = h.found(call.num("helpId"));
                final Set<String> words = words(help.title + " " + help.content);
                List<Help> related = h.select(help.type, new Filter() {
                    @Override
                    public boolean accept(Help other) {
                        if (other.id == help.id) {
                            return false;
                        }
                        Set<String> shared = words(other.title + " " + other.content);
                        shared.retainAll(words);
                        return !shared.isEmpty();
                    }
                });
                List<Help> page = Pages.byNumber(related, 1, 10);
                return Answer.ok(h.listBean(call.uid(), page, related.size(), 0));
            }
        });

        // what the asker, the answerers and the readers do to a question and its answers
        Endpoint user = new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                switch (call.path) {
                    case "/help/publish":
                        return h.publish(call);
                    case "/help/delete":
                        return h.deleteHelp(call.uid(), call.num("helpId"));
                    case "/help/review":
                        return h.review(call.uid(), call.num("helpId"), call.str("content"));
                    case "/help/reply":
                        return h.reply(call.uid(), call.num("helpId"), call.num("reviewId"), call.num("atUid"), call.str("content"));
                    case "/help/acceptReview":
                        return h.accept(call.uid(), call.num("reviewId"));
                    case "/help/deleteReview":
                        return h.deleteReview(call.uid(), call.num("reviewId"));
                    case "/help/deleteReply":
                        return h.deleteReply(call.uid(), call.num("replyId"));
                    default:
                        return h.useful(call.uid(), call.num("reviewId"), call.path.equals("/help/usefulReview"));
                }
            }
        };
        for (String path : new String[]{"/help/publish", "/help/delete", "/help/review", "/help/reply", "/help/acceptReview",
                "/help/usefulReview", "/help/cancelUsefulReview", "/help/deleteReview", "/help/deleteReply"}) {
            server.route(path, user);
        }

        Endpoint read = new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                switch (call.path) {
                    case "/help/detail":
                        return Answer.ok(h.helpBean(call.uid(), h.found(call.num("helpId"))));
                    case "/help/reviewList_3_5":
                        return h.reviewList(call);
                    case "/help/reviewReplyList":
                        return h.replyList(call);
                    case "/help/hotKeyword":
                        return Answer.ok(h.keywords(""));
                    default:
                        return Answer.ok(h.keywords(call.str("keyword").trim().toLowerCase(Locale.US)));
                }
            }
        };
        for (String path : new String[]{"/help/detail", "/help/reviewList_3_5", "/help/reviewReplyList", "/help/hotKeyword",
                "/help/searchRecom"}) {
            server.route(path, read);
        }

        server.route("/help/reviewInfo", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Help help = h.helpOfReview(call.num("reviewId"));
                Review review = h.reviewOf(call.num("reviewId"));
                JsonObject bean = new JsonObject();
                bean.add("help", h.helpBean(call.uid(), help));
                bean.add("review", h.reviewBean(call.uid(), help, review, 3));
                return Answer.ok(bean);
            }
        });

        server.route("/expert/expertDetail", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Accounts.User user = h.server.accounts().user(call.num("uid"));
                if (user == null) {
                    return Answer.error(USER_NOT_EXIST, "");
                }
                return Answer.ok(h.expertBean(user));
            }
        });

        server.route("/expert/expertList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Long> experts = h.experts((int) call.num("type"));
                JsonArray list = new JsonArray();
                for (Long uid : Pages.byNumber(experts, call.num("pageNum"), Pages.size(call))) {
                    Accounts.User user = h.server.accounts().user(uid);
                    if (user != null) {
                        list.add(h.expertBean(user));
                    }
                }
                return Answer.ok(Pages.pageBean(experts.size(), 0, "experts", list));
            }
        });
    }

    interface Filter {
        boolean accept(Help help);
    }

    /** Questions of a category (0: all) that pass the filter, newest first. */
    synchronized List<Help> select(int type, Filter filter) {
        List<Help> list = new ArrayList<Help>();
        for (Help help : helps.values()) {
            if ((type <= 0 || help.type == type) && filter.accept(help)) {
                list.add(0, help);
            }
        }
        return list;
    }

    synchronized Help help(long id) {
        return helps.get(id);
    }

    /** The question with that id; a missing one is answered HELP_NOT_EXISTS. */
    Help found(long id) {
        return Answer.found(help(id), HELP_NOT_EXISTS, "");
    }

    /** The question holding the answer with that id; a missing answer is answered HELP_REVIEW_NOT_EXISTS. */
    synchronized Help helpOfReview(long reviewId) {
        for (Help help : helps.values()) {
            if (Comment.byId(help.reviews, reviewId) != null) {
                return help;
            }
        }
        throw new Answer.Refusal(Answer.error(HELP_REVIEW_NOT_EXISTS, ""));
    }

    /** The answer with that id; a missing one is answered HELP_REVIEW_NOT_EXISTS. */
    synchronized Review reviewOf(long reviewId) {
        return Comment.byId(helpOfReview(reviewId).reviews, reviewId);
    }

    int raceOf(Help help) {
        Pets pets = Pets.of(server);
        Pets.Pet pet = pets.pet(help.petId);
        Pets.Breed breed = pet == null ? null : pets.breed(pet.breedId);
        return breed == null ? 0 : breed.raceId;
    }

    static Set<String> words(String text) {
        Set<String> words = new HashSet<String>();
        for (String word : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() >= 3) {
                words.add(word);
            }
        }
        return words;
    }

    Answer timeList(Call call, List<Help> list) {
        List<Long> keys = new ArrayList<Long>();
        for (Help help : list) {
            keys.add(help.id);
        }
        List<Help> page = Pages.after(list, keys, call.num("time"), Pages.size(call));
        return Answer.ok(listBean(call.uid(), page, list.size(), page.isEmpty() ? 0 : page.get(page.size() - 1).id));
    }

    Answer numberList(Call call, List<Help> list) {
        List<Help> page = Pages.byNumber(list, call.num("pageNum"), Pages.size(call));
        return Answer.ok(listBean(call.uid(), page, list.size(), 0));
    }

    JsonObject listBean(long viewer, List<Help> page, int count, long time) {
        JsonArray list = new JsonArray();
        for (Help help : page) {
            list.add(helpBean(viewer, help));
        }
        return Pages.pageBean(count, time, "helps", list);
    }

    JsonObject categoryBean(Category category) {
        JsonObject bean = new JsonObject();
        bean.addProperty("type", category.type);
        bean.addProperty("name", category.name);
        bean.addProperty("title", category.name);
        bean.addProperty("content", category.content);
        bean.addProperty("icon", Art.icon(server, "help-" + category.type, category.type));
        bean.addProperty("smallIcon", Art.icon(server, "help-" + category.type, category.type));
        bean.addProperty("costCoin", category.costCoin);
        return bean;
    }

    Answer publish(Call call) {
        Category category = categories.get((int) call.num("type"));
        String title = call.str("title").trim();
        String content = call.str("content").trim();
        if (category == null || (title.isEmpty() && content.isEmpty())) {
            return Answer.error(Answer.PARAMS_EXCEPTION, "category or question missing");
        }
        long petId = call.num("petId");
        if (petId > 0) {
            Pets.Pet pet = Pets.of(server).pet(petId);
            if (pet == null || pet.uid != call.uid()) {
                return Answer.error(PetEndpoints.PET_NOT_EXIST, "");
            }
        }
        Wallet wallet = Wallet.of(server);
        if (!wallet.take(call.uid(), Wallet.CURRENCY_COIN, category.costCoin, Wallet.TASK_PAID_HELP, "Question: " + category.name)) {
            return Answer.error(Wallet.COIN_NOT_ENOUGH, "");
        }
        Help help;
        synchronized (this) {
            help = new Help(nextId++, call.uid(), category.type, title, content, Pages.strings(call, "imageUrls"),
                    petId, call.num("uid"));
            helps.put(help.id, help);
        }
        wallet.finishTask(call.uid(), Wallet.TASK_ASK_EXPERT);
        return Answer.ok(LoginEndpoints.idBean(help.id));
    }

    synchronized JsonObject helpBean(long viewer, Help help) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", help.id);
        bean.addProperty("type", help.type);
        bean.addProperty("title", help.title);
        bean.addProperty("content", help.content);
        bean.add("imageUrls", Pages.array(help.imageUrls));
        bean.addProperty("hasImage", help.imageUrls.isEmpty() ? 0 : 1);
        // the asker as the viewer sees them, with their pets: the detail shows the first
        bean.add("user", PeopleEndpoints.userBean(server, viewer, help.uid));
        bean.addProperty("reviewCount", help.reviews.size());
        bean.addProperty("isHot", help.reviews.size() >= 5 ? 1 : 0);
        bean.addProperty("isTop", 0);
        bean.addProperty("isEssence", help.acceptedReviewId > 0 ? 1 : 0);
        bean.addProperty("isAccepted", help.acceptedReviewId > 0 ? 1 : 0);
        boolean expertReview = false;
        for (Review review : help.reviews) {
            expertReview |= isExpert(help, review);
        }
        bean.addProperty("expertReview", expertReview ? 1 : 0);
        bean.addProperty("isNew", System.currentTimeMillis() - help.createTime < DAY ? 1 : 0);
        bean.addProperty("createTime", help.createTime);
        bean.addProperty("newReplyTime", help.newReplyTime);
        bean.addProperty("isCollect", Social.of(server).isCollected(viewer, COLLECT_HELP, help.id) ? 1 : 0);
        Pets.Pet pet = help.petId > 0 ? Pets.of(server).pet(help.petId) : null;
        bean.addProperty("sterilization", pet == null ? 0 : pet.sterilization);
        bean.addProperty("immunity", 0);
        bean.addProperty("inDisinfestation", 0);
        bean.addProperty("outDisinfestation", 0);
        return bean;
    }

    /** An answer (or reply) counts as an expert's when the asker invited its author. */
    static boolean isExpert(Help help, Comment comment) {
        return help.expertUid > 0 && comment.uid == help.expertUid;
    }

    synchronized JsonObject reviewBean(long viewer, Help help, Review review, int replies) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", review.id);
        bean.addProperty("type", review.id == help.acceptedReviewId ? 2 : 1);
        bean.addProperty("content", review.content);
        bean.addProperty("reviewTime", review.time);
        bean.addProperty("isUseful", review.useful.contains(viewer) ? 1 : 0);
        bean.addProperty("usefulCount", review.useful.size());
        bean.addProperty("isExpert", isExpert(help, review) ? 1 : 0);
        bean.addProperty("replyCount", review.replies.size());
        bean.addProperty("cell", review.cell);
        Pages.addUser(server, bean, "user", review.uid);
        JsonArray list = new JsonArray();
        for (Comment reply : Pages.byNumber(review.replies, 1, replies)) {
            list.add(replyBean(reply));
        }
        bean.add("replyList", list);
        return bean;
    }

    JsonObject replyBean(Comment reply) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", reply.id);
        bean.addProperty("content", reply.content);
        bean.addProperty("replyTime", reply.time);
        Pages.addUser(server, bean, "user", reply.uid);
        Pages.addUser(server, bean, "atUser", reply.atUid);
        return bean;
    }

    synchronized Answer deleteHelp(long uid, long id) {
        Answer.check(found(id).uid == uid, HELP_HAS_NO_RIGHT_DELETE, "");
        helps.remove(id);
        return Answer.ok();
    }

    /** An answer to a question; the asker gets a comment counter. */
    Answer review(long uid, long helpId, String content) {
        Help help;
        Review review;
        synchronized (this) {
            help = found(helpId);
            Answer.check(!content.trim().isEmpty(), Answer.PARAMS_EXCEPTION, "content missing");
            review = new Review(nextId++, uid, content.trim(), ++help.floors);
            help.reviews.add(review);
            help.newReplyTime = review.time;
        }
        FeedEndpoints.commented(server, review, help.uid, false);
        return Answer.ok(idCell(review.id, review.cell));
    }

    static JsonObject idCell(long id, int cell) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", id);
        bean.addProperty("cell", cell);
        return bean;
    }

    /** A reply to an answer; the user it answers gets a comment counter. */
    Answer reply(long uid, long helpId, long reviewId, long atUid, String content) {
        Review review;
        Comment reply;
        synchronized (this) {
            Help help = helpOfReview(reviewId);
            review = reviewOf(reviewId);
            Answer.check(helpId <= 0 || help.id == helpId, HELP_REVIEW_NOT_EXISTS, "");
            Answer.check(!content.trim().isEmpty(), Answer.PARAMS_EXCEPTION, "content missing");
            reply = new Comment(nextId++, uid, atUid, content.trim(), System.currentTimeMillis());
            review.replies.add(reply);
            help.newReplyTime = reply.time;
        }
        FeedEndpoints.commented(server, reply, FeedEndpoints.answered(reply, review.uid), true);
        return Answer.ok(idCell(reply.id, review.cell));
    }

    /** Accepted and popular answers on the first page; the others in floor order, paged by id. */
    synchronized Answer reviewList(Call call) {
        Help help = found(call.num("helpId"));
        long viewer = call.uid();
        long time = call.num("time");
        JsonArray accepted = new JsonArray();
        JsonArray hot = new JsonArray();
        List<Review> others = new ArrayList<Review>();
        List<Review> popular = new ArrayList<Review>();
        for (Review review : help.reviews) {
            if (review.id == help.acceptedReviewId) {
                if (time == 0) {
                    accepted.add(reviewBean(viewer, help, review, 3));
                }
                continue;
            }
            others.add(review);
            if (review.useful.size() >= 2) {
                popular.add(review);
            }
        }
        if (time == 0) {
            Collections.sort(popular, new Comparator<Review>() {
                @Override
                public int compare(Review a, Review b) {
                    return b.useful.size() - a.useful.size();
                }
            });
            for (Review review : Pages.byNumber(popular, 1, 3)) {
                hot.add(reviewBean(viewer, help, review, 3));
            }
        }
        List<Review> page = Comment.afterId(others, time, Pages.size(call));
        JsonArray list = new JsonArray();
        for (Review review : page) {
            list.add(reviewBean(viewer, help, review, 3));
        }
        JsonObject bean = Pages.pageBean(help.reviews.size(), Comment.lastId(page), "reviewList", list);
        bean.add("acceptedReviews", accepted);
        bean.add("hotReviews", hot);
        return Answer.ok(bean);
    }

    synchronized Answer replyList(Call call) {
        Review review = reviewOf(call.num("reviewId"));
        List<Comment> page = Comment.afterId(review.replies, call.num("time"), Pages.size(call));
        JsonArray list = new JsonArray();
        for (Comment reply : page) {
            list.add(replyBean(reply));
        }
        return Answer.ok(Pages.pageBean(review.replies.size(), Comment.lastId(page), "replyList", list));
    }

    /** The asker accepts one answer of another user. */
    synchronized Answer accept(long uid, long reviewId) {
        Help help = helpOfReview(reviewId);
        Review review = reviewOf(reviewId);
        Answer.check(help.uid == uid && review.uid != uid, Answer.PARAMS_EXCEPTION, "only the asker accepts another user's answer");
        Answer.check(help.acceptedReviewId <= 0 || help.acceptedReviewId == reviewId, Answer.PARAMS_EXCEPTION,
                "an answer is accepted already");
        help.acceptedReviewId = reviewId;
        return Answer.ok();
    }

    synchronized Answer useful(long uid, long reviewId, boolean useful) {
        Review review = reviewOf(reviewId);
        if (useful) {
            review.useful.add(uid);
        } else {
            review.useful.remove(uid);
        }
        return Answer.ok();
    }

    /** The answer's author or the asker may delete an answer. */
    synchronized Answer deleteReview(long uid, long reviewId) {
        Help help = helpOfReview(reviewId);
        Review review = reviewOf(reviewId);
        Answer.check(review.uid == uid || help.uid == uid, HELP_HAS_NO_RIGHT_DELETE_REVIEW, "");
        help.reviews.remove(review);
        if (help.acceptedReviewId == reviewId) {
            help.acceptedReviewId = 0;
        }
        return Answer.ok();
    }

    /** The reply's author or the answer's author may delete a reply. */
    synchronized Answer deleteReply(long uid, long replyId) {
        for (Help help : helps.values()) {
            for (Review review : help.reviews) {
                for (Comment reply : review.replies) {
                    if (reply.id == replyId) {
                        if (reply.uid != uid && review.uid != uid) {
                            return Answer.error(HELP_HAS_NO_RIGHT_DELETE_REVIEW_REPLY, "");
                        }
                        review.replies.remove(reply);
                        return Answer.ok();
                    }
                }
            }
        }
        return Answer.error(HELP_REVIEW_REPLY_NOT_EXISTS, "");
    }

    synchronized void counted(String keyword) {
        Integer n = searches.get(keyword);
        searches.put(keyword, n == null ? 1 : n + 1);
    }

    /** Searched keywords containing prefix (all for ""), most searched first, at most 10. */
    synchronized JsonObject keywords(String part) {
        List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>();
        for (Map.Entry<String, Integer> entry : searches.entrySet()) {
            if (entry.getKey().contains(part)) {
                list.add(entry);
            }
        }
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue().compareTo(a.getValue());
            }
        });
        JsonArray keywords = new JsonArray();
        for (Map.Entry<String, Integer> entry : Pages.byNumber(list, 1, 10)) {
            JsonObject item = new JsonObject();
            item.addProperty("keyword", entry.getKey());
            keywords.add(item);
        }
        return Pages.bean("keywords", keywords);
    }

    /** Authors of accepted answers (in a category, 0: all), most accepted first. */
    synchronized List<Long> experts(int type) {
        final Map<Long, Integer> accepted = new LinkedHashMap<Long, Integer>();
        for (Help help : helps.values()) {
            if (help.acceptedReviewId > 0 && (type <= 0 || help.type == type)) {
                for (Review review : help.reviews) {
                    if (review.id == help.acceptedReviewId) {
                        Integer n = accepted.get(review.uid);
                        accepted.put(review.uid, n == null ? 1 : n + 1);
                    }
                }
            }
        }
        List<Long> list = new ArrayList<Long>(accepted.keySet());
        Collections.sort(list, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                return accepted.get(b) - accepted.get(a);
            }
        });
        return list;
    }

    JsonObject expertBean(Accounts.User user) {
        JsonObject bean = new JsonObject();
        bean.addProperty("uid", user.uid);
        bean.addProperty("name", user.nickName);
        bean.addProperty("icon", user.icon);
        bean.addProperty("gender", user.gender);
        bean.addProperty("title", "");
        bean.addProperty("specialty", "");
        bean.addProperty("introduction", "");
        bean.addProperty("companyName", "");
        bean.addProperty("companyIntroduction", "");
        return bean;
    }

    /**
     * Adds to beans the UserCommentBeans (category 5) of the answers to uid's questions and of the
     * replies to uid's answers and replies.
     */
    static void commentsTo(ReplacementServer server, long uid, int category, Map<Comment, JsonObject> beans) {
        if (category != FeedEndpoints.INBOX_ALL && category != FeedEndpoints.INBOX_HELPS) {
            return;
        }
        HelpEndpoints h = of(server);
        Map<Comment, JsonObject> targets = new LinkedHashMap<Comment, JsonObject>();
        synchronized (h) {
            for (Help help : h.helps.values()) {
                for (Review review : help.reviews) {
                    List<Comment> comments = new ArrayList<Comment>(review.replies);
                    comments.add(0, review);
                    for (Comment comment : comments) {
                        boolean reply = comment != review;
                        long to = reply ? FeedEndpoints.answered(comment, review.uid) : help.uid;
                        if (comment.uid == uid || to != uid) {
                            continue;
                        }
                        // UserExpertHelpCommentBean: reply is the new text, content the answer it replies to
                        JsonObject target = new JsonObject();
                        target.addProperty("reviewType", reply ? 2 : 1);
                        target.addProperty("title", help.title.isEmpty() ? help.content : help.title);
                        target.addProperty("content", reply ? review.content : help.content);
                        target.addProperty("reply", comment.content);
                        target.addProperty("createTime", comment.time);
                        target.addProperty("isExpert", isExpert(help, comment) ? 1 : 0);
                        targets.put(comment, target);
                    }
                }
            }
        }
        // the users' beans are read outside the lock
        for (Map.Entry<Comment, JsonObject> entry : targets.entrySet()) {
            beans.put(entry.getKey(), FeedEndpoints.commentBean(server, uid, FeedEndpoints.INBOX_HELPS, entry.getKey(), entry.getValue()));
        }
    }
}
