/*
 * Builds the header of a news detail screen on top of WebInfoHeadItem, supplying its layout, web
 * view id, asset folder and the values for template keys from a stored NewsDetailInfoBean. Below
 * the web content it adds a horizontal keyword strip and a vertical recommended-news list. Data
 * arrives through bindNewsDetailData, bindNewsRecommendData and bindKeywordData. The detail and
 * recommendation data are kept in fields, so onUpdateViews can apply them again after the views
 * are refreshed. Clicks on images, keywords and recommendations go to abstract callbacks that a
 * subclass must implement.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WebInfoHeadItem;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.TimeUtils;

import java.util.List;

public abstract class NewsDetailHeadItem extends WebInfoHeadItem {


    private SimpleListView mKeywordListView;
    private SimpleListView mRecommendListView;

    private KeyWordAdapter mKeyWordAdapter;

    private RecommendNewsAdapter mRecommendNewsAdapter;

    /**
     * The last detail bean and recommendation list received are kept so onUpdateViews can replay
     * them.
     */
    private NewsDetailInfoBean mNewsDetailInfoBean;
    private List<NewsBean> mRecommendNewsList;
    private View mRecommendRootView;

    public NewsDetailHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.item_news_detail_head;
    }

    @Override
    public void onBindViews(View itemRootView) {
        super.onBindViews(itemRootView);

        mKeywordListView = (SimpleListView) itemRootView.findViewById(R.id.news_keyword_list);
        mKeywordListView.setOrientation(RecyclerView.HORIZONTAL);

        mRecommendRootView = itemRootView.findViewById(R.id.recommend_layout);
        mRecommendListView = (SimpleListView) itemRootView.findViewById(R.id.news_recommend_list);
        mRecommendListView.setOrientation(RecyclerView.VERTICAL);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        //直接隐藏相关推荐
        mRecommendRootView.setVisibility(View.GONE);
        mKeywordListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object object, View view, int position) {
                // Keyword items are Strings, so any non-null object is cast straight to String.
                if (object != null) {
                    onClickKeyword((String) object);
                }
            }
        });

        mRecommendListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object object, View view, int position) {
                if(object != null && object instanceof NewsBean){
                    onClickRecommendNews((NewsBean)object);
                    // Every recommendation row is redrawn after the callback, so changes it made
                    // to the beans appear on screen.
                    mRecommendNewsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void bindNewsDetailData(NewsDetailInfoBean newsDetailInfoBean){
        LogUtils.e("bind news detail data");
        // A null bean is ignored, and the previously bound bean stays in place.
        if(newsDetailInfoBean != null){
            mNewsDetailInfoBean = newsDetailInfoBean;
            bindData();
        }
    }

    public void bindNewsRecommendData(List<NewsBean> recommendList){

        LogUtils.e("bind news recommend data ");

        mRecommendNewsList = recommendList;
        //组件绑定完成数据
        if(mRecommendRootView != null){
            if(mRecommendNewsList != null && !mRecommendNewsList.isEmpty()){
                mRecommendRootView.setVisibility(View.VISIBLE);
                // The adapter is created for the first non-empty list and reused afterwards, with
                // new data swapped in through replaceDatas.
                if(mRecommendNewsAdapter == null){
                    mRecommendNewsAdapter = new RecommendNewsAdapter(recommendList);
                    mRecommendListView.setAdapter(mRecommendNewsAdapter);
                }else{
                    mRecommendNewsAdapter.replaceDatas(recommendList);
                }
            }else{
                mRecommendRootView.setVisibility(View.GONE);
            }
        }

    }

    public void bindKeywordData(List<String> keywords){
        // Null or empty keywords, or an unbound list view, leave the current keywords as they are.
        // Unlike the other data, keywords are not stored, so onUpdateViews does not replay them.
        if(keywords != null && !keywords.isEmpty() && mKeywordListView != null){
            if(mKeyWordAdapter == null){
                mKeyWordAdapter = new KeyWordAdapter(keywords);
                mKeywordListView.setAdapter(mKeyWordAdapter);
            }else{
                mKeyWordAdapter.replaceDatas(keywords);
            }
        }
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();

        bindNewsDetailData(mNewsDetailInfoBean);
        bindNewsRecommendData(mRecommendNewsList);
    }

    @Override
    protected void onClickImage(String ref, String url) {
        // The url argument is dropped, and the callback gets the whole detail bean together with
        // the image ref.
        onClickImage(mNewsDetailInfoBean, ref);
    }

    @Override
    public int getWebViewId() {
        return R.id.web_view;
    }

    @Override
    protected String onBindDataKey(String key) {
        // Maps template keys to fields of the bound detail bean, so a bean must have been bound
        // before keys are resolved. The time key formats publishTime with the pattern yyyy-MM-dd
        // HH:mm, and unknown keys yield an empty string.
        if ("title".equals(key)) {
            return mNewsDetailInfoBean.title;
        }
        if ("source".equals(key)) {
            return mNewsDetailInfoBean.author;
        }
        if ("time".equals(key)) {
            return TimeUtils.timeFormat("yyyy-MM-dd HH:mm", mNewsDetailInfoBean.publishTime);
        }
        if ("body".equals(key)) {
            return mNewsDetailInfoBean.body;
        }
        return "";
    }

    @Override
    protected WebImageBean onBindImageKey(String key) {
        // Runs a linear search for the first image whose ref equals the key, and returns null when
        // there are no images or no match.
        if (mNewsDetailInfoBean.images != null) {
            for (int i = 0; i < mNewsDetailInfoBean.images.size(); i++) {
                WebImageBean image = mNewsDetailInfoBean.images.get(i);
                if (key.equals(image.ref)) {
                    return image;
                }
            }
        }
        return null;
    }

    @Override
    protected String getAssetsPath() {
        return "news/";
    }

    public abstract void onClickImage(NewsDetailInfoBean newsDetailInfoBean,
                                      String ref);

    public abstract void onClickKeyword(String keyword);

    public abstract void onClickRecommendNews(NewsBean newsBean);

    private class RecommendNewsAdapter extends CommonAdapter<NewsBean>{

        protected RecommendNewsAdapter(List<NewsBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<NewsBean> onCreateItem(int i) {
            return new NewsDetailRecommendItem(){
                @Override
                public void onUpdateViews(NewsBean model, int position) {
                    super.onUpdateViews(model, position);
                    // The divider is hidden on the last row: with three recommendations, position
                    // 2 equals 3 - 1 and loses its line.
                    if(position == (getDataCount() - 1)){
                        mLine.setVisibility(View.GONE);
                    }
                }
            };
        }
    }

    private class KeyWordAdapter extends CommonAdapter<String> {

        protected KeyWordAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<String> onCreateItem(int viewType) {
            // Keyword rows only show their text, and clicks reach onClickKeyword through the list
            // listener set in onSetViews.
            return new AdapterItem<String>() {
                private TextView mTvKeyword;

                @Override
                public int getLayoutResId() {
                    return R.layout.item_keyword;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    mTvKeyword = (TextView) root.findViewById(R.id.tv_keyword);

                }

                @Override
                public void onUpdateViews(String model, int position) {
                    super.onUpdateViews(model, position);
                    mTvKeyword.setText(model);
                }

                @Override
                public void onClickItem(String item, int position) {
                }

                @Override
                public void onLongClickItem(String item, int position) {
                }
            };
        }
    }
}
