package callara.client.android.petstar.ui.hardware;

import android.support.v7.widget.RecyclerView;

import callara.client.android.petstar.JobsFSupport;
import callara.client.android.petstar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** J49: the smart hardware screen lists the server's products. */
@RunWith(RobolectricTestRunner.class)
public class HardwareJobTest {

    private final JobsFSupport support = new JobsFSupport();

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void productListIsFilledFromTheServer() throws Exception {
        HardwareActivity activity = Robolectric.buildActivity(HardwareActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the head item plus one row a product
                return list.getAdapter().getItemCount() == 4;
            }
        });
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
