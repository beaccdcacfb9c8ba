package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MateDetailBean;

/**
 * TODO
 */
public class GetMateDetailBean {
    public int isCollect;
    public MateDetailBean mateInfo;

    public boolean isCollect() {
        return isCollect == 1;
    }

    public void setCollect(boolean collect) {
        isCollect = collect ? 1 : 0;
    }
}
