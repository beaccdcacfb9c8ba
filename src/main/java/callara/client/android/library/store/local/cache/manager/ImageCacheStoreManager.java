/*
 * Clears decoded-image memory caches for two image libraries. Each helper first checks that its
 * library was set up before calling it, so callers may clear caches at any time, including early
 * in start-up.
 */
package callara.client.android.library.store.local.cache.manager;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.library.account.Account;
import callara.client.android.utils.LogUtils;

/**
 * The decoded-image memory caches of the two image loaders the app uses (Fresco and
 * Universal Image Loader). A loader that was never set up has nothing to clear.
 */
public class ImageCacheStoreManager {
    private static final String TAG = "ImageCacheStoreManager";

    private final Account mAccount;
    private final FrescoCacheManager mFrescoCacheManager = new FrescoCacheManager();
    private final ImageLoaderCacheManager mImageLoaderCacheManager = new ImageLoaderCacheManager();

    public ImageCacheStoreManager(Account account) {
        mAccount = account;
    }

    public FrescoCacheManager getFrescoCacheManager() {
        return mFrescoCacheManager;
    }

    public ImageLoaderCacheManager getImageLoaderCacheManager() {
        return mImageLoaderCacheManager;
    }

    public static class FrescoCacheManager {

        public void evictFromMemoryCache(String url) {
            // A null URL or a Fresco that was not initialized makes this a no-op; Uri.parse is
            // never given null.
            if (url == null || !Fresco.hasBeenInitialized()) {
                return;
            }
            // Pipeline errors are logged and dropped, so eviction never throws to the caller.
            try {
                Fresco.getImagePipeline().evictFromMemoryCache(Uri.parse(url));
            } catch (Exception e) {
                LogUtils.e(TAG, "evictFromMemoryCache", e);
            }
        }

        public void clearAllMemoryCache() {
            if (!Fresco.hasBeenInitialized()) {
                return;
            }
            try {
                // Only the memory caches are cleared; the pipeline's disk cache is left as it is.
                Fresco.getImagePipeline().clearMemoryCaches();
            } catch (Exception e) {
                LogUtils.e(TAG, "clearAllMemoryCache", e);
            }
        }
    }

    public static class ImageLoaderCacheManager {

        public void clearAllMemoryCache() {
            // getInstance returns the singleton even before it is configured, so it must be
            // checked before use.
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Clearing a loader that was never configured is skipped rather than attempted.
            if (imageLoader.isInited()) {
                imageLoader.clearMemoryCache();
            }
        }
    }
}
