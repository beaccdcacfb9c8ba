/*
 * Describes a full-width placeholder item that shows one of three panels, chosen by a status code:
 * a loading panel with an animated image, a load-failed panel with a button, or an empty panel
 * with an optional button. Callers pick a panel with one of the setup methods and may fix pixel
 * dimensions with reSize. bind then applies that state to the views LoadingHolder finds once.
 * Clicks on the fail and empty buttons go through listener fields to two protected no-op hooks
 * that a subclass can override. Status values other than 0, 1 and 2, including the initial -1,
 * hide all panels.
 */
package callara.client.android.petstar.ui.users.adaptermodel;

import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.FrescoUtils;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;

public class LoadingModel extends YCEpoxyModelWithHolder<LoadingModel.LoadingHolder>{
    
    private String title;
    private String button;
    
    /**
     * Starts at -1 so all panels stay hidden until a setup method picks 0 for loading, 1 for
     * failed or 2 for empty.
     */
    private int status = -1;

    private boolean fullParent;

    /**
     * When both dimensions are zero there is no fixed size, and bind chooses the height itself.
     */
    private int reSizeWidth;

    private int reSizeHeight;
    
    /**
     * Created once per model, so every bind attaches the same listener instance; it only forwards
     * the click to the overridable hook.
     */
    private OnClickListener mOnClickLoadEmptyListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            onClickLoadEmptyItem();
        }
    };

    private OnClickListener mOnClickLoadFailListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            onClickLoadFailItem();
        }
    };
    
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    /**
     * Values are raw pixels written straight into the layout params, not dp. Once either one is
     * non-zero, both replace the width and height that bind would otherwise choose.
     */
    public void reSize(int reSizeWidth, int reSizeHeight) {
        this.reSizeWidth = reSizeWidth;
        this.reSizeHeight = reSizeHeight;
    }

    @Override
    protected LoadingModel.LoadingHolder createNewHolder() {
        return new LoadingHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.loading_model_view;
    }

    @Override
    public void bind(LoadingModel.LoadingHolder holder) {
        if (status == 0) {
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.loadFailLayout.setVisibility(View.GONE);
            holder.loadEmptyLayout.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(title)) {
                holder.loadingTitle.setText(title);
            } else {
                holder.loadingTitle.setText(PetStringUtil.getString(R.string.loading));
            }

            // The aspect ratio is set before the image URI is given. The gif is read from the
            // app's assets on every bind in the loading state.
            holder.loadingGif.setAspectRatio(0.846F);
            Uri uri = FrescoUtils.getUriFromAsset(holder.loadingGif.getContext(), "loading.gif");
            holder.loadingGif.setGifImageURI(uri);
        } else if (status == 1) {
            holder.loadingLayout.setVisibility(View.GONE);
            holder.loadFailLayout.setVisibility(View.VISIBLE);
            holder.loadEmptyLayout.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(title)) {
                holder.loadFailTitle.setText(title);
            } else {
                holder.loadFailTitle.setText(PetStringUtil.getString(R.string.load_fail));
            }

            // The fail button is always wired, and its label falls back to a string resource when
            // no button text was given.
            holder.loadFailButton.setOnClickListener(mOnClickLoadFailListener);
            if (!TextUtils.isEmpty(button)) {
                holder.loadFailButton.setText(button);
            } else {
                holder.loadFailButton.setText(PetStringUtil.getString(R.string.pet_text_548));
            }


        } else if (status == 2) {
            holder.loadingLayout.setVisibility(View.GONE);
            holder.loadFailLayout.setVisibility(View.GONE);
            holder.loadEmptyLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(title)) {
                holder.loadEmptyTitle.setText(title);
            } else {
                // Unlike the other states, an empty title shows blank text rather than a default
                // string.
                holder.loadEmptyTitle.setText("");
            }

            // The empty button is shown and wired only when button text was supplied; otherwise
            // bind leaves its visibility and label untouched.
            if (!TextUtils.isEmpty(button)) {
                holder.loadEmptyButton.setVisibility(View.VISIBLE);
                holder.loadEmptyButton.setOnClickListener(mOnClickLoadEmptyListener);
                holder.loadEmptyButton.setText(button);
            }
        } else {
            holder.loadingLayout.setVisibility(View.GONE);
            holder.loadFailLayout.setVisibility(View.GONE);
            holder.loadEmptyLayout.setVisibility(View.GONE);
        }

        // Height is reset on each bind because holders are reused. With no reSize, the height is
        // MATCH_PARENT when fullParent is set, which each setup method here does; otherwise it is
        // 64 dp scaled by density, so 64 * 3.0 gives 192 px. After reSize(720, 400) the item is
        // exactly 720 by 400 px.
        ViewGroup.LayoutParams layoutParams = holder.layout.getLayoutParams();
        if (layoutParams != null) {
            if (reSizeWidth == 0 && reSizeHeight == 0) {
                if (fullParent) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (status == 4) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams.height = (int) (64 * holder.layout.getResources().getDisplayMetrics().density);
                }
            } else {
                layoutParams.width = reSizeWidth;
                layoutParams.height = reSizeHeight;
            }
            holder.layout.setLayoutParams(layoutParams);
        }
    }
    
    @Override
    public void unbind(LoadingModel.LoadingHolder holder) {
    }
    
    /**
     * Every setup method sets fullParent, status, title and button together, so nothing from a
     * previous state leaks into the next bind. A null or empty title picks the default text for
     * that state.
     */
    public void setupLoading(String title) {
        this.fullParent = true;
        this.status = 0;
        this.title = title;
        this.button = null;
    }

    public void setupLoading() {
        this.fullParent = true;
        this.status = 0;
        this.title = null;
        this.button = null;
    }

    public void setupLoadFail(String title, String button) {
        this.fullParent = true;
        this.status = 1;
        this.title = title;
        this.button = button;
    }

    public void setupLoadFail(String title) {
        this.fullParent = true;
        this.status = 1;
        this.title = title;
        this.button = null;
    }

    public void setupLoadEmpty(String title, String button) {
        this.fullParent = true;
        this.status = 2;
        this.title = title;
        this.button = button;
    }

    public void setupLoadEmpty(String title) {
        this.fullParent = true;
        this.status = 2;
        this.title = title;
        this.button = null;
    }

    /**
     * No-op here; the fail button's listener calls it, so a subclass can override it to react.
     */
    protected void onClickLoadFailItem() {
    }

    /**
     * No-op here; the empty button's listener calls it, and only when that button was wired
     * because button text was given.
     */
    protected void onClickLoadEmptyItem() {
    }

    class LoadingHolder extends YCEpoxyHolder {

        FrameLayout layout;

        LinearLayout loadingLayout;
        
        TextView loadingTitle;
        
        FrescoImageView loadingGif;

        LinearLayout loadFailLayout;

        TextView loadFailTitle;

        TextView loadFailButton;

        LinearLayout loadEmptyLayout;

        TextView loadEmptyTitle;

        TextView loadEmptyButton;

        /**
         * Looks up all panels once per holder and applies the custom typeface to every title and
         * button, so bind only switches visibility, text and listeners.
         */
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            layout = (FrameLayout) itemView.findViewById(R.id.layout);

            loadingLayout = (LinearLayout) itemView.findViewById(R.id.loading_layout);
            loadingTitle = (TextView) itemView.findViewById(R.id.loadingView_text);
            loadingGif = (FrescoImageView) itemView.findViewById(R.id.loading_gif);

            loadFailLayout = (LinearLayout) itemView.findViewById(R.id.load_fail_layout);
            loadFailTitle = (TextView) itemView.findViewById(R.id.load_fail_text);
            loadFailButton = (TextView) itemView.findViewById(R.id.load_fail_btn);

            loadEmptyLayout = (LinearLayout) itemView.findViewById(R.id.no_data_layout);
            loadEmptyTitle = (TextView) itemView.findViewById(R.id.no_data_text);
            loadEmptyButton = (TextView) itemView.findViewById(R.id.no_data_btn);
            
            final Typeface typeFace = Helper.getCustomTypeface(itemView.getContext());
            loadingTitle.setTypeface(typeFace);

            loadFailTitle.setTypeface(typeFace);
            loadFailButton.setTypeface(typeFace);

            loadEmptyTitle.setTypeface(typeFace);
            loadEmptyButton.setTypeface(typeFace);
        }
    }
}
