/*
 * Drives CommonRcvAdapter with three strings and no views, and switches its head, count and foot
 * rows on and off through the mHas fields. An observer registered in setUp logs each notify as a
 * string in mEvents, so tests can check which change event an edit produced. Tests call
 * getItemCount once before an edit so the adapter has read the flags. Later flag changes are seen
 * only after updateHeaderAndFooter or an edit.
 */
package callara.client.android.uilibrary.adapter;

import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonRcvAdapterTest {
    private boolean mHasHead;
    private boolean mHasFoot;
    private boolean mHasCount;
    private TestAdapter mAdapter;
    private final List<String> mEvents = new ArrayList<>();

    /**
     * Items starting with 'x' get view type 1 and all others get 0; onCreateItem returns null
     * because no views are made.
     */
    private class TestAdapter extends CommonRcvAdapter<String> {
        TestAdapter(List<String> data) {
            super(data);
        }

        @Override
        public AdapterItem<String> onCreateItem(int itemViewType) {
            return null;
        }

        @Override
        public int getItemType(int position, String item) {
            return item.startsWith("x") ? 1 : 0;
        }

        @Override
        public boolean hasHeadView() {
            return mHasHead;
        }

        @Override
        public boolean hasFootView() {
            return mHasFoot;
        }

        @Override
        public boolean hasCountView() {
            return mHasCount;
        }
    }

    @Before
    public void setUp() {
        // Wrapped in an ArrayList because the list returned by Arrays.asList cannot grow or
        // shrink, and the tests add and remove data.
        mAdapter = new TestAdapter(new ArrayList<>(Arrays.asList("a", "xb", "c")));
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mEvents.add("changed");
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mEvents.add("removed " + positionStart);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mEvents.add("inserted " + positionStart + "+" + itemCount);
            }
        });
    }

    @Test
    public void rowsAreHeadDataCountFootAndDataIndexesSkipTheHead() {
        mHasHead = true;
        mHasCount = true;
        mHasFoot = true;
        // Head, three data rows, count row and foot make 6; data index i sits at position i + 1.
        assertEquals(6, mAdapter.getItemCount());
        assertEquals(CommonRcvAdapter.TYPE_HEAD, mAdapter.getItemViewType(0));
        assertEquals(0, mAdapter.getItemViewType(1));
        assertEquals(1, mAdapter.getItemViewType(2));
        assertEquals(CommonRcvAdapter.TYPE_COUNT, mAdapter.getItemViewType(4));
        assertEquals(CommonRcvAdapter.TYPE_FOOT, mAdapter.getItemViewType(5));
        assertFalse(mAdapter.isDataPosition(0));
        assertTrue(mAdapter.isDataPosition(3));
        assertFalse(mAdapter.isDataPosition(4));
        // getItem takes a data index, not a position: index 1 is xb, and index 3 is past the end,
        // so it gives null.
        assertEquals("xb", mAdapter.getItem(1));
        assertNull(mAdapter.getItem(3));
    }

    @Test
    public void extraRowsAreReadAgainOnlyOnUpdate() {
        // The first count reads the flags, which are all false, so only the three data rows are
        // counted.
        assertEquals(3, mAdapter.getItemCount());
        mHasFoot = true;
        // Without a notify the adapter keeps the answers it read.
        assertEquals(3, mAdapter.getItemCount());
        mAdapter.updateHeaderAndFooter();
        assertEquals(4, mAdapter.getItemCount());
        assertEquals(CommonRcvAdapter.TYPE_FOOT, mAdapter.getItemViewType(3));
    }

    @Test
    public void removingShiftsByTheHeadAndAChangedFooterRedrawsAll() {
        mHasHead = true;
        // Reads the flags so the head is counted before the edit.
        mAdapter.getItemCount();
        mAdapter.removeData(1);
        assertEquals(Arrays.asList("a", "c"), mAdapter.getData());
        // With the head counted, data index 1 is at position 2.
        assertEquals("removed 2", mEvents.get(0));
        // The footer shows up with the new row: a range insert would not match, so all is redrawn.
        mHasFoot = true;
        mAdapter.addData("d");
        assertEquals("changed", mEvents.get(1));
        assertEquals(5, mAdapter.getItemCount());
    }

    @Test
    public void noRepeatAddSkipsModelsAlreadyListed() {
        // Reads the flags once before adding.
        mAdapter.getItemCount();
        mAdapter.addNoRepeatDatas(Arrays.asList("c", "d", "d"));
        assertEquals(Arrays.asList("a", "xb", "c", "d"), mAdapter.getData());
        // Only d is new: c is already listed and the second d repeats the first, so one row is
        // inserted at position 3.
        assertEquals("inserted 3+1", mEvents.get(0));
    }
}
