/*
 * Holds one long id, which is 0 when it has never been assigned.
 */
package callara.client.android.library.bean;

/**
 * An answer that carries only the id of what was created.
 */
public class IdBean {
    public long id;
}
