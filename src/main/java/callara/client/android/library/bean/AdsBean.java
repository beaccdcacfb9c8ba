/*
 * Plain, non-serializable data for one ad entry: title, icon, redirect URL, position, open type
 * and a begin/end time window.
 */
package callara.client.android.library.bean;

public class AdsBean {

    public long id;

    public String title;

    public String icon;

    public String redirectUrl;

    public int position;

    public int openType;

    public long beginTime;

    public long endTime;
}
