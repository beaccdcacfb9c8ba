/*
 * Robolectric job tests for the article screens. Articles are seeded on the rig's server through
 * Editorial before each screen launches, then the test waits for the screen and reads its views or
 * the WebView's last loaded HTML. The tabs helper walks the view tree depth first and collects the
 * text of each name view whose direct parent is a root_layout, in layout order; that parent check
 * is what tells a tab apart from other name views.
 */
package callara.client.android.petstar.ui.raise.article;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import replacement.server.Editorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The day's articles (RaiseArticleListActivity): a tab for each tag, each tab with a name. An
 * article (RaiseArticleDetailActivity) shows its text as written.
 */
@RunWith(RobolectricTestRunner.class)
public class RaiseArticleListJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void everyTagTabHasAName() throws Exception {
        rig.register("articles@pets.example", "Reader");
        Editorial.Content content = Editorial.content(rig.server);
        // Only the first article has a tag; the untagged one is expected to land under the Other
        // tab.
        content.addArticle(Editorial.CATEGORY_ARTICLE, "Brushing a dog's teeth", "<p>Twice a week</p>", 0).tagName = "Care";
        content.addArticle(Editorial.CATEGORY_ARTICLE, "A bed for the puppy", "<p>Soft</p>", 0);

        final RaiseArticleListActivity activity = rig.launch(RaiseArticleListActivity.class, null);
        AppTestRig.until("the tag strip", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Three tabs means the strip has been built: Latest, the one tag, and Other.
                return tabs(activity.getWindow().getDecorView(), new ArrayList<String>()).size() == 3;
            }
        });
        assertEquals(Arrays.asList("Latest", "Care", "Other"), tabs(activity.getWindow().getDecorView(), new ArrayList<String>()));
    }

    @Test
    public void anOpenedArticleKeepsTheBackslashesOfItsText() throws Exception {
        rig.register("articles@pets.example", "Reader");
        // In Java source the doubled backslashes stand for single characters, so the stored text
        // holds one backslash before each folder name.
        Editorial.Article article = Editorial.content(rig.server).addArticle(Editorial.CATEGORY_ARTICLE,
                "Feeding log", "<p>Saved in C:\\pets\\food</p>", 0);
        final RaiseArticleDetailActivity detail = rig.launch(RaiseArticleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RaiseArticleDetailActivity.class).putExtra("articleId", article.id));
        AppTestRig.until("the article page", detail, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                WebView page = (WebView) detail.findViewById(R.id.web_view);
                // The shadow records the last loadDataWithBaseURL call, so the page is ready once
                // that record exists.
                return page != null && Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null;
            }
        });
        String data = Shadows.shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        // The data itself is the failure message, so a failing run shows what the page was given.
        assertTrue(data, data.contains("Saved in C:\\pets\\food"));
    }

    /** The names of the strip's tabs, in order. */
    private static List<String> tabs(View view, List<String> names) {
        if (view.getId() == R.id.name && view.getParent() instanceof View
                && ((View) view.getParent()).getId() == R.id.root_layout) {
            names.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tabs(((ViewGroup) view).getChildAt(i), names);
            }
        }
        return names;
    }
}
