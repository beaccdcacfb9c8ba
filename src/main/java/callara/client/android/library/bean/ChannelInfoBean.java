package callara.client.android.library.bean;

/**
 * Per-channel build settings, including the feature switches for that channel.
 */
public class ChannelInfoBean {
    public String channelName;
    public int channelCode;
    public boolean isIgnoreWebViewSSL;
    public boolean isInstallPatch;
    public boolean isCheckDevice;
    public boolean isRecommendApp;
    public long addedTime;
}
