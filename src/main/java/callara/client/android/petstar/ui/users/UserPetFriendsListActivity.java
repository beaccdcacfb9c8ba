/*
 * Shows three tabs in a ViewPager: friends, followed users and fans, in the order the getItem
 * comment gives. Each tab is backed by a fragment that the adapter creates once and keeps in a
 * field. The search box opens SearchUserByTypeActivity with chat as the click action and a type
 * chosen from the current tab. Selecting a tab changes the search hint, calls initData on the
 * follow or fans fragment, and records a statistics event. The title bar's right button opens
 * AddFriendActivity and records a statistics event.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class UserPetFriendsListActivity extends PetstarActivity {
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    /**
     * Filled lazily in getItem and kept here so pageSelected can reach the same instances.
     */
    private UsersListFragment mMyFridentFragment;
    private MessageUserListFragment mAttentionUserFragment;
    private MessageUserListFragment mMyFansFragment;
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, UserPetFriendsListActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_user_pet_friends_list);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setRightView(R.drawable.selector_ic_add_friend);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });

        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AddFriendActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_ADD_FRINED);
            }
        });
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        View searchView = findViewById(R.id.search_view);
        searchView.setBackground(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_ffffff_5));
        searchView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Maps the current tab to a search type: position 0 gives 4, 1 gives 2 and 2 gives
                // 3. Any other position leaves type at 0.
                int type = 0;
                if(mViewPager.getCurrentItem() == 0) { //我的好友列表
                    type = 4;
                } else if(mViewPager.getCurrentItem() == 1) { //我的关注列表
                    type = 2;
                } else if(mViewPager.getCurrentItem() == 2) {//我的粉丝列表
                    type = 3;
                }
                SearchUserByTypeActivity.launch(getActivity(), type, SearchUserByTypeActivity.CLICK_ITEM_ACTION_CHAT);
            }
        });

        // A limit of 3 is at least the page count minus one, so the pager keeps every page alive
        // once created.
        mViewPager.setOffscreenPageLimit(3);
        PetFriendsListFragmentAdapter mViewPagerAdapter = new PetFriendsListFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        // Skin colors are applied before setViewPager attaches the strip to the pager.
        updateSlidingTabStrip();
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        // Page changes are observed through the strip's listener, which forwards selection to
        // pageSelected.
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPagerSlidingTabStrip.setOnTabItemClickListener(new PagerSlidingTabStrip.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int oldPosition, int newPosition) {
            }
        });
    }

    private void pageSelected(int position) {
        // hint_text is looked up on every selection and null-checked, so the hint is skipped when
        // the view is absent.
        TextView hintTv = (TextView) findViewById(R.id.hint_text);
        if (position == 0) {
            if(hintTv != null) {
                hintTv.setHint(PetStringUtil.getString(R.string.search_my_friends));
            }
            if (mMyFridentFragment != null) {
            }
        } else if (position == 1) {
            if(hintTv != null) {
                hintTv.setHint(PetStringUtil.getString(R.string.search_my_attention));
            }
            if (mAttentionUserFragment != null) {
                mAttentionUserFragment.initData();
            }
        } else if (position == 2) {
            if(hintTv != null) {
                hintTv.setHint(PetStringUtil.getString(R.string.search_my_fans));
            }
            if(mMyFansFragment != null) {
                mMyFansFragment.initData();
            }
        }
        // The reported position is one-based, so the first tab reports 1.
        UmengStatistics.addStatisticEvent(39015004, position + 1);
    }

    public void updateSlidingTabStrip() {
        // A skin lookup failure is printed and swallowed rather than breaking screen setup.
        try {
            if (mPagerSlidingTabStrip != null) {
                mPagerSlidingTabStrip.setIndicatorColor(SkinManager.getInstance().getColor("skin_bg_tab_indicator", R.color.skin_bg_tab_indicator));
                mPagerSlidingTabStrip.setTextColor(SkinManager.getInstance().getColor("skin_tab_indicator_txt", R.color.skin_tab_indicator_txt));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class PetFriendsListFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Titles are read once per adapter. Their order must match the positions in getItem and
         * the tab-to-type mapping in the search click.
         */
        private final String[] TITLES = {
                PetStringUtil.getString(R.string.pet_text_301),
                PetStringUtil.getString(R.string.pet_text_300),
                PetStringUtil.getString(R.string.pet_text_468)};
        public PetFriendsListFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            //我的好友列表>我关注的人列表>我的粉丝列表
            PetstarFragment fragment;
            // Each fragment is built once and reused, so the pager and pageSelected see the same
            // instance. Any position other than 0 or 1 gets the fans fragment.
            if (position == 0) {
                if(mMyFridentFragment == null) {
                    // The friends list is built for the logged-in account's uid. The other two
                    // factories take a false flag.
                    mMyFridentFragment = UsersListFragment.newFriendUsersInstance(getLoginAccount().getUid());
                }
                fragment = mMyFridentFragment;
            } else if (position == 1) {
                if(mAttentionUserFragment == null) {
                    mAttentionUserFragment = MessageUserListFragment.newAttentionsInstance(false);
                }
                fragment = mAttentionUserFragment;
            } else {
                if(mMyFansFragment == null) {
                    mMyFansFragment = MessageUserListFragment.newFansInstance(false);
                }
                fragment = mMyFansFragment;
            }

            return fragment;
        }

    }
}
