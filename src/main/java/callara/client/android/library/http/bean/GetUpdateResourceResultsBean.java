/*
 * Holds the changed resource entries in a field named latest, which is null until the answer sets
 * it.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UpdateResourceResultBean;

import java.util.List;

/**
 * Which resource types changed on the server.
 */
public class GetUpdateResourceResultsBean {
    public List<UpdateResourceResultBean> latest;
}
