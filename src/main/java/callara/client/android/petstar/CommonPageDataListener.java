/*
 * A subclass supplies the loader, the adapter, how rows come out of a page bean, and the
 * empty-list tip, and the three callbacks then drive both. isLoadFirstData on the loader decides
 * between replacing and appending, so it has to still describe the requested page when the answer
 * arrives. The empty check always runs after the rows are updated, so the tips reflect the list as
 * it now stands.
 */
package callara.client.android.petstar;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.BasePageBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.uilibrary.adapter.IAdapter;

import java.util.List;

/**
 * The usual handling of one paged list: the first page replaces the adapter's rows, later pages
 * add to them, a short page ends load-more, and an empty list or a failure shows its tip.
 *
 * @param <T> page bean the loader receives
 * @param <D> row type of the adapter
 */
public abstract class CommonPageDataListener<T extends BasePageBean, D> extends Listener<T> {

    public abstract PageDataLoader<T> getPageDataLoader();

    public abstract IAdapter<D> getAdapter();

    public abstract List<D> getListData(T data);

    /** String resource shown when the list has no rows. */
    public abstract int getNoDataTipRes();

    @Override
    public void onCacheComplete(Controller controller, T result) {
        // Cached data is shown only while the first page loads; cache for a later page is ignored,
        // and a null cache leaves the rows unchanged.
        if (result != null && getPageDataLoader().isLoadFirstData()) {
            getAdapter().setData(getListData(result));
        }
    }

    @Override
    public void onNext(Controller controller, T result) {
        PageDataLoader<T> loader = getPageDataLoader();
        // A null result becomes a null list; on the first page that null is still passed to
        // setData.
        List<D> list = result == null ? null : getListData(result);
        if (loader.isLoadFirstData()) {
            getAdapter().setData(list);
        } else if (list != null) {
            getAdapter().addDatas(list);
        }
        // Example with page size 20: 20 rows keep load-more on, 7 rows or a null list turn it off,
        // since a short page means there is nothing further.
        loader.setLoadMoreEnabled(list != null && list.size() >= loader.getPageSize());
        getAdapter().updateFooter();
        // Also catches a first page that came back with no rows.
        if (getAdapter().isDataEmpty()) {
            loader.setUINoDataVisible(PetStringUtil.getString(getNoDataTipRes()));
        }
    }

    @Override
    public void onError(Controller controller, ClientException error) {
        // When rows are already shown a failure changes nothing, so a failed later page keeps the
        // list; a null error shows an empty detail.
        if (getAdapter().isDataEmpty()) {
            getPageDataLoader().setUILoadFail(error != null ? error.getDetail() : "");
        }
    }
}
