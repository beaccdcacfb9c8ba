/*
 * Fills AbsPlayer's hooks for the platform MediaPlayer. Each player gets a new AndroidMediaPlayer
 * wrapper, and the model's path and headers become its data source, while options are ignored.
 */
package callara.client.android.video.player;

import android.app.Activity;

import callara.client.android.video.player.model.VideoModel;
import callara.client.android.video.player.wrapper.AndroidMediaPlayer;

/**
 * A player on the platform's MediaPlayer.
 */
public class MediaPlayerImpl extends AbsPlayer<AndroidMediaPlayer> {

    public MediaPlayerImpl(Activity activity) {
        super(activity);
    }

    @Override
    protected AndroidMediaPlayer newMediaPlayerInstance() {
        return new AndroidMediaPlayer();
    }

    @Override
    protected void setDataSource(AndroidMediaPlayer mediaPlayer, VideoModel model) throws Exception {
        // When headers are present, the wrapper opens the path as a Uri so that the headers go
        // with the request.
        mediaPlayer.setDataSource(model.getPath(), model.getHeadList());
    }

    @Override
    protected void setOption(AndroidMediaPlayer mediaPlayer, VideoModel model) throws Exception {
        // The platform player takes no options.
    }
}
