/*
 * Declares the data operations that list loaders call on both CommonAdapter and CommonRcvAdapter,
 * so either adapter can back the same loading code.
 */
package callara.client.android.uilibrary.adapter;

import java.util.List;

/**
 * What list loaders need from a data adapter.
 */
public interface IAdapter<T> {

    List<T> getData();

    void setData(List<T> data);

    void addDatas(List<T> data);

    int getDataCount();

    boolean isDataEmpty();

    /**
     * Asks the adapter again whether its footer (and other extra rows) should show.
     */
    void updateFooter();
}
