package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
 */
public class FaceUseListBean {
    public List<FaceBean> useList;
}
