/*
 * Shows one header image in an Epoxy list item and hands every decoded bitmap to a subclass
 * through onBitmapUpdate, which decides how to display it. Callers set one of four image sources
 * before binding, and the holder's bindView tries them in a fixed order: bitmap, resource id,
 * file, then URL. A URL is first looked up in the image loader's disk cache. On a miss a download
 * starts, a default picture is reported while it runs, and the downloaded file is decoded
 * afterwards. An optional header height replaces the item view's layout height.
 */
package callara.client.android.petstar.ui.raise.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public abstract class PullZoomModel extends YCEpoxyModelWithHolder<YCEpoxyHolder> {

    private Bitmap mBitmap;
    private File mFile;
    private String mUrl;
    /**
     * Zero means no resource was set, so a resource id of 0 cannot be used as an image.
     */
    private int mResId;
    /**
     * Zero leaves the layout height from the layout file unchanged.
     */
    private int mHeadHeight;

    public PullZoomModel() {
    }

    public PullZoomModel(int headHeight) {
        this.mHeadHeight = headHeight;
    }

    public void setImageResource(int res) {
        this.mResId = res;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;

    }

    public void setImageFile(File file) {
        this.mFile = file;
    }

    public void setImageUrl(String url) {
        this.mUrl = url;
    }

    @Override
    protected YCEpoxyHolder createNewHolder() {
        return new YCEpoxyHolder() {

            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);
                // Only the first source that is set is used, so a bitmap set together with a URL
                // means the URL is ignored. When no source is set, onBitmapUpdate is never called.
                if (mBitmap != null) {
                    bindWithBitmap(mBitmap);
                } else if (mResId != 0) {
                    bindWithResId(itemView.getContext(), mResId);
                } else if (mFile != null) {
                    bindWithFile(mFile);
                } else if (mUrl != null) {
                    bindWithUrl(mUrl);
                }
                if (mHeadHeight != 0) {
                    ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                    lp.height = mHeadHeight;
                    itemView.setLayoutParams(lp);
                }
            }

        };
    }

    @Override
    public void bind(YCEpoxyHolder holder) {
        super.bind(holder);
    }

    private void bindWithUrl(String url) {
        if (mUrl != null) {
            // The disk cache is keyed by the URL itself, so the cached file of an earlier download
            // is reused without a network call.
            final File cacheFile = ImageLoader.getInstance().getDiskCache().get(url);
            if (!FileUtils.checkFile(cacheFile)) {
                PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), url, new Listener<File>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        // The placeholder is reported with isDefault true so the subclass can tell
                        // it apart from the real image that follows in onNext.
                        Bitmap defBitmap = BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.default_pic_m);
                        onBitmapUpdate(defBitmap, true);
                    }

                    @Override
                    public void onNext(Controller controller, File file) {
                        super.onNext(controller, file);
                        // The downloaded file goes through the same decode path as a cache hit.
                        bindWithFile(file);
                    }
                });
            } else {
                bindWithFile(cacheFile);
            }
        }
    }

    /**
     * Decode exceptions are logged and swallowed, so on failure the subclass is not called from
     * here.
     */
    private void bindWithFile(File file) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            onBitmapUpdate(bitmap, false);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("PullZoomModel", new ClientException(e).getDetail());
        }
    }

    private void bindWithResId(Context context, int res) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res);
        onBitmapUpdate(bitmap, false);
    }

    private void bindWithBitmap(Bitmap bitmap) {
        onBitmapUpdate(bitmap, false);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_load_bitmap_layout;
    }

    /**
     * Called with isDefault false for a real image. For an uncached URL it is called twice: first
     * with the placeholder and true, then with the downloaded image.
     */
    public abstract void onBitmapUpdate(Bitmap bitmap, boolean isDefault);

}
