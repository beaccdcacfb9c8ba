/*
 * Base for Epoxy models bound to a YCEpoxyHolder. On each bind it stores the holder and attaches
 * fixed click and long-click listeners to the item view, which forward to whatever listener the
 * model holds when the event fires. Subclasses can register image URLs with addReleaseImageUrl,
 * and release() evicts those URLs from the login account's image memory cache.
 */
package callara.client.android.uilibrary.epoxy;

import android.view.View;

import com.airbnb.epoxy.EpoxyModelWithHolder;

import callara.client.android.library.account.AccountManager;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public abstract class YCEpoxyModelWithHolder<T extends YCEpoxyHolder> extends EpoxyModelWithHolder<T> {

    private T mHolder;

    private View.OnLongClickListener mLongClickListener;

    private OnClickListener mListener;

    /**
     * Installed on every bind and reads mListener at click time, so setOnItemClickListener takes
     * effect even after binding; clicks do nothing while it is null.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View view) {
            if (mListener != null) {
                mListener.onSafeClick(view);
            }
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Consumes the long press only when a listener is set. The listener's own return value
            // is ignored, so a set listener always yields true.
            boolean result = false;
            if (mLongClickListener != null) {
                mLongClickListener.onLongClick(v);
                result = true;
            }
            return result;
        }
    };

    public T getHolder(){
        return mHolder;
    }

    @Override
    public void bind(T holder) {
        super.bind(holder);
        mHolder = holder;
        mHolder.setItemOnClickListener(onClickListener);
        mHolder.setItemOnLongClickListener(onLongClickListener);
    }

    @Override
    public void bind(T holder, List<Object> payloads) {
        // Payload rebinds refresh the stored holder and reattach the forwarding listeners without
        // calling the base bind.
        mHolder = holder;
        mHolder.setItemOnClickListener(onClickListener);
        mHolder.setItemOnLongClickListener(onLongClickListener);
    }

    @Override
    public void unbind(T holder) {
        super.unbind(holder);
    }

    /**
     * 长按点击事件
     * @param longClickListener
     */
    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    /**
     * 点击事件
     * @param onClickListener
     */
    public void setOnItemClickListener(OnClickListener onClickListener) {
        mListener = onClickListener;
    }

    private TreeSet<String> mUrlSet;

    /**
     * 将url添加到清理队列里, 当release() 会将所有集合里的url 从内存里清理掉
     * @param url
     */
    protected void addReleaseImageUrl(String url) {
        // Created on first use. As a TreeSet it drops duplicate URLs and, with natural ordering,
        // rejects null with NullPointerException.
        if (mUrlSet == null) {
            mUrlSet = new TreeSet<>();
        }
        mUrlSet.add(url);
    }

    /**
     * 释放占用内存，将集合里的url从图片内存缓存中清理掉
     */
    public void release() {
        if (mUrlSet != null && !mUrlSet.isEmpty()) {
            List<String> urls = new ArrayList<>(mUrlSet);
            if (!urls.isEmpty()) {
                for (String url : urls) {
                    if (!StringUtils.isEmpty(url)) {
                        AccountManager.getInstance().getLoginAccount().getImageCacheManager().getFrescoCacheManager().evictFromMemoryCache(url);
                    }
                }
            }
            // Empty or null URLs were skipped above. Clearing and nulling the set makes a repeat
            // call do nothing until new URLs are added.
            mUrlSet.clear();
            mUrlSet = null;
        }
    }
}
