/*
 * Shows one FaceSourceBean's maps list in a four-column grid of image cells and reports a tapped
 * face, together with its package, to an OnMapFaceListener. Each cell prefers a local file that
 * exists on disk and falls back to the image URL. The width and height given to the constructor or
 * to setSize decide the cell height and padding, and setSize redraws the grid so new sizes take
 * effect.
 */
package callara.client.android.petstar.ui.face.map;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.io.File;

/**
 * A page of the face panel for one sticker package: a grid of its faces. Local files are shown
 * when the package is downloaded, otherwise the online image.
 */
public class MapFacePageView extends FrameLayout {

    private static final int COLUMNS = 4;

    private final FaceSourceBean mFaceSourceBean;
    private final GridView mGridView;
    private final MapFaceAdapter mAdapter;
    private OnMapFaceListener mListener;
    private int mWidth;
    private int mHeight;

    public interface OnMapFaceListener {
        void onMapFaceClicked(FaceSourceBean faceSourceBean, FaceChildBean face);
    }

    public MapFacePageView(Context context, FaceSourceBean faceSourceBean, int width, int height) {
        super(context);
        mFaceSourceBean = faceSourceBean;
        mGridView = new GridView(context);
        mGridView.setNumColumns(COLUMNS);
        mAdapter = new MapFaceAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps only reach cells the adapter produced, so the position is always within the
                // maps list that getItem reads.
                FaceChildBean face = (FaceChildBean) mAdapter.getItem(position);
                // Taps that arrive before a listener is set are ignored.
                if (mListener != null && face != null) {
                    mListener.onMapFaceClicked(mFaceSourceBean, face);
                }
            }
        });
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The size is stored before the grid first draws its cells.
        setSize(width, height);
    }

    public void setOnMapFaceListener(OnMapFaceListener listener) {
        mListener = listener;
    }

    /**
     * Cells are sized so that two rows fill the given height.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // notifyDataSetChanged makes the grid call getView again, which reads the new mWidth and
        // mHeight.
        mAdapter.notifyDataSetChanged();
    }

    private static Uri getFaceUri(FaceChildBean face) {
        // icon_path is used only when it is not empty; an empty icon_path falls back to
        // image_path.
        String localPath = !TextUtils.isEmpty(face.icon_path) ? face.icon_path : face.image_path;
        // A path that is set but whose file is missing falls through to the online image.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            return Uri.fromFile(new File(localPath));
        }
        // Returns null when there is neither a local file nor an image URL; getView then skips
        // setImageURI.
        return TextUtils.isEmpty(face.image) ? null : Uri.parse(face.image);
    }

    private class MapFaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null package or a null maps list gives an empty grid instead of an exception.
            return mFaceSourceBean == null || mFaceSourceBean.maps == null ? 0 : mFaceSourceBean.maps.size();
        }

        @Override
        public Object getItem(int position) {
            return mFaceSourceBean.maps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled. Layout params and padding are set on every call, so a size
            // change also reaches reused cells.
            FrescoImageView imageView = (FrescoImageView) convertView;
            if (imageView == null) {
                imageView = new FrescoImageView(parent.getContext());
            }
            // For example, a height of 400 gives cells 200 tall, which is two rows. A height of 0
            // or less falls back to WRAP_CONTENT.
            int cellHeight = mHeight > 0 ? mHeight / 2 : ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(new AdapterView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
            // For example, a width of 720 gives 720 / 4 / 8 = 22 px of padding on each side, by
            // integer division; a width of 0 gives none.
            int padding = mWidth > 0 ? mWidth / COLUMNS / 8 : 0;
            imageView.setPadding(padding, padding, padding, padding);
            Uri uri = getFaceUri((FaceChildBean) getItem(position));
            if (uri != null) {
                imageView.setImageURI(uri);
            }
            return imageView;
        }
    }
}
