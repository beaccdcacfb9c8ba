/*
 * Turns a recorded video into a filtered, sticker-decorated MP4 with audio and a thumbnail, all on
 * a background thread. processVideo first has FFmpegProcess decode the source into raw H.264:
 * onPrepare sizes a shared IntBuffer and an offscreen PixelBuffer once, and each onFrameAvailable
 * call runs renderFrame to push that frame through the GPU filter. FFmpegUtils then adds either
 * background music or the extracted original audio, mixes in sticker sounds and captures a
 * thumbnail. Listener callbacks are posted to the main thread, and every intermediate file is
 * deleted in a finally block.
 */
package callara.client.android.petstar.ui.media.video.preview.render;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter.GPUVideoFilter;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker.GpuVideoSticker;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.util.VideoFilterUtils;
import callara.client.android.petstar.ui.media.video.preview.model.PreviewVideoModel;
import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

import dravidor.client.android.camera.jni.FFmpegProcess;
import dravidor.client.android.camera.utils.FFmpegUtils;

public class VideoRender {

    private Context mContext;
    private PreviewVideoModel mModel;
    private GPUImageRenderer mRenderer;
    private GPUVideoFilter mVideoFilter;
    private IntBuffer mVideoRenderBuffer = null;
    private PixelBuffer mPixelBuffer;
    /**
     * Duration, size and frame count come from FFmpegProcess in onPrepare; renderFrame, the
     * progress scale and the thumbnail size read them later.
     */
    private int mDuration;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mFrameCount;

    /**
     * Builds the filter from the model's filter setting, attaches one GPU sticker per sticker
     * model, and wraps the filter in a GPUImageRenderer, which the PixelBuffer created later in
     * onPrepare uses.
     */
    public VideoRender(Context context, PreviewVideoModel model) {
        mContext = context;
        mModel = model;
        mVideoFilter = VideoFilterUtils.getVideoFilter(context, model.filter, false);

        mVideoFilter.setStickers(getGpuStickers(model.stickers));
        mRenderer = new GPUImageRenderer(mVideoFilter);
    }

    /**
     * Maps each StickerModel to a GpuVideoSticker in the same order; an empty input list gives an
     * empty list.
     */
    private List<GpuVideoSticker> getGpuStickers(List<StickerModel> stickerModels) {
        List<GpuVideoSticker> gpuVideoStickers = new ArrayList<>();
        for (StickerModel model : stickerModels) {
            gpuVideoStickers.add(new GpuVideoSticker(model));
        }
        return gpuVideoStickers;
    }

    /**
     * Progress runs from 0 to 90 during frame rendering, 95 after the audio step, 98 before
     * sticker audio is mixed and 99 before the thumbnail. Each failure path reports onFail and
     * returns, so at most one of onComplete or onFail is sent per call.
     */
    public void processVideo(final ProcessListener listener) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callOnStart(listener);

                File sourceFile = new File(mModel.videoPath);
                // Collects every intermediate file so the finally block can remove it on success,
                // failure or exception; files not listed here, such as the delivered video and
                // thumbnail, are kept.
                List<File> tmpFiles = new ArrayList<>();

                try {
                    File outputH264File = new File(sourceFile.getParent(),
                            sourceFile.getName() + ".yc.source.h264");
                    tmpFiles.add(outputH264File);

                    FFmpegProcess.process(sourceFile.getAbsolutePath(), outputH264File.getAbsolutePath(), new FFmpegProcess.Callback() {
                        @Override
                        public int[] onPrepare(int width, int height, int frameCount, int duration, int bufferLength) {
                            mDuration = duration;

                            mVideoWidth = width;
                            mVideoHeight = height;
                            mFrameCount = frameCount;

                            if (mPixelBuffer == null) {
                                mPixelBuffer = new PixelBuffer(width, height);
                                mPixelBuffer.setRenderer(mRenderer);
                            }

                            if (mVideoRenderBuffer == null) {
                                mVideoRenderBuffer = IntBuffer.allocate(bufferLength);
                            }

                            return mVideoRenderBuffer.array();
                        }

                        @Override
                        public boolean onFrameAvailable(int frameIndex, int time) {
                            renderFrame(time);
                            // Scales the frame index into the 0 to 90 band, for example frame 45
                            // of 100 gives 45 / 100 * 90 = 40.5, truncated to 40.
                            callOnProgress(listener, (int) (frameIndex * 1.0f / mFrameCount * 90));
                            return true;
                        }
                    });
                    // Frame rendering is finished here, so the GL resources are destroyed and the
                    // buffer dropped before the slower FFmpeg audio steps run.
                    release();
                    if (mVideoRenderBuffer != null) {
                        mVideoRenderBuffer.clear();
                        mVideoRenderBuffer = null;
                    }

                    File outputFile = null;
                    if (mModel.hasBackgroundMusic()) {
                        outputFile = new File(sourceFile.getParent(),
                                sourceFile.getName() + ".yc.background.mp4");

                        File backgroundMusicFile = new File(mModel.backgroundMusic.path);

                        // Both lengths are in milliseconds and become 0 when metadata cannot be
                        // read; FFmpegUtils uses them to fit the music to the video.
                        int audioDuration = getMediaDuration(backgroundMusicFile.getAbsolutePath());
                        int videoDuration = getMediaDuration(sourceFile.getAbsolutePath());

                        File backgroundMusicTmpFile = new File(sourceFile.getParent(),
                                sourceFile.getName() + ".yc.background.tmp.aac");
                        File backgroundMusicCropTmpFile = new File(sourceFile.getParent(),
                                sourceFile.getName() + ".yc.background.crop.tmp.aac");

                        tmpFiles.add(backgroundMusicTmpFile);
                        tmpFiles.add(backgroundMusicCropTmpFile);

                        if (FFmpegUtils.amixBackgroundAudioToVideo(backgroundMusicFile, backgroundMusicTmpFile, backgroundMusicCropTmpFile,
                                    outputH264File, audioDuration, videoDuration, outputFile)) {
                            callOnProgress(listener, 95);
                        } else {
                            ExceptionLogUtils.postCatchedException("Video", "添加背景音乐失败");
                            callOnFail(listener, new ClientException(PetStringUtil.getString(R.string.render_video_error)));
                            return;
                        }
                    } else {
                        // Without background music, the source's own AAC track is extracted and
                        // muxed with the rendered H.264 stream, because the decode step produced
                        // video only.
                        File sourceAACFile = new File(sourceFile.getParent(),
                                sourceFile.getName() + ".yc.source.aac");
                        tmpFiles.add(sourceAACFile);

                        if (FFmpegUtils.resolveAAC(sourceFile, sourceAACFile)) {
                            outputFile = new File(sourceFile.getParent(),
                                    sourceFile.getName() + ".yc.hasaudio.mp4");

                            if (FFmpegUtils.composeH264AndAAC(outputH264File, sourceAACFile, outputFile)) {
                                callOnProgress(listener, 95);
                            } else {
                                ExceptionLogUtils.postCatchedException("Video", "合并音频原始音乐失败");
                                callOnFail(listener, new ClientException(PetStringUtil.getString(R.string.render_video_error)));
                                return;
                            }
                        } else {
                            ExceptionLogUtils.postCatchedException("Video", "抽出音频原始音乐失败");
                            callOnFail(listener, new ClientException(PetStringUtil.getString(R.string.render_video_error)));
                            return;
                        }
                    }

                    // Reached only when the audio step above succeeded, because its failure
                    // branches return; the file check decides whether onFail is reported.
                    if (outputFile != null && FileUtils.checkFile(outputFile)) {

                        // 叠加贴纸音乐
                        if (mModel.hasSticker()) {
                            // Builds the list of sticker audio files to mix. A sticker that starts
                            // later than 0 has its music delayed by its start time into a temp
                            // file named by its index; if that delay fails, the sticker's music is
                            // left out without reporting an error. A sticker starting at 0 or
                            // earlier uses its music file directly, and that file is not added to
                            // tmpFiles, so it is never deleted.
                            List<File> stickerFiles = new ArrayList<>();
                            for (int i = 0; i < mModel.stickers.size(); i++) {
                                StickerModel stickerModel = mModel.stickers.get(i);
                                if (!TextUtils.isEmpty(stickerModel.stickerBean.getMusicPath())) {
                                    if (stickerModel.getStartTime() > 0) {
                                        File tmpFile = new File(sourceFile.getParent(), i + ".yc.sticker.aac");

                                        if (FFmpegUtils.adelayAudio(
                                                new File(stickerModel.stickerBean.getMusicPath()),
                                                stickerModel.getStartTime(),
                                                tmpFile)) {
                                            tmpFiles.add(tmpFile);
                                            stickerFiles.add(tmpFile);
                                        }
                                    } else {
                                        File tmpFile = new File(stickerModel.stickerBean.getMusicPath());
                                        stickerFiles.add(tmpFile);
                                    }
                                }
                            }

                            // When no sticker has music, the mix is skipped and the audio-step MP4
                            // is delivered as is.
                            if (!stickerFiles.isEmpty()) {
                                callOnProgress(listener, 98);

                                File outputStickerFile = new File(sourceFile.getParent(),
                                        sourceFile.getName() + ".yc.sticker.mp4");

                                if (!FFmpegUtils.amixAudiosToVideo(outputFile, stickerFiles, outputStickerFile)) {
                                    ExceptionLogUtils.postCatchedException("Video", "添加贴纸音乐失败");
                                    callOnFail(listener, new ClientException(PetStringUtil.getString(R.string.render_video_error)));
                                    return;
                                } else {
                                    // After a successful mix the previous MP4 becomes an
                                    // intermediate and is queued for deletion, and the sticker MP4
                                    // becomes the delivered file.
                                    tmpFiles.add(outputFile);
                                    outputFile = outputStickerFile;
                                }
                            }
                        }

                        callOnProgress(listener, 99);

                        // The nanoTime prefix gives each thumbnail a distinct name in the source
                        // directory. The size string is width x height, for example 720x1280, so
                        // the thumbnail matches the video's dimensions.
                        File thumbTmpFile = new File(sourceFile.getParent(),
                                System.nanoTime() + ".thumb.jpg");
                        if (FFmpegUtils.captureThumbnail(outputFile, thumbTmpFile, mVideoWidth + "x" + mVideoHeight, 1)) {
                            callOnComplete(listener, outputFile, thumbTmpFile);
                        } else {
                            callOnFail(listener, new ClientException(PetStringUtil.getString(R.string.render_video_thumb_error)));
                        }

                    } else {
                        callOnFail(listener, new ClientException(PetStringUtil.getString(R.string.render_video_error)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callOnFail(listener, new ClientException(PetStringUtil.getString(R.string.render_video_error)));
                } finally {
                    deleteFiles(tmpFiles);
                }
            }
        });
    }

    /**
     * Returns the duration metadata parsed as an int, or 0 when the file can't be opened or the
     * value is missing or not a number, since every exception is caught. The retriever is released
     * in finally on both paths, and release is wrapped in its own try because it declares
     * IOException.
     */
    private static int getMediaDuration(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            int duration = (Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));

            return duration;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }

        return 0;
    }

    /**
     * The callOn helpers do nothing for a null listener and otherwise post the call to the main
     * thread, so listeners may update UI while processing keeps running in the background.
     */
    private void callOnStart(final ProcessListener listener) {
        if (listener != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        }
    }

    private void callOnProgress(final ProcessListener listener, final int progress) {
        if (listener != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(progress);
                }
            });
        }
    }

    private void callOnComplete(final ProcessListener listener, final File videoFile, final File thumbFile) {
        if (listener != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(videoFile, thumbFile);
                }
            });
        }
    }

    private void callOnFail(final ProcessListener listener, final ClientException exception) {
        if (listener != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(exception);
                }
            });
        }
    }

    /**
     * onProgress receives values from 0 to 99. onComplete gets the final MP4 and a JPEG thumbnail,
     * and the caller owns both afterwards.
     */
    public interface ProcessListener {
        void onStart();
        void onProgress(int progress);
        void onComplete(File videoFile, File thumbFile);
        void onFail(ClientException exception);
    }

    /**
     * Uses the quiet delete so that a missing file, such as a sticker temp file never created
     * because its delay failed, does not stop the rest from being removed.
     */
    private void deleteFiles(List<File> files) {
        for (File file : files) {
            FileUtils.deleteQuietly(file);
        }
    }

    /**
     * Rewinds the shared buffer so the renderer reads the decoded frame from the start, tells the
     * filter the current time and total duration so time-dependent stickers can place themselves,
     * uploads the frame, and has the PixelBuffer render it and write the filtered RGBA pixels back
     * into the same buffer whose array FFmpegProcess received.
     */
    private void renderFrame(int time) {
        mVideoRenderBuffer.position(0);

        mVideoFilter.setFrame(time, mDuration);
        mRenderer.setImageBuffer(mVideoRenderBuffer, mVideoWidth, mVideoHeight);

        mPixelBuffer.convertRgbaData(mVideoRenderBuffer);
    }

    /**
     * processVideo calls this once decoding ends; mPixelBuffer is assigned only in onPrepare.
     */
    public void release() {
        mPixelBuffer.destroy();
    }

}
