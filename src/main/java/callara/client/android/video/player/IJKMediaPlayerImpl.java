/*
 * Fills AbsPlayer's hooks for the ijkplayer engine. Each player gets a new IjkMediaPlayerWrapper,
 * and the model's path and headers become its data source. The model's option list is then written
 * to the underlying IjkMediaPlayer.
 */
package callara.client.android.video.player;

import android.app.Activity;

import callara.client.android.video.player.model.VideoModel;
import callara.client.android.video.player.wrapper.IjkMediaPlayerWrapper;

/**
 * A player on ijkplayer; the model's options go to ijkplayer as they are.
 */
public class IJKMediaPlayerImpl extends AbsPlayer<IjkMediaPlayerWrapper> {

    public IJKMediaPlayerImpl(Activity activity) {
        super(activity);
    }

    @Override
    protected IjkMediaPlayerWrapper newMediaPlayerInstance() {
        return new IjkMediaPlayerWrapper();
    }

    @Override
    protected void setDataSource(IjkMediaPlayerWrapper mediaPlayer, VideoModel model) throws Exception {
        mediaPlayer.setDataSource(model.getPath(), model.getHeadList());
    }

    @Override
    protected void setOption(IjkMediaPlayerWrapper mediaPlayer, VideoModel model) throws Exception {
        // A model without an option list sets no options at all.
        if (model.getOptionModelList() == null) {
            return;
        }
        for (VideoModel.VideoOptionModel option : model.getOptionModelList()) {
            // Any value type other than VALUE_TYPE_INT is sent through the String overload, and
            // options are applied in list order.
            if (option.getValueType() == VideoModel.VideoOptionModel.VALUE_TYPE_INT) {
                mediaPlayer.getIjkMediaPlayer().setOption(option.getCategory(), option.getName(), option.getValueInt());
            } else {
                mediaPlayer.getIjkMediaPlayer().setOption(option.getCategory(), option.getName(), option.getValueString());
            }
        }
    }
}
