package callara.client.android.library.entity;

import java.io.Serializable;

/**
 * TODO
 */
public class VideoMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public String thumb;
    public String thumbBackup;
    public String url;
    public String urlBackup;
}
