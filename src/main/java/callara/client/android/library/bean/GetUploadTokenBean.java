/*
 * Holds three strings for an upload, fileId, token and url; there is no logic.
 */
package callara.client.android.library.bean;

/**
 * Upload token for one file: the key and token for the storage and the file's final URL.
 */
public class GetUploadTokenBean {
    public String fileId;
    public String token;
    public String url;
}
