/*
 * Extends Epoxy's EpoxyAdapter to keep models in three ordered sections, header, item and footer,
 * followed by a loading row and a load-more row at the end of the list. Three linked lists mirror
 * each section's membership and order. The add, insert, replace and remove methods update them
 * alongside the base adapter's list, so the layout stays headers, items, footers, loading,
 * load-more. The two status models are added hidden in the constructor, and each setup method
 * fills in one, shows it and hides the other. The base mutators are overridden as deprecated
 * forwarders, and changing the list through them leaves the section lists out of step.
 */
package callara.client.android.uilibrary.epoxy;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.airbnb.epoxy.BoundViewHolders;
import com.airbnb.epoxy.EpoxyAdapter;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.utils.java.collections.Lists;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class YCEpoxyAdapter extends EpoxyAdapter {
    /**
     * Header models in display order; with the section methods they occupy the first positions of
     * the base adapter's list, which replaceItemModels relies on when it computes item positions.
     */
    private LinkedList<EpoxyModel<?>> allHeaderModels = new LinkedList<>();
    /**
     * Item models in display order; they follow the headers directly, so item i sits at adapter
     * position headerCount + i.
     */
    private LinkedList<EpoxyModel<?>> allItemModels = new LinkedList<>();
    /**
     * Footer models in display order; they follow the last item and precede the two status rows.
     */
    private LinkedList<EpoxyModel<?>> allFooterModels = new LinkedList<>();


    /**
     * Status rows kept at the tail of the adapter list; they belong to no section list, so the
     * section counts and hasModels ignore them.
     */
    private LoadingModel loadingModel;
    private LoadMoreModel loadMoreModel;

    public YCEpoxyAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
        this.loadingModel = loadingModel;
        this.loadMoreModel = loadMoreModel;
        // Both status models are added first and hidden, so they hold adapter positions from the
        // start and later calls only switch their visibility; with no sections yet they sit at
        // positions 0 and 1.
        super.addModel(loadingModel);
        hideModel(loadingModel);
        super.addModel(loadMoreModel);
        hideModel(loadMoreModel);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // For a LinearLayoutManager or a subclass, children are recycled when the RecyclerView
        // detaches from its window, so their view holders go back to the recycled pool; other
        // layout managers are left as they are.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager)recyclerView.getLayoutManager()).setRecycleChildrenOnDetach(true);
        }
    }

    /**
     * Each setup method runs in the same order: configure one status model, show it, notify its
     * row so the new state is rebound, then hide the other, so exactly one of the pair is visible
     * afterwards.
     */
    public void setupLoading() {
        loadingModel.setupLoading();
        showModel(loadingModel);
        // The super call reaches EpoxyAdapter's notifyModelChanged directly, not this class's
        // override that skips models missing from the list.
        super.notifyModelChanged(loadingModel);
        hideModel(loadMoreModel);
    }

    public void setupLoading(String loadingText) {
        loadingModel.setupLoading(loadingText);
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);
        hideModel(loadMoreModel);
    }

    public void setupLoadEmpty(String loadEmptyTitle) {
        loadingModel.setupLoadEmpty(loadEmptyTitle);
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);
        hideModel(loadMoreModel);
    }

    public void setupLoadEmpty(String loadEmptyTitle, String loadEmptyButtonTitle) {
        loadingModel.setupLoadEmpty(loadEmptyTitle, loadEmptyButtonTitle);
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);
        hideModel(loadMoreModel);
    }

    public void setupLoadFailure(String loadFailTitle) {
        loadingModel.setupLoadFail(loadFailTitle);
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);
        hideModel(loadMoreModel);
    }

    public void setupLoadFailure(String loadFailTitle, String loadFailButtonTitle) {
        loadingModel.setupLoadFail(loadFailTitle, loadFailButtonTitle);
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);
        hideModel(loadMoreModel);
    }

    /**
     * The load-more variants mirror the loading ones with the roles swapped: load-more is
     * configured, shown and refreshed, and loading is hidden.
     */
    public void setupLoadHasMore() {
        loadMoreModel.setupLoadMore();
        showModel(loadMoreModel);
        super.notifyModelChanged(loadMoreModel);
        hideModel(loadingModel);
    }

    public void setupLoadHasMore(String loadMoreTitle) {
        loadMoreModel.setupLoadMore(loadMoreTitle);
        showModel(loadMoreModel);
        super.notifyModelChanged(loadMoreModel);
        hideModel(loadingModel);
    }

    /**
     * Hides only the loading row and leaves load-more as it is, unlike the setup methods, which
     * also switch the other row.
     */
    public void hideLoadingModel(){
        hideModel(loadingModel);
    }

    /**
     * Shows the load-more row in its no-more-data state; the row stays in the list instead of
     * being removed.
     */
    public void setupLoadEnd() {
        loadMoreModel.setupNotHasMore();
        showModel(loadMoreModel);
        super.notifyModelChanged(loadMoreModel);
        hideModel(loadingModel);
    }

    public void setupLoadEnd(String loadNotHasMoreTitle) {
        loadMoreModel.setupNotHasMore(loadNotHasMoreTitle);
        showModel(loadMoreModel);
        super.notifyModelChanged(loadMoreModel);
        hideModel(loadingModel);
    }

    /**
     * Removes every section model but leaves the loading and load-more rows in the adapter.
     */
    public void clearAllModels(){
        clearAllHeaderModel();
        clearAllItemModel();
        clearAllFooterModel();
    }

    public void clearAllHeaderModel(){
        if(!allHeaderModels.isEmpty()){
            // Iterates over a copy because removeModel also removes from allHeaderModels, and
            // changing the live LinkedList during the loop would throw
            // ConcurrentModificationException.
            List<EpoxyModel<?>> newAllHeaderModels= new LinkedList<>(allHeaderModels);
            for(EpoxyModel<?>model:newAllHeaderModels){
                removeModel(model);
                allHeaderModels.remove(model);
            }
        }
    }

    public void clearAllItemModel(){
        if(!allItemModels.isEmpty()){
            // Same copy-then-remove pattern as for headers.
            List<EpoxyModel<?>> newAllItemModels= new LinkedList<>(allItemModels);
            for(EpoxyModel<?> model : newAllItemModels){
                removeModel(model);
                allItemModels.remove(model);
            }
        }
    }

    public void clearAllFooterModel(){
        if(!allFooterModels.isEmpty()){
            List<EpoxyModel<?>> newAllFooterModels= new LinkedList<>(allFooterModels);
            for(EpoxyModel<?> model : newAllFooterModels){
                removeModel(model);
                allFooterModels.remove(model);
            }
        }
    }

    /**
     * Appends each header after the existing headers and skips ones already present (by equals).
     * The anchor comes from whichever section is non-empty, so headers always land before items
     * and footers.
     */
    public void addHeaderModel(EpoxyModel<?>... models){
        if(models != null && models.length > 0){
            List<EpoxyModel<?>> newModels = Lists.newArrayList(models);
            for(EpoxyModel<?> model : newModels) {
                //如果headerModels里存在model，则不重复添加
                if (!allHeaderModels.isEmpty() && allHeaderModels.contains(model)) {
                    continue;
                }

                //如果header不为空，则放在所有header里最后一个之后
                if (!allHeaderModels.isEmpty()) {
                    super.insertModelAfter(model, allHeaderModels.get(allHeaderModels.size() - 1));
                } else if (!allItemModels.isEmpty()) {
                    //如果item不为空，则放在所有item里第一个之前
                    super.insertModelBefore(model, allItemModels.get(0));
                } else if (!allFooterModels.isEmpty()) {
                    //如果footer不为空，则放在所有footer里第一个之前
                    super.insertModelBefore(model, allFooterModels.get(0));
                } else {
                    // With no section models, the only entries are the two status rows. Removing
                    // and re-adding them puts the new header first, so [loading, loadMore] becomes
                    // [header, loading, loadMore].
                    removeModel(loadingModel);
                    removeModel(loadMoreModel);
                    super.addModel(model);
                    super.addModel(loadingModel);
                    super.addModel(loadMoreModel);
                }
                // Recorded right after insertion, so the next header in the same call anchors
                // after this one and argument order is kept.
                allHeaderModels.add(model);
            }
        }
    }

    /**
     * Footers go after the last footer, else after the last item, else after the last header, else
     * before the status rows; duplicates (by equals) are skipped.
     */
    public void addFooterModel(EpoxyModel<?>... models){
        if(models != null && models.length > 0){
            List<EpoxyModel<?>> newModels = Lists.newArrayList(models);
            for(EpoxyModel<?> model : newModels) {

                //如果footerModels里存在model，则不重复添加
                if (!allFooterModels.isEmpty() && allFooterModels.contains(model)) {
                    continue;
                }

                //如果footer不为空，则放在所有footer里最后一个之后
                if (!allFooterModels.isEmpty()) {
                    super.insertModelAfter(model, allFooterModels.get(allFooterModels.size() - 1));
                } else if (!allItemModels.isEmpty()) {
                    //如果item不为空，则放在所有item里最后一个之后
                    super.insertModelAfter(model, allItemModels.get(allItemModels.size() - 1));
                } else if (!allHeaderModels.isEmpty()) {
                    //如果header不为空，则放在所有header里最后一个之后
                    super.insertModelAfter(model, allHeaderModels.get(allHeaderModels.size() - 1));
                } else {
                    // Same status-row reshuffle as in addHeaderModel, so the footer lands just
                    // before loading and load-more.
                    removeModel(loadingModel);
                    removeModel(loadMoreModel);
                    super.addModel(model);
                    super.addModel(loadingModel);
                    super.addModel(loadMoreModel);
                }

                allFooterModels.add(model);
            }
        }
    }

    /**
     * Appends one item at the end of the item section. Footers and status rows are taken out first
     * so that super.addModel's append lands right after the last item, then both are put back.
     * With [H, I1, F1, F2, loading, loadMore], adding I2 gives [H, I1, I2, F1, F2, loading,
     * loadMore].
     */
    public void addItemModel(EpoxyModel<?> model){
            //如果allItemModels里存在model，则不重复添加
            if (!allItemModels.isEmpty() && allItemModels.contains(model)) {
                return;
            }
            // Snapshot taken before clearing, since clearAllFooterModel empties allFooterModels.
            List<EpoxyModel<?>> footers = getFooterModels();
            clearAllFooterModel();
            removeModel(loadingModel);
            removeModel(loadMoreModel);
            super.addModel(model);
            allItemModels.add(model);
            // Re-adding through addFooterModel anchors the first footer after the new last item
            // and each later one after the previous footer, which restores their order; an empty
            // snapshot does nothing there.
            addFooterModel(footers.toArray(new EpoxyModel[]{}));
            super.addModel(loadingModel);
            super.addModel(loadMoreModel);
    }

    /**
     * A null or empty array becomes null, which the list overload ignores.
     */
    public void addItemModels(EpoxyModel<?>... models){
        List<EpoxyModel<?>> ycEpoxyModelWithHolders = null;
        if(models != null && models.length > 0){
            ycEpoxyModelWithHolders = Lists.newArrayList(models);
        }
        addItemModels(ycEpoxyModelWithHolders);
    }

    /**
     * Batch form of addItemModel: footers and status rows are moved out once, new items are
     * appended in order, then footers and status rows are put back. A null or empty list changes
     * nothing.
     */
    public void addItemModels(List<? extends EpoxyModel<?>> models){
        if(models != null && !models.isEmpty()) {
            List<EpoxyModel<?>> footers = getFooterModels();
            clearAllFooterModel();
            removeModel(loadingModel);
            removeModel(loadMoreModel);
            List<EpoxyModel<?>> newModels = Lists.newArrayList(models);
            // Duplicates within the same argument list are also skipped, since each added model
            // joins allItemModels before the next check.
            for(EpoxyModel<?> model:newModels){
                //如果allModels里存在model，则不重复添加
                if (!allItemModels.isEmpty() && allItemModels.contains(model)) {
                    continue;
                }
                super.addModel(model);
                allItemModels.add(model);
            }
            addFooterModel(footers.toArray(new EpoxyModel[]{}));
            super.addModel(loadingModel);
            super.addModel(loadMoreModel);
        }
    }

    /**
     * Inserts a header right after another header. Nothing happens if modelToInsert is null or
     * already a header, or if modelToInsertAfter is not a header; models from other sections can't
     * serve as the anchor.
     */
    public void insertHeadModelAfter(EpoxyModel<?>modelToInsert, EpoxyModel<?> modelToInsertAfter){
        if(modelToInsert != null){

            //如果allHeadModels里存在modelToInsert，则不执行插入操作
            if (!allHeaderModels.isEmpty() && allHeaderModels.contains(modelToInsert)) {
                return;
            }

            if(!allHeaderModels.isEmpty()){
                if(allHeaderModels.contains(modelToInsertAfter)){
                    List<EpoxyModel<?>> newAllHeadModels = new LinkedList<>(allHeaderModels);
                    // Index i in the copy equals the anchor's index in allHeaderModels, so the new
                    // header goes into the tracking list at i + 1 and into the adapter directly
                    // after the anchor, and the two stay in the same order.
                    for(int i = 0; i < newAllHeadModels.size(); i++){
                        EpoxyModel<?> model = newAllHeadModels.get(i);
                        if(model == modelToInsertAfter){
                            allHeaderModels.add(i + 1, modelToInsert);
                            super.insertModelAfter(modelToInsert, modelToInsertAfter);
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Same as insertHeadModelAfter, except the new header takes the anchor's index i and pushes
     * the anchor one place down.
     */
    public void insertHeadModelBefore(EpoxyModel<?>modelToInsert, EpoxyModel<?> modelToInsertBefore){
        if(modelToInsert != null){
            //如果allHeadModels里存在modelToInsert，则不执行插入操作
            if (!allHeaderModels.isEmpty() && allHeaderModels.contains(modelToInsert)) {
                return;
            }

            if(!allHeaderModels.isEmpty()){
                if(allHeaderModels.contains(modelToInsertBefore)){
                    List<EpoxyModel<?>> newAllHeadModels = new LinkedList<>(allHeaderModels);
                    for(int i = 0; i < newAllHeadModels.size(); i++){
                        EpoxyModel<?> model = newAllHeadModels.get(i);
                        if(model == modelToInsertBefore){
                            allHeaderModels.add(i, modelToInsert);
                            super.insertModelBefore(modelToInsert, modelToInsertBefore);
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Puts an item at the start of the item section, with the anchor chosen by section as in
     * addHeaderModel. With no section models it goes before the loading row, which the add methods
     * keep at the tail.
     */
    public void insertItemModelToFirst(EpoxyModel<?> model){
        if(model != null) {
            //如果allItemModels里存在modelToInsert，则不执行插入操作
            if (!allItemModels.isEmpty() && allItemModels.contains(model)) {
                return;
            }

            //如果item不为空，则放在所有item里第一个之前
            if (!allItemModels.isEmpty()) {
                EpoxyModel<?> firstItem = allItemModels.get(0);
                super.insertModelBefore(model, firstItem);
            } else if (!allHeaderModels.isEmpty()) {
                //如果header不为空，则放在所有header里最后一个之后
                EpoxyModel<?> lastHeader = allHeaderModels.get(allHeaderModels.size() - 1);
                super.insertModelAfter(model, lastHeader);
            } else if (!allFooterModels.isEmpty()) {
                //如果footer不为空，则放在所有footer里第一个之前
                EpoxyModel<?> firstFoot = allFooterModels.get(0);
                super.insertModelBefore(model, firstFoot);
            } else {
                super.insertModelBefore(model, loadingModel);
            }
            // addFirst matches the adapter order, because every branch above places the model
            // directly ahead of the first item's slot.
            allItemModels.addFirst(model);
        }
    }

    /**
     * Item counterpart of the header inserts: the anchor must already be an item or nothing
     * changes, and footers and status rows stay put because the insert is relative to the anchor.
     */
    public void insertItemModelAfter(EpoxyModel<?>modelToInsert, EpoxyModel<?> modelToInsertAfter){
        if(modelToInsert != null){
            //如果allItemModels里存在modelToInsert，则不执行插入操作
            if (!allItemModels.isEmpty() && allItemModels.contains(modelToInsert)) {
                return;
            }

            if(!allItemModels.isEmpty()){
                if(allItemModels.contains(modelToInsertAfter)){
                    List<EpoxyModel<?>> newAllItemModels = new LinkedList<>(allItemModels);
                    for(int i = 0; i < newAllItemModels.size(); i++){
                        EpoxyModel<?> model = newAllItemModels.get(i);
                        if(model == modelToInsertAfter){
                            allItemModels.add(i + 1, modelToInsert);
                            // This unqualified call goes through the deprecated override, which
                            // forwards to the base method, so the effect matches the super calls
                            // elsewhere.
                            insertModelAfter(modelToInsert, modelToInsertAfter);
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Inserts at the anchor's index, so the anchor and every later item shift one place in both
     * lists.
     */
    public void insertItemModelBefore(EpoxyModel<?>modelToInsert, EpoxyModel<?> modelToInsertBefore){
        if(modelToInsert != null) {

            //如果allItemModels里存在modelToInsert，则不执行插入操作
            if (!allItemModels.isEmpty() && allItemModels.contains(modelToInsert)) {
                return;
            }

            if (!allItemModels.isEmpty()) {
                if (allItemModels.contains(modelToInsertBefore)) {
                    List<EpoxyModel<?>> newAllItemModels = new LinkedList<>(allItemModels);
                    for (int i = 0; i < newAllItemModels.size(); i++) {
                        EpoxyModel<?> model = newAllItemModels.get(i);
                        if (model == modelToInsertBefore) {
                            allItemModels.add(i, modelToInsert);
                            super.insertModelBefore(modelToInsert, modelToInsertBefore);
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Null or empty arrays become null and the list overload then does nothing, so an empty
     * varargs call does not clear the items.
     */
    public void replaceItemModels(EpoxyModel<?>... models){
        List<EpoxyModel<?>> ycEpoxyModelWithHolders = null;
        if(models != null && models.length > 0){
            ycEpoxyModelWithHolders = Lists.newArrayList(models);
        }
        replaceItemModels(ycEpoxyModelWithHolders);
    }

    /**
     * Replaces the item section position by position. It writes straight into the base adapter's
     * models list at headerCount + i and notifies each changed row, so views are rebound in place
     * instead of removed and reinserted. Extra old items are removed, and extra new items are
     * appended with addItemModel. An empty list removes all current items, and null is ignored.
     */
    public void replaceItemModels(List<? extends EpoxyModel<?>> newModels){
        if(newModels != null){
            List<EpoxyModel<?>> oldModels = getItemModels();
            int newModelsSize = newModels.size();
            int oldModelsSize = oldModels.size();
            // With no current items this is a plain append.
            if(oldModelsSize == 0){
                addItemModels(newModels);
            }else if(newModelsSize < oldModelsSize){
                for(int i=0;i< oldModelsSize;i++){
                    EpoxyModel<?> oldModel = oldModels.get(i);
                    if(i < newModelsSize){
                        EpoxyModel<?> newModel = newModels.get(i);
                        models.set(getHeaderModelsCount() + i, newModel);
                        allItemModels.set(i, newModel);
                        notifyItemChanged(getHeaderModelsCount() + i);
                    }else{
                        removeModel(oldModel);
                    }
                }
            }else if(newModelsSize > oldModelsSize){
                for(int i = 0; i < newModels.size(); i++){
                    EpoxyModel<?> newModel = newModels.get(i);
                    if(i < oldModelsSize){
                        models.set(getHeaderModelsCount() + i, newModel);
                        allItemModels.set(i, newModel);
                        notifyItemChanged(getHeaderModelsCount() + i);
                    }else{
                        addItemModel(newModel);
                    }
                }
            }else if(newModelsSize == oldModelsSize){
                for(int i=0;i< oldModelsSize;i++){
                    EpoxyModel<?> newModel = newModels.get(i);
                    models.set(getHeaderModelsCount() + i, newModel);
                    allItemModels.set(i, newModel);
                    notifyItemChanged(getHeaderModelsCount() + i);
                }
            }
        }
    }

    /**
     * 删除模型
     * @param model
     */
    @Override
    public void removeModel(EpoxyModel<?> model) {
        // Keeps the section lists in step with the adapter: any list holding the model (by equals)
        // loses its first matching entry before the base removal. Models outside every section,
        // such as the status rows, only go through super.removeModel.
        if(allHeaderModels.contains(model)){
            allHeaderModels.remove(model);
        }

        if(allItemModels.contains(model)){
            allItemModels.remove(model);
        }

        if(allFooterModels.contains(model)){
            allFooterModels.remove(model);
        }

        super.removeModel(model);
    }




    /**
     * Public entry point to the protected notify method; it goes through this class's override, so
     * a model not in the adapter is ignored.
     */
    public void notifyModel(EpoxyModel<?> model){
        notifyModelChanged(model);
    }

    /**
     * Payload form forwards to the base notifyModelChanged with the payload unchanged.
     */
    public void notifyModel(EpoxyModel<?> model, Object payload){
        notifyModelChanged(model, payload);
    }

    /**
     * The getters return copies, so callers can't reorder or edit the tracking lists; changes must
     * go through the adapter's methods.
     */
    public List<EpoxyModel<?>> getHeaderModels() {
        return new LinkedList<>(allHeaderModels);
    }

    public List<EpoxyModel<?>> getItemModels() {
        return new LinkedList<>(allItemModels);
    }

    public List<EpoxyModel<?>> getFooterModels() {
        return new LinkedList<>(allFooterModels);
    }

    public int getHeaderModelsCount(){
        return allHeaderModels.size();
    }

    public int getItemModelsCount(){
        return allItemModels.size();
    }

    public int getFooterModelsCount(){
        return allFooterModels.size();
    }

    public boolean hasHeaderModel() {
        return !allHeaderModels.isEmpty();
    }

    public boolean hasItemModel() {
        return !allItemModels.isEmpty();
    }

    public boolean hasFooterModel() {
        return !allFooterModels.isEmpty();
    }

    /**
     * True if any section has a model; the status rows don't count, so this can be false while the
     * adapter still has rows.
     */
    public boolean hasModels(){
        return hasHeaderModel() || hasItemModel() || hasFooterModel();
    }

    /**
     * Searches the whole adapter list, so it also finds the status rows and models added through
     * the deprecated methods.
     */
    public boolean hasModel(EpoxyModel<?> model){
        return super.getModelPosition(model) >= 0;
    }

    /**
     * Adapter positions of the status rows; when only the section methods are used, these are the
     * last two positions.
     */
    public int getLoadingModelPosition() {
        return getModelPosition(loadingModel);
    }

    public int getLoadMoreModelPosition() {
        return getModelPosition(loadMoreModel);
    }

    /**
     * Empties the section lists and the adapter, including the two status rows; the add methods
     * append those rows again.
     */
    public void release(){
        allHeaderModels.clear();
        allItemModels.clear();
        allFooterModels.clear();
        removeAllModels();
    }

    /********************** 禁用的方法*****************************************************/

    @Deprecated
    @Override
    protected void addModel(EpoxyModel<?> modelToAdd) {
        // These overrides keep the base behaviour and are marked deprecated. Changing the list
        // through them bypasses the section lists, so positions that replaceItemModels computes
        // from the section counts can go out of step.
        super.addModel(modelToAdd);
    }

    @Deprecated
    @Override
    protected void addModels(EpoxyModel<?>... modelsToAdd) {
        super.addModels(modelsToAdd);
    }

    @Deprecated
    @Override
    protected void addModels(Collection<? extends EpoxyModel<?>> modelsToAdd) {
        super.addModels(modelsToAdd);
    }

    @Deprecated
    @Override
    protected void insertModelAfter(
            EpoxyModel<?> modelToInsert, EpoxyModel<?> modelToInsertAfter) {
        super.insertModelAfter(modelToInsert, modelToInsertAfter);
    }

    @Deprecated
    @Override
    protected void insertModelBefore(
            EpoxyModel<?> modelToInsert, EpoxyModel<?> modelToInsertBefore) {
        super.insertModelBefore(modelToInsert, modelToInsertBefore);
    }

    @Deprecated
    @Override
    protected void notifyModelChanged(EpoxyModel<?> model) {
        // Notifies only when the model is in the adapter; getModelPosition returns -1 otherwise,
        // and the call is skipped.
        int index = getModelPosition(model);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    @Deprecated
    @Override
    protected void notifyModelChanged(EpoxyModel<?> model, @Nullable Object payload) {
        super.notifyModelChanged(model, payload);
    }

    @Deprecated
    @Override
    protected void notifyModelsChanged() {
        super.notifyModelsChanged();
    }

    @Deprecated
    @Override
    protected BoundViewHolders getBoundViewHolders() {
        return super.getBoundViewHolders();
    }

    @Deprecated
    @Override
    protected List<EpoxyModel<?>> getAllModelsAfter(EpoxyModel<?> model) {
        return super.getAllModelsAfter(model);
    }

    /**
     * Counts every row, including both status rows whether hidden or not; the section counts give
     * content size.
     */
    @Deprecated
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Deprecated
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Refers to the whole adapter list, so it is false while the status rows are present;
     * hasModels checks section content.
     */
    @Deprecated
    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }
}
