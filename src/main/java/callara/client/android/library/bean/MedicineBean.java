/*
 * Three public text fields with no logic, each null until filled.
 */
package callara.client.android.library.bean;

/**
 * A medicine in the medicine list.
 */
public class MedicineBean {
    public String icon;
    public String name;
    public String summary;
}
