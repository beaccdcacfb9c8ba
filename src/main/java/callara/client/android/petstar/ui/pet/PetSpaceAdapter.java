/*
 * Builds a pet's space page as one list: a header, a post/photo tab, an add-record row shown only
 * to the owner, then the rows of whichever tab is active. Pages of posts and photos are each kept
 * in their own cached lists and are put on screen only when their tab is active, so switching tabs
 * swaps in the cached rows without reloading. The loading, empty and error states share one
 * loading model, sized to fill the space below the tab (or the header). addHeadModelsWith must run
 * before addAddRecordModel and the empty-state methods, because it sets the owner flag they read.
 */
package callara.client.android.petstar.ui.pet;

import android.support.v7.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.http.bean.PetPhotoBean;
import callara.client.android.library.http.bean.PetPhotoListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.model.PetPhotoModel;
import callara.client.android.petstar.ui.pet.model.PetRecordAddModel;
import callara.client.android.petstar.ui.pet.model.PetRecordModel;
import callara.client.android.petstar.ui.pet.model.PetSpaceHeaderModel;
import callara.client.android.petstar.ui.pet.model.PetTabModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class PetSpaceAdapter extends YCEpoxyAdapter {

    /**
     * Each of these is created on its first add call and then reused, so the list holds at most
     * one header, one tab and one add-record row.
     */
    private PetSpaceHeaderModel mHeaderModel;
    private PetTabModel mPetTabModel;
    private PetRecordAddModel mAddRecordModel;

    /**
     * Model lists hold the rows for each tab across every loaded page; bean lists hold the raw
     * server items, so a photo bean with three images gives one bean and three models.
     */
    private List<PetPhotoModel> mPhotoModelList;
    private List<EpoxyModel<?>> mRecordModelList;
    private List<PetRecordBean> mRecordBeanList;
    private List<PetPhotoBean> mPhotoBeanList;

    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;
    /**
     * Set only by addHeadModelsWith; stays false until that has run.
     */
    private boolean mIsMe;

    public PetSpaceAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
        super(loadingModel, loadMoreModel);
        mRecordModelList = new ArrayList<EpoxyModel<?>>();
        mPhotoModelList = new ArrayList<PetPhotoModel>();
        mRecordBeanList = new ArrayList<PetRecordBean>();
        mPhotoBeanList = new ArrayList<PetPhotoBean>();

        this.mLoadingModel = loadingModel;
        this.mLoadMoreModel = loadMoreModel;
    }

    public boolean isPostType() {
        return mPetTabModel != null && mPetTabModel.isPostType();
    }

    public boolean isPhotoType() {
        return mPetTabModel != null && mPetTabModel.isPhotoType();
    }

    /**
     * Only the first call uses isMe and the listener to build the header; later calls only refresh
     * the pet data and rebind the existing header.
     */
    public void addHeadModelsWith(GetPetDetailBean petBean, boolean isMe, PetSpaceHeaderModel.OnPetHeaderListener listener) {
        mIsMe = isMe;
        if (mHeaderModel == null) {
            mHeaderModel = new PetSpaceHeaderModel(petBean, isMe);
            addHeaderModel(mHeaderModel);
            mHeaderModel.setOnPetHeaderListener(listener);
        } else {
            mHeaderModel.setData(petBean);
            notifyModel(mHeaderModel);
        }
    }

    /**
     * Returns true only when the tab was created here; after that, type and listener are ignored
     * and false is returned.
     */
    public boolean addTabModel(int type, PetTabModel.OnUserTabClickListener listener) {
        boolean added = false;
        if (mPetTabModel == null) {
            mPetTabModel = new PetTabModel(type);
            mPetTabModel.setOnUserTabClickListener(listener);
            addHeaderModel(mPetTabModel);
            added = true;
        }
        return added;
    }

    public void addAddRecordModel(OnClickListener listener) {
        if (mIsMe && mAddRecordModel == null) {
            mAddRecordModel = new PetRecordAddModel();
            mAddRecordModel.setOnItemClickListener(listener);
            addHeaderModel(mAddRecordModel);
        }
    }

    public PetTabModel getTabModel() {
        return mPetTabModel;
    }

    /**
     * A first page resets the shown rows and the post caches; later pages append. Rows are always
     * cached but added to the list only while the posts tab is active, so a page that arrives
     * under the photos tab waits until switchToPost.
     */
    public void addRecordModel(GetUserRecordListBean result, boolean isFirstPage, PetRecordModel.OnRecordClickListener listener) {
        if (isFirstPage) {
            clearAllItemModel();
            mRecordModelList.clear();
            mRecordBeanList.clear();
        }

        List<EpoxyModel<?>> postModels = getPosterItemModels(result, listener);
        mRecordModelList.addAll(postModels);
        mRecordBeanList.addAll(result.records);

        if (isPostType()) {
            addItemModels(postModels);
        }
    }

    /**
     * Same flow as addRecordModel, for the photos tab.
     */
    public void addPetPhotoModel(PetPhotoListBean result, boolean isFirstPage, PetPhotoModel.OnPhotoClickListener listener) {
        if (isFirstPage) {
            clearAllItemModel();
            mPhotoModelList.clear();
            mPhotoBeanList.clear();
        }

        mPhotoBeanList.addAll(result.photos);
        // Must run before mPhotoModelList.addAll, since the models are numbered from the cache
        // size before this page is added.
        List<PetPhotoModel> photoModels = getPhotoItemModels(result, listener);
        mPhotoModelList.addAll(photoModels);


        if (isPhotoType()) {
            addItemModels(photoModels);
        }
    }

    private List<EpoxyModel<?>> getPosterItemModels(GetUserRecordListBean result, PetRecordModel.OnRecordClickListener listener) {
        long currentDateMills = 0;
        List<EpoxyModel<?>> models = new ArrayList<>();
        if (result != null && result.records != null && result.records.size() > 0) {
            for (PetRecordBean posterBean : result.records) {
                long posterTime = posterBean.getCreateTime();
                // currentDateMills starts at 0, then becomes the previous record's time. The date
                // is shown when a record starts a new day (so always on the first record), and the
                // year when that day is in a different year from the previous record (never on the
                // first). This relies on the list being ordered by time.
                boolean showYear = !DateUtils.isSameYear(currentDateMills, posterTime) && currentDateMills != 0;
                boolean showDate = !DateUtils.isSameDay(currentDateMills, posterTime);
                currentDateMills = posterTime;
                PetRecordModel model = new PetRecordModel(posterBean, showDate, showYear);
                model.setOnRecordClickListener(listener);
                models.add(model);
            }
        }
        return models;
    }

    private List<PetPhotoModel> getPhotoItemModels(PetPhotoListBean result, PetPhotoModel.OnPhotoClickListener listener) {
        List<PetPhotoModel> models = new ArrayList<>();
        if (result != null && result.photos != null && result.photos.size() > 0) {
            for (PetPhotoBean photoBean : result.photos) {
                // A photo bean whose record has no image list produces no rows, though it is still
                // counted in mPhotoBeanList.
                List<ImageUrlBean> imageUrlBeanList = photoBean.record.getImages();
                if (imageUrlBeanList != null) {
                    for (int i = 0; i < imageUrlBeanList.size(); i++) {
                        // The third argument is a running index across pages: with 5 cached models
                        // and a page whose photos have 3 and 1 images, the new models get 5, 6, 7
                        // and 8.
                        PetPhotoModel model = new PetPhotoModel(photoBean, i, mPhotoModelList.size() + models.size());
                        model.setOnPhotoClickListener(listener);
                        models.add(model);
                    }
                }
            }
        }
        return models;
    }

    /**
     * The owner gets a prompt plus a second string for an action button; anyone else gets only the
     * prompt.
     */
    public void showNoPosterData(RecyclerView recyclerView) {
        if (mIsMe) {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_posts_tip_me), PetStringUtil.getString(R.string.send_posts));
        } else {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_posts_tip_other));
        }
        resizeLoadingModelForShowNoData(recyclerView);
    }

    public void showNoPhotoData(RecyclerView recyclerView) {
        if (mIsMe) {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_photo_tip_me), PetStringUtil.getString(R.string.send_posts));
        } else {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_photo_tip_other));
        }
        resizeLoadingModelForShowNoData(recyclerView);
    }

    /**
     * Fills the area below the tab, or below the header when there is no tab. For example, a 1800
     * px tall list with the tab's bottom at 600 px gives a 1200 px loading model. If the anchor
     * view is not laid out yet, the size is left as it was, but the model is still shown.
     */
    private void resizeLoadingModelForShowNoData(RecyclerView recyclerView) {
        YCEpoxyModelWithHolder layoutModel = mPetTabModel != null ? mPetTabModel : mHeaderModel;
        if (layoutModel != null && layoutModel.getHolder() != null && layoutModel.getHolder().getItemView() != null) {
            mLoadingModel.reSize(recyclerView.getWidth(), recyclerView.getHeight() - layoutModel.getHolder().getItemView().getBottom());
        }
        showModel(mLoadingModel);
        notifyModel(mLoadingModel);
    }

    /**
     * Same sizing as the empty state, after the failure title has been set on the loading model.
     */
    public void showError(RecyclerView recyclerView, String title) {
        YCEpoxyModelWithHolder layoutModel = mPetTabModel != null ? mPetTabModel : mHeaderModel;
        setupLoadFailure(title);
        if (layoutModel != null && layoutModel.getHolder() != null && layoutModel.getHolder().getItemView() != null) {
            mLoadingModel.reSize(recyclerView.getWidth(), recyclerView.getHeight() - layoutModel.getHolder().getItemView().getBottom());
        }
        showModel(mLoadingModel);
        notifyModel(mLoadingModel);
    }

    public void setupLoading(RecyclerView recyclerView) {
        // Measures from the header only, not the tab, so the loading area also covers the tab's
        // space.
        YCEpoxyModelWithHolder layoutModel = mHeaderModel;
        if (layoutModel != null && layoutModel.getHolder() != null && layoutModel.getHolder().getItemView() != null) {
            mLoadingModel.reSize(recyclerView.getWidth(), recyclerView.getHeight() - layoutModel.getHolder().getItemView().getBottom());
        }
        super.setupLoading();
    }


    public boolean hasRecordItems() {
        return mRecordModelList != null && mRecordModelList.size() > 0;
    }

    public boolean hasPhotoItems() {
        return mPhotoModelList != null && mPhotoModelList.size() > 0;
    }

    public int getRecordBeanListCount() {
        return mRecordBeanList.size();
    }

    public int getPhotoBeanListCount() {
        return mPhotoBeanList.size();
    }

    public List<PetPhotoModel> getPhotoItems() {
        return mPhotoModelList;
    }

    /**
     * Rebinds, with an empty string as payload, only the item models that implement IYCModel and
     * report needPayload; all other rows are left alone.
     */
    public void notifyAllNeedPlayLoadModes() {
        for (EpoxyModel<?> model : getItemModels()) {
            if (model instanceof IYCModel) {
                IYCModel ycModel = (IYCModel) model;
                if (ycModel.needPayload()) {
                    notifyModel(model, "");
                }
            }
        }
    }

    /**
     * Does nothing when posts are already shown. Otherwise it puts the cached post rows back and
     * adds the add-record row again, because switchToPhoto removes it.
     */
    public void switchToPost() {
        if (!isPostType()) {
            mPetTabModel.switchToPost();
            clearAllItemModel();
            addItemModels(mRecordModelList);
            if (mAddRecordModel != null) {
                addHeaderModel(mAddRecordModel);
            }
        }
    }

    public void switchToPhoto() {
        if (!isPhotoType()) {
            mPetTabModel.switchToPhoto();
            clearAllItemModel();
            addItemModels(mPhotoModelList);
        }
        // Runs even when the photos tab is already active, so the add-record row is never left on
        // the photos tab.
        if (mAddRecordModel != null) {
            removeModel(mAddRecordModel);
        }
    }

    @Override
    public void release() {
        // Clears all four caches after the base release, so hasRecordItems and hasPhotoItems then
        // return false.
        super.release();
        mPhotoBeanList.clear();
        mPhotoModelList.clear();
        mRecordBeanList.clear();
        mRecordModelList.clear();
    }
}
