/*
 * Plain holder; width and height sit beside sourceWidth and sourceHeight, and each URI has a
 * Backup counterpart of the same type.
 */
package callara.client.android.library.entity;

import android.net.Uri;

/**
 * An image chat message: sizes and the local or remote URIs of image and thumbnail.
 */
public class ImageMessage {
    public int height;
    public int sourceHeight;
    public int sourceWidth;
    public Uri srcImageUri;
    public Uri srcImageUriBackup;
    public Uri thumbImageUri;
    public Uri thumbImageUriBackup;
    public int width;
}
