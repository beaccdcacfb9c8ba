/*
 * A plain serializable record for one help category: a type, two icon strings, a name, a title,
 * content text and a cost in coins.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class HelpCategoryBean implements Serializable {

    private static final long serialVersionUID = -1259058341886052177L;

    public int type;
    public String smallIcon;
    public String icon;
    public String name;
    public String content;
    public String title;
    public int costCoin;
}
