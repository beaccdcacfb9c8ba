package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import dravidor.client.android.R;

/**
 * Album switcher of the photo picker, sliding down over the grid: row 0 is the whole album,
 * row 1 the recent photos, each with a cover and a count, and a check on the one in use. It
 * starts hidden.
 */
public class PhotoGallerySlideView extends LinearLayout {
    private static final int ANIM_DURATION = 200;
    private static final int GALLERY_COUNT = 2;

    private final FrescoImageView[] mIconViews = new FrescoImageView[GALLERY_COUNT];
    private final TextView[] mCountViews = new TextView[GALLERY_COUNT];
    private final ImageView[] mCheckViews = new ImageView[GALLERY_COUNT];

    private OnPhotoGallerySlideListener mOnPhotoGallerySlideListener;
    private boolean mShowing;

    public PhotoGallerySlideView(Context context) {
        super(context);
        initView();
    }

    public PhotoGallerySlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        addGalleryRow(0, PetStringUtil.getString(R.string.picker_gallery_titlebar_all_title));
        addGalleryRow(1, PetStringUtil.getString(R.string.picker_gallery_titlebar_new_title));
        setVisibility(View.GONE);
    }

    private void addGalleryRow(final int index, String title) {
        Context context = getContext();
        int padding = ScreenUtils.dp2px(context, 15);
        int iconSize = ScreenUtils.dp2px(context, 48);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding / 2, padding, padding / 2);

        FrescoImageView iconView = new FrescoImageView(context);
        iconView.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_CROP, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER,
                R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER);
        row.addView(iconView, new LayoutParams(iconSize, iconSize));
        mIconViews[index] = iconView;

        TextView titleView = new TextView(context);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.c464646));
        titleView.setTextSize(15);
        titleView.setText(title);
        titleView.setPadding(padding, 0, 0, 0);
        row.addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView countView = new TextView(context);
        countView.setTextColor(ContextCompat.getColor(context, R.color.c999999));
        countView.setTextSize(13);
        countView.setPadding(padding / 2, 0, 0, 0);
        row.addView(countView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mCountViews[index] = countView;

        ImageView checkView = new ImageView(context);
        checkView.setImageResource(R.drawable.ic_select);
        checkView.setVisibility(View.INVISIBLE);
        row.addView(checkView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mCheckViews[index] = checkView;

        row.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnPhotoGallerySlideListener != null) {
                    mOnPhotoGallerySlideListener.onGalleryClick(index);
                }
            }
        });
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnPhotoGallerySlideListener(OnPhotoGallerySlideListener listener) {
        mOnPhotoGallerySlideListener = listener;
    }

    /**
     * Puts the check on the album in use: 0 the whole album, 1 the recent photos.
     */
    public void setGallerySwitchUI(int index) {
        for (int i = 0; i < GALLERY_COUNT; i++) {
            mCheckViews[i].setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setGalleryCount(int recentCount, int allCount) {
        mCountViews[0].setText(String.valueOf(allCount));
        mCountViews[1].setText(String.valueOf(recentCount));
    }

    /**
     * Covers of the recent photos and of the whole album, as file paths; null shows the
     * placeholder.
     */
    public void setGalleryIconPath(String recentIconPath, String allIconPath) {
        mIconViews[0].setImageURI(toUri(allIconPath));
        mIconViews[1].setImageURI(toUri(recentIconPath));
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        if (mShowing) {
            return;
        }
        mShowing = true;
        setVisibility(View.VISIBLE);
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(ANIM_DURATION);
        startAnimation(animation);
        if (mOnPhotoGallerySlideListener != null) {
            mOnPhotoGallerySlideListener.onShow();
        }
    }

    /**
     * Hides the switcher; only one that is showing tells the listener.
     */
    public void dismiss() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        clearAnimation();
        setVisibility(View.GONE);
        if (mOnPhotoGallerySlideListener != null) {
            mOnPhotoGallerySlideListener.onDismiss();
        }
    }

    private static Uri toUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return Uri.EMPTY;
        }
        return path.contains("://") ? UriUtils.parseUri(path) : UriUtils.newWithFilePath(path);
    }

    public interface OnPhotoGallerySlideListener {
        void onGalleryClick(int index);

        void onShow();

        void onDismiss();
    }
}
