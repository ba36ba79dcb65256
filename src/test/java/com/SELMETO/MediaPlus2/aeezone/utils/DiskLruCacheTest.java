/*
 * Exercises DiskLruCache through its public calls: values go in through edit, newOutputStream(0)
 * and commit, and come out through get and a Snapshot stream, with every cache opened for one
 * value per entry. The tests reopen the same directory to check what the journal keeps. They cover
 * committed values surviving a reopen, a new app version dropping everything, aborted and
 * unfinished edits vanishing with their .tmp files, and least-recently-used eviction once the byte
 * total passes the maximum.
 */
package com.SELMETO.MediaPlus2.aeezone.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskLruCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes value as UTF-8 into slot 0 and commits; edit returns null while another edit on the
     * key is open, and this helper relies on that not being the case.
     */
    private static void put(DiskLruCache cache, String key, String value) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        OutputStream os = editor.newOutputStream(0);
        os.write(value.getBytes("UTF-8"));
        os.close();
        editor.commit();
    }

    private static String read(DiskLruCache cache, String key) throws IOException {
        // A null snapshot means no committed value, returned as null so tests can assertNull on
        // missing keys.
        DiskLruCache.Snapshot snapshot = cache.get(key);
        if (snapshot == null) {
            return null;
        }
        InputStream in = snapshot.getInputStream(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads byte by byte to the end of the stream; UTF-8 decoding happens once at the end, so
        // multi-byte characters are not split.
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void keepsCommittedValuesAcrossReopen() throws IOException {
        File dir = tmp.newFolder();
        // Directory, app version 3, one value per entry and a maximum of 1000 bytes.
        DiskLruCache cache = DiskLruCache.open(dir, 3, 1, 1000);
        put(cache, "aa", "first");
        put(cache, "bb", "second");
        // Overwriting aa replaces its value rather than adding a second entry.
        put(cache, "aa", "third");
        assertEquals("third", read(cache, "aa"));
        cache.close();

        cache = DiskLruCache.open(dir, 3, 1, 1000);
        assertEquals("third", read(cache, "aa"));
        assertEquals("second", read(cache, "bb"));
        // Size counts the value bytes of live entries only: third (5) plus second (6) is 11, and
        // the replaced first no longer counts.
        assertEquals(11, cache.size());
        cache.close();

        // Another app version throws the cache away.
        cache = DiskLruCache.open(dir, 4, 1, 1000);
        // Opening with version 4 instead of 3 leaves aa unreadable.
        assertNull(read(cache, "aa"));
        cache.close();
    }

    @Test
    public void dropsAbortedAndUnfinishedEdits() throws IOException {
        File dir = tmp.newFolder();
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 1000);
        DiskLruCache.Editor editor = cache.edit("aa");
        OutputStream os = editor.newOutputStream(0);
        os.write(new byte[10]);
        os.close();
        // A second edit on a key whose edit is still open returns null.
        assertNull(cache.edit("aa"));
        editor.abort();
        assertNull(read(cache, "aa"));
        // The unfinished value was written to aa.0.tmp; abort must remove it and leave the size at
        // 0.
        assertFalse(new File(dir, "aa.0.tmp").exists());
        assertEquals(0, cache.size());

        // An aborted edit of a committed entry keeps the old value.
        put(cache, "bb", "old");
        editor = cache.edit("bb");
        os = editor.newOutputStream(0);
        os.write("new".getBytes("UTF-8"));
        os.close();
        editor.abort();
        assertEquals("old", read(cache, "bb"));

        // An edit still open when the process dies is gone after the journal is replayed.
        cache.edit("cc").newOutputStream(0).close();
        // flush writes the journal while cc's edit is still open, and the cache is reopened
        // without close, as after a crash.
        cache.flush();
        cache = DiskLruCache.open(dir, 1, 1, 1000);
        assertNull(read(cache, "cc"));
        // Replay drops cc and deletes its leftover temporary file while keeping the committed bb.
        assertFalse(new File(dir, "cc.0.tmp").exists());
        assertEquals("old", read(cache, "bb"));
        cache.close();
    }

    @Test
    public void keepsACommittedValueWhenTheProcessDiesBeforeFlush() throws IOException {
        File dir = tmp.newFolder();
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 1000);
        put(cache, "aa", "kept");
        // Reopened with no flush or close, so commit itself must already have recorded the entry
        // in the journal.
        cache = DiskLruCache.open(dir, 1, 1, 1000);
        assertEquals("kept", read(cache, "aa"));
        cache.close();
    }

    @Test
    public void evictsLeastRecentlyUsedPastMaxSize() throws IOException {
        File dir = tmp.newFolder();
        // A 10 byte maximum fits two 4 byte values but not three.
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 10);
        put(cache, "aa", "aaaa");
        put(cache, "bb", "bbbb");
        // Reading aa makes it the most recently used, so bb becomes the oldest.
        assertNotNull(read(cache, "aa"));
        // The third value brings the total to 12, above 10; evicting bb, the least recently used,
        // brings it back to 8.
        put(cache, "cc", "cccc");
        assertNull(read(cache, "bb"));
        assertEquals("aaaa", read(cache, "aa"));
        assertEquals("cccc", read(cache, "cc"));
        assertEquals(8, cache.size());
        // Eviction also deletes bb's value file on disk.
        assertFalse(new File(dir, "bb.0").exists());
        cache.close();

        cache = DiskLruCache.open(dir, 1, 1, 10);
        // After reopening, bb stays gone and the size is rebuilt as 8.
        assertNull(read(cache, "bb"));
        assertEquals(8, cache.size());
        cache.close();
    }
}
