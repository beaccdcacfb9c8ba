package replacement.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement server (not the app's code): a comment (review) or reply a user wrote, as every
 * area keeps them: its id, author, the user it answers (0 for none), text and time; and the
 * lookups and time-cursor pages the comment lists share.
 */
public class Comment {
    public final long id;
    public final long uid;
    public long atUid;
    public final String content;
    public final long time;

    Comment(long id, long uid, long atUid, String content, long time) {
        this.id = id;
        this.uid = uid;
        this.atUid = atUid;
        this.content = content;
        this.time = time;
    }

    /** The comment of list with that id, or null. */
    static <T extends Comment> T byId(List<T> list, long id) {
        for (T comment : list) {
            if (comment.id == id) {
                return comment;
            }
        }
        return null;
    }

    /** Up to size comments of an oldest-first list written after time. */
    static <T extends Comment> List<T> newer(List<T> oldestFirst, long time, int size) {
        List<T> page = new ArrayList<T>();
        for (T comment : oldestFirst) {
            if (page.size() < size && comment.time > time) {
                page.add(comment);
            }
        }
        return page;
    }

    /** Up to size comments of a newest-first list written before time (all for 0). */
    static <T extends Comment> List<T> older(List<T> newestFirst, long time, int size) {
        List<T> page = new ArrayList<T>();
        for (T comment : newestFirst) {
            if (page.size() < size && (time <= 0 || comment.time < time)) {
                page.add(comment);
            }
        }
        return page;
    }

    /** Up to size comments of a list that come after the one with id key (all from the start for 0). */
    static <T extends Comment> List<T> afterId(List<T> list, long key, int size) {
        List<Long> keys = new ArrayList<Long>();
        for (T comment : list) {
            keys.add(comment.id);
        }
        return Pages.after(list, keys, key, size);
    }

    /** The time of a page's last comment, the cursor of the next page; time for an empty page. */
    static long lastTime(List<? extends Comment> page, long time) {
        return page.isEmpty() ? time : page.get(page.size() - 1).time;
    }

    /** The id of a page's last comment, the key of the next page; 0 for an empty page. */
    static long lastId(List<? extends Comment> page) {
        return page.isEmpty() ? 0 : page.get(page.size() - 1).id;
    }
}
