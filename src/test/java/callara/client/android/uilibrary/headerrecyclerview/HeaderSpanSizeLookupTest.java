/*
 * Checks the row positions of HeaderRecyclerViewAdapter with an optional header and footer, and
 * the spans that HeaderSpanSizeLookup gives on a grid. The type arguments give Object header and
 * footer and String items, and the view holder hooks return null because no views are made. The
 * lookup gives header and footer rows the manager's full span count and gives each item one span.
 */
package callara.client.android.uilibrary.headerrecyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HeaderSpanSizeLookupTest {

    private static class TestAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, String, Object> {
        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    @Test
    public void headerAndFooterSpanTheRowAndItemsShiftPastTheHeader() {
        TestAdapter adapter = new TestAdapter();
        // Header, three items and footer make 5 rows on a 4-span grid.
        adapter.setItems(Arrays.asList("a", "b", "c"));
        adapter.setHeader(new Object());
        adapter.setFooter(new Object());
        GridLayoutManager manager = new GridLayoutManager(RuntimeEnvironment.application, 4);
        HeaderSpanSizeLookup lookup = new HeaderSpanSizeLookup(adapter, manager);

        assertEquals(5, adapter.getItemCount());
        // Position 0 is the header and position 4 is the footer, so both span 4; positions 1 to 3
        // are items that span 1.
        assertEquals(4, lookup.getSpanSize(0));
        assertEquals(1, lookup.getSpanSize(1));
        assertEquals(1, lookup.getSpanSize(3));
        assertEquals(4, lookup.getSpanSize(4));
        // getItem takes a row position: position 1 is item a, and the header and footer rows give
        // null.
        assertEquals("a", adapter.getItem(1));
        assertEquals("c", adapter.getItem(3));
        assertNull(adapter.getItem(0));
        assertNull(adapter.getItem(4));
    }

    @Test
    public void withoutHeaderTheFirstRowIsAnItem() {
        TestAdapter adapter = new TestAdapter();
        adapter.setItems(Arrays.asList("a", "b"));
        // No header is set, so items start at position 0 and the footer is at position 2 on this
        // 3-span grid.
        adapter.setFooter(new Object());
        HeaderSpanSizeLookup lookup = new HeaderSpanSizeLookup(adapter, new GridLayoutManager(RuntimeEnvironment.application, 3));

        assertEquals("a", adapter.getItem(0));
        assertEquals(1, lookup.getSpanSize(0));
        assertEquals(3, lookup.getSpanSize(2));
    }
}
