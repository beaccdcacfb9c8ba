/*
 * Checks that MessageVideoView.getPlayableUrl picks a video message's local file URL while that
 * file exists and falls back to urlBackup once the file is gone. The file comes from a JUnit
 * temporary folder and is turned into a file URI with Uri.fromFile.
 */
package callara.client.android.uilibrary.publicview;

import android.net.Uri;

import callara.client.android.library.entity.VideoMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageVideoViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void localVideoIsPlayedWhileItExistsThenTheServerCopy() throws Exception {
        File video = folder.newFile("sent.mp4");
        VideoMessage message = new VideoMessage();
        message.url = Uri.fromFile(video).toString();
        message.urlBackup = "http://video.example/sent.mp4";
        assertEquals(message.url, MessageVideoView.getPlayableUrl(message));

        // Only the file changes between the two calls, so the switch to urlBackup can come only
        // from the file's existence.
        video.delete();
        assertEquals(message.urlBackup, MessageVideoView.getPlayableUrl(message));
    }
}
