/*
 * Hosts three contact lists in a ViewPager kept in step with a SegmentControl, plus a search entry
 * whose mode depends on the current page. Tapping a segment moves the pager. Selecting a page
 * updates the segment and calls initData on that page's list if it exists. The adapter creates
 * each MessageUserListFragment on first request and keeps it in fields that pageSelected reads, so
 * nothing is initialised for a page never requested. Views are bound in onSafeViewCreated before
 * onSafeActivityCreated attaches the adapter.
 */
package callara.client.android.petstar.ui.users;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.segmentcontrol.SegmentControl;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public class MessageContactFragment extends PetstarFragment {

    public static MessageContactFragment newInstance() {
        return new MessageContactFragment();
    }

    private MessageUserListFragment mMyFridentFragment;
    private MessageUserListFragment mMyFansFragment;
    private MessageUserListFragment mAttentionUserFragment;
    private ViewPager mViewPager;
    private SegmentControl mSegmentControl;

    @Override
    @Nullable
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_contact, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        View searchView = view.findViewById(R.id.search_view);
        searchView.setBackground(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_e7e7e7_5_stroke_ffffff_bg));
        searchView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Maps the page index to a search type: 0→4, 1→2, 2→3. Any other index keeps 0.
                // Tapping a search result then opens a chat.
                int type = 0;
                if(mViewPager.getCurrentItem() == 0) {
                    type = 4;
                } else if(mViewPager.getCurrentItem() == 1) {
                    type = 2;
                } else if(mViewPager.getCurrentItem() == 2) {
                    type = 3;
                }
                SearchUserByTypeActivity.launch(getActivity(), type, SearchUserByTypeActivity.CLICK_ITEM_ACTION_CHAT);
            }
        });

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager_contacts);
        // With only three pages, a limit of 3 means no created page is destroyed when swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

        mSegmentControl = (SegmentControl) view.findViewById(R.id.segment_control);
        mSegmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Jumps without smooth scrolling. The resulting onPageSelected then syncs the
                // segment and initialises the page.
                mViewPager.setCurrentItem(index, false);
            }
        });

        // Spreads the leftover width as gaps: screen width minus 22dp minus the text width,
        // divided by 6 and rounded up. Example: a 1080px screen at density 3 with 600px of text
        // gives (1014 − 600) / 6 = 69.
        int viewWidth = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 22);
        float textWidth = mSegmentControl.getTextMeasureWidth();
        int gap = (int)Math.ceil((viewWidth - textWidth)/6);
        mSegmentControl.setHorizontalGap(gap);
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        MessageFragmentAdapter mViewPagerAdapter =
                new MessageFragmentAdapter(getChildFragmentManager());
        // The child fragment manager makes the pages belong to this fragment.
        mViewPager.setAdapter(mViewPagerAdapter);
    }

    private void pageSelected(int position) {
        mSegmentControl.setSelectedIndex(position);
        if(position == 0) {
            if(mMyFridentFragment != null) {
                mMyFridentFragment.initData();
            }
        } else if(position == 1) {
            if(mAttentionUserFragment != null) {
                mAttentionUserFragment.initData();
            }
        } else if(position == 2) {
            if(mMyFansFragment != null) {
                mMyFansFragment.initData();
            }
        }
    }

    public class MessageFragmentAdapter extends FragmentStatePagerAdapter {

        /**
         * The order of TITLES sets the page order and count. It must match the branches of
         * getItem, pageSelected and the search type mapping.
         */
        private final String[] TITLES = {
                PetStringUtil.getString(R.string.pet_text_301),
                PetStringUtil.getString(R.string.pet_text_300),
                PetStringUtil.getString(R.string.pet_text_468),
        };

        public MessageFragmentAdapter(FragmentManager fm) {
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
            // Positions 0 and 1 are matched explicitly, and any other position gets the
            // newFansInstance list. Each fragment is created once and then reused from its field.
            Fragment fragment = null;
            if(position == 0) {
                if(mMyFridentFragment == null) {
                    mMyFridentFragment = MessageUserListFragment.newFriendsInstance();
                }
                fragment =  mMyFridentFragment;
            } else if(position == 1) {
                if(mAttentionUserFragment == null) {
                    mAttentionUserFragment = MessageUserListFragment.newAttentionsInstance(false);
                }
                fragment =  mAttentionUserFragment;
            } else {
                if(mMyFansFragment == null) {
                    mMyFansFragment = MessageUserListFragment.newFansInstance(false);
                }
                fragment =  mMyFansFragment;
            }
            return fragment;
        }
    }
}
