/*
 * Builds a new IjkMediaPlayer and hands it to EngineMediaPlayer as the engine behind every
 * IMediaPlayer call. getIjkMediaPlayer casts that engine back so ijkplayer-specific options can be
 * set.
 */
package callara.client.android.video.player.wrapper;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * IMediaPlayer over ijkplayer's IjkMediaPlayer.
 */
public class IjkMediaPlayerWrapper extends EngineMediaPlayer {

    public IjkMediaPlayerWrapper() {
        super(new IjkMediaPlayer());
    }

    /** The engine itself, for ijkplayer's options. */
    public IjkMediaPlayer getIjkMediaPlayer() {
        return (IjkMediaPlayer) mEngine;
    }
}
