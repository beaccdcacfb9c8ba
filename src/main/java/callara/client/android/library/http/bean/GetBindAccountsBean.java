/*
 * One public list of bound accounts, which is null until the answer sets it.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.BindAccount;

import java.util.List;

/**
 * The accounts bound to the user.
 */
public class GetBindAccountsBean {
    public List<BindAccount> accounts;
}
