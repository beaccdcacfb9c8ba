package callara.client.android.sso;

/**
 * A login or registration started from the SSO screen has finished.
 */
public class SsoEvent {
}
