/*
 * Checks SimpleDiskCache's static API after SimpleDiskCacheBuilder initializes it with a size
 * limit and a fresh temporary folder. One test stores and reads typed values, then deletes and
 * clears them. The other fills a tiny cache and checks which entry is evicted. Each test
 * initializes the cache again, so neither depends on the other's state.
 */
package callara.client.android.cache.http.file.diskcache;

import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SimpleDiskCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Generic lists come back with their element type; delete and clear remove entries. */
    @Test
    public void roundTripWithGenericType() throws Exception {
        // Initialization comes first because put and get go through the static cache set up here.
        SimpleDiskCacheBuilder.configure(1024 * 1024).setCacheDirectory(tmp.newFolder("c")).initialize();
        SimpleDiskCache.put("codes", Arrays.asList(86L, 852L)).execute();
        // The TypeToken carries the List<Long> type into the read, so elements come back as Long
        // rather than a default numeric type.
        List<Long> codes = SimpleDiskCache.get("codes", new TypeToken<List<Long>>() {}.getType()).execute();
        assertEquals(Long.valueOf(852L), codes.get(1));
        SimpleDiskCache.put("name", "pet").execute();
        String name = SimpleDiskCache.get("name", String.class).execute();
        assertEquals("pet", name);
        SimpleDiskCache.delete("name");
        assertNull(SimpleDiskCache.get("name", String.class).execute());
        SimpleDiskCache.clear();
        // After clear, the key is gone even when read as a different type.
        assertNull(SimpleDiskCache.get("codes", String.class).execute());
    }

    /** Past the size limit the least recently used entry goes, not the one just read. */
    @Test
    public void overLimitEvictsLeastRecentlyUsed() throws Exception {
        File dir = tmp.newFolder("small");
        char[] chars = new char[400];
        Arrays.fill(chars, 'x');
        String big = new String(chars);
        // A 400-character string is at least 402 bytes as JSON, so two entries fit under 1000 and
        // a third does not.
        SimpleDiskCacheBuilder.configure(1000).setCacheDirectory(dir).initialize();
        SimpleDiskCache.put("a", big).execute();
        // The test relies on entries stored as MD5(key) plus ".json", and backdating sets their
        // order by modification time: a is one minute old and b two minutes old.
        new File(dir, callara.client.android.utils.code.MD5.md5("a") + ".json").setLastModified(System.currentTimeMillis() - 60000);
        SimpleDiskCache.put("b", big).execute();
        new File(dir, callara.client.android.utils.code.MD5.md5("b") + ".json").setLastModified(System.currentTimeMillis() - 120000);
        String read = SimpleDiskCache.get("a", String.class).execute();
        assertEquals(big, read);
        SimpleDiskCache.put("c", big).execute();
        // b, the oldest entry, is the one evicted when c pushes the cache over its limit.
        assertNull(SimpleDiskCache.get("b", String.class).execute());
        String stillThere = SimpleDiskCache.get("a", String.class).execute();
        assertTrue(stillThere != null);
    }
}
