/*
 * Result type for login statistics; it adds nothing to what StatisticsResultBean provides.
 */
package callara.client.android.library.bean;

public class LoginStatisticsResultBean extends StatisticsResultBean {

}
