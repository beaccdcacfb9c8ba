/*
 * Supplies, for each adapter position, the id of its header view.
 */
package callara.client.android.itemdecoration;

public interface StickyRecyclerHeadersAdapter {

    int getStickerHeaderViewId(int position);

}
