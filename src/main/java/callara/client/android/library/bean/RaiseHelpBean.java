/*
 * Help entry with id, title and a type code.
 */
package callara.client.android.library.bean;

public class RaiseHelpBean {

    public long id;

    public String title;

    public int type; //1、文章2、问答
}
