/*
 * Checks that the sticky-header adapter gives each data row the id of its model's group and gives
 * the head and foot rows -1. It also checks that StickyRecyclerHeadersDecoration starts a new
 * header only where that id changes from one data row to the next.
 */
package callara.client.android.uilibrary.adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonRcvStickyHeaderAdapterTest {

    @Test
    public void groupsFollowTheModelsAndExtraRowsHaveNoHeader() {
        CommonRcvStickyHeaderAdapter<String> adapter = new CommonRcvStickyHeaderAdapter<String>(
                new ArrayList<>(Arrays.asList("a1", "a2", "b1"))) {
            @Override
            public AdapterItem<String> onCreateStickyHeaderItem() {
                return null;
            }

            @Override
            public long getHeaderItemId(String model) {
                // Groups by first letter: the char widens to a long, so a1 and a2 share 'a' and b1
                // gets 'b'.
                return model.charAt(0);
            }

            @Override
            public AdapterItem<String> onCreateItem(int itemViewType) {
                return null;
            }

            @Override
            public boolean hasHeadView() {
                return true;
            }

            @Override
            public boolean hasFootView() {
                return true;
            }
        };
        // With a head row, position 0 is the head, the models take positions 1 to 3, and the foot
        // is at position 4.
        assertEquals(-1, adapter.getHeaderId(0));
        assertEquals('a', adapter.getHeaderId(1));
        assertEquals('b', adapter.getHeaderId(3));
        assertEquals(-1, adapter.getHeaderId(4));

        StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(adapter);
        // Position 1 starts group a and position 3 starts group b; position 2 continues group a,
        // and rows with id -1 never start a group.
        assertFalse(decoration.startsGroup(0));
        assertTrue(decoration.startsGroup(1));
        assertFalse(decoration.startsGroup(2));
        assertTrue(decoration.startsGroup(3));
        assertFalse(decoration.startsGroup(4));
    }
}
