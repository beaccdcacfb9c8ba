/*
 * Serializable data for one expert, with a fixed version id. isBoy turns the int gender into a
 * flag and treats every value other than 1, including 0, as not a boy.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * An expert in the expert list and on the expert space.
 */
public class ExpertBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String companyIntroduction;
    public String companyName;
    public String icon;
    public String introduction;
    public String name;
    public String specialty;
    public String title;
    public long uid;
    public int gender;

    public boolean isBoy() {
        return gender == 1;
    }
}
