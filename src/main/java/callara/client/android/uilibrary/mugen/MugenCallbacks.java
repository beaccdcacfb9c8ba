package callara.client.android.uilibrary.mugen;

/**
 * What a load-more attacher asks its owner.
 */
public interface MugenCallbacks {

    /**
     * The list came near its end: load the next page.
     */
    void onLoadMore();

    /**
     * True while a page is loading, so no second load starts.
     */
    boolean isLoading();
}
