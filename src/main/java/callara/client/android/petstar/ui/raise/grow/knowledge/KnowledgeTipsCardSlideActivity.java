/*
 * Full-screen deck of knowledge cards for one tag. launch passes the tag id, and onSafeCreate
 * rejects ids of 0 or less and wires the close button and the card panel listener. onSafeCheckData
 * starts a load while the list is empty and no request is running. loadData fetches articles
 * through RaiseController and turns each into a CardDataItem. Each item goes both into mDataList
 * and into the panel, so card indexes match list positions.
 */
package callara.client.android.petstar.ui.raise.grow.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.KnowledgeCardHistoryListBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 养宠知识卡片滑动界面
 */
public class KnowledgeTipsCardSlideActivity extends PetstarActivity {

    /**
     * Number of articles requested per call.
     */
    private int mPageSize = 20;
    /**
     * Keeps onSafeCheckData from starting a second load; set in onStart and cleared in onComplete,
     * onError and onSafeRelease.
     */
    private boolean isLoading = false;
    /**
     * Set once a response comes back with no articles.
     */
    private boolean isLoadComplete = false;
    private CardSlidePanel mCardSlidePanel;
    /**
     * Mirrors the cards handed to the panel, so vanish indexes are compared against its size.
     */
    private List<CardDataItem> mDataList = new ArrayList<>();
    private long mTagId;
    private View mProgressbar;

    public static void launch(Activity activity, long tagId) {
        activity.startActivity(new Intent(activity, KnowledgeTipsCardSlideActivity.class).putExtra("tagId", tagId));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra reads as -1, which finishes the screen at once.
        mTagId = getIntent().getLongExtra("tagId", -1);
        if (mTagId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_cardslide);
        View closeview = findViewById(R.id.close);
        closeview.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                KnowledgeTipsCardSlideActivity.this.finish();
            }
        });
        mProgressbar = findViewById(R.id.progressbar);
        mCardSlidePanel = findViewById(R.id.image_slide_panel);
        mCardSlidePanel.setCardSwitchListener(new CardSlidePanel.CardSwitchListener() {

            @Override
            public void onShow(int index) {

            }

            @Override
            public void onCardVanish(int index, int type) {
                // With 5 cards, vanishing index 3 shows the finishing tip and index 4 closes the
                // screen.
                if (index == mDataList.size() - 1) {
                    finish();
                }
                if (index == mDataList.size() - 2) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.knowledge_finish_tip));
                }
                // A statistics event is recorded for every card that vanishes.
                UmengStatistics.addStatisticEvent(40037005);
            }

            @Override
            public void onItemClick(View cardImageView, int index) {

            }
        });
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mDataList.isEmpty() && !isLoading) {
            loadFirstData();
        }
    }

    private void loadFirstData() {
        loadData();
    }

    /**
     * Handle of the running request, so a new load or a release can cancel it.
     */
    private Controller mLastController;

    private void loadData() {

        // Cancels any earlier request before starting another.
        cancelController(mLastController);

        registController(mLastController = RaiseController.getInstance().petKnowledgeTipsList(getLoginAccount(), mTagId, mPageSize, new Listener<KnowledgeCardHistoryListBean>() {

            @Override
            public void onStart(Controller controller) {
                isLoading = true;
            }

            @Override
            public void onNext(Controller controller, KnowledgeCardHistoryListBean result) {
                // A null or empty article list marks the end; if nothing was loaded at all, the
                // screen closes.
                if (result != null && result.articles != null && !result.articles.isEmpty()) {
                    List<CardDataItem> cardDataItems = new ArrayList<>();
                    for (RaiseArticleBean articleBean : result.articles) {
                        CardDataItem cardDataItem = new CardDataItem();
                        cardDataItem.imagePath = articleBean.image;
                        cardDataItem.title = articleBean.title;
                        cardDataItem.content = articleBean.summary;
                        cardDataItems.add(cardDataItem);
                    }
                    mDataList.addAll(cardDataItems);
                    mCardSlidePanel.addData(cardDataItems);
                } else {
                    isLoadComplete = true;
                    if(mDataList.isEmpty()){
                        KnowledgeTipsCardSlideActivity.this.finish();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                isLoading = false;
                // Hides the loader and shows the panel once the request completes.
                mProgressbar.setVisibility(View.GONE);
                mCardSlidePanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                isLoading = false;
                // Shows the error's detail text, then closes the screen.
                ToastUtils.show(KnowledgeTipsCardSlideActivity.this.getContext(), error.getDetail());
                KnowledgeTipsCardSlideActivity.this.finish();
            }
        }));
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Cancels the pending request and clears the loading flag on release.
        cancelController(mLastController);
        isLoading = false;
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those from swipes, errors and empty results, plays the same exit
        // transition.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.scale_activityout);
    }
}
