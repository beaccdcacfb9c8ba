/*
 * Builds two fixed rows in a SlideDownListView that switch the photo picker between all photos and
 * recent ones. A row's index is also the album number the listener hears on a tap and the one
 * setGallerySwitchUI checks. Counts and covers are set from outside.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.java.UriUtils;

import dravidor.client.android.R;

/**
 * Album switcher of the photo picker, sliding down over the grid: row 0 is the whole album,
 * row 1 the recent photos, each with a cover and a count, and a check on the one in use.
 */
public class PhotoGallerySlideView extends SlideDownListView {

    /**
     * Filled in the constructor, so both rows exist before any setter can run.
     */
    private final Row[] mRows = new Row[2];
    private OnPhotoGallerySlideListener mOnPhotoGallerySlideListener;

    public PhotoGallerySlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 must be the whole album and index 1 the recent photos, to match the setters
        // below.
        addGalleryRow(0, PetStringUtil.getString(R.string.picker_gallery_titlebar_all_title));
        addGalleryRow(1, PetStringUtil.getString(R.string.picker_gallery_titlebar_new_title));
    }

    private void addGalleryRow(final int index, String title) {
        mRows[index] = addRow(48, false, title, true, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnPhotoGallerySlideListener != null) {
                    // Passes only the row's index, 0 or 1.
                    mOnPhotoGallerySlideListener.onGalleryClick(index);
                }
            }
        });
    }

    public void setOnPhotoGallerySlideListener(OnPhotoGallerySlideListener listener) {
        mOnPhotoGallerySlideListener = listener;
    }

    @Override
    protected OnSlideListener getSlideListener() {
        return mOnPhotoGallerySlideListener;
    }

    /**
     * Puts the check on the album in use: 0 the whole album, 1 the recent photos.
     */
    public void setGallerySwitchUI(int index) {
        for (int i = 0; i < mRows.length; i++) {
            // Any other index, such as -1, clears both checks.
            mRows[i].check.setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setGalleryCount(int recentCount, int allCount) {
        // The arguments come recent first, but row 0 is the whole album, so allCount goes there.
        mRows[0].count.setText(String.valueOf(allCount));
        mRows[1].count.setText(String.valueOf(recentCount));
    }

    /**
     * Covers of the recent photos and of the whole album, as file paths; null shows the
     * placeholder.
     */
    public void setGalleryIconPath(String recentIconPath, String allIconPath) {
        mRows[0].icon.setImageURI(toUri(allIconPath));
        mRows[1].icon.setImageURI(toUri(recentIconPath));
    }

    private static Uri toUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return Uri.EMPTY;
        }
        // A string containing "://" is parsed as a uri. Anything else is taken as a file path.
        // Null or empty gives Uri.EMPTY.
        return path.contains("://") ? UriUtils.parseUri(path) : UriUtils.newWithFilePath(path);
    }

    public interface OnPhotoGallerySlideListener extends OnSlideListener {
        void onGalleryClick(int index);
    }
}
