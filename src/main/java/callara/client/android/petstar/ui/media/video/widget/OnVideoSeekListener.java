package callara.client.android.petstar.ui.media.video.widget;

import android.view.View;

public interface OnVideoSeekListener {
	/**用户拖动进度条回调 
	 * @param time 进度条当前的progress对应的时间
	 * @param fromUser progress改变是否由用户引起
	 * */
	public void onVideoSeek(View v, int time, boolean fromUser);
}
