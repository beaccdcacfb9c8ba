/*
 * Builds the raise home feed as an Epoxy adapter and keeps each section in the order given by
 * sModelRanks. addOrUpdateModel unpacks a GetRaiseIndexBean into per-section add-or-update calls,
 * and handles a RaiseCityServiceListBean on its own. Each section model is built on its first
 * data, kept in a field and placed by addModeByRank; later calls update that same model in place.
 * Article and topic sections are lists of row models with a label model above the first row, and
 * they are trimmed when the list shrinks. Click callbacks launch activities and log
 * UmengStatistics events, and the public forwarders pass pet, walk, notice and skin changes on to
 * the stored models.
 */
package callara.client.android.petstar.ui.raise;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.BusinessActivityBean;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeHistoryBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.RaiseCityServiceCategoryBean;
import callara.client.android.library.bean.RaiseCityServiceListBean;
import callara.client.android.library.bean.RaiseTopicBean;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.GetRaiseIndexBean;
import callara.client.android.library.http.bean.KnowledgeCardBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.person.me.RaiseAgeActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.pet.me.EditPetInfoActivity;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.pet.notice.PetNoticeListActivity;
import callara.client.android.petstar.ui.raise.article.RaiseArticleDetailActivity;
import callara.client.android.petstar.ui.raise.article.RaiseArticleListActivity;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleModel;
import callara.client.android.petstar.ui.raise.grow.knowledge.KnowledgeTipsCardSlideActivity;
import callara.client.android.petstar.ui.raise.grow.model.RaiseGrowUpModel;
import callara.client.android.petstar.ui.raise.model.RaiseAdsModel;
import callara.client.android.petstar.ui.raise.model.RaiseCityServiceModel;
import callara.client.android.petstar.ui.raise.model.RaiseHelpModel;
import callara.client.android.petstar.ui.raise.model.RaiseLabelModel;
import callara.client.android.petstar.ui.raise.model.RaiseTopicHomeModel;
import callara.client.android.petstar.ui.raise.notice.RaiseNoticeModel;
import callara.client.android.petstar.ui.raise.tools.RaiseToolsActivity;
import callara.client.android.petstar.ui.raise.tools.model.RaiseToolsHomeModel;
import callara.client.android.petstar.ui.raise.topic.RaiseTopicDetailActivity;
import callara.client.android.petstar.ui.raise.topic.RaiseTopicListActivity;
import callara.client.android.petstar.ui.raise.train.TrainDetailActivity;
import callara.client.android.petstar.ui.raise.train.TrainListActivity;
import callara.client.android.petstar.ui.raise.train.model.RaiseTrainModel;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopDetailActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopMainActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpActivity;
import callara.client.android.petstar.ui.services.tools.tally.TallyMainActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.walk.WalkPetManager;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.publicview.RaiseDiaryWriteWindow;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class RaiseAdapter extends YCEpoxyAdapter {

    /**
     * 首页模块排序：
     * 成长助手、公告、广告位、精华文章列表、广告位、训练、话题、
     * 专家答疑咨询、城市服务、高频实用工具。
     */
    public static String[] sModelRanks = {
            "RaiseGrowUpModel",
            "RaiseNoticeModel",
            "RaiseAdsModel_1",
            "RaiseArticleModel",
            "RaiseAdsModel_2",
            "RaiseTrainModel",
            "RaiseTopicModel",
            "RaiseHelpModel",
            "RaiseCityServiceModel",
            "RaiseToolsHomeModel",
    };

    /**
     * Null until the first index load; every forwarder below checks it, so calls made before the
     * first load do nothing.
     */
    private RaiseGrowUpModel mRaiseGrowUpModel;
    private RaiseNoticeModel mRaiseNoticeModel;
    /**
     * Both ad slots use the same model class and differ only by getTag: "RaiseAdsModel_1" has rank
     * 2, above the articles, and "RaiseAdsModel_2" has rank 4, between the articles and training.
     */
    private RaiseAdsModel mRaiseAdsModel_1;
    private RaiseAdsModel mRaiseAdsModel_2;
    /**
     * Header shown just above the first article row; built once and kept even after it is removed
     * from the list, so later data reinserts the same object.
     */
    private RaiseLabelModel mRaiseArticleLabelModel;
    /**
     * Row i always shows bean i of the latest article list; the list is grown, updated and trimmed
     * by position in addOrUpdateRaiseArticle.
     */
    private List<RaiseArticleModel> mArticleModels = new ArrayList<>();
    /**
     * Topic rows kept by position in the same way as the article rows.
     */
    private List<RaiseTopicHomeModel> mTopicModels = new ArrayList<>();
    private RaiseHelpModel mHelpModel;
    /**
     * Header above the first topic row; addModeByRank uses it as the insertion anchor for the
     * topic section when it is set.
     */
    private RaiseLabelModel mRaiseTopicLabelModel;
    /**
     * One model holds the whole training list, unlike the per-row article and topic models.
     */
    private RaiseTrainModel mTrainModels;
    private RaiseCityServiceModel mCityServiceModel;
    private RaiseToolsHomeModel mToolsModel;
    /**
     * Created on the first tool click of type 2 and reused after that; ad and city-service clicks
     * build a new handler on each click.
     */
    private DraviDorCommandHandlers mDraviDorCommandHandlers;

    public RaiseAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
        // Only the loading and load-more models are handed to the base adapter; no section exists
        // until data arrives.
        super(loadingModel, loadMoreModel);
    }

    /**
     * Does nothing for null and for any type other than the two beans below. Repeated calls update
     * the sections already built rather than adding them again.
     */
    public void addOrUpdateModel(final PetstarActivity activity, Object obj) {
        if (obj != null) {
            if (obj instanceof GetRaiseIndexBean) {
                GetRaiseIndexBean bean = (GetRaiseIndexBean) obj;
                // Called even when knowledgeCards is null, so the grow-up section is built on
                // every index load, unlike the guarded sections below.
                addOrUpdateRaiseGrowUp(activity, bean.knowledgeCards);
                // Only null is filtered here; an empty notice list is still passed on and given to
                // the notice model.
                if (bean.notices != null) { //是否有公告
                    addOrUpdateRaiseNotice(activity, bean.notices);
                }
                // Null or empty ad lists are skipped, so an ad slot built earlier keeps showing
                // its previous ads.
                if (bean.ads_1 != null && bean.ads_1.size() > 0) { // 是否有广告_1
                    addOrUpdateAds_1(activity, bean.ads_1);
                }
                // An empty article list still goes through; inside it removes every article row
                // and the label.
                if (bean.articles != null) { //是否有文章
                    addOrUpdateRaiseArticle(activity, bean.articles);
                }
                if (bean.ads_2 != null && bean.ads_2.size() > 0) { // 是否有广告_2
                    addOrUpdateAds_2(activity, bean.ads_2);
                }
                // Only non-empty training lists are passed, so when the list is absent an existing
                // training model keeps its old content.
                if (bean.trainArticles != null && bean.trainArticles.size() > 0) {//是否有训练
                    addOrUpdateRaiseTrain(activity, bean.trainArticles);
                }
                if (bean.topics != null) {//是否有话题
                    addOrUpdateTopic(activity, bean.topics);
                }
                // A non-null list, even an empty one, creates or updates the tools section; a null
                // list leaves it as it was.
                if (bean.knowledges != null) {//是否有工具
                    addOrUpdateTools(activity, bean.knowledges);
                }
            } else if (obj instanceof RaiseCityServiceListBean) {
                // City service data arrives as its own bean, separate from the index bean.
                addOrUpdateCityService(activity, (RaiseCityServiceListBean) obj);
            }
        }
    }

    /**
     * The first call builds the model with its click routing and inserts it by rank; later calls
     * only pass the new list to update.
     */
    private void addOrUpdateAds_1(final PetstarActivity activity, final List<AdBean> ads) {
        if (mRaiseAdsModel_1 == null) {
            mRaiseAdsModel_1 = new RaiseAdsModel(ads) {
                @Override
                protected void onAdsClicked(AdBean adBean) {
                    // openType 1 opens redirectUrl in PublicWebViewActivity with content as the
                    // extra argument, 2 runs it as a command, 3 hands it to launchExternal; any
                    // other value does nothing.
                    if (adBean.openType == 1) {
                        PublicWebViewActivity.launch(activity, adBean.redirectUrl, adBean.content);
                    } else if (adBean.openType == 2) {
                        new DraviDorCommandHandlers(activity).executeCommand(adBean.redirectUrl);
                    } else if (adBean.openType == 3) {
                        PublicWebViewActivity.launchExternal(activity, adBean.redirectUrl);
                    }
                }

                // The returned tag must match an entry in sModelRanks; otherwise addModeByRank
                // places the model as if it had rank 0.
                @Override
                public String getTag() {
                    return "RaiseAdsModel_1";
                }
            };
            addModeByRank(mRaiseAdsModel_1);
        } else {
            mRaiseAdsModel_1.update(ads);
        }
    }

    private void addOrUpdateAds_2(final PetstarActivity activity, final List<AdBean> ads) {
        if (mRaiseAdsModel_2 == null) {
            // Same routing as the first ad slot; only the tag differs, and the tag alone decides
            // where the model lands.
            mRaiseAdsModel_2 = new RaiseAdsModel(ads) {
                @Override
                protected void onAdsClicked(AdBean adBean) {
                    if (adBean.openType == 1) {
                        PublicWebViewActivity.launch(activity, adBean.redirectUrl, adBean.content);
                    } else if (adBean.openType == 2) {
                        new DraviDorCommandHandlers(activity).executeCommand(adBean.redirectUrl);
                    } else if (adBean.openType == 3) {
                        PublicWebViewActivity.launchExternal(activity, adBean.redirectUrl);
                    }
                }

                @Override
                public String getTag() {
                    return "RaiseAdsModel_2";
                }
            };
            addModeByRank(mRaiseAdsModel_2);
        } else {
            mRaiseAdsModel_2.update(ads);
        }
    }

    /**
     * Places a section model before the first section that sorts after it and is already in the
     * list. Example: the list holds grow-up (rank 0), the article label and rows (rank 3) and
     * training (rank 5). Adding RaiseAdsModel_1 (rank 2) scans from rank 3, finds an article row
     * and anchors on the article label, so the ad goes just above the label. Because the scan
     * starts after the model's own rank, rows that share a tag are each inserted after the rows of
     * that tag already present, which keeps them in call order.
     */
    private void addModeByRank(RaiseListModel model) {
        // Stays 0 when the tag is not listed, so such a model is placed in front of the first
        // section present after rank 0.
        int rank = 0;
        for (int i = 0; i < sModelRanks.length; i++) {
            String tag = sModelRanks[i];
            if (tag.equals(model.getTag())) {
                rank = i;
                break;
            }
        }

        EpoxyModel<?> previousModel = null;
        // Only item models that implement RaiseListModel are matched; loading, load-more and label
        // models are never taken as anchors by their own tags.
        List<EpoxyModel<?>> itemModels = getItemModels();
        for (int i = rank + 1; i < sModelRanks.length; i++) {
            String tag = sModelRanks[i];

            for (EpoxyModel<?> itemModel : itemModels) {
                if (itemModel instanceof RaiseListModel) {
                    RaiseListModel modelIn = (RaiseListModel) itemModel;
                    if (tag.equals(modelIn.getTag())) {
                        // The article and topic sections start with their label, so they anchor on
                        // the label rather than on the first row; otherwise the new model would
                        // fall between a label and its rows.
                        if ("RaiseTopicModel".equals(tag) && mRaiseTopicLabelModel != null) {
                            previousModel = mRaiseTopicLabelModel;
                            break;
                        } else if ("RaiseArticleModel".equals(tag) && mRaiseArticleLabelModel != null) {
                            previousModel = mRaiseArticleLabelModel;
                            break;
                        }
                        previousModel = itemModel;
                        break;
                    }
                }
            }

            // The outer loop stops at the nearest later section found; sections further down are
            // not checked.
            if (previousModel != null) {
                break;
            }
        }
        if (previousModel != null) {
            insertItemModelBefore((EpoxyModel<?>) model, previousModel);
        } else {
            // No later section is present, so the model is appended to the end of the item list.
            addItemModel((EpoxyModel<?>) model);
        }
    }

    /**
     * Syncs article rows to the list by position. Example: with 3 rows, a list of 2 updates rows 0
     * and 1 and removes row 2; a list of 5 updates rows 0–2 and adds 2 new rows.
     */
    public void addOrUpdateRaiseArticle(final PetstarActivity activity, List<RaiseArticleBean> problemBeanList) {
        if (problemBeanList != null && problemBeanList.size() != 0) {
            if (mRaiseArticleLabelModel == null) {
                // Built on the first non-empty list. Its "more" click opens the article list and
                // logs event 40037009 with value 1, and row clicks log the same event with value
                // 2.
                mRaiseArticleLabelModel = new RaiseLabelModel(PetStringUtil.getString(R.string.raise_recommend)) {
                    @Override
                    public int extraSpace() {
                        return 0;
                    }

                    @Override
                    public int[] spaceAndColor() {
                        return new int[]{ScreenUtils.dp2px(BaseApplication.app, 12), SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg)};
                    }

                    @Override
                    public void onClickMore() {
                        RaiseArticleListActivity.launch(activity);
                        UmengStatistics.addStatisticEvent(40037009, 1);
                    }
                };
            }
            for (int index = 0; index < problemBeanList.size(); index++) {
                RaiseArticleBean bean = problemBeanList.get(index);
                // An existing row is reused and re-bound with notifyModel instead of being
                // replaced, so its position in the list stays the same.
                if (index < mArticleModels.size()) {
                    RaiseArticleModel model = mArticleModels.get(index);
                    model.update(bean);
                    notifyModel(model);
                } else {
                    // Index and list size are captured when the row is created and are not
                    // recomputed when the row is later updated in place.
                    final int position = index;
                    final int size = problemBeanList.size();

                    final RaiseArticleModel model = new RaiseArticleModel(bean) {
                        @Override
                        public int colorWith1Px() {
                            // Every row but the last of the list it was created with gets a
                            // divider colour, and the last gets 0. Example: size 3 gives rows 0
                            // and 1 the divider and row 2 gets 0.
                            return position < size - 1 ? ContextCompat.getColor(BaseApplication.app, R.color.divider) : 0;
                        }
                    };
                    model.setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            // The article id is read from getData at click time, so the click
                            // follows in-place updates to the row.
                            RaiseArticleDetailActivity.launch(activity, model.getData().articleId);
                            UmengStatistics.addStatisticEvent(40037009, 2);
                        }
                    });
                    mArticleModels.add(model);
                    // Placed by rank before the next later section, which puts each new row after
                    // the rows already added.
                    addModeByRank(model);
                    // A new row at index 0 means no rows existed before, so the label is inserted
                    // right above it; when rows already exist, the label is already in place.
                    if (index == 0) {
                        insertItemModelBefore(mRaiseArticleLabelModel, model);
                    }
                }
            }
        }

        // count is 0 for a null or empty list, which trims every row.
        int count = 0;
        if (problemBeanList != null && problemBeanList.size() != 0) {
            count = problemBeanList.size();
        }
        if (count < mArticleModels.size()) {
            // A copy is taken because removing from mArticleModels while iterating its subList
            // view would throw ConcurrentModificationException.
            List<RaiseArticleModel> toRemoveList = new ArrayList<>(mArticleModels.subList(count, mArticleModels.size()));
            for (RaiseArticleModel model : toRemoveList) {
                removeModel(model);
                mArticleModels.remove(model);
            }
        }

        // The label leaves the list with the last row, but the field stays set for reuse.
        if (mArticleModels.size() == 0 && mRaiseArticleLabelModel != null) {
            removeModel(mRaiseArticleLabelModel);
        }

        // Each non-null list, even an empty one, writes the ids and titles to FileLogUtils under
        // the tag "demo".
        if (problemBeanList != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("/************************/\n");
            builder.append("article_id:");
            for (RaiseArticleBean articleBean : problemBeanList) {
                builder.append("id = ").append(articleBean.articleId).append("\n");
                builder.append("title = ").append(articleBean.title).append("\n");
            }
            builder.append("/************************/\n\n");
            FileLogUtils.wtf("demo", builder.toString());
        }
    }

    public void addOrUpdateRaiseTrain(final PetstarActivity activity, List<RaiseArticleBean> trainTopicBean) {
        // Null or empty data removes the shown training model and returns; the field is not
        // cleared, so later data goes to update rather than being added again.
        if ((trainTopicBean == null || trainTopicBean.size() == 0) && mTrainModels != null) {
            removeModel(mTrainModels);
            return;
        }
        if (mTrainModels == null) {
            mTrainModels = new RaiseTrainModel(trainTopicBean) {
                @Override
                public void onClickMore() {
                    TrainListActivity.launch(activity);
                    UmengStatistics.addStatisticEvent(40037013, 1);
                }

                @Override
                public void onClickTrainItem(RaiseArticleBean data) {
                    TrainDetailActivity.launch(activity, data.articleId);
                    UmengStatistics.addStatisticEvent(40037013, 2);
                }
            };
            addModeByRank(mTrainModels);
        } else {
            mTrainModels.update(trainTopicBean);
        }
    }

    public void addOrUpdateRaiseNotice(final PetstarActivity activity, List<PetNoticeHistoryBean> noticeBeanList) {
        // Built on the first call, including with an empty list; later calls only call update.
        if (mRaiseNoticeModel == null) {
            mRaiseNoticeModel = new RaiseNoticeModel(noticeBeanList) {
                @Override
                public Context getActivity() {
                    // The captured page activity, used below as the launch context.
                    return activity;
                }

                @Override
                public void onNoPet() {
                    // Called by the model when there is no pet; shows a dialog that offers to add
                    // one.
                    showNotPetDialog(activity);
                }

                @Override
                public void onNoNoticeRace() {
                    ToastUtils.show(activity, PetStringUtil.getString(R.string.raise_notice_not_notice_race_tip));
                }

                @Override
                public void onClickCalendar(PetBean petBean) {
                    PetNoticeListActivity.launch(getActivity(), petBean.id);
                    UmengStatistics.addStatisticEvent(40037007, 2);
                }

                @Override
                public void onClickNotice(PetNoticeHistoryBean data) {
                    // A positive type opens that single notice with its pet and next time; 0 or a
                    // negative type opens the pet's notice list. Both log event 40037007 with
                    // value 1.
                    if (data.type > 0) {
                        DisplayNoticeActivity.launch(getActivity(), data.type, data.petId, data.nextTime);
                    } else {
                        PetNoticeListActivity.launch(getActivity(), data.petId);
                    }
                    UmengStatistics.addStatisticEvent(40037007, 1);
                }
            };
            addModeByRank(mRaiseNoticeModel);
        } else {
            mRaiseNoticeModel.update(noticeBeanList);
        }
    }

    /**
     * 弹出未添加宠物的提示
     */
    private void showNotPetDialog(final PetstarActivity activity) {
        // Only the first button gets a callback, and it opens AddPetActivity; null is passed for
        // the second.
        activity.getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.not_pet_dialog_title),
                PetStringUtil.getString(R.string.not_pet_dialog_sure), PetStringUtil.getString(R.string.dialog_cancle_as_not),
                new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        AddPetActivity.launch(activity);
                    }
                }, null);
    }

    public void startNoticeFlipping() {
        // Forwarded only once the notice section exists; calls made before the first notice data
        // are dropped, not queued.
        if (mRaiseNoticeModel != null) {
            mRaiseNoticeModel.startFlipping();
        }
    }

    public void stopNoticeFlipping() {
        if (mRaiseNoticeModel != null) {
            mRaiseNoticeModel.stopFlipping();
        }
    }

    public void addOrUpdateRaiseGrowUp(final PetstarActivity activity, List<KnowledgeCardBean> cardBeanList) {
        // Built once with its click routing; later calls pass new cards to updateData, and the
        // listener set below stays attached.
        if (mRaiseGrowUpModel == null) {
            mRaiseGrowUpModel = new RaiseGrowUpModel(cardBeanList) {
                @Override
                public void onRaisePetAgeClick() {
                    RaiseAgeActivity.launch(activity);
                    // Grow-up clicks log event 40037004 with a different value per action (1 to
                    // 8); the help and pet-age-update clicks below log nothing.
                    UmengStatistics.addStatisticEvent(40037006, 1);
                }

                @Override
                public void onRaiseTipsClick(long knowledgeId) {
                    KnowledgeTipsCardSlideActivity.launch(activity, knowledgeId);
                    UmengStatistics.addStatisticEvent(40037004, 7);
                }
            };
            mRaiseGrowUpModel.setOnRaiseGrowUpPetClickListener(new RaiseGrowUpModel.OnRaiseGrowUpPetClickListener() {
                @Override
                public void onClickPet(long petId) {
                    // Opens the chosen pet's space with the uid and user bean from the activity's
                    // logged-in account.
                    PetSpaceActivity.launch(activity, petId, activity.getLoginAccount().getUid(), activity.getLoginAccount().makeUserBean());
                    UmengStatistics.addStatisticEvent(40037004, 3);
                }

                @Override
                public void onClickAddPet() {
                    AddPetActivity.launch(activity);
                    UmengStatistics.addStatisticEvent(40037004, 1);
                }

                @Override
                public void onClickAdoptPet() {
                    AdoptPetActivity.launch(activity);
                    UmengStatistics.addStatisticEvent(40037004, 2);
                }

                @Override
                public void onClickWalkPet() {
                    // Takes the account from AccountManager instead of from the activity.
                    WalkPetManager.getInstance().gotoWalkPet(activity, AccountManager.getInstance().getLoginAccount());
                    UmengStatistics.addStatisticEvent(40037004, 5);
                }

                @Override
                public void onClickDiary() {
                    // The "RaiseDiaryWriteWindow" flag in the "common" preferences is set before
                    // the window shows, so the window appears on the first diary click only,
                    // anchored at invite_code_parent; every later click runs the write-diary
                    // command link.
                    LocalPreferencesHelper preferencesHelper = new LocalPreferencesHelper(activity, "common");
                    if (!preferencesHelper.getBoolean("RaiseDiaryWriteWindow")) {
                        preferencesHelper.saveOrUpdate("RaiseDiaryWriteWindow", true);
                        RaiseDiaryWriteWindow window = new RaiseDiaryWriteWindow(activity);
                        window.show(activity.findViewById(R.id.invite_code_parent));
                    } else {
                        new DraviDorCommandHandlers(activity).executeCommand(PetLinkConfig.getRaiseWriteDiaryLink(14L, 2, "养宠日记"));
                    }
                    UmengStatistics.addStatisticEvent(40037004, 4);
                }

                @Override
                public void onClickTally() {
                    TallyMainActivity.launch(activity);
                    UmengStatistics.addStatisticEvent(40037004, 6);
                }

                @Override
                public void onClickHelp() {
                    ExpertHelpActivity.launch(activity);
                }

                @Override
                public void onClickPetBehindTime(PetBean petBean) {
                    EditPetInfoActivity.launch(activity, petBean.id);
                }

                @Override
                public void onPetSelect(PetBean petBean) {
                    // Moves the notice section to the selected pet with status false; nothing is
                    // updated or logged when there is no notice section yet.
                    if (mRaiseNoticeModel != null) {
                        mRaiseNoticeModel.updatePet(petBean, false);
                        UmengStatistics.addStatisticEvent(40037004, 8);
                    }
                }
            });
            addModeByRank(mRaiseGrowUpModel);
        } else {
            mRaiseGrowUpModel.updateData(cardBeanList);
        }
    }

    /**
     * Keeps mTopicModels in step with the list by position: existing rows are updated in place,
     * extra beans get new rows, and a shorter or empty list trims rows below.
     */
    public void addOrUpdateTopic(final PetstarActivity activity, List<RaiseTopicBean> topicBeans) {
        if (topicBeans != null && topicBeans.size() != 0) {
            if (mRaiseTopicLabelModel == null) {
                // Unlike the article label, this one returns 12dp as extra space. It opens the
                // topic list with event 40037019 value 1, and row clicks log value 2.
                mRaiseTopicLabelModel = new RaiseLabelModel(PetStringUtil.getString(R.string.raise_topic)) {
                    @Override
                    public int extraSpace() {
                        return ScreenUtils.dp2px(BaseApplication.app, 12);
                    }

                    @Override
                    public void onClickMore() {
                        RaiseTopicListActivity.launch(activity);
                        UmengStatistics.addStatisticEvent(40037019, 1);
                    }

                    @Override
                    public int[] spaceAndColor() {
                        return new int[]{ScreenUtils.dp2px(BaseApplication.app, 12), SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg)};
                    }
                };
            }
            for (int index = 0; index < topicBeans.size(); index++) {
                // Captured at creation, as with article rows. Example: size 3 gives row 0 no gap,
                // rows 1 and 2 a 4dp transparent gap, and only row 2 12dp of extra space.
                final int position = index;
                final int size = topicBeans.size();
                RaiseTopicBean bean = topicBeans.get(index);
                if (index < mTopicModels.size()) {
                    RaiseTopicHomeModel model = mTopicModels.get(index);
                    model.update(bean);
                    notifyModel(model);
                } else {
                    final RaiseTopicHomeModel model = new RaiseTopicHomeModel(bean) {
                        @Override
                        public int[] spaceAndColor() {
                            return position > 0 ? new int[]{ScreenUtils.dp2px(activity, 4), ContextCompat.getColor(activity, R.color.transparent)} : null;
                        }

                        @Override
                        public int extraSpace() {
                            return position == size - 1 ? ScreenUtils.dp2px(BaseApplication.app, 12) : 0;
                        }
                    };
                    model.setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            // The topic id is read from getData at click time, so it follows
                            // in-place updates.
                            RaiseTopicDetailActivity.launch(activity, model.getData().topicId);
                            UmengStatistics.addStatisticEvent(40037019, 2);
                        }
                    });
                    mTopicModels.add(model);
                    addModeByRank(model);
                    // The label goes above a new first row, which only happens when no topic rows
                    // existed before.
                    if (index == 0) {
                        insertItemModelBefore(mRaiseTopicLabelModel, model);
                    }
                }
            }
        }

        int count = 0;
        if (topicBeans != null && topicBeans.size() != 0) {
            count = topicBeans.size();
        }
        if (count < mTopicModels.size()) {
            // Copied so that removing from mTopicModels does not break the iteration over its
            // subList view.
            List<RaiseTopicHomeModel> toRemoveList = new ArrayList<>(mTopicModels.subList(count, mTopicModels.size()));
            for (RaiseTopicHomeModel model : toRemoveList) {
                removeModel(model);
                mTopicModels.remove(model);
            }
        }

        // The label is removed with the last row; the field is kept, so the same label comes back
        // with later data.
        if (mTopicModels.size() == 0 && mRaiseTopicLabelModel != null) {
            removeModel(mRaiseTopicLabelModel);
        }
    }

    public void addOrUpdateCityService(final PetstarActivity activity, RaiseCityServiceListBean bean) {
        // A null bean removes the shown model but keeps the field, so a later bean goes to update
        // and does not add the model again.
        if (bean == null && mCityServiceModel != null) {
            removeModel(mCityServiceModel);
        } else {
            if (mCityServiceModel == null) {
                // A new model gets hasService false when the bean is null or when either
                // businessInfo or nearCategoryList is null.
                boolean hasService = true;
                if (bean == null) {
                    hasService = false;
                } else if ((bean.businessInfo == null || bean.nearCategoryList == null)) {
                    hasService = false;
                }
                mCityServiceModel = new RaiseCityServiceModel(bean, hasService) {
                    @Override
                    public void onClickMore() {
                        if (activity != null) {
                            ShopMainActivity.launch(activity);
                            UmengStatistics.addStatisticEvent(40037026, 1);
                        }
                    }

                    @Override
                    public void onClickActivity(BusinessActivityBean model) {
                        if (activity != null && model != null) {
                            // Same openType routing as the ads, but with an empty string as the
                            // extra argument; event 40037026 value 4 is logged for any openType.
                            if (model.openType == 1) {
                                PublicWebViewActivity.launch(activity, model.redirectUrl, "");
                            } else if (model.openType == 2) {
                                new DraviDorCommandHandlers(activity).executeCommand(model.redirectUrl);
                            } else if (model.openType == 3) {
                                PublicWebViewActivity.launchExternal(activity, model.redirectUrl);
                            }
                            UmengStatistics.addStatisticEvent(40037026, 4);
                        }
                    }

                    @Override
                    public void onClickCategory(RaiseCityServiceCategoryBean model) {
                        if (activity != null && model != null) {
                            // Opens the shop list filtered to this category's id and name, with
                            // value 3; a business click opens its detail with value 2.
                            ShopMainActivity.launch(activity, model.id, model.name);
                            UmengStatistics.addStatisticEvent(40037026, 3);
                        }
                    }

                    @Override
                    public void onClickBusinesses(BusinessInfoBean bean) {
                        if (activity != null && bean != null) {
                            ShopDetailActivity.launch(activity, bean.id);
                            UmengStatistics.addStatisticEvent(40037026, 2);
                        }
                    }
                };
                addModeByRank(mCityServiceModel);
            } else {
                boolean hasService = true;
                // On update, hasService becomes false only when businessInfo and nearCategoryList
                // are both null.
                if (bean.businessInfo == null && bean.nearCategoryList == null) {
                    hasService = false;
                }
                mCityServiceModel.update(bean, hasService);
            }
        }
    }

    public void addOrUpdateTools(final PetstarActivity activity, List<KnowledgeBean> knowledges) {
        // Null removes the tools model if it is shown, and the field is kept; an empty non-null
        // list still creates or updates the model.
        if (knowledges == null) {
            if (mToolsModel != null) {
                removeModel(mToolsModel);
            }
        } else {
            if (mToolsModel == null) {
                mToolsModel = new RaiseToolsHomeModel(knowledges) {
                    @Override
                    public void onMoreClick(List<KnowledgeBean> data, boolean status) {
                        // The cast throws ClassCastException unless the model passes an ArrayList.
                        RaiseToolsActivity.launch(activity, (ArrayList<KnowledgeBean>) data, status);
                        UmengStatistics.addStatisticEvent(40037027, 1);
                    }

                    @Override
                    public void onToolItemClick(KnowledgeBean data) {
                        if (activity != null && data != null) {
                            // Type 1 opens the web view titled with the tool name, and type 2 runs
                            // the link through the shared handler. Any other type opens nothing
                            // but still logs both events.
                            if (data.type == 1) {
                                PublicWebViewActivity.launch(activity, data.redirectUrl, data.name);
                            } else if (data.type == 2) {
                                if (mDraviDorCommandHandlers == null) {
                                    mDraviDorCommandHandlers = new DraviDorCommandHandlers(activity);
                                }
                                mDraviDorCommandHandlers.executeCommand(data.redirectUrl);
                            }
                            UmengStatistics.addStatisticEvent(40037027, 2);
                            UmengStatistics.addStatisticEvent(40037028, 2);
                        }
                    }
                };
                addModeByRank(mToolsModel);
            } else {
                // update is followed by notifyModel so the changed list is bound again.
                mToolsModel.update(knowledges);
                notifyModel(mToolsModel);
            }
        }
    }

    /**
     * A model's tag must match an entry in sModelRanks to be ordered. Anything passed to
     * addModeByRank must also be an EpoxyModel, or the cast there throws.
     */
    public interface RaiseListModel {
        String getTag();
    }

    /**
     * Like the forwarders below, this does nothing until the grow-up section exists.
     */
    public void notifyRaiseGrowUpModel() {
        if (mRaiseGrowUpModel != null) {
            mRaiseGrowUpModel.updateRaisePetAgeLayout();
        }
    }

    public void updateGrowUpModelInWalkPet() {
        if (mRaiseGrowUpModel != null) {
            mRaiseGrowUpModel.updatePetWalkState();
        }
    }

    public void updateGrowUpPetCards() {
        if (mRaiseGrowUpModel != null) {
            mRaiseGrowUpModel.updatePetCards();
        }
    }

    /**
     * Passes the caller's status on, whereas selecting a pet in the grow-up section always passes
     * false.
     */
    public void updateNoticeModel(PetBean petBean, boolean status) {
        if (mRaiseNoticeModel != null) {
            mRaiseNoticeModel.updatePet(petBean, status);
        }
    }

    /**
     * The grow-up and city service models recolour themselves through updateSkin; the article rows
     * and the tools model are re-bound with notifyModel instead.
     */
    public void updateSkin() {
        if (mRaiseGrowUpModel != null) {
            mRaiseGrowUpModel.updateSkin();
        }

        if (mArticleModels != null) {
            for (RaiseArticleModel articleModel : mArticleModels) {
                notifyModel(articleModel);
            }
        }

        if (mCityServiceModel != null) {
            mCityServiceModel.updateSkin();
        }

        if (mToolsModel != null) {
            notifyModel(mToolsModel);
        }
    }
}
