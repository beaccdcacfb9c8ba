/*
 * Shows a horizontal, center-snapping strip of video filters from FilterManager and reports the
 * chosen filter to a listener the host sets. After the view is created, initView builds the list
 * with an empty adapter, then initData fills it, marks the first entry as selected and, 100 ms
 * later, reports that first filter as the initial choice. A tap on a different entry moves the
 * shared selected index, redraws all rows so that only the new one is highlighted, scrolls toward
 * it and reports the filter with isInitial false. Release drops the listener.
 */
package callara.client.android.petstar.ui.media.video.preview.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.filter.FilterManager;
import callara.client.android.petstar.ui.media.video.preview.decoration.HorizontalDecoration;
import callara.client.android.petstar.ui.media.video.preview.model.FilterModel;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.snappyscroller.SnapType;
import callara.client.android.uilibrary.snappyscroller.SnappyLinearLayoutManager;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class VideoFiltersFragment extends PetstarFragment {

    /**
     * Index of the highlighted filter, read by every row when it binds. It is -1 until initData
     * sets it to 0.
     */
    private int mSelectPosition = -1;

    private FiltersRecyclerAdapter mFiltersRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private FiltersFragmentListener mFiltersFragmentListener;

    public static VideoFiltersFragment newInstance() {
        return new VideoFiltersFragment();
    }

    @Override
    @Nullable
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_filters, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        releaseCommonAdapter(mFiltersRecyclerAdapter);
        mFiltersFragmentListener = null;
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.filters_recycler_view);

        SnappyLinearLayoutManager layoutManager = new SnappyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSnapType(SnapType.CENTER);
        layoutManager.setSnapInterpolator(new DecelerateInterpolator());
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.addItemDecoration(new HorizontalDecoration(ScreenUtils.dp2px(getContext(), 12)));
        // With no item animator, the full refresh done on each tap repaints the rows without
        // change animations.
        mRecyclerView.setItemAnimator(null);

        // The adapter starts with no data. initData supplies the list right after this method
        // returns.
        mFiltersRecyclerAdapter = new FiltersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mFiltersRecyclerAdapter);
    }

    private void initData() {
        List<FilterModel> filters = FilterManager.getAllVideoFilter();
        mSelectPosition = 0;
        mFiltersRecyclerAdapter.setData(filters);
        // The initial choice is posted 100 ms later instead of sent at once, so a listener set
        // shortly after view creation still receives it. If none is set by then, the first filter
        // is never reported. filters.get(0) expects at least one filter.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFiltersFragmentListener != null) {
                    mFiltersFragmentListener.onChoiceFilter(filters.get(0), true);
                }
            }
        }, 100);
    }

    /**
     * Rows are anonymous AdapterItems that read and write the fragment's mSelectPosition, so
     * selection lives in the fragment and not in the rows.
     */
    private class FiltersRecyclerAdapter extends CommonRcvAdapter<FilterModel> {

        protected FiltersRecyclerAdapter(List<FilterModel> data) {
            super(data);
        }

        @Override
        public AdapterItem<FilterModel> onCreateItem(int type) {
            return new AdapterItem<FilterModel>() {

                private FrescoImageView icon;
                private TextView name;

                @Override
                public int getLayoutResId() {
                    return R.layout.video_filter_item_view;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon = root.findViewById(R.id.icon);
                    name = root.findViewById(R.id.name);
                }

                @Override
                public void onUpdateViews(FilterModel model, int position) {
                    super.onUpdateViews(model, position);
                    icon.setImageURI(model.getIcon());
                    name.setText(model.getNameByLanguage());

                    // Only the row whose position equals the shared index gets the highlight text
                    // color and the rounded overlay on its icon. Every other row clears the
                    // overlay so that recycled views do not keep a stale highlight.
                    if (mSelectPosition == position) {
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));

                        icon.getHierarchy().setControllerOverlay(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_99f2473d_4));
                    } else {
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                        icon.getHierarchy().setControllerOverlay(null);
                    }
                }

                @Override
                public void onClickItem(FilterModel model, int position) {
                    // Tapping the already selected row does nothing, so the listener is not called
                    // twice for the same filter.
                    if (mSelectPosition != position) {
                        mSelectPosition = position;
                        FiltersRecyclerAdapter.this.notifyDataSetChanged();
                        // The scroll targets the entry after the tapped one, so tapping index 3
                        // scrolls until index 4 is on screen.
                        mRecyclerView.smoothScrollToPosition(position + 1);

                        if (mFiltersFragmentListener != null) {
                            mFiltersFragmentListener.onChoiceFilter(model, false);
                        }
                    }
                }

                @Override
                public void onLongClickItem(FilterModel model, int position) {

                }
            };
        }
    }

    public void setFiltersFragmentListener(FiltersFragmentListener filtersFragmentListener) {
        mFiltersFragmentListener = filtersFragmentListener;
    }

    public interface FiltersFragmentListener {
        /**
         * isInitial is true only for the automatic first pick from initData and false for taps.
         */
        void onChoiceFilter(FilterModel FilterModel, boolean isInitial);
    }
}
