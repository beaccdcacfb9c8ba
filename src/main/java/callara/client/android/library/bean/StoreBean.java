/*
 * Data holder for one store item: goods id, purchase type, name, icon, price, coin value and link.
 */
package callara.client.android.library.bean;

public class StoreBean {
    public long goodsId;
    public int buyType; // 1赚金币购买，2金币购买，3人民币购买
    public String name;
    public String icon;
    public int price; //价格
    public int coinCount; //价值
    public String url;
}
