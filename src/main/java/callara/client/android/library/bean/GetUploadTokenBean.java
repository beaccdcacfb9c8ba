package callara.client.android.library.bean;

/**
 * TODO
 */
public class GetUploadTokenBean {
    public String fileId;
    public String token;
    public String url;
}
