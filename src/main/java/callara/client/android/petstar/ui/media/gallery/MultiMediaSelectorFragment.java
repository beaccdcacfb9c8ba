/*
 * A grid picker that pages through the account's photos or videos from a remote resource
 * controller and lets the user pick one item or several. Settings come from the fragment arguments
 * on first start or from saved state after recreation. Each page request goes through loadData;
 * its listener fills the adapter, reapplies the current selection and turns load-more on or off.
 * mResultList holds the multi-selection, and each change updates the footer's preview button and
 * is reported to the host activity through Callback. The preview screen returns a whole new
 * selection, which replaces the old one.
 */
package callara.client.android.petstar.ui.media.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.http.bean.GetImageBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.gallery.adapter.ImageGridAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.uilibrary.mugen.BaseAttacher;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多媒体选择的逻辑，可以多选图片，多选视频
 */
public class MultiMediaSelectorFragment extends PetstarFragment {

    /**
     * Values for mMediaType; loadData issues no request for any other value.
     */
    public static final int MEDIA_TYPE_IMG = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;

    /**
     * Values for mMode. In single mode a tap reports the item at once, and the footer and
     * selection indicators are hidden.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /**
     * Keys shared by the fragment arguments and the saved instance state, so a restore reads back
     * what onSaveInstanceState wrote.
     */
    public static final String EXTRA_MAX_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MEIDA_TYPE = "select_media_mode";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_result";

    /**
     * Identifies the preview screen's result in onSafeActivityResult; both grid taps and the
     * preview button launch with it.
     */
    private static final int REQUEST_CODE_PREVIEW = 61952;

    // loader page size
    private static final int mPageSize = 60;

    /**
     * Chosen media type, either MEDIA_TYPE_IMG or MEDIA_TYPE_VIDEO; it picks photo or video
     * requests in loadData.
     */
    private int mMediaType;

    /**
     * Label and click target change with the selection: grey with no listener when empty,
     * otherwise it shows the count and opens the preview.
     */
    private Button mPreviewBtn;

    /**
     * 1-based page to request next. Only onNext advances it, so a failed page is requested again
     * on the next load-more.
     */
    private int mPageNextNo = 1;

    /**
     * Footer that holds the preview button; it is hidden in single mode.
     */
    private View mPopupAnchorView;

    /**
     * Total item count reported with the first page; once the adapter holds this many items,
     * load-more is turned off.
     */
    private int mAllCount;
    /**
     * Selection limit; once mResultList.size() equals it, a further add shows a toast instead.
     */
    private int mMaxSelectImageCount;
    private int mMode;
    /**
     * Current multi-selection, kept in tap order. The same list is handed to the preview screen
     * and reapplied to the adapter after each page.
     */
    private final ArrayList<Media> mResultList = new ArrayList<>();
    /**
     * Set by the listener's onStart and cleared when a page arrives or fails; the load-more
     * attacher reads it so a second request does not start while one is pending.
     */
    private boolean isLoading;

    private ImageGridAdapter mImageAdapter;

    private Callback mCallback;

    /**
     * Request in flight; it is cancelled before each new one and on release, so only the newest
     * page's results reach the listener.
     */
    private Controller mLastController;
    private BaseAttacher mLoadMoreAttacher;
    private RecyclerView mRecyclerView;
    private ProgressWheel mProgressWheel;

    /**
     * True only when the fragment was set up for videos; the fragment itself is handed to the
     * adapter.
     */
    public boolean isLoadVideo(){
        return mMediaType == MEDIA_TYPE_VIDEO;
    }

    @Override
    public void onSafeAttach(Context context) {
        super.onSafeAttach(context);
        try {
            // The host activity must implement Callback; a failed cast is rethrown with a message
            // naming that rule.
            mCallback = (Callback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("The Activity must implement MultiImageSelectorFragment.Callback interface...");
        }
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_media, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored as a Serializable ArrayList, whereas the arguments carry a Media array, so
            // the two restore paths below cast differently.
            outState.putSerializable(EXTRA_DEFAULT_SELECTED_LIST, mResultList);
            outState.putInt(EXTRA_MAX_SELECT_COUNT, mMaxSelectImageCount);
            outState.putInt(EXTRA_SELECT_MODE, mMode);
            outState.putInt(EXTRA_SELECT_MEIDA_TYPE, mMediaType);
        }
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);


        if (savedInstanceState != null) {
            // After recreation, saved state wins over the arguments, and the selection is restored
            // in every mode.
            List<Media> resultList = (List<Media>) savedInstanceState.getSerializable(EXTRA_DEFAULT_SELECTED_LIST);
            if (resultList != null && !resultList.isEmpty()) {
                mResultList.addAll(resultList);
            }
            mMaxSelectImageCount = savedInstanceState.getInt(EXTRA_MAX_SELECT_COUNT);
            mMode = savedInstanceState.getInt(EXTRA_SELECT_MODE);
            mMediaType = savedInstanceState.getInt(EXTRA_SELECT_MEIDA_TYPE);
        } else {
            mMaxSelectImageCount = getArguments().getInt(EXTRA_MAX_SELECT_COUNT);
            mMode = getArguments().getInt(EXTRA_SELECT_MODE);
            mMediaType = getArguments().getInt(EXTRA_SELECT_MEIDA_TYPE);
            // Preselected items from the arguments are read only in multi mode; in single mode the
            // list starts empty.
            if (mMode == MODE_MULTI) {
                Media[] tmp = (Media[]) getArguments().getSerializable(EXTRA_DEFAULT_SELECTED_LIST);
                if (tmp != null && tmp.length > 0){
                    mResultList.addAll(Arrays.asList(tmp));
                }
            }
        }
        // Views and the adapter must exist before the load-more attacher is bound to the
        // RecyclerView and before the footer is updated below.
        initView(view);
        initLoadMore();

        if (mMode == MODE_SINGLE) {
            mPopupAnchorView.setVisibility(View.GONE);
        } else {
            mPopupAnchorView.setVisibility(View.VISIBLE);
        }

        // Same button states as selectImageFromGrid uses. The preview opens at index 0 over the
        // selected items, which also serve as the selection passed in.
        if (mResultList.size() <= 0) {
            mPreviewBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            mPreviewBtn.setText(R.string.preview);
            mPreviewBtn.setOnClickListener(null);
        } else {
            mPreviewBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mPreviewBtn.setText(String.format(getResources().getString(R.string.preview_num), mResultList.size()));
            mPreviewBtn.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    PreviewImagesActivity.launchToPositionForResult(MultiMediaSelectorFragment.this, mResultList, 0,mResultList,mMaxSelectImageCount,REQUEST_CODE_PREVIEW);
                }
            });
        }
    }

    private void initView(View view) {
        mProgressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        mPopupAnchorView = view.findViewById(R.id.footer);
        mPreviewBtn = (Button) view.findViewById(R.id.preview);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.grid);
        // Four columns with a small item decoration; item animations are turned off.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mRecyclerView.addItemDecoration(new YCDecoration(2));
        mRecyclerView.setItemAnimator(null);

        mImageAdapter = new ImageGridAdapter(getActivity(),this) {
            @Override
            public void onClickItem(Media media) {
                // Single mode reports the tapped item straight away. Multi mode opens the preview
                // over every item loaded so far, starting at the tapped one; for example, a tap on
                // the fifth cell passes index 4.
                if (mMode == MODE_SINGLE) {
                    selectImageFromGrid(media, false);
                } else {
                    List<Media> medias = mImageAdapter.getData();
                    PreviewImagesActivity.launchToPositionForResult(MultiMediaSelectorFragment.this, medias, medias.indexOf(media), mResultList, mMaxSelectImageCount,REQUEST_CODE_PREVIEW);
                }
            }
        };
        mImageAdapter.showSelectIndicator(mMode == MODE_MULTI);
        mRecyclerView.setAdapter(mImageAdapter);

    }

    private void initLoadMore() {
        // Scrolling near the end of the grid calls onLoadMore, which is ignored while isLoading is
        // true.
        mLoadMoreAttacher = Mugen.with(mRecyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // Offset value the attacher uses to decide when the end of the list is near.
        mLoadMoreAttacher.setLoadMoreOffset(30);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any pending page request when the fragment is released.
        cancelController(mLastController);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        mResultList.clear();
        System.gc();
    }

    @Override
    public void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // The first page is requested once the activity exists, after onSafeViewCreated has built
        // the adapter and the attacher.
        initDate();
    }

    private Listener<GetImageBean> mListener = new Listener<GetImageBean>() {
        @Override
        public void onStart(Controller controller) {
            // Each callback is ignored once the fragment has no activity, so late results do not
            // touch detached views.
            if(getActivity() != null){
                // The full-screen progress wheel shows only for the first page; later pages load
                // without it.
                if (mPageNextNo <= 1) {
                    mProgressWheel.setVisibility(View.VISIBLE);
                }
                isLoading = true;
            }
        }

        @Override
        public void onNext(Controller controller, GetImageBean result) {
            if(getActivity() != null){
                // The first page resets the grid and records the server's total, so a reload from
                // page 1 replaces what was shown instead of adding to it.
                if (mPageNextNo <= 1) {
                    mProgressWheel.setVisibility(View.GONE);
                    mAllCount  = result.count;
                    mImageAdapter.clearData();
                }

                if(result.medias != null && (!result.medias.isEmpty())){
                    mImageAdapter.addData(result.medias);
                }
                // New cells would otherwise show as unselected, so the existing selection is
                // reapplied to the grid after every page.
                if (mResultList.size() > 0) {
                    mImageAdapter.setDefaultSelected(mResultList);
                }

                if(result.medias != null && (!result.medias.isEmpty())){
                    // With a total of 130 and pages of 60, the grid holds 60 items after page 1
                    // and 120 after page 2, so load-more stays on; after page 3 it holds 130 and
                    // load-more stops. An empty page also stops it.
                    if(mImageAdapter.getItemCount() >= mAllCount){
                        mLoadMoreAttacher.setLoadMoreEnabled(false);
                    } else {
                        mLoadMoreAttacher.setLoadMoreEnabled(true);
                        mLoadMoreAttacher.start();
                    }
                }else{
                    mLoadMoreAttacher.setLoadMoreEnabled(false);
                }

                mPageNextNo ++;
                isLoading = false;
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if(getActivity() != null){
                if (mPageNextNo <= 1) {
                    mProgressWheel.setVisibility(View.GONE);
                }
                // Load-more is turned back on so a later scroll retries the same page number.
                mLoadMoreAttacher.setLoadMoreEnabled(true);
                isLoading = false;

                ToastUtils.show(getContext(),error.getDetail());
            }
        }
    };

    private void initDate(){
        // Restarts paging from the first page.
        mPageNextNo = 1;
        loadData();
    }

    private void loadData() {
        // Cancels the previous request so two pages cannot arrive out of order.
        cancelController(mLastController);
        if (mMediaType == MEDIA_TYPE_IMG) {
            mLastController = ResourceController.getInstance().getAllPhoto(getLoginAccount(),mPageNextNo,mPageSize, mListener);
            registController(mLastController);
        } else if (mMediaType == MEDIA_TYPE_VIDEO) {
            mLastController = ResourceController.getInstance().getAllVideo(getLoginAccount(), mPageNextNo, mPageSize, mListener);
            registController(mLastController);
        }
    }

    private void loadMoreData(){
        loadData();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PREVIEW && resultCode == Activity.RESULT_OK) {
            // The preview returns the complete new selection, so the old list and the grid's marks
            // are cleared first and each returned item is added again.
            Object[] images = (Object[]) data.getSerializableExtra("select_result");
            if (images != null){
                mResultList.clear();
                mImageAdapter.setDefaultSelected(null);
                ArrayList<Media> mediaList = new ArrayList<>();
                for (Object obj : images){
                    Media media = (Media) obj;
                    mediaList.add(media);
                    // The force flag makes an item already in the list stay selected instead of
                    // toggling off; each item still fires onMediaSelected and is marked in the
                    // grid.
                    selectImageFromGrid(media,true);
                }
                if (images.length == 0){
                    // An empty result leaves nothing selected, so a null call hides the footer and
                    // greys the button.
                    selectImageFromGrid(null,true);
                }
                if (mCallback != null){
                    // The host gets the new list and the preview's "done" flag, which defaults to
                    // false.
                    mCallback.onDone(mediaList,data.getBooleanExtra("done",false));
                }

                ((MultiMediaSelectorActivity)getActivity()).refreshSubmitButtonStatus();
            }
        }
    }

    /**
     * 选择相册中的图片
     */
    public void selectImageFromGrid(Media media, boolean foceSelect) {
        // Multi mode toggles the item. Without the force flag, an item already in the list is
        // removed; otherwise it is added unless the limit is reached. Single mode only reports the
        // item and leaves mResultList unchanged. A null item only resets the footer when nothing
        // is selected.
        if (media != null) {
            if (mMode == MODE_MULTI) {
                if (mResultList.contains(media) && !foceSelect) {
                    mResultList.remove(media);
                    // After removing the last item, the footer stays visible but the button goes
                    // grey and no longer responds to clicks.
                    if (mResultList.size() <= 0){
                        mPopupAnchorView.setVisibility(View.VISIBLE);
                        mPreviewBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                        mPreviewBtn.setText(R.string.preview);
                        mPreviewBtn.setOnClickListener(null);
                    }else{
                        mPopupAnchorView.setVisibility(View.VISIBLE);
                        mPreviewBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                        mPreviewBtn.setText(String.format(getResources().getString(R.string.preview_num), mResultList.size()));
                        mPreviewBtn.setOnClickListener(new OnNotFastClickListener() {
                            @Override
                            public void onSafeClickNotFast(View view) {
                                PreviewImagesActivity.launchToPositionForResult(MultiMediaSelectorFragment.this, mResultList, 0,mResultList,mMaxSelectImageCount,REQUEST_CODE_PREVIEW);
                            }
                        });
                    }
                    if (mCallback != null) {
                        mCallback.onMediaUnselected(media);
                    }
                    mImageAdapter.unSelect(media);
                } else {
                    // 判断选择数量问题
                    if (mResultList.size() == mMaxSelectImageCount) {
                        // With a limit of 9 and nine items already selected, a tenth tap shows
                        // this toast and leaves the list, grid and host untouched.
                        Toast.makeText(getActivity(), String.format(PetStringUtil.getString(R.string.pet_text_996), mMaxSelectImageCount), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Guards against a duplicate entry when a forced select gets an item that is
                    // already in the list.
                    if (!mResultList.contains(media)) {
                        mResultList.add(media);
                    }
                    mPopupAnchorView.setVisibility(View.VISIBLE);
                    mPreviewBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                    mPreviewBtn.setText(String.format(getResources().getString(R.string.preview_num), mResultList.size()));
                    mPreviewBtn.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View view) {
                            PreviewImagesActivity.launchToPositionForResult(MultiMediaSelectorFragment.this, mResultList, 0,mResultList,mMaxSelectImageCount,REQUEST_CODE_PREVIEW);
                        }
                    });
                    if (mCallback != null) {
                        mCallback.onMediaSelected(media);
                    }
                    mImageAdapter.select(media);
                }
            } else if (mMode == MODE_SINGLE) {
                if (mCallback != null) {
                    mCallback.onSingleMediaSelected(media);
                }
            }
        } else {
            // Only acts when the list is empty; with a selection present, the footer is left as it
            // is.
            if (mResultList.size() <= 0) {
                mPopupAnchorView.setVisibility(View.GONE);
                mPreviewBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                mPreviewBtn.setText(R.string.preview);
                mPreviewBtn.setOnClickListener(null);
            }
        }
    }

    /**
     * Main Activity必须实现这个接口
     */
    public interface Callback {
        /**
         * 选中一个图片
         *
         * @param media
         */
        void onMediaSelected(Media media);

        /**
         * 中止选中一个图片
         *
         * @param media
         */
        void onMediaUnselected(Media media);

        /**
         *单个图片点击
         *
         * @param media
         */
        void onSingleMediaSelected(Media media);

        /**
         *多图片处理完成
         */
        void onDone(List<Media> medias, boolean isDone);
    }
}
