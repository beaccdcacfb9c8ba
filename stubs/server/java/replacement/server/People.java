package replacement.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Replacement server (not the app's code): what the users area keeps beside Accounts and Social:
 * the notes one user gives another, special follows, blacklists, the profile fields Accounts has
 * no room for, chosen backgrounds, uploaded contacts, applications for verified status, delivery
 * addresses and the reports users sent. In memory, one per server.
 */
public class People {
    /** The first uid Accounts hands out; uids are given in order and never removed. */
    static final long FIRST_UID = 100001;
    /**
     * The notice switches a new account starts with (LoginBean.privacy, read by Account's notice
     * checks): in the lowest byte system, like, comment, chat, all and news notices on (bits 1-6),
     * quiet hours off (bit 0); in the next byte message details shown (bit 0 clear).
     */
    static final int NOTICES_ON = 0x7E;

    /** Profile fields /user/update sets that Accounts.User does not hold. */
    public static class Profile {
        public String signText = "";
        public long birthday;
        public int openAge;
        public int affective;
        public int horoscope;
        public long occupation;
        public int privacy = NOTICES_ON;
        /** The app language the user chose (/user/language/update). */
        public int language;
        public String haunts = "";
        public String interest = "";
        public int petLife;
        public List<Long> wantBreedIds = new ArrayList<Long>();
        /** raceId to the pet life the user chose for it. */
        public Map<Integer, Integer> petLifes = new HashMap<Integer, Integer>();
        /** The space background (UserInfoBean.cover). */
        public String cover = "";
        /** The tools chosen for the Raise tab (/user/tools/makeTools), in their order. */
        public List<Long> toolIds = new ArrayList<Long>();
        /** Contacts uploaded from the phone and from Weibo, account to name. */
        public final Map<String, String> phoneContacts = new LinkedHashMap<String, String>();
        public final Map<String, String> weiboContacts = new LinkedHashMap<String, String>();
        /** The application for verified status (AuthInfoBean), null before one is sent. */
        public JsonObject authInfo;
        /** Delivery addresses of coin-shop orders, oldest first, and the id of the default (0: none). */
        public final List<Address> addresses = new ArrayList<Address>();
        public long defaultAddress;
    }

    /** One delivery address. */
    public static class Address {
        long id;
        String name;
        String mobile;
        String area;
        int cityId;
        String address;
        String post;
    }

    /** One report sent with /system/report. */
    public static class Report {
        public final long uid;
        public final int type;
        public final long targetId;
        public final String reason;
        public final int reportType;
        public final int chatMessages;
        public final long createTime;

        Report(long uid, int type, long targetId, String reason, int reportType, int chatMessages) {
            this.uid = uid;
            this.type = type;
            this.targetId = targetId;
            this.reason = reason;
            this.reportType = reportType;
            this.chatMessages = chatMessages;
            this.createTime = System.currentTimeMillis();
        }
    }

    private static final Map<ReplacementServer, People> PEOPLE = new WeakHashMap<ReplacementServer, People>();

    private final Map<Long, Map<Long, String>> notes = new HashMap<Long, Map<Long, String>>();
    private final Map<Long, LinkedHashSet<Long>> specials = new HashMap<Long, LinkedHashSet<Long>>();
    private final Map<Long, LinkedHashSet<Long>> blacks = new HashMap<Long, LinkedHashSet<Long>>();
    private final Map<Long, Profile> profiles = new HashMap<Long, Profile>();
    /** uid to chat partner to the chosen chat background id. */
    private final Map<Long, Map<Long, Long>> chatBackgrounds = new HashMap<Long, Map<Long, Long>>();
    private final List<Report> reports = new ArrayList<Report>();
    private long nextAddressId = 1;

    public static People of(ReplacementServer server) {
        synchronized (PEOPLE) {
            People people = PEOPLE.get(server);
            if (people == null) {
                people = new People();
                PEOPLE.put(server, people);
            }
            return people;
        }
    }

    /** Every registered uid, oldest first. */
    public static List<Long> allUids(Accounts accounts) {
        List<Long> uids = new ArrayList<Long>();
        for (long uid = FIRST_UID; accounts.user(uid) != null; uid++) {
            uids.add(uid);
        }
        return uids;
    }

    public synchronized Profile profile(long uid) {
        Profile profile = profiles.get(uid);
        if (profile == null) {
            profile = new Profile();
            profiles.put(uid, profile);
        }
        return profile;
    }

    /** A new address of uid; the first one is the default. */
    public synchronized Address addAddress(long uid) {
        Address address = new Address();
        address.id = nextAddressId++;
        Profile profile = profile(uid);
        profile.addresses.add(address);
        if (address(uid, profile.defaultAddress) == null) {
            profile.defaultAddress = address.id;
        }
        return address;
    }

    /** uid's address with that id, or null. */
    public synchronized Address address(long uid, long id) {
        for (Address address : profile(uid).addresses) {
            if (address.id == id) {
                return address;
            }
        }
        return null;
    }

    /** The note uid gave target, "" when none. */
    public synchronized String note(long uid, long target) {
        Map<Long, String> map = notes.get(uid);
        String note = map == null ? null : map.get(target);
        return note == null ? "" : note;
    }

    public synchronized void setNote(long uid, long target, String note) {
        Map<Long, String> map = notes.get(uid);
        if (map == null) {
            map = new HashMap<Long, String>();
            notes.put(uid, map);
        }
        if (note == null || note.isEmpty()) {
            map.remove(target);
        } else {
            map.put(target, note);
        }
    }

    private static LinkedHashSet<Long> set(Map<Long, LinkedHashSet<Long>> map, long uid) {
        LinkedHashSet<Long> set = map.get(uid);
        if (set == null) {
            set = new LinkedHashSet<Long>();
            map.put(uid, set);
        }
        return set;
    }

    public synchronized void setSpecial(long uid, long target, boolean special) {
        if (special) {
            set(specials, uid).add(target);
        } else {
            set(specials, uid).remove(target);
        }
    }

    public synchronized boolean isSpecial(long uid, long target) {
        return set(specials, uid).contains(target);
    }

    /** uid blocks target; false when it did already. */
    public synchronized boolean block(long uid, long target) {
        return set(blacks, uid).add(target);
    }

    public synchronized boolean unblock(long uid, long target) {
        return set(blacks, uid).remove(target);
    }

    public synchronized boolean blocks(long uid, long target) {
        return set(blacks, uid).contains(target);
    }

    /** The users uid blocked, newest first. */
    public synchronized List<Long> blackListOf(long uid) {
        List<Long> list = new ArrayList<Long>();
        for (Long target : set(blacks, uid)) {
            list.add(0, target);
        }
        return list;
    }

    public synchronized void setChatBackground(long uid, long target, long backgroundId) {
        Map<Long, Long> map = chatBackgrounds.get(uid);
        if (map == null) {
            map = new HashMap<Long, Long>();
            chatBackgrounds.put(uid, map);
        }
        map.put(target, backgroundId);
    }

    /** The chat background uid chose for target, 0 when none. */
    public synchronized long chatBackground(long uid, long target) {
        Map<Long, Long> map = chatBackgrounds.get(uid);
        Long id = map == null ? null : map.get(target);
        return id == null ? 0 : id;
    }

    public synchronized Report report(long uid, int type, long targetId, String reason, int reportType, int chatMessages) {
        Report report = new Report(uid, type, targetId, reason, reportType, chatMessages);
        reports.add(report);
        return report;
    }

    public synchronized List<Report> reports() {
        return new ArrayList<Report>(reports);
    }
}
