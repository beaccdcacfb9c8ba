/*
 * Binds a theme bean into a list row showing its cover, name, a tag, a price or status line, file
 * size, download progress and a selection icon, with each view's visibility chosen by the theme's
 * state. Taps on the cover, the size text and the selection icon all go through one listener to
 * three abstract callbacks. A subclass supplies those callbacks, along with the logged-in account
 * used to tell whether the theme is in use. Row-level clicks are left empty, so only those three
 * child views react.
 */
package callara.client.android.petstar.ui.setting.adapteritem;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.MidLineTextView;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class ThemeItem extends AdapterItem<ThemeBean> {
    public TextView mTvThemeName, mTvTag;
    public FrescoImageView mImgTheme;
    public ProgressBar mDownloadProgress;
    public ImageView mImgThemeSelStatus;
    public TextView mTvCost, mTvSize;
    public MidLineTextView mTvOutdatedCost;

    @Override
    public int getLayoutResId() {
        return R.layout.item_theme;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvThemeName = (TextView) root.findViewById(R.id.tv_theme_name);
        mTvTag = (TextView) root.findViewById(R.id.tv_tag);
        mImgTheme = (FrescoImageView) root.findViewById(R.id.img_theme);
        mTvCost = (TextView) root.findViewById(R.id.tv_cost);
        mTvSize = (TextView) root.findViewById(R.id.tv_theme_size);
        mDownloadProgress = (ProgressBar) root.findViewById(R.id.download_progress);
        mImgThemeSelStatus = (ImageView) root.findViewById(R.id.sel_theme);
        mImgThemeSelStatus.setOnClickListener(mOnClickListener);
        mTvSize.setOnClickListener(mOnClickListener);
        mImgTheme.setOnClickListener(mOnClickListener);
        mTvOutdatedCost = (MidLineTextView) root.findViewById(R.id.tv_outdated);
        // The old-price view gets its strike line colour once at bind time; onUpdateViews only
        // toggles it and sets its text.
        mTvOutdatedCost.setLineColor(ContextCompat.getColor(BaseApplication.app,R.color.cccccc));
    }

    @Override
    public void onUpdateViews(final ThemeBean model, int position) {
        super.onUpdateViews(model, position);
        mImgTheme.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model.coverImage)));
        mTvThemeName.setText(model.themeName);
        // Views are reset or set in every branch because rows are reused; the struck-through price
        // is hidden first, and only the discount and limited-free branches show it again.
        mTvOutdatedCost.setVisibility(View.GONE);

        // Tag precedence is free activity, then hot, then new, so a theme that is both hot and new
        // shows only the hot tag.
        if(model.activityType == 2) {
            mTvTag.setVisibility(View.VISIBLE);
            mTvTag.setText(BaseApplication.app.getString(R.string.free));
        } else if(model.isHot == 1) {
            mTvTag.setVisibility(View.VISIBLE);
            mTvTag.setText(BaseApplication.app.getString(R.string.hot));
        } else if(model.isNew == 1) {
            mTvTag.setVisibility(View.VISIBLE);
            mTvTag.setText(BaseApplication.app.getString(R.string.tag_new));
        } else {
            mTvTag.setVisibility(View.GONE);
        }

        // Status precedence is: theme in use, then default theme, then bought and downloaded
        // (status 1 with downloadStatus 3), then downloading (downloadStatus 1). Anything else is
        // a purchasable or bought-but-not-downloaded row that shows the size to tap for download.
        if (SkinManager.getInstance().isCurrTheme(getLoginAccount(),model)) {
            setTvCost(BaseApplication.app.getString(R.string.using), null, R.color.c999999);
            mImgThemeSelStatus.setVisibility(View.VISIBLE);
            mImgThemeSelStatus.setImageResource(R.drawable.ic_select);
            mTvSize.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.GONE);
        } else if (model.isDefault == 1) {
            setTvCost("", null, R.color.c999999);
            mImgThemeSelStatus.setVisibility(View.VISIBLE);
            mImgThemeSelStatus.setImageResource(R.drawable.ic_unselect);
            mTvSize.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.GONE);
        } else {
            if (model.status == 1 && model.downloadStatus == 3) {
                setTvCost(BaseApplication.app.getString(R.string.downloaded), null, R.color.c999999);
                mImgThemeSelStatus.setVisibility(View.VISIBLE);
                mImgThemeSelStatus.setImageResource(R.drawable.ic_unselect);
                mTvSize.setVisibility(View.GONE);
                mDownloadProgress.setVisibility(View.GONE);
            } else if (model.downloadStatus == 1) {
                setTvCost(BaseApplication.app.getString(R.string.downloading), null, R.color.c999999);
                mTvSize.setVisibility(View.GONE);
                // While downloading, the selection icon is hidden, so the theme can't be chosen
                // until the download finishes; progress comes straight from downloadProgress.
                mImgThemeSelStatus.setVisibility(View.GONE);
                mDownloadProgress.setVisibility(View.VISIBLE);
                mDownloadProgress.setProgress(model.downloadProgress);
            } else {
                if (model.status == 1) {
                    setTvCost(BaseApplication.app.getString(R.string.bought), null, R.color.c999999);
                } else if (model.consumeType == 1) {
                    setTvCost(BaseApplication.app.getString(R.string.pet_text_1006), null, R.color.ffb321);
                } else if (model.activityType == 1) {
                    setTvCost(String.valueOf(model.discountCount), ContextCompat.getDrawable(BaseApplication.app,R.drawable.icon_god), R.color.ffb321);
                    mTvOutdatedCost.setVisibility(View.VISIBLE);
                    mTvOutdatedCost.setText(String.valueOf(model.consumeCount));
                } else if(model.activityType == 2){
                    setTvCost(BaseApplication.app.getString(R.string.limit_free), null, R.color.f2473d);
                    mTvOutdatedCost.setVisibility(View.VISIBLE);
                    mTvOutdatedCost.setText(String.valueOf(model.consumeCount));
                }else {
                    setTvCost(String.valueOf(model.consumeCount), ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_god), R.color.ffb321);
                }
                mTvSize.setVisibility(View.VISIBLE);
                mTvSize.setText(FileUtils.byteCountToDisplaySize(model.size));
                mImgThemeSelStatus.setVisibility(View.GONE);
                mDownloadProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets text, colour and leading icon together; passing null clears an icon left over from a
     * previous bind of a reused row.
     */
    private void setTvCost(String text, Drawable drawable, int color) {
        mTvCost.setText(text);
        mTvCost.setTextColor(ContextCompat.getColor(BaseApplication.app,color));
        mTvCost.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void onClickItem(ThemeBean model, int position) {

    }

    @Override
    public void onLongClickItem(ThemeBean model, int position) {

    }

    /**
     * One listener serves all three views and dispatches on view id. It reads the inherited model
     * field when clicked, not a value captured at bind time.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.tv_theme_size) {
                onClickDownloadTheme(model);
            } else if (v.getId() == R.id.img_theme) {
                onClickImageTheme(model);
            } else if (v.getId() == R.id.sel_theme) {
                onClickChangeTheme(model);
            }
        }
    };

    /**
     * Called from the selection icon, which is visible only for the current, default or downloaded
     * theme.
     */
    public abstract void onClickChangeTheme(ThemeBean model);

    /**
     * Called from the size text, which is visible only when the theme is not in use, not default,
     * not downloaded and not downloading.
     */
    public abstract void onClickDownloadTheme(ThemeBean model);

    public abstract void onClickImageTheme(ThemeBean model);

    public abstract Account getLoginAccount();
}
