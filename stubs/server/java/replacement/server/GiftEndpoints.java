/*
 * One instance per server, built by register, holds the fixed five-gift catalogue and a list of
 * every send; its synchronized methods guard both, and reads of a purse take the wallet's own
 * lock. Nothing else is stored: today's count per gift, received totals, held gifts, fans and both
 * charts are recomputed by scanning the list on each call, and days are compared by Wallet.today()
 * strings. send checks that the gift exists and the count is positive, that the receiver exists
 * and is not the sender, that the client's consumeCount equals the unit price (the discount when
 * one is set) times the count, and the daily limit, all before wallet.take. The send is recorded
 * and charm added only after the take succeeds; for example, three Fish at discount 15 cost 45
 * coins and give the receiver 60 charm. Charts count only existing accounts, order by value and
 * then by uid, show the top 50, and rank the caller by place in the full sorted list, so a caller
 * in 60th place still gets 60.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (not the app's code): gifts. Sending takes the whole price from
 * the sender's coins or diamonds (the gift's consumeType), refuses when the balance is short or
 * the gift's daily limit is reached, adds the gift's charm to the receiver and sends the receiver
 * a gift chat message from the sender. Charm not yet exchanged turns into coins on
 * /gift/exchangeCoin. The charts (/gift/rankList) rank receivers by the charm of the gifts they
 * got and senders by the pride (the same charm) of the gifts they gave.
 */
public class GiftEndpoints {

    static final int CONSUME_COIN = 2;
    static final int CONSUME_DIAMOND = 3;
    /** Business error: the gift's daily sending limit is reached. */
    static final int DAILY_LIMIT_REACHED = 8003;
    /** Business error: no charm to exchange. */
    static final int NOTHING_TO_EXCHANGE = 8004;
    static final int RANK_CHARM = 1;
    static final int RANK_PRIDE = 2;
    static final int TOP_MONTH = 1;
    /** Users a chart shows. */
    static final int RANK_SIZE = 50;

    static class Gift {
        final long id;
        final String name;
        final int charmValue;
        final int consumeCount;
        final int consumeType;
        final int sendDailyCount;
        final int flag;
        /** Discount price while the gift's activity runs (0: none). */
        final int discountCount;

        Gift(long id, String name, int charmValue, int consumeCount, int consumeType, int sendDailyCount, int flag, int discountCount) {
            this.id = id;
            this.name = name;
            this.charmValue = charmValue;
            this.consumeCount = consumeCount;
            this.consumeType = consumeType;
            this.sendDailyCount = sendDailyCount;
            this.flag = flag;
            this.discountCount = discountCount;
        }

        int unitPrice() {
            return discountCount > 0 ? discountCount : consumeCount;
        }
    }

    static class Sent {
        final long sender;
        final long receiver;
        final Gift gift;
        final int count;
        final long time;
        final String day;

        Sent(long sender, long receiver, Gift gift, int count) {
            this.sender = sender;
            this.receiver = receiver;
            this.gift = gift;
            this.count = count;
            this.time = System.currentTimeMillis();
            this.day = Wallet.today();
        }
    }

    private final ReplacementServer server;
    private final Wallet wallet;
    private final Map<Long, Gift> gifts = new LinkedHashMap<Long, Gift>();
    /** Every gift sent, oldest first. */
    private final List<Sent> sent = new ArrayList<Sent>();
    private final long activityBegin;
    private final long activityEnd;

    private GiftEndpoints(ReplacementServer server) {
        this.server = server;
        this.wallet = Wallet.of(server);
        add(new Gift(1, "Rose", 5, 5, CONSUME_COIN, 10, 2, 0));
        add(new Gift(2, "Bone", 10, 10, CONSUME_COIN, 0, 0, 0));
        add(new Gift(3, "Fish", 20, 20, CONSUME_COIN, 0, 1, 15));
        add(new Gift(4, "Crown", 100, 5, CONSUME_DIAMOND, 0, 0, 0));
        add(new Gift(5, "Castle", 1000, 50, CONSUME_DIAMOND, 0, 2, 0));
        activityBegin = System.currentTimeMillis();
        activityEnd = activityBegin + 30L * 24 * 60 * 60 * 1000;
    }

    private void add(Gift gift) {
        gifts.put(gift.id, gift);
    }

    static void register(ReplacementServer server) {
        final GiftEndpoints g = new GiftEndpoints(server);

        server.route("/gift/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Gift> all = g.all();
                JsonArray list = new JsonArray();
                for (Gift gift : Pages.byNumber(all, call.num("pageNum"), Pages.size(call))) {
                    list.add(g.giftBean(gift, g.sentToday(call.uid(), gift.id), 0));
                }
                JsonObject bean = Pages.pageBean(all.size(), 0);
                bean.addProperty("giftCount", g.receivedCount(call.uid()));
                bean.add("gifts", list);
                return Answer.ok(bean);
            }
        });

        server.route("/gift/send", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                return g.send(call.uid(), call.num("uid"), call.num("giftId"), (int) call.num("giftCount"),
                        (int) call.num("consumeCount"));
            }
        });

        server.route("/gift/receives", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Sent> all = g.receivedNewestFirst(call.num("uid"));
                JsonArray list = new JsonArray();
                for (Sent s : Pages.byNumber(all, call.num("pageNum"), Pages.size(call))) {
                    JsonObject item = new JsonObject();
                    item.add("gift", g.giftBean(s.gift, 0, s.count));
                    item.addProperty("sendTime", s.time);
                    Pages.addUser(g.server, item, "user", s.sender);
                    list.add(item);
                }
                return Answer.ok(Pages.pageBean(all.size(), 0, "receives", list));
            }
        });

        server.route("/gift/userGifts", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long uid = call.num("uid") > 0 ? call.num("uid") : call.uid();
                Map<Long, Integer> held = g.held(uid);
                List<Long> ids = new ArrayList<Long>(held.keySet());
                JsonArray list = new JsonArray();
                for (Long id : Pages.byNumber(ids, call.num("pageNum"), Pages.size(call))) {
                    list.add(g.giftBean(g.gift(id), 0, held.get(id)));
                }
                JsonObject bean = Pages.pageBean(ids.size(), 0);
                bean.addProperty("giftCount", g.receivedCount(uid));
                bean.add("gifts", list);
                return Answer.ok(bean);
            }
        });

        server.route("/gift/exchangeCoin", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                if (g.wallet.exchangeCharm(call.uid()) <= 0) {
                    return Answer.error(NOTHING_TO_EXCHANGE, "Not enough charm to exchange.");
                }
                Wallet.Purse purse = g.wallet.purse(call.uid());
                JsonObject bean = new JsonObject();
                synchronized (g.wallet) {
                    bean.addProperty("charmValue", purse.charmValue);
                    bean.addProperty("coin", purse.coin);
                }
                return Answer.ok(bean);
            }
        });

        server.route("/gift/rankList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                int type = (int) call.num("type");
                if (type != RANK_CHARM && type != RANK_PRIDE) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "type is 1 (charm) or 2 (pride)");
                }
                return Answer.ok(g.rankList(call.uid(), type, (int) call.num("topType")));
            }
        });

        server.route("/gift/userFansRank", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JsonArray ranks = new JsonArray();
                for (Map.Entry<Long, Integer> fan : g.fans(call.num("uid"))) {
                    JsonObject user = Pages.user(g.server, fan.getKey());
                    if (user == null) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.add("user", user);
                    item.addProperty("charmValue", fan.getValue());
                    ranks.add(item);
                }
                return Answer.ok(Pages.bean("ranks", ranks));
            }
        });
    }

    /**
     * A chart: type 1 ranks users by charm received, 2 by pride (charm given); top type 1 counts
     * this month's gifts, 2 all of them. The caller's own values and place come with it (rank 0
     * when not on the chart).
     */
    synchronized JsonObject rankList(long uid, int type, int topType) {
        Map<Long, Integer> charm = new HashMap<Long, Integer>();
        Map<Long, Integer> pride = new HashMap<Long, Integer>();
        Calendar now = Calendar.getInstance();
        Calendar at = Calendar.getInstance();
        for (Sent s : sent) {
            at.setTimeInMillis(s.time);
            if (topType == TOP_MONTH && (at.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                    || at.get(Calendar.MONTH) != now.get(Calendar.MONTH))) {
                continue;
            }
            int value = s.gift.charmValue * s.count;
            Integer c = charm.get(s.receiver);
            charm.put(s.receiver, (c == null ? 0 : c) + value);
            Integer p = pride.get(s.sender);
            pride.put(s.sender, (p == null ? 0 : p) + value);
        }
        final Map<Long, Integer> by = type == RANK_PRIDE ? pride : charm;
        List<Long> users = new ArrayList<Long>();
        for (Long user : by.keySet()) {
            if (server.accounts().user(user) != null) {
                users.add(user);
            }
        }
        Collections.sort(users, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                int c = by.get(b).compareTo(by.get(a));
                return c != 0 ? c : a.compareTo(b);
            }
        });
        JsonArray ranks = new JsonArray();
        for (Long user : users.subList(0, Math.min(RANK_SIZE, users.size()))) {
            JsonObject item = new JsonObject();
            item.add("user", Pages.user(server, user));
            item.addProperty("charmValue", charm.containsKey(user) ? charm.get(user) : 0);
            item.addProperty("prideValue", pride.containsKey(user) ? pride.get(user) : 0);
            ranks.add(item);
        }
        int myRank = users.indexOf(uid) + 1;
        JsonObject bean = new JsonObject();
        bean.add("ranks", ranks);
        bean.addProperty("myCharmValue", charm.containsKey(uid) ? charm.get(uid) : 0);
        bean.addProperty("myPrideValue", pride.containsKey(uid) ? pride.get(uid) : 0);
        bean.addProperty("myRank", myRank);
        bean.addProperty("myRankName", myRank > 0 ? String.valueOf(myRank) : "");
        return bean;
    }

    synchronized List<Gift> all() {
        return new ArrayList<Gift>(gifts.values());
    }

    synchronized Gift gift(long id) {
        return gifts.get(id);
    }

    /** How many of a gift uid sent today. */
    synchronized int sentToday(long uid, long giftId) {
        String today = Wallet.today();
        int n = 0;
        for (Sent s : sent) {
            if (s.sender == uid && s.gift.id == giftId && s.day.equals(today)) {
                n += s.count;
            }
        }
        return n;
    }

    synchronized int receivedCount(long uid) {
        int n = 0;
        for (Sent s : sent) {
            if (s.receiver == uid) {
                n += s.count;
            }
        }
        return n;
    }

    synchronized List<Sent> receivedNewestFirst(long uid) {
        List<Sent> list = new ArrayList<Sent>();
        for (Sent s : sent) {
            if (s.receiver == uid) {
                list.add(0, s);
            }
        }
        return list;
    }

    /** Gift id to the count uid received, in catalogue order. */
    synchronized Map<Long, Integer> held(long uid) {
        Map<Long, Integer> held = new LinkedHashMap<Long, Integer>();
        for (Gift gift : gifts.values()) {
            int n = 0;
            for (Sent s : sent) {
                if (s.receiver == uid && s.gift.id == gift.id) {
                    n += s.count;
                }
            }
            if (n > 0) {
                held.put(gift.id, n);
            }
        }
        return held;
    }

    /** Senders to uid with the charm they gave, most first. */
    synchronized List<Map.Entry<Long, Integer>> fans(long uid) {
        Map<Long, Integer> charm = new HashMap<Long, Integer>();
        for (Sent s : sent) {
            if (s.receiver == uid) {
                Integer n = charm.get(s.sender);
                charm.put(s.sender, (n == null ? 0 : n) + s.gift.charmValue * s.count);
            }
        }
        List<Map.Entry<Long, Integer>> list = new ArrayList<Map.Entry<Long, Integer>>(charm.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<Long, Integer>>() {
            @Override
            public int compare(Map.Entry<Long, Integer> a, Map.Entry<Long, Integer> b) {
                return b.getValue().compareTo(a.getValue());
            }
        });
        return list;
    }

    synchronized Answer send(long sender, long receiver, long giftId, int count, int consumeCount) {
        Gift gift = gifts.get(giftId);
        if (gift == null || count <= 0) {
            return Answer.error(Answer.PARAMS_EXCEPTION, "no such gift");
        }
        if (receiver == sender || server.accounts().user(receiver) == null) {
            return Answer.error(Answer.PARAMS_EXCEPTION, "no such receiver");
        }
        int price = gift.unitPrice() * count;
        if (consumeCount != price) {
            return Answer.error(Answer.PARAMS_EXCEPTION, "The price has changed.");
        }
        int today = sentToday(sender, giftId);
        if (gift.sendDailyCount > 0 && today + count > gift.sendDailyCount) {
            return Answer.error(DAILY_LIMIT_REACHED, "You have sent this gift as often as today allows.");
        }
        boolean diamonds = gift.consumeType == CONSUME_DIAMOND;
        if (!wallet.take(sender, diamonds ? Wallet.CURRENCY_DIAMOND : Wallet.CURRENCY_COIN, price,
                Wallet.TASK_SEND_GIFT, "Gift: " + gift.name)) {
            return diamonds ? Answer.error(Wallet.DIAMOND_NOT_ENOUGH, "Not enough diamonds.")
                    : Answer.error(Wallet.COIN_NOT_ENOUGH, "");
        }
        sent.add(new Sent(sender, receiver, gift, count));
        wallet.addCharm(receiver, gift.charmValue * count);
        // the sender's chat keeps its own copy; the receiver's gets the gift from the sender
        JsonObject line = new JsonObject();
        line.addProperty("giftId", gift.id);
        line.addProperty("giftName", gift.name);
        line.addProperty("giftCount", count);
        line.addProperty("charmValue", gift.charmValue);
        line.add("icon", giftBean(gift, 0, count).get("icon"));
        MessageSocket.deliver(server, sender, receiver, MessageSocket.TYPE_GIFT, line);
        JsonObject bean = new JsonObject();
        bean.addProperty("giftId", gift.id);
        bean.addProperty("hadSendCount", today + count);
        synchronized (wallet) {
            bean.addProperty("charmValue", wallet.purse(receiver).charmValue);
        }
        return Answer.ok(bean);
    }

    JsonObject giftBean(Gift gift, int hadSendCount, int giftCount) {
        JsonObject bean = new JsonObject();
        bean.addProperty("giftId", gift.id);
        bean.addProperty("giftName", gift.name);
        bean.addProperty("icon", Art.icon(server, "gift-" + gift.id, gift.id + 2));
        bean.addProperty("charmValue", gift.charmValue);
        bean.addProperty("consumeCount", gift.consumeCount);
        bean.addProperty("consumeType", gift.consumeType);
        bean.addProperty("sendDailyCount", gift.sendDailyCount);
        bean.addProperty("hadSendCount", hadSendCount);
        bean.addProperty("giftCount", giftCount);
        bean.addProperty("flag", gift.flag);
        bean.addProperty("activityType", gift.discountCount > 0 ? 1 : 0);
        bean.addProperty("beginTime", gift.discountCount > 0 ? activityBegin : 0);
        bean.addProperty("endTime", gift.discountCount > 0 ? activityEnd : 0);
        bean.addProperty("discountCount", gift.discountCount);
        return bean;
    }
}
