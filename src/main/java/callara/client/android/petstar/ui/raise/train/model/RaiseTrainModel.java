/*
 * Builds an Epoxy row with a title, a "more" view and a horizontal strip of article cards. Each
 * holder creates its own CommonRcvAdapter once in bindView. bind, and later update, fill that
 * adapter with this model's article list. Each card shows the article's title, stars, image and a
 * status badge. Card taps and "more" taps go to the abstract onClickTrainItem and onClickMore,
 * which subclasses supply.
 */
package callara.client.android.petstar.ui.raise.train.model;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.RaiseStarsView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class RaiseTrainModel extends YCEpoxyModelWithHolder<RaiseTrainModel.InnerHolder> implements RaiseAdapter.RaiseListModel,RaiseMainDecoration.Space {
    public static final String TAG = "RaiseTrainModel";
    /**
     * The articles shown in the strip. When it is null, bindData leaves the inner adapter's
     * current data in place.
     */
    public List<RaiseArticleBean> model;
    /**
     * True once this model has pushed its list into a holder. bindData resets it to false when no
     * holder is attached, so the next bind loads the data.
     */
    private boolean mHasLoaded = false ;

    public RaiseTrainModel(List<RaiseArticleBean> raiseTrainTopicBean) {
        this.model = raiseTrainTopicBean;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_train_layout;
    }

    /**
     * Replaces the list and pushes it straight into the holder currently attached. If getHolder()
     * returns null, bindData clears mHasLoaded, so the new list is loaded on the next bind.
     */
    public void update(List<RaiseArticleBean> raise) {
        this.model = raise;
        bindData(getHolder());
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // The click listener is attached on every bind, because a recycled holder may carry
        // another model's listener.
        holder.mMoreView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickMore();
            }
        });
        // Skipped on later binds of the same holder, so rebinding the same model does not reset the
        // inner adapter. A holder last loaded by another model instance gets this model's data.
        if(!mHasLoaded || holder.mLoadedModel != this){
            mHasLoaded = true;
            holder.mLoadedModel = this;
            bindData(holder);
        }
    }

    /**
     * With no holder attached, the data cannot be shown yet, so the loaded flag is cleared to
     * force a reload on bind. A null list sets nothing, and the adapter keeps whatever it showed.
     */
    private void bindData(InnerHolder holder) {
        if(holder == null) {
            mHasLoaded = false;
        }else{
            if(model != null) {
                holder.mTrainListAdapter.setData(model);
            }
        }
    }

    @Override
    public int[] spaceAndColor() {
        return new int[]{ScreenUtils.dp2px(BaseApplication.app,12),SkinManager.getInstance().getColor("skin_bg",R.color.skin_bg)};
    }

    public abstract void onClickMore();

    /**
     * Holds the row's views and its inner card adapter. The adapter is created with null data and
     * is only filled when bindData runs.
     */
    public class InnerHolder extends YCEpoxyHolder {
        public TrainListAdapter mTrainListAdapter;
        public TextView mTitleView;
        public View mMoreView;
        public RecyclerView mRecyclerView;
        /**
         * The model whose articles were last loaded into this holder. bind compares it with this
         * to decide whether to reload.
         */
        RaiseTrainModel mLoadedModel;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mTitleView = (TextView) itemView.findViewById(R.id.title);
            mMoreView = itemView.findViewById(R.id.more);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            // The horizontal LinearLayoutManager makes the cards scroll sideways inside the
            // vertical list. It is built with the application context, not the activity.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.app,LinearLayoutManager.HORIZONTAL,false));
            mRecyclerView.addItemDecoration(YCDecoration.divider());
            mRecyclerView.setItemAnimator(null);
            mTrainListAdapter = new TrainListAdapter(null);
            mRecyclerView.setAdapter(mTrainListAdapter);
        }
    }

    /**
     * Inner adapter for the article cards. Each card is an AdapterItem whose views are looked up
     * once in onBindViews and filled in onUpdateViews.
     */
    private class TrainListAdapter extends CommonRcvAdapter<RaiseArticleBean>{

        private TrainListAdapter(List<RaiseArticleBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<RaiseArticleBean> onCreateItem(int Type) {
            return new AdapterItem<RaiseArticleBean>(){

                private FrescoImageView imgView;
                private TextView titleView;
                private TextView learnedStatusView;
                private RaiseStarsView raiseStarsView;
                private RelativeLayout rootView;
                // One dp in pixels, computed once per card. All card margins are multiples of it.
                private int dp_1;

                @Override
                public int getLayoutResId() {
                    return R.layout.train_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    titleView = (TextView) root.findViewById(R.id.title);
                    imgView = (FrescoImageView) root.findViewById(R.id.img);
                    learnedStatusView = (TextView) root.findViewById(R.id.learned_status);
                    raiseStarsView = (RaiseStarsView) root.findViewById(R.id.starsview);
                    rootView = (RelativeLayout) root.findViewById(R.id.root_layout);
                    dp_1 = ScreenUtils.dp2px(BaseApplication.app,1);
                }

                @Override
                public void onUpdateViews(RaiseArticleBean raiseArticleBean, int position) {
                    super.onUpdateViews(raiseArticleBean, position);
                    if(raiseArticleBean != null){
                        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) rootView.getLayoutParams();
                        // For example, in a strip of 5 cards the first card gets 12dp left and 2dp
                        // right, the last gets 2dp left and 12dp right, and the middle ones get
                        // 2dp on each side. That gives 4dp between cards and 12dp at the strip
                        // edges. A single card takes the first branch, since position 0 is checked
                        // first.
                        if(position == 0){
                            layoutParams.leftMargin = dp_1*12;
                            layoutParams.rightMargin = dp_1*2;
                        }else if(position == TrainListAdapter.this.getDataCount() -1){
                            layoutParams.leftMargin = dp_1*2;
                            layoutParams.rightMargin = dp_1*12;
                        }else{
                            layoutParams.leftMargin = dp_1*2;
                            layoutParams.rightMargin = dp_1*2;
                        }
                        rootView.setLayoutParams(layoutParams);
                        titleView.setText(raiseArticleBean.title);
                        raiseStarsView.setStars(raiseArticleBean.starLevel);
                        // Badge priority: learned first, then paid, then a coin price when
                        // costCoin > 0, else the badge is hidden. For example, an unpaid,
                        // unlearned article with costCoin 30 shows "30" with the coin icon in the
                        // ffcc60 colour.
                        if(raiseArticleBean.isLearned()){
                            learnedStatusView.setVisibility(View.VISIBLE);
                            learnedStatusView.setText(PetStringUtil.getString(R.string.train_learned));
                            learnedStatusView.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.train_learned_icon),null, null, null);
                            learnedStatusView.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.white));
                        }else if(raiseArticleBean.isPay()){
                            learnedStatusView.setVisibility(View.VISIBLE);
                            learnedStatusView.setText(PetStringUtil.getString(R.string.raise_train_payed));
                            learnedStatusView.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.raise_train_payed),null, null, null);
                            learnedStatusView.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.white));
                        }else{
                            if(raiseArticleBean.costCoin > 0){
                                learnedStatusView.setVisibility(View.VISIBLE);
                                learnedStatusView.setText(String.valueOf(raiseArticleBean.costCoin));
                                learnedStatusView.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app,R.drawable.train_coin_icon),null, null, null);
                                learnedStatusView.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.ffcc60));
                            }else {
                                learnedStatusView.setVisibility(View.GONE);
                            }
                        }
                        // The image URL is passed through ImageDisplayer.getWebPPicUrl before it
                        // is parsed into the Uri given to Fresco.
                        imgView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(raiseArticleBean.image)));
                    }
                }

                @Override
                public void onClickItem(RaiseArticleBean raiseArticleBean, int position) {
                    // Card taps go to the owning model's abstract handler, so each subclass
                    // decides what opening an article does.
                    onClickTrainItem(raiseArticleBean);
                }

                @Override
                public void onLongClickItem(RaiseArticleBean raiseArticleBean, int position) {

                }
            };
        }
    }

    public abstract void onClickTrainItem(RaiseArticleBean raiseArticleBean);
}
