/*
 * Checks BitmapDiskCache.saveStream in a temporary folder. A full copy leaves exactly one file,
 * whose bytes match the input. A copy that the progress listener stops reports failure and leaves
 * no file for its key.
 */
package app.imagecache2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.hash.Md5Hasher;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapDiskCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void saveStreamLeavesOnlyTheFinishedFile() throws Exception {
        File dir = tmp.newFolder();
        // The {} makes an anonymous subclass of BitmapDiskCache, and null is passed as the second
        // argument.
        BitmapDiskCache cache = new BitmapDiskCache(dir, null, new Md5Hasher()) {};
        byte[] data = {1, 2, 3, 4, 5};

        assertTrue(cache.saveStream("http://x/a.png", new ByteArrayInputStream(data), null));
        File saved = cache.get("http://x/a.png");
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        // One entry in the folder means the save left no temp file beside the finished one.
        assertEquals(1, dir.list().length);

        // A listener that stops the copy fails the save and removes the partial temp file.
        assertFalse(cache.saveStream("http://x/b.png", new ByteArrayInputStream(data), (current, total) -> false));
        // get still returns a File for the key; that file just does not exist on disk.
        assertFalse(cache.get("http://x/b.png").exists());
        // The count is still one, so only a.png's file remains.
        assertEquals(1, dir.list().length);
    }
}
