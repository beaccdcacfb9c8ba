package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Replacement server (not the app's code): what jobs J26, J31 and J33 need beside PeopleEndpoints
 * and UserEndpoints: the phone and Weibo contacts a user uploads to find registered users
 * (GetContactUsersBean), the verified-user conditions and application (ConditionListBean,
 * AuthInfoBean, ContentBean) and the delivery addresses of coin-shop orders
 * (GetDeliveryAddressListBean, GetDeliveryAddressBean, IdBean). Kept in memory, one per server.
 */
public class JobsDEndpoints {
    /** Login type of a Weibo account (Account.LOGIN_TYPE_WEIBO). */
    static final int TYPE_WEIBO = 2;

    /** Condition ids; 1 is the avatar, which the client checks by the picture's size. */
    static final int CONDITION_AVATAR = 1;
    static final int CONDITION_PHONE = 2;
    static final int CONDITION_FANS = 3;
    /** Followers a user needs to apply. */
    static final int MIN_FANS = 3;

    /** AuthInfoBean.status: nothing sent, waiting for review. */
    static final int AUTH_NONE = 0;
    static final int AUTH_PENDING = 1;

    /** One delivery address. */
    static class Address {
        long id;
        String name;
        String mobile;
        String area;
        int cityId;
        String address;
        String post;
    }

    /** What this area keeps for one server. */
    static class Store {
        /** uid to its addresses, oldest first. */
        final Map<Long, List<Address>> addresses = new HashMap<Long, List<Address>>();
        /** uid to the id of its default address. */
        final Map<Long, Long> defaults = new HashMap<Long, Long>();
        /** uid to the contacts it uploaded, account to name. */
        final Map<Long, LinkedHashMap<String, String>> phoneContacts = new HashMap<Long, LinkedHashMap<String, String>>();
        final Map<Long, LinkedHashMap<String, String>> weiboContacts = new HashMap<Long, LinkedHashMap<String, String>>();
        /** uid to its application for verified status. */
        final Map<Long, JsonObject> authInfos = new HashMap<Long, JsonObject>();
        long nextAddressId = 1;

        List<Address> addressesOf(long uid) {
            List<Address> list = addresses.get(uid);
            if (list == null) {
                list = new ArrayList<Address>();
                addresses.put(uid, list);
            }
            return list;
        }

        Address find(long uid, long id) {
            for (Address address : addressesOf(uid)) {
                if (address.id == id) {
                    return address;
                }
            }
            return null;
        }

        long defaultOf(long uid) {
            Long id = defaults.get(uid);
            return id == null ? 0 : id;
        }
    }

    private static final Map<ReplacementServer, Store> STORES = new WeakHashMap<ReplacementServer, Store>();

    private JobsDEndpoints() {
    }

    static Store of(ReplacementServer server) {
        synchronized (STORES) {
            Store store = STORES.get(server);
            if (store == null) {
                store = new Store();
                STORES.put(server, store);
            }
            return store;
        }
    }

    static void register(final ReplacementServer server) {
        final Store store = of(server);
        // the icons of the conditions the server checks
        server.files().put("auth/" + CONDITION_PHONE + ".png", PeopleEndpoints.png(new java.awt.Color(0x7C, 0xB8, 0xE8), 160, 160));
        server.files().put("auth/" + CONDITION_FANS + ".png", PeopleEndpoints.png(new java.awt.Color(0xF0, 0xA0, 0x60), 160, 160));

        server.route("/user/contactsUserUpload", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                return upload(store, store.phoneContacts, call);
            }
        });

        server.route("/user/weiboContactsUserUpload", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                return upload(store, store.weiboContacts, call);
            }
        });

        server.route("/user/getUploadContactsUser", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                return contactUsers(server, store, store.phoneContacts, call, Accounts.TYPE_PHONE);
            }
        });

        server.route("/user/getUploadWeiboContactsUser", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                return contactUsers(server, store, store.weiboContacts, call, TYPE_WEIBO);
            }
        });

        server.route("/circle/article/userPostArticles", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // the user's circle posts that carry a long article (GetMomentsPostListBean)
                long uid = PeopleEndpoints.target(call);
                List<Feed.Entry> articles = new ArrayList<Feed.Entry>();
                for (Feed.Entry entry : Feed.of(server).newestFirst()) {
                    JsonElement article = entry.body.get("article");
                    if (entry.uid == uid && entry.dynamicType == Feed.TYPE_POST && article != null && !article.isJsonNull()) {
                        articles.add(entry);
                    }
                }
                long time = call.num("time");
                List<Feed.Entry> page = FeedEndpoints.olderThan(articles, time, FeedEndpoints.pageSize(call));
                JsonArray posts = new JsonArray();
                for (Feed.Entry entry : page) {
                    posts.add(FeedEndpoints.postBean(server, call.uid(), entry));
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("count", articles.size());
                bean.addProperty("time", page.isEmpty() ? time : page.get(page.size() - 1).createTime);
                bean.add("posts", posts);
                return Answer.ok(bean);
            }
        });

        server.route("/user/auth/getCondition", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JsonObject bean = new JsonObject();
                bean.add("authConditions", conditions(server, call.uid()));
                return Answer.ok(bean);
            }
        });

        server.route("/user/getAuthInfo", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JsonObject info;
                synchronized (store) {
                    info = store.authInfos.get(call.uid());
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
                if (call.str("realName").trim().isEmpty() || call.str("phone").trim().isEmpty()
                        || call.str("identityCard").trim().isEmpty() || call.str("authExplain").trim().isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "name, phone, id card or explanation missing");
                }
                String image = "";
                JsonElement images = call.params.get("images");
                if (images != null && images.isJsonArray() && images.getAsJsonArray().size() > 0
                        && !images.getAsJsonArray().get(0).isJsonNull()) {
                    image = images.getAsJsonArray().get(0).getAsString();
                }
                if (image.trim().isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "proof image missing");
                }
                for (JsonElement condition : conditions(server, call.uid())) {
                    if (condition.getAsJsonObject().get("status").getAsInt() != 1) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "conditions not met");
                    }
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
                synchronized (store) {
                    store.authInfos.put(call.uid(), info);
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("content", "Application received, it will be reviewed soon");
                return Answer.ok(bean);
            }
        });

        server.route("/user/deliveryAddressList", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JsonArray list = new JsonArray();
                synchronized (store) {
                    long def = store.defaultOf(call.uid());
                    // the default first, the rest oldest first
                    Address first = store.find(call.uid(), def);
                    if (first != null) {
                        list.add(addressBean(first, true));
                    }
                    for (Address address : store.addressesOf(call.uid())) {
                        if (address != first) {
                            list.add(addressBean(address, false));
                        }
                    }
                }
                JsonObject bean = new JsonObject();
                bean.add("list", list);
                return Answer.ok(bean);
            }
        });

        server.route("/user/getDeliveryAddress", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JsonObject bean = new JsonObject();
                synchronized (store) {
                    Address address = store.find(call.uid(), store.defaultOf(call.uid()));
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
                if (name.isEmpty() || mobile.isEmpty() || area.isEmpty() || text.isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "name, mobile, area or address missing");
                }
                long id = call.num("id");
                synchronized (store) {
                    Address address;
                    if (id > 0) {
                        address = store.find(call.uid(), id);
                        if (address == null) {
                            return Answer.error(Answer.PARAMS_EXCEPTION, "no such address");
                        }
                    } else {
                        address = new Address();
                        address.id = store.nextAddressId++;
                        store.addressesOf(call.uid()).add(address);
                        // the first address is the default
                        if (store.find(call.uid(), store.defaultOf(call.uid())) == null) {
                            store.defaults.put(call.uid(), address.id);
                        }
                    }
                    address.name = name;
                    address.mobile = mobile;
                    address.area = area;
                    address.cityId = (int) call.num("cityId");
                    address.address = text;
                    address.post = call.str("post");
                    JsonObject bean = new JsonObject();
                    bean.addProperty("id", address.id);
                    return Answer.ok(bean);
                }
            }
        });

        server.route("/user/deleteDeliveryAddress", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                synchronized (store) {
                    Address address = store.find(call.uid(), call.num("id"));
                    if (address == null) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "no such address");
                    }
                    List<Address> list = store.addressesOf(call.uid());
                    list.remove(address);
                    // a deleted default passes to the oldest address left
                    if (store.defaultOf(call.uid()) == address.id) {
                        if (list.isEmpty()) {
                            store.defaults.remove(call.uid());
                        } else {
                            store.defaults.put(call.uid(), list.get(0).id);
                        }
                    }
                }
                return Answer.ok();
            }
        });

        server.route("/user/defaultDeliveryAddress", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                synchronized (store) {
                    Address address = store.find(call.uid(), call.num("id"));
                    if (address == null) {
                        return Answer.error(Answer.PARAMS_EXCEPTION, "no such address");
                    }
                    store.defaults.put(call.uid(), address.id);
                }
                return Answer.ok();
            }
        });
    }

    /** Keeps the contacts of an upload (body: UploadContactsBean), account to name. */
    static Answer upload(Store store, Map<Long, LinkedHashMap<String, String>> contacts, Call call) {
        JsonElement list = call.params.get("list");
        if (list == null || !list.isJsonArray()) {
            return Answer.error(Answer.PARAMS_EXCEPTION, "list missing");
        }
        synchronized (store) {
            LinkedHashMap<String, String> mine = contacts.get(call.uid());
            if (mine == null) {
                mine = new LinkedHashMap<String, String>();
                contacts.put(call.uid(), mine);
            }
            for (JsonElement e : list.getAsJsonArray()) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject contact = e.getAsJsonObject();
                JsonElement account = contact.get("account");
                if (account == null || account.isJsonNull() || account.getAsString().trim().isEmpty()) {
                    continue;
                }
                JsonElement name = contact.get("name");
                mine.put(account.getAsString().trim(), name == null || name.isJsonNull() ? "" : name.getAsString());
            }
        }
        return Answer.ok();
    }

    /** GetContactUsersBean: the uploaded contacts that log in to a user, with that user. */
    static Answer contactUsers(ReplacementServer server, Store store, Map<Long, LinkedHashMap<String, String>> contacts,
                               Call call, int type) {
        Map<String, String> mine;
        synchronized (store) {
            LinkedHashMap<String, String> map = contacts.get(call.uid());
            mine = map == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(map);
        }
        JsonArray users = new JsonArray();
        for (Map.Entry<String, String> contact : mine.entrySet()) {
            Accounts.Login login = server.accounts().find(Accounts.key(type, contact.getKey(), ""));
            if (login == null || login.uid == call.uid()) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("account", contact.getKey());
            item.addProperty("name", contact.getValue());
            item.add("user", PeopleEndpoints.userBean(server, call.uid(), login.uid));
            users.add(item);
        }
        JsonObject bean = new JsonObject();
        bean.add("users", users);
        return Answer.ok(bean);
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

    static JsonObject addressBean(Address address, boolean isDefault) {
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
}
