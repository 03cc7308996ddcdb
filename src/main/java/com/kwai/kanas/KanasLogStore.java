/*
 * Keeps the pending log events in one ordered list, guarded by the instance lock, and writes the
 * whole list to a protobuf file after each change once attach has set that file. attach puts the
 * saved events ahead of any added before it, add appends and trims, and a sender uses peek or all
 * to read events and remove to drop the accepted ones. Each save writes the batch to a ".tmp"
 * sibling and renames it over the old file.
 */
package com.kwai.kanas;

import android.content.Context;
import android.util.Log;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.log.nano.ClientLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The events logged and not yet accepted by the log service, oldest first. They are kept in
 * memory and in a file of the app (a ClientLog.BatchReportEvent), so a restart does not lose them.
 * Past MAX_EVENTS the oldest are dropped.
 */
class KanasLogStore {
    private static final String TAG = "KanasLogStore";
    /**
     * trim drops from the front, so with 2001 events the oldest one goes and 2000 are left.
     */
    static final int MAX_EVENTS = 2000;

    private final List<ClientLog.ReportEvent> events = new ArrayList<>();
    /**
     * Null until attach; save returns early before then, so events added earlier live only in
     * memory until attach writes them.
     */
    private File file;

    synchronized void attach(Context context) {
        file = new File(new File(context.getFilesDir(), "kanas"), "events.pb");
        if (file.exists()) {
            try {
                // A file that cannot be read or parsed lands in the catch, and the events in
                // memory are then kept as they are.
                ClientLog.BatchReportEvent saved = ClientLog.BatchReportEvent.parseFrom(read(file));
                // Events added before attach are newer than the saved ones, so they go after them:
                // saved, then kept.
                List<ClientLog.ReportEvent> kept = new ArrayList<>(events);
                events.clear();
                for (ClientLog.ReportEvent event : saved.event) {
                    events.add(event);
                }
                events.addAll(kept);
                // The merged list may pass MAX_EVENTS; trim then drops the oldest saved events
                // first.
                trim();
            } catch (IOException e) {
                Log.w(TAG, "dropping an unreadable event file", e);
            }
        }
        // Runs after an unreadable file too, so that file is overwritten with only the events in
        // memory.
        save();
    }

    synchronized void add(ClientLog.ReportEvent event) {
        events.add(event);
        trim();
        save();
    }

    synchronized int size() {
        return events.size();
    }

    /**
     * Up to max of the oldest events, left in the store.
     */
    synchronized List<ClientLog.ReportEvent> peek(int max) {
        // Returns a copy, so the caller may iterate while the store changes; a max above size
        // yields all events, and max must not be negative or subList throws.
        return new ArrayList<>(events.subList(0, Math.min(max, events.size())));
    }

    synchronized List<ClientLog.ReportEvent> all() {
        return new ArrayList<>(events);
    }

    /**
     * Removes the events with these increment ids, once the log service has accepted them.
     */
    synchronized void remove(Collection<ClientLog.ReportEvent> sent) {
        // Matching is by clientIncrementId rather than by object, so any kept event sharing an id
        // with a sent one is dropped too, and events added after the peek with new ids stay.
        Set<Long> ids = new HashSet<>();
        for (ClientLog.ReportEvent event : sent) {
            ids.add(event.clientIncrementId);
        }
        List<ClientLog.ReportEvent> left = new ArrayList<>();
        for (ClientLog.ReportEvent event : events) {
            if (!ids.contains(event.clientIncrementId)) {
                left.add(event);
            }
        }
        events.clear();
        events.addAll(left);
        save();
    }

    synchronized long maxIncrementId() {
        // Returns 0 when the store is empty or every id is 0 or below.
        long max = 0;
        for (ClientLog.ReportEvent event : events) {
            max = Math.max(max, event.clientIncrementId);
        }
        return max;
    }

    private void trim() {
        while (events.size() > MAX_EVENTS) {
            events.remove(0);
        }
    }

    private void save() {
        if (file == null) {
            return;
        }
        ClientLog.BatchReportEvent batch = new ClientLog.BatchReportEvent();
        batch.event = events.toArray(new ClientLog.ReportEvent[0]);
        File dir = file.getParentFile();
        // mkdirs runs only when the folder is missing; if it fails the save is skipped and the old
        // file stays.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "cannot make " + dir);
            return;
        }
        // Writing a separate file first means a failed write leaves the previous file whole; the
        // events stay in memory either way.
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(MessageNano.toByteArray(batch));
        } catch (IOException e) {
            Log.w(TAG, "cannot save events", e);
            return;
        }
        // On a failed rename the old file stays and the ".tmp" file is left behind.
        if (!tmp.renameTo(file)) {
            Log.w(TAG, "cannot replace " + file);
        }
    }

    private static byte[] read(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
