/*
 * Contract for running web-page command URLs natively and for intercepting the back press.
 */
package callara.client.android.petstar.commandhandler;

public interface CommandHandlers {
	boolean executeCommand(String url);
	
	boolean executeCommand(String url, boolean toastUnEnable);
	
	boolean onBackPressed();
}
