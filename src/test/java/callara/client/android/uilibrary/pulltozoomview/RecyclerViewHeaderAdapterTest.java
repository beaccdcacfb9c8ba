/*
 * Checks that RecyclerViewHeaderAdapter counts its content rows through getCount. Once a header
 * view is set, the header takes row 0 and content positions passed to onBindView still start from
 * 0. Every bind that reaches onBindView is logged in bound, so the positions can be compared.
 */
package callara.client.android.uilibrary.pulltozoomview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewHeaderAdapterTest {

    @Test
    public void headerTakesRowZeroAndContentPositionsStartAfterIt() {
        final List<Integer> bound = new ArrayList<>();
        RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> adapter = new RecyclerViewHeaderAdapter<RecyclerView.ViewHolder>(RuntimeEnvironment.application) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(getContext())) {
                };
            }

            @Override
            public void onBindView(RecyclerView.ViewHolder viewHolder, int position) {
                bound.add(position);
            }
        };
        // One holder serves every bind, since only the position passed on is checked.
        RecyclerView.ViewHolder holder = adapter.onCreateContentView(null, 0);

        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(2, adapter.getItemCount());
        assertEquals(Arrays.asList(0, 1), bound);

        bound.clear();
        adapter.setHeaderView(new View(RuntimeEnvironment.application));
        // Two content rows plus the header make 3.
        assertEquals(3, adapter.getItemCount());
        assertEquals(RecyclerViewHeaderAdapter.TYPE_HEADER, adapter.getItemViewType(0));
        // Binding row 0 gives the header and does not reach onBindView; rows 1 and 2 arrive there
        // as content positions 0 and 1.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 2);
        assertEquals(Arrays.asList(0, 1), bound);
    }
}
