/*
 * Builds a user's profile list on an Epoxy adapter. Header models (the profile header, an optional
 * pet row and the tab bar) sit above item models from one of three cached lists: posts, photos or
 * articles. Each loaded page is turned into models and appended to its tab's cache. Those models
 * are added to the adapter at once only when that tab is selected, and switching tabs swaps the
 * shown items for the cached list. For loading, empty and error states the loading model is
 * resized to fill the space below the pet row or header. addTabModel must run before any switchTo
 * call, and addHeadModelsWith must run before updateHeadModelWith or the no-data methods.
 */
package callara.client.android.petstar.ui.person;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMyPostsBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.model.UserPetModel;
import callara.client.android.petstar.ui.person.model.UserPhotoModel;
import callara.client.android.petstar.ui.person.model.UserPostModel;
import callara.client.android.petstar.ui.person.model.UserSpaceHeaderModel;
import callara.client.android.petstar.ui.person.model.UserTabModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.utils.java.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class UserSpaceAdapter extends YCEpoxyAdapter {

    /**
     * Created once by addHeadModelsWith; it is also the fallback anchor for sizing the loading
     * model when there is no pet row.
     */
    private UserSpaceHeaderModel mSpaceHeaderModel;

    /**
     * Holds the selected tab; every is*Type check returns false while it is null.
     */
    private UserTabModel mUserTabModel;

    /**
     * Per-tab caches of built item models, kept while another tab is shown so a tab switch can
     * re-add them without reloading.
     */
    private List<EpoxyModel<?>> mPosterModelList = new ArrayList<>();
    private List<UserPhotoModel> mPhotoModelList = new ArrayList<>();
    private List<EpoxyModel<?>> mArticleModelList = new ArrayList<>();

    /**
     * Raw beans received per tab; their sizes are the loaded-item counts. For photos this can
     * differ from the model count, because one post yields one model per image.
     */
    private List<PosterBean> mPhotoBeanList= new ArrayList<>();
    private List<PosterBean> mPosterBeanList = new ArrayList<>();
    private List<MomentPostBean> mArticleBeanList = new ArrayList<>();

    /**
     * Also kept here so the adapter can resize and show it for empty and error states.
     */
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;

    /**
     * Exists once the profile is the user's own or has pets; see addPetModelWith.
     */
    private UserPetModel mUserPetModel;

    public UserSpaceAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
        super(loadingModel, loadMoreModel);
        mLoadingModel = loadingModel;
        mLoadMoreModel = loadMoreModel;
    }

    public List<EpoxyModel<?>> getPostItems() {
        return mPosterModelList;
    }

    public List<UserPhotoModel> getPhotoItems() {
        return mPhotoModelList;
    }

    /**
     * Replaces the shown item models with the cached post models and does nothing if posts are
     * already shown. It calls mUserTabModel directly, so addTabModel must have run first.
     */
    public void switchToPost() {
        if (!isPostType()) {
            mUserTabModel.switchToPost();
            clearAllItemModel();
            addItemModels(mPosterModelList);
        }
    }

    public void switchToPhoto() {
        if (!isPhotoType()) {
            mUserTabModel.switchToPhoto();
            clearAllItemModel();
            addItemModels(mPhotoModelList);
        }
    }

    public void switchToArticle(){
        if (!isArticleType()){
            mUserTabModel.switchToArticle();
            clearAllItemModel();
            addItemModels(mArticleModelList);
        }
    }

    public boolean isPostType() {
        return mUserTabModel != null && mUserTabModel.isPostType();
    }

    public boolean isArticleType(){
        return mUserTabModel != null && mUserTabModel.isArticle();
    }

    public boolean isPhotoType() {
        return mUserTabModel != null && mUserTabModel.isPhotoType();
    }

    /**
     * Builds the header only on the first call and returns true then; later calls ignore every
     * argument and return false, so refreshes go through updateHeadModelWith.
     */
    public boolean addHeadModelsWith(UserInfoBean userinfoBean, UserSpaceHeaderModel.OnHeaderClickListener listener, ViewPager.OnPageChangeListener onPageChangeListener) {
        boolean create = false;
        if (mSpaceHeaderModel == null) {
            mSpaceHeaderModel = new UserSpaceHeaderModel(userinfoBean);
            mSpaceHeaderModel.setOnHeaderClickListener(listener);
            mSpaceHeaderModel.setOnHeadPagerChangeListener(onPageChangeListener);
            addHeaderModel(mSpaceHeaderModel);
            create = true;
        }
        return create;
    }

    /**
     * mSpaceHeaderModel must already exist, so this needs a prior addHeadModelsWith.
     */
    public void updateHeadModelWith(UserInfoBean userInfoBean) {
        mSpaceHeaderModel.setDetailInfo(userInfoBean);
        notifyModel(mSpaceHeaderModel);
    }

    public void addPetModelWith(UserInfoBean userInfoBean, UserPetModel.OnPetModelClickListener listener) {
        // The pet row is shown on the user's own profile even with no pets, or for another user
        // with a non-empty pet list. For example, another user with pets == null takes the else
        // branch.
        if (userInfoBean.isMe() || (userInfoBean.pets != null && userInfoBean.pets.size() > 0)) {
            if (mUserPetModel == null) {
                mUserPetModel = new UserPetModel(userInfoBean.pets, userInfoBean.isMe());
                addHeaderModel(mUserPetModel);
            } else {
                mUserPetModel.setPetList(userInfoBean.pets);
                notifyModel(mUserPetModel);
            }
            // The listener is re-set on every call, whether the model was just created or reused.
            mUserPetModel.setPetClickListener(listener);
        } else {
            if (mUserPetModel != null) {
                // Another user without pets gets no pet row.
                removeModel(mUserPetModel);
            }
        }
    }

    /**
     * Creates the tab model once; type, hasArticle and listener are used only on that first call,
     * which alone returns true.
     */
    public boolean addTabModel(int type,boolean hasArticle, UserTabModel.OnUserTabClickListener listener) {
        boolean create = false;
        if (mUserTabModel == null) {
            mUserTabModel = new UserTabModel(type,hasArticle);
            mUserTabModel.setOnUserTabClickListener(listener);
            addHeaderModel(mUserTabModel);
            create = true;
        }
        return create;
    }

    public UserTabModel getTabModel() {
        return mUserTabModel;
    }

    /**
     * Returns null until the header has been created.
     */
    public UserInfoBean getUserInfoBean() {
        return mSpaceHeaderModel != null ? mSpaceHeaderModel.getData() : null;
    }

    /**
     * A first page clears the shown item models and this tab's caches. The models are then built,
     * cached and shown only if the posts tab is active, so a page loaded for a hidden tab waits in
     * its cache.
     */
    public void addUserPosterModel(GetMyPostsBean result, boolean isFirstPage, UserPostModel.OnPostClickListener listener) {
        if (isFirstPage) {
            clearAllItemModel();
            mPosterModelList.clear();
            mPosterBeanList.clear();
        }

        List<EpoxyModel<?>> postModels = getPosterItemModels(result, listener);
        mPosterModelList.addAll(postModels);
        // result and result.postList must be non-null here, although getPosterItemModels itself
        // tolerates null.
        mPosterBeanList.addAll(result.postList);
        if (isPostType()) {
            addItemModels(postModels);
        }
    }

    public void addArticleModel(GetMomentsPostListBean result, boolean isFirstPage, UserPostModel.OnPostClickListener listener) {
        if (isFirstPage) {
            clearAllItemModel();
            mArticleModelList.clear();
            mArticleBeanList.clear();
        }
        List<EpoxyModel<?>> postModels = getArticleItemModels(result, listener);
        mArticleModelList.addAll(postModels);
        mArticleBeanList.addAll(result.posts);
        if (isArticleType()){
            addItemModels(postModels);
        }
    }

    public void addUserPhoto(GetMyPostsBean result, boolean isFirstPage, UserPhotoModel.OnPhotoClickListener listener) {
        if (isFirstPage) {
            clearAllItemModel();
            mPhotoModelList.clear();
            mPhotoBeanList.clear();
        }

        mPhotoBeanList.addAll(result.postList);

        List<UserPhotoModel> photoModels = getPhotoItemModels(result, listener);
        mPhotoModelList.addAll(photoModels);

        if (isPhotoType()) {
            addItemModels(photoModels);
        }
    }

    /**
     * Marks date and year labels by comparing each post with the one before it. currentDateMills
     * is local, so each page starts again from 0, and the currentDateMills != 0 check keeps the
     * first item of a page from ever getting a year label. For example, a post on the same day as
     * the previous one gets neither label, a later post on another day of the same year gets the
     * date only, and one from a different year gets both.
     */
    private List<EpoxyModel<?>> getPosterItemModels(GetMyPostsBean result, UserPostModel.OnPostClickListener listener) {
        long currentDateMills = 0;
        List<EpoxyModel<?>> models = new ArrayList<>();
        if (result != null && result.postList != null && result.postList.size() > 0) {
            for (PosterBean posterBean : result.postList) {
                long posterTime = posterBean.getCreateTime();
                boolean showYear = false;
                if (!DateUtils.isSameYear(currentDateMills, posterTime) && currentDateMills != 0) {
                    showYear = true;
                }
                boolean showDate = false;
                if (!DateUtils.isSameDay(currentDateMills, posterTime)) {
                    showDate = true;
                }

                currentDateMills = posterTime;

                UserPostModel model = new UserPostModel(posterBean, showDate, showYear);
                model.setOnPostClickListener(listener);
                models.add(model);
            }
        }
        return models;
    }

    /**
     * Uses the same date and year grouping as getPosterItemModels, but wraps each moment in a
     * PosterBean so UserPostModel can render articles and posts alike.
     */
    private List<EpoxyModel<?>> getArticleItemModels(GetMomentsPostListBean result, UserPostModel.OnPostClickListener listener){
        long currentDateMills = 0;
        List<EpoxyModel<?>> models = new ArrayList<>();
        if (result != null && result.posts != null && result.posts.size() > 0) {
            for (MomentPostBean momentPostBean : result.posts) {
                long posterTime = momentPostBean.getCreateTime();
                boolean showYear = false;
                if (!DateUtils.isSameYear(currentDateMills, posterTime) && currentDateMills != 0) {
                    showYear = true;
                }
                boolean showDate = false;
                if (!DateUtils.isSameDay(currentDateMills, posterTime)) {
                    showDate = true;
                }

                currentDateMills = posterTime;

                UserPostModel model = new UserPostModel(new PosterBean(momentPostBean), showDate, showYear);
                model.setOnPostClickListener(listener);
                models.add(model);
            }
        }
        return models;
    }

    /**
     * Produces one UserPhotoModel per image. Posts whose image list is null add no model, although
     * their beans are still counted in mPhotoBeanList.
     */
    private List<UserPhotoModel> getPhotoItemModels(GetMyPostsBean result, UserPhotoModel.OnPhotoClickListener listener) {
        List<UserPhotoModel> models = new ArrayList<>();
        if (result != null && result.postList != null && result.postList.size() > 0) {
            for (PosterBean posterBean : result.postList) {
                List<ImageUrlBean> imageUrlBeanList = posterBean.getImages();
                if (imageUrlBeanList != null) {
                    // one model per image, indexed across all loaded photos
                    for (int i = 0;i < imageUrlBeanList.size();i++) {
                        // The second argument is the image's position inside its post, and the
                        // third is its overall position: cached models plus models built so far in
                        // this call. For example, with 10 cached models and a page holding posts
                        // of 2 and 3 images, the images get positions 0,1 and 0,1,2, and overall
                        // positions 10 to 14.
                        UserPhotoModel model = new UserPhotoModel(posterBean, i, mPhotoModelList.size() + models.size());
                        model.setOnPhotoClickListener(listener);
                        models.add(model);
                    }
                }
            }
        }
        return models;
    }

    /**
     * Picks the empty-state text by whether the profile is the user's own; only the own profile
     * also gets a second string passed to setupLoadEmpty. The header must exist, because
     * getUserInfoBean() is dereferenced.
     */
    public void showNoPosterData(RecyclerView recyclerView) {
        if (getUserInfoBean().isMe()) {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_posts_tip_me), PetStringUtil.getString(R.string.send_posts));
        } else {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_posts_tip_other));
        }
        resizeLoadingModelForShowNoData(recyclerView);
    }

    public void showNoPhotoData(RecyclerView recyclerView) {
        if (getUserInfoBean().isMe()) {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_photo_tip_me), PetStringUtil.getString(R.string.send_posts));
        } else {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_photo_tip_other));
        }
        resizeLoadingModelForShowNoData(recyclerView);
    }

    /**
     * Anchors on the pet row if present, otherwise on the header, and gives the loading model the
     * RecyclerView's height minus the anchor view's bottom so it fills the remaining space. For
     * example, a height of 1600 with the anchor bottom at 900 gives 700. If the anchor has no
     * bound holder or view yet, the previous size is kept.
     */
    private void resizeLoadingModelForShowNoData(RecyclerView recyclerView) {
        YCEpoxyModelWithHolder mUserPetModel;
        if (this.mUserPetModel != null) {
            mUserPetModel = this.mUserPetModel;
        } else {
            mUserPetModel = mSpaceHeaderModel;
        }
        if (mUserPetModel != null && mUserPetModel.getHolder() != null && mUserPetModel.getHolder().getItemView() != null) {
            mLoadingModel.reSize(recyclerView.getWidth(), recyclerView.getHeight() - mUserPetModel.getHolder().getItemView().getBottom());
        }
        showModel(mLoadingModel);
        notifyModel(mLoadingModel);
    }

    /**
     * Sets the failure text, then sizes and shows the loading model the same way as
     * resizeLoadingModelForShowNoData.
     */
    public void showError(RecyclerView recyclerView, String title) {
        setupLoadFailure(title);
        YCEpoxyModelWithHolder mUserPetModel;
        if (this.mUserPetModel != null) {
            mUserPetModel = this.mUserPetModel;
        } else {
            mUserPetModel = mSpaceHeaderModel;
        }
        if (mUserPetModel != null && mUserPetModel.getHolder() != null && mUserPetModel.getHolder().getItemView() != null) {
            mLoadingModel.reSize(recyclerView.getWidth(), recyclerView.getHeight() - mUserPetModel.getHolder().getItemView().getBottom());
        }
        showModel(mLoadingModel);
        notifyModel(mLoadingModel);
    }

    /**
     * Uses the same anchor-based sizing, then hands off to the base setupLoading instead of
     * calling showModel here.
     */
    public void setupLoading(RecyclerView recyclerView) {
        YCEpoxyModelWithHolder mUserPetModel;
        if (this.mUserPetModel != null) {
            mUserPetModel = this.mUserPetModel;
        } else {
            mUserPetModel = mSpaceHeaderModel;
        }
        if (mUserPetModel != null && mUserPetModel.getHolder() != null && mUserPetModel.getHolder().getItemView() != null) {
            mLoadingModel.reSize(recyclerView.getWidth(), recyclerView.getHeight() - mUserPetModel.getHolder().getItemView().getBottom());
        }
        super.setupLoading();
    }

    public boolean hasPostItems() {
        return mPosterModelList != null && mPosterModelList.size() > 0;
    }

    public boolean hasPhotoItems() {
        return mPhotoModelList != null && mPhotoModelList.size() > 0;
    }
    public boolean hasArticleItems(){
        return mArticleModelList != null && mArticleModelList.size() > 0;
    }

    /**
     * These counts are bean counts, not model counts; see mPhotoBeanList.
     */
    public int getArticleBeanListCount(){
        return mArticleBeanList.size();
    }

    public int getPosterBeanListCount(){
        return mPosterBeanList.size();
    }

    public int getPhotoBeanListCount() {
        return mPhotoBeanList.size();
    }

    /**
     * Walks the adapter's current item models and re-notifies each IYCModel that reports
     * needPayload, passing an empty-string payload so only those rows are rebound.
     */
    public void notifyAllNeedPlayLoadModes() {
        for (EpoxyModel<?> model : getItemModels()) {
            if (model instanceof IYCModel) {
                IYCModel iycModel = (IYCModel) model;
                if (iycModel.needPayload()) {
                    notifyModel(model,"");
                }
            }
        }
    }

    /**
     * Clears the photo and poster caches after the base release.
     */
    @Override
    public void release() {
        super.release();
        mPhotoBeanList.clear();
        mPhotoModelList.clear();
        mPosterBeanList.clear();
        mPosterModelList.clear();
    }


}
