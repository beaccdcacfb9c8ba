/*
 * Carries three strings for the notification's ticker, title and body, in that constructor order;
 * it holds no icon or intent.
 */
package callara.client.android.library.events;

/**
 * Asks for a status bar notification with these texts.
 */
public class ShowNotifycationEvent {
    public String ticker;
    public String contentTitle;
    public String contentText;

    public ShowNotifycationEvent(String ticker, String contentTitle, String contentText) {
        this.ticker = ticker;
        this.contentTitle = contentTitle;
        this.contentText = contentText;
    }
}
