/*
 * Serializable description of one media file: path, thumbnail, name, time, MIME type, duration and
 * rotation degree. Each shorter constructor delegates to the seven-argument one, which fills zero
 * for an omitted duration or degree and null for an omitted MIME type. Equality and hashing both
 * depend on the path alone, ignoring letter case.
 */
package callara.client.android.library.entity;

import java.io.Serializable;

public class Media implements Serializable {
    private static final long serialVersionUID = 6317704036557815306L;

    public String path;
    public String thumb;
    public String name;
    public long time;

    public String mimeType = "image/jpg";
    public long duration;
    public int degree;

    public Media(String path, String thumb, String name, long time, String mimeType, long duration, int degree) {
        this.path = path;
        this.thumb = thumb;
        this.name = name;
        this.time = time;
        this.mimeType = mimeType;
        this.duration = duration;
        this.degree = degree;
    }

    public Media(String path, String thumb, String name, long time) {
        this(path, thumb, name, time, null, 0, 0);
    }

    public Media(String path, String thumb, String name, long time, int degree) {
        this(path, thumb, name, time, null, 0, degree);
    }

    public Media(String path, String thumb, String name, long time, String mimeType, long duration) {
        this(path, thumb, name, time, mimeType, duration, 0);
    }

    @Override
    public boolean equals(Object o) {
        boolean ret;
        try {
            Media other = (Media) o;
            ret = this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
            // Arguments that are not Media fall back to Object identity, which is false for any
            // object but this one.
            ret = super.equals(o);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        if (path == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < path.length(); i++) {
            // Folding each char up and then down matches how equalsIgnoreCase compares, so "A.JPG"
            // and "a.jpg" get the same hash.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
        }
        return h;
    }

    public boolean isVideo() {
        // Called on the literal, so a null mimeType gives false.
        return "video/mp4".equalsIgnoreCase(mimeType);
    }
}
