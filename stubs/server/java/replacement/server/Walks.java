package replacement.server;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Replacement server (not the app's code): pet walks. /walk/open starts one for a user's pets,
 * /walk/close stores the finished walk with its track; both in memory, one per server.
 */
public class Walks {

    /** A walk in progress. */
    public static class Open {
        public final long uid;
        public final List<Long> petIds;
        public final long startTime;

        Open(long uid, List<Long> petIds, long startTime) {
            this.uid = uid;
            this.petIds = petIds;
            this.startTime = startTime;
        }
    }

    /** A finished walk. */
    public static class Walk {
        public final long id;
        public final long uid;
        public final long createTime;
        public long startTime;
        public int walkDistance;
        public long walkTime;
        public String address = "";
        public long lat;
        public long lng;
        public String imageUrl = "";
        public String locations = "";
        public List<Long> petIds = new ArrayList<Long>();
        public JsonArray imageUrls = new JsonArray();

        Walk(long id, long uid, long createTime) {
            this.id = id;
            this.uid = uid;
            this.createTime = createTime;
        }
    }

    private static final Map<ReplacementServer, Walks> WALKS = new WeakHashMap<ReplacementServer, Walks>();

    private final Map<Long, Open> open = new HashMap<Long, Open>();
    private final List<Walk> walks = new ArrayList<Walk>();
    private long nextId = 1;
    private long lastTime;

    public static Walks of(ReplacementServer server) {
        synchronized (WALKS) {
            Walks w = WALKS.get(server);
            if (w == null) {
                w = new Walks();
                WALKS.put(server, w);
            }
            return w;
        }
    }

    public synchronized Open open(long uid, List<Long> petIds) {
        Open walk = new Open(uid, petIds, System.currentTimeMillis());
        open.put(uid, walk);
        return walk;
    }

    /** Ends the user's open walk and returns it, or null when none was open. */
    public synchronized Open close(long uid) {
        return open.remove(uid);
    }

    public synchronized Walk add(long uid) {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        Walk walk = new Walk(nextId++, uid, lastTime);
        walks.add(walk);
        return walk;
    }

    public synchronized Walk find(long id) {
        for (Walk walk : walks) {
            if (walk.id == id) {
                return walk;
            }
        }
        return null;
    }

    public synchronized void remove(Walk walk) {
        walks.remove(walk);
    }

    /** Every walk, newest first. */
    public synchronized List<Walk> newestFirst() {
        List<Walk> list = new ArrayList<Walk>();
        for (Walk walk : walks) {
            list.add(0, walk);
        }
        return list;
    }

    public synchronized List<Walk> walksOf(long uid) {
        List<Walk> list = new ArrayList<Walk>();
        for (Walk walk : newestFirst()) {
            if (walk.uid == uid) {
                list.add(walk);
            }
        }
        return list;
    }

    public synchronized List<Walk> walksWithPet(long petId) {
        List<Walk> list = new ArrayList<Walk>();
        for (Walk walk : newestFirst()) {
            if (walk.petIds.contains(petId)) {
                list.add(walk);
            }
        }
        return list;
    }
}
