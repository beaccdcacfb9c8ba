/*
 * Checks FileUtils' checks on files and folders, its image type detection from a file's leading
 * bytes, and ReversedLinesFileReader. All files are written into a JUnit TemporaryFolder that is
 * removed after each test.
 */
package callara.client.android.utils.java;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callara.client.android.utils.ReversedLinesFileReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileHelpersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File file, String text) throws IOException {
        // Creates any missing parent folders so that nested paths such as a/b/c.txt can be written
        // directly.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Text is written as UTF-8, the charset the reader is given below.
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** An empty download counts as missing; sizes add up through sub-directories. */
    @Test
    public void checkFileAndDirectorySize() throws IOException {
        File dir = tmp.newFolder("d");
        File empty = new File(dir, "empty");
        write(empty, "");
        write(new File(dir, "a/b/c.txt"), "12345");
        write(new File(dir, "x.txt"), "123");
        // An existing zero-byte file fails the check, and so does a directory.
        assertFalse(FileUtils.checkFile(empty));
        assertFalse(FileUtils.checkFile(dir));
        assertTrue(FileUtils.checkFile(new File(dir, "x.txt")));
        // 8 = 5 bytes in a/b/c.txt + 3 in x.txt + 0 in empty, counted through two levels of
        // sub-folders.
        assertEquals(8, FileUtils.sizeOfDirectory(dir));
        // deleteQuietly removes the folder together with its contents and returns true.
        assertTrue(FileUtils.deleteQuietly(dir));
        assertFalse(dir.exists());
    }

    @Test
    public void imageTypeFromHeader() throws IOException {
        File gif = tmp.newFile("pic");
        write(gif, "GIF89a....");
        // The file starts with GIF89a, so its header reads as gif.
        assertEquals("gif", FileUtils.getImageFileType(FileUtils.getFileHeader(gif.getPath())));
        // A file that does not exist still yields jpg.
        assertEquals("jpg", FileUtils.getImageFileType(FileUtils.getFileHeader(new File(tmp.getRoot(), "none").getPath())));
    }

    /**
     * Lines come back last first across block boundaries and mixed endings; a \r\n split between
     * two blocks is one break, and the trailing break makes no empty line.
     */
    @Test
    public void reversedLinesAcrossBlocks() throws IOException {
        File log = tmp.newFile("log.txt");
        // The breaks are \r\n, \n, \n, a lone \r and \r\n, giving five lines, one of them empty.
        write(log, "first\r\nsecond\n\nfourth line\rfifth\r\n");
        List<String> lines = new ArrayList<>();
        // A block size of 3 bytes forces most lines and breaks to be split across blocks.
        ReversedLinesFileReader reader = new ReversedLinesFileReader(log, 3, Charset.forName("UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        reader.close();
        // The empty line between second and fourth line is kept; only the break at the very end
        // gives no line.
        assertEquals(Arrays.asList("fifth", "fourth line", "", "second", "first"), lines);
    }
}
