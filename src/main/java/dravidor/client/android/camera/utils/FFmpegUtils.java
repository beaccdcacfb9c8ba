/*
 * Builds ffmpeg command lines as single strings and hands each to FFmpegKit.runFFmpegCommand,
 * whose boolean result every public method returns. Each method first checks its inputs for null,
 * file extension and FileUtils.checkFile, and returns false before any command runs if a check
 * fails. Several methods also delete an existing output file first. The methods cover thumbnail
 * capture, square 480x480 crops of a clipped time range, muxing raw PCM or H.264 with AAC, joining
 * TS segments, and extracting, delaying and mixing audio. The two crop methods also call
 * FFmpegKit.getVideoInfo to read the rotation before building their filter chain; no state is
 * shared between calls.
 */
package dravidor.client.android.camera.utils;

import callara.client.android.utils.LogUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

import dravidor.client.android.camera.jni.FFmpegKit;

/**
 * 使用ffmpeg命令的工具类
 */
public class FFmpegUtils {

    /**
     * Private so the class is used only through its static methods.
     */
    private FFmpegUtils() {
    }

    /**
     * 截取第一张图
     *
     * @param videoFile videoFile
     * @param saveFile  saveFile
     * @param wh        wh 例如普通缩略图180x216，小缩略图90x108,截图大小参数
     * @return boolean
     */
    public static boolean captureThumbnail(File videoFile, File saveFile, String wh) {
        // Only .mp4 names that FileUtils.checkFile accepts go on; the other methods repeat this
        // pattern with their own extensions.
        if (videoFile == null || !videoFile.getName().endsWith(".mp4") || !FileUtils.checkFile(videoFile)) {
            return false;
        }
        if (saveFile == null) {
            return false;
        }
        // Here -ss follows -i, so ffmpeg treats it as an output option; at 0:0:0 it keeps the
        // first frame.
        String timeText = "-ss 0:0:0";
        // wh goes to -s as the output frame size, e.g. 180x216, and -vframes 1 writes a single
        // image to saveFile, whose format ffmpeg picks from the file name.
        String cmd = String.format("ffmpeg -i %s %s -s %s -vframes 1 %s", videoFile, timeText, wh, saveFile.getAbsolutePath());
        return FFmpegKit.runFFmpegCommand(cmd);
    }

    /**
     * 截取某张图
     *
     * @param videoFile    videoFile
     * @param saveFile     saveFile
     * @param wh           wh 例如普通缩略图180x216，小缩略图90x108,截图大小参数 例如180x216
     * @param timeInSecond timeInSecond 从第几秒开始截取第一帧
     * @return boolean
     */
    public static boolean captureThumbnail(File videoFile, File saveFile, String wh, int timeInSecond) {
        if (videoFile == null || !videoFile.getName().endsWith(".mp4") || !FileUtils.checkFile(videoFile)) {
            return false;
        }
        if (saveFile == null) {
            return false;
        }
        String timeText;
        // Converts seconds into an H:M:S string for -ss, e.g. 45 gives 0:0:45, 125 gives 0:2:5 and
        // 3725 gives 1:2:5; negative values and values of 216000 or more fall back to 0:0:0.
        if (timeInSecond >= 0 && timeInSecond < 60) {
            timeText = "0:0:" + timeInSecond;
        } else if (timeInSecond >= 60 && timeInSecond < 3600) {
            timeText = "0:" + timeInSecond / 60 + ":" + timeInSecond % 60;
        } else if (timeInSecond >= 3600 && timeInSecond < 60 * 60 * 60) {
            // In the hour range the minutes come from (seconds % 3600) / 60 and the seconds from
            // seconds % 60, so 3725 gives 1, 2 and 5.
            timeText = timeInSecond / 3600 + ":" + (timeInSecond % 3600 > 0 ? timeInSecond % 3600 / 60 : 0) + ":"
                    + timeInSecond % 60;
        } else {
            timeText = "0:0:0";
        }
        String ss = " -ss " + timeText;
        // Unlike the first overload, -ss comes before -i, so ffmpeg seeks the input before
        // decoding instead of decoding up to the timestamp.
        String cmd = String.format("ffmpeg %s -i %s -s %s -vframes 1 %s", ss, videoFile, wh, saveFile.getAbsolutePath());
        return FFmpegKit.runFFmpegCommand(cmd);
    }

    /**
     * 获取采样图片
     *
     * @param videoFile    videoFile
     * @param saveFile     saveFile
     * @param wh           例如180x216
     * @param timeInSecond 秒数
     * @param rotation     原片旋转角度，修正图片方向
     * @return boolean
     */
    public static boolean captureSampleThumbnail(File videoFile, File saveFile, String wh, int timeInSecond, int rotation) {
        if (videoFile == null || !videoFile.getName().endsWith(".mp4") || !FileUtils.checkFile(videoFile)) {
            return false;
        }
        if (saveFile == null) {
            return false;
        }
        // Same seconds-to-H:M:S mapping and 0:0:0 fallback as the overload above.
        String timeText;
        if (timeInSecond >= 0 && timeInSecond < 60) {
            timeText = "0:0:" + timeInSecond;
        } else if (timeInSecond >= 60 && timeInSecond < 3600) {
            timeText = "0:" + timeInSecond / 60 + ":" + timeInSecond % 60;
        } else if (timeInSecond >= 3600 && timeInSecond < 60 * 60 * 60) {
            timeText = timeInSecond / 3600 + ":" + (timeInSecond % 3600 > 0 ? timeInSecond % 3600 / 60 : 0) + ":"
                    + timeInSecond % 60;
        } else {
            timeText = "0:0:0";
        }
        String ss = " -ss " + timeText;
        // Collects the -vf filter chain; each rotation entry ends with a comma so that the scale
        // filter can follow it directly in the format string below.
        StringBuffer vf = new StringBuffer(" -vf ");
        // 按旋转角度添加滤镜
        switch (rotation) {
            case 90:
                vf.append("transpose=2,transpose=1,");
                break;
            case 180:
                vf.append("vflip,vflip,");
                break;
            case 270:
                vf.append("transpose=1,transpose=2,");
                break;
            default:
                break;
        }
        // Here wh feeds the scale filter instead of -s, so the scaling runs after any rotation
        // filters in the same chain, and -vframes 1 writes one image.
        String cmd = String.format("ffmpeg %s -i %s " + vf.toString() + "scale=%s -vframes 1 %s", ss, videoFile.getAbsolutePath(), wh, saveFile.getAbsolutePath());
        return FFmpegKit.runFFmpegCommand(cmd);
    }

    /**
     * 居中裁剪视频
     *
     * @param videoFile        videoFile
     * @param saveFile         saveFile
     * @param progressFile     progressFile
     * @param videoWidth       videoWidth
     * @param videoHeight      videoHeight
     * @param requestVideoSize requestVideoSize
     * @param startTime        startTime
     * @param endTime          endTime
     * @param bgColor          bgColor
     * @return boolean
     */
    public static boolean cropVideoWithScaleCenter(
            File videoFile,
            File saveFile,
            File progressFile,
            int videoWidth,
            int videoHeight,
            int requestVideoSize,
            long startTime,
            long endTime,
            String bgColor) {
        if (videoFile == null || !videoFile.getName().endsWith(".mp4") || !FileUtils.checkFile(videoFile)) {
            return false;
        }
        if (saveFile == null) {
            return false;
        }
        // Input options come first: -ss and -t placed before -i clip the input to the span that
        // starts at startTime and lasts endTime - startTime, both formatted by
        // TimeUtils.formatGMTTime.
        StringBuffer buffer = new StringBuffer("ffmpeg -threads 6 ");
        buffer.append(" -ss ");
        buffer.append(TimeUtils.formatGMTTime(startTime));
        buffer.append(" -t ");
        buffer.append(TimeUtils.formatGMTTime(endTime - startTime));
        buffer.append(" -i ");
        buffer.append(videoFile.getAbsolutePath());
        int width = videoWidth;
        int height = videoHeight;
        // getVideoInfo fills this five-slot array, and a return of 0 is treated as success; only
        // index 2 is read, as the rotation, and any other return leaves the rotation at 0.
        int[] data = new int[5];
        int rotation;
        if (FFmpegKit.getVideoInfo(videoFile.getAbsolutePath(), data) == 0) {
            rotation = data[2];
        } else {
            rotation = 0;
        }
        buffer.append(" -vf ");
        switch (rotation) {
            case 90:
                buffer.append("transpose=2,transpose=1,");
                break;
            case 180:
                buffer.append("vflip,vflip,");
                break;
            case 270:
                buffer.append("transpose=1,transpose=2,");
                break;
            default:
                break;
        }
        // For 90 and 270 the given width and height are swapped, so the size math below works on
        // the dimensions after the quarter turn.
        if (rotation == 90 || rotation == 270) {
            width = videoHeight;
            height = videoWidth;
        }
        float scale;
        // Fits the longer side to 480: e.g. 1920x1080 at rotation 0 gives a scale of 0.25, so
        // 480x270.
        scale = 480.0f / Math.max(width, height);
        width = (int) (width * scale);
        height = (int) (height * scale);
        int cX = 0;
        int cY = 0;
        buffer.append("scale=");
        // Landscape scales to 480 by the scaled height and pads the top and bottom by half the
        // gap; portrait does the reverse. Tracing 1920x1080 at rotation 90: the sides swap to
        // 1080x1920 and scale to 270x480, and cX is (480-270)/2 = 105, giving
        // scale=270:480,pad=480:480:105:0 followed by the color.
        if (width >= height) {
            buffer.append(480 + ":" + height + ",");
            cY = Math.abs(width - height) / 2;
        } else {
            buffer.append(width + ":" + 480 + ",");
            cX = Math.abs(width - height) / 2;
        }
        if (width >= height) {
            buffer.append("pad=" + 480 + ":" + 480 + ":");
            buffer.append(0);
            buffer.append(":");
            buffer.append(cY);
            // bgColor becomes the pad fill color and closes the -vf chain, so it has to be a
            // single ffmpeg color token with no spaces.
            buffer.append(":" + bgColor);
        } else {
            buffer.append("pad=" + 480 + ":" + 480 + ":");
            buffer.append(cX);
            buffer.append(":");
            buffer.append(0);
            buffer.append(":" + bgColor);
        }
        // Writes rotate=0 on the output video stream, so the result carries no rotation tag from
        // the source.
        buffer.append(" -metadata:s:v rotate=0");
        // Re-encodes the video with libx264 at CRF 26 and 20 fps and the audio as AAC. -progress
        // makes ffmpeg write progress lines to progressFile, and faststart moves the MP4 index to
        // the front of the file.
        buffer.append(" -vcodec libx264 -crf 26 -qscale 0 -r 20 -acodec aac -progress "
                + progressFile + " -f mp4 -movflags faststart ");
        buffer.append(saveFile.getAbsolutePath());
        // Logs use the tag demo; only this crop method also logs the full command.
        LogUtils.d("demo", "rotation:" + rotation);
        LogUtils.d("demo", "videoWidth:" + videoWidth);
        LogUtils.d("demo", "videoHeight:" + videoHeight);
        LogUtils.d("demo", "width:" + width);
        LogUtils.d("demo", "height:" + height);
        LogUtils.d("demo", width >= height ? "横向" : "竖向");
        LogUtils.d("demo", "command:" + buffer.toString());
        LogUtils.d("demo", "-----------------------------------------------------------");
        return FFmpegKit.runFFmpegCommand(buffer.toString());
    }

    /**
     * 偏移裁剪视频
     *
     * @param videoFile        videoFile
     * @param saveFile         saveFile
     * @param progressFile     progressFile
     * @param videoWidth       videoWidth
     * @param videoHeight      videoHeight
     * @param requestVideoSize requestVideoSize
     * @param startTime        startTime
     * @param endTime          endTime
     * @param offset           offset
     * @return boolean
     */
    public static boolean cropVideoWithOffset(
            File videoFile,
            File saveFile,
            File progressFile,
            int videoWidth,
            int videoHeight,
            int requestVideoSize,
            long startTime,
            long endTime,
            int offset) {
        if (videoFile == null || !videoFile.getName().endsWith(".mp4") || !FileUtils.checkFile(videoFile)) {
            return false;
        }
        if (saveFile == null) {
            return false;
        }
        StringBuffer buffer = new StringBuffer("ffmpeg -threads 6 ");
        buffer.append(" -ss ");
        buffer.append(TimeUtils.formatGMTTime(startTime));
        buffer.append(" -t ");
        buffer.append(TimeUtils.formatGMTTime(endTime - startTime));
        buffer.append(" -i ");
        buffer.append(videoFile.getAbsolutePath());
        int width = videoWidth;
        int height = videoHeight;
        int[] data = new int[5];
        int rotation;
        if (FFmpegKit.getVideoInfo(videoFile.getAbsolutePath(), data) == 0) {
            rotation = data[2];
        } else {
            rotation = 0;
        }
        buffer.append(" -vf ");
        switch (rotation) {
            case 90:
                buffer.append("transpose=2,transpose=1,");
                break;
            case 180:
                buffer.append("vflip,vflip,");
                break;
            case 270:
                buffer.append("transpose=1,transpose=2,");
                break;
            default:
                break;
        }
        if (rotation == 90 || rotation == 270) {
            width = videoHeight;
            height = videoWidth;
        }
        float scale;
        // Fits the shorter side to 480 so that a 480x480 window fits inside: 1920x1080 at rotation
        // 0 scales by 480/1080 to 853x480.
        scale = 480.0f / Math.min(width, height);
        width = (int) (width * scale);
        height = (int) (height * scale);
        buffer.append("scale=");
        // The short side is written as exactly 480, and the long side keeps its truncated scaled
        // value.
        if (width >= height) {
            buffer.append(width + ":" + 480 + ",");
        } else {
            buffer.append(480 + ":" + height + ",");
        }
        // offset moves the 480x480 crop window along the long side: it is x for landscape and y
        // for portrait. With 853x480 it has to stay between 0 and 373 for the window to fit.
        if (width >= height) {
            buffer.append("crop=" + 480 + ":" + 480 + ":");
            buffer.append(offset);
            buffer.append(":");
            buffer.append(0);
        } else {
            buffer.append("crop=" + 480 + ":" + 480 + ":");
            buffer.append(0);
            buffer.append(":");
            buffer.append(offset);
        }
        buffer.append(" -metadata:s:v rotate=0");
        // Same encode settings as the centered crop, except that progressFile is passed as an
        // absolute path.
        buffer.append(" -vcodec libx264 -crf 26 -qscale 0 -r 20  -acodec aac -progress "
                + progressFile.getAbsolutePath() + " -f mp4 -movflags faststart ");
        buffer.append(saveFile.getAbsolutePath());
        LogUtils.d("demo", "rotation:" + rotation);
        LogUtils.d("demo", "videoWidth:" + videoWidth);
        LogUtils.d("demo", "videoHeight:" + videoHeight);
        LogUtils.d("demo", "width:" + width);
        LogUtils.d("demo", "height:" + height);
        LogUtils.d("demo", width >= height ? "横向" : "竖向");
        LogUtils.d("demo", "-----------------------------------------------------------");
        return FFmpegKit.runFFmpegCommand(buffer.toString());
    }

    /**
     * 通过pcm音频文件和h264视频文件编码到ts文件中
     *
     * @param pcmFileFile  pcm文件
     * @param ar           采样率
     * @param pcmStartTime pcm开始的时间戳
     * @param h264File     h264文件
     * @param h264StartTime h264开始的时间戳
     * @param saveFile     保存的ts文件
     * @return boolean
     */
    public static boolean encodeTsVideo(File pcmFileFile, int ar, long pcmStartTime, File h264File, long h264StartTime, File saveFile) {
        // Raw PCM has no header, so -f s16le and -ar tell ffmpeg the sample format and rate of the
        // first input.
        if (pcmFileFile == null || !pcmFileFile.getName().endsWith(".pcm") || !FileUtils.checkFile(pcmFileFile)) {
            return false;
        }
        if (h264File == null || !h264File.getName().endsWith(".h264") || !FileUtils.checkFile(h264File)) {
            return false;
        }
        if (saveFile == null) {
            return false;
        }
        // Copies the H.264 stream as is, encodes the PCM to AAC and muxes both into MPEG-TS;
        // -strict -2 lets ffmpeg use an AAC encoder marked experimental.
        return FFmpegKit.runFFmpegCommand("ffmpeg -f s16le -ar " + ar
                + " -i " + pcmFileFile.getAbsolutePath()
                + " -i " + h264File.getAbsolutePath()
                + " -vcodec copy -acodec aac -strict -2 -f mpegts " + saveFile.getAbsolutePath());
    }

    /**
     * 将ts文件们合并成mp4
     *
     * @param tsFiles  ts文件的集合
     * @param saveFile 保存生成的合成文件
     * @return boolean
     */
    public static boolean concatVideo(List<File> tsFiles, File saveFile) {
        if (tsFiles == null || tsFiles.isEmpty()) {
            return false;
        }
        if (saveFile == null) {
            return false;
        }
        // The old output is deleted before the segments are checked, so it is gone even when a
        // later check returns false.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        StringBuffer stringBuffer = new StringBuffer();
        // Two or more files are joined through ffmpeg's concat: protocol, e.g. concat:/a.ts|/b.ts,
        // which reads the segments back to back as one stream; a single file skips the protocol.
        if (tsFiles.size() > 1) {
            stringBuffer.append("ffmpeg -i concat:");
            boolean isFirstPart = true;
            for (File tsFile : tsFiles) {
                // One bad segment stops the whole join before any command runs.
                if (!tsFile.getName().endsWith(".ts") || !FileUtils.checkFile(tsFile)) {
                    return false;
                }
                if (isFirstPart) {
                    isFirstPart = false;
                } else {
                    stringBuffer.append("|");
                }
                stringBuffer.append(tsFile.getAbsolutePath());
            }
            // Both branches copy the streams without re-encoding and only change the container to
            // MP4.
            stringBuffer
                    .append(" -acodec copy -vcodec copy -f mp4 -movflags faststart ")
                    .append(saveFile.getAbsolutePath());
            return FFmpegKit.runFFmpegCommand(stringBuffer.toString());
        } else {
            File tsFile = tsFiles.get(0);
            if (!tsFile.getName().endsWith(".ts") || !FileUtils.checkFile(tsFile)) {
                return false;
            }
            stringBuffer
                    .append("ffmpeg -i ")
                    .append(tsFile.getAbsolutePath())
                    .append(" -acodec copy -vcodec copy -f mp4 -movflags faststart ")
                    .append(saveFile.getAbsolutePath());
            return FFmpegKit.runFFmpegCommand(stringBuffer.toString());
        }
    }

    /**
     * 提取mp4文件中的AAC格式的音频。
     *
     * @param mp4File  mp4文件路径
     * @param saveFile 保存文件
     * @return boolean
     */
    public static boolean resolveAAC(File mp4File, File saveFile) {
        if (mp4File == null || !mp4File.getName().endsWith(".mp4") || !FileUtils.checkFile(mp4File)) {
            return false;
        }
        if (saveFile == null) {
            return false;
        }
        // -vn drops the video and -acodec copy keeps the audio bitstream unchanged; ffmpeg picks
        // the output container from saveFile's name.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        return FFmpegKit.runFFmpegCommand("ffmpeg -i " + mp4File.getAbsolutePath()
                + " -acodec copy -vn " + saveFile.getAbsolutePath());
    }

    /**
     * 合成h264和aac成mp4文件。
     *
     * @param h264File h264file文件
     * @param aacFile  aacFile文件
     * @param saveFile 保存的目标
     * @return boolean
     */
    public static boolean composeH264AndAAC(File h264File, File aacFile, File saveFile) {
        if (h264File == null || !h264File.getName().endsWith(".h264") || !FileUtils.checkFile(h264File)) {
            return false;
        }
        if (saveFile == null || aacFile == null
                || !aacFile.getName().endsWith(".aac")
                || !FileUtils.checkFile(aacFile)) {
            return false;
        }
        if (saveFile.exists()) {
            saveFile.delete();
        }
        // Copies the raw H.264 video and re-encodes the audio to AAC, writing an MP4 with
        // faststart.
        return FFmpegKit.runFFmpegCommand("ffmpeg -i " + h264File.getAbsolutePath()
                + " -i " + aacFile.getAbsolutePath()
                + " -vcodec copy -acodec aac -f mp4 -movflags faststart "
                + saveFile.getAbsolutePath());
    }

    /**
     * 为视频混入背景音乐。
     *
     * @param aacFile           aacFile
     * @param repeatAACFile     repeatAACFile
     * @param cropAACFile       cropAACFile
     * @param h264File          h264File
     * @param audioDuration     audioDuration
     * @param videoDuration     videoDuration
     * @param saveFile          saveFile
     * @return boolean
     */
    public static boolean amixBackgroundAudioToVideo(
            File aacFile,
            File repeatAACFile,
            File cropAACFile,
            File h264File,
            int audioDuration,
            int videoDuration,
            File saveFile) {
        if (aacFile == null || !aacFile.getName().endsWith(".aac") || !FileUtils.checkFile(aacFile)) {
            return false;
        }
        if (h264File == null || !h264File.getName().endsWith(".h264") || !FileUtils.checkFile(h264File)) {
            return false;
        }
        if (saveFile == null) {
            return false;
        }
        if (audioDuration <= 0 || videoDuration <= 0) {
            return false;
        }
        // 先重复音频n次
        if (repeatAACFile.exists()) {
            repeatAACFile.delete();
        }
        if (saveFile.exists()) {
            saveFile.delete();
        }
        if (cropAACFile.exists()) {
            cropAACFile.delete();
        }
        // The number of back-to-back copies needed to cover the video, rounded up: a video of
        // 25000 and audio of 10000 give ceil(2.5) = 3.
        int repeatCount = (int) Math.ceil(videoDuration * 1.0d / audioDuration);
        LogUtils.d("demo", "重复---------->" + repeatCount);
        if (repeatCount > 1) {
            StringBuffer sb = new StringBuffer();
            sb.append("ffmpeg -i concat:");
            boolean isFirstPart = true;
            // Lists the same AAC path repeatCount times in one concat: input and re-encodes the
            // joined result to AAC in repeatAACFile.
            for (int i = 0; i < repeatCount; i++) {
                if (isFirstPart) {
                    isFirstPart = false;
                } else {
                    sb.append("|");
                }
                sb.append(aacFile.getAbsolutePath());
            }
            sb.append(" -acodec aac ").append(repeatAACFile.getAbsolutePath());
            // The repeated file replaces aacFile only if the command succeeds; otherwise the
            // original track is cropped instead and may be shorter than the video.
            if (FFmpegKit.runFFmpegCommand(sb.toString())) {
                aacFile = repeatAACFile;
            }
        }
        // 再截取与视频等长的音频
        StringBuilder sb = new StringBuilder("ffmpeg -ss 0 -i ");
        sb.append(aacFile.getAbsolutePath())
                .append(" -vn -acodec copy -t ")
                .append(String.format(Locale.US, "%.3f", videoDuration / 1000f))
                .append(" ")
                .append(cropAACFile.getAbsolutePath());
        // The final step copies both streams into an MP4 without re-encoding; if the crop fails,
        // the method returns false and nothing is muxed.
        if (FFmpegKit.runFFmpegCommand(sb.toString())) {
            // 最后合并音视频
            StringBuilder sb1 = new StringBuilder("ffmpeg -i ");
            sb1.append(cropAACFile.getAbsolutePath())
                    .append(" -i ")
                    .append(h264File.getAbsolutePath())
                    .append(" -vcodec copy -acodec copy -f mp4 -movflags faststart ")
                    .append(saveFile.getAbsolutePath());
            return FFmpegKit.runFFmpegCommand(sb1.toString());
        } else {
            return false;
        }
    }

    /**
     * adelay 延时音频
     *
     * @param aacFile    aacFile
     * @param adelayTime adelayTime
     * @param saveFile   saveFile
     * @return boolean
     */
    public static boolean adelayAudio(File aacFile, long adelayTime, File saveFile) {
        if (aacFile == null || !aacFile.getName().endsWith(".aac") || !FileUtils.checkFile(aacFile)) {
            return false;
        }
        if (adelayTime < 0) {
            return false;
        }
        if (saveFile == null) {
            return false;
        }
        if (saveFile.exists()) {
            saveFile.delete();
        }
        // adelay takes one delay per channel, separated by |; here the same value is given for two
        // channels, and plain numbers are read as milliseconds. -ac 2 makes the output stereo, and
        // a delay of 0 is accepted and only re-encodes.
        return FFmpegKit.runFFmpegCommand("ffmpeg -i " + aacFile.getAbsolutePath()
                + " -filter_complex adelay=" + adelayTime + "|" + adelayTime
                + " -vn -acodec aac -strict -2 -ac 2 "
                + saveFile.getAbsolutePath());
    }

    /**
     * 给视频混音
     *
     * @param mp4File  mp4File
     * @param aacFiles aacFiles
     * @param saveFile saveFile
     * @return boolean
     */
    public static boolean amixAudiosToVideo(File mp4File, List<File> aacFiles, File saveFile) {
        if (mp4File == null || !mp4File.getName().endsWith(".mp4") || !FileUtils.checkFile(mp4File)) {
            return false;
        }
        if (aacFiles == null || aacFiles.isEmpty()) {
            return false;
        }
        if (saveFile == null) {
            return false;
        }
        if (saveFile.exists()) {
            saveFile.delete();
        }
        // Input 0 is the MP4, followed by each AAC file in list order.
        StringBuilder sb = new StringBuilder("ffmpeg -i ");
        sb.append(mp4File.getAbsolutePath());
        for (File aacFile : aacFiles) {
            // A bad AAC file returns false partway through building the command, after saveFile
            // has already been deleted.
            if (!aacFile.getName().endsWith(".aac") || !FileUtils.checkFile(aacFile)) {
                return false;
            }
            sb.append(" -i ")
                    .append(aacFile.getAbsolutePath());
        }
        // amix gets the AAC count plus one for the MP4's own audio, so two tracks give inputs=3.
        // duration=first ends the mix with the MP4's audio, dropout_transition=1 smooths the
        // change over one second when an input ends, and the video is copied.
        sb.append(" -filter_complex amix=inputs=")
                .append(aacFiles.size() + 1)
                .append(":duration=first:dropout_transition=1 -vcodec copy -acodec aac -f mp4 -movflags faststart ")
                .append(saveFile.getAbsolutePath());
        return FFmpegKit.runFFmpegCommand(sb.toString());
    }
}
