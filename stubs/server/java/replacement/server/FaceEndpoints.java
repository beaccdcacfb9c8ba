package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replacement server (not the app's code): sticker packs ("maps"). The server keeps a
 * catalogue of packs; each pack's zip (&lt;id&gt;.json at its root plus the sticker images) is
 * built in memory from that data and served through the server's files at the pack's
 * downloadUrl. Buying charges the pack's price in coins once (a pack bought before is free),
 * fails with 8001 when the coins are short, and puts the pack first in the user's use list.
 */
public class FaceEndpoints {

    static final int STICKERS_PER_PACK = 8;

    static class Pack {
        final long id;
        final String name;
        final String content;
        final int gold;
        final int oldGold;
        final String authorName;
        final String[] stickerNames;

        Pack(long id, String name, String content, int gold, int oldGold, String authorName, String[] stickerNames) {
            this.id = id;
            this.name = name;
            this.content = content;
            this.gold = gold;
            this.oldGold = oldGold;
            this.authorName = authorName;
            this.stickerNames = stickerNames;
        }
    }

    private final ReplacementServer server;
    private final Wallet wallet;
    private final Map<Long, Pack> packs = new LinkedHashMap<Long, Pack>();
    /** uid to the packs it bought, in buying order. */
    private final Map<Long, List<Long>> bought = new HashMap<Long, List<Long>>();
    /** uid to its use list, in its order. */
    private final Map<Long, List<Long>> useLists = new HashMap<Long, List<Long>>();

    private FaceEndpoints(ReplacementServer server) {
        this.server = server;
        this.wallet = Wallet.of(server);
        String[] moods = {"Happy", "Sad", "Angry", "Sleepy", "Hungry", "Love", "Surprised", "Cool"};
        addPack(new Pack(1, "Puppy moods", "A dog for every mood.", 0, 0, "Petstar", moods));
        addPack(new Pack(2, "Kitten days", "A cat's busy day.", 0, 0, "Petstar", moods));
        addPack(new Pack(3, "Bunny hops", "Rabbits on the move.", 20, 30, "Studio Hop", moods));
        addPack(new Pack(4, "Parrot talk", "Birds that talk back.", 30, 0, "Studio Hop", moods));
        addPack(new Pack(5, "Hamster party", "Small pets, big party.", 50, 60, "Little Paws", moods));
    }

    private void addPack(Pack pack) {
        packs.put(pack.id, pack);
    }

    static void register(ReplacementServer server) {
        final FaceEndpoints faces = new FaceEndpoints(server);

        server.route("/maps/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Pack> all = faces.all();
                JsonArray list = new JsonArray();
                for (Pack pack : Pages.byNumber(all, call.num("pageNum"), Pages.size(call))) {
                    list.add(faces.faceBean(pack, call.uid()));
                }
                return Answer.ok(Pages.pageBean(all.size(), 0, "maps", list));
            }
        });

        server.route("/maps/info", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Pack pack = faces.pack(call.num("mapsId"));
                if (pack == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such sticker pack");
                }
                JsonArray maps = new JsonArray();
                for (int i = 0; i < pack.stickerNames.length; i++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("icon", Art.url(faces.stickerFile(pack, i)));
                    item.addProperty("image", Art.url(faces.stickerFile(pack, i)));
                    maps.add(item);
                }
                JsonObject bean = new JsonObject();
                bean.add("mapsInfo", faces.faceBean(pack, call.uid()));
                bean.add("maps", maps);
                return Answer.ok(bean);
            }
        });

        server.route("/maps/buyList", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                List<Long> ids = faces.boughtNewestFirst(call.uid());
                JsonArray list = new JsonArray();
                for (Long id : Pages.byNumber(ids, call.num("pageNum"), Pages.size(call))) {
                    list.add(faces.faceBean(faces.pack(id), call.uid()));
                }
                return Answer.ok(Pages.pageBean(ids.size(), 0, "buyRecords", list));
            }
        });

        server.route("/maps/buy", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                return faces.buy(call.uid(), call.num("mapsId"));
            }
        });

        server.route("/maps/useList", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JsonArray list = new JsonArray();
                for (Long id : faces.useList(call.uid())) {
                    list.add(faces.faceBean(faces.pack(id), call.uid()));
                }
                return Answer.ok(Pages.bean("useList", list));
            }
        });

        server.route("/maps/sort", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                List<Long> order = new ArrayList<Long>();
                JsonElement e = call.params.get("mapsIds");
                if (e != null && e.isJsonArray()) {
                    for (JsonElement id : e.getAsJsonArray()) {
                        order.add(id.getAsLong());
                    }
                }
                faces.sort(call.uid(), order);
                return Answer.ok();
            }
        });

        server.route("/maps/delete", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                faces.remove(call.uid(), call.num("mapsId"));
                return Answer.ok();
            }
        });
    }

    synchronized List<Pack> all() {
        return new ArrayList<Pack>(packs.values());
    }

    synchronized Pack pack(long id) {
        return packs.get(id);
    }

    private static List<Long> listOf(Map<Long, List<Long>> map, long uid) {
        List<Long> list = map.get(uid);
        if (list == null) {
            list = new ArrayList<Long>();
            map.put(uid, list);
        }
        return list;
    }

    synchronized boolean hasBought(long uid, long id) {
        return listOf(bought, uid).contains(id);
    }

    synchronized List<Long> boughtNewestFirst(long uid) {
        List<Long> list = new ArrayList<Long>();
        for (Long id : listOf(bought, uid)) {
            list.add(0, id);
        }
        return list;
    }

    synchronized List<Long> useList(long uid) {
        return new ArrayList<Long>(listOf(useLists, uid));
    }

    /** Charges the price once, marks the pack bought and puts it first in the use list. */
    synchronized Answer buy(long uid, long id) {
        Pack pack = packs.get(id);
        if (pack == null) {
            return Answer.error(Answer.PARAMS_EXCEPTION, "no such sticker pack");
        }
        List<Long> mine = listOf(bought, uid);
        if (!mine.contains(id)) {
            if (!wallet.take(uid, Wallet.CURRENCY_COIN, pack.gold, Wallet.TASK_BUY_STICKERS, "Stickers: " + pack.name)) {
                return Answer.error(Wallet.COIN_NOT_ENOUGH, "Not enough coins");
            }
            mine.add(id);
        }
        List<Long> use = listOf(useLists, uid);
        if (!use.contains(id)) {
            use.add(0, id);
        }
        return Answer.ok();
    }

    /** The new use-list order: the given ids that are in the list, then the rest as they were. */
    synchronized void sort(long uid, List<Long> order) {
        List<Long> use = listOf(useLists, uid);
        List<Long> sorted = new ArrayList<Long>();
        for (Long id : order) {
            if (use.contains(id) && !sorted.contains(id)) {
                sorted.add(id);
            }
        }
        for (Long id : use) {
            if (!sorted.contains(id)) {
                sorted.add(id);
            }
        }
        use.clear();
        use.addAll(sorted);
    }

    synchronized void remove(long uid, long id) {
        listOf(useLists, uid).remove(id);
    }

    JsonObject faceBean(Pack pack, long uid) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", pack.id);
        bean.addProperty("name", pack.name);
        bean.addProperty("icon", Art.icon(server, "maps-" + pack.id, pack.id));
        bean.addProperty("image", Art.url(stickerFile(pack, 0)));
        bean.addProperty("content", pack.content);
        bean.addProperty("type", 1);
        bean.addProperty("gold", pack.gold);
        bean.addProperty("oldGold", pack.oldGold);
        bean.addProperty("buyStatus", hasBought(uid, pack.id) ? 1 : 0);
        bean.addProperty("download", 0);
        bean.addProperty("downloadUrl", Art.url(zipFile(pack)));
        bean.addProperty("authorName", pack.authorName);
        bean.addProperty("authorIcon", Art.icon(server, "author-" + pack.authorName.hashCode(), pack.authorName.length()));
        bean.addProperty("authorContent", "Stickers by " + pack.authorName + ".");
        return bean;
    }

    static long stickerId(Pack pack, int index) {
        return pack.id * 1000 + index + 1;
    }

    /** Key of sticker index of a pack in the server's files, drawn on first use. */
    String stickerFile(Pack pack, int index) {
        String key = "maps/" + pack.id + "/" + stickerId(pack, index) + ".png";
        if (server.files().get(key) == null) {
            server.files().put(key, sticker(pack, index));
        }
        return key;
    }

    static byte[] sticker(Pack pack, int index) {
        return Art.png(96, Art.color(pack.id + index), Art.color(index + 5));
    }

    /** Key of the pack's zip in the server's files, built on first use. */
    String zipFile(Pack pack) {
        String key = "maps/" + pack.id + ".zip";
        if (server.files().get(key) == null) {
            try {
                server.files().put(key, zip(pack));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return key;
    }

    /** The pack's zip: &lt;id&gt;.json (a FaceSourceBean) and each sticker at the root. */
    byte[] zip(Pack pack) throws IOException {
        JsonArray maps = new JsonArray();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < pack.stickerNames.length && i < STICKERS_PER_PACK; i++) {
            long id = stickerId(pack, i);
            String name = id + ".png";
            zip.putNextEntry(new ZipEntry(name));
            zip.write(sticker(pack, i));
            zip.closeEntry();
            JsonObject child = new JsonObject();
            child.addProperty("id", id);
            child.addProperty("name", pack.stickerNames[i]);
            child.addProperty("image", Art.url(stickerFile(pack, i)));
            child.addProperty("icon_path", name);
            child.addProperty("image_path", name);
            maps.add(child);
        }
        JsonObject source = new JsonObject();
        source.addProperty("package_id", pack.id);
        source.addProperty("icon", stickerId(pack, 0) + ".png");
        source.add("maps", maps);
        zip.putNextEntry(new ZipEntry(pack.id + ".json"));
        zip.write(source.toString().getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }
}
