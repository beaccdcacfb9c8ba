/*
 * Plain Serializable holder of public fields with no logic; the fixed serialVersionUID keeps
 * serialized copies readable across compatible changes to the class.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A product shown in a mall scene.
 */
public class MallScenes implements Serializable {

    private static final long serialVersionUID = 1L;

    public int buyType;
    public int coin;
    public String icon;
    public int oriPrice;
    public int price;
    public int stock;
    public String title;
    public String url;
}
