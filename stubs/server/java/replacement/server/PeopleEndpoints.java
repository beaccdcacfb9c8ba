package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Replacement server (not the app's code): people and friends: the following, follower, friend
 * and common lists, recommended users and search, the registered users among the phone and Weibo
 * contacts a user uploads, special follows, notes, blacklists, reports, profile updates, a user's
 * posts and walks, long articles and photos, space and chat backgrounds and the system accounts. Follows
 * come from Social (/friend/add and /friend/del are served by UserEndpoints); the rest lives in
 * People. Answers are shaped as GetUserAttentionsBean, GetUserFansesBean, GetUserFriendsBean,
 * GetRecommendUsersBean, UserListBean, GetContactUsersBean, GetBlackUserList, NoteBean,
 * UserInfoBean, CompletenessBean, GetMyPostsBean, GetMomentsPostListBean,
 * GetChatBackGroundListBean and SysUserInfoBean.
 */
public class PeopleEndpoints {
    /** PosterBean.type of a circle post, a share and a walk. */
    static final int POSTER_MOMENT = 4;
    static final int POSTER_SHARE = 5;
    static final int POSTER_WALK = 6;
    /** Result codes the client knows (HttpExceptionFilter). */
    public static final int USER_NOT_EXIST = 6300;
    public static final int BLACK_CANNOT_ATTENTION = 5102;

    /** UserBean.isSpecial: 1 special follow, 2 plain follow. */
    static final int SPECIAL = 1;
    static final int NORMAL = 2;

    /** /user/background/* types. */
    static final int BACKGROUND_SPACE = 1;
    static final int BACKGROUND_CHAT = 2;

    /** Login type of a Weibo account (Account.LOGIN_TYPE_WEIBO). */
    static final int TYPE_WEIBO = 2;

    /** The system account that sends notices (SysUserInfoBean). */
    static final long SYSTEM_UID = 1000;

    /** The backgrounds the server offers: name and colour of each, ids from 1. */
    static final String[] BACKGROUND_NAMES = {"Sky", "Grass", "Sand", "Rose", "Night"};
    static final Color[] BACKGROUND_COLORS = {new Color(0x9C, 0xCC, 0xF0), new Color(0xA8, 0xD8, 0x8C),
            new Color(0xF0, 0xDC, 0xA8), new Color(0xF0, 0xB4, 0xC0), new Color(0x30, 0x38, 0x58)};

    private PeopleEndpoints() {
    }

    static void register(final ReplacementServer server) {
        final Accounts accounts = server.accounts();
        final Social social = Social.of(server);
        final People people = People.of(server);
        storeBackgrounds(server);

        server.route("/friend/attentionList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long uid = target(call);
                if (accounts.user(uid) == null) {
                    return Answer.error(USER_NOT_EXIST, "");
                }
                return Answer.ok(attentionPage(server, call, uid, social.followingOf(uid)));
            }
        });

        server.route("/friend/commonAttention", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                long uid = target(call);
                if (accounts.user(uid) == null) {
                    return Answer.error(USER_NOT_EXIST, "");
                }
                List<Long> common = new ArrayList<Long>();
                for (Long followed : social.followingOf(uid)) {
                    if (social.follows(call.uid(), followed)) {
                        common.add(followed);
                    }
                }
                return Answer.ok(attentionPage(server, call, uid, common));
            }
        });

        server.route("/friend/fansList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long uid = target(call);
                if (accounts.user(uid) == null) {
                    return Answer.error(USER_NOT_EXIST, "");
                }
                List<Long> fans = new ArrayList<Long>();
                for (Long other : People.allUids(accounts)) {
                    if (social.follows(other, uid)) {
                        fans.add(0, other);
                    }
                }
                JsonArray list = new JsonArray();
                for (Long fan : page(fans, call)) {
                    JsonObject item = new JsonObject();
                    item.add("user", userBean(server, call.uid(), fan));
                    list.add(item);
                }
                JsonObject bean = pageBean(call, fans.size());
                bean.add("fans", list);
                return Answer.ok(bean);
            }
        });

        server.route("/friend/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long uid = target(call);
                if (accounts.user(uid) == null) {
                    return Answer.error(USER_NOT_EXIST, "");
                }
                // friends follow each other
                List<Long> friends = new ArrayList<Long>();
                for (Long followed : social.followingOf(uid)) {
                    if (social.follows(followed, uid)) {
                        friends.add(followed);
                    }
                }
                JsonArray list = new JsonArray();
                for (Long friend : page(friends, call)) {
                    list.add(attentionUser(server, call.uid(), uid, friend));
                }
                JsonObject bean = pageBean(call, friends.size());
                bean.add("friends", list);
                return Answer.ok(bean);
            }
        });

        server.route("/friend/recommend", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                final long viewer = call.uid();
                List<Long> users = new ArrayList<Long>();
                for (Long uid : People.allUids(accounts)) {
                    if (uid != viewer && !social.follows(viewer, uid) && !people.blocks(viewer, uid)
                            && !people.blocks(uid, viewer)) {
                        users.add(uid);
                    }
                }
                // most followed first, newer users first among equals
                Collections.sort(users, new Comparator<Long>() {
                    @Override
                    public int compare(Long a, Long b) {
                        int byFans = Integer.compare(social.fanCount(b), social.fanCount(a));
                        return byFans != 0 ? byFans : Long.compare(b, a);
                    }
                });
                JsonObject bean = pageBean(call, users.size());
                bean.add("users", userBeans(server, viewer, page(users, call)));
                return Answer.ok(bean);
            }
        });

        server.route("/search/getUserByKeyword", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                String keyword = call.str("keyword").trim().toLowerCase(Locale.US);
                if (keyword.isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "keyword missing");
                }
                List<Long> found = new ArrayList<Long>();
                for (Long uid : People.allUids(accounts)) {
                    Accounts.User user = accounts.user(uid);
                    String invite = Long.toString(uid, 36).toLowerCase(Locale.US);
                    if (user.nickName.toLowerCase(Locale.US).contains(keyword) || String.valueOf(uid).equals(keyword)
                            || invite.equals(keyword) || people.note(call.uid(), uid).toLowerCase(Locale.US).contains(keyword)) {
                        found.add(uid);
                    }
                }
                JsonObject bean = pageBean(call, found.size());
                bean.add("users", userBeans(server, call.uid(), page(found, call)));
                return Answer.ok(bean);
            }
        });

        server.route("/friend/specialAdd", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                long friendId = call.num("friendId");
                if (accounts.user(friendId) == null) {
                    return Answer.error(USER_NOT_EXIST, "");
                }
                if (friendId == call.uid()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "cannot follow yourself");
                }
                if (people.blocks(friendId, call.uid())) {
                    return Answer.error(BLACK_CANNOT_ATTENTION, "");
                }
                // a special follow is a follow too
                social.follow(call.uid(), friendId);
                people.setSpecial(call.uid(), friendId, true);
                return Answer.ok();
            }
        });

        server.route("/friend/specialDel", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                long friendId = call.num("friendId");
                if (accounts.user(friendId) == null) {
                    return Answer.error(USER_NOT_EXIST, "");
                }
                people.setSpecial(call.uid(), friendId, false);
                return Answer.ok();
            }
        });

        server.route("/user/updateNote", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                long uid = call.num("uid");
                Accounts.User user = accounts.user(uid);
                if (user == null) {
                    return Answer.error(USER_NOT_EXIST, "");
                }
                people.setNote(call.uid(), uid, call.str("note").trim());
                JsonObject bean = new JsonObject();
                bean.addProperty("nickName", user.nickName);
                return Answer.ok(bean);
            }
        });

        server.route("/user/addBlack", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                long uid = call.num("uid");
                if (accounts.user(uid) == null) {
                    return Answer.error(USER_NOT_EXIST, "");
                }
                if (uid == call.uid()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "cannot block yourself");
                }
                people.block(call.uid(), uid);
                // blocking ends the follows both ways
                social.unfollow(call.uid(), uid);
                social.unfollow(uid, call.uid());
                people.setSpecial(call.uid(), uid, false);
                people.setSpecial(uid, call.uid(), false);
                return Answer.ok();
            }
        });

        server.route("/user/cancelBlack", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                if (accounts.user(call.num("uid")) == null) {
                    return Answer.error(USER_NOT_EXIST, "");
                }
                people.unblock(call.uid(), call.num("uid"));
                return Answer.ok();
            }
        });

        server.route("/user/blackList", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                List<Long> all = people.blackListOf(call.uid());
                JsonObject bean = pageBean(call, all.size());
                bean.add("blackList", userBeans(server, call.uid(), page(all, call)));
                return Answer.ok(bean);
            }
        });

        server.route("/system/report", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                if (call.num("type") <= 0 || call.num("targetId") <= 0) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "type or target missing");
                }
                if (call.num("reportType") <= 0 && call.str("reason").trim().isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "reason missing");
                }
                JsonElement messages = call.params.get("chatMessages");
                int count = messages != null && messages.isJsonArray() ? messages.getAsJsonArray().size() : 0;
                people.report(call.uid(), (int) call.num("type"), call.num("targetId"), call.str("reason"),
                        (int) call.num("reportType"), count);
                return Answer.ok();
            }
        });

        server.route("/user/sysUserInfo", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long uid = call.num("uid");
                JsonObject bean = new JsonObject();
                bean.addProperty("uid", uid);
                if (uid == SYSTEM_UID) {
                    bean.addProperty("name", "Petstar");
                    bean.addProperty("icon", "");
                    bean.addProperty("job", "Official account");
                    bean.addProperty("content", "Notices and news from the Petstar team.");
                    return Answer.ok(bean);
                }
                Accounts.User user = accounts.user(uid);
                if (user == null) {
                    return Answer.error(USER_NOT_EXIST, "");
                }
                bean.addProperty("name", user.nickName);
                bean.addProperty("icon", user.icon);
                bean.addProperty("job", "");
                bean.addProperty("content", people.profile(uid).signText);
                return Answer.ok(bean);
            }
        });

        server.route("/user/update", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Accounts.User user = accounts.user(call.uid());
                People.Profile profile = people.profile(call.uid());
                if (call.has("nickName") && call.str("nickName").trim().isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "nickname missing");
                }
                if (call.has("gender") && (call.num("gender") < 0 || call.num("gender") > 2)) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "bad gender");
                }
                long birthday = PetEndpoints.date(call, "birthday", 0);
                synchronized (people) {
                    if (call.has("nickName")) {
                        user.nickName = call.str("nickName").trim();
                    }
                    if (call.has("icon")) {
                        user.icon = call.str("icon");
                    }
                    if (call.has("gender")) {
                        user.gender = (int) call.num("gender");
                    }
                    if (call.has("city")) {
                        user.cityId = (int) call.num("city");
                    }
                    if (call.has("birthday")) {
                        profile.birthday = birthday;
                    }
                    if (call.has("openAge")) {
                        profile.openAge = (int) call.num("openAge");
                    }
                    if (call.has("affective")) {
                        profile.affective = (int) call.num("affective");
                    }
                    if (call.has("horoscope")) {
                        profile.horoscope = (int) call.num("horoscope");
                    }
                    if (call.has("occupation")) {
                        profile.occupation = call.num("occupation");
                    }
                    if (call.has("privacy")) {
                        profile.privacy = (int) call.num("privacy");
                    }
                    if (call.has("haunts")) {
                        profile.haunts = call.str("haunts");
                    }
                    if (call.has("interest")) {
                        profile.interest = call.str("interest");
                    }
                    if (call.has("signText")) {
                        profile.signText = call.str("signText");
                    }
                    if (call.has("petLife")) {
                        profile.petLife = (int) call.num("petLife");
                    }
                    if (call.has("wantBreedIds")) {
                        profile.wantBreedIds = WalkEndpoints.ids(call, "wantBreedIds");
                    }
                }
                return Answer.ok(userInfoBean(server, call.uid(), call.uid()));
            }
        });

        server.route("/user/updatePetLife", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                int raceId = (int) call.num("raceId");
                if (Pets.of(server).race(raceId) == null || call.num("petLife") <= 0) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "race or pet life missing");
                }
                synchronized (people) {
                    people.profile(call.uid()).petLifes.put(raceId, (int) call.num("petLife"));
                }
                JsonObject info = userInfoBean(server, call.uid(), call.uid());
                JsonObject bean = new JsonObject();
                bean.addProperty("completeness", info.get("completeness").getAsInt());
                bean.addProperty("completenessCoin", 0);
                return Answer.ok(bean);
            }
        });

        server.route("/user/language/update", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                synchronized (people) {
                    people.profile(call.uid()).language = (int) call.num("language");
                }
                return Answer.ok();
            }
        });

        server.route("/user/getMyPosts", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long uid = target(call);
                List<Feed.Entry> mine = new ArrayList<Feed.Entry>();
                for (Feed.Entry entry : Feed.of(server).newestFirst()) {
                    if (entry.uid == uid && entry.dynamicType == Feed.TYPE_POST) {
                        mine.add(entry);
                    }
                }
                // the user's walks are posts too
                return Answer.ok(postPage(server, call, mine, Walks.of(server).walksOf(uid)));
            }
        });

        server.route("/circle/article/userPostArticles", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // the user's circle posts that carry a long article (GetMomentsPostListBean)
                long uid = target(call);
                List<Feed.Entry> articles = new ArrayList<Feed.Entry>();
                for (Feed.Entry entry : Feed.of(server).newestFirst()) {
                    JsonElement article = entry.body.get("article");
                    if (entry.uid == uid && entry.dynamicType == Feed.TYPE_POST && article != null && !article.isJsonNull()) {
                        articles.add(entry);
                    }
                }
                long time = call.num("time");
                List<Feed.Entry> page = FeedEndpoints.olderThan(articles, time, Pages.size(call));
                JsonArray posts = new JsonArray();
                for (Feed.Entry entry : page) {
                    posts.add(FeedEndpoints.postBean(server, call.uid(), entry));
                }
                return Answer.ok(Pages.pageBean(articles.size(), page.isEmpty() ? time : page.get(page.size() - 1).createTime,
                        "posts", posts));
            }
        });

        // the contacts a user uploads from the phone or from Weibo, and the registered users among them
        Endpoint upload = new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JsonElement list = Answer.found(call.params.get("list"), Answer.PARAMS_EXCEPTION, "list missing");
                Answer.check(list.isJsonArray(), Answer.PARAMS_EXCEPTION, "list missing");
                synchronized (people) {
                    Map<String, String> mine = contacts(people, call);
                    for (JsonElement e : list.getAsJsonArray()) {
                        JsonObject contact = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                        JsonElement account = contact.get("account");
                        if (account != null && !account.isJsonNull() && !account.getAsString().trim().isEmpty()) {
                            JsonElement name = contact.get("name");
                            mine.put(account.getAsString().trim(), name == null || name.isJsonNull() ? "" : name.getAsString());
                        }
                    }
                }
                return Answer.ok();
            }
        };
        server.route("/user/contactsUserUpload", upload);
        server.route("/user/weiboContactsUserUpload", upload);

        Endpoint contactUsers = new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Map<String, String> mine;
                synchronized (people) {
                    mine = new LinkedHashMap<String, String>(contacts(people, call));
                }
                int type = call.path.contains("Weibo") ? TYPE_WEIBO : Accounts.TYPE_PHONE;
                JsonArray users = new JsonArray();
                for (Map.Entry<String, String> contact : mine.entrySet()) {
                    Accounts.Login login = accounts.find(Accounts.key(type, contact.getKey(), ""));
                    if (login != null && login.uid != call.uid()) {
                        JsonObject item = new JsonObject();
                        item.addProperty("account", contact.getKey());
                        item.addProperty("name", contact.getValue());
                        item.add("user", userBean(server, call.uid(), login.uid));
                        users.add(item);
                    }
                }
                return Answer.ok(Pages.bean("users", users));
            }
        };
        server.route("/user/getUploadContactsUser", contactUsers);
        server.route("/user/getUploadWeiboContactsUser", contactUsers);

        // Weibo's own bilateral-friends request (HttpSinaStore.getBilateral, GET with access_token,
        // uid, page, count): the Weibo accounts known here other than the asker's, in Weibo's JSON
        server.raw("/2/friendships/friends/bilateral.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only the uid, page and count query parameters are read, and access_token is
                // never checked, unlike Weibo, which rejects this request without a valid token.
                Map<String, String> query = new HashMap<String, String>();
                PlaceEndpoints.readParams(exchange.getRequestURI().getRawQuery(), query);
                String asker = query.containsKey("uid") ? query.get("uid") : "";
                JsonArray friends = new JsonArray();
                // Every Weibo login stored here, apart from the asker's, is listed. Weibo instead
                // returns only the accounts that follow the given uid and that the uid follows
                // back.
                for (Long uid : People.allUids(accounts)) {
                    for (Accounts.Login login : accounts.loginsOf(uid)) {
                        // a Weibo uid is a number (SinaFriendBean.id)
                        if (login.type == TYPE_WEIBO && !login.name.equals(asker) && login.name.matches("[0-9]{1,18}")) {
                            // Each user object carries only id, name, remark and
                            // profile_image_url, far fewer fields than the user objects Weibo
                            // returns.
                            JsonObject friend = new JsonObject();
                            friend.addProperty("id", Long.parseLong(login.name));
                            friend.addProperty("name", login.thirdName.isEmpty() ? accounts.user(uid).nickName : login.thirdName);
                            friend.addProperty("remark", "");
                            friend.addProperty("profile_image_url", accounts.user(uid).icon);
                            friends.add(friend);
                        }
                    }
                }
                int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 50;
                int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
                JsonArray users = new JsonArray();
                for (int i = Math.max(page - 1, 0) * count; i < friends.size() && users.size() < count; i++) {
                    users.add(friends.get(i));
                }
                JsonObject answer = new JsonObject();
                answer.add("users", users);
                answer.addProperty("total_number", friends.size());
                ReplacementServer.sendPlain(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes("UTF-8"));
            }
        });

        server.route("/user/getMyPhotos", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long uid = target(call);
                List<Feed.Entry> mine = new ArrayList<Feed.Entry>();
                for (Feed.Entry entry : Feed.of(server).newestFirst()) {
                    if (entry.uid == uid && PetEndpoints.shareRecordType(entry) != 0) {
                        mine.add(entry);
                    }
                }
                return Answer.ok(postPage(server, call, mine, new ArrayList<Walks.Walk>()));
            }
        });

        server.route("/user/background/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Integer> ids = new ArrayList<Integer>();
                for (int i = 1; i <= BACKGROUND_NAMES.length; i++) {
                    ids.add(i);
                }
                JsonArray list = new JsonArray();
                for (Integer id : page(ids, call)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", id);
                    item.addProperty("name", BACKGROUND_NAMES[id - 1]);
                    item.addProperty("icon", backgroundUrl(id, true));
                    item.addProperty("bigImage", backgroundUrl(id, false));
                    list.add(item);
                }
                JsonObject bean = pageBean(call, ids.size());
                bean.add("backgrounds", list);
                return Answer.ok(bean);
            }
        });

        server.route("/user/background/update", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                long id = call.num("id");
                boolean known = id >= 1 && id <= BACKGROUND_NAMES.length;
                int type = (int) call.num("type");
                if (type == BACKGROUND_CHAT) {
                    // the image param names the chat partner
                    long target;
                    try {
                        target = Long.parseLong(call.str("image").trim());
                    } catch (NumberFormatException e) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "chat partner missing");
                    }
                    if (!known || accounts.user(target) == null) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "unknown background or partner");
                    }
                    people.setChatBackground(call.uid(), target, id);
                    return Answer.ok();
                } else if (type == BACKGROUND_SPACE) {
                    // a listed background, or the user's own image
                    String image = known ? backgroundUrl((int) id, false) : call.str("image").trim();
                    if (image.isEmpty()) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "unknown background");
                    }
                    synchronized (people) {
                        people.profile(call.uid()).cover = image;
                    }
                    return Answer.ok();
                }
                return Answer.error(Answer.PARAMS_EXCEPTION, "unknown type");
            }
        });
    }

    /** The caller's uploaded contacts of the kind the path names (phone or Weibo), account to name. */
    static Map<String, String> contacts(People people, Call call) {
        People.Profile profile = people.profile(call.uid());
        return call.path.toLowerCase(Locale.US).contains("weibo") ? profile.weiboContacts : profile.phoneContacts;
    }

    /** The uid param, or the caller when it is missing. */
    static long target(Call call) {
        return call.num("uid") > 0 ? call.num("uid") : call.uid();
    }

    /** Page pageNum (from 1) of a list, pageSize 20 when missing. */
    static <T> List<T> page(List<T> list, Call call) {
        return Pages.byNumber(list, call.num("pageNum"), Pages.size(call));
    }

    /** BasePageBean part: count, and time carried back as the client sent it. */
    static JsonObject pageBean(Call call, int count) {
        JsonObject bean = new JsonObject();
        bean.addProperty("count", count);
        bean.addProperty("time", call.num("time"));
        return bean;
    }

    /** GetUserAttentionsBean of a page of uid's followed users as the caller sees them. */
    static JsonObject attentionPage(ReplacementServer server, Call call, long uid, List<Long> all) {
        Social social = Social.of(server);
        int common = 0;
        for (Long followed : all) {
            if (call.uid() != uid && social.follows(call.uid(), followed)) {
                common++;
            }
        }
        int commonTotal = 0;
        if (call.uid() != uid) {
            for (Long followed : social.followingOf(uid)) {
                if (social.follows(call.uid(), followed)) {
                    commonTotal++;
                }
            }
        }
        JsonArray list = new JsonArray();
        for (Long followed : page(all, call)) {
            list.add(attentionUser(server, call.uid(), uid, followed));
        }
        JsonObject bean = pageBean(call, all.size());
        bean.add("attentions", list);
        bean.addProperty("commonAttentionCount", common);
        bean.addProperty("commonAttentionTotalCount", commonTotal);
        return bean;
    }

    /** AttentionUserBean: isCommon when the viewer (not the list's owner) follows the user too. */
    static JsonObject attentionUser(ReplacementServer server, long viewer, long owner, long uid) {
        JsonObject item = new JsonObject();
        item.addProperty("isCommon", viewer != owner && viewer > 0 && Social.of(server).follows(viewer, uid));
        item.add("user", userBean(server, viewer, uid));
        return item;
    }

    static JsonArray userBeans(ReplacementServer server, long viewer, List<Long> uids) {
        JsonArray list = new JsonArray();
        for (Long uid : uids) {
            list.add(userBean(server, viewer, uid));
        }
        return list;
    }

    /** UserBean of uid as viewer sees it: relation, the viewer's note, special follow, pets. */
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
        }
        People people = People.of(server);
        Social social = Social.of(server);
        People.Profile profile = people.profile(uid);
        bean.addProperty("relation", social.relation(viewer, uid));
        bean.addProperty("note", viewer > 0 ? people.note(viewer, uid) : "");
        bean.addProperty("isSpecial", !social.follows(viewer, uid) ? 0 : people.isSpecial(viewer, uid) ? SPECIAL : NORMAL);
        bean.addProperty("signText", profile.signText);
        bean.addProperty("birthday", profile.birthday);
        bean.add("pets", PetEndpoints.petBeans(server, uid));
        return bean;
    }

    /**
     * UserInfoBean of uid as viewer sees it: the follow and like counts of UserEndpoints, with the
     * pets, profile fields, blacklist state and background kept here.
     */
    public static JsonObject userInfoBean(ReplacementServer server, long viewer, long uid) {
        JsonObject bean = UserEndpoints.userInfoBean(server, viewer, uid);
        People people = People.of(server);
        Pets pets = Pets.of(server);
        People.Profile profile = people.profile(uid);
        bean.add("user", userBean(server, viewer, uid));
        bean.add("pets", PetEndpoints.petBeans(server, uid));
        bean.addProperty("isBlack", viewer > 0 && people.blocks(viewer, uid) ? 1 : 0);
        JsonArray petLifes = new JsonArray();
        JsonArray wantBreeds = new JsonArray();
        synchronized (people) {
            bean.addProperty("cover", profile.cover);
            bean.addProperty("openAge", profile.openAge);
            bean.addProperty("petLife", profile.petLife);
            bean.addProperty("haunts", profile.haunts);
            bean.addProperty("interest", profile.interest);
            bean.addProperty("affective", profile.affective);
            bean.addProperty("horoscope", profile.horoscope);
            bean.addProperty("occupation", profile.occupation);
            for (Pets.Race race : pets.races()) {
                Integer life = profile.petLifes.get(race.id);
                JsonObject item = new JsonObject();
                item.addProperty("raceId", race.id);
                item.addProperty("petLife", life != null ? life : race.petLife);
                petLifes.add(item);
            }
            for (Long id : profile.wantBreedIds) {
                Pets.Breed breed = pets.breed(id);
                if (breed != null) {
                    wantBreeds.add(PetEndpoints.breedBean(breed));
                }
            }
        }
        bean.add("petLifes", petLifes);
        bean.add("wantBreeds", wantBreeds);
        return bean;
    }

    /** GetMyPostsBean of a time-cursor page (params time, pageSize) of feed entries and walks, newest first. */
    static JsonObject postPage(ReplacementServer server, Call call, List<Feed.Entry> newestFirst, List<Walks.Walk> walks) {
        long time = call.num("time");
        int size = Pages.size(call);
        List<Feed.Entry> page = FeedEndpoints.olderThan(newestFirst, time, size);
        int walkAt = 0;
        while (walkAt < walks.size() && time > 0 && walks.get(walkAt).createTime >= time) {
            walkAt++;
        }
        JsonArray list = new JsonArray();
        long last = time;
        int entryAt = 0;
        while (list.size() < size && (entryAt < page.size() || walkAt < walks.size())) {
            JsonObject poster = new JsonObject();
            if (walkAt < walks.size() && (entryAt >= page.size() || walks.get(walkAt).createTime > page.get(entryAt).createTime)) {
                // PosterBean type 6: a walk as WalkPostBean
                Walks.Walk walk = walks.get(walkAt++);
                poster.addProperty("type", POSTER_WALK);
                poster.add("post", walkPostBean(walk));
                last = walk.createTime;
            } else {
                // PosterBean: type 4 a circle post, 5 a share
                Feed.Entry entry = page.get(entryAt++);
                poster.addProperty("type", entry.dynamicType == Feed.TYPE_POST ? POSTER_MOMENT : POSTER_SHARE);
                // a circle post with its circle or topics, as the circle lists send it
                poster.add("post", entry.dynamicType == Feed.TYPE_POST ? CircleEndpoints.postBean(server, call.uid(), entry)
                        : FeedEndpoints.postBean(server, call.uid(), entry));
                last = entry.createTime;
            }
            list.add(poster);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("count", newestFirst.size() + walks.size());
        bean.addProperty("time", last);
        bean.add("postList", list);
        return bean;
    }

    /** WalkPostBean: the walk's distance and place as its text, its track image. */
    static JsonObject walkPostBean(Walks.Walk walk) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", walk.id);
        String content = String.format(Locale.US, "Walked %,d m", walk.walkDistance);
        bean.addProperty("content", walk.address.isEmpty() ? content : content + ", " + walk.address);
        JsonArray images = new JsonArray();
        if (!walk.imageUrl.isEmpty()) {
            images.add(walk.imageUrl);
        }
        bean.add("imageUrls", images);
        bean.addProperty("createTime", walk.createTime);
        return bean;
    }

    static String backgroundUrl(int id, boolean small) {
        return ReplacementServer.HOST_FILES + "/files/backgrounds/" + id + (small ? "-s" : "") + ".png";
    }

    /** Draws each offered background (a plain colour) into the file store, big and small. */
    static void storeBackgrounds(ReplacementServer server) {
        for (int i = 0; i < BACKGROUND_NAMES.length; i++) {
            server.files().put("backgrounds/" + (i + 1) + ".png", png(BACKGROUND_COLORS[i], 720, 1280));
            server.files().put("backgrounds/" + (i + 1) + "-s.png", png(BACKGROUND_COLORS[i], 120, 120));
        }
    }

    static byte[] png(Color color, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
