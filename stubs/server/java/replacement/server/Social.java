package replacement.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Replacement server (not the app's code): who follows whom, what each user collected and which
 * circles and topics each user joined, kept in memory for one server.
 */
public class Social {
    /** UserBean.relation values. */
    public static final int RELATION_NONE = 0;
    public static final int RELATION_FOLLOWING = 2;
    public static final int RELATION_FAN = 3;
    public static final int RELATION_FRIEND = 4;

    /** CommunityBean types. */
    public static final int COMMUNITY_CIRCLE = 1;
    public static final int COMMUNITY_TOPIC = 2;

    /** One collected target. */
    public static class Collect {
        public final long id;
        public final long uid;
        public final int type;
        public final long targetId;
        public final long createTime;

        Collect(long id, long uid, int type, long targetId, long createTime) {
            this.id = id;
            this.uid = uid;
            this.type = type;
            this.targetId = targetId;
            this.createTime = createTime;
        }
    }

    /** One circle (type 1) or topic (type 2) a user joined. */
    public static class Community {
        public final int type;
        public final long id;
        public String title;
        public String icon;

        Community(int type, long id, String title, String icon) {
            this.type = type;
            this.id = id;
            this.title = title;
            this.icon = icon;
        }
    }

    private static final Map<ReplacementServer, Social> SOCIALS = new WeakHashMap<ReplacementServer, Social>();

    /** uid to the users it follows, with the time, oldest first. */
    private final Map<Long, LinkedHashMap<Long, Long>> following = new HashMap<Long, LinkedHashMap<Long, Long>>();
    /** uid to its followers, with the time, oldest first. */
    private final Map<Long, LinkedHashMap<Long, Long>> fans = new HashMap<Long, LinkedHashMap<Long, Long>>();
    /** Collects, oldest first. */
    private final List<Collect> collects = new ArrayList<Collect>();
    private final Map<Long, List<Community>> communities = new HashMap<Long, List<Community>>();
    private long nextCollectId = 1;
    private long lastTime;

    public static Social of(ReplacementServer server) {
        synchronized (SOCIALS) {
            Social social = SOCIALS.get(server);
            if (social == null) {
                social = new Social();
                SOCIALS.put(server, social);
            }
            return social;
        }
    }

    private long tick() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static LinkedHashMap<Long, Long> of(Map<Long, LinkedHashMap<Long, Long>> map, long uid) {
        LinkedHashMap<Long, Long> set = map.get(uid);
        if (set == null) {
            set = new LinkedHashMap<Long, Long>();
            map.put(uid, set);
        }
        return set;
    }

    /** uid follows target; false when it did already. */
    public synchronized boolean follow(long uid, long target) {
        if (of(following, uid).containsKey(target)) {
            return false;
        }
        long now = tick();
        of(following, uid).put(target, now);
        of(fans, target).put(uid, now);
        return true;
    }

    /** uid stops following target; false when it did not follow. */
    public synchronized boolean unfollow(long uid, long target) {
        if (of(following, uid).remove(target) == null) {
            return false;
        }
        of(fans, target).remove(uid);
        return true;
    }

    public synchronized boolean follows(long uid, long target) {
        return of(following, uid).containsKey(target);
    }

    /** target as viewer sees it: 2 viewer follows, 3 target follows viewer, 4 both, 0 neither. */
    public synchronized int relation(long viewer, long target) {
        if (viewer <= 0 || viewer == target) {
            return RELATION_NONE;
        }
        boolean out = follows(viewer, target);
        boolean in = follows(target, viewer);
        return out && in ? RELATION_FRIEND : out ? RELATION_FOLLOWING : in ? RELATION_FAN : RELATION_NONE;
    }

    public synchronized int followingCount(long uid) {
        return of(following, uid).size();
    }

    public synchronized int fanCount(long uid) {
        return of(fans, uid).size();
    }

    /** The users uid follows, newest first. */
    public synchronized List<Long> followingOf(long uid) {
        List<Long> list = new ArrayList<Long>(of(following, uid).keySet());
        Collections.reverse(list);
        return list;
    }

    /** Every user that has at least one fan. */
    public synchronized List<Long> followedUsers() {
        List<Long> list = new ArrayList<Long>();
        for (Map.Entry<Long, LinkedHashMap<Long, Long>> entry : fans.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    /** Collects a target; false when uid had collected it already. */
    public synchronized boolean collect(long uid, int type, long targetId) {
        if (findCollect(uid, type, targetId) != null) {
            return false;
        }
        collects.add(new Collect(nextCollectId++, uid, type, targetId, tick()));
        return true;
    }

    public synchronized boolean cancelCollect(long uid, int type, long targetId) {
        return collects.remove(findCollect(uid, type, targetId));
    }

    /** Cancels uid's collects by their ids; returns how many went. */
    public synchronized int cancelCollects(long uid, List<Long> ids) {
        int removed = 0;
        for (Collect collect : new ArrayList<Collect>(collects)) {
            if (collect.uid == uid && ids.contains(collect.id)) {
                collects.remove(collect);
                removed++;
            }
        }
        return removed;
    }

    public synchronized boolean isCollected(long uid, int type, long targetId) {
        return findCollect(uid, type, targetId) != null;
    }

    /** uid's collects, newest first. */
    public synchronized List<Collect> collectsOf(long uid) {
        List<Collect> list = new ArrayList<Collect>();
        for (Collect collect : collects) {
            if (collect.uid == uid) {
                list.add(0, collect);
            }
        }
        return list;
    }

    private Collect findCollect(long uid, int type, long targetId) {
        for (Collect collect : collects) {
            if (collect.uid == uid && collect.type == type && collect.targetId == targetId) {
                return collect;
            }
        }
        return null;
    }

    /** Records that uid joined a circle or topic (called by the area that serves joining). */
    public synchronized Community join(long uid, int type, long id, String title, String icon) {
        List<Community> list = communitiesList(uid);
        for (Community community : list) {
            if (community.type == type && community.id == id) {
                return community;
            }
        }
        Community community = new Community(type, id, title, icon);
        list.add(community);
        return community;
    }

    public synchronized void leave(long uid, int type, long id) {
        List<Community> list = communitiesList(uid);
        for (Community community : new ArrayList<Community>(list)) {
            if (community.type == type && community.id == id) {
                list.remove(community);
            }
        }
    }

    /** The circles and topics uid joined, in the order joined. */
    public synchronized List<Community> communitiesOf(long uid) {
        return new ArrayList<Community>(communitiesList(uid));
    }

    private List<Community> communitiesList(long uid) {
        List<Community> list = communities.get(uid);
        if (list == null) {
            list = new ArrayList<Community>();
            communities.put(uid, list);
        }
        return list;
    }
}
