/*
 * Keeps an index of entries in memory that is rebuilt from the directory's file names and
 * modification times on open and then kept in step with the disk. Only the static open builds a
 * cache: it checks the arguments, calls readDirectory to rebuild the index and the running size,
 * then trims. Writes go through an Editor to temporary files, and the private completeEdit turns
 * them into value files and updates size. get, edit, remove and flush lock the instance, throw
 * once the cache is closed, and accept only keys that pass validateKey.
 */
package com.kwai.common.internal.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A size-bounded cache of files in one directory. Each entry has a string key and valueCount
 * values, stored as the files "key.0", "key.1", ... Entries are written through an Editor (into
 * ".tmp" files made visible by commit, dropped by abort) and read as a Snapshot of streams. When
 * the files pass maxSize bytes the least recently used entries are deleted. The use order lives in
 * the files' modification times, so it survives reopening the directory; a directory written with
 * another appVersion or valueCount is emptied on open.
 */
public final class DiskLruCache {
    /**
     * Holds "appVersion valueCount"; for example, appVersion 3 with valueCount 2 gives "3 2".
     */
    private static final String VERSION_FILE = "version";
    /**
     * Any file with this suffix is deleted by readDirectory on open.
     */
    private static final String TMP_SUFFIX = ".tmp";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File directory;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    /**
     * Sum of the lengths of the entries in lruEntries; completeEdit and remove keep it current,
     * and trimToSize compares it with maxSize.
     */
    private long size;
    private boolean closed;
    /** Entries in use order, least recently used first. */
    private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<>(0, 0.75f, true);

    /**
     * Inner class, so lengths can be sized from the cache's valueCount. readable stays false until
     * a first commit succeeds. currentEditor is non-null only while an edit is open, and it keeps
     * a second edit or a remove away.
     */
    private final class Entry {
        final String key;
        final long[] lengths;
        boolean readable;
        Editor currentEditor;

        Entry(String key) {
            this.key = key;
            this.lengths = new long[valueCount];
        }

        File cleanFile(int index) {
            return new File(directory, key + "." + index);
        }

        File dirtyFile(int index) {
            return new File(directory, key + "." + index + TMP_SUFFIX);
        }

        /**
         * Adds up the byte counts of all values; trimToSize uses this total to decide how far
         * eviction has gone.
         */
        long totalLength() {
            long total = 0;
            for (long length : lengths) {
                total += length;
            }
            return total;
        }
    }

    /**
     * Private: only open builds a cache, so readDirectory always runs before any get or edit.
     */
    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory, creating it if needed.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        // exists is checked first because mkdirs returns false for a directory that is already
        // there.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("can't create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        // The index and size must be known before trimming, and trimming here handles a maxSize
        // smaller than the one the files were written under.
        cache.readDirectory();
        cache.trimToSize();
        return cache;
    }

    /**
     * Groups the files by the name before the last dot and keeps only keys that have every value
     * file. It sets each entry's lengths, orders the entries by last use, and adds them up into
     * size.
     */
    private void readDirectory() throws IOException {
        File versionFile = new File(directory, VERSION_FILE);
        // readText trims what it reads, so a trailing newline still matches; a missing version
        // file reads as null, which fails the match and empties the directory.
        String expected = appVersion + " " + valueCount;
        if (!expected.equals(readText(versionFile))) {
            // deleteContents also removes the version file, which is why it is written again right
            // after.
            deleteContents(directory);
            writeText(versionFile, expected);
        }
        File[] files = directory.listFiles();
        Map<String, List<File>> byKey = new HashMap<>();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (VERSION_FILE.equals(name)) {
                    continue;
                }
                if (name.endsWith(TMP_SUFFIX)) {
                    // an edit that was never committed
                    file.delete();
                    continue;
                }
                // A name with no dot, or one whose only dot comes first, has no key and is left
                // alone; for "abc.0" the key is "abc", and keys cannot contain dots, so the last
                // dot is the right split.
                int dot = name.lastIndexOf('.');
                if (dot <= 0) {
                    continue;
                }
                String key = name.substring(0, dot);
                List<File> list = byKey.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    byKey.put(key, list);
                }
                list.add(file);
            }
        }
        List<Entry> entries = new ArrayList<>();
        final Map<String, Long> lastUse = new HashMap<>();
        for (Map.Entry<String, List<File>> item : byKey.entrySet()) {
            Entry entry = new Entry(item.getKey());
            boolean complete = true;
            long used = 0;
            // For example, with valueCount 2 and only "abc.0" on disk, "abc" is incomplete and all
            // its files are dropped.
            for (int i = 0; i < valueCount; i++) {
                File clean = entry.cleanFile(i);
                if (!clean.isFile()) {
                    complete = false;
                    break;
                }
                entry.lengths[i] = clean.length();
                // The newest modification time among the values counts as the entry's last use;
                // get touches all values together.
                used = Math.max(used, clean.lastModified());
            }
            if (!complete) {
                // Deletes every file grouped under the key, including ones with an index beyond
                // valueCount.
                for (File file : item.getValue()) {
                    file.delete();
                }
                continue;
            }
            entry.readable = true;
            entries.add(entry);
            lastUse.put(entry.key, used);
        }
        // Sorts oldest first, so inserting into the access-ordered map leaves the least recently
        // used entry at its head; byKey is a HashMap, so entries with equal times have no defined
        // order.
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return Long.compare(lastUse.get(a.key), lastUse.get(b.key));
            }
        });
        for (Entry entry : entries) {
            lruEntries.put(entry.key, entry);
            size += entry.totalLength();
        }
    }

    /**
     * A snapshot of the entry, or null when there is none (or it is being written for the first
     * time). Reading counts as a use.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        // On the access-ordered map this lookup already moves the entry to the most-recent end,
        // before readable is checked.
        Entry entry = lruEntries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        // Every stream is opened before any is handed out, so a Snapshot has all values or none.
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(entry.cleanFile(i));
            }
        } catch (FileNotFoundException e) {
            // a file was deleted behind the cache's back
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            return null;
        }
        // Stamping the files with the current time is what carries the use order over to the next
        // open; a failed setLastModified is ignored.
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            entry.cleanFile(i).setLastModified(now);
        }
        // Clones lengths so that a later commit to the entry does not change what this Snapshot
        // reports.
        return new Snapshot(key, ins, entry.lengths.clone());
    }

    /**
     * An editor for the entry, or null when another edit of it is in progress.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        // A new key gets an unreadable placeholder, so get returns null for it until the first
        // commit; an existing readable entry can be edited while Snapshots of it are open.
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        return editor;
    }

    /**
     * Reached only through Editor.commit or abort, and it holds the cache lock that
     * newOutputStream also takes.
     */
    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        if (entry.currentEditor != editor) {
            throw new IllegalStateException("edit already completed");
        }
        // a new entry needs every value
        if (success && !entry.readable) {
            for (int i = 0; i < valueCount; i++) {
                if (!editor.written[i] || !entry.dirtyFile(i).exists()) {
                    success = false;
                    break;
                }
            }
        }
        for (int i = 0; i < valueCount; i++) {
            File dirty = entry.dirtyFile(i);
            if (success && editor.written[i] && dirty.exists()) {
                File clean = entry.cleanFile(i);
                // The old clean file is deleted first because File.renameTo does not replace an
                // existing file on every platform.
                clean.delete();
                if (!dirty.renameTo(clean)) {
                    throw new IOException("can't commit " + clean);
                }
                long oldLength = entry.lengths[i];
                entry.lengths[i] = clean.length();
                // For example, replacing a 100-byte value with a 250-byte one raises size by 150.
                size = size - oldLength + entry.lengths[i];
            } else {
                // Drops temporary files of failed or unwritten values; deleting a file that does
                // not exist is harmless.
                dirty.delete();
            }
        }
        entry.currentEditor = null;
        if (success) {
            entry.readable = true;
        } else if (!entry.readable) {
            lruEntries.remove(entry.key);
        }
        // Each commit or abort may have grown size, so eviction runs at once.
        trimToSize();
    }

    /**
     * Deletes the entry; false when there is none or it is being edited.
     */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = lruEntries.get(key);
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            File file = entry.cleanFile(i);
            if (file.exists() && !file.delete()) {
                throw new IOException("can't delete " + file);
            }
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        lruEntries.remove(key);
        return true;
    }

    /**
     * Called only with the lock held, from open or synchronized methods. Walks from the least
     * recently used entry, skipping unreadable or busy entries. For example, with maxSize 1000,
     * size 1300 and LRU entries of 200, 50 and 400 bytes, it picks all three (1300 to 1100 to 1050
     * to 650). If every entry is busy, size can stay above maxSize.
     */
    private void trimToSize() throws IOException {
        Iterator<Map.Entry<String, Entry>> it = lruEntries.entrySet().iterator();
        List<String> victims = new ArrayList<>();
        long projected = size;
        while (projected > maxSize && it.hasNext()) {
            Entry entry = it.next().getValue();
            if (entry.readable && entry.currentEditor == null) {
                victims.add(entry.key);
                projected -= entry.totalLength();
            }
        }
        // Removal is done after the walk, because remove changes lruEntries and would break the
        // live iterator.
        for (String key : victims) {
            remove(key);
        }
    }

    /** Bytes the entries take now. */
    public synchronized long size() {
        return size;
    }

    /**
     * Not synchronized, since maxSize is final.
     */
    public long getMaxSize() {
        return maxSize;
    }

    public File getDirectory() {
        return directory;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Brings the cache within its size. Every commit is already on disk.
     */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    /**
     * Closes the cache; edits still open are aborted.
     */
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        // Iterates over a copy because an abort can remove a placeholder entry from lruEntries.
        for (Entry entry : new ArrayList<>(lruEntries.values())) {
            if (entry.currentEditor != null) {
                entry.currentEditor.abort();
            }
        }
        // Runs before closed is set, because the remove calls inside trimToSize throw once the
        // cache is closed.
        trimToSize();
        closed = true;
    }

    /**
     * Closes the cache and deletes everything in its directory.
     */
    public void delete() throws IOException {
        // The directory itself stays; its version file goes too, so a later open on it writes a
        // new one.
        close();
        deleteContents(directory);
        synchronized (this) {
            lruEntries.clear();
            size = 0;
        }
    }

    /**
     * A key fit for the file names of the cache: the MD5 of the text as hex.
     */
    public String hashKeyForDisk(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte such as -1 into 255, which prints as
                // "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode() & 0x7fffffffL);
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private static void validateKey(String key) {
        // Lowercase letters, digits, '_' and '-', 1 to 120 characters; with no dots allowed,
        // readDirectory can split names at the last dot.
        if (key == null || !key.matches("[a-z0-9_-]{1,120}")) {
            throw new IllegalArgumentException("keys must match [a-z0-9_-]{1,120}: \"" + key + "\"");
        }
    }

    /**
     * Returns null for a missing or unreadable file; the whole file is read, which suits the short
     * version file.
     */
    private static String readText(File file) {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[(int) file.length()];
            int read = 0;
            while (read < buf.length) {
                int n = in.read(buf, read, buf.length - read);
                // If the file ends early, only the bytes actually read are decoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(buf, 0, read, UTF_8).trim();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * FileOutputStream replaces any existing content.
     */
    private static void writeText(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(UTF_8));
        } finally {
            out.close();
        }
    }

    /**
     * Empties subdirectories first, since File.delete fails on a directory that is not empty; it
     * throws only when a file is still there after a failed delete.
     */
    private static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete() && file.exists()) {
                throw new IOException("can't delete " + file);
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The values of an entry as read; close it (or its streams) when done.
     */
    public final class Snapshot implements java.io.Closeable {
        private final String key;
        /**
         * One stream per value, indexed 0 to valueCount - 1; a Snapshot closed and then read gives
         * stream errors.
         */
        private final InputStream[] ins;
        /**
         * Lengths as they were when get ran; they do not follow later commits.
         */
        private final long[] lengths;

        private Snapshot(String key, InputStream[] ins, long[] lengths) {
            this.key = key;
            this.ins = ins;
            this.lengths = lengths;
        }

        public String getKey() {
            return key;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }

        public long getLength(int index) {
            return lengths[index];
        }

        @Override
        public void close() {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
        }
    }

    /**
     * Writes the values of an entry. Nothing shows until commit; abort drops what was written.
     */
    public final class Editor {
        private final Entry entry;
        /**
         * Marks each index that newOutputStream was called for; completeEdit commits only those.
         */
        private final boolean[] written;
        /**
         * Set by FaultHidingOutputStream when any write, flush or close fails.
         */
        private boolean hasErrors;
        /**
         * Makes commit and abort run at most once between them.
         */
        private boolean done;

        private Editor(Entry entry) {
            this.entry = entry;
            this.written = new boolean[valueCount];
        }

        /**
         * Each call opens the temporary file again, which truncates it. written is set before the
         * open, so if the open fails, completeEdit still finds no temporary file and does not
         * commit that value.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (entry.currentEditor != this) {
                    throw new IllegalStateException("edit already completed");
                }
                written[index] = true;
                return new FaultHidingOutputStream(new FileOutputStream(entry.dirtyFile(index)));
            }
        }

        /**
         * Makes the written values visible; an edit whose streams failed is aborted instead.
         */
        public void commit() throws IOException {
            if (done) {
                return;
            }
            done = true;
            // A failed edit is aborted, and then the whole entry is removed, so old values do not
            // survive a failed rewrite; for a new entry the abort already took it out and remove
            // finds nothing.
            if (hasErrors) {
                completeEdit(this, false);
                remove(entry.key);
            } else {
                completeEdit(this, true);
            }
        }

        public void abort() throws IOException {
            if (done) {
                return;
            }
            done = true;
            completeEdit(this, false);
        }

        /**
         * Swallows IOExceptions so writers need not handle them; the failure surfaces when commit
         * turns into abort and remove.
         */
        private class FaultHidingOutputStream extends FilterOutputStream {
            FaultHidingOutputStream(OutputStream out) {
                super(out);
            }

            @Override
            public void write(int oneByte) {
                try {
                    out.write(oneByte);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            /**
             * Overridden because FilterOutputStream's default writes an array one byte at a time.
             */
            @Override
            public void write(byte[] buffer, int offset, int length) {
                try {
                    out.write(buffer, offset, length);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void close() {
                try {
                    out.close();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void flush() {
                try {
                    out.flush();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }
        }
    }
}
