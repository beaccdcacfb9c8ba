package callara.client.android.support;

/**
 * Sized and WebP variants of the server's images, asked for with Qiniu image-processing
 * parameters (imageView2) appended to the URL. Only plain http(s) URLs get them: local paths,
 * empty values and URLs that already carry a query come back unchanged.
 * imageView2 mode 1 crops to exactly w x h; mode 2 fits within the given bounds.
 */
public class ImageDisplayer {

    private ImageDisplayer() {
    }

    private static String withParams(String url, String params) {
        if (url == null || url.length() == 0) {
            return url;
        }
        String lower = url.toLowerCase();
        if (!(lower.startsWith("http://") || lower.startsWith("https://")) || url.indexOf('?') >= 0) {
            return url;
        }
        return url + "?imageView2/" + params;
    }

    /** Square 60 px thumbnail. */
    public static String getS60PicUrl(String url) {
        return withParams(url, "1/w/60/h/60");
    }

    public static String getS100PicUrl(String url) {
        return withParams(url, "1/w/100/h/100");
    }

    public static String getS150PicUrl(String url) {
        return withParams(url, "1/w/150/h/150");
    }

    /** At most 300 px on each side. */
    public static String getSS300PicUrl(String url) {
        return withParams(url, "2/w/300/h/300");
    }

    /** Full size, as WebP. */
    public static String getWebPPicUrl(String url) {
        return withParams(url, "0/format/webp");
    }

    /** Square WebP thumbnails. */
    public static String getWebP160PicUrl(String url) {
        return withParams(url, "1/w/160/h/160/format/webp");
    }

    public static String getWebP320PicUrl(String url) {
        return withParams(url, "1/w/320/h/320/format/webp");
    }

    public static String getWebP480PicUrl(String url) {
        return withParams(url, "1/w/480/h/480/format/webp");
    }

    /** WebP within a box, keeping the aspect ratio. */
    public static String getWebPWh160PicUrl(String url) {
        return withParams(url, "2/w/160/h/160/format/webp");
    }

    public static String getWebPWh320PicUrl(String url) {
        return withParams(url, "2/w/320/h/320/format/webp");
    }

    public static String getWebPWh640PicUrl(String url) {
        return withParams(url, "2/w/640/h/640/format/webp");
    }
}
