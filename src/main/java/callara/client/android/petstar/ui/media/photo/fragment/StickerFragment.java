/*
 * Sticker picker with two linked lists: a horizontal strip of sticker groups and a four-column
 * vertical grid of the stickers in the chosen group. The group list and a separate history group
 * are loaded through ResourceController. Choosing a group calls setUp, which stores the group in
 * mStickerGroupInfoBean. Both adapters read that shared field to highlight the current group and
 * to build their headers. Choosing a sticker records statistics, reports it to the listener and
 * saves it into the history group.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.StickerBean;
import callara.client.android.library.bean.StickerGroupBean;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.message.StaticStickersRedDotMsgChangeEvent;
import callara.client.android.library.http.bean.GetStickerGroupBean;
import callara.client.android.library.http.bean.StickerGroupInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.fragment.adapteritem.StickChildItem;
import callara.client.android.petstar.ui.media.photo.fragment.adapteritem.StickGroupItem;
import callara.client.android.petstar.ui.media.photo.fragment.adapteritem.StickerGroupHeadItem;
import callara.client.android.petstar.ui.media.photo.fragment.adapteritem.StickerHeadItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends PetstarFragment {
    /**
     * Backing list for the group strip, filled by initRemoteStickerGroups and emptied in
     * onSafeRelease after its icons are evicted.
     */
    private final List<StickerGroupBean> mStickerGroups = new ArrayList<StickerGroupBean>();

    private RecyclerView mStickGroupRecyclerView;
    private StickerGroupsRecyclerAdapter mStickerGroupsRecyclerAdapter;

    private RecyclerView mStickChildRecyclerView;
    private StickerChildRecyclerAdapter mStickersRecyclerAdapter;

    /**
     * mHistoryGroupInfoBean holds the loaded history group; mStickerGroupInfoBean is the group
     * whose stickers the grid shows, and stays null until a group is chosen.
     */
    private StickerGroupInfoBean mHistoryGroupInfoBean;
    private StickerGroupInfoBean mStickerGroupInfoBean;

    /**
     * Cleared in onSafeDestroy; while it is null, the click handlers in both adapters do nothing.
     */
    private StickerFragmentListener mStickerFragmentListener;

    public interface StickerFragmentListener {
        void onChoiceStickerGroup();

        void onChoiceSticker(StickerBean sticker);

        void onCreateScrollableView(View view);
    }

    public static StickerFragment newInstance() {
        return new StickerFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_stickers, container, false);
    }

    @Override
    public void onSafeViewCreated(final View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mStickGroupRecyclerView = (RecyclerView) view.findViewById(R.id.gridView);
        // Group strip: one horizontal row of group icons, with the history head first when loaded
        // and a spacer foot last.
        mStickGroupRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mStickerGroupsRecyclerAdapter = new StickerGroupsRecyclerAdapter(null);
        mStickGroupRecyclerView.setAdapter(mStickerGroupsRecyclerAdapter);

        mStickChildRecyclerView = (RecyclerView) view.findViewById(R.id.sticker_group_item_gridView);
        // Sticker grid: four staggered columns scrolling vertically.
        mStickChildRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mStickersRecyclerAdapter = new StickerChildRecyclerAdapter(null);
        mStickChildRecyclerView.setAdapter(mStickersRecyclerAdapter);

        // The listener receives the grid only if setStickersFragmentListener was called before the
        // view was created; a listener set later never gets onCreateScrollableView.
        if (mStickerFragmentListener != null) {
            mStickerFragmentListener.onCreateScrollableView(mStickChildRecyclerView);
        }
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // false keeps the first load from touching the red-dot check time.
        initRemoteStickerGroups(false);
        initHistoryStickers();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
    }

    /**
     * When isNeedNotify is true, fresh network data also saves the sticker check time and posts a
     * red-dot change event. Cached data never does this.
     */
    public void initRemoteStickerGroups(final boolean isNeedNotify) {
        registController(ResourceController.getInstance().getStickerGroups(getLoginAccount(), new Listener<GetStickerGroupBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetStickerGroupBean stickerGroups) {
                // Callbacks can arrive after the fragment has detached; without an activity, the
                // adapters are left alone.
                if (getActivity() == null) {
                    return;
                }

                if (stickerGroups != null && stickerGroups.categoryList != null && !stickerGroups.categoryList.isEmpty()) {
                    // The cache callback adds to whatever mStickerGroups already holds; it does
                    // not clear the list first.
                    mStickerGroups.addAll(stickerGroups.categoryList);
                }
                mStickerGroupsRecyclerAdapter.setData(mStickerGroups);
            }

            @Override
            public void onNext(Controller controller, GetStickerGroupBean stickerGroups) {
                if (getActivity() == null) {
                    return;
                }
                if (isNeedNotify) {
                    RedDotMsgPreferencesStore.saveStaticStickersCheckTime(getLoginAccount());
                    EventBusUtil.getInstance().getCommonEventBus().post(new StaticStickersRedDotMsgChangeEvent());
                }
                // Fresh data replaces the list completely. A null or empty categoryList leaves the
                // strip with no groups.
                mStickerGroups.clear();
                if (stickerGroups != null && stickerGroups.categoryList != null && !stickerGroups.categoryList.isEmpty()) {
                    mStickerGroups.addAll(stickerGroups.categoryList);
                }
                mStickerGroupsRecyclerAdapter.setData(mStickerGroups);
            }
        }));
    }

    public void initHistoryStickers() {
        ResourceController.getInstance().getHistoryStickers(getLoginAccount(), new Listener<StickerGroupInfoBean>() {
            @Override
            public void onNext(Controller controller, StickerGroupInfoBean result) {
                super.onNext(controller, result);
                mHistoryGroupInfoBean = result;
                // The group strip shows its head only while mHistoryGroupInfoBean is non-null, so
                // the head and foot are rebuilt once the history group arrives.
                mStickerGroupsRecyclerAdapter.updateHeaderAndFooter();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        for (StickerGroupBean stickerGroup : mStickerGroups) {
            // Each group icon is a local file path, turned into a URI so that Fresco can drop the
            // decoded image from its memory cache.
            Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.newWithFilePath(stickerGroup.icon));
        }
        mStickerGroups.clear();
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        mStickerFragmentListener = null;
    }

    /**
     * An id of -1 selects the already loaded history group without a request. Any other id fetches
     * that group, and the cache and network callbacks handle it the same way.
     */
    public void setUp(final long stickerGroupId) {
        if (stickerGroupId == -1) {
            mStickerGroupInfoBean = mHistoryGroupInfoBean;
            mStickersRecyclerAdapter.setData(mHistoryGroupInfoBean.stickers);
            // Redraws the group strip so that each item's hasSelect is checked again against the
            // new mStickerGroupInfoBean.
            mStickerGroupsRecyclerAdapter.notifyDataSetChanged();
        } else {
            Account account = AccountManager.getInstance().getLoginAccount();
            registController(ResourceController.getInstance().getStickerGroupInfo(account, stickerGroupId, new Listener<StickerGroupInfoBean>() {
                @Override
                public void onCacheComplete(Controller controller, StickerGroupInfoBean stickerGroupInfoBean) {
                    mStickerGroupInfoBean = stickerGroupInfoBean;
                    mStickerGroupsRecyclerAdapter.notifyDataSetChanged();
                    // A null result or an empty sticker list clears the grid with setData(null)
                    // instead of keeping the previous group's stickers.
                    if (stickerGroupInfoBean != null && mStickerGroupInfoBean.stickers != null && !mStickerGroupInfoBean.stickers.isEmpty()) {
                        mStickersRecyclerAdapter.setData(mStickerGroupInfoBean.stickers);
                    } else {
                        mStickersRecyclerAdapter.setData(null);
                    }
                }

                @Override
                public void onNext(Controller controller, StickerGroupInfoBean stickerGroupInfoBean) {
                    mStickerGroupInfoBean = stickerGroupInfoBean;
                    mStickerGroupsRecyclerAdapter.notifyDataSetChanged();
                    if (stickerGroupInfoBean != null && mStickerGroupInfoBean.stickers != null && !mStickerGroupInfoBean.stickers.isEmpty()) {
                        mStickersRecyclerAdapter.setData(mStickerGroupInfoBean.stickers);
                    } else {
                        mStickersRecyclerAdapter.setData(null);
                    }
                }
            }));
        }
    }

    public void setStickersFragmentListener(StickerFragmentListener listener) {
        mStickerFragmentListener = listener;
    }

    /**
     * True once the grid holds at least one sticker, meaning some group has already been set up
     * with content.
     */
    public boolean hasSetup() {
        return mStickersRecyclerAdapter.getData().size() > 0;
    }

    /**
     * Adapter for the group strip. Selection is not stored per item; it is derived from
     * mStickerGroupInfoBean.
     */
    private class StickerGroupsRecyclerAdapter extends CommonRcvAdapter<StickerGroupBean> {

        StickerGroupsRecyclerAdapter(List<StickerGroupBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<StickerGroupBean> onCreateItem(int viewType) {
            return new StickGroupItem() {

                @Override
                public void onClickItem(StickerGroupBean stickerGroupBean, int pos) {
                    super.onClickItem(stickerGroupBean, pos);
                    // A group is loaded only when a listener is attached. The listener hears of
                    // the choice first, then setUp starts loading.
                    if (mStickerFragmentListener != null) {
                        mStickerFragmentListener.onChoiceStickerGroup();
                        setUp(stickerGroupBean.id);
                    }
                }

                @Override
                public boolean hasSelect() {
                    // An item is highlighted when its id equals the id of the group now shown in
                    // the grid; nothing is highlighted before the first choice.
                    if(mStickerGroupInfoBean!=null)
                        return getModel().id==mStickerGroupInfoBean.id;
                    else return false;
                }
            };
        }

        @Override
        public boolean hasHeadView() {
            return mHistoryGroupInfoBean != null;
        }

        @Override
        public boolean hasFootView() {
            // The foot is always present, so the strip always ends with the spacer.
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new StickerGroupHeadItem(getActivity(),mStickChildRecyclerView) {
                @Override
                public void onClickHistoryGroup() {
                    // Clicking an empty history tile does nothing. Otherwise setUp receives the
                    // history bean's own id, so it takes the local -1 path only if that id is -1.
                    if (mStickerFragmentListener != null && hasContent()) {
                        mStickerFragmentListener.onChoiceStickerGroup();
                        setUp(mHistoryGroupInfoBean.id);
                    }
                }

                @Override
                public boolean hasContent() {
                    return mHistoryGroupInfoBean.stickers != null && mHistoryGroupInfoBean.stickers.size()>0;
                }

                @Override
                public boolean hasSelect() {
                    // The history head counts as selected while no group is chosen yet, or when
                    // the shown group has id -1, the id setUp treats as history.
                    return mStickerGroupInfoBean==null || mStickerGroupInfoBean.id==-1;
                }
            };
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getActivity(), mStickGroupRecyclerView) {

                @Override
                public int getLayoutResId() {
                    return R.layout.empty_view;
                }

                @Override
                public void onSetViews() {
                    super.onSetViews();
                    // Sizes the foot as a 6dp square gap; on a screen with density 2 this gives 12
                    // by 12 pixels.
                    root.getLayoutParams().width = ScreenUtils.dp2px(StickerFragment.this.getContext(), 6);
                    root.getLayoutParams().height = ScreenUtils.dp2px(StickerFragment.this.getContext(), 6);
                }
            };
        }
    }

    /**
     * Adapter for the sticker grid of the currently chosen group.
     */
    private class StickerChildRecyclerAdapter extends CommonRcvAdapter<StickerBean> {

        StickerChildRecyclerAdapter(List<StickerBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<StickerBean> onCreateItem(int viewType) {
            return new StickChildItem() {
                @Override
                public void onClickItem(StickerBean stickerBean, int pos) {
                    super.onClickItem(stickerBean, pos);
                    if (mStickerFragmentListener != null) {
                        // Without a loaded history group, the whole click is ignored: no
                        // statistics, no listener call and no history save.
                        if(mHistoryGroupInfoBean==null)return;
                        addStatistics(stickerBean.id);
                        mStickerFragmentListener.onChoiceSticker(stickerBean);
                        //保存到历史贴纸
                        ResourceController.getInstance().saveHistorySticker(getLoginAccount(),
                                mHistoryGroupInfoBean,
                                stickerBean, null);
                        // Redraws the group strip after saving, so the history head checks
                        // hasContent and its selection again.
                        mStickerGroupsRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            };
        }

        @Override
        public boolean hasHeadView() {
            // The grid header shows the chosen group's info, so it appears only after setUp has
            // stored a group.
            return mStickerGroupInfoBean != null;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new StickerHeadItem(getActivity(),mStickChildRecyclerView) {

                @Override
                public StickerGroupInfoBean getStickerGroup() {
                    // Reads the field at call time, so the header shows whichever group setUp
                    // stored most recently.
                    return mStickerGroupInfoBean;
                }
            };
        }
    }

    /**
     * Launch context used only for statistics; set through setLaunchType.
     */
    private int mLaunchType;

    private void addStatistics(long id){
        // Types 1 and 2 log the same sticker event with the type attached. Any other value, such
        // as the default 0, logs nothing.
        if(mLaunchType == 1){
            UmengStatistics.addStatisticEvent(UmengStatistics.PHOTO_PRETTIFY_STICKER, id,mLaunchType);
        } else if(mLaunchType == 2) {
            UmengStatistics.addStatisticEvent(UmengStatistics.PHOTO_PRETTIFY_STICKER, id,mLaunchType);
        }
    }
    
    /**
     * Should be called before stickers are chosen, since addStatistics reads the value at click
     * time.
     */
    public void setLaunchType(int type) {
        mLaunchType = type;
    }
}
