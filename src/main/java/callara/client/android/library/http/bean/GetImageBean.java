package callara.client.android.library.http.bean;

import callara.client.android.library.entity.Media;
import java.util.List;

/**
 * TODO
 */
public class GetImageBean {

    public int count;
    public List<Media> medias;
}
