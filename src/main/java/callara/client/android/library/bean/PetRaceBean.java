/*
 * Serializable pet race entry with id, name, icon and life value. It can also build an "all" entry
 * for listing every race.
 */
package callara.client.android.library.bean;

import callara.client.android.library.BaseApplication;

import java.io.Serializable;

import dravidor.client.android.controller.R;

public class PetRaceBean implements Serializable {
    private static final long serialVersionUID = -4472667034568527184L;
    public int id;
    public String name;
    public String icon;
    public int petLife;

    public PetRaceBean() {
    }

    public PetRaceBean(int id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    /**
     * Leaves id at 0 and icon null, and takes the name from the app's string resources.
     * BaseApplication.app must already be set.
     */
    public static PetRaceBean createAllBean() {
        PetRaceBean bean = new PetRaceBean();
        bean.name = BaseApplication.app.getString(R.string.all);
        return bean;
    }
}
