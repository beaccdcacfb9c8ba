/*
 * Shows one knowledge card as a RecyclerView whose first row is a pull-zoom title model and whose
 * second row is the article text. newView builds the list once, and bindView replaces the rows for
 * each card item. A KnowledgeTitleDecoration attached on the first bind, and reused on later ones,
 * paints the title area over the list. The title model pushes each loaded bitmap into that
 * decoration and redraws the list.
 */
package callara.client.android.petstar.ui.raise.grow.knowledge;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.decoration.CardRoundCornerDecoration;
import callara.client.android.petstar.ui.raise.decoration.KnowledgeTitleDecoration;
import callara.client.android.petstar.ui.raise.model.PullZoomModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.utils.ScreenUtils;

/**
 * 养宠知识卡片
 */
public class KnowledgeTipsCard extends CardItemView {

    /**
     * Created lazily on the first bindView, so it stays null until then.
     */
    private KnowledgeTitleDecoration mTitleDecoration;
    private RecyclerView mRecyclerView;
    private YCEpoxyAdapter mYCEpoxyAdapter;

    public KnowledgeTipsCard(Context context) {
        super(context);
    }

    public KnowledgeTipsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KnowledgeTipsCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.raise_knowledge_tips_card;
    }

    @Override
    public void newView(View view) {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mRecyclerView = view.findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter gets a loading model and a load-more model at construction, apart from the
        // rows bindView adds.
        mYCEpoxyAdapter = new YCEpoxyAdapter(
                new LoadingModel(),
                new LoadMoreModel()
        );
        mRecyclerView.setAdapter(mYCEpoxyAdapter);
    }

    @Override
    public void bindView(CardDataItem itemData) {
        // Removes the previous card's rows before adding this card's.
        mYCEpoxyAdapter.clearAllItemModel();

        // Decorations are added only once, so rebinding does not stack a second header or corner
        // decoration.
        if (mTitleDecoration == null) {
            mTitleDecoration = new KnowledgeTitleDecoration(getContext(), itemData.title, R.id.head_layout);
            mRecyclerView.addItemDecoration(mTitleDecoration);
            mRecyclerView.addItemDecoration(new CardRoundCornerDecoration(getContext()));
        } else {
            mTitleDecoration.setTitle(itemData.title);
            mRecyclerView.invalidate();
        }

        // The header row uses the same TITLE_HEIGHT dp as the decoration, so the painted header
        // matches the row's height.
        PullZoomModel titleModel = new PullZoomModel(ScreenUtils.dp2px(getContext(), KnowledgeTitleDecoration.TITLE_HEIGHT)) {

            @Override
            public void onBitmapUpdate(Bitmap bitmap, boolean isDefault) {
                // Default bitmaps are centered without scaling and loaded ones are center-cropped;
                // the decoration recycles the bitmap it held before.
                mTitleDecoration.setImageBitmap(bitmap, isDefault ? KnowledgeTitleDecoration.ScaleType.CENTER : KnowledgeTitleDecoration.ScaleType.CENTER_CROP);
                mRecyclerView.invalidate();
            }
        };
        titleModel.setImageUrl(itemData.imagePath);
        mYCEpoxyAdapter.addItemModel(titleModel);

        mYCEpoxyAdapter.addItemModel(new ContentModel(itemData.content));
    }

    private static class ContentModel extends YCEpoxyModelWithHolder<ContentModel.ContentModelHolder> {

        /**
         * Holds the card's body text despite its name.
         */
        String title;

        public ContentModel(String title) {
            this.title = title;
        }

        @Override
        protected ContentModelHolder createNewHolder() {
            return new ContentModelHolder();
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.raise_knowledge_tips_card_content_model;
        }

        @Override
        public void bind(ContentModelHolder holder) {
            super.bind(holder);
            holder.content.setText(title);
        }

        static class ContentModelHolder extends YCEpoxyHolder {
            TextView content;

            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);
                content = itemView.findViewById(R.id.content);
            }
        }

    }
}
