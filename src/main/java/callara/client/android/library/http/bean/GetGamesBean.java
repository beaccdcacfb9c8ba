/*
 * Adds the games list to the inherited paging count and time.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.GameBean;

import java.util.List;

/**
 * A page of games.
 */
public class GetGamesBean extends BasePageBean {
    public List<GameBean> games;
}
