/*
 * Plain data for one diamond package; price is a whole-number int, and nothing here checks it.
 */
package callara.client.android.library.bean;

/**
 * A diamond package that can be bought.
 */
public class DiamondChargeBean {
    public String color;
    public String content;
    public String goodsId;
    public String goodsName;
    public String icon;
    public int price;
}
