/*
 * Describes one video to play: its path, title, thumbnail, request headers, player options, mute
 * and looping flags. Settings are chained through the fluent methods, each of which stores a value
 * and returns the same instance. The player side reads them back through the getters. When an
 * HTTP(S) path is paired with an HttpProxyCacheServer, getPath hands out the proxy's URL instead
 * of the raw one, and deleteCacheFile removes that proxy's cached file. The header map and the
 * option list are created only when the first entry is added.
 */
package callara.client.android.video.player.model;

import callara.client.android.utils.java.FileUtils;
import callara.client.android.videocache.HttpProxyCacheServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoModel {
    private String path;
    private String title;
    private String thumb;
    /**
     * Optional cache proxy. While it is null, getPath returns the raw path and deleteCacheFile
     * does nothing.
     */
    private HttpProxyCacheServer proxy;

    /**
     * Stays null until addHead is first called.
     */
    private Map<String, String> headList;
    /**
     * Stays null until an addOption overload is first called.
     */
    private List<VideoOptionModel> optionModelList;

    private boolean needMute;
    private boolean isLooping;

    /**
     * The thumbnail stays null with this constructor.
     */
    public VideoModel(String path) {
        this.path = path;
    }

    public VideoModel(String path, String thumb) {
        this.path = path;
        this.thumb = thumb;
    }

    public VideoModel title(String title) {
        this.title = title;
        return this;
    }

    public VideoModel cache(HttpProxyCacheServer proxy) {
        this.proxy = proxy;
        return this;
    }

    public VideoModel needMute(boolean needMute) {
        this.needMute = needMute;
        return this;
    }

    public VideoModel looping(boolean looping) {
        isLooping = looping;
        return this;
    }

    /**
     * A repeated key replaces the earlier value because entries go into a HashMap.
     */
    public VideoModel addHead(String key, String value) {
        if (headList == null) {
            headList = new HashMap<>();
        }
        headList.put(key, value);
        return this;
    }

    /**
     * Options keep insertion order, and adding the same name twice keeps both entries.
     */
    public VideoModel addOption(int category, String name, int value) {
        if (optionModelList == null) {
            optionModelList = new ArrayList<>();
        }
        optionModelList.add(new VideoOptionModel(category, name, value));
        return this;
    }

    public VideoModel addOption(int category, String name, String value) {
        if (optionModelList == null) {
            optionModelList = new ArrayList<>();
        }
        optionModelList.add(new VideoOptionModel(category, name, value));
        return this;
    }

    public String getPath() {
        return (path != null && path.startsWith("http") && proxy != null) ? proxy.getProxyUrl(path) : (path == null ? "" : path);
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public void deleteCacheFile() {
        // Uses the same condition as getPath, so only files the proxy could have cached are
        // deleted.
        if (path != null && path.startsWith("http") && proxy != null) {
            File cache = proxy.getCacheFile(path);
            FileUtils.deleteQuietly(cache);
        }
    }

    /**
     * Returns null, not an empty list, when no option was added.
     */
    public List<VideoOptionModel> getOptionModelList() {
        return optionModelList;
    }

    /**
     * Returns null when no header was added.
     */
    public Map<String, String> getHeadList() {
        return headList;
    }

    public boolean isLooping() {
        return isLooping;
    }

    public boolean isNeedMute() {
        return needMute;
    }

    /**
     * Holds one player option whose value is either an int or a String. valueType records which of
     * the two value fields is meaningful.
     */
    public static class VideoOptionModel {
        public final static int VALUE_TYPE_INT = 0;
        public final static int VALUE_TYPE_STRING = 1;

        private int valueType = VALUE_TYPE_INT;

        private int category;
        private String name;
        private int valueInt;
        private String valueString;

        public VideoOptionModel(int category, String name, int value) {
            this.category = category;
            this.name = name;
            this.valueInt = value;
            this.valueType = VALUE_TYPE_INT;
        }

        public VideoOptionModel(int category, String name, String value) {
            this.category = category;
            this.name = name;
            this.valueString = value;
            this.valueType = VALUE_TYPE_STRING;
        }

        public int getValueType() {
            return valueType;
        }

        /**
         * Changes only the tag and leaves both value fields as they are.
         */
        public void setValueType(int valueType) {
            this.valueType = valueType;
        }

        public int getCategory() {
            return category;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public int getValueInt() {
            return valueInt;
        }

        /**
         * Setting a value also switches valueType, so the tag follows the last value written.
         */
        public void setValueInt(int valueInt) {
            this.valueInt = valueInt;
            this.valueType = VALUE_TYPE_INT;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValueString() {
            return valueString;
        }

        public void setValueString(String valueString) {
            this.valueString = valueString;
            this.valueType = VALUE_TYPE_STRING;
        }

    }
}
