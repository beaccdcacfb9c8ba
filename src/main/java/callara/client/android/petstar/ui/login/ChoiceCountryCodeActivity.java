/*
 * Shows a searchable list of country and area calling codes, grouped under sticky letter headers,
 * and returns the tapped entry to the caller as an activity result under the "result" extra. Lists
 * arrive from the controller (a cached copy first, then the network result), and each delivery or
 * search keystroke goes through poplulateAsync. poplulateAsync filters on a background executor
 * and hands the list to poplulate, which sorts it, records where each section letter starts, then
 * publishes the list and section map on the UI thread. The side index bar scrolls the RecyclerView
 * using that section map, while the adapter groups rows by the first character of each entry's
 * letter.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CounrtyCodeListResultBean;
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.controller.CounrtyCodeController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.slidebar.SlideBarView;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ChoiceCountryCodeActivity extends PetstarActivity {

    private SlideBarView mIndexBarView;
    /**
     * Full unfiltered list from the latest cache or network result, and the source every search
     * filters from; it stays null until the first result, and a search before then shows the empty
     * state.
     */
    private List<CountryCodeInfoBean> mDatas;

    /**
     * Pending country list request, kept so it can be cancelled before a reload and when the
     * screen is released.
     */
    private Controller mLastController;

    private RecyclerView mPinnedSectionListView;
    private PinnedSectionListAdapter mPinnedSectionListAdapter;

    /**
     * Built on the executor thread but only swapped in on the UI thread, where the index bar
     * listener also reads it, so the listener always sees a finished map.
     */
    private Map<String, Integer> mListSectionPos;// 字母跟条目的位置对应关系

    private LoadingView mLoadingView;

    private TextView mSearchIcon;

    /**
     * Set only when the Traditional Chinese index letters are applied and never cleared, so every
     * later row bind adds the 40dp right margin to the area code.
     */
    private boolean mLanguageIsTW = false;

    /**
     * The chosen CountryCodeInfoBean comes back with RESULT_OK under the "result" extra; a null
     * activity does nothing.
     */
    public static void launch(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ChoiceCountryCodeActivity.class), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_country);

        initTitleBar();

        EditText searchView = (EditText) findViewById(R.id.search_view);
        mSearchIcon = (TextView) findViewById(R.id.search_icon);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mPinnedSectionListView = (RecyclerView) findViewById(R.id.pinned_section_list_view);

        mPinnedSectionListView.setLayoutManager(new LinearLayoutManager(getContext()));

        mIndexBarView = (SlideBarView) findViewById(R.id.indexbarview);

        // Every edit re-filters from mDatas, including clearing the box, which restores the full
        // list.
        searchView.addTextChangedListener(mFilterTextWatcher);

        mIndexBarView.setOnTouchLetterChangeListener(new SlideBarView.OnTouchLetterChangeListener() {
            /**
             * 触摸某个字母，滑动到对应条目
             */
            public void onLetterChange(String letter) {
                // "#" is not looked up in the section map; it always jumps to the first row.
                if("#".equals(letter)){
                    //滚到最顶部
                    mPinnedSectionListView.scrollToPosition(0);
                } else {
                    // Uppercased to match the section keys; a letter with no rows in the current
                    // (possibly filtered) list is not a key, so touching it does nothing.
                    letter = letter.toUpperCase(Locale.getDefault());
                    if(mListSectionPos!=null && mListSectionPos.containsKey(letter)){
                        //索引为字母，条目为对应字母的开头条目位置
                        int pos = mListSectionPos.get(letter);
                        mPinnedSectionListView.scrollToPosition(pos);
                    }
                }
            }

        });

        mPinnedSectionListAdapter = new PinnedSectionListAdapter();
        // The decoration is given the same adapter so it can call getHeaderId per position to
        // decide where a new sticky header begins.
        final StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mPinnedSectionListAdapter);
        mPinnedSectionListView.addItemDecoration(headersDecoration);
        mPinnedSectionListView.setAdapter(mPinnedSectionListAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.country_and_area));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Loading starts here, after onSafeCreate has found all the views the callbacks use.
        initData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels an outstanding request when the screen is released.
        cancelController(mLastController);
    }

    private void initData() {
        cancelController(mLastController);
        // A cached result is shown first with isCache true, which leaves the loading view alone;
        // the network result then replaces it with isCache false, which either hides the loading
        // view or shows the no-data state.
        registController(mLastController = CounrtyCodeController.getInstance().getCounrtyList(getLoginAccount(), new Listener<CounrtyCodeListResultBean>() {
            @Override
            public void onCacheComplete(Controller controller, CounrtyCodeListResultBean result) {
                mDatas = result.CounrtyCodeBeans;
                poplulateAsync(result.CounrtyCodeBeans, true, null);
            }

            @Override
            public void onCacheFail(Controller controller) {
                // No cached list, so the loading indicator stays until onNext or onError.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, CounrtyCodeListResultBean result) {
                mDatas = result.CounrtyCodeBeans;
                poplulateAsync(result.CounrtyCodeBeans, false, null);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The full-screen retry is used only when nothing is on screen; if a cached list
                // is visible a toast keeps it there. Retry calls initData, which cancels and
                // restarts the request.
                if (mPinnedSectionListAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.load_counrty_fail_please_try_again));
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.load_counrty_fail_please_try_again));
                }
            }
        }));
    }

    /**
     * Matching is a plain case-sensitive substring test on the localized name: "Chi" matches
     * "China" but "chi" does not. The list passed on is a new ArrayList, so the in-place sort in
     * poplulate never reorders mDatas or the controller's list.
     */
    private void poplulateAsync(final List<CountryCodeInfoBean> counrtyListBeans, final boolean isCache, final String keyword) {
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A null list (no data yet) still goes through poplulate so the UI moves to its
                // empty state.
                if (counrtyListBeans == null) {
                    poplulate(new ArrayList<CountryCodeInfoBean>(), isCache);
                } else {
                    if (!TextUtils.isEmpty(keyword)) {
                        List<CountryCodeInfoBean> filterCounrtyBeans = new ArrayList<>();
                        for (CountryCodeInfoBean bean : counrtyListBeans) {
                            if (bean.getNameByLanguage(getLoginAccount()).contains(keyword)) {
                                filterCounrtyBeans.add(bean);
                            }
                        }
                        poplulate(new ArrayList<>(filterCounrtyBeans), isCache);
                    } else {
                        poplulate(new ArrayList<>(counrtyListBeans), isCache);
                    }
                }
            }
        });
    }

    /**
     * Runs on the executor thread; everything touching views is posted to the UI thread at the
     * end.
     */
    private void poplulate(final List<CountryCodeInfoBean> counrtyListBeans, final boolean isCache) {
        final Map<String, Integer> listSectionPos = new ArrayMap<>();

        if(counrtyListBeans.size() > 0){
            // Sorting must come first because the scan below records a section only where the
            // letter differs from the previous row's. For sorted letters A, A, B, B the map
            // becomes {A=0, B=2}.
            sortByLanguage(counrtyListBeans);
            updateLetterByLanguage(counrtyListBeans);
            String prev_section = "";
            for (int i = 0; i < counrtyListBeans.size(); i++) {
                CountryCodeInfoBean current_item = counrtyListBeans.get(i);

                // Each section key is the entry's letter for the account's language, the same
                // value getHeaderId and the index bar use.
                String current_section = current_item.getLetterByLanguage(getLoginAccount());
                //分类变换，记入数组
                if (!prev_section.equals(current_section)) {

                    //收集每个section在列表中的开始项
                    listSectionPos.put(current_section, i);

                    //索引条可能为特殊字母
                    if (!mIndexBarView.isSpecialLetter(current_section)) {
                        prev_section = current_section;
                    }else{
                        prev_section = "#";//索引条可能为特殊字母的统一归为#
                    }
                }
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For cache deliveries the loading view is not touched. For network results and
                // searches, an empty list shows the "no relevant information" state and a
                // non-empty one hides loading.
                if(!isCache) {
                    if (!counrtyListBeans.isEmpty()) {
                        mLoadingView.setLoading(false);
                    } else {
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.find_no_relevant_information));
                    }
                }
                // A new map is filled and assigned rather than clearing the old one.
                mListSectionPos = new ArrayMap<>();
                mListSectionPos.putAll(listSectionPos);
                mPinnedSectionListAdapter.setData(counrtyListBeans);
            }
        });
    }

    /**
     * 根据系统语言排序
     *
     */
    public void sortByLanguage(List<CountryCodeInfoBean> counrtyListBeans) {
        // "en" and "zh-tw" each have their own comparator; any other language string, including
        // unrecognized ones, falls back to ComparatorCN.
        String lan = LanguageUtil.getCurrentLanguage();
        if ("en".equals(lan)) {
            Collections.sort(counrtyListBeans, new CountryCodeInfoBean.ComparatorUS());
        } else if("zh-tw".equals(lan)) {
            Collections.sort(counrtyListBeans, new CountryCodeInfoBean.ComparatorTW());
        } else {
            Collections.sort(counrtyListBeans, new CountryCodeInfoBean.ComparatorCN());
        }
    }

    /**
     * 繁体中文时按条目字母更新索引条
     *
     */
    public void updateLetterByLanguage(List<CountryCodeInfoBean> counrtyListBeans) {
        // Only Traditional Chinese replaces the index bar letters, with the letters actually
        // present in sorted row order; other languages keep the bar's own letters. Letters are
        // gathered on the calling thread and the view changes are posted to the UI thread.
        String lan = LanguageUtil.getCurrentLanguage();
        if("zh-tw".equals(lan)) {
            final List<String> letters = new ArrayList<>();
            for (CountryCodeInfoBean bean : counrtyListBeans) {
                letters.add(bean.getLetterByLanguage(getLoginAccount()));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLanguageIsTW = true;

                    mIndexBarView.setWaveTextSize(36);
                    mIndexBarView.setLettersOffset(ScreenUtils.sp2px(getContext(), 30));
                    mIndexBarView.setLetters(removeDuplicateWithOrder(letters));
                }
            });
        }
    }

    /**
     * Keeps the first occurrence of each element in original order, using HashSet.add returning
     * false for repeats: ["A","A","B","A"] gives ["A","B"]. Equality follows the elements' equals
     * and hashCode.
     */
    public static List removeDuplicateWithOrder(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        return newList;
    }

    /**
     * 搜索
     */
    private TextWatcher mFilterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // isCache is false, so a search with no matches shows the no-data state instead of a
            // blank list.
            String str = s.toString();
            poplulateAsync(mDatas, false, str);
            // The search icon shows only while the box is empty.
            if(TextUtils.isEmpty(str)) {
                mSearchIcon.setVisibility(View.VISIBLE);
            } else {
                mSearchIcon.setVisibility(View.GONE);
            }
        }
    };


    private class PinnedSectionListAdapter extends RecyclerView.Adapter<ItemViewHolder> implements StickyRecyclerHeadersAdapter {
        private List<CountryCodeInfoBean> data;

        /**
         * Copies the given list so later changes to it cannot alter what the adapter shows; null
         * becomes an empty list.
         */
        public void setData(List<CountryCodeInfoBean> data) {
            if(data==null) {
                this.data = new ArrayList<>();
            }else {
                this.data = new ArrayList<>(data);
            }
            notifyDataSetChanged();
        }

        public List<CountryCodeInfoBean> getData() {
            // Returns a copy, so callers cannot modify the adapter's list.
            return data == null ? new ArrayList<CountryCodeInfoBean>() : new ArrayList<>(data);
        }

        /**
         * Lets onError choose between the retry screen and a toast.
         */
        public boolean isDataEmpty() {
            return data == null || data.isEmpty();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.choice_counrty_list_item, parent, false);
            return new ItemViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindData(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the first character of the row's section letter, so adjacent rows
            // sharing it sit under one sticky header; a letter "A" gives id 65.
            return data.get(position).getLetterByLanguage(getLoginAccount()).charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onStickyCreateHeaderViewHolder(ViewGroup parent) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.choice_counrty_list_section_item, parent, false);
            // The header reuses ItemViewHolder; bindTitleData only touches name, so the section
            // layout needs a view with that id.
            return new ItemViewHolder(convertView);
        }

        @Override
        public void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).bindTitleData(data.get(position));
            }
        }

    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        public TextView name;
        public TextView areaCode;

        public ItemViewHolder(View view) {
            super(view);
            rootView = view;

            name = (TextView) view.findViewById(R.id.name);
            areaCode = (TextView) view.findViewById(R.id.area_code);
        }

        public void bindData(final CountryCodeInfoBean counrtyBean) {
            name.setText(counrtyBean.getNameByLanguage(getLoginAccount()));
            // New layout params are built on every bind while the flag is set; rows bound before
            // the flag changed keep their old params until rebound.
            if(mLanguageIsTW) {
                int dp40 = ScreenUtils.dp2px(BaseApplication.app, 40);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, dp40, 0);
                areaCode.setLayoutParams(params);
            }
            areaCode.setText(counrtyBean.countryCode);

            // The listener is reset on each bind so a recycled row returns the bean it now shows,
            // not an earlier one.
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    setResult(RESULT_OK, new Intent().putExtra("result", counrtyBean));
                    finish();
                }
            });
        }

        public void bindTitleData(CountryCodeInfoBean counrtyBean) {
            name.setText(counrtyBean.getLetterByLanguage(getLoginAccount()));

            // Clears any click listener on the header's name view.
            name.setOnClickListener(null);
        }
    }

}
