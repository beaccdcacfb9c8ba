package callara.client.android.library.bean;

/**
 * TODO
 */
public class MedicineBean {
    public String icon;
    public String name;
    public String summary;
}
