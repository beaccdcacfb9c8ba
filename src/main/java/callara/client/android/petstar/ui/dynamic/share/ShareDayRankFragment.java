/*
 * Loads and shows the like ranking of posts for one day in a pull-to-refresh list. The timestamp
 * arrives through the fragment arguments. loadData asks DynamicController for that day's list,
 * allowing cached results on the first load and on retry but not on pull-to-refresh. Each callback
 * pushes the posts into RankAdapter and updates the loading view and the refresh header.
 * RankAdapter packs the flat post list into rows: the first post alone in a large cell, the next
 * two in a two-cell row, then three per row, each cell opening the post's detail screen when
 * tapped.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.DayRankListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDayRankFragment extends PetstarFragment {
    /**
     * Created with the fragment and attached to the list in onSafeActivityCreated; it is the only
     * holder of the loaded posts, and its isEmpty drives the loading-view decisions in the
     * callbacks.
     */
    private final RankAdapter mRankAdapter = new RankAdapter();
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private ListView mRecyclerView;
    /**
     * Kept from onSafeCreateView because RankAdapter.getView inflates every row with it, so rows
     * cannot be built before the view is created.
     */
    private LayoutInflater mLayoutInflater;
    private long mTime;
    /**
     * Read in onSafeViewCreated and used by RankViewHolder1 to size the large top cell in pixels.
     */
    private int mScreenWidth;

    /**
     * Stores the day under the "time" key that onSafeViewCreated reads back; a fragment made with
     * the plain constructor has no arguments bundle to read.
     */
    public static ShareDayRankFragment newInstance(long time) {
        Bundle args = new Bundle();
        args.putLong("time", time);
        ShareDayRankFragment fragment = new ShareDayRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        mLayoutInflater = inflater;
        return mLayoutInflater.inflate(R.layout.fragment_square_day_rank_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mTime = getArguments().getLong("time");
        mRecyclerView = (ListView) view.findViewById(R.id.users_recycler_view);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mScreenWidth = ScreenUtils.getScreenWidth(getActivity());
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        // A pull always reloads with needCache false, while the first load and the retry after an
        // error pass true.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
        mPullToRefreshView.setRefreshTextColor(ContextCompat.getColor(BaseApplication.app, R.color
                .white));
        mPullToRefreshView.setRefreshSuccessResource(R.drawable.icon_refresh_complete_light);
    }

    /**
     * needCache is passed straight to DynamicController.getDayRankList and the returned controller
     * goes to registController. Each callback first returns when the fragment has no activity, so
     * a late response does not touch the views of a detached fragment.
     */
    private void loadData(boolean needCache) {
        registController(DynamicController.getInstance().getDayRankList(
                getLoginAccount(), needCache, mTime, new Listener<DayRankListBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, DayRankListBean result) {
                        if (getActivity() == null) {
                            return;
                        }
                        // A cached result only replaces the adapter data; the loading view and
                        // refresh header are left for onNext or onError to settle.
                        if (result != null) {
                            mRankAdapter.setData(result.dynamics);
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        if (getActivity() == null) {
                            return;
                        }
                        // With no cached list the loading view shows the loading text, which
                        // onNext or onError later replaces.
                        mLoadingView.setLoading(PetStringUtil.getString(R.string
                                .loading));
                    }

                    @Override
                    public void onNext(Controller controller, DayRankListBean result) {
                        if (getActivity() == null) {
                            return;
                        }
                        // A null result leaves the current rows in place, so the emptiness check
                        // below then decides on the earlier data.
                        if (result != null) {
                            mRankAdapter.setData(result.dynamics);
                        }
                        // Emptiness chooses between hiding the loading view and showing the
                        // no-data message; both paths then mark the refresh complete.
                        if (!mRankAdapter.isEmpty()) {
                            mLoadingView.setLoading(false);
                        } else {
                            mLoadingView.setNoDataVisible(PetStringUtil
                                    .getString(R.string.pet_text_173));
                        }
                        mPullToRefreshView.setRefreshComplete();
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        if (getActivity() == null) {
                            return;
                        }
                        // With nothing on screen the failure is shown in the loading view, whose
                        // tap retries through loadData(true); if rows are already shown they stay
                        // and the error is only toasted.
                        if (mRankAdapter.isEmpty()) {
                            mLoadingView.setLoadFailVisible(exception.getDetail());
                            mLoadingView.setOnLoadFailListener(new LoadingView
                                    .OnLoadingViewClickFailListener() {
                                @Override
                                public void onClickFailView() {
                                    loadData(true);
                                }
                            });
                        } else {
                            ToastUtils.show(getContext(), exception.getDetail());
                        }
                        // Runs in both branches, so the refresh header reports the failure whether
                        // or not rows are shown.
                        mPullToRefreshView.setRefreshFail();
                    }
                }));
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // The list view is found in onSafeViewCreated; attaching the adapter here relies on that
        // step having run first.
        mRecyclerView.setAdapter(mRankAdapter);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The first load allows cache, so onCacheComplete may fill the list before onNext replaces
        // the data.
        loadData(true);
    }


    /**
     * Common base so getView can keep any of the three holder kinds in the view tag and cast it
     * back by view type; it holds no views itself.
     */
    private class RankViewHolder {
        public RankViewHolder(View view) {
        }

    }

    /**
     * Holder for the single large top cell. Besides finding its views, it resizes them from
     * mScreenWidth, so it must be built after onSafeViewCreated has set that width.
     */
    private class RankViewHolder1 extends RankViewHolder {
        public FrescoImageView icon;
        public TextView number;
        public ImageView video_flag;

        public RankViewHolder1(View view) {
            super(view);
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            number = (TextView) view.findViewById(R.id.number);
            video_flag = (ImageView) view.findViewById(R.id.video_flag);
            // The icon square is half the screen width, truncated by integer division: a
            // 1080-pixel screen gives 540 by 540.
            int width = mScreenWidth * 50 / 100;
            int height = mScreenWidth * 50 / 100;
            // Row height is 462/720 of the screen width: 462 pixels on a 720-pixel screen, 693 on
            // a 1080-pixel one.
            AbsListView.LayoutParams paramsRootLayout = new AbsListView.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, mScreenWidth * 462 / 720);
            RelativeLayout root_layout = (RelativeLayout) view.findViewById(R.id.root_layout);
            root_layout.setLayoutParams(paramsRootLayout);
            // The container around the icon is square, 242/720 of the screen width plus the icon
            // size, pinned to the bottom centre of the row: a 720-pixel screen gives 242 + 360 =
            // 602 pixels.
            RelativeLayout.LayoutParams paramsIconRootView = new RelativeLayout.LayoutParams(mScreenWidth *
                    242 / 720 + width, mScreenWidth * 242 / 720 + height);
            paramsIconRootView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsIconRootView.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramsIconRootView.setMargins(0, 0, 0, 0);
            RelativeLayout icon_root_view = (RelativeLayout) view.findViewById(R.id
                    .icon_root_view);
            icon_root_view.setLayoutParams(paramsIconRootView);
            // The icon keeps the half-width size and sits centred in that larger container.
            RelativeLayout.LayoutParams paramsIconView = new RelativeLayout.LayoutParams(width, height);
            paramsIconView.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout icon_view = (RelativeLayout) view.findViewById(R.id.icon_view);
            icon_view.setLayoutParams(paramsIconView);
        }
    }

    /**
     * Holder for row 1, with two cells; each cell's layout is its click target and is hidden when
     * its post is missing.
     */
    private class RankViewHolder2 extends RankViewHolder {
        public FrescoImageView icon1;
        public FrescoImageView icon2;
        public TextView number1;
        public TextView number2;
        public ImageView video_flag1;
        public ImageView video_flag2;
        public RelativeLayout rl_layout1;
        public RelativeLayout rl_layout2;

        public RankViewHolder2(View view) {
            super(view);
            icon1 = (FrescoImageView) view.findViewById(R.id.icon1);
            icon2 = (FrescoImageView) view.findViewById(R.id.icon2);
            number1 = (TextView) view.findViewById(R.id.number1);
            number2 = (TextView) view.findViewById(R.id.number2);
            video_flag1 = (ImageView) view.findViewById(R.id.video_flag1);
            video_flag2 = (ImageView) view.findViewById(R.id.video_flag2);
            rl_layout1 = (RelativeLayout) view.findViewById(R.id.rl_layout1);
            rl_layout2 = (RelativeLayout) view.findViewById(R.id.rl_layout2);
        }
    }

    /**
     * Holder for every row after row 1, with three cells, used the same way as RankViewHolder2.
     */
    private class RankViewHolder3 extends RankViewHolder {
        public FrescoImageView icon1;
        public FrescoImageView icon2;
        public FrescoImageView icon3;
        public TextView number1;
        public TextView number2;
        public TextView number3;
        public ImageView video_flag1;
        public ImageView video_flag2;
        public ImageView video_flag3;
        public RelativeLayout rl_layout1;
        public RelativeLayout rl_layout2;
        public RelativeLayout rl_layout3;

        public RankViewHolder3(View view) {
            super(view);
            icon1 = (FrescoImageView) view.findViewById(R.id.icon1);
            icon2 = (FrescoImageView) view.findViewById(R.id.icon2);
            icon3 = (FrescoImageView) view.findViewById(R.id.icon3);
            number1 = (TextView) view.findViewById(R.id.number1);
            number2 = (TextView) view.findViewById(R.id.number2);
            number3 = (TextView) view.findViewById(R.id.number3);
            video_flag1 = (ImageView) view.findViewById(R.id.video_flag1);
            video_flag2 = (ImageView) view.findViewById(R.id.video_flag2);
            video_flag3 = (ImageView) view.findViewById(R.id.video_flag3);
            rl_layout1 = (RelativeLayout) view.findViewById(R.id.rl_layout1);
            rl_layout2 = (RelativeLayout) view.findViewById(R.id.rl_layout2);
            rl_layout3 = (RelativeLayout) view.findViewById(R.id.rl_layout3);
        }

    }

    /**
     * Maps the flat post list onto rows of one, two and three cells, so a row position is not a
     * post index. getItem and getItemId carry no data, and taps are handled per cell by
     * setOnClick.
     */
    private class RankAdapter extends BaseAdapter {
        private List<DynamicBean> mDayListBean;

        /**
         * Copies the incoming list, so later changes to the caller's list do not reach the rows;
         * null becomes an empty list, which isEmpty treats as no data.
         */
        public void setData(List<DynamicBean> data) {
            if (data == null) {
                mDayListBean = new ArrayList<>();
            } else {
                mDayListBean = new ArrayList<>(data);
            }
            notifyDataSetChanged();
        }

        /**
         * Also true before the first setData, while the list is still null. The fragment uses this
         * to choose between the fail view and a toast, and between hiding the loading view and
         * showing the no-data message.
         */
        @Override
        public boolean isEmpty() {
            return mDayListBean == null || mDayListBean.isEmpty();
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getCount() {
            if (mDayListBean == null) {
                return 0;
            }

            // Zero or one post needs exactly that many rows.
            if (mDayListBean.isEmpty() || mDayListBean.size() == 1) {
                return mDayListBean.size();
            }

            // Two or three posts fit in rows 0 and 1. From four posts on, the formula below rounds
            // up: 4 or 6 posts give 3 rows, and 7 give 3/3 + 3 = 4, matching getView's row p
            // holding posts 3(p-1) to 3(p-1)+2.
            if (mDayListBean.size() <= 3) {
                return 2;
            }
            // row 0 holds the first item, row 1 the next two, later rows three each
            return (mDayListBean.size() - 4) / 3 + 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewtype = getItemViewType(position);
            RankViewHolder holder;
            if (convertView == null) {
                if (viewtype == 0) {
                    convertView = mLayoutInflater.inflate(R.layout
                            .square_day_rank_list_item_1, parent, false);
                    holder = new RankViewHolder1(convertView);
                } else if (viewtype == 1) {
                    convertView = mLayoutInflater.inflate(R.layout
                            .square_day_rank_list_item_2, parent, false);
                    holder = new RankViewHolder2(convertView);
                } else {
                    convertView = mLayoutInflater.inflate(R.layout
                            .square_day_rank_list_item_3, parent, false);
                    holder = new RankViewHolder3(convertView);
                }
                convertView.setTag(holder);
            } else {
                holder = (RankViewHolder) convertView.getTag();
            }
            // Row 0 shows post 0; getCount gives no rows for an empty list, so there is at least
            // one post here.
            if (viewtype == 0) {
                DynamicBean bean = mDayListBean.get(0);
                RankViewHolder1 holder1 = (RankViewHolder1) holder;
                loadImage(holder1.icon, holder1.video_flag, bean, true);
                setOnClick(holder1.icon, bean);
                holder1.number.setText(String.valueOf(bean.getLikeCount()));
            } else if (viewtype == 1) {
                RankViewHolder2 holder2 = (RankViewHolder2) holder;
                DynamicBean bean1 = null;
                DynamicBean bean2 = null;
                // Row 1 exists only with two or more posts, so post 1 is present. Post 2 is
                // missing when there are exactly two, and its cell is then made INVISIBLE.
                if (mDayListBean.size() > 1) {
                    bean1 = mDayListBean.get(1);
                }
                if (mDayListBean.size() > 2) {
                    bean2 = mDayListBean.get(2);
                }
                if (bean1 != null) {
                    loadImage(holder2.icon1, holder2.video_flag1, bean1, false);
                    holder2.number1.setText(String.valueOf(bean1.getLikeCount()));
                    setOnClick(holder2.rl_layout1, bean1);
                    holder2.rl_layout1.setVisibility(View.VISIBLE);
                } else {
                    holder2.rl_layout1.setVisibility(View.INVISIBLE);
                }
                if (bean2 != null) {
                    loadImage(holder2.icon2, holder2.video_flag2, bean2, false);
                    holder2.number2.setText(String.valueOf(bean2.getLikeCount()));
                    setOnClick(holder2.rl_layout2, bean2);
                    holder2.rl_layout2.setVisibility(View.VISIBLE);
                } else {
                    holder2.rl_layout2.setVisibility(View.INVISIBLE);
                }
            } else {
                RankViewHolder3 holder3 = (RankViewHolder3) holder;
                DynamicBean bean1 = null;
                DynamicBean bean2 = null;
                DynamicBean bean3 = null;
                // Row p (p at least 2) shows posts 3(p-1), 3(p-1)+1 and 3(p-1)+2, so row 2 shows
                // posts 3 to 5 and row 3 shows 6 to 8. Each size check leaves a missing slot null,
                // which happens on the last row when the posts after post 2 are not a multiple of
                // three.
                if (mDayListBean.size() > (position - 1) * 3) {
                    bean1 = mDayListBean.get((position - 1) * 3);
                }
                if (mDayListBean.size() > (position - 1) * 3 + 1) {
                    bean2 = mDayListBean.get((position - 1) * 3 + 1);
                }
                if (mDayListBean.size() > (position - 1) * 3 + 2) {
                    bean3 = mDayListBean.get((position - 1) * 3 + 2);
                }

                if (bean1 != null) {
                    loadImage(holder3.icon1, holder3.video_flag1, bean1, false);
                    holder3.number1.setText(String.valueOf(bean1.getLikeCount()));
                    setOnClick(holder3.rl_layout1, bean1);
                    holder3.rl_layout1.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the slot's space in the layout. Setting
                    // visibility on every bind also hides a cell left visible by the row this view
                    // was recycled from.
                    holder3.rl_layout1.setVisibility(View.INVISIBLE);
                }
                if (bean2 != null) {
                    loadImage(holder3.icon2, holder3.video_flag2, bean2, false);
                    holder3.number2.setText(String.valueOf(bean2.getLikeCount()));
                    setOnClick(holder3.rl_layout2, bean2);
                    holder3.rl_layout2.setVisibility(View.VISIBLE);
                } else {
                    holder3.rl_layout2.setVisibility(View.INVISIBLE);
                }
                if (bean3 != null) {
                    loadImage(holder3.icon3, holder3.video_flag3, bean3, false);
                    holder3.number3.setText(String.valueOf(bean3.getLikeCount()));
                    setOnClick(holder3.rl_layout3, bean3);
                    holder3.rl_layout3.setVisibility(View.VISIBLE);
                } else {
                    holder3.rl_layout3.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Shows the video mark only for a post that is a video and has an image, then loads the
         * post's image into the cell.
         */
        private void loadImage(FrescoImageView icon, View videoFlagView,
                               DynamicBean bean, boolean isbig) {
            videoFlagView.setVisibility(bean.isVideo() && bean.hasImage()
                    ? View.VISIBLE : View.GONE);
            if (isbig) {
                setIcon(icon, bean.getImageUrl());
            } else {
                setIcon(icon, bean.getImageUrl());
            }
        }

        private void setIcon(FrescoImageView view, String url) {
            // Sets a 1:1 aspect ratio on each load, so the image view stays square.
            view.setAspectRatio(1f);
            view.setImageURI(UriUtils.parseUri(url));
        }

        /**
         * Replaces any listener left from a recycled row. A tap opens the share detail screen for
         * TYPE_DYNAMIC posts and the moments post screen for TYPE_MOMMENT posts, and does nothing
         * for other types.
         */
        private void setOnClick(View view, final DynamicBean bean) {
            view.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    if(bean.getDynamicType() == DynamicBean.TYPE_DYNAMIC){
                        ShareDetailActivity.launch(getActivity(), bean.getId());
                    }else if(bean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                        MomentsPostDetailActivity.launch(getActivity(), bean.getId());
                    }
                }
            });
        }

        private void launchToShareListDetailActivity(ShareBean item) {
            if (!mDayListBean.isEmpty() && item != null) {
                ShareDetailActivity.launch(getActivity(), item.id);
            }
        }
    }

}
