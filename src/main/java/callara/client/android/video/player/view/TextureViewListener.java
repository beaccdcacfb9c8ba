/*
 * Links a texture view's surface lifecycle to a player: when the surface appears, the player is
 * started on it, and when the surface is destroyed, the player is paused. Both calls are handed to
 * MainThreadExecutor, and any exception is printed rather than rethrown.
 */
package callara.client.android.video.player.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.video.player.IYCPlayer;

class TextureViewListener implements TextureView.SurfaceTextureListener {
    private IYCPlayer iycPlayer;

    public TextureViewListener(IYCPlayer player) {
        iycPlayer = player;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Wraps the texture in a Surface on the callback thread, before the hand-off, so that the
        // player can render into it.
        final Surface surface = new Surface(surfaceTexture);
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(iycPlayer != null) {
                        iycPlayer.start(surface);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(iycPlayer != null) {
                        iycPlayer.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Returning true lets TextureView release the surface texture once this callback returns,
        // while the queued pause may run after that.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
