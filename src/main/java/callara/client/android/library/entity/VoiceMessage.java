package callara.client.android.library.entity;

import android.net.Uri;

/**
 * TODO
 */
public class VoiceMessage {
    public int time;
    public Uri voiceUri;
    public Uri voiceUriBackup;
}
