/*
 * libycffmpeg: the native half of dravidor.client.android.camera.jni (FFmpegKit, FFmpegProcess,
 * X264Compress), a thin JNI glue over the system's FFmpeg.
 *
 * FFmpegKit.run hands the command line to the `ffmpeg` program on the PATH and returns its exit
 * status; getVideoInfo, process and the X264Compress calls use libavformat/libavcodec/libswscale.
 * H.264 is written by libx264 when libavcodec has it, else by libavcodec's default H.264 encoder.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libycffmpeg.so \
 *            ycffmpeg.c $(pkg-config --cflags --libs libavformat libavcodec libavutil libswscale)
 */
#include <fcntl.h>
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <time.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/display.h>
#include <libavutil/imgutils.h>
#include <libswscale/swscale.h>

extern char **environ;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    /* the callers report failures themselves */
    av_log_set_level(AV_LOG_QUIET);
    return JNI_VERSION_1_6;
}

/* FFmpegKit.run: command[0] is "ffmpeg"; 0 when the program exits with 0. */
JNIEXPORT jint JNICALL Java_dravidor_client_android_camera_jni_FFmpegKit_run(JNIEnv *env, jclass cls, jobjectArray command)
{
    int n = (*env)->GetArrayLength(env, command), i, status = -1;
    char **argv = calloc(n + 1, sizeof(char *));
    pid_t pid;
    posix_spawn_file_actions_t actions;

    for (i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, command, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        argv[i] = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
        (*env)->DeleteLocalRef(env, s);
    }
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_addopen(&actions, 1, "/dev/null", O_WRONLY, 0);
    posix_spawn_file_actions_addopen(&actions, 2, "/dev/null", O_WRONLY, 0);
    if (n > 0 && posix_spawnp(&pid, "ffmpeg", &actions, NULL, argv, environ) == 0
            && waitpid(pid, &status, 0) == pid) {
        status = WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    } else {
        status = -1;
    }
    posix_spawn_file_actions_destroy(&actions);
    for (i = 0; i < n; i++) {
        free(argv[i]);
    }
    free(argv);
    return status;
}

/* Clockwise rotation of the stream (0, 90, 180, 270) from its display matrix or "rotate" tag. */
static int stream_rotation(AVStream *st)
{
    const uint8_t *matrix = av_stream_get_side_data(st, AV_PKT_DATA_DISPLAYMATRIX, NULL);
    AVDictionaryEntry *tag = av_dict_get(st->metadata, "rotate", NULL, 0);
    int rotation = 0;

    if (matrix) {
        rotation = (int) (-av_display_rotation_get((const int32_t *) matrix) + 360.5) % 360;
    } else if (tag) {
        rotation = atoi(tag->value) % 360;
    }
    return (rotation + 45) / 90 * 90 % 360;
}

/* Opens path and its best video stream; -1 when there is none. */
static int open_video(const char *path, AVFormatContext **fmt)
{
    *fmt = NULL;
    if (avformat_open_input(fmt, path, NULL, NULL) < 0) {
        return -1;
    }
    if (avformat_find_stream_info(*fmt, NULL) < 0) {
        avformat_close_input(fmt);
        return -1;
    }
    return av_find_best_stream(*fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
}

/* FFmpegKit.getVideoInfo: out = {frame count, duration ms, rotation, width, height}; 0 on success. */
JNIEXPORT jint JNICALL Java_dravidor_client_android_camera_jni_FFmpegKit_getVideoInfo(JNIEnv *env, jclass cls, jstring input, jintArray out)
{
    const char *path = (*env)->GetStringUTFChars(env, input, NULL);
    AVFormatContext *fmt;
    int index = open_video(path, &fmt);
    jint info[5];

    (*env)->ReleaseStringUTFChars(env, input, path);
    if (index < 0) {
        if (fmt) {
            avformat_close_input(&fmt);
        }
        return -1;
    }
    info[0] = (jint) fmt->streams[index]->nb_frames;
    info[1] = fmt->duration > 0 ? (jint) (fmt->duration / 1000) : 0;
    info[2] = stream_rotation(fmt->streams[index]);
    info[3] = fmt->streams[index]->codecpar->width;
    info[4] = fmt->streams[index]->codecpar->height;
    (*env)->SetIntArrayRegion(env, out, 0, 5, info);
    avformat_close_input(&fmt);
    return 0;
}

/* An H.264 encoder for width x height at fps, writing Annex B to the caller's file. */
static AVCodecContext *open_h264(int width, int height, int fps)
{
    const AVCodec *codec = avcodec_find_encoder_by_name("libx264");
    AVCodecContext *enc;

    if (!codec) {
        codec = avcodec_find_encoder(AV_CODEC_ID_H264);
    }
    if (!codec || !(enc = avcodec_alloc_context3(codec))) {
        return NULL;
    }
    enc->width = width;
    enc->height = height;
    enc->pix_fmt = AV_PIX_FMT_YUV420P;
    enc->time_base = (AVRational) {1, fps};
    enc->framerate = (AVRational) {fps, 1};
    enc->gop_size = fps;
    enc->max_b_frames = 0;
    if (avcodec_open2(enc, codec, NULL) < 0) {
        avcodec_free_context(&enc);
    }
    return enc;
}

/* Encodes frame (NULL flushes) and appends the packets to out; <0 on error. */
static int encode(AVCodecContext *enc, AVFrame *frame, FILE *out)
{
    AVPacket *pkt = av_packet_alloc();
    int ret = avcodec_send_frame(enc, frame);

    while (ret >= 0 && (ret = avcodec_receive_packet(enc, pkt)) >= 0) {
        fwrite(pkt->data, 1, pkt->size, out);
        av_packet_unref(pkt);
    }
    av_packet_free(&pkt);
    return ret == AVERROR(EAGAIN) || ret == AVERROR_EOF ? 0 : ret;
}

/* Turns the width x height RGBA picture in src clockwise by rotation into dst. */
static void rotate_rgba(const jint *src, jint *dst, int width, int height, int rotation)
{
    int x, y;

    for (y = 0; y < height; y++) {
        for (x = 0; x < width; x++) {
            jint p = src[y * width + x];
            if (rotation == 90) {
                dst[x * height + (height - 1 - y)] = p;
            } else if (rotation == 180) {
                dst[(height - 1 - y) * width + (width - 1 - x)] = p;
            } else {
                dst[(width - 1 - x) * height + y] = p;
            }
        }
    }
}

/*
 * FFmpegProcess.process: decodes the video of inputPath; calls onPrepare(width, height, frameCount,
 * durationMs, width * height) for the int[] RGBA frame buffer, then for each frame fills it, calls
 * onFrameAvailable(index, timeMs) and encodes what the callback left in it as H.264 to outputPath.
 */
JNIEXPORT jint JNICALL Java_dravidor_client_android_camera_jni_FFmpegProcess_process(JNIEnv *env, jclass cls, jstring input, jstring output, jobject callback)
{
    const char *in_path = (*env)->GetStringUTFChars(env, input, NULL);
    const char *out_path = (*env)->GetStringUTFChars(env, output, NULL);
    jclass cb_class = (*env)->GetObjectClass(env, callback);
    jmethodID on_prepare = (*env)->GetMethodID(env, cb_class, "onPrepare", "(IIIII)[I");
    jmethodID on_frame = (*env)->GetMethodID(env, cb_class, "onFrameAvailable", "(II)Z");
    AVFormatContext *fmt;
    int index = open_video(in_path, &fmt), ret = -1, rotation, sw, sh, width, height, fps, frames = 0;
    AVCodecContext *dec = NULL, *enc = NULL;
    AVStream *st;
    AVPacket *pkt = av_packet_alloc();
    AVFrame *frame = av_frame_alloc(), *yuv = av_frame_alloc();
    struct SwsContext *to_rgba = NULL, *to_yuv = NULL;
    jintArray buffer = NULL;
    jint *rgba = NULL, *turned = NULL;
    FILE *out = fopen(out_path, "wb");
    int eof = 0;
    int64_t duration;

    (*env)->ReleaseStringUTFChars(env, input, in_path);
    (*env)->ReleaseStringUTFChars(env, output, out_path);
    if (index < 0 || !out) {
        goto end;
    }
    st = fmt->streams[index];
    dec = avcodec_alloc_context3(avcodec_find_decoder(st->codecpar->codec_id));
    avcodec_parameters_to_context(dec, st->codecpar);
    if (avcodec_open2(dec, dec->codec, NULL) < 0) {
        goto end;
    }
    rotation = stream_rotation(st);
    sw = dec->width;
    sh = dec->height;
    width = rotation == 90 || rotation == 270 ? sh : sw;
    height = rotation == 90 || rotation == 270 ? sw : sh;
    fps = st->avg_frame_rate.den > 0 ? (int) (av_q2d(st->avg_frame_rate) + 0.5) : 25;
    if (fps <= 0) {
        fps = 25;
    }
    duration = fmt->duration > 0 ? fmt->duration : 0;
    buffer = (jintArray) (*env)->CallObjectMethod(env, callback, on_prepare, width, height,
            st->nb_frames > 0 ? (jint) st->nb_frames : (jint) (duration * fps / AV_TIME_BASE),
            (jint) (duration / 1000), width * height);
    if ((*env)->ExceptionCheck(env) || !buffer || !(enc = open_h264(width & ~1, height & ~1, fps))) {
        goto end;
    }
    rgba = malloc((size_t) sw * sh * 4);
    turned = malloc((size_t) sw * sh * 4);
    to_rgba = sws_getContext(sw, sh, dec->pix_fmt, sw, sh, AV_PIX_FMT_RGBA, SWS_BILINEAR, NULL, NULL, NULL);
    to_yuv = sws_getContext(width, height, AV_PIX_FMT_RGBA, enc->width, enc->height, AV_PIX_FMT_YUV420P, SWS_BILINEAR, NULL, NULL, NULL);
    yuv->format = AV_PIX_FMT_YUV420P;
    yuv->width = enc->width;
    yuv->height = enc->height;
    if (!to_rgba || !to_yuv || av_frame_get_buffer(yuv, 0) < 0) {
        goto end;
    }
    ret = 0;
    while (ret == 0) {
        if (!eof && av_read_frame(fmt, pkt) < 0) {
            eof = 1;
            avcodec_send_packet(dec, NULL);
        } else if (!eof) {
            if (pkt->stream_index == index) {
                avcodec_send_packet(dec, pkt);
            }
            av_packet_unref(pkt);
        }
        while (ret == 0 && avcodec_receive_frame(dec, frame) >= 0) {
            uint8_t *dst[4] = {(uint8_t *) rgba};
            int dst_stride[4] = {sw * 4};
            const uint8_t *src[4] = {(const uint8_t *) (rotation ? turned : rgba)};
            int src_stride[4] = {width * 4};
            int64_t ts = frame->best_effort_timestamp == AV_NOPTS_VALUE ? 0 : frame->best_effort_timestamp;

            sws_scale(to_rgba, (const uint8_t * const *) frame->data, frame->linesize, 0, sh, dst, dst_stride);
            if (rotation) {
                rotate_rgba(rgba, turned, sw, sh, rotation);
            }
            (*env)->SetIntArrayRegion(env, buffer, 0, width * height, rotation ? turned : rgba);
            (*env)->CallBooleanMethod(env, callback, on_frame, frames,
                    (jint) (av_rescale_q(ts - (st->start_time == AV_NOPTS_VALUE ? 0 : st->start_time), st->time_base, (AVRational) {1, 1000})));
            if ((*env)->ExceptionCheck(env)) {
                ret = -1;
                break;
            }
            (*env)->GetIntArrayRegion(env, buffer, 0, width * height, rotation ? turned : rgba);
            av_frame_make_writable(yuv);
            sws_scale(to_yuv, src, src_stride, 0, height, yuv->data, yuv->linesize);
            yuv->pts = frames++;
            ret = encode(enc, yuv, out);
        }
        if (eof) {
            break;
        }
    }
    if (ret == 0) {
        ret = encode(enc, NULL, out);
    }
end:
    if (out) {
        fclose(out);
    }
    free(rgba);
    free(turned);
    sws_freeContext(to_rgba);
    sws_freeContext(to_yuv);
    av_frame_free(&frame);
    av_frame_free(&yuv);
    av_packet_free(&pkt);
    avcodec_free_context(&dec);
    avcodec_free_context(&enc);
    if (fmt) {
        avformat_close_input(&fmt);
    }
    return ret;
}

/* One recording: the camera's NV21 preview frames to H.264, the microphone's PCM as it comes. */
typedef struct {
    AVCodecContext *enc;
    AVFrame *frame;
    FILE *video;
    FILE *audio;
    int width, height, orientation, front;
    int64_t frames, start_ms;
} Recording;

/*
 * X264Compress.compressBegin(info, cameraWidth, cameraHeight, videoWidth, videoHeight, videoOut,
 * audioOut): X264Encoder passes the output size where bitrate and fps are declared. Frames are
 * turned upright by the camera's orientation (mirrored for the front camera), cropped to the
 * output's shape from the centre and scaled to it. The stream runs at 20 fps and each frame takes
 * the place of the time it was taken; over a gap the frame before is repeated, so a camera slower
 * than 20 fps still gives a picture as long as the take.
 */
JNIEXPORT jlong JNICALL Java_dravidor_client_android_camera_jni_X264Compress_compressBegin(JNIEnv *env, jclass cls, jobject info,
        jint width, jint height, jint out_width, jint out_height, jstring video_out, jstring audio_out)
{
    jclass info_class = (*env)->GetObjectClass(env, info);
    Recording *r = calloc(1, sizeof(Recording));
    const char *video_path = (*env)->GetStringUTFChars(env, video_out, NULL);
    const char *audio_path = (*env)->GetStringUTFChars(env, audio_out, NULL);

    r->width = width;
    r->height = height;
    r->orientation = (*env)->GetIntField(env, info, (*env)->GetFieldID(env, info_class, "orientation", "I"));
    r->front = (*env)->GetIntField(env, info, (*env)->GetFieldID(env, info_class, "facing", "I")) == 1;
    r->video = fopen(video_path, "wb");
    r->audio = fopen(audio_path, "wb");
    (*env)->ReleaseStringUTFChars(env, video_out, video_path);
    (*env)->ReleaseStringUTFChars(env, audio_out, audio_path);
    r->enc = open_h264(out_width & ~1, out_height & ~1, 20);
    r->frame = av_frame_alloc();
    if (r->enc) {
        r->frame->format = AV_PIX_FMT_YUV420P;
        r->frame->width = r->enc->width;
        r->frame->height = r->enc->height;
    }
    if (!r->video || !r->audio || !r->enc || av_frame_get_buffer(r->frame, 0) < 0) {
        if (r->video) {
            fclose(r->video);
        }
        if (r->audio) {
            fclose(r->audio);
        }
        avcodec_free_context(&r->enc);
        av_frame_free(&r->frame);
        free(r);
        return 0;
    }
    return (jlong) (intptr_t) r;
}

JNIEXPORT jint JNICALL Java_dravidor_client_android_camera_jni_X264Compress_compressCameraBuffer(JNIEnv *env, jclass cls, jlong handle, jbyteArray data)
{
    Recording *r = (Recording *) (intptr_t) handle;
    int turned, uw, uh, ow, oh, cw, ch, x, y, ret;
    jbyte *nv21;
    struct timespec now;
    int64_t ms, slot;

    if (!r || (*env)->GetArrayLength(env, data) < r->width * r->height * 3 / 2) {
        return -1;
    }
    /* the frame's place at 20 fps from the first frame's time; the last picture fills any gap */
    clock_gettime(CLOCK_MONOTONIC, &now);
    ms = (int64_t) now.tv_sec * 1000 + now.tv_nsec / 1000000;
    if (r->frames == 0) {
        r->start_ms = ms;
    }
    slot = ((ms - r->start_ms) * 20 + 500) / 1000;
    while (r->frames > 0 && r->frames < slot) {
        r->frame->pts = r->frames++;
        if ((ret = encode(r->enc, r->frame, r->video)) < 0) {
            return ret;
        }
    }
    turned = r->orientation == 90 || r->orientation == 270;
    uw = cw = turned ? r->height : r->width;
    uh = ch = turned ? r->width : r->height;
    ow = r->frame->width;
    oh = r->frame->height;
    /* the centred part of the upright picture with the output's shape */
    if ((long) uw * oh > (long) uh * ow) {
        cw = uh * ow / oh;
    } else {
        ch = uw * oh / ow;
    }
    nv21 = (*env)->GetByteArrayElements(env, data, NULL);
    av_frame_make_writable(r->frame);
    for (y = 0; y < oh; y++) {
        for (x = 0; x < ow; x++) {
            int ux = (uw - cw) / 2 + x * cw / ow, uy = (uh - ch) / 2 + y * ch / oh, sx, sy;
            if (r->front) {
                ux = uw - 1 - ux;
            }
            switch (r->orientation) {
                case 90: sx = uy; sy = r->height - 1 - ux; break;
                case 180: sx = r->width - 1 - ux; sy = r->height - 1 - uy; break;
                case 270: sx = r->width - 1 - uy; sy = ux; break;
                default: sx = ux; sy = uy; break;
            }
            r->frame->data[0][y * r->frame->linesize[0] + x] = (uint8_t) nv21[sy * r->width + sx];
            if (!(x & 1) && !(y & 1)) {
                int c = r->width * r->height + (sy / 2) * r->width + (sx / 2) * 2;
                r->frame->data[2][(y / 2) * r->frame->linesize[2] + x / 2] = (uint8_t) nv21[c];
                r->frame->data[1][(y / 2) * r->frame->linesize[1] + x / 2] = (uint8_t) nv21[c + 1];
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, nv21, JNI_ABORT);
    r->frame->pts = r->frames++;
    ret = encode(r->enc, r->frame, r->video);
    return ret < 0 ? ret : 1;
}

JNIEXPORT jint JNICALL Java_dravidor_client_android_camera_jni_X264Compress_compressAudioBuffer(JNIEnv *env, jclass cls, jlong handle, jbyteArray data)
{
    Recording *r = (Recording *) (intptr_t) handle;
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *pcm;
    size_t written;

    if (!r) {
        return -1;
    }
    pcm = (*env)->GetByteArrayElements(env, data, NULL);
    written = fwrite(pcm, 1, length, r->audio);
    (*env)->ReleaseByteArrayElements(env, data, pcm, JNI_ABORT);
    return (jint) written;
}

JNIEXPORT jint JNICALL Java_dravidor_client_android_camera_jni_X264Compress_compressEnd(JNIEnv *env, jclass cls, jlong handle)
{
    Recording *r = (Recording *) (intptr_t) handle;
    int ret;

    if (!r) {
        return -1;
    }
    ret = encode(r->enc, NULL, r->video);
    fclose(r->video);
    fclose(r->audio);
    avcodec_free_context(&r->enc);
    av_frame_free(&r->frame);
    free(r);
    return ret < 0 ? ret : 1;
}
