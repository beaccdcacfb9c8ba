/*
 * Encodes a raw PCM recording file into an MP3 file in one blocking pass: input is read in chunks
 * of the size the encoder asks for, each chunk's encoded frames are written out, and a final flush
 * writes what the encoder still holds.
 */
package callara.client.android.audio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Turns the voice recorder's raw PCM (16-bit little-endian mono at SAMPLE_RATE) into MP3 with
 * the LAME port jump3r.
 */
public class AudioRecorder {

    /** The rate the voice recorder records at. */
    public static final int SAMPLE_RATE = 16000;

    private static final int BITRATE = 32;

    private AudioRecorder() {
    }

    /**
     * Encodes the PCM file into the MP3 file (replacing it). The PCM file is left in place.
     */
    public static void converToMp3(File pcmFile, File mp3File) throws IOException {
        // 16,000 Hz, 16-bit, one channel, signed, little-endian; this must match how the PCM file
        // was recorded.
        AudioFormat source = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);
        // 32 kbps mono, against input of 16,000 × 2 = 32,000 bytes per second.
        LameEncoder encoder = new LameEncoder(source, BITRATE, LameEncoder.CHANNEL_MODE_MONO,
                LameEncoder.QUALITY_MIDDLE, false);
        InputStream in = new BufferedInputStream(new FileInputStream(pcmFile));
        OutputStream out = new BufferedOutputStream(new FileOutputStream(mp3File));
        try {
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int read;
            // readFully returns a short count only at the end of the file and 0 once it is
            // exhausted, which ends the loop.
            while ((read = readFully(in, pcm)) > 0) {
                // whole samples only; a stray odd byte at the very end is dropped
                int length = read - (read % 2);
                if (length > 0) {
                    int written = encoder.encodeBuffer(pcm, 0, length, mp3);
                    out.write(mp3, 0, written);
                }
            }
            // Flushes the samples the encoder still buffers; without it the end of the recording
            // would be cut off.
            int written = encoder.encodeFinish(mp3);
            out.write(mp3, 0, written);
        } finally {
            encoder.close();
            in.close();
            out.close();
        }
    }

    /**
     * Loops because one read may return fewer bytes than asked; stops early only at end of stream.
     */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int read = in.read(buffer, total, buffer.length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        return total;
    }
}
