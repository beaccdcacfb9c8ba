package callara.client.android.library.http.bean;

import callara.client.android.library.bean.GameBean;
import java.util.List;

/**
 * TODO
 */
public class GetGamesBean extends BasePageBean {
    public List<GameBean> games;
}
