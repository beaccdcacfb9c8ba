package callara.client.android.library.entity;

/**
 * TODO
 */
public class MapFaceMessage {
    public long mapsId;
    public String name;
    public long picId;
}
