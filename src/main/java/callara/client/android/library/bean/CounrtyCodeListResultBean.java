/*
 * Result wrapper holding one list of CountryCodeInfoBean entries.
 */
package callara.client.android.library.bean;

import java.util.List;

public class CounrtyCodeListResultBean {

    public List<CountryCodeInfoBean> CounrtyCodeBeans;
}
