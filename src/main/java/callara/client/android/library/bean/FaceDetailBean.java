package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
 */
public class FaceDetailBean {
    public List<FaceDetailMapsBean> maps;
    public FaceBean mapsInfo;
}
