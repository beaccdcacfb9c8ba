/*
 * Represents one recording segment: its constructor creates a per-part folder, names the H.264,
 * PCM and TS files and starts an x264 encoder on them. Frames and audio go to the encoder while
 * the first-arrival times are noted. fillEnd closes the encoder, and recordDone then muxes the raw
 * files into the TS file through FFmpeg. The remove flag only marks the part; cleanTmpFile deletes
 * its three files.
 */
package dravidor.client.android.camera.recorder.model;

import android.content.Context;

import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.io.IOException;

import dravidor.client.android.camera.recorder.RecorderCamera;
import dravidor.client.android.camera.recorder.encoder.IVideoEncoder;
import dravidor.client.android.camera.recorder.encoder.X264Encoder;
import dravidor.client.android.camera.utils.FFmpegUtils;

public class VideoPartModel {
    private File mOutH264File = null;
    private File mOutPCMFile = null;
    private File mOutTsFile = null;
    private boolean isRemove = false;
    private IVideoEncoder mDataEncoder;
    private long mLastFillFrameTime;
    private long mStartFillFrameTime;
    private long mStartFillAudioTime;
    private int mFillFrameCount;
    private RecorderCamera.PreviewParams mPreviewParams;

    VideoPartModel(Context context, int partId, File videoSaveDir, int videoOutWidth, int videoOutHeight, RecorderCamera.PreviewParams previewParams) throws IOException {
        // Part names append the id to the video folder name, for example video_123_0 with
        // video_123_0.h264, .pcm and .ts inside.
        String outFileName = videoSaveDir.getName() + "_" + partId;
        File partSaveDir = new File(videoSaveDir, outFileName);
        if (!partSaveDir.exists())
            partSaveDir.mkdirs();
        this.mPreviewParams = previewParams;
        mOutH264File = new File(partSaveDir, outFileName + ".h264");
        mOutPCMFile = new File(partSaveDir, outFileName + ".pcm");
        mOutTsFile = new File(partSaveDir, outFileName + ".ts");
        mDataEncoder = new X264Encoder(context);

        // The preview size is passed as the camera frame size, so frames fed later must match that
        // preview size.
        mDataEncoder.encoderBegin(mPreviewParams.cameraInfo, mPreviewParams.previewSize.width, mPreviewParams.previewSize.height, videoOutWidth, videoOutHeight, mOutH264File.getAbsolutePath(), mOutPCMFile.getAbsolutePath());
    }

    boolean fillFrame(byte[] date) {
        mFillFrameCount++;
        // Zero means no frame yet; the first frame's time stays fixed and later frames only update
        // mLastFillFrameTime.
        if (mStartFillFrameTime == 0) {
            mStartFillFrameTime = System.currentTimeMillis();
        }
        mLastFillFrameTime = System.currentTimeMillis();
        return mDataEncoder.encoderCameraBuffer(date);
    }

    boolean fillAudio(byte[] date) {
        // Records the first audio buffer's time, which recordDone passes with the video start time
        // to FFmpeg.
        if (mStartFillAudioTime == 0) {
            mStartFillAudioTime = System.currentTimeMillis();
        }
        return mDataEncoder.encoderAudioBuffer(date);
    }

    void fillEnd() {
        mDataEncoder.encoderEnd();
    }

    boolean recordDone() {
        // The PCM is described to FFmpeg as 44100 Hz, and both start times go with it.
        return FFmpegUtils.encodeTsVideo(mOutPCMFile, 44100, mStartFillAudioTime, mOutH264File, mStartFillFrameTime, mOutTsFile);
    }

    void remove() {
        isRemove = true;
    }

    void cancelRemove() {
        isRemove = false;
    }

    File getOutTsFile() {
        return mOutTsFile;
    }

    void cleanTmpFile() {
        FileUtils.deleteQuietly(mOutH264File);
        FileUtils.deleteQuietly(mOutPCMFile);
        FileUtils.deleteQuietly(mOutTsFile);
    }

    public boolean isRemove() {
        return isRemove;
    }

    /**
     * Milliseconds from the first frame, as the encoder places frames by the time they were taken.
     * No frame yet gives 0.
     */
    public long getDuration() {
        // For example, a first frame at 1000 ms and a last frame at 4000 ms give 3000.
        if (mStartFillFrameTime > 0) {
            if (mLastFillFrameTime > 0) {
                return mLastFillFrameTime - mStartFillFrameTime;
            } else {
                return System.currentTimeMillis() - mStartFillFrameTime;
            }
        }
        return 0;
    }
}
