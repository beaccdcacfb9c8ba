/*
 * Holds the sticker ids and name; toJsonString serialises the object through GsonUtils, and Gson
 * skips the transient attachmentUri.
 */
package callara.client.android.library.entity;

import callara.client.android.support.GsonUtils;

/**
 * A sticker to send in a chat.
 */
public class MapFace {
    // The attachment goes in its own column, not in the message JSON.
    public transient String attachmentUri;
    public long mapsId;
    public String name;
    public long picId;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
