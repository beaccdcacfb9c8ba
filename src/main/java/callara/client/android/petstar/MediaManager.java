/*
 * Plays a message's voice clip through a caller-supplied AudioPlayer on a background queue.
 * Sources are tried in order: a file URI whose file exists, otherwise the backup URI. An http URI
 * is played from the cache proxy's file when that file checks out; otherwise it is downloaded, if
 * the network is up, and played from the result. Whenever no source can be played or a step
 * throws, the player's listener, if set, gets onStopPlay so the caller can reset its state. One
 * lazily created instance serves all callers through getInstance.
 */
package callara.client.android.petstar;

import android.net.Uri;

import callara.client.android.audio.AudioPlayer;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public class MediaManager extends BaseControllers {

    /**
     * Holder idiom: the JVM initialises INSTANCE on the first getInstance call. This gives lazy,
     * thread-safe creation without locking.
     */
    private static class SingletonHolder {
        public static final MediaManager INSTANCE = new MediaManager();
    }

    public static MediaManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private MediaManager() {
        super();
    }

     /**
      * Set only once a cache file has passed its check, so the catch below deletes just a file
      * that was about to be played. The field is shared by every call on the singleton, so
      * overlapping plays overwrite it.
      */
     private File mVoiceCacheFile;
    public void playVoice(final AudioPlayer audioPlayer, final BaseActivity activity, final MessageModel messageModel, final boolean isSpeakerphoneOn, final int seekTo) {
        // File checks and the stop/start calls run on the async queue rather than on the caller's
        // thread.
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stops whatever is playing first, so a new request replaces the current clip.
                    // A null messageModel therefore only stops playback.
                    audioPlayer.stopPlaying();
                    if (messageModel != null) {
                        VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
                        Uri uri = voiceMessage.voiceUri;
                        if (ResourceUtils.isFileScheme(uri)) {
                            File file = new File(uri.getPath());
                            if (file.exists()) {
                                audioPlayer.startPlaying(activity, uri, messageModel.get_id(), isSpeakerphoneOn, seekTo);
                                return;
                            } else {
                                // The backup URI is not re-checked as a file. For example, a
                                // missing local file whose backup is another file URI fails the
                                // http test below and ends in onStopPlay.
                                uri = voiceMessage.voiceUriBackup;
                            }
                        }

                        if (ResourceUtils.isHttpScheme(uri)) {
                            // Cleared for each http play, so a failure in this call never deletes
                            // a file picked by an earlier call.
                            mVoiceCacheFile = null;
                            String url = uri.toString();

                            try {

                                File newFile = BaseApplication.appLike.getVideoCacheProxy().getCacheFile(url);
                                if (FileUtils.checkFile(newFile)) {
                                    mVoiceCacheFile = newFile;
                                    audioPlayer.startPlaying(activity, Uri.fromFile(newFile), messageModel.get_id(), isSpeakerphoneOn, seekTo);
                                } else {
                                    if (NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
                                        // The download finishes asynchronously. onNext plays the
                                        // downloaded file with the same message id, speaker and
                                        // seek settings, and onError reports a stop to the
                                        // listener.
                                        MessagingController.getInstance().downloadVoiceMessage(AccountManager.getInstance().getLoginAccount(), messageModel, new Listener<File>() {
                                            @Override
                                            public void onNext(Controller controller, File result) {
                                                audioPlayer.startPlaying(activity, Uri.fromFile(result), messageModel.get_id(), isSpeakerphoneOn, seekTo);
                                            }

                                            @Override
                                            public void onError(Controller controller, ClientException error) {
                                                if (audioPlayer.getOnAudioPlayerListener() != null) {
                                                    audioPlayer.getOnAudioPlayerListener().onStopPlay();
                                                }
                                            }
                                        });
                                    } else {
                                        if (audioPlayer.getOnAudioPlayerListener() != null) {
                                            audioPlayer.getOnAudioPlayerListener().onStopPlay();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Deletes the chosen cache file, so a file that failed to play is
                                // not reused from the cache next time. This inner catch does not
                                // call onStopPlay.
                                if (mVoiceCacheFile != null) {
                                    mVoiceCacheFile.delete();
                                }
                            }
                        } else {
                            if (audioPlayer.getOnAudioPlayerListener() != null) {
                                audioPlayer.getOnAudioPlayerListener().onStopPlay();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception outside the inner try, such as from reading the voice bean,
                    // ends with a stop notification to the listener.
                    if (audioPlayer.getOnAudioPlayerListener() != null) {
                        audioPlayer.getOnAudioPlayerListener().onStopPlay();
                    }
                }
            }
        });
    }
}
