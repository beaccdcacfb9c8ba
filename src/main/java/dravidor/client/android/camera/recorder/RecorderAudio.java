/*
 * Captures microphone PCM on a background thread and appends it to a VideoModel while recording is
 * switched on. initAudio must run first to build the AudioRecord and its params. startListener
 * then starts the thread, which reads all the time, and startRecord and stopRecord only toggle
 * whether the read buffers are forwarded. stopListener ends the loop and leaves the release of the
 * AudioRecord to the thread when one was started, or does it itself otherwise.
 */
package dravidor.client.android.camera.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import dravidor.client.android.camera.recorder.model.VideoModel;

public class RecorderAudio {

	private AudioRecordPackage mAudioRecordPackage;
	private AudioRecordThread mAudioRecordThread;

	public RecorderAudio() {
	}

	/**
	 * Returns null when neither sample rate yields an initialized AudioRecord, because
	 * createAudioRecord's exception is caught and logged here; the context argument is not used.
	 */
	public AudioParams initAudio(Context context) {
		AudioParams audioParams = null;
		try {
			mAudioRecordPackage = createAudioRecord();
			audioParams = mAudioRecordPackage.audioParams;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return audioParams;
	}

	/**
	 * Does nothing when initAudio left no package; the started thread reads at once but forwards
	 * audio only after startRecord.
	 */
	public void startListener(VideoModel videoModel){
		if(mAudioRecordPackage != null){
			mAudioRecordThread = new AudioRecordThread(videoModel, mAudioRecordPackage);
			mAudioRecordThread.start();
		}
	}

	/**
	 * Stops the loop. When a thread was started, its finally block releases the AudioRecord;
	 * otherwise the AudioRecord is released here.
	 */
	public void stopListener(){
		if (mAudioRecordThread != null) {
			// Clearing the recording flag before cancelling stops forwarding to the VideoModel
			// even if one more read completes before the loop exits.
			mAudioRecordThread.stopRecord();
			mAudioRecordThread.stopWork();
			try {
				// Waits for the thread's finally block to release the AudioRecord, so the
				// microphone is free when this returns (setMode reopens it right away).
				mAudioRecordThread.join(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The package is dropped so the branch below does not release an AudioRecord that the
			// thread's finally block owns.
			mAudioRecordThread = null;
			mAudioRecordPackage = null;
		}
		if (mAudioRecordPackage != null && mAudioRecordPackage.audioRecord != null) {
			mAudioRecordPackage.audioRecord.release();
			mAudioRecordPackage.audioRecord = null;
			mAudioRecordPackage = null;
		}
	}

	public void startRecord(){
		if (mAudioRecordThread != null) {
			mAudioRecordThread.startRecord();
		}
	}

	public void stopRecord(){
		if (mAudioRecordThread != null) {
			mAudioRecordThread.stopRecord();
		}
	}

	/**
	 * Settings chosen by createAudioRecord, returned from initAudio so callers know the buffer
	 * size, sample rate, channel layout and encoding in use.
	 */
	public static class AudioParams {
		public int bufferSize;
		public int sampleRateInHz;
		public int channelConfig;
		public int audioFormat;

		public AudioParams(int bufferSize, int sampleRateInHz, int channelConfig, int audioFormat) {
			this.bufferSize = bufferSize;
			this.sampleRateInHz = sampleRateInHz;
			this.channelConfig = channelConfig;
			this.audioFormat = audioFormat;
		}
	}

	/**
	 * Pairs the opened AudioRecord with the params it was built with; stopListener sets
	 * audioRecord to null once it has released it.
	 */
	private static class AudioRecordPackage {
		public AudioRecord audioRecord;
		public AudioParams audioParams;

		public AudioRecordPackage(
				android.media.AudioRecord audioRecord,
				int bufferSize,
				int sampleRateInHz,
				int channelConfig,
				int audioFormat) {
			this.audioRecord = audioRecord;
			this.audioParams = new AudioParams(bufferSize, sampleRateInHz, channelConfig,
					audioFormat);
		}
	}

	/**
	 * Reads the microphone until isCancel is set, and isRecording decides whether each filled
	 * buffer reaches the VideoModel. Both flags are atomics because the owning RecorderAudio sets
	 * them from another thread.
	 */
	private static class AudioRecordThread extends Thread {
		private AudioRecordPackage audioRecordPackage;
		private AtomicBoolean isCancel;
		private AtomicBoolean isRecording;
		private VideoModel videoModel;

		public AudioRecordThread(VideoModel videoModel, AudioRecordPackage audioRecordPackage) {
			this.videoModel = videoModel;
			this.audioRecordPackage = audioRecordPackage;
			isCancel = new AtomicBoolean(false);
			isRecording = new AtomicBoolean(false);
		}

		@Override
		public void run() {
			AudioRecord audioRecord = null;
			try {
				audioRecord = audioRecordPackage.audioRecord;
				// One buffer of the minimum size from getMinBufferSize is reused for every read,
				// so the VideoModel is handed the same array each time.
				byte[] buffer = new byte[audioRecordPackage.audioParams.bufferSize];
				audioRecord.startRecording();
				while (!isCancel.get()) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					// A negative result is an AudioRecord error code and ends the loop.
					if (read >= 0) {
						if(isRecording.get()) {
							Log.d("demo", "音频录制中》》》》》"+read);
							videoModel.fillAudioToLastVideoPart(buffer);
						}
					} else {
						this.stopWork();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				// Stops only if still recording, then releases; stopListener relies on this
				// release whenever a thread was started.
				if (audioRecord != null) {
					try {
						if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
							audioRecord.stop();
						}
						audioRecord.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void stopWork() {
			isCancel.set(true);
		}
		
		public void startRecord(){
			isRecording.set(true);
		}
		
		public void stopRecord(){
			isRecording.set(false);
		}
	}

	/**
	 * Tries 44100 Hz, then 22050 Hz, with mono 16-bit PCM, and returns the first AudioRecord that
	 * reaches STATE_INITIALIZED; a rate for which getMinBufferSize returns a negative error code
	 * is skipped.
	 */
	private static AudioRecordPackage createAudioRecord() throws Exception {
		int[] sampleRates = {44100, 22050};
		for (int sampleRate : sampleRates) {
			int channelConfig = AudioFormat.CHANNEL_IN_MONO;
			int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

			if (bufferSize >= 0) {
				AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 
						sampleRate, channelConfig,
                        audioFormat, bufferSize);

				if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
					return new AudioRecordPackage(
							audioRecord, 
							bufferSize,
							sampleRate, 
							channelConfig,
                            audioFormat);
				}
				// Frees the native resources of an instance that failed to initialize before the
				// next rate is tried.
				audioRecord.release();
			}
		}
		// Reached only when both rates fail; initAudio turns this into a null result.
		throw new IllegalStateException("no suitable audio configurations on this device.");
	}
}
