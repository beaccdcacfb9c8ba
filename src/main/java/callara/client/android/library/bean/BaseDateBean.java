/*
 * Abstract base for items that supply a date value and say whether its year should be displayed.
 */
package callara.client.android.library.bean;

public abstract class BaseDateBean {
    public BaseDateBean() {
    }

    public abstract long getDate();

    public abstract boolean isDisplayYear();
}
