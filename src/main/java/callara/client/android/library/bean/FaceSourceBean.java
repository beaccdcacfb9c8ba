package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
 */
public class FaceSourceBean {
    public String icon;
    public List<FaceChildBean> maps;
    public long package_id;
}
