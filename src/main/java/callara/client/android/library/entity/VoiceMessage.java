/*
 * Plain holder; voiceUri has a Backup URI field of the same type.
 */
package callara.client.android.library.entity;

import android.net.Uri;

/**
 * A voice chat message; time is its length in seconds.
 */
public class VoiceMessage {
    public int time;
    public Uri voiceUri;
    public Uri voiceUriBackup;
}
