package replacement.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Replacement server (not the app's code): small generated PNGs (icons of sticker packs, gifts,
 * games, shops, topic covers, the default avatar), drawn once and kept in the server's files, so
 * every image url it hands out can be downloaded.
 */
final class Art {

    private Art() {
    }

    /** A size x size PNG: a coloured disc on white, with a second colour's bar below its centre. */
    static byte[] png(int size, int rgb, int mark) {
        return png(size, size, rgb, mark);
    }

    /** A width x height PNG: the disc and bar of png(size, ...) centred on white. */
    static byte[] png(int width, int height, int rgb, int mark) {
        return png(width, height, 0xFFFFFF, rgb, mark);
    }

    /** A width x height PNG: the disc and bar of png(size, ...) centred on the ground colour. */
    static byte[] png(int width, int height, int ground, int rgb, int mark) {
        int size = Math.min(width, height);
        int x = (width - size) / 2;
        int y = (height - size) / 2;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(ground));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(rgb));
        g.fillOval(x + size / 8, y + size / 8, size * 3 / 4, size * 3 / 4);
        g.setColor(new Color(mark));
        g.fillRect(x + size / 3, y + size * 5 / 8, size / 3, Math.max(1, size / 12));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Colour number n of a small palette. */
    static int color(long n) {
        int[] palette = {0xF28C28, 0x4A90D9, 0x7BC043, 0xE94E77, 0x9B59B6, 0x16A085, 0xF1C40F, 0x8E5A2B};
        return palette[(int) (Math.abs(n) % palette.length)];
    }

    /** Url of the generated icon under key (drawn on first use). */
    static String icon(ReplacementServer server, String key, long n) {
        return picture(server, key, n, 64, 64);
    }

    /** Url of a generated width x height picture under key (drawn on first use). */
    static String picture(ReplacementServer server, String key, long n, int width, int height) {
        return picture(server, key, width, height, 0xFFFFFF, color(n), color(n + 3));
    }

    /** Url of a generated picture on a dark ground, its disc darkened too, for white text over it. */
    static String darkPicture(ReplacementServer server, String key, long n, int width, int height) {
        return picture(server, key, width, height, 0x2E3440, (color(n) >> 1) & 0x7F7F7F, (color(n + 3) >> 1) & 0x7F7F7F);
    }

    private static String picture(ReplacementServer server, String key, int width, int height, int ground, int rgb, int mark) {
        // the key is the file name in the url: only characters a url path keeps as they are
        String file = "art/" + key.replaceAll("[^A-Za-z0-9._-]", "-") + ".png";
        if (server.files().get(file) == null) {
            server.files().put(file, png(width, height, ground, rgb, mark));
        }
        return url(file);
    }

    static String url(String fileKey) {
        return ReplacementServer.HOST_FILES + "/files/" + fileKey;
    }
}
