/*
 * Pairs the local File with the URL it was uploaded to.
 */
package callara.client.android.library.bean;

import java.io.File;

/**
 * An uploaded file and its URL.
 */
public class UploadFileResultBean {
    public File uploadFile;
    public String url;
}
