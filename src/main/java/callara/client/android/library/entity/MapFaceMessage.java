/*
 * Has the same ids and name as MapFace, without the attachment or the JSON helper.
 */
package callara.client.android.library.entity;

/**
 * Content of a sticker chat message.
 */
public class MapFaceMessage {
    public long mapsId;
    public String name;
    public long picId;
}
