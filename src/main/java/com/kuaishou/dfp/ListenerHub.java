package com.kuaishou.dfp;

import android.content.Context;

import com.kuaishou.dfp.common.AppContextHolder;
import com.kuaishou.dfp.core.util.task.Task;
import com.kuaishou.dfp.core.util.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds work that needs the server's policy until it is known: ready once an id request has been
 * answered (or failed) in this process, or at once when an earlier run stored a policy. Listeners
 * run on the service's task thread, each once.
 */
public final class ListenerHub {
    private static volatile ListenerHub sInstance;

    private final List<Listener> waiting = new ArrayList<>();
    private boolean ready;

    public interface Listener {
        void onReady();
    }

    private ListenerHub(Context context) {
        this.ready = new AppContextHolder(context).getLong("policy_time", 0L) > 0;
    }

    public static ListenerHub getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ListenerHub.class) {
                if (sInstance == null) {
                    sInstance = new ListenerHub(context);
                }
            }
        }
        return sInstance;
    }

    public void register(Listener listener) {
        synchronized (this) {
            if (!ready) {
                waiting.add(listener);
                return;
            }
        }
        dispatch(listener);
    }

    public void setReady() {
        List<Listener> toRun;
        synchronized (this) {
            ready = true;
            toRun = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Listener listener : toRun) {
            dispatch(listener);
        }
    }

    public synchronized boolean isReady() {
        return ready;
    }

    private static void dispatch(final Listener listener) {
        TaskExecutor.getInstance().execute(new Task() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
    }
}
