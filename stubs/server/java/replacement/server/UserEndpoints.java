package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (not the app's code): following (/friend/add, /friend/del), user profiles
 * (/user/info, /user/userCenter, /recommend/authUserList), the Me tab's lists (the circles and
 * topics a user joined and what a user collected), the verified-user conditions and application
 * (ConditionListBean, AuthInfoBean, ContentBean) and the delivery addresses of coin-shop orders
 * (GetDeliveryAddressListBean, GetDeliveryAddressBean, IdBean). Counts come from Social and Feed,
 * applications and addresses are kept in People.
 */
public class UserEndpoints {
    /** Result codes the client knows (HttpExceptionFilter). */
    public static final int USER_NOT_EXIST = 6300;

    /** Collect types whose target is a news item (NewsInfoBean reads newsId). */
    static final int COLLECT_NEWS = 4;
    static final int COLLECT_STUDY = 6;
    /** Collect type of a circle post, found in Feed as dynamic type 2. */
    static final int COLLECT_MOMENT_POST = 7;
    /** Collect type of a raise article (RaiseArticleBean reads articleId). */
    static final int COLLECT_RAISE = 8;

    /** Condition ids; 1 is the avatar, which the client checks by the picture's size. */
    static final int CONDITION_AVATAR = 1;
    static final int CONDITION_PHONE = 2;
    static final int CONDITION_FANS = 3;
    /** Followers a user needs to apply. */
    static final int MIN_FANS = 3;
    /** AuthInfoBean.status: nothing sent, waiting for review. */
    static final int AUTH_NONE = 0;
    static final int AUTH_PENDING = 1;

    /** Finds the bean of a collected target; areas that own targets register one per type. */
    public interface Targets {
        /** The target's bean, or null when it is gone. */
        JsonObject find(long viewer, long targetId);
    }

    private static final Map<ReplacementServer, Map<Integer, Targets>> TARGETS = new java.util.WeakHashMap<ReplacementServer, Map<Integer, Targets>>();

    private UserEndpoints() {
    }

    /** Lets the area that owns a kind of target describe it in the favourites list. */
    public static void registerTargets(ReplacementServer server, int type, Targets targets) {
        synchronized (TARGETS) {
            Map<Integer, Targets> map = TARGETS.get(server);
            if (map == null) {
                map = new HashMap<Integer, Targets>();
                TARGETS.put(server, map);
            }
            map.put(type, targets);
        }
    }

    static void register(final ReplacementServer server) {
        final Social social = Social.of(server);
        final Accounts accounts = server.accounts();

        // the feed's circle posts are the targets of collect type 7
        registerTargets(server, COLLECT_MOMENT_POST, new Targets() {
            @Override
            public JsonObject find(long viewer, long targetId) {
                Feed.Entry entry = Feed.of(server).find(Feed.TYPE_POST, targetId);
                return entry == null ? null : CircleEndpoints.postBean(server, viewer, entry);
            }
        });

        server.route("/friend/add", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                long friendId = call.num("friendId");
                if (friendId == call.uid()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "cannot follow yourself");
                }
                if (accounts.user(friendId) == null) {
                    return Answer.error(USER_NOT_EXIST, "");
                }
                social.follow(call.uid(), friendId);
                return Answer.ok();
            }
        });

        server.route("/friend/del", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                long friendId = call.num("friendId");
                if (accounts.user(friendId) == null) {
                    return Answer.error(USER_NOT_EXIST, "");
                }
                social.unfollow(call.uid(), friendId);
                return Answer.ok();
            }
        });

        server.route("/user/info", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long uid = call.num("uid") > 0 ? call.num("uid") : call.uid();
                if (accounts.user(uid) == null) {
                    return Answer.error(USER_NOT_EXIST, "");
                }
                return Answer.ok(PeopleEndpoints.userInfoBean(server, call.uid(), uid));
            }
        });

        server.route("/user/userCenter", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JsonObject bean = new JsonObject();
                bean.add("user", FeedEndpoints.userBean(server, call.uid(), call.uid()));
                // the server keeps no shop, coupons or gifts here; coins and diamonds are the wallet's
                bean.addProperty("orderCount", 0);
                bean.addProperty("shoppingCartCount", 0);
                bean.addProperty("couponCount", 0);
                bean.addProperty("giftCount", 0);
                bean.add("tools", new JsonArray());
                Wallet.Purse purse = Wallet.of(server).purse(call.uid());
                bean.addProperty("coin", purse.coin);
                bean.addProperty("diamond", purse.diamond);
                return Answer.ok(bean);
            }
        });

        server.route("/recommend/authUserList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // only authenticated users are listed, and no user here is authenticated
                JsonObject bean = new JsonObject();
                bean.addProperty("count", 0);
                bean.addProperty("time", 0);
                bean.add("users", new JsonArray());
                return Answer.ok(bean);
            }
        });

        server.route("/user/community", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                List<Social.Community> all = social.communitiesOf(call.uid());
                JsonArray list = new JsonArray();
                for (Social.Community community : Pages.byNumber(all, call.num("pageNum"), Pages.size(call))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", community.id);
                    item.addProperty("title", community.title);
                    item.addProperty("icon", community.icon);
                    item.addProperty("type", community.type);
                    // the posts the circle or topic holds now
                    item.addProperty("postCount", community.type == Social.COMMUNITY_CIRCLE
                            ? CircleEndpoints.postCount(server, community.id) : CircleEndpoints.postsOfTopic(server, community.id).size());
                    list.add(item);
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("count", all.size());
                bean.addProperty("time", 0);
                bean.add("communityList", list);
                return Answer.ok(bean);
            }
        });

        server.route("/user/collect", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                if (call.num("type") <= 0 || call.num("targetId") <= 0) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "type or target missing");
                }
                social.collect(call.uid(), (int) call.num("type"), call.num("targetId"));
                return Answer.ok();
            }
        });

        server.route("/user/cancelCollectByTarget", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                social.cancelCollect(call.uid(), (int) call.num("type"), call.num("targetId"));
                return Answer.ok();
            }
        });

        server.route("/user/cancelCollect", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                List<Long> ids = new ArrayList<Long>();
                JsonElement e = call.params.get("ids");
                if (e != null && e.isJsonArray()) {
                    for (JsonElement id : e.getAsJsonArray()) {
                        ids.add(id.getAsLong());
                    }
                }
                if (ids.isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "ids missing");
                }
                social.cancelCollects(call.uid(), ids);
                return Answer.ok();
            }
        });

        server.route("/user/getMyCollectList", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                long time = call.num("time");
                int pageSize = Pages.size(call);
                List<Social.Collect> all = social.collectsOf(call.uid());
                JsonArray list = new JsonArray();
                long last = time;
                for (Social.Collect collect : all) {
                    if (list.size() >= pageSize) {
                        break;
                    }
                    if (time > 0 && collect.createTime >= time) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("id", collect.id);
                    item.addProperty("type", collect.type);
                    item.addProperty("createTime", collect.createTime);
                    JsonObject target = target(server, call.uid(), collect);
                    item.add("user", owner(target));
                    item.add("targetObject", target);
                    list.add(item);
                    last = collect.createTime;
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("count", all.size());
                bean.addProperty("time", last);
                bean.add("collectList", list);
                return Answer.ok(bean);
            }
        });
        registerVerification(server);
        registerAddresses(server);
    }

    /** The conditions of verified status and the application for it. */
    static void registerVerification(final ReplacementServer server) {
        final People people = People.of(server);
        // the icons of the conditions the server checks
        server.files().put("auth/" + CONDITION_PHONE + ".png", PeopleEndpoints.png(new java.awt.Color(0x7C, 0xB8, 0xE8), 160, 160));
        server.files().put("auth/" + CONDITION_FANS + ".png", PeopleEndpoints.png(new java.awt.Color(0xF0, 0xA0, 0x60), 160, 160));

        server.route("/user/auth/getCondition", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                return Answer.ok(Pages.bean("authConditions", conditions(server, call.uid())));
            }
        });

        server.route("/user/getAuthInfo", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JsonObject info;
                synchronized (people) {
                    info = people.profile(call.uid()).authInfo;
                }
                if (info == null) {
                    info = new JsonObject();
                    info.addProperty("status", AUTH_NONE);
                }
                return Answer.ok(info);
            }
        });

        server.route("/user/updateAuthInfo", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Answer.check(!call.str("realName").trim().isEmpty() && !call.str("phone").trim().isEmpty()
                        && !call.str("identityCard").trim().isEmpty() && !call.str("authExplain").trim().isEmpty(),
                        Answer.PARAMS_EXCEPTION, "name, phone, id card or explanation missing");
                JsonArray images = Pages.jsonArray(call, "images");
                String image = images.size() > 0 && !images.get(0).isJsonNull() ? images.get(0).getAsString() : "";
                Answer.check(!image.trim().isEmpty(), Answer.PARAMS_EXCEPTION, "proof image missing");
                for (JsonElement condition : conditions(server, call.uid())) {
                    Answer.check(condition.getAsJsonObject().get("status").getAsInt() == 1, Answer.PARAMS_EXCEPTION, "conditions not met");
                }
                JsonObject info = new JsonObject();
                info.addProperty("authName", call.str("realName").trim());
                info.addProperty("authPhone", call.str("phone").trim());
                info.addProperty("authCardId", call.str("identityCard").trim());
                info.addProperty("authCompany", call.str("company").trim());
                info.addProperty("authOccupation", call.str("occupation").trim());
                info.addProperty("authExplain", call.str("authExplain").trim());
                info.addProperty("authImage", image);
                info.addProperty("status", AUTH_PENDING);
                synchronized (people) {
                    people.profile(call.uid()).authInfo = info;
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("content", "Application received, it will be reviewed soon");
                return Answer.ok(bean);
            }
        });
    }

    /** The delivery addresses of coin-shop orders. */
    static void registerAddresses(ReplacementServer server) {
        final People people = People.of(server);

        server.route("/user/deliveryAddressList", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JsonArray list = new JsonArray();
                synchronized (people) {
                    People.Profile profile = people.profile(call.uid());
                    // the default first, the rest oldest first
                    People.Address first = people.address(call.uid(), profile.defaultAddress);
                    if (first != null) {
                        list.add(addressBean(first, true));
                    }
                    for (People.Address address : profile.addresses) {
                        if (address != first) {
                            list.add(addressBean(address, false));
                        }
                    }
                }
                return Answer.ok(Pages.bean("list", list));
            }
        });

        server.route("/user/getDeliveryAddress", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JsonObject bean = new JsonObject();
                synchronized (people) {
                    People.Address address = people.address(call.uid(), people.profile(call.uid()).defaultAddress);
                    if (address != null) {
                        bean.add("address", addressBean(address, true));
                    }
                }
                return Answer.ok(bean);
            }
        });

        server.route("/user/updateDeliveryAddress", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                String name = call.str("name").trim();
                String mobile = call.str("mobile").trim();
                String area = call.str("area").trim();
                String text = call.str("address").trim();
                Answer.check(!name.isEmpty() && !mobile.isEmpty() && !area.isEmpty() && !text.isEmpty(),
                        Answer.PARAMS_EXCEPTION, "name, mobile, area or address missing");
                synchronized (people) {
                    People.Address address = call.num("id") > 0 ? address(people, call) : people.addAddress(call.uid());
                    address.name = name;
                    address.mobile = mobile;
                    address.area = area;
                    address.cityId = (int) call.num("cityId");
                    address.address = text;
                    address.post = call.str("post");
                    return Answer.ok(LoginEndpoints.idBean(address.id));
                }
            }
        });

        server.route("/user/deleteDeliveryAddress", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                synchronized (people) {
                    People.Address address = address(people, call);
                    People.Profile profile = people.profile(call.uid());
                    profile.addresses.remove(address);
                    // a deleted default passes to the oldest address left
                    if (profile.defaultAddress == address.id) {
                        profile.defaultAddress = profile.addresses.isEmpty() ? 0 : profile.addresses.get(0).id;
                    }
                }
                return Answer.ok();
            }
        });

        server.route("/user/defaultDeliveryAddress", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                synchronized (people) {
                    people.profile(call.uid()).defaultAddress = address(people, call).id;
                }
                return Answer.ok();
            }
        });
    }

    /** The caller's address named by id. */
    static People.Address address(People people, Call call) {
        return Answer.found(people.address(call.uid(), call.num("id")), Answer.PARAMS_EXCEPTION, "no such address");
    }

    static JsonObject addressBean(People.Address address, boolean isDefault) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", address.id);
        bean.addProperty("name", address.name);
        bean.addProperty("mobile", address.mobile);
        bean.addProperty("cityId", address.cityId);
        bean.addProperty("area", address.area);
        bean.addProperty("address", address.address);
        bean.addProperty("isDefault", isDefault ? 1 : 0);
        return bean;
    }

    /** The conditions of verified status and whether uid meets each (status 1). */
    static JsonArray conditions(ReplacementServer server, long uid) {
        Accounts.User user = server.accounts().user(uid);
        JsonArray list = new JsonArray();
        list.add(condition(CONDITION_AVATAR, "Clear avatar", "An avatar of at least 480x480 pixels",
                user != null && !user.icon.isEmpty()));
        list.add(condition(CONDITION_PHONE, "Bound phone", "A mobile number bound to the account",
                server.accounts().hasPhone(uid)));
        list.add(condition(CONDITION_FANS, "Followers", "At least " + MIN_FANS + " followers",
                Social.of(server).fanCount(uid) >= MIN_FANS));
        return list;
    }

    static JsonObject condition(long id, String title, String content, boolean met) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", id);
        bean.addProperty("condition", title);
        bean.addProperty("content", content);
        bean.addProperty("icon", ReplacementServer.HOST_FILES + "/files/auth/" + id + ".png");
        bean.addProperty("status", met ? 1 : 0);
        return bean;
    }

    /** The collected target's bean: from its owner when registered, else the id under the name the bean reads. */
    static JsonObject target(ReplacementServer server, long viewer, Social.Collect collect) {
        Targets targets;
        synchronized (TARGETS) {
            Map<Integer, Targets> map = TARGETS.get(server);
            targets = map == null ? null : map.get(collect.type);
        }
        JsonObject bean = targets == null ? null : targets.find(viewer, collect.targetId);
        if (bean != null) {
            return bean;
        }
        bean = new JsonObject();
        bean.addProperty("id", collect.targetId);
        if (collect.type == COLLECT_NEWS || collect.type == COLLECT_STUDY) {
            bean.addProperty("newsId", collect.targetId);
        } else if (collect.type == COLLECT_RAISE) {
            bean.addProperty("articleId", collect.targetId);
        }
        return bean;
    }

    /**
     * The user a favourites row names: the collected target's owner (its bean's user), or a blank
     * user for targets that have none (news, shops).
     */
    static JsonObject owner(JsonObject target) {
        JsonElement user = target.get("user");
        if (user != null && user.isJsonObject()) {
            return user.getAsJsonObject().deepCopy();
        }
        JsonObject blank = new JsonObject();
        blank.addProperty("uid", 0);
        blank.addProperty("nickName", "");
        blank.addProperty("icon", "");
        return blank;
    }

    /** UserInfoBean of uid as viewer sees it; follow and like counts from Social and Feed. */
    public static JsonObject userInfoBean(ReplacementServer server, long viewer, long uid) {
        Accounts.User user = server.accounts().user(uid);
        Social social = Social.of(server);
        Feed feed = Feed.of(server);
        int likes = 0;
        int shares = 0;
        for (Feed.Entry entry : feed.newestFirst()) {
            if (entry.uid == uid) {
                likes += feed.likeCount(entry);
                if (entry.dynamicType == Feed.TYPE_SHARE) {
                    shares++;
                }
            }
        }
        // a quarter for each of nickname, avatar, gender and city
        int completeness = 0;
        if (user != null) {
            completeness += user.nickName.isEmpty() ? 0 : 25;
            completeness += user.icon.isEmpty() || user.icon.equals(LoginEndpoints.defaultAvatar(server)) ? 0 : 25;
            completeness += user.gender > 0 ? 25 : 0;
            completeness += user.cityId > 0 ? 25 : 0;
        }
        JsonObject bean = new JsonObject();
        bean.add("user", FeedEndpoints.userBean(server, viewer, uid));
        bean.add("pets", new JsonArray());
        bean.addProperty("attNum", social.followingCount(uid));
        bean.addProperty("likeNum", likes);
        bean.addProperty("shareCount", shares);
        bean.addProperty("isBlack", 0);
        bean.addProperty("cover", "");
        bean.addProperty("fansNum", social.fanCount(uid));
        bean.add("petLifes", new JsonArray());
        bean.addProperty("openAge", 0);
        bean.addProperty("petLife", 0);
        bean.addProperty("haunts", "");
        bean.addProperty("interest", "");
        bean.addProperty("charmValue", 0);
        bean.addProperty("affective", 0);
        bean.addProperty("horoscope", 0);
        bean.add("wantBreeds", new JsonArray());
        bean.addProperty("occupation", 0);
        bean.addProperty("coin", 0);
        bean.addProperty("activeDay", 0);
        bean.addProperty("todayActive", 0);
        bean.addProperty("authExplain", "");
        bean.addProperty("completeness", completeness);
        bean.addProperty("completenessCoin", 0);
        bean.addProperty("code", Long.toString(uid, 36).toUpperCase());
        return bean;
    }
}
