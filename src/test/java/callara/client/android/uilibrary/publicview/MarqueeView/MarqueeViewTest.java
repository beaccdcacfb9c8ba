/*
 * Checks that MarqueeView builds one child for each data item from its MarqueeFactory and rebuilds
 * when the factory gets new data. It also checks that a tapped child's data is handed to the
 * factory's click listener. The view must react to setData after the factory is attached, and the
 * listener is set only after the children exist.
 */
package callara.client.android.uilibrary.publicview.MarqueeView;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MarqueeViewTest {

    @Test
    public void dataSetAfterTheFactoryFillsTheViewAndATapGivesItsItem() {
        Context context = RuntimeEnvironment.getApplication();
        MarqueeView marqueeView = new MarqueeView(context);
        MarqueeFactory<TextView, String> factory = new MarqueeFactory<TextView, String>(context) {
            @Override
            public TextView generateMarqueeItemView(String data) {
                TextView textView = new TextView(mContext);
                textView.setText(data);
                return textView;
            }
        };
        final List<String> clicked = new ArrayList<String>();
        // the order RaiseNoticeModel uses: factory first, then its data
        marqueeView.setMarqueeFactory(factory);
        factory.setData(Arrays.asList("feed", "walk"));
        factory.setOnItemClickListener(new MarqueeFactory.OnItemClickListener<TextView, String>() {
            @Override
            public void onItemClickListener(MarqueeFactory.ViewHolder<TextView, String> holder) {
                // holder.data is the item the tapped child was built from.
                clicked.add(holder.data);
            }
        });

        assertEquals(2, marqueeView.getChildCount());
        // Tapping the second child must give walk, the second item, even though the listener was
        // set after the children were built.
        marqueeView.getChildAt(1).performClick();
        assertEquals(Arrays.asList("walk"), clicked);

        // New data replaces the old children instead of adding to them, so one child remains.
        factory.setData(Arrays.asList("bath"));
        assertEquals(1, marqueeView.getChildCount());
        assertEquals("bath", ((TextView) marqueeView.getChildAt(0)).getText().toString());
    }
}
