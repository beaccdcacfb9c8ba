/*
 * Shows a horizontal, center-snapping strip of filter previews for one image and reports the
 * user's choice. A head item shows the unfiltered image and stands for no filter; every following
 * row renders the same image through a postprocessor that applies that row's GPU filter. The image
 * comes either from the uri argument, read in onSafePostCreate, or from setUpImageUri. Both paths
 * call initData, which loads all filters and marks the one whose id matches. mSelectPosition holds
 * the selected filter's filterId, or -1 for the head item, and isOption tracks a toggle sent when
 * the selected filter is tapped again.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.entity.Filter;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.filter.FilterManager;
import callara.client.android.petstar.ui.media.video.preview.decoration.HorizontalDecoration;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.snappyscroller.SnapType;
import callara.client.android.uilibrary.snappyscroller.SnappyLinearLayoutManager;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import jp.co.cyberagent.android.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImage;

public class FiltersFragment extends PetstarFragment {

    /**
     * Stores the uri as a string argument; onSafePostCreate parses it back and loads the list. The
     * no-argument newInstance leaves the list empty until setUpImageUri is called.
     */
    public static FiltersFragment newInstance(Uri uri) {
        FiltersFragment fragment = new FiltersFragment();

        Bundle args = new Bundle();
        args.putString("uri", uri.toString());
        fragment.setArguments(args);

        return fragment;
    }

    public static FiltersFragment newInstance() {
        return new FiltersFragment();
    }

    /**
     * Holds a filterId, not a list index; -1 means the head item (no filter) is selected. Both the
     * head item and the rows read it in their update methods to choose highlight colours.
     */
    private int mSelectPosition = -1;

    private FiltersFragmentListener mFiltersFragmentListener;
    private RecyclerView mRecyclerView;
    private FiltersRecyclerAdapter mFiltersRecyclerAdapter;
    private Uri mUri = null;
    /**
     * Flips each time the already selected filter is tapped, and is reset to false whenever a
     * different filter is picked or the data is reloaded.
     */
    private boolean isOption = false;
    private int mLaunchType;

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_filters, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        initView(view);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        Bundle args = getArguments();
        if (args != null) {
            String uriString = args.getString("uri");
            if (!TextUtils.isEmpty(uriString)) {
                mUri = UriUtils.parseUri(uriString);
            }
        }
        // With no uri argument nothing loads here, and the host must call setUpImageUri. initData
        // uses the adapter and RecyclerView created in initView.
        if (mUri != null) {
            initData(-1);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        releaseCommonAdapter(mFiltersRecyclerAdapter);

        mFiltersFragmentListener = null;
    }

    private void initView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.filters_recycler_view);
        SnappyLinearLayoutManager layoutManager = new SnappyLinearLayoutManager(getContext(), SnappyLinearLayoutManager.HORIZONTAL, false);
        // Scrolling settles with an item centred, decelerating into place.
        layoutManager.setSnapType(SnapType.CENTER);
        layoutManager.setSnapInterpolator(new DecelerateInterpolator());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new HorizontalDecoration(ScreenUtils.dp2px(getContext(), 12)));
        mRecyclerView.setItemAnimator(null);
        mFiltersRecyclerAdapter = new FiltersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mFiltersRecyclerAdapter);
    }

    /**
     * A null uri is ignored and leaves the current list untouched. filterId picks the highlighted
     * row; an id not among the filters leaves the head item selected.
     */
    public void setUpImageUri(Uri uri, int filterId) {
        if (uri != null) {
            mUri = uri;
            initData(filterId);
        }
    }

    private void initData(int filterId) {
        List<Filter> allFilterItemList = FilterManager.getAllFilters();
        isOption = false;
        mSelectPosition = -1;
        // Linear search by filterId. For example, filterId 5 found at index 3 sets mSelectPosition
        // to 5, while -1 or an unknown id ends the loop with mSelectPosition still -1.
        for(int i = 0; i < allFilterItemList.size(); i++) {
            Filter itemFilter = allFilterItemList.get(i);
            if(itemFilter.filterId == filterId) {
                mSelectPosition = itemFilter.filterId;
                break;
            }
        }
        mFiltersRecyclerAdapter.setData(allFilterItemList);
        // Posted so the scroll runs after the new data has been handed to the list; Math.max keeps
        // the -1 no-filter value from becoming a negative position.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(Math.max(0, mSelectPosition));
            }
        });
    }

    private class FiltersRecyclerAdapter extends CommonRcvAdapter<Filter> {

        protected FiltersRecyclerAdapter(List<Filter> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // The head item reuses the filter row layout but shows the original image and binds no
            // option icon or postprocessor.
            return new AdapterHeadItem(getActivity(), mRecyclerView) {
                private FrescoImageView icon;
                private TextView name;

                @Override
                public int getLayoutResId() {
                    return R.layout.filter_item_view;
                }

                @Override
                public void onBindViews(View root) {

                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                }

                @Override
                public void onSetViews() {
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // Selecting the head resets the selection to -1 and redraws every row
                            // so the previous filter loses its highlight; the host receives null,
                            // meaning no filter.
                            mSelectPosition = -1;
                            notifyDataSetChanged();

                            if (mFiltersFragmentListener != null) {
                                mFiltersFragmentListener.onChoiceFilter(null);
                            }
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    name.setText(PetStringUtil.getString(R.string.pet_text_1325));
                    ResizeOptions resizeOptions = new ResizeOptions(ScreenUtils.dp2px(getContext(), 56), ScreenUtils.dp2px(getContext(), 56));
                    // The head thumbnail is decoded at 56dp square, smaller than the 96dp used for
                    // filter rows.
                    icon.setImageURI(mUri, resizeOptions);
                    if (mSelectPosition == -1) {
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                    } else {
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                    }
                }
            };
        }

        @Override
        public AdapterItem<Filter> onCreateItem(int itemViewType) {
            return new AdapterItem<Filter>() {
                private FrescoImageView icon;
                private TextView name;
                private ImageView option;

                @Override
                public int getLayoutResId() {
                    return R.layout.filter_item_view;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);

                    option = (ImageView) root.findViewById(R.id.option_icon);
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                }

                @Override
                public void onUpdateViews(Filter model, int position) {
                    super.onUpdateViews(model, position);

                    // Each row requests the same uri with its own postprocessor; Fresco keys
                    // processed results by the postprocessor cache key, so each filter's preview
                    // is cached separately.
                    icon.setImageURIWithResizeAndPostprocessor(mUri,
                            new ResizeOptions(ScreenUtils.dp2px(getContext(), 96),
                                    ScreenUtils.dp2px(getContext(), 96)),
                            new FilterImagePostProcessor(model));
                    name.setText(model.name);

                    if (mSelectPosition == model.filterId) {
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                        option.setVisibility(View.VISIBLE);
                        // Both branches set the option icon, text colour and overlay because rows
                        // are recycled; leaving one out would carry a highlight over to a
                        // different filter.
                        icon.getHierarchy().setControllerOverlay(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_99f2473d_4));
                    } else {
                        option.setVisibility(View.GONE);
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                        icon.getHierarchy().setControllerOverlay(null);
                    }
                }

                @Override
                public void onLongClickItem(Filter model, int position) {

                }

                @Override
                public void onClickItem(Filter model, int position) {
                    // Every tap is counted, including repeat taps on the filter that is already
                    // selected.
                    addStatistics(model.filterId);

                    // A second tap on the selected filter does not reselect it; it toggles
                    // isOption and only reports onOptionFilter. For example, three taps on filter
                    // 5 report a choice, then option true, then option false.
                    if (mSelectPosition == model.filterId) {
                        isOption = !isOption;
                        if (mFiltersFragmentListener != null) {
                            mFiltersFragmentListener.onOptionFilter(isOption);
                        }
                    } else {
                        isOption = false;
                        mSelectPosition = model.filterId;
                        notifyDataSetChanged();
                        mRecyclerView.smoothScrollToPosition(position + 1);
                        if (mFiltersFragmentListener != null) {
                            mFiltersFragmentListener.onChoiceFilter(model);
                        }
                    }
                }
            };
        }
    }

    public interface FiltersFragmentListener {
        void onChoiceFilter(Filter item);

        void onOptionFilter(boolean isOption);
    }

    public static class FilterImagePostProcessor extends BasePostprocessor {

        private Filter filter;

        public FilterImagePostProcessor(Filter filter) {
            this.filter = filter;
        }

        /**
         * Works on the decoded source bitmap: a new GPUImage applies the filter looked up by
         * filterId into a temporary bitmap, which is drawn onto destBitmap at the origin and then
         * recycled.
         */
        @Override
        public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
            Canvas canvas = new Canvas(destBitmap);
            GPUImage gpuImage = new GPUImage(BaseApplication.app);
            gpuImage.setImage(sourceBitmap);
            GPUImageFilter gpuImageFilter = FilterManager.getFilterById(BaseApplication.app, filter.filterId);
            gpuImage.setFilter(gpuImageFilter);
            Bitmap tmpBitmap = gpuImage.getBitmapWithFilterApplied();
            canvas.drawBitmap(tmpBitmap, 0, 0, new Paint());
            tmpBitmap.recycle();
        }

        @Override
        public void process(Bitmap bitmap) {
        }

        @Override
        public CacheKey getPostprocessorCacheKey() {
            // Processed previews are cached per filter name, so filters that share a name share a
            // cache entry.
            return new SimpleCacheKey(filter.name);
        }
    }

    private void addStatistics(int filtersId) {
        // Only launch types 1 and 2 record an event; with the default 0 nothing is sent.
        if(mLaunchType == 1 ||
                mLaunchType == 2) {
            UmengStatistics.addStatisticEvent(UmengStatistics.PHOTO_PRETTIFY_FILTER,  filtersId, mLaunchType);
        }
    }

    public void setFiltersFragmentListener(FiltersFragmentListener filtersFragmentListener) {
        mFiltersFragmentListener = filtersFragmentListener;
    }

    public void setLaunchType(int launchType) {
        mLaunchType = launchType;
    }
}
