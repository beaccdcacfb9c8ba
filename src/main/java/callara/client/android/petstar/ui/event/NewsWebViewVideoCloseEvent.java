/*
 * Event object that carries an int time value for closing a playing video.
 */
package callara.client.android.petstar.ui.event;

/**
 *  此事件关闭正在播放的视频
 */
public class NewsWebViewVideoCloseEvent {
    public int time = 0;

    public NewsWebViewVideoCloseEvent(int time) {
        this.time = time;
    }
}
