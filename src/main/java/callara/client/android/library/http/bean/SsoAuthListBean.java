/*
 * One public list of scope strings, null until set.
 */
package callara.client.android.library.http.bean;

import java.util.List;

/**
 * Scopes an app may ask for through single sign-on.
 */
public class SsoAuthListBean {
    public List<String> scopes;
}
