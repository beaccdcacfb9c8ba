/*
 * Profile completeness value and the coins tied to it.
 */
package callara.client.android.library.http.bean;

public class CompletenessBean {

    /**完整度*/
    public int completeness;

    /**完整度金币数*/
    public int completenessCoin;
}
