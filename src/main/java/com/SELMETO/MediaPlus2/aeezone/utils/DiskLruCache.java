package com.SELMETO.MediaPlus2.aeezone.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Disk LRU cache (video thumbnails). Each key has valueCount value files "key.i"; an edit writes
 * "key.i.tmp", which commit renames. Every operation is appended to the journal, and open replays
 * it to restore the cache. A journal whose header names another appVersion or valueCount throws the
 * whole cache away. When the total size passes maxSize, the least recently used entries are removed.
 */
public final class DiskLruCache {

    static final String JOURNAL_FILE = "journal";
    static final String JOURNAL_FILE_TMP = "journal.tmp";
    static final String MAGIC = "libcore.io.DiskLruCache";
    static final String VERSION = "1";
    private static final String CLEAN = "CLEAN";
    private static final String DIRTY = "DIRTY";
    private static final String REMOVE = "REMOVE";
    private static final String READ = "READ";

    private final File directory;
    private final File journalFile;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    private long size = 0;
    private Writer journalWriter;
    // Access order: iteration starts with the least recently used entry.
    private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<String, Entry>(0, 0.75f, true);
    // Journal lines that no longer matter; past a limit the journal is rewritten.
    private int redundantOpCount;

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.journalFile = new File(directory, JOURNAL_FILE);
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be > 0");
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal();
                cache.processJournal();
                cache.journalWriter = new BufferedWriter(new FileWriter(cache.journalFile, true));
                return cache;
            } catch (IOException e) {
                // Damaged journal or another version: start over with an empty cache.
                deleteContents(directory);
            }
        }
        directory.mkdirs();
        cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        cache.rebuildJournal();
        return cache;
    }

    private void readJournal() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(journalFile));
        try {
            if (!MAGIC.equals(reader.readLine()) || !VERSION.equals(reader.readLine())
                    || !Integer.toString(appVersion).equals(reader.readLine())
                    || !Integer.toString(valueCount).equals(reader.readLine())
                    || !"".equals(reader.readLine())) {
                throw new IOException("unexpected journal header");
            }
            int lineCount = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                readJournalLine(line);
                lineCount++;
            }
            redundantOpCount = lineCount - lruEntries.size();
        } finally {
            reader.close();
        }
    }

    private void readJournalLine(String line) throws IOException {
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("unexpected journal line: " + line);
        }
        String key = parts[1];
        if (parts[0].equals(REMOVE) && parts.length == 2) {
            lruEntries.remove(key);
            return;
        }
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        }
        if (parts[0].equals(CLEAN) && parts.length == 2 + valueCount) {
            entry.readable = true;
            entry.currentEditor = null;
            try {
                for (int i = 0; i < valueCount; i++) {
                    entry.lengths[i] = Long.parseLong(parts[2 + i]);
                }
            } catch (NumberFormatException e) {
                throw new IOException("unexpected journal line: " + line);
            }
        } else if (parts[0].equals(DIRTY) && parts.length == 2) {
            entry.currentEditor = new Editor(entry);
        } else if (!(parts[0].equals(READ) && parts.length == 2)) {
            throw new IOException("unexpected journal line: " + line);
        }
    }

    /**
     * Adds up the size. An edit left unfinished (DIRTY with no CLEAN or REMOVE after it) is dropped
     * together with its files.
     */
    private void processJournal() throws IOException {
        deleteIfExists(new File(directory, JOURNAL_FILE_TMP));
        for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
            Entry entry = i.next();
            if (entry.currentEditor == null) {
                for (int t = 0; t < valueCount; t++) {
                    size += entry.lengths[t];
                }
            } else {
                entry.currentEditor = null;
                for (int t = 0; t < valueCount; t++) {
                    deleteIfExists(entry.getCleanFile(t));
                    deleteIfExists(entry.getDirtyFile(t));
                }
                i.remove();
            }
        }
    }

    /**
     * Writes a new journal holding only the current entries and puts it in place of the old one.
     */
    private synchronized void rebuildJournal() throws IOException {
        if (journalWriter != null) {
            journalWriter.close();
        }
        File tmp = new File(directory, JOURNAL_FILE_TMP);
        Writer writer = new BufferedWriter(new FileWriter(tmp));
        try {
            writer.write(MAGIC + "\n" + VERSION + "\n" + appVersion + "\n" + valueCount + "\n\n");
            for (Entry entry : lruEntries.values()) {
                if (entry.currentEditor != null) {
                    writer.write(DIRTY + ' ' + entry.key + '\n');
                } else {
                    writer.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
                }
            }
        } finally {
            writer.close();
        }
        if (!tmp.renameTo(journalFile)) {
            throw new IOException("cannot rename " + tmp);
        }
        journalWriter = new BufferedWriter(new FileWriter(journalFile, true));
        redundantOpCount = 0;
    }

    private static void deleteIfExists(File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    private static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            deleteIfExists(file);
        }
    }

    /**
     * Returns a snapshot of the entry, or null if it has no committed value. The streams are opened
     * here, so later edits or removals do not change what the snapshot reads.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = lruEntries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(entry.getCleanFile(i));
            }
        } catch (IOException e) {
            // A value file was deleted behind the cache's back.
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            return null;
        }
        redundantOpCount++;
        journalWriter.append(READ + ' ' + key + '\n');
        if (journalRebuildRequired()) {
            rebuildJournal();
        }
        return new Snapshot(ins);
    }

    /**
     * Returns an editor for the entry, or null while another edit of the same key is open.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        // DIRTY reaches the disk first, so a replay after a crash finds and deletes the tmp files.
        journalWriter.write(DIRTY + ' ' + key + '\n');
        journalWriter.flush();
        return editor;
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        if (entry.currentEditor != editor) {
            throw new IllegalStateException();
        }
        // A new entry is committed only if every value was written; otherwise it is aborted.
        if (success && !entry.readable) {
            for (int i = 0; i < valueCount; i++) {
                if (!entry.getDirtyFile(i).exists()) {
                    success = false;
                    break;
                }
            }
        }
        for (int i = 0; i < valueCount; i++) {
            File dirty = entry.getDirtyFile(i);
            if (success) {
                if (dirty.exists()) {
                    File clean = entry.getCleanFile(i);
                    deleteIfExists(clean);
                    if (!dirty.renameTo(clean)) {
                        throw new IOException("cannot rename " + dirty);
                    }
                    long newLength = clean.length();
                    size = size - entry.lengths[i] + newLength;
                    entry.lengths[i] = newLength;
                }
            } else {
                deleteIfExists(dirty);
            }
        }
        redundantOpCount++;
        entry.currentEditor = null;
        if (entry.readable | success) {
            entry.readable = true;
            journalWriter.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
            journalWriter.flush();
        } else {
            lruEntries.remove(entry.key);
            journalWriter.write(REMOVE + ' ' + entry.key + '\n');
        }
        trimToSize();
        if (journalRebuildRequired()) {
            rebuildJournal();
        }
    }

    private boolean journalRebuildRequired() {
        return redundantOpCount >= 2000 && redundantOpCount >= lruEntries.size();
    }

    /**
     * Removes the entry. An entry being edited is not removed and false is returned.
     */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = lruEntries.get(key);
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            deleteIfExists(entry.getCleanFile(i));
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        redundantOpCount++;
        journalWriter.append(REMOVE + ' ' + key + '\n');
        lruEntries.remove(key);
        if (journalRebuildRequired()) {
            rebuildJournal();
        }
        return true;
    }

    public synchronized long size() {
        return size;
    }

    private void checkNotClosed() {
        if (journalWriter == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
        journalWriter.flush();
    }

    /**
     * Aborts the open edits, writes out the journal and closes it.
     */
    public synchronized void close() throws IOException {
        if (journalWriter == null) {
            return;
        }
        for (Entry entry : new ArrayList<Entry>(lruEntries.values())) {
            if (entry.currentEditor != null) {
                entry.currentEditor.abort();
            }
        }
        trimToSize();
        journalWriter.close();
        journalWriter = null;
    }

    private void trimToSize() throws IOException {
        while (size > maxSize) {
            String eldest = null;
            for (Map.Entry<String, Entry> e : lruEntries.entrySet()) {
                if (e.getValue().currentEditor == null) {
                    eldest = e.getKey();
                    break;
                }
            }
            if (eldest == null) {
                return;
            }
            remove(eldest);
        }
    }

    private static void validateKey(String key) {
        if (!key.matches("[a-z0-9_-]{1,64}")) {
            throw new IllegalArgumentException("keys must match [a-z0-9_-]{1,64}: \"" + key + "\"");
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The values of an entry at the time of get.
     */
    public final class Snapshot {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }

        public void close() {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
        }
    }

    /**
     * Edits the values of an entry; get sees them only after commit.
     */
    public final class Editor {
        private final Entry entry;

        private Editor(Entry entry) {
            this.entry = entry;
        }

        /**
         * Returns a stream that writes value index; it must be written before commit or abort.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (entry.currentEditor != this) {
                    throw new IllegalStateException();
                }
                return new FileOutputStream(entry.getDirtyFile(index));
            }
        }

        public void commit() throws IOException {
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }
    }

    private final class Entry {
        private final String key;
        private final long[] lengths;
        // True once a value has been committed.
        private boolean readable;
        private Editor currentEditor;

        private Entry(String key) {
            this.key = key;
            this.lengths = new long[valueCount];
        }

        String getLengths() {
            StringBuilder result = new StringBuilder();
            for (long length : lengths) {
                result.append(' ').append(length);
            }
            return result.toString();
        }

        File getCleanFile(int i) {
            return new File(directory, key + "." + i);
        }

        File getDirtyFile(int i) {
            return new File(directory, key + "." + i + ".tmp");
        }
    }
}
