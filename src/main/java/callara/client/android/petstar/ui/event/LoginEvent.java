package callara.client.android.petstar.ui.event;

/**
 *  登陆的事件通知
 */
public class LoginEvent {
}
