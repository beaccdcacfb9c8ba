/*
 * Hosts the four main tabs in one container, creating each tab's fragment on first use and then
 * switching by show and hide rather than replace. Every launch goes through the private launch
 * helper, so a running instance gets later requests in onNewIntent instead of onSafeCreate; both
 * paths end in handleIntent and then selectTab. The current tab is kept across recreation through
 * the saved-state bundle. Event-bus subscriptions, registered in onSafeCreate and removed in
 * onSafeRelease, let other screens switch tabs. Each resume recounts unread messages for the badge
 * on the me tab.
 */
package callara.client.android.petstar.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.show.DynamicMainFragment;
import callara.client.android.petstar.ui.event.JumpToMallEvent;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.mall.MallFragment;
import callara.client.android.petstar.ui.me.MeMainFragment;
import callara.client.android.petstar.ui.person.me.SubmitAccountInfoActivity;
import callara.client.android.petstar.ui.raise.RaiseFragment;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The main screen: four tabs (show, raise, mall, me) switched by the bottom bar. A launch may ask
 * for a tab; after a registration it opens the account-info page when the server asked for it.
 * It fetches a logged-in user's own info once (the account's share code, counts and profile).
 */
public class MainActivity extends PetstarActivity {

    /**
     * Tab indices; each is also a position in TAB_TAGS, in mTabViews and in the id array of
     * onSafeCreate, and newTabFragment maps it to a fragment, so the order must match in all four
     * places.
     */
    public static final int TAB_SHOW = 0;
    public static final int TAB_RAISE = 1;
    public static final int TAB_MALL = 2;
    public static final int TAB_ME = 3;

    /**
     * Intent extra keys; EXTRA_TAB is also the saved-state key for the current tab.
     */
    private static final String EXTRA_TAB = "tab";
    private static final String EXTRA_FROM_REGISTER = "fromRegister";
    /**
     * Fragment tags, used to find a tab's fragment again, including fragments that the fragment
     * manager restores after recreation, so no second copy is added.
     */
    private static final String[] TAB_TAGS = {"show", "raise", "mall", "me"};

    private final TextView[] mTabViews = new TextView[4];
    private TextView mMeBadge;
    /**
     * -1 means no tab is shown yet, so the first valid selectTab call never matches it and always
     * commits.
     */
    private int mCurrentTab = -1;
    private int mUnReadMessageCount;
    /** The user whose own info was fetched; a later login fetches again. */
    private long mMyInfoUid;

    /**
     * Passes -1, so handleIntent leaves the current tab as it is.
     */
    public static void launch(Activity activity) {
        launch(activity, -1, false);
    }

    public static void launchToShow(Activity activity) {
        launch(activity, TAB_SHOW, false);
    }

    public static void launchToRaise(Activity activity) {
        launch(activity, TAB_RAISE, false);
    }

    public static void launchToMall(Activity activity) {
        launch(activity, TAB_MALL, false);
    }

    /**
     * Opens the show tab and marks the intent, so handleIntent may open the account-info page.
     */
    public static void launchFromRegister(Activity activity) {
        launch(activity, TAB_SHOW, true);
    }

    /** An open main screen is brought to the front (and the screens above it closed). */
    private static void launch(Activity activity, int tab, boolean fromRegister) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        // With SINGLE_TOP, an existing instance receives this intent in onNewIntent rather than
        // being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TAB, tab);
        intent.putExtra(EXTRA_FROM_REGISTER, fromRegister);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle state) {
        super.onSafeCreate(state);
        setContentView(R.layout.activity_main);
        int[] ids = {R.id.main_tab_show, R.id.main_tab_raise, R.id.main_tab_mall, R.id.main_tab_me};
        for (int i = 0; i < ids.length; i++) {
            // Copied into a final local so that each anonymous listener keeps its own index.
            final int tab = i;
            mTabViews[i] = (TextView) findViewById(ids[i]);
            mTabViews[i].setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    selectTab(tab);
                }
            });
        }
        mMeBadge = (TextView) findViewById(R.id.main_tab_me_badge);
        // After recreation this restores the tab saved in onSaveInstanceState; a saved -1 is
        // ignored by selectTab.
        int tab = state != null ? state.getInt(EXTRA_TAB, TAB_SHOW) : TAB_SHOW;
        selectTab(tab);
        // Runs after the default selection, so a tab named in the launch intent overrides the
        // default or restored tab.
        handleIntent(getIntent());
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this newest intent rather than the first
        // launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int tab = intent.getIntExtra(EXTRA_TAB, -1);
        if (tab >= 0) {
            selectTab(tab);
        }
        if (intent.getBooleanExtra(EXTRA_FROM_REGISTER, false)) {
            // The static switch is cleared before the page is launched, so the page opens only
            // once until other code sets the switch again.
            intent.removeExtra(EXTRA_FROM_REGISTER);
            if (BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO) {
                BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO = false;
                SubmitAccountInfoActivity.launch(getActivity());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves -1 when no tab was ever selected.
        outState.putInt(EXTRA_TAB, mCurrentTab);
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Recounted on every resume, so the badge follows changes made while another screen was on
        // top.
        refreshUnReadMessageCount();
        // Only a logged-in account whose uid differs from the last fetched one triggers a fetch;
        // visitors never do. mMyInfoUid is set before the request, so the request is sent once per
        // uid whatever its outcome.
        if (!getLoginAccount().isVistor() && getLoginAccount().getUid() != mMyInfoUid) {
            mMyInfoUid = getLoginAccount().getUid();
            registController(UserController.getInstance().getMyUserInfo(getLoginAccount(), false, new Listener<UserInfoBean>() {
            }));
        }
    }

    /** Shows the tab's fragment (created on first use) and hides the others. */
    public void selectTab(int tab) {
        // Out-of-range indices and the tab already shown are ignored, so repeated taps and events
        // cause no transaction.
        if (tab < 0 || tab >= TAB_TAGS.length || tab == mCurrentTab) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment is added only on its first selection; later switches only show and hide it,
        // so each tab keeps its fragment and views.
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAB_TAGS[i]);
            if (i == tab) {
                if (fragment == null) {
                    transaction.add(R.id.main_content, newTabFragment(i), TAB_TAGS[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // Allowing state loss lets the switch happen even after state was saved, for example from
        // an event; such a switch can be lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < mTabViews.length; i++) {
            mTabViews[i].setSelected(i == tab);
        }
        // Set after the commit, so the guard above compares against the tab now shown.
        mCurrentTab = tab;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    private static Fragment newTabFragment(int tab) {
        // Any index not matched, TAB_SHOW included, gets the show fragment; the mall is created
        // with its back button hidden.
        switch (tab) {
            case TAB_RAISE:
                return RaiseFragment.newInstance();
            case TAB_MALL:
                return MallFragment.newInstance(false);
            case TAB_ME:
                return MeMainFragment.newInstance();
            default:
                return DynamicMainFragment.newInstance();
        }
    }

    /** Unread chats and notices of the login account, as last counted. */
    public int getUnReadMessageCount() {
        return mUnReadMessageCount;
    }

    /** Counts the unread messages again and updates the badge of the "me" tab. */
    public void refreshUnReadMessageCount() {
        // Visitors cause no request: the count and the badge are set to zero.
        if (getLoginAccount().isVistor()) {
            mUnReadMessageCount = 0;
            BadgeUtils.setCount(mMeBadge, 0, 0, 0);
            return;
        }
        registController(MessagingController.getInstance().getUnReadedCount(getLoginAccount(), new Listener<Long>() {
            @Override
            public void onNext(Controller controller, Long result) {
                // A null result counts as zero, and the Long is narrowed to int.
                mUnReadMessageCount = result == null ? 0 : result.intValue();
                BadgeUtils.setCount(mMeBadge, mUnReadMessageCount, 0, 0);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
            }
        }));
    }

    /**
     * Both handlers run on the main thread, so they can change fragments and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToShowEvent event) {
        selectTab(TAB_SHOW);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToMallEvent event) {
        selectTab(TAB_MALL);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Matches the registration in onSafeCreate, so the bus holds no reference to a released
        // activity.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }
}
