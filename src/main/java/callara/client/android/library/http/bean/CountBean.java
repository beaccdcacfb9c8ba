/*
 * Uses a long, so the count can go beyond the int range without overflowing.
 */
package callara.client.android.library.http.bean;

/**
 * An answer that carries a single count.
 */
public class CountBean {
    public long count;
}
