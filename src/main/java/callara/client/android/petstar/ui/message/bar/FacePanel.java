/*
 * Builds the emoji and sticker panel. A ViewPager shows a fixed IconFacePageView at page 0 and one
 * MapFacePageView per sticker package at pages 1 to n. A horizontal RecyclerView strip above it
 * has an emoji tab at 0 and package i-1 at position i, so the strip and the pager share indices.
 * Selecting a page highlights and scrolls the strip, and tapping a tab jumps the pager to that
 * page. The package list loads at construction and again on each FaceUpdateEvent while the panel
 * is attached. release drops the pending controller listener.
 */
package callara.client.android.petstar.ui.message.bar;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceUpdateEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.FaceCenterActivity;
import callara.client.android.petstar.ui.face.map.MapFacePageView;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FacePanel extends FrameLayout {
    private ControllerUtils mControllerUtils;

    private RecyclerView mHorizontalListView;
    private MapFaceAdapter mMapFaceAdapter;

    private ViewPager mViewPager;
    private IconFacePageView mIconFacePageView;
    /**
     * Holds the sticker pages, where index i is pager page i+1. The list object is never replaced,
     * because the adapter reads this field on every call.
     */
    private List<MapFacePageView> mMapFacePageViews = new ArrayList<>();

    private MapFacePageView.OnMapFaceListener mOnMapFaceListener;

    /**
     * This is the strip position that gets the highlight background; it always matches the current
     * pager page.
     */
    private int mSelectPosition = 0;

    private int mWidth;
    private int mHeight;

    private boolean mIsShowMapFace;

    public FacePanel(Context context, int width, int height, boolean isShowMapFace) {
        super(context);

        this.mWidth = width;
        // 45 dp is taken off the given height before pages are sized, and the result never goes
        // below 0. For example, 300 px at density 2 gives 300 - 90 = 210.
        this.mHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 45));

        this.mIsShowMapFace = isShowMapFace;

        initView();
        setupMapFace();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means FaceUpdateEvent reloads only
        // reach a panel that is on screen.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_bar_face_layout, this);

        mHorizontalListView = (RecyclerView) findViewById(R.id.face_scroll_list);
        mHorizontalListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mMapFaceAdapter = new MapFaceAdapter();
        mHorizontalListView.setAdapter(mMapFaceAdapter);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        // The support ViewPager raises any limit below 1 to 1, so neighbouring pages are still
        // kept alive.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setSizeImpl();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The emoji page is created once here. Adapters that are rebuilt after a reload reuse this
        // same view.
        mIconFacePageView = new IconFacePageView(getContext(), mWidth, mHeight);

        ImageView mEmojiconAddButton = (ImageView) findViewById(R.id.emojicon_button_add);
        // The add button that opens the face center is shown only when sticker packages are
        // enabled for this panel.
        if (mIsShowMapFace) {
            mEmojiconAddButton.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (getContext() instanceof Activity) {
                        FaceCenterActivity.launchForResult((Activity)getContext());
                    }
                }
            });
            mEmojiconAddButton.setVisibility(View.VISIBLE);
        } else {
            mEmojiconAddButton.setVisibility(View.GONE);
        }

        // At this point the sticker list is still empty, so this first adapter has a single page,
        // the emoji page.
        mViewPager.setAdapter(new FacePannelAdapter());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onFaceSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A package found at list index i lives at strip and pager position i+1, because position 0 is
     * the emoji tab. If no package is loaded or none matches, nothing happens. If several entries
     * match, each one is applied in turn and the last one wins.
     */
    public void showFace(long faceId) {
        if (mMapFaceAdapter != null && mMapFaceAdapter.faceSourceBeans != null) {
            for (int i = 0; i < mMapFaceAdapter.faceSourceBeans.size(); i++) {
                FaceSourceBean sourceBean = mMapFaceAdapter.faceSourceBeans.get(i);
                if (sourceBean.package_id == faceId) {
                    final int position = i+1;
                    // The strip scroll waits 1 s, while the pager jumps at once and without
                    // animation.
                    mHorizontalListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHorizontalListView.getLayoutManager().scrollToPosition(position);
                        }
                    }, 1000);
                    mViewPager.setCurrentItem(position, false);
                }
            }
        }
    }

    /**
     * This does nothing unless sticker packages are enabled. The helper is created lazily, so an
     * update event after release creates a new one and registers a new request.
     */
    private void setupMapFace() {
        if (mIsShowMapFace) {
            Account account = AccountManager.getInstance().getLoginAccount();

            if (mControllerUtils == null) {
                mControllerUtils = new ControllerUtils();
            }
            mControllerUtils.registController(FaceController.getInstance()
                    .getFaceSourceList(account, new Listener<List<FaceSourceBean>>() {
                        @Override
                        public void onNext(Controller controller, List<FaceSourceBean> result) {
                            List<MapFacePageView> mapFacePageViews = new ArrayList<>();

                            // All new pages are built first, each wired to the agent listener,
                            // before any visible state changes.
                            for (int i = 0; i < result.size(); i++) {
                                FaceSourceBean faceSourceBean = result.get(i);
                                MapFacePageView mapFacePageView = new MapFacePageView(getContext(), faceSourceBean, mWidth, mHeight);
                                mapFacePageView.setOnMapFaceListener(mOnMapFaceListenerAgent);
                                mapFacePageViews.add(mapFacePageView);
                            }

                            mMapFaceAdapter.update(result);

                            // The adapter is detached while the old list is still in place, so the
                            // pager's teardown of its items still indexes valid pages. Only after
                            // that is the list cleared and refilled.
                            mViewPager.setAdapter(null);
                            mViewPager.removeAllViewsInLayout();
                            mMapFacePageViews.clear();
                            // After a reload, the selection and the strip go back to the emoji
                            // tab, which matches the new adapter starting at page 0.
                            mSelectPosition = 0;
                            mHorizontalListView.scrollToPosition(0);

                            mMapFacePageViews.addAll(mapFacePageViews);

                            mViewPager.setAdapter(new FacePannelAdapter());
                        }
                    }));
        }
    }

    /**
     * Pages are wired to this agent rather than to the outer listener. As a result,
     * setOnMapFaceItemClickedListener works for pages built before or after it is called.
     */
    private MapFacePageView.OnMapFaceListener mOnMapFaceListenerAgent = new MapFacePageView.OnMapFaceListener() {
        @Override
        public void onMapFaceClicked(FaceSourceBean faceSourceBean, FaceChildBean iconFaceItem) {
            if (mOnMapFaceListener != null) {
                mOnMapFaceListener.onMapFaceClicked(faceSourceBean, iconFaceItem);
            }
        }
    };

    /**
     * The strip position equals the page position. A full rebind moves the highlight from the old
     * tab to the new one.
     */
    private void onFaceSelected(int position) {
        mSelectPosition = position;
        mHorizontalListView.smoothScrollToPosition(position);
        mMapFaceAdapter.notifyDataSetChanged();
    }

    /**
     * Pending face list results are no longer delivered after this call.
     */
    public void release() {
        if (mControllerUtils != null) {
            mControllerUtils.clearAllControllerListener();
            mControllerUtils = null;
        }
    }

    /**
     * The 45 dp reduction applied here is the same as in the constructor, and the new size goes to
     * every page that exists now.
     */
    public void setSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 45));
        setSizeImpl();
    }

    private void setSizeImpl() {
        if (mIconFacePageView != null) {
            mIconFacePageView.setSize(mWidth, mHeight);
        }

        for (MapFacePageView mapFacePageView : mMapFacePageViews) {
            if (mapFacePageView != null) {
                mapFacePageView.setSize(mWidth, mHeight);
            }
        }
    }

    /**
     * The emoji page exists from the constructor on, so this can be called at any time after
     * construction.
     */
    public void setOnIconFaceItemClickedListener(IconFacePageView.OnIconFaceListener listener) {
        mIconFacePageView.setOnIconFaceListener(listener);
    }

    public void setOnMapFaceItemClickedListener(MapFacePageView.OnMapFaceListener listener) {
        this.mOnMapFaceListener = listener;
    }

    /**
     * This is delivered on the main thread, where the reload touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FaceUpdateEvent event) {
        setupMapFace();
    }

    public class FacePannelAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The extra page is the emoji page at position 0.
            return mMapFacePageViews.size() + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Position 0 always maps to the emoji page, and any other position p maps to sticker
            // page p-1.
            if (position == 0) {
                container.removeView(mIconFacePageView);
            } else {
                container.removeView(mMapFacePageViews.get(position - 1));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout layout;

            if (position == 0) {
                container.addView(mIconFacePageView);
                layout = mIconFacePageView;
            } else {
                layout = mMapFacePageViews.get(position - 1);
                container.addView(layout);
            }
            // The page view itself is returned as the key, which matches the identity check in
            // isViewFromObject.
            return layout;

        }
    }

    public class MapFaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static final int TYPE_EMOJI = 1;
        static final int TYPE_ITEM = 2;
        /**
         * This list is public because showFace searches it for a package id.
         */
        public List<FaceSourceBean> faceSourceBeans = new ArrayList<>();

        /**
         * The incoming list is copied, so later changes to the caller's list do not shift the
         * tabs, and null becomes an empty list.
         */
        public void update(List<FaceSourceBean> faceSourceBeans) {
            List<FaceSourceBean> newSourceBeans;
            if (faceSourceBeans != null) {
                newSourceBeans = new ArrayList<>(faceSourceBeans);
            } else {
                newSourceBeans = new ArrayList<>();
            }

            this.faceSourceBeans = newSourceBeans;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_EMOJI;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_EMOJI) {
                return new MapEmojiItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.face_emoji_button, parent, false));
            } else {
                return new MapFaceItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.face_button, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The position is read at click time through getAdapterPosition, so a tab that has
            // moved since binding still opens the page with the same index.
            holder.itemView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    mViewPager.setCurrentItem(holder.getAdapterPosition(), false);
                }
            });

            // Only the tab at mSelectPosition gets the grey background; every other tab is cleared
            // to transparent.
            if (position == mSelectPosition) {
                holder.itemView.setBackgroundResource(R.color.e7e7e7);
            } else {
                holder.itemView.setBackgroundColor(0);
            }

            if (holder instanceof MapFaceItemHolder) {
                MapFaceItemHolder mapFaceItemHolder = (MapFaceItemHolder) holder;
                // The shift by one skips the emoji tab, so for example position 1 shows package 0.
                mapFaceItemHolder.bindData(faceSourceBeans.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // The extra item is the emoji tab at position 0.
            return faceSourceBeans.size() + 1;
        }
    }

    public static class MapEmojiItemHolder extends RecyclerView.ViewHolder {

        public MapEmojiItemHolder(View itemView) {
            super(itemView);

            TextView iconFaceButton = (TextView) itemView.findViewById(R.id.emojicon_button);
            iconFaceButton.setText(PetStringUtil.getString(R.string.pet_text_1319));
        }
    }

    public static class MapFaceItemHolder extends RecyclerView.ViewHolder {
        FrescoImageView faceButton;
        public MapFaceItemHolder(View itemView) {
            super(itemView);

            faceButton = (FrescoImageView) itemView.findViewById(R.id.icon);
        }

        public void bindData(FaceSourceBean faceSourceBean) {
            // The icon URL comes from the face store manager of the account that is currently
            // logged in.
            faceButton.setImageURI(AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().getIconUrl(faceSourceBean));
        }
    }
}
