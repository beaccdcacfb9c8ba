/*
 * Serves a fixed catalogue of four diamond goods and keeps payment orders in memory, one
 * PayEndpoints per server, held in a weak map keyed by the server. register builds that instance
 * and installs the goods list and order routes on the server. The order routes look up goodsId and
 * answer GOODS_NOT_EXISTS for an unknown or non-numeric id. Otherwise they store an order under an
 * outTradeId made of "PS", the current time and random hex, and answer with its random tokenId and
 * pay type. /pet/prepayment answers for a stored order only when the caller's uid placed it.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (not the app's code): diamond goods and payment orders. An order
 * only prepares a payment: it is kept unpaid and no call here credits diamonds or marks an
 * order paid, since no payment notification reaches this server.
 */
public class PayEndpoints {

    /** Business error: unknown goods or order. */
    static final int GOODS_NOT_EXISTS = 6500;

    static class Goods {
        final long id;
        final String name;
        final int diamonds;
        /** Price in cents. */
        final int price;

        Goods(long id, String name, int diamonds, int price) {
            this.id = id;
            this.name = name;
            this.diamonds = diamonds;
            this.price = price;
        }
    }

    public static class Order {
        public final String outTradeId;
        public final String tokenId;
        public final String type;
        public final long uid;
        public final long goodsId;

        Order(String outTradeId, String tokenId, String type, long uid, long goodsId) {
            this.outTradeId = outTradeId;
            this.tokenId = tokenId;
            this.type = type;
            this.uid = uid;
            this.goodsId = goodsId;
        }
    }

    private static final Map<ReplacementServer, PayEndpoints> AREAS = new java.util.WeakHashMap<ReplacementServer, PayEndpoints>();

    private final Wallet wallet;
    private final Map<Long, Goods> goods = new LinkedHashMap<Long, Goods>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final SecureRandom random = new SecureRandom();

    private PayEndpoints(ReplacementServer server) {
        this.wallet = Wallet.of(server);
        add(new Goods(1, "6 diamonds", 6, 600));
        add(new Goods(2, "30 diamonds", 30, 3000));
        add(new Goods(3, "68 diamonds", 68, 6800));
        add(new Goods(4, "128 diamonds", 128, 12800));
    }

    private void add(Goods g) {
        goods.put(g.id, g);
    }

    static void register(final ReplacementServer server) {
        final PayEndpoints pay = new PayEndpoints(server);
        synchronized (AREAS) {
            AREAS.put(server, pay);
        }

        server.route("/goods/diamondList", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JsonArray list = new JsonArray();
                for (Goods g : pay.allGoods()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("goodsId", g.id);
                    item.addProperty("goodsName", g.name);
                    item.addProperty("content", g.diamonds + " diamonds for " + (g.price / 100) + "." + String.format("%02d", g.price % 100));
                    item.addProperty("icon", Art.icon(server, "diamond-" + g.id, g.id + 1));
                    item.addProperty("color", "#4A90D9");
                    item.addProperty("price", g.price);
                    list.add(item);
                }
                JsonObject bean = new JsonObject();
                synchronized (pay.wallet) {
                    bean.addProperty("diamond", pay.wallet.purse(call.uid()).diamond);
                }
                bean.add("diamonds", list);
                return Answer.ok(bean);
            }
        });

        server.route("/pay/createAliPayOrder", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                return pay.order(call, "pay.alipay.app");
            }
        });

        server.route("/pay/createWechatPayOrder", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                return pay.order(call, "pay.weixin.app");
            }
        });

        server.route("/pay/createUnicomPayOrder", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Goods g = pay.goods(call.str("goodsId"));
                if (g == null) {
                    return Answer.error(GOODS_NOT_EXISTS, "");
                }
                Order order = pay.newOrder(call.uid(), g, "pay.unicom.wap");
                JsonObject bean = new JsonObject();
                bean.addProperty("htmlStr", "<html><body><p>" + g.name + "</p><p>Order " + order.outTradeId
                        + "</p><p>Carrier billing is not available here; the order stays unpaid.</p></body></html>");
                return Answer.ok(bean);
            }
        });

        server.route("/pay/prepayment", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Order order = pay.order(call.str("outTradeId"));
                if (order == null || order.uid != call.uid()) {
                    return Answer.error(GOODS_NOT_EXISTS, "");
                }
                return Answer.ok(prepayment(order));
            }
        });
    }

    synchronized List<Goods> allGoods() {
        return new ArrayList<Goods>(goods.values());
    }

    synchronized Goods goods(String id) {
        try {
            return goods.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The pay area of a running server. */
    public static PayEndpoints of(ReplacementServer server) {
        synchronized (AREAS) {
            return AREAS.get(server);
        }
    }

    /** An order the web store's pages placed for uid (mall goods bought with money); unpaid like every order. */
    public synchronized Order storeOrder(long uid, String goodsName, int price) {
        return newOrder(uid, new Goods(0, goodsName, 0, price), "pay.weixin.app");
    }

    public synchronized Order order(String outTradeId) {
        return orders.get(outTradeId);
    }

    Answer order(Call call, String type) {
        Goods g = goods(call.str("goodsId"));
        if (g == null) {
            return Answer.error(GOODS_NOT_EXISTS, "");
        }
        return Answer.ok(prepayment(newOrder(call.uid(), g, type)));
    }

    synchronized Order newOrder(long uid, Goods g, String type) {
        Order order = new Order("PS" + System.currentTimeMillis() + hex(4), hex(16), type, uid, g.id);
        orders.put(order.outTradeId, order);
        return order;
    }

    private String hex(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b & 0xFF));
        }
        return s.toString();
    }

    static JsonObject prepayment(Order order) {
        JsonObject bean = new JsonObject();
        bean.addProperty("tokenId", order.tokenId);
        bean.addProperty("type", order.type);
        return bean;
    }
}
