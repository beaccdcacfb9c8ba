/*
 * Lists the pet foods for one race, sorted and grouped into letter sections, with sticky section
 * headers, a letter index bar and a search box. PetController delivers a cached result and then a
 * network result. Each is stored in mDatas and handed to poplulateAsync, which filters by keyword
 * on a background queue. poplulate then sorts, records the first position of each letter, and on
 * the UI thread swaps in both the section map and the adapter data. An empty result shows a
 * one-button dialog that closes the screen. Tapping an item opens the detail screen; in choice
 * mode that screen is started for a result, and an OK result is passed on to this screen's caller.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetFoodListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.support.PinyinUtils;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.slidebar.SlideBarView;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PetFoodListActivity extends PetstarActivity {

    private int mPetRaceId;
    private Controller mLastController;

    /**
     * A RecyclerView despite the field name; the sticky headers come from an item decoration, not
     * from extra rows.
     */
    private RecyclerView mPinnedSectionListView;
    private SlideBarView mIndexBarView;
    private LoadingView mLoadingView;
    private TextView mSearchTextView;
    private PinnedSectionListAdapter mPinnedSectionListAdapter;
    /**
     * The full, unfiltered list from the latest callback; every search filters from this and never
     * from the list on screen.
     */
    private List<PetFoodBean> mDatas;
    /**
     * Stays true once set, so the empty-list dialog appears at most once, even when both cache and
     * network come back empty.
     */
    private boolean mIsShowDialog;
    /**
     * Section letter mapped to the adapter position of its first item; each populate replaces it
     * as a whole on the UI thread.
     */
    private Map<String, Integer> mListSectionPos;


    public static void launch(Activity activity, int raceId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetFoodListActivity.class)
                    .putExtra("petRaceId", raceId));
        }
    }

    /**
     * The requestCode is only passed through here; the choiceMode extra is read when an item is
     * tapped.
     */
    public static void launchForChoice(Activity activity, int raceId, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetFoodListActivity.class)
                            .putExtra("choiceMode", true)
                            .putExtra("petRaceId", raceId),
                    requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_foods);

        // Falls back to -1 when the extra is missing, and that value is sent to the request as it
        // is.
        mPetRaceId = getIntent().getIntExtra("petRaceId", -1);
        initTitleBar();

        //搜索框
        EditText searchView = (EditText) findViewById(R.id.search_view);
        mSearchTextView = (TextView) findViewById(R.id.search_text);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPinnedSectionListView = (RecyclerView) findViewById(R.id.pinned_section_list_view);
        mPinnedSectionListView.setLayoutManager(new LinearLayoutManager(getContext()));
        //索引
        mIndexBarView = (SlideBarView) findViewById(R.id.indexbarview);
        // Every edit re-runs the filter against mDatas.
        searchView.addTextChangedListener(mFilterTextWatcher);


        mIndexBarView.setOnTouchLetterChangeListener(new SlideBarView.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // "#" always jumps to the top; other letters are uppercased, and a letter with no
                // entry in mListSectionPos is ignored.
                if ("#".equals(letter)) {
                    mPinnedSectionListView.scrollToPosition(0);
                } else {
                    letter = letter.toUpperCase(Locale.getDefault());
                    if (mListSectionPos != null && mListSectionPos.containsKey(letter)) {
                        int pos = mListSectionPos.get(letter);
                        mPinnedSectionListView.scrollToPosition(pos);
                    }
                }
            }
        });

        mPinnedSectionListAdapter = new PinnedSectionListAdapter();
        // The decoration draws headers using the adapter's getHeaderId and sticky-header
        // callbacks.
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mPinnedSectionListAdapter);
        mPinnedSectionListView.addItemDecoration(headersDecoration);
        mPinnedSectionListView.setAdapter(mPinnedSectionListAdapter);
    }


    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    private void initData() {
        // Cancelling the previous request keeps a retry from leaving two listeners writing mDatas
        // and the adapter.
        cancelController(mLastController);
        registController(mLastController = PetController.getInstance().getPetFoodList(getLoginAccount(), true, mPetRaceId, new Listener<GetPetFoodListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPetFoodListBean result) {
                // Stored before populating, so a later search filters the newest data.
                mDatas = result.foods;
                if (result.foods.isEmpty()) {
                    showDialog();
                } else {
                    // Passing true keeps the loading view as it is; only a network result (false)
                    // switches loading off.
                    poplulateAsync(result.foods, true, null);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cache, the loading text stays up until the network result or an error
                // arrives.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }


            @Override
            public void onNext(Controller controller, GetPetFoodListBean result) {
                mDatas = result.foods;
                if (result.foods.isEmpty()) {
                    showDialog();
                } else {
                    poplulateAsync(result.foods, false, null);
                }
            }


            @Override
            public void onError(Controller controller, ClientException error) {
                // If nothing is shown yet, a failure view with a retry that calls initData again
                // appears; otherwise only a toast is shown, so the list stays visible.
                if (mPinnedSectionListAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });

                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }


            }
        }));

    }

    private void showDialog() {
        if (!mIsShowDialog) {
            mIsShowDialog = true;
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.pet_text_358), PetStringUtil.getString(R.string.pet_text_ok), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Closing the dialog by its button leaves the screen, because an empty list
                    // has nothing to show or pick.
                    finish();
                }
            });
        }

    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_406));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private TextWatcher mFilterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String filterText = s.toString();
            // Passing false also switches the loading view off. If mDatas is still null,
            // poplulateAsync sends an empty list, which clears the adapter.
            poplulateAsync(mDatas, false, filterText);
            // The hint text in the search area shows only while the field is empty.
            if (TextUtils.isEmpty(filterText)) {

                mSearchTextView.setVisibility(View.VISIBLE);
            } else {

                mSearchTextView.setVisibility(View.GONE);
            }
        }
    };


    /**
     * The list is always copied before poplulate sorts it in place, so mDatas keeps its original
     * order. The match is a case-sensitive substring test on name: "cat" matches "Wildcat" but not
     * "Cat Chow".
     */
    private void poplulateAsync(final List<PetFoodBean> petFoodBeans, final boolean isCache, final String keyword) {
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (petFoodBeans == null) {
                    poplulate(new ArrayList<PetFoodBean>(), isCache);
                } else if (!TextUtils.isEmpty(keyword)) {
                    List<PetFoodBean> filterPetFoodBeans = new ArrayList<PetFoodBean>();
                    for (PetFoodBean petFoodBean : petFoodBeans) {
                        if (petFoodBean.name.contains(keyword)) {
                            filterPetFoodBeans.add(petFoodBean);
                        }
                    }
                    poplulate(new ArrayList<>(filterPetFoodBeans), isCache);
                } else {
                    poplulate(new ArrayList<>(petFoodBeans), isCache);
                }

            }
        });
    }

    /**
     * Runs on the executor thread. The sort and the section scan touch only local data, and the
     * shared fields and the adapter change only inside runOnUiThread.
     */
    private void poplulate(final List<PetFoodBean> petFoodBeans, final boolean isCache) {

        // first position of each letter section, used by the index bar
        final Map<String, Integer> listSectionPos = new ArrayMap<String, Integer>();
        if (petFoodBeans.size() > 0) {
            // Sorting by pinyin, ignoring case, places items with the same letter next to each
            // other, which the section scan depends on.
            Collections.sort(petFoodBeans, new PinyinUtils.PinyinSortIgnoreCase());
            String prev_section = "";
            for (int i = 0; i < petFoodBeans.size(); i++) {
                PetFoodBean current_item = petFoodBeans.get(i);
                String current_section = current_item.getLetter();
                // A new entry is written only when the letter differs from the previous section.
                // For example, sorted letters A, A, B give A→0 and B→2. After a letter the index
                // bar treats as special, the next item is compared against "#".
                if (!prev_section.equals(current_section)) {
                    listSectionPos.put(current_section, i);
                    if (!mIndexBarView.isSpecialLetter(current_section)) {
                        prev_section = current_section;
                    } else {
                        prev_section = "#";
                    }
                }
            }
        }


        // The map and the adapter data are swapped in the same UI-thread step, so an index-bar
        // touch never uses positions from a different list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isCache) {
                    // Only network and search results switch loading off; a cached result leaves
                    // the loading state for the network result to clear.
                    mLoadingView.setLoading(false);
                }
                mListSectionPos = new ArrayMap<>();
                mListSectionPos.putAll(listSectionPos);
                mPinnedSectionListAdapter.setData(petFoodBeans);

            }
        });

    }


    /**
     * Holds both list rows and sticky headers; for headers, bindTitleData sets only the name text.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public FrescoImageView icon;
        public TextView name;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);

        }

        public void bindData(final PetFoodBean petFoodBean) {
            name.setText(petFoodBean.name);
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(petFoodBean.icon)));

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // choiceMode is read at tap time from this screen's intent and picks between
                    // plain viewing and a result-returning detail screen.
                    boolean choiceMode = getIntent().getBooleanExtra("choiceMode", false);
                    if (!choiceMode) {
                        PetFoodDetailActivity.launch(getActivity(), mPetRaceId, petFoodBean.id);
                    } else {
                        PetFoodDetailActivity.launchToChoice(getActivity(), mPetRaceId, petFoodBean.id);

                    }
                }
            });

        }

        public void bindTitleData(PetFoodBean petFoodBean) {
            this.name.setText(petFoodBean.getLetter());
            // Clearing the listener keeps a header holder from acting like an item row.
            itemView.setOnClickListener(null);
        }
    }


    /**
     * Keeps its own copy of the list given to setData, so later changes to the caller's list do
     * not change what is shown.
     */
    private class PinnedSectionListAdapter extends RecyclerView.Adapter<ItemViewHolder> implements StickyRecyclerHeadersAdapter {
        private List<PetFoodBean> data;

        public void setData(List<PetFoodBean> data) {
            if (data == null) {
                this.data = new ArrayList<>();
            } else {
                this.data = new ArrayList<>(data);
            }
            notifyDataSetChanged();
        }

        public List<PetFoodBean> getData() {
            return this.data == null ? new ArrayList<PetFoodBean>() : new ArrayList<>(this.data);
        }

        public boolean isDataEmpty() {
            return this.data == null || this.data.isEmpty();
        }


        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.pet_food_list_item, parent, false);
            return new ItemViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindData(data.get(position));

        }

        @Override
        public int getItemCount() {
            return this.data == null ? 0 : this.data.size();
        }

        @Override
        public long getHeaderId(int position) {
            // Items whose letters start with the same character share one header id; for example,
            // 'A' gives 65.
            return data.get(position).getLetter().charAt(0);

        }

        @Override
        public RecyclerView.ViewHolder onStickyCreateHeaderViewHolder(ViewGroup parent) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.pet_food_list_section_item, parent, false);
            return new ItemViewHolder(convertView);
        }

        @Override
        public void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).bindTitleData(data.get(position));
            }
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only an OK choice result is passed on, and its intent (with the "result" bean) goes to
        // this screen's caller; a cancelled detail screen leaves the list open.
        if(requestCode == PetFoodDetailActivity.REQUEST_CODE_CHOICE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
