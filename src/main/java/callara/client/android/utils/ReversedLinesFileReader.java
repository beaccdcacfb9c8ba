/*
 * The constructor opens the file, sets the read position to its end and strips one trailing line
 * break from the last block. readLine searches the buffered bytes for the last break and returns
 * the text after it. Until a break is found or the file start is reached, it pulls in earlier
 * blocks through readBlock. Each instance holds an open RandomAccessFile until close is called.
 */
package callara.client.android.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Reads a text file's lines from the last to the first, a block at a time. Line breaks are
 * \n, \r\n or \r; one line break at the very end does not make an empty last line. Suited to
 * charsets whose line breaks are single bytes (UTF-8, ASCII, GBK).
 */
public class ReversedLinesFileReader implements Closeable {

    private final RandomAccessFile mFile;

    private final int mBlockSize;

    private final Charset mCharset;

    /** File offset below which nothing has been read yet. */
    private long mPosition;

    /** Bytes read but not yet returned, in file order. */
    private byte[] mPending = new byte[0];

    /** The first line of the file has been returned (or the file is empty). */
    private boolean mDone;

    public ReversedLinesFileReader(File file, int blockSize, Charset charset) throws IOException {
        mFile = new RandomAccessFile(file, "r");
        // two bytes at least, so a trailing \r\n is always read in one piece
        mBlockSize = Math.max(2, blockSize);
        mCharset = charset;
        mPosition = mFile.length();
        mDone = mPosition == 0;
        // An empty file reads no block, and mDone already makes readLine return null.
        if (readBlock()) {
            int end = mPending.length;
            if (end > 0 && mPending[end - 1] == '\n') {
                end--;
            }
            // This is checked after the \n, so \r\n, \n and \r alone each lose exactly one break.
            if (end > 0 && mPending[end - 1] == '\r') {
                end--;
            }
            mPending = head(mPending, end);
        }
    }

    /** The line before the last one returned, or null once the first line was returned. */
    public String readLine() throws IOException {
        if (mDone) {
            return null;
        }
        while (true) {
            int i = lastBreak();
            // a \n at the very start of the buffer may be the second half of \r\n: read on first
            if (i > 0 || (i == 0 && (mPosition == 0 || mPending[0] == '\r'))) {
                // Trace for "a\r\nbc\n" with 4-byte blocks: the constructor leaves "\nbc" from
                // offset 2. The \n at index 0 forces one more block, giving "a\r\nbc". The break
                // at index 2 returns "bc", and the \r before it is cut too, leaving "a" for the
                // next call.
                String line = new String(mPending, i + 1, mPending.length - i - 1, mCharset);
                int cut = (mPending[i] == '\n' && i > 0 && mPending[i - 1] == '\r') ? i - 1 : i;
                mPending = head(mPending, cut);
                return line;
            }
            if (!readBlock()) {
                // at the start of the file: what is left is the first line
                mDone = true;
                // This can be empty, as when the file starts with a line break.
                String line = new String(mPending, mCharset);
                mPending = new byte[0];
                return line;
            }
        }
    }

    private int lastBreak() {
        for (int i = mPending.length - 1; i >= 0; i--) {
            if (mPending[i] == '\n' || mPending[i] == '\r') {
                return i;
            }
        }
        return -1;
    }

    private boolean readBlock() throws IOException {
        if (mPosition <= 0) {
            return false;
        }
        // Near the start of the file the block shrinks to what is left, so the position never goes
        // below zero.
        int size = (int) Math.min(mBlockSize, mPosition);
        mPosition -= size;
        byte[] joined = new byte[size + mPending.length];
        mFile.seek(mPosition);
        mFile.readFully(joined, 0, size);
        // New bytes go in front, so mPending stays in file order.
        System.arraycopy(mPending, 0, joined, size, mPending.length);
        mPending = joined;
        return true;
    }

    private static byte[] head(byte[] source, int length) {
        byte[] result = new byte[length];
        System.arraycopy(source, 0, result, 0, length);
        return result;
    }

    @Override
    public void close() throws IOException {
        mFile.close();
    }
}
