/*
 * Shows a two-list news screen: a single-choice list of categories filled from the cache and then
 * the network, and a second list with the news of the chosen category. Picking a category stores
 * its id and reloads the news. loadNews cancels the previous news request so only one runs, and
 * showNews drops any answer for a category that is no longer chosen. A tap on a news row passes
 * its id to NewsController.addReadNews, then sends it to a command handler, a detail screen or a
 * web page depending on its open type and show type.
 */
package callara.client.android.petstar.ui.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The news home: the categories in a row on top, the chosen category's news below. A tap opens
 * the page that fits the news' show type.
 */
public class NewsMainFragment extends PetstarFragment {

    /**
     * Set once the user agreed to play videos over the mobile network; holds for the whole run.
     */
    public static boolean isPlayVideoInMobileNet = false;

    /**
     * Sent with every news request, always right after 0; nothing here asks for a later page.
     */
    private static final int PAGE_SIZE = 20;

    private ListView mCatesView;
    private ListView mNewsView;
    private TextView mEmptyView;
    private ArrayAdapter<String> mCatesAdapter;
    private ArrayAdapter<String> mNewsAdapter;
    /**
     * Kept index for index with mCatesAdapter, so a row position picks the matching bean in the
     * click listener; showCates refills both together.
     */
    private final List<NewsCatesBean> mCates = new ArrayList<NewsCatesBean>();
    /**
     * Kept index for index with mNewsAdapter's titles, so the tapped row's position finds its
     * bean; showNews refills both together.
     */
    private final List<NewsBean> mNews = new ArrayList<NewsBean>();
    /**
     * The category whose news is shown. It starts at the recommend category and changes only on a
     * category tap. showNews also uses it to drop late answers.
     */
    private int mCategoryId = NewsCatesBean.CATEGORY_NEWS_RECOMMEND;
    /**
     * The news request in flight, cancelled before each new one so a slow older answer cannot
     * replace a newer list.
     */
    private Controller mLastNewsController;

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_news_main, container, false);
        mCatesView = (ListView) root.findViewById(R.id.cates_list_view);
        mNewsView = (ListView) root.findViewById(R.id.news_list_view);
        mEmptyView = (TextView) root.findViewById(R.id.empty_view);
        // Activated-style rows, so the single choice set with setItemChecked shows as highlighted.
        mCatesAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_activated_1, new ArrayList<String>());
        mCatesView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mCatesView.setAdapter(mCatesAdapter);
        mCatesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the category already shown also reloads, with the cache allowed.
                mCategoryId = mCates.get(position).categoryId;
                loadNews(true);
            }
        });
        mNewsAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        mNewsView.setAdapter(mNewsAdapter);
        mNewsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNews(mNews.get(position));
            }
        });
        return root;
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // One handler takes both the cached list and the fresh one, so the categories may be drawn
        // twice.
        registController(NewsController.getInstance().getNewsCates(getLoginAccount(), true, new Listener<NewsCatesListBean>() {
            @Override
            public void onCacheComplete(Controller controller, NewsCatesListBean result) {
                showCates(result);
            }

            @Override
            public void onNext(Controller controller, NewsCatesListBean result) {
                showCates(result);
            }
        }));
        // News for the starting category is asked for at once, without waiting for the categories
        // to arrive.
        loadNews(true);
    }

    private void showCates(NewsCatesListBean result) {
        mCates.clear();
        mCatesAdapter.clear();
        if (result != null) {
            // A non-empty server list wins, otherwise defaultList is used. For example, an empty
            // cateList and a defaultList of 3 give 3 rows.
            List<NewsCatesBean> cates = result.cateList != null && !result.cateList.isEmpty() ? result.cateList : result.defaultList;
            if (cates != null) {
                for (NewsCatesBean cate : cates) {
                    mCates.add(cate);
                    mCatesAdapter.add(cate.categoryName);
                }
            }
        }
        mCatesAdapter.notifyDataSetChanged();
        // The chosen category is marked again after every refill, because clearing the adapter
        // drops the check. If the current id is not in the list, no row is checked.
        for (int i = 0; i < mCates.size(); i++) {
            mCatesView.setItemChecked(i, mCates.get(i).categoryId == mCategoryId);
        }
    }

    private void loadNews(boolean needCache) {
        cancelController(mLastNewsController);
        // Copied into a final local so the callbacks remember which category they asked for, not
        // what mCategoryId holds when they arrive.
        final int categoryId = mCategoryId;
        registController(mLastNewsController = NewsController.getInstance().getNewsCateNews(getLoginAccount(), needCache, false, categoryId,
                0, PAGE_SIZE, new Listener<NewsCateNewsBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, NewsCateNewsBean result) {
                        showNews(categoryId, result);
                    }

                    @Override
                    public void onNext(Controller controller, NewsCateNewsBean result) {
                        showNews(categoryId, result);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
    }

    private void showNews(int categoryId, NewsCateNewsBean result) {
        // An answer for a category the user has left is ignored. For example, after a request for
        // 5 the user taps 7, and the late answer for 5 is dropped.
        if (categoryId != mCategoryId) {
            return;
        }
        mNews.clear();
        mNewsAdapter.clear();
        if (result != null && result.newsList != null) {
            for (NewsBean news : result.newsList) {
                mNews.add(news);
                mNewsAdapter.add(news.title);
            }
        }
        mNewsAdapter.notifyDataSetChanged();
        // The empty view shows for a null result, a null list and an empty list alike.
        mEmptyView.setVisibility(mNews.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 1 text, 2 pictures, 3 and 4 video, 5 magazine (full screen page), 7 web link; a redirect url
     * with open type 2 is an app command.
     */
    private void openNews(NewsBean news) {
        NewsController.addReadNews(news.newsId);
        // Open type 2 with a url goes to the command handler before the show type is looked at.
        // With an empty url it falls through to the show-type switch.
        if (news.openType == 2 && !TextUtils.isEmpty(news.redirectUrl)) {
            new DraviDorCommandHandlers(getActivity()).executeCommand(news.redirectUrl);
            return;
        }
        switch (news.showType) {
            case NewsBean.TYPE_HTML_TEXT:
                NewsDetailActivity.launch(getActivity(), news.newsId, false);
                break;
            case NewsBean.TYPE_MULTI_IMAGE_TEXT:
                NewsImageTextActivity.launch(getActivity(), news.newsId, false);
                break;
            case NewsBean.TYPE_VIDEO_BIG:
            case NewsBean.TYPE_VIDEO:
                NewsVideoDetailActivity.launch(getActivity(), news.newsId, false);
                break;
            case NewsBean.TYPE_MAGAZINE:
            case NewsBean.TYPE_MAGAZINE_ARTICLE:
                // Magazine pages open full screen with the redirect url and an empty title.
                PublicWebViewFullScreenActivity.launch(getActivity(), news.redirectUrl, "");
                break;
            // Any other show type opens its redirect url in the normal web view with the news
            // title, or opens the text detail screen when there is no url.
            default:
                if (!TextUtils.isEmpty(news.redirectUrl)) {
                    PublicWebViewActivity.launch(getActivity(), news.redirectUrl, news.title);
                } else {
                    NewsDetailActivity.launch(getActivity(), news.newsId, false);
                }
                break;
        }
    }
}
