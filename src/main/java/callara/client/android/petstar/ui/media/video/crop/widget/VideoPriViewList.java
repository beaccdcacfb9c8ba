/*
 * Builds a horizontal strip of video thumbnails for a crop screen, with a blank spacer item at
 * each end and one image per sampled time point. loadData derives how many previews fit on one
 * screen, the total preview count (which may be fractional), each preview's width and the time
 * points to sample; it then clears cached thumbnails and requests new ones. Each finished
 * thumbnail refreshes the matching adapter items, and onBindViewHolder reads the thumbnail file
 * for that position. The constructor must run first, and loadData must run before the list lays
 * out items. release cancels the current request, and getScrollOffset turns the visible items into
 * a pixel offset.
 */
package callara.client.android.petstar.ui.media.video.crop.widget;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.VideoController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoPriViewList {

    private RecyclerView mRecyclerView;

    private SampleBitmapAdapter mSampleBitmapAdapter;

    /**
     * 预览总个数（向上取整）
     */
    private int mPreviewCount;

    /**
     * 预览总个数，包含末尾不足一个的小数部分
     */
    private float mPreviewCountFloat;

    /**
     * 预览图的宽度
     */
    private float mPreviewWidth;

    /**
     * 视频播放的时间集合
     */
    private List<Integer> mPreviewFrames;

    /**
     * 视频路径
     */
    private String mVideoPath;

    /**
     * 头部预览宽度
     */
    private int mHeaderWith;

    private ControllerUtils mControllerUtils;
    /**
     * Holds the clear request first, then the thumbnail request started from its completion, so
     * release cancels whichever one is current.
     */
    private Controller mLoadThumbController;

    public VideoPriViewList(RecyclerView recyclerView){
        mRecyclerView = recyclerView;
        Context mContext = recyclerView.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL,false));
        mRecyclerView.setHorizontalScrollBarEnabled(false);
        mSampleBitmapAdapter = new SampleBitmapAdapter(mContext);
        mRecyclerView.setAdapter(mSampleBitmapAdapter);
        // Spacer width is one cursor drawable plus a 12dp margin, matching the space
        // calculatePreviewWidth subtracts from each side.
        mHeaderWith = ScreenUtils.dp2px(recyclerView.getContext(),12.0F) + CropView._drawableWidth;
    }

    /**
     *
     * @param previewCount  一屏幕显示的预览个数
     * @param videoDuration 视屏的秒速
     * @return 预览图的总数（可含小数部分）
     */
    private float calculatePreviewCountFloat(int previewCount , int videoDuration){
        // Videos under 60 fill exactly one screen; longer ones scale by duration, e.g. 9 per
        // screen and 90 gives 13.5 previews.
        return videoDuration < 60 ? previewCount : (videoDuration * previewCount / 60.0F);
    }

    /**
     *
     * @param previewCount 一屏幕显示的预览个数
     * @return 预览图的宽度，不包含左右两边的游标的宽度
     */
    private int calculatePreviewWidth(Context context, int previewCount){
        // Integer division drops the remainder, so the previews together can be a few pixels
        // narrower than the space between the cursors.
        int width = ScreenUtils.getScreenWidth(context) - CropView._drawableWidth * 2 - ScreenUtils.dp2px(context,12.0F) * 2;
        return width / previewCount  ;
    }

    /**
     * 按照当前视频的总时间和总数，来均分计算每个视频demo在哪个时间的视频帧
     * @param duration  视频总时长，单位s
     * @param previewCountFloat 预览图的总个数
     */
    private List<Integer> getPreviewMills(int duration , float previewCountFloat){
        List<Integer> integerList = new ArrayList<>();
        // Yields evenly spaced times plus the end time, so the list size equals
        // ceil(previewCountFloat); e.g. 90 and 13.5 gives 6, 13, …, 86, 90, which is 14 entries.
        for(int i = 1;i < previewCountFloat;i ++){
            if(i < previewCountFloat){
                integerList.add((int) (i  * duration / previewCountFloat));
            }
        }
        // The last entry is always the full duration, covering the partial preview when the count
        // is fractional.
        integerList.add(duration);
        return integerList;
    }

    /**
     * 为了去掉在预览个数超过视频秒数的情况
     * @param list 视频帧集合
     * @return 视频帧集合(去掉重复的视频帧)
     */
    private List<Integer> getDistinctList(List<Integer> list){
        // Short videos with more previews than time units repeat values, e.g. 5 over 9 gives
        // 0,1,1,2,2,…, so each time is requested once while the adapter keeps the full list.
        List<Integer> distinctList = new ArrayList<>();
        for(Integer integer : list){
            if(!distinctList.contains(integer))
                distinctList.add(integer);
        }
        return distinctList;
    }

    public void loadData(final BaseActivity activity, final String videoPath, int videoDuration){
        //一屏能显示的预览图个数
        int previewCount = ScreenUtils.getScreenWidth(activity) / ScreenUtils.dp2px(activity,40.0F);
        //视频总预览图个数
        mPreviewCountFloat = calculatePreviewCountFloat(previewCount,videoDuration);
        // Rounds up so a fractional tail still gets its own, narrower item.
        mPreviewCount = (int)Math.ceil(mPreviewCountFloat);
        //视频每个预览图的宽度
        mPreviewWidth = calculatePreviewWidth(activity, previewCount);
        //视频预览帧
        mPreviewFrames = getPreviewMills(videoDuration, mPreviewCountFloat);
        mVideoPath = videoPath;

        if(mControllerUtils == null){
            mControllerUtils = new ControllerUtils();
        }

        // Cached thumbnails are cleared before new ones are requested, and the second request only
        // starts once the clear completes.
        mControllerUtils.registController(mLoadThumbController = VideoController.getInstance().clearAllVideoThumbs(activity.getLoginAccount(), new Listener<Boolean>() {

            @Override
            public void onComplete(Controller controller) {
                mLoadThumbController = VideoController.getInstance().getVideoThumbs(activity.getLoginAccount(), videoPath, getDistinctList(mPreviewFrames), new Listener<Integer>() {
                    @Override
                    public void onNext(Controller controller, Integer integer) {
                        // Every position sharing the returned time is refreshed, because
                        // duplicates were collapsed only in the request.
                        for(int i = 0;i < mPreviewFrames.size() ; i ++){
                            int sec = mPreviewFrames.get(i);
                            if(sec == integer){
                                // Adds 1 to skip the leading spacer item.
                                mSampleBitmapAdapter.notifyItemChanged(i + 1);
                            }
                        }
                    }
                });
            }
        }));
    }

    private static class EmptyHolder extends RecyclerView.ViewHolder{

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    private static class SampleBitmapAdapterViewHolder extends RecyclerView.ViewHolder{

        private FrescoImageView imageView;

        public SampleBitmapAdapterViewHolder(View itemView) {
            super(itemView);
            imageView = (FrescoImageView)itemView;
        }
    }

    private class SampleBitmapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private Context mContext;

        public SampleBitmapAdapter(Context context){
            this.mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Type 1 is the white spacer at either end, as wide as the cursor area and as tall as
            // a preview.
            if(viewType == 1){
                View view = new View(parent.getContext());
                view.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
                view.setLayoutParams(new RecyclerView.LayoutParams(mHeaderWith, CropView._drawableHeight));

                viewHolder = new EmptyHolder(view);
            } else {
                FrescoImageView imageView = new FrescoImageView(mContext);
                imageView.setLayoutParams(new RecyclerView.LayoutParams((int)mPreviewWidth, CropView._drawableHeight));

                if(viewType == 3){
                    //视频最后一帧预览，需要变换尺寸
                    imageView.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_CROP);
                    // Keeps only the fractional part of the width, e.g. 13.5 of 14 items gives
                    // half of mPreviewWidth; center crop fills that narrower cell.
                    imageView.setLayoutParams(new RecyclerView.LayoutParams((int)(mPreviewWidth * (mPreviewCountFloat + 1 - mPreviewCount)), CropView._drawableHeight));
                }

                viewHolder = new SampleBitmapAdapterViewHolder(imageView);
            }

            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            int type = 2;
            // The first and last positions are spacers; with a fractional count the item just
            // before the trailing spacer is the partial preview.
            if(position == 0 || position == getItemCount() - 1){
                type = 1;
            }
            else if(!checkLastFrame() && position == getItemCount() - 2){
                type = 3;
            }
            return type;
        }

        private boolean checkLastFrame(){
            // True when the preview count has no fractional part, in which case no partial item is
            // used.
            return mPreviewCountFloat - mPreviewCount == 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof SampleBitmapAdapterViewHolder){
                SampleBitmapAdapterViewHolder smHolder = (SampleBitmapAdapterViewHolder) holder;
                // Subtracts 1 to undo the leading spacer, so adapter position p shows
                // mPreviewFrames[p-1].
                File thumbFIle = VideoController.getInstance().getVideoThumb(AccountManager.getInstance().getLoginAccount(), mVideoPath, mPreviewFrames.get(position - 1));
                if(thumbFIle != null && thumbFIle.exists()){
                    smHolder.imageView.setImageURI(Uri.fromFile(thumbFIle));
                }else {
                    // Binding an empty URI clears a recycled view when its thumbnail is not ready
                    // yet; onNext rebinds the item later.
                    smHolder.imageView.setImageURI(Uri.EMPTY);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One item per preview plus the two spacers.
            return mPreviewCount + 2;
        }
    }

    public void release(){
        if(mLoadThumbController != null){
            mLoadThumbController.cancelController();
        }
        if(mControllerUtils != null){
            mControllerUtils.clearAllControllerListener();
            // Nulling the helper makes the next loadData create a fresh one.
            mControllerUtils = null;
        }
    }

    public int getScrollOffset(){
        int s = 0;

        if(mRecyclerView.getChildCount() > 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            View childView = layoutManager.findViewByPosition(firstPosition);

            // When the leading spacer is fully visible, the offset is just how far it has moved
            // left.
            if (firstPosition == 0) {
                s = -childView.getLeft();
            } else {
                // Adds the spacer width and full preview widths up to that item, then subtracts
                // its on-screen left; e.g. header 60, width 80, position 3, left 10 gives 210.
                s = mHeaderWith + childView.getWidth() * (firstPosition - 1) - childView.getLeft();
            }
        }
        return s;
    }
}
