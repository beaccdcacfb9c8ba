package replacement.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement server (not the app's code): sessions it hands out as new_session_id. A session
 * lives for its ttl after its last use; a call naming an expired or unknown one gets 100
 * (NO_PERMISSION), on which a logged-in client logs in again and replays the call.
 */
public class Sessions {

    public static class Session {
        public final String id;
        /** 0 for a visitor. */
        public final long uid;
        long lastUsed;
        boolean ended;

        Session(String id, long uid, long now) {
            this.id = id;
            this.uid = uid;
            this.lastUsed = now;
        }

        public boolean isVisitor() {
            return uid <= 0;
        }
    }

    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final SecureRandom random = new SecureRandom();
    private long ttl = 2 * 60 * 60 * 1000L;

    public synchronized Session open(long uid) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b & 0xFF));
        }
        Session session = new Session(id.toString(), uid, System.currentTimeMillis());
        sessions.put(session.id, session);
        return session;
    }

    /** The live session with this id, touched; null when unknown, ended or expired. */
    public synchronized Session find(String id) {
        Session session = id == null ? null : sessions.get(id);
        if (session == null || session.ended) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (now - session.lastUsed > ttl) {
            session.ended = true;
            return null;
        }
        session.lastUsed = now;
        return session;
    }

    public synchronized void end(String id) {
        Session session = sessions.get(id);
        if (session != null) {
            session.ended = true;
        }
    }

    /** Ends every session of a user (password changed elsewhere, for example). */
    public synchronized void endAll(long uid) {
        for (Session session : sessions.values()) {
            if (session.uid == uid) {
                session.ended = true;
            }
        }
    }

    /** Lets a session run out as if its ttl had passed (for tests). */
    public synchronized void expire(String id) {
        Session session = sessions.get(id);
        if (session != null) {
            session.lastUsed = System.currentTimeMillis() - ttl - 1;
        }
    }

    public synchronized void setTtl(long ttl) {
        this.ttl = ttl;
    }
}
