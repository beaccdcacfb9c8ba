/*
 * Declares access to a typed data object and a flag saying whether a payload is needed.
 */
package callara.client.android.uilibrary.epoxy;

public interface IYCModel<T>{
    T getData();

    boolean needPayload();
}
