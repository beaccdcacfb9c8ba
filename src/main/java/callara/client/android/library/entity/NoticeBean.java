/*
 * Data holder filled once through its constructor, whose parameters map one to one onto the public
 * fields in the same order. The fields stay public, so nothing stops later changes.
 */
package callara.client.android.library.entity;

/**
 * A built-in pet care notice type: for dogs (breedId 1) or cats (2), its name, a description, the
 * default interval in days, how many days ahead it reminds, and the suggested scheme.
 */
public class NoticeBean {
    public int breedId;
    public int noticeType;
    public String noticeName;
    public String content;
    public int intervalDay;
    public int noticeDay;
    public String scheme;

    /**
     * Four int parameters sit among the strings, so swapping intervalDay and noticeDay, or breedId
     * and noticeType, still compiles.
     */
    public NoticeBean(int breedId, int noticeType, String noticeName, String content, int intervalDay,
                      int noticeDay, String scheme) {
        this.breedId = breedId;
        this.noticeType = noticeType;
        this.noticeName = noticeName;
        this.content = content;
        this.intervalDay = intervalDay;
        this.noticeDay = noticeDay;
        this.scheme = scheme;
    }
}
