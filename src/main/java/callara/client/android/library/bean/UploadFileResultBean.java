package callara.client.android.library.bean;

import java.io.File;
/**
 * TODO
 */
public class UploadFileResultBean {
    public File uploadFile;
    public String url;
}
