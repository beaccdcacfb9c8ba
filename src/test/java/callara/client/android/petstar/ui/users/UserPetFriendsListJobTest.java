/*
 * Tests the logged-in user's friends, following and followers lists. setUp builds fixed relations
 * on the server before any screen opens, so the counts are known in advance: one mutual friend,
 * two followers (Anna and Cleo) and two followed (Anna and Ben). The tests switch tabs by their
 * labels and poll until the tab's names and counts are drawn. They also check which activity each
 * search entry starts, and that changing a special follow leaves the followers list alone.
 */
package callara.client.android.petstar.ui.users;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.ui.person.other.UserInfoSettingActivity;
import replacement.server.People;
import replacement.server.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Friends, following and followers lists (UserPetFriendsListActivity), with their counts; a
 * search in them offers to search all users.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPetFriendsListJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    /**
     * Cleo's uid, needed again in the special-follow test.
     */
    private long cleo;

    @Before
    public void setUp() throws Exception {
        long me = rig.register("lists@pets.example", "Lister").getUid();
        Social social = Social.of(rig.server);
        long anna = rig.user("Anna Friend");
        long ben = rig.user("Ben Followed");
        cleo = rig.user("Cleo Fan");
        // Anna and I follow each other; I follow Ben; Cleo follows me
        social.follow(me, anna);
        social.follow(anna, me);
        social.follow(me, ben);
        social.follow(cleo, me);
    }

    @Test
    public void eachTabListsItsOwnRelation() throws Exception {
        final UserPetFriendsListActivity activity = rig.launch(UserPetFriendsListActivity.class, null);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // The friends tab is the pager's first child, and its names and its count are waited for
        // separately.
        AppTestRig.until("the friends tab", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(pager.getChildAt(0)).contains("Anna Friend");
            }
        });
        // Only Anna follows back, so the friend count is 1.
        AppTestRig.until("the friends count", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(pager.getChildAt(0)).contains("1 friend(s)");
            }
        });
        List<String> friends = AppTestRig.texts(pager.getChildAt(0));
        assertFalse(friends.contains("Ben Followed"));
        assertFalse(friends.contains("Cleo Fan"));

        // the search bar under the tabs names the list it searches
        final android.widget.TextView hint = (android.widget.TextView) activity.findViewById(R.id.hint_text);
        assertEquals(PetStringUtil.getString(R.string.search_my_friends), hint.getHint().toString());

        android.view.View root = activity.getWindow().getDecorView();
        // The pet_text_468 tab must list Cleo with a count of 2, because Anna follows me too.
        assertTrue(AppTestRig.clickText(root, PetStringUtil.getString(R.string.pet_text_468)));
        AppTestRig.until("the fans tab", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                List<String> texts = AppTestRig.texts(activity);
                return texts.contains("Cleo Fan") && texts.contains("2 follower(s)");
            }
        });

        assertEquals(PetStringUtil.getString(R.string.search_my_fans), hint.getHint().toString());
        // Walks up from the hint to the first ancestor with a click listener, which is the search
        // bar, and clicks it.
        android.view.View bar = hint;
        while (!bar.hasOnClickListeners()) {
            bar = (android.view.View) bar.getParent();
        }
        bar.performClick();
        android.content.Intent search = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchUserByTypeActivity.class.getName(), search.getComponent().getClassName());

        // The pet_text_300 tab lists Ben and Anna, hence "2 following".
        assertTrue(AppTestRig.clickText(root, PetStringUtil.getString(R.string.pet_text_300)));
        AppTestRig.until("the following tab", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(activity).contains("Ben Followed");
            }
        });
        assertTrue(AppTestRig.texts(activity).contains("Anna Friend"));
        assertTrue(AppTestRig.texts(activity).contains("2 following"));
    }

    @Test
    public void aFanMarkedAndUnmarkedSpecialStaysInMyFansList() throws Exception {
        // The followers list is opened for my own uid with TYPE_FANS.
        final UsersListActivity fans = rig.launch(UsersListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UsersListActivity.class)
                .putExtra("uid", rig.account().getUid()).putExtra("type", UsersListActivity.TYPE_FANS));
        AppTestRig.untilText(fans, "Cleo Fan");
        // on Cleo's settings I mark her as a special follow, then take the mark off again
        AppTestRig.Result<UserInfoBean> info = new AppTestRig.Result<UserInfoBean>();
        // Cleo's info is fetched through the controller and passed as the "user" extra alongside
        // "userId".
        UserController.getInstance().getUserInfo(rig.account(), cleo, info);
        UserInfoSettingActivity settings = rig.launch(UserInfoSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoSettingActivity.class)
                .putExtra("userId", cleo).putExtra("user", info.await().value));
        View special = AppTestRig.find(settings.getWindow().getDecorView(), "Special follow");
        special.performClick();
        // Setting the mark needs the dialog confirmed, while the second click below removes it
        // with no dialog confirmed.
        AppTestRig.confirmDialog();
        final long me = rig.account().getUid();
        AppTestRig.until("the special follow", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return People.of(rig.server).isSpecial(me, cleo);
            }
        });
        special.performClick();
        AppTestRig.until("the special follow taken off", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return !People.of(rig.server).isSpecial(me, cleo);
            }
        });
        // Cleo still follows me
        assertTrue(AppTestRig.texts(fans).contains("Cleo Fan"));
    }

    @Test
    public void searchingAListOffersToSearchAllUsers() throws Exception {
        UserPetFriendsListActivity activity = rig.launch(UserPetFriendsListActivity.class, null);
        // the title bar's left corner shows its back arrow
        assertTrue(AppTestRig.draws(activity.findViewById(R.id.leftTextView)));
        activity.findViewById(R.id.search_view).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchUserByTypeActivity.class.getName(), next.getComponent().getClassName());

        final SearchUserByTypeActivity search = rig.launch(SearchUserByTypeActivity.class, next);
        // nothing loads before a word is typed
        AppTestRig.idleFor(300);
        assertFalse(AppTestRig.shows(search, "Loading"));
        // The search field is the first EditText found anywhere inside search_layout.
        EditText box = find(search.findViewById(R.id.search_layout), EditText.class);
        box.setText("Anna");
        // Sends the keyboard's search action, as pressing the search key does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final String link = "Search all users for Anna";
        AppTestRig.until("the link to search all users", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(search).contains("Anna Friend") && AppTestRig.texts(search).contains(link);
            }
        });
        // The link must open SearchUserActivity to search all users.
        AppTestRig.clickText(search, link);
        next = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(SearchUserActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Depth-first and pre-order: returns the view itself when it has the type, otherwise the first
     * match among its children in order, or null; a view that is not a ViewGroup has no children
     * to search.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
