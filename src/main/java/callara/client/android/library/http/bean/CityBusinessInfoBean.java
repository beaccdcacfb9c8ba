/*
 * Wraps one shop info bean, null until the answer fills it in.
 */
package callara.client.android.library.http.bean;

/**
 * A shop of the city service.
 */
public class CityBusinessInfoBean {
    public BusinessInfoBean businessInfo;
}
