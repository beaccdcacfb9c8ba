package callara.client.android.uilibrary.snappyscroller;

/**
 * Where a SnappyLinearLayoutManager puts the item it scrolls to.
 */
public enum SnapType {
    /** The item's start edge at the list's start edge. */
    START,
    /** The item's end edge at the list's end edge. */
    END,
    /** The item's centre at the list's centre. */
    CENTER,
    /** Only as far as needed to bring the item fully into view. */
    VISIBLE
}
