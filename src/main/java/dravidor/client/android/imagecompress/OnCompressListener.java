package dravidor.client.android.imagecompress;

import java.io.File;

/**
 * Callback contract for an image compression job: onStart first, then either onSuccess with the
 * output file or onError.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
