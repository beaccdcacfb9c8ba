/*
 * Serializable, so it can pass through Java serialization; thumb and url each have a Backup string
 * beside them.
 */
package callara.client.android.library.entity;

import java.io.Serializable;

/**
 * Content of a video chat message, with the local and remote URLs.
 */
public class VideoMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public String thumb;
    public String thumbBackup;
    public String url;
    public String urlBackup;
}
