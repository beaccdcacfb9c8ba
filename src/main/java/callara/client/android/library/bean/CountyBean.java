/*
 * Holds a county id and its three language names for LanguageBean. The names default to "", so the
 * name getters return null only if a field is set to null later.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.utils.PetStringUtil;

import java.io.Serializable;

import dravidor.client.android.controller.R;

public class CountyBean extends LanguageBean implements Serializable {

    private static final long serialVersionUID = 186596787949363860L;
    public int countyID;
    public String name = "";
    public String nameUS = "";
    public String nameTW = "";

    @Override
    public String toString() {
        return !TextUtils.isEmpty(name) ? name : "";
    }

    /**
     * Builds a placeholder with id -1 and the same couny_none string in all three names, so it
     * shows the same text whatever language LanguageBean picks. Check countyID == -1 to tell it
     * apart from a real county.
     */
    public static CountyBean createInvalidBean() {
        CountyBean countyBean = new CountyBean();
        countyBean.countyID = -1;
        countyBean.name = PetStringUtil.getString(R.string.couny_none);
        countyBean.nameUS = PetStringUtil.getString(R.string.couny_none);
        countyBean.nameTW = PetStringUtil.getString(R.string.couny_none);
        return countyBean;
    }

    @Override
    protected String getNameByZH() {
        return name;
    }

    @Override
    protected String getNameByUS() {
        return nameUS;
    }

    @Override
    protected String getNameByTW() {
        return nameTW;
    }
}
