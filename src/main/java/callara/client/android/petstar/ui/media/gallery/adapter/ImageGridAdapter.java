/*
 * Binds gallery media to square grid cells and keeps a separate list of selected items in the
 * order they were chosen. Items are matched by equality, and each selected cell shows its 1-based
 * position in that list. A tap on the mark does not change the selection here but hands the media
 * to the fragment's selectImageFromGrid; mSelected changes only through select, unSelect and
 * setDefaultSelected. A tap on the cell goes to onClickItem, which subclasses supply.
 */
package callara.client.android.petstar.ui.media.gallery.adapter;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import callara.client.android.library.entity.Media;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.gallery.MultiMediaSelectorFragment;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the gallery's pictures and videos. Each cell is square; in multi mode a select mark
 * in its corner toggles the item through the fragment, and a tap on the cell goes to onClickItem.
 */
public abstract class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageHolder> {

    private final FragmentActivity mActivity;
    private final MultiMediaSelectorFragment mFragment;
    private final List<Media> mData = new ArrayList<>();
    private final List<Media> mSelected = new ArrayList<>();
    /**
     * When false, every cell hides its mark; showSelectIndicator rebinds all cells.
     */
    private boolean isShowSelectIndicator = true;
    /**
     * Cell side in pixels, set once; a 1080-pixel-wide screen gives 1080 / 4 = 270, and integer
     * division drops remainders, such as 1 pixel of 1081.
     */
    private final int mItemSize;

    public ImageGridAdapter(FragmentActivity activity, MultiMediaSelectorFragment fragment) {
        mActivity = activity;
        mFragment = fragment;
        // Four columns across the screen.
        mItemSize = activity.getResources().getDisplayMetrics().widthPixels / 4;
    }

    public abstract void onClickItem(Media media);

    public void showSelectIndicator(boolean show) {
        isShowSelectIndicator = show;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; changes made through it are followed by no notify.
     */
    public List<Media> getData() {
        return mData;
    }

    public void addData(List<Media> medias) {
        if (medias != null) {
            // Appends to the end; null leaves the grid unchanged.
            mData.addAll(medias);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Marks exactly the given items as selected; null clears the selection.
     */
    public void setDefaultSelected(ArrayList<Media> selected) {
        mSelected.clear();
        if (selected != null) {
            mSelected.addAll(selected);
        }
        notifyDataSetChanged();
    }

    public void select(Media media) {
        // Duplicates are ignored; a new selection takes the next number, so only its own cell
        // needs rebinding.
        if (media != null && !mSelected.contains(media)) {
            mSelected.add(media);
            notifyItemChanged(mData.indexOf(media));
        }
    }

    public void unSelect(Media media) {
        // Removing an entry moves every later selection down one number: with A, B and C numbered
        // 1, 2 and 3, unselecting A rebinds A, then B and C, which become 1 and 2. Selected items
        // that are not in mData are skipped.
        int index = mSelected.indexOf(media);
        if (media != null && index >= 0) {
            mSelected.remove(index);
            notifyItemChanged(mData.indexOf(media));
            for (int i = index; i < mSelected.size(); i++) {
                int position = mData.indexOf(mSelected.get(i));
                if (position >= 0) {
                    notifyItemChanged(position);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.item_gallery_image_grid, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(mItemSize, mItemSize));
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        final Media media = mData.get(position);
        // The thumbnail is preferred over the full file, and either is decoded at cell size.
        String path = !TextUtils.isEmpty(media.thumb) ? media.thumb : media.path;
        if (!TextUtils.isEmpty(path)) {
            holder.image.setImageURI(Uri.fromFile(new File(path)), mItemSize, mItemSize);
        }
        // Only mime types beginning with video show the duration label.
        boolean isVideo = media.mimeType != null && media.mimeType.startsWith("video");
        holder.duration.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        if (isVideo) {
            holder.duration.setText(PetTimeUtils.getVideoTimeString(media.duration));
        }
        holder.check.setVisibility(isShowSelectIndicator ? View.VISIBLE : View.GONE);
        // A cell's number is its selection index plus one; unselected cells show no number and no
        // mask.
        int index = mSelected.indexOf(media);
        holder.check.setSelected(index >= 0);
        holder.check.setText(index >= 0 ? String.valueOf(index + 1) : "");
        holder.mask.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind, so they hold this position's media rather than
        // the media a recycled holder showed before.
        holder.check.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mFragment.selectImageFromGrid(media, false);
            }
        });
        holder.itemView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(media);
            }
        });
    }

    /**
     * Holds the cell's views so that binding does no lookups.
     */
    static class ImageHolder extends RecyclerView.ViewHolder {
        final FrescoImageView image;
        final View mask;
        final TextView check;
        final TextView duration;

        ImageHolder(View itemView) {
            super(itemView);
            image = (FrescoImageView) itemView.findViewById(R.id.image);
            mask = itemView.findViewById(R.id.mask);
            check = (TextView) itemView.findViewById(R.id.checkmark);
            duration = (TextView) itemView.findViewById(R.id.duration);
        }
    }
}
