/*
 * Wraps the list of authentication conditions, which stays null until it is assigned.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * The conditions of the user authentication.
 */
public class ConditionListBean {
    public List<ConditionBean> authConditions;
}
