package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replacement server (not the app's code): what the photo and video editors fetch: sticker
 * categories for photos and videos and the video editor's background music list. Both sticker
 * lists share one path: the video editor sends {type}, the photo editor sends nothing; a
 * category's info answers both beans ({id, name, icon, content, stickers}). A photo sticker is
 * one image; a video sticker is a zip (config.json plus its frames) and a music is a short AAC
 * file, each built from the data kept here on first use and served through the server's files.
 */
public class MediaEditorEndpoints {

    static final int FRAMES_PER_STICKER = 3;
    /** Frames a second of an animated video sticker, and how long it shows. */
    static final int FRAME_RATE = 10;
    static final float STICKER_SECONDS = 2f;

    /** A sticker category; video categories hold animated stickers, photo ones plain images. */
    static class Category {
        final long id;
        final boolean video;
        final String name;
        final String content;
        final String[] stickerNames;

        Category(long id, boolean video, String name, String content, String[] stickerNames) {
            this.id = id;
            this.video = video;
            this.name = name;
            this.content = content;
            this.stickerNames = stickerNames;
        }
    }

    /** A background music. */
    static class Music {
        final long id;
        final String name;
        final int seconds;

        Music(long id, String name, int seconds) {
            this.id = id;
            this.name = name;
            this.seconds = seconds;
        }
    }

    private final ReplacementServer server;
    private final Map<Long, Category> categories = new LinkedHashMap<Long, Category>();
    private final List<Music> musics = new ArrayList<Music>();

    private MediaEditorEndpoints(ReplacementServer server) {
        this.server = server;
        addCategory(new Category(1, false, "Paws", "Paw prints and bones.", new String[]{"Paw", "Bone", "Ball", "Heart"}));
        addCategory(new Category(2, false, "Words", "Short words to stick on.", new String[]{"Wow", "Cute", "Hi"}));
        addCategory(new Category(11, true, "Party", "Hats and confetti.", new String[]{"Hat", "Confetti", "Balloon"}));
        addCategory(new Category(12, true, "Weather", "Rain, sun and snow.", new String[]{"Rain", "Sun", "Snow", "Cloud"}));
        musics.add(new Music(1, "Morning walk", 4));
        musics.add(new Music(2, "Happy tail", 3));
        musics.add(new Music(3, "Nap time", 5));
    }

    private void addCategory(Category category) {
        categories.put(category.id, category);
    }

    static void register(ReplacementServer server) {
        final MediaEditorEndpoints endpoints = new MediaEditorEndpoints(server);

        server.route("/system/sticker/categoryList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // only the video editor sends a type
                boolean video = call.has("type");
                JsonArray list = new JsonArray();
                for (Category category : endpoints.categories(video)) {
                    list.add(endpoints.categoryBean(category));
                }
                return Answer.ok(Pages.bean("categoryList", list));
            }
        });

        server.route("/system/sticker/categoryInfo", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Category category = endpoints.category(call.num("categoryId"));
                if (category == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "no such sticker category");
                }
                JsonArray stickers = new JsonArray();
                for (int i = 0; i < category.stickerNames.length; i++) {
                    stickers.add(endpoints.stickerBean(category, i));
                }
                JsonObject bean = endpoints.categoryBean(category);
                bean.add("stickers", stickers);
                return Answer.ok(bean);
            }
        });

        server.route("/system/video/bgmList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JsonArray bgms = new JsonArray();
                for (Music music : endpoints.musics()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", music.id);
                    item.addProperty("name", music.name);
                    item.addProperty("url", Art.url(endpoints.musicFile(music)));
                    item.addProperty("icon", Art.icon(server, "bgm-" + music.id, music.id));
                    item.addProperty("isNew", music.id == 1 ? 1 : 0);
                    bgms.add(item);
                }
                return Answer.ok(Pages.bean("bgms", bgms));
            }
        });
    }

    synchronized List<Category> categories(boolean video) {
        List<Category> list = new ArrayList<Category>();
        for (Category category : categories.values()) {
            if (category.video == video) {
                list.add(category);
            }
        }
        return list;
    }

    synchronized Category category(long id) {
        return categories.get(id);
    }

    synchronized List<Music> musics() {
        return new ArrayList<Music>(musics);
    }

    JsonObject categoryBean(Category category) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", category.id);
        bean.addProperty("name", category.name);
        bean.addProperty("icon", Art.icon(server, "sticker-category-" + category.id, category.id));
        bean.addProperty("content", category.content);
        bean.addProperty("isNew", category.id == 1 || category.id == 11 ? 1 : 0);
        return bean;
    }

    static long stickerId(Category category, int index) {
        return category.id * 100 + index + 1;
    }

    /** A photo sticker's image is its picture; a video sticker's attachment is its zip. */
    JsonObject stickerBean(Category category, int index) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", stickerId(category, index));
        bean.addProperty("name", category.stickerNames[index]);
        bean.addProperty("icon", Art.url(frameFile(category, index, 0)));
        if (category.video) {
            bean.addProperty("attachment", Art.url(zipFile(category, index)));
        } else {
            bean.addProperty("image", Art.url(frameFile(category, index, 0)));
        }
        return bean;
    }

    static byte[] frame(Category category, int index, int frame) {
        return Art.png(128, Art.color(category.id + index + frame), Art.color(index + 2));
    }

    /** Key of one frame of a sticker in the server's files, drawn on first use. */
    String frameFile(Category category, int index, int frame) {
        String key = "stickers/" + category.id + "/" + stickerId(category, index) + "-" + frame + ".png";
        if (server.files().get(key) == null) {
            server.files().put(key, frame(category, index, frame));
        }
        return key;
    }

    /** Key of a video sticker's zip in the server's files, built on first use. */
    String zipFile(Category category, int index) {
        String key = "stickers/" + category.id + "/" + stickerId(category, index) + ".zip";
        if (server.files().get(key) == null) {
            try {
                server.files().put(key, zip(category, index));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return key;
    }

    /** The sticker's zip: config.json (a StickerResourceBean) and its frames at the root. */
    static byte[] zip(Category category, int index) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        JsonArray frames = new JsonArray();
        for (int f = 0; f < FRAMES_PER_STICKER; f++) {
            String name = "frame" + f;
            zip.putNextEntry(new ZipEntry(name + ".png"));
            zip.write(frame(category, index, f));
            zip.closeEntry();
            frames.add(name);
        }
        JsonObject config = new JsonObject();
        config.addProperty("name", category.stickerNames[index]);
        config.addProperty("width", 128);
        config.addProperty("height", 128);
        config.addProperty("rate", FRAME_RATE);
        config.addProperty("type", 0);
        config.addProperty("duration", STICKER_SECONDS);
        config.add("frames", frames);
        zip.putNextEntry(new ZipEntry("config.json"));
        zip.write(config.toString().getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /** Key of a music's file in the server's files, made on first use. */
    String musicFile(Music music) {
        String key = "bgm/" + music.id;
        if (server.files().get(key) == null) {
            server.files().put(key, silentAac(music.seconds));
        }
        return key;
    }

    /**
     * An ADTS AAC stream of silence (AAC-LC, 44.1 kHz, mono) lasting about the given seconds:
     * each frame is a 7-byte header and one silent raw block of 1024 samples.
     */
    static byte[] silentAac(int seconds) {
        byte[] block = {0x01, 0x40, 0x20, 0x07};
        int length = 7 + block.length;
        int frames = seconds * 44100 / 1024;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            out.write(0xFF);
            out.write(0xF1);
            // profile LC, sampling index 4 (44.1 kHz), channel configuration 1
            out.write((1 << 6) | (4 << 2));
            out.write((1 << 6) | ((length >> 11) & 0x03));
            out.write((length >> 3) & 0xFF);
            out.write(((length & 0x07) << 5) | 0x1F);
            out.write(0xFC);
            out.write(block, 0, block.length);
        }
        return out.toByteArray();
    }
}
