/*
 * Holds a single String field that the class neither splits nor checks.
 */
package callara.client.android.library.bean;

/**
 * Answer of a verify code request; sendPhone lists the numbers to text when the code goes by upstream SMS.
 */
public class GetVerifyCodeBean {
    public String sendPhone;
}
