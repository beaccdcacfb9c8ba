/*
 * Gathers what a video preview needs, namely the source path, optional music, filter and stickers,
 * and reports which optional parts are present.
 */
package callara.client.android.petstar.ui.media.video.preview.model;

import java.util.List;

public class PreviewVideoModel {
    public String videoPath;
    public BackgroundMusicModel backgroundMusic;
    public FilterModel filter;
    public List<StickerModel> stickers;

    /**
     * A null list and an empty list both count as having no stickers.
     */
    public boolean hasSticker() {
        return stickers != null && !stickers.isEmpty();
    }

    public boolean hasBackgroundMusic() {
        return backgroundMusic != null;
    }

    public boolean hasFilter() {
        return filter != null;
    }
}
