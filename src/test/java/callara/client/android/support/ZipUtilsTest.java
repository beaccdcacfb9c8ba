/*
 * JUnit tests for ZipUtils covering a gzip round trip checked against the gzip header, unpacking
 * an in-memory zip into a folder tree, and refusal of an entry whose name climbs out of the target
 * folder. Archives are built with ZipOutputStream in byte arrays and unpacked into TemporaryFolder
 * directories, which JUnit deletes after each test.
 */
package callara.client.android.support;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The socket and HTTP bodies are real gzip: the JDK reads what gZip writes, and back. */
    @Test
    public void gzipRoundTrip() throws Exception {
        byte[] data = "hello hello hello".getBytes("UTF-8");
        byte[] zipped = ZipUtils.gZip(data);
        // 0x1f 0x8b are the magic bytes that begin every gzip stream, so gZip writes the standard
        // format rather than a raw deflate stream.
        assertEquals((byte) 0x1f, zipped[0]);
        assertEquals((byte) 0x8b, zipped[1]);
        assertArrayEquals(data, ZipUtils.unGZip(zipped));
    }

    /** Resource zips unpack with their folders, including entries whose folder has no entry. */
    @Test
    public void unZipFolderKeepsTree() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // No entry names the sticker folder, so unZipFolder must create it from the file's path.
        zip.putNextEntry(new ZipEntry("sticker/info.json"));
        zip.write("{}".getBytes("UTF-8"));
        zip.closeEntry();
        // An explicit folder entry, which must become a directory before the file inside it is
        // written.
        zip.putNextEntry(new ZipEntry("frames/"));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("frames/1.png"));
        zip.write(new byte[]{1, 2, 3});
        zip.closeEntry();
        zip.close();
        File out = tmp.newFolder("out");
        ZipUtils.unZipFolder(new ByteArrayInputStream(bytes.toByteArray()), out.getAbsolutePath());
        assertEquals("{}", new String(Files.readAllBytes(new File(out, "sticker/info.json").toPath()), "UTF-8"));
        assertTrue(new File(out, "frames/1.png").isFile());
        // The three bytes written for 1.png.
        assertEquals(3, new File(out, "frames/1.png").length());
    }

    /** An entry named with a parent step is not written beside the output folder. */
    @Test
    public void unZipFolderKeepsEntriesInsideTheFolder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // "../x" resolves to the temporary root, one level above out.
        zip.putNextEntry(new ZipEntry("../x"));
        zip.write(new byte[]{1});
        zip.closeEntry();
        zip.close();
        File out = tmp.newFolder("out");
        // unZipFolder must throw IOException; returning normally fails the test.
        try {
            ZipUtils.unZipFolder(new ByteArrayInputStream(bytes.toByteArray()), out.getAbsolutePath());
            fail("the entry was unpacked");
        } catch (java.io.IOException expected) {
            // refused
        }
        // Nothing may reach the escaped path, even partly, before the refusal.
        assertFalse(new File(tmp.getRoot(), "x").exists());
    }
}
