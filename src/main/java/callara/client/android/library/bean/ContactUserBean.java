/*
 * Only account, icon and name carry @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation writes those three fields and skips user.
 */
package callara.client.android.library.bean;

import com.google.gson.annotations.Expose;

/**
 * A phone or Weibo contact; user is set when the contact is a registered user.
 * The uploaded fields are the @Expose ones.
 */
public class ContactUserBean {
    @Expose
    public String account;
    @Expose
    public String icon;
    @Expose
    public String name;
    public UserBean user;
}
