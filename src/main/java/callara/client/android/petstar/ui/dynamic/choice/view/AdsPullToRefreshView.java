/*
 * Pull-to-refresh view that draws an ad image above its content as the user pulls down. When the
 * pull goes far enough and a bitmap is loaded, the release opens the ad through OnAdsPullListener
 * instead of refreshing. The image comes from ImageLoader's disk cache or is downloaded via
 * PictureController, with a placeholder shown meanwhile. Every scroll triggers a redraw through a
 * wrapped scroll listener, and release() recycles the bitmap.
 */
package callara.client.android.petstar.ui.dynamic.choice.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

/**
 * The drawing and release logic read the inherited mLastPosY as the bottom edge of the pulled-open
 * area.
 */
public class AdsPullToRefreshView extends PullToRefreshView {
    private Bitmap mBitmap;
    private Paint mPaint;
    private Matrix matrix;
    private TextPaint mTextPaint;

    private String mCheckMoreText;
    private float mTextWidth;
    private OnAdsPullListener mPullListener;

    public void setOnAdsPullListener(OnAdsPullListener pullListener) {
        this.mPullListener = pullListener;
    }

    private OnRefreshScrollListener mScrollListener;

    public AdsPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless this flag is cleared, and the image and text are drawn
        // in onDraw.
        setWillNotDraw(false);
        matrix = new Matrix();
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(ScreenUtils.sp2px(getContext(), 11));
        mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.c999999));
        mCheckMoreText = getContext().getString(R.string.release_find_more);
        // Measured once, because the text and paint never change after construction.
        mTextWidth = mTextPaint.measureText(mCheckMoreText, 0, mCheckMoreText.length());
        // This internal listener stays registered on the parent class so every scroll invalidates;
        // callers' listeners are stored and chained from it.
        super.setOnRefreshScrollListener(new OnRefreshScrollListener() {

            @Override
            public void onScrolled(PullToRefreshView pullToRefreshView, int dy) {
                invalidate();
                if (mScrollListener != null) {
                    mScrollListener.onScrolled(pullToRefreshView, dy);
                }
            }
        });
    }

    @Override
    public void setOnRefreshScrollListener(OnRefreshScrollListener scrollListener) {
        this.mScrollListener = scrollListener;
    }

    public void setAdsImageUri(String imageUri) {
        if (imageUri != null) {
            bindWithUrl(imageUri);
        }
    }

    private void bindWithUrl(String imageUri) {
        if (imageUri != null) {
            File localFile = ImageLoader.getInstance().getDiskCache().get(imageUri);
            // When FileUtils.checkFile rejects the cached file, the image is downloaded; otherwise
            // it is decoded straight from the cache.
            if (!FileUtils.checkFile(localFile)) {
                PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), 
                        imageUri, new Listener<File>() {

                            @Override
                            public void onStart(Controller controller) {
                                super.onStart(controller);
                                // The placeholder is used only when nothing is shown yet, so an
                                // earlier ad image stays up during a re-download.
                                if (mBitmap == null) {
                                    updateBitmap(BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.default_pic_m));
                                }
                            }

                            @Override
                            public void onNext(Controller controller, File file) {
                                super.onNext(controller, file);
                                bindWithFile(file);
                            }
                });
            } else {
                bindWithFile(localFile);
            }
        }
    }

    @Override
    protected void onRelease(boolean loadingMore) {
        // The ad opens only if the pull reaches 40% of the width and a live bitmap exists.
        // Example: width 1080 needs mLastPosY >= 432. The view then scrolls back without
        // refreshing.
        if (mLastPosY >= getWidth() * 0.4f && mBitmap != null && !mBitmap.isRecycled()) {
            if (mPullListener != null) {
                mPullListener.onPullToCheckAds();
            }

            tryScrollBackToTopAbortRefresh();
        } else {
            super.onRelease(loadingMore);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap != null && !mBitmap.isRecycled()) {
            if (mPaint == null) {
                mPaint = new Paint();
            }

            // Scales the bitmap to the full view width and places its bottom at the pull edge.
            // Example: view 1080 wide, bitmap 540x400 gives scale 2, height 800, drawn from y =
            // mLastPosY - 800.
            float scale = getWidth() * 1.0f / mBitmap.getWidth();
            float scaleHeight = mBitmap.getHeight() * scale;
            matrix.reset();
            matrix.setScale(scale, scale);
            canvas.save();
            canvas.translate(0, mLastPosY - scaleHeight);
            canvas.drawBitmap(mBitmap, matrix, mPaint);
            canvas.restore();
            float alpha = computeAlpha();
            // Cross-fade: the normal refresh header fades out as the hint text fades in.
            getHeaderView().setAlpha(1 - alpha);
            mTextPaint.setAlpha((int) (255 * alpha));
            // Centred horizontally, with its baseline 32dp above the pull edge.
            canvas.drawText(mCheckMoreText, (getWidth() - mTextWidth)/ 2, mLastPosY - ScreenUtils.dp2px(getContext(), 32), mTextPaint);
        }
    }

    /**
     * Ramps linearly from 0 at 30% of the width to 1 at 40%. Example: width 1000, pos 350 gives
     * (350-300)/100 = 0.5. Full opacity is reached where onRelease starts opening the ad.
     */
    private float computeAlpha() {
        float begin = getWidth() * 0.3f;
        float end = getWidth() * 0.4f;

        if (mLastPosY < begin) {
            return 0;
        } else if (mLastPosY > end) {
            return 1;
        }

        return (mLastPosY - begin) / (end - begin);
    }

    /**
     * After this, onDraw and onRelease behave as if no ad image was set.
     */
    public void release() {
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    private void bindWithFile(File file) {
        try {
            // decodeFile returns null when it cannot decode, and updateBitmap then clears the
            // current image.
            updateBitmap(BitmapFactory.decodeFile(file.getPath()));
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("PullZoomModel", new ClientException(e).getDetail());
        }
    }

    private void updateBitmap(Bitmap bitmap) {
        // The old bitmap is recycled unless it is the very object being set again.
        if (mBitmap != null && !mBitmap.isRecycled() && !mBitmap.equals(bitmap)) {
            mBitmap.recycle();
        }
        this.mBitmap = bitmap;
        invalidate();
    }

    public interface OnAdsPullListener {
        void onPullToCheckAds();
    }
}
