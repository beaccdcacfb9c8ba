/*
 * Nothing ties count to the list, so count need not equal the size of medias.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.entity.Media;

import java.util.List;

/**
 * Images found on the device, with their total count.
 */
public class GetImageBean {
    public int count;
    public List<Media> medias;
}
