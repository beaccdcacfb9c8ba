package callara.client.android.library.http.bean;

/**
 * TODO
 */
public class CityBusinessInfoBean {
    public BusinessInfoBean businessInfo;
}
