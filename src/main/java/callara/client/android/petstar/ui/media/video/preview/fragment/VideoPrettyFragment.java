/*
 * Hosts the editable video preview: a GPUVideoView playing the file named by the PATH argument,
 * two seek controls (a progress bar and a thumbnail strip), a sticker overlay and a sticker handle
 * timeline. Video, seek and sticker callbacks all come back into this fragment, which keeps the
 * four progress displays in step and seeks the video to the selected sticker when needed. The host
 * adds stickers, filters and music through public methods, and getVideoPreviewModel gathers the
 * chosen stickers, filter, music and path. mDuration stays 0 until onVideoInit arrives, so
 * duration-based clamping and end checks only become meaningful after it. Sticker sounds play
 * through a SoundPool created on first use.
 */
package callara.client.android.petstar.ui.media.video.preview.fragment;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.VideoPrettyActivity;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.GPUVideoView;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.util.VideoFilterUtils;
import callara.client.android.petstar.ui.media.video.preview.model.BackgroundMusicModel;
import callara.client.android.petstar.ui.media.video.preview.model.FilterModel;
import callara.client.android.petstar.ui.media.video.preview.model.PreviewVideoModel;
import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;
import callara.client.android.petstar.ui.media.video.preview.model.StickerResourceBean;
import callara.client.android.petstar.ui.media.video.widget.BaseStickerView;
import callara.client.android.petstar.ui.media.video.widget.OnVideoSeekListener;
import callara.client.android.petstar.ui.media.video.widget.StickerHandleLayout;
import callara.client.android.petstar.ui.media.video.widget.StickerHandleView;
import callara.client.android.petstar.ui.media.video.widget.VideoProgressLayout;
import callara.client.android.petstar.ui.media.video.widget.VideoStickerLayout;
import callara.client.android.petstar.ui.media.video.widget.VideoThumbLayout;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPrettyFragment extends PetstarFragment implements GPUVideoView.OnVideoUpdateListener,
        OnVideoSeekListener, BaseStickerView.OnStickerListener, StickerHandleView.OnStickerHandleListener{
    /**
     * Argument key under which the host passes the video file path; it is read in
     * onSafeViewCreated.
     */
    public static final String PATH = "path";

    private VideoStickerLayout mVideoStickerLayout;
    private GPUVideoView mGpuVideoView;
    private VideoProgressLayout mProgressLayout;
    private VideoThumbLayout mVideoThumbLayout;
    private StickerHandleLayout mStickerHandleLayout;
    private ImageView mPlayImageView;

    private String mPath;
    /**
     * Video length reported by onVideoInit, 0 until then; used to clamp sticker start times and to
     * tell when the end has been reached.
     */
    private int mDuration;
    /**
     * Mirrors the stickers held by both sticker layouts; addSticker caps it at 10 and onDelete
     * removes entries.
     */
    private List<StickerModel> mStickerList = new ArrayList<>();
    private BackgroundMusicModel mMusicModel;
    private FilterModel mFilterModel;
    private SoundPool mSoundPool;


    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_pretty_layout, container, false);
    }

    @Override
    public void onSafeViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(rootView, savedInstanceState);
        mPath = getArguments().getString(PATH);
        mGpuVideoView = (GPUVideoView) rootView.findViewById(R.id.video_view);
        mGpuVideoView.setVideoListener(this);
        mGpuVideoView.setVideoUri(mPath);
        // A tap on the video or the play icon first tries to hide the panel. Play and pause toggle
        // only when hidePanel returns false; with no activity hidePanel returns true, so the tap
        // does nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hidePanel()) {
                    if (mGpuVideoView.isPlaying()) {
                        mGpuVideoView.pause();
                    } else {
                        mGpuVideoView.start();
                    }
                }
            }
        };
        mGpuVideoView.setOnClickListener(onClickListener);
        mPlayImageView = (ImageView) rootView.findViewById(R.id.play);
        mPlayImageView.setOnClickListener(onClickListener);

        mProgressLayout = (VideoProgressLayout) rootView.findViewById(R.id.seek_layout);
        mProgressLayout.setOnVideoSeekListener(this);

        mVideoThumbLayout = (VideoThumbLayout) rootView.findViewById(R.id.thumb_layout);
        mVideoThumbLayout.setOnVideoSeekListener(this);

        mVideoStickerLayout = (VideoStickerLayout) rootView.findViewById(R.id.sticker_layout);
        mVideoStickerLayout.setOnStickerListener(this);

        // The handle layout is looked up inside the thumbnail strip, not in the root view.
        mStickerHandleLayout = (StickerHandleLayout) mVideoThumbLayout.findViewById(R.id.sticker_handle_layout);
        mStickerHandleLayout.setOnStickerHandleListener(this);
    }

    private void refreshPlayView() {
        // The play icon is visible only while the video is not playing; the pause and play
        // callbacks keep it current.
        mPlayImageView.setVisibility(mGpuVideoView.isPlaying() ? View.GONE : View.VISIBLE);
    }

    /**
     * Pauses first, then clamps the start time so the sticker ends by the video's end. For
     * example, with mDuration 10000, a sticker duration of 3000 and a position of 8500, startTime
     * becomes min(8500, 7000) = 7000. With 10 stickers already present it shows a toast and
     * returns, after the pause has already happened. Otherwise the sticker is added to the
     * overlay, the list and the handle layout, then selected, and its sound is played.
     */
    public void addSticker(StickerResourceBean resourceBean) throws ClientException {
        if (mGpuVideoView.isPlaying()) {
            mGpuVideoView.pause();
        }
        StickerModel stickerModel = new StickerModel(resourceBean, mGpuVideoView.getCurrentPosition());
        stickerModel.startTime = Math.min(stickerModel.startTime, mDuration - resourceBean.getSickerDuration());
        if (mStickerList.size() == 10) {
            ToastUtils.show(getContext(), R.string.no_more_sticker);
            return;
        }
        mVideoStickerLayout.addSticker(stickerModel);
        mStickerList.add(stickerModel);
        mStickerHandleLayout.addSticker(stickerModel);
        choiceSticker(stickerModel);
        playSound(resourceBean.getMusicPath());
    }

    @Override
    public void onVideoSeek(View thumbLayout, int seekTime, boolean isFinish) {
        mGpuVideoView.pause();
        if (thumbLayout.equals(mVideoThumbLayout)) {
            mProgressLayout.setProgress(seekTime);
        } else if (thumbLayout.equals(mProgressLayout)) {
            mVideoThumbLayout.setProgress(seekTime);
        }
        if (isFinish) {
            mGpuVideoView.seekTo(seekTime);
        }
        mStickerHandleLayout.setProgress(seekTime, mDuration);
        mVideoStickerLayout.setProgress(seekTime, mGpuVideoView.isPlaying(), mDuration <= seekTime);
    }

    /**
     * Pauses, then jumps to the sticker's start only if the current position lies outside its time
     * span. With startTime 2000 and a duration of 1500, position 4000 gives 2000 > 1500 and seeks
     * to 2000, while 3500 gives 1500, which is not greater, so it stays. The four displays and the
     * video are moved together so they agree.
     */
    private void choiceSticker(StickerModel stickerModel) {
        mGpuVideoView.pause();
        int startTime = stickerModel.startTime;
        if (mGpuVideoView.getCurrentPosition() < startTime
                || mGpuVideoView.getCurrentPosition() - startTime > stickerModel.stickerBean.getSickerDuration()) {
            mStickerHandleLayout.setProgress(startTime, mDuration);
            mVideoStickerLayout.setProgress(startTime, false, mDuration <= startTime);
            mProgressLayout.setProgress(startTime);
            mVideoThumbLayout.setProgress(startTime);
            mGpuVideoView.seekTo(startTime);
        }
        mVideoStickerLayout.choiceSticker(stickerModel);
        mStickerHandleLayout.choiceSticker(stickerModel);
    }

    @Override
    public void onTouch(StickerModel stickerModel) {
        choiceSticker(stickerModel);
        hidePanel();
    }

    private boolean hidePanel(){
        if (getActivity() != null) {
            VideoPrettyActivity activity = (VideoPrettyActivity) getActivity();
            return activity.hidePanel();
        }
        return true;
    }

    @Override
    public void onDelete(StickerModel stickerModel) {
        // Removes the sticker from the list and from both layouts, so getVideoPreviewModel and the
        // displays stay in agreement.
        mStickerList.remove(stickerModel);
        mVideoStickerLayout.removeSticker(stickerModel);
        mStickerHandleLayout.removeSticker(stickerModel);
    }

    @Override
    public void onStickerFrameUpdate(StickerModel stickerModel, int frameCount) {
        // Frame 1 marks the start of the sticker's animation; the sound plays only while the video
        // runs, so stepping through while paused stays silent.
        if (frameCount == 1 && mGpuVideoView.isPlaying()) {
            playSound(stickerModel.stickerBean.getMusicPath());
        }
    }

    @Override
    public void onStickerChoice(StickerModel stickerModel) {
        choiceSticker(stickerModel);
    }

    @Override
    public void onStickerMove(StickerModel stickerModel) {
        choiceSticker(stickerModel);
    }

    @Override
    public void onVideoInit(int duration) {
        // The duration is stored before the layouts are initialised with it, and playback starts
        // as soon as the video is ready.
        mDuration = duration;
        mVideoThumbLayout.initData(mPath, mDuration);
        mProgressLayout.init(mDuration);
        mStickerHandleLayout.setProgress(0, mDuration);
        mGpuVideoView.start();
    }

    @Override
    public void onVideoProgress(int currentTime, boolean isPlaying) {
        // Ticks that arrive while paused are ignored; during a pause, seeks and choiceSticker keep
        // the displays in step.
        if (isPlaying) {
            mVideoStickerLayout.setProgress(currentTime, true, currentTime >= mDuration);
            mStickerHandleLayout.setProgress(currentTime, mDuration);
            mProgressLayout.setProgress(currentTime);
            mVideoThumbLayout.setProgress(currentTime);
        }
    }

    public void setFilter(FilterModel filterModel) {
        mFilterModel = filterModel;
        // After the filter is applied, playback restarts from 0.
        mGpuVideoView.setFilter(VideoFilterUtils.getVideoFilter(getContext(), filterModel, true));
        mGpuVideoView.pause();
        mGpuVideoView.seekTo(0);
        mGpuVideoView.start();
    }

    public void setBackgroundMusic(BackgroundMusicModel musicModel) {
        mMusicModel = musicModel;
        // After the music is applied, playback restarts from 0, as it does for a filter change.
        mGpuVideoView.setBackgroundMusic(musicModel);
        mGpuVideoView.pause();
        LogUtils.d("demo","pause--------->>>");
        mGpuVideoView.seekTo(0);
        LogUtils.d("demo","seekTo--------->>>");
        mGpuVideoView.start();
    }

    public PreviewVideoModel getVideoPreviewModel() {
        PreviewVideoModel previewVideoModel = new PreviewVideoModel();
        previewVideoModel.backgroundMusic = mMusicModel;
        previewVideoModel.videoPath = mPath;
        // Assigns the live list rather than a copy, so later adds or deletes also change the
        // returned model's stickers.
        previewVideoModel.stickers = mStickerList;
        previewVideoModel.filter = mFilterModel;
        return previewVideoModel;
    }

    public void start() {
        mGpuVideoView.start();
    }

    public void pause() {
        mGpuVideoView.pause();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        // Stops playback when the fragment pauses; nothing here resumes it afterwards.
        mGpuVideoView.pause();
    }

    @Override
    public void onVideoPause() {
        refreshPlayView();
    }

    @Override
    public void onVideoPlay() {
        refreshPlayView();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Releases the video, recycles the sticker overlay and, if one was ever created, releases
        // the SoundPool.
        mGpuVideoView.release();
        mVideoStickerLayout.recycle();
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

    /**
     * Maps a sound file path to its SoundPool id and load state, so each path is loaded only once.
     */
    private Map<String, LoadSound> mLoadedSound = new HashMap<>();

    /**
     * Creates the SoundPool (up to 20 streams on the music stream) on the first non-empty path.
     * The first request for a path only starts an asynchronous load, and the load callback plays
     * the sound when it is ready. Later requests play at once if the sound has loaded, and are
     * dropped while it is still loading. Playback uses half volume on both channels, priority 1,
     * no loop and normal rate.
     */
    private synchronized void playSound(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (mSoundPool == null) {
                mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
                mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
                        // Iterates over a copy, so removing a failed entry from mLoadedSound does
                        // not disturb the loop. Status 0 marks the sound loaded and plays it; any
                        // other status drops the entry, so the next request loads the file again.
                        Map<String, LoadSound> loadSounds = new HashMap<>(mLoadedSound);
                        for(String soundPath : loadSounds.keySet()) {
                            LoadSound loadSound = loadSounds.get(soundPath);
                            if (loadSound.soundId == soundId) {
                                if (status == 0) {
                                    loadSound.isLoadComplete = true;
                                    soundPool.play(soundId, 0.5f, 0.5f, 1, 0, 1.0f);
                                } else {
                                    mLoadedSound.remove(soundPath);
                                }
                            }
                        }
                    }
                });
            }
            if (!mLoadedSound.containsKey(path)) {
                try {
                    int soundId = mSoundPool.load(path, 1);
                    mLoadedSound.put(path, new LoadSound(soundId, false));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LoadSound loadSound = mLoadedSound.get(path);
                if (loadSound.isLoadComplete) {
                    mSoundPool.play(loadSound.soundId, 0.5f, 0.5f, 1, 0, 1.0f);
                }
            }
        }
    }

    /**
     * Entry in mLoadedSound; isLoadComplete becomes true in the load-complete callback.
     */
    private static class LoadSound {
        int soundId;
        boolean isLoadComplete;

        LoadSound(int soundId, boolean isLoadComplete) {
            this.soundId = soundId;
            this.isLoadComplete = isLoadComplete;
        }
    }
}
