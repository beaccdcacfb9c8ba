/*
 * Abstract Epoxy model for record rows drawn in one of several layouts. createNewHolder picks a
 * holder subclass from getDefaultLayout. bind then hands the model to that holder's bindData,
 * which reads the row's text, images and flags through the abstract getters a subclass supplies.
 * Each holder subclass finds its own extra views in bindView and calls the base class, so the
 * shared content text is always set.
 */
package callara.client.android.petstar.ui.person.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.decoration.RecordDateDecoration;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;

public abstract class PosterModel extends YCEpoxyModelWithHolder<PosterModel.RecordHolder> implements RecordDateDecoration.DateDecoration {

    /**
     * Base holder for every layout, so each layout must contain a view with the id content.
     */
    public static class RecordHolder extends YCEpoxyHolder {
        TextView content;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            content = (TextView) itemView.findViewById(R.id.content);
        }

        protected RecordHolder() {
        }

        protected void bindData(PosterModel model) {
            content.setText(model.getContent());
        }
    }

    /**
     * Default holder, used for any layout not matched in createNewHolder. Such a layout therefore
     * needs both a content view and a type view.
     */
    private static class RecordText extends RecordHolder {
        TextView typeTextView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            typeTextView = (TextView) itemView.findViewById(R.id.type);
        }

        @Override
        protected void bindData(PosterModel model) {
            super.bindData(model);
            // The type view is hidden for empty type text and shown again otherwise, since a
            // recycled holder may have hidden it for an earlier row.
            if (TextUtils.isEmpty(model.getTypeText())) {
                typeTextView.setVisibility(View.GONE);
            } else {
                typeTextView.setText(model.getTypeText());
                typeTextView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Unlike RecordText, sets the type text without hiding the view when it is empty.
     */
    private static class RecordArticle extends RecordHolder {
        FrescoImageView iconView;
        TextView titleTextView;
        TextView typeTextView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            iconView = (FrescoImageView) itemView.findViewById(R.id.icon);
            titleTextView = (TextView) itemView.findViewById(R.id.title);
            typeTextView = (TextView) itemView.findViewById(R.id.type);
        }

        @Override
        protected void bindData(PosterModel model) {
            super.bindData(model);
            iconView.setImageURI(model.getImageUrl());
            titleTextView.setText(model.getArticleTitle());
            typeTextView.setText(model.getTypeText());
        }
    }

    /**
     * Image row with an optional play icon and an image-count badge.
     */
    private static class RecordImageText extends RecordHolder {
        FrescoImageView iconView;
        TextView typeTextView;
        TextView imageNum;
        ImageView play1;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            iconView = (FrescoImageView) itemView.findViewById(R.id.icon);
            typeTextView = (TextView) itemView.findViewById(R.id.type);
            play1 = (ImageView) itemView.findViewById(R.id.play1);
            imageNum = (TextView) itemView.findViewById(R.id.image_num);
        }

        @Override
        protected void bindData(PosterModel model) {
            super.bindData(model);
            iconView.setImageURI(model.getImageUrl());
            typeTextView.setText(model.getTypeText());
            play1.setVisibility(model.isVideo() ? View.VISIBLE : View.GONE);
            // The badge shows only for more than one image: a count of 3 shows "3", while 1 or 0
            // hides it.
            if (model.getImageCount() > 1) {
                imageNum.setText(String.valueOf(model.getImageCount()));
                imageNum.setVisibility(View.VISIBLE);
            } else {
                imageNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows only the content text and the image.
     */
    private static class RecordImageText2 extends RecordHolder {
        FrescoImageView iconView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            iconView = (FrescoImageView) itemView.findViewById(R.id.icon);
        }

        @Override
        protected void bindData(PosterModel model) {
            super.bindData(model);
            iconView.setImageURI(model.getImageUrl());
        }
    }

    @Override
    public void bind(RecordHolder holder) {
        super.bind(holder);
        // Dispatches to the holder subclass chosen in createNewHolder, so the views of the
        // inflated layout are the ones filled.
        holder.bindData(this);
    }

    /**
     * Final so every subclass goes through this layout-to-holder mapping. A subclass layout must
     * match one of these cases, or else provide the views RecordText expects.
     */
    @Override
    protected final RecordHolder createNewHolder() {
        // The holder type follows the layout id, so the view ids each holder looks up exist in the
        // inflated layout.
        int layoutId = getDefaultLayout();
        RecordHolder holder;
        switch (layoutId) {
            case R.layout.article_list_small_model:
                holder = new RecordArticle();
                break;
            case R.layout.record_image_text_item_layout:
                holder = new RecordImageText();
                break;
            case R.layout.record_image_text_item_layout_2:
                holder = new RecordImageText2();
                break;
            default:
                holder = new RecordText();
        }
        return holder;
    }

    public abstract String getTypeText();

    public abstract String getContent();

    public abstract String getImageUrl();

    public abstract String getArticleTitle();

    public abstract boolean isVideo();

    public abstract int getImageCount();


}
