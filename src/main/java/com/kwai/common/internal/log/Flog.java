package com.kwai.common.internal.log;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.kwai.common.plugins.PluginsManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's log. Every line goes to logcat and, once init(context) has run, to a daily file under
 * the SDK log dir (the one DataUtil.getSDKLogDir gives, which LogReportManager zips and uploads).
 * Exceptions, custom and pay events also go to the ILog backends registered with PluginsManager.
 */
public class Flog {

    private static final String FILE_PREFIX = "sdk_";
    private static volatile Context sContext;
    private static volatile boolean sCrashHandlerInstalled;

    /**
     * One thread writes the file, so lines keep their order and callers never wait on disk.
     */
    private static final ExecutorService sWriter = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "allin-log");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Starts the log backends that run on this device, passing the channel.
     */
    public static void initLog(Context context, String channel) {
        init(context);
        Application application = sContext instanceof Application ? (Application) sContext : null;
        for (ILog log : PluginsManager.getInstance().getPluginList(ILog.class)) {
            if (log.getMinSupport() <= Build.VERSION.SDK_INT) {
                try {
                    log.onAppCreate(application, channel);
                } catch (Throwable t) {
                    e("Flog", "log backend " + log.getClass().getName() + " failed to start: " + t);
                }
            }
        }
    }

    /**
     * Installs, once, a handler for uncaught exceptions: it writes the crash to the log and the
     * backends, then hands it to the handler that was there before.
     */
    public static void initCrash(Context context) {
        init(context);
        synchronized (Flog.class) {
            if (sCrashHandlerInstalled) {
                return;
            }
            sCrashHandlerInstalled = true;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                String line = format("E", "crash", stackTrace(throwable));
                writeNow(line);
                notifyException(thread, throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static void v(String tag, String msg) {
        Log.v(tagOf(tag), textOf(msg));
        write("V", tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tagOf(tag), textOf(msg));
        write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tagOf(tag), textOf(msg));
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tagOf(tag), textOf(msg));
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tagOf(tag), textOf(msg));
        write("E", tag, msg);
    }

    /**
     * Logs the stack trace and hands the exception to every backend, as caught on this thread.
     */
    public static void logException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        e("exception", stackTrace(throwable));
        notifyException(Thread.currentThread(), throwable);
    }

    public static void logCustom(String eventId, Map<String, String> data) {
        d("custom", eventId + " " + data);
        for (ILog log : backends()) {
            try {
                log.logCustom(eventId, data);
            } catch (Throwable t) {
                Log.e("Flog", "logCustom failed in " + log.getClass().getName(), t);
            }
        }
    }

    /**
     * Tells every backend who plays now (the crash reporter keeps it as the user).
     */
    public static void onLogin(String userId) {
        for (ILog log : backends()) {
            try {
                log.onLogin(userId);
            } catch (Throwable t) {
                Log.e("Flog", "onLogin failed in " + log.getClass().getName(), t);
            }
        }
    }

    public static void logPay(String channel, Map<String, String> data) {
        d("pay", channel + " " + data);
        for (ILog log : backends()) {
            try {
                log.logPay(channel, data);
            } catch (Throwable t) {
                Log.e("Flog", "logPay failed in " + log.getClass().getName(), t);
            }
        }
    }

    /**
     * Writes the text to the log Base64-encoded, so identifiers are kept for support without
     * standing in the log as plain text; returns the encoded form.
     */
    public static String encode(String text) {
        String encoded = Base64.encodeToString(textOf(text).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
        d("encode", encoded);
        return encoded;
    }

    private static void notifyException(Thread thread, Throwable throwable) {
        for (ILog log : backends()) {
            try {
                log.logException(thread, throwable);
            } catch (Throwable t) {
                Log.e("Flog", "logException failed in " + log.getClass().getName(), t);
            }
        }
    }

    private static Iterable<ILog> backends() {
        java.util.List<ILog> result = new java.util.ArrayList<>();
        for (ILog log : PluginsManager.getInstance().getPluginList(ILog.class)) {
            if (log.getMinSupport() <= Build.VERSION.SDK_INT) {
                result.add(log);
            }
        }
        return result;
    }

    private static String tagOf(String tag) {
        return tag == null ? "Flog" : tag;
    }

    private static String textOf(String msg) {
        return msg == null ? "null" : msg;
    }

    static String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private static String format(String level, String tag, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        return time + " " + level + "/" + tagOf(tag) + ": " + textOf(msg) + "\n";
    }

    private static void write(String level, String tag, String msg) {
        if (sContext == null) {
            return;
        }
        final String line = format(level, tag, msg);
        try {
            sWriter.execute(new Runnable() {
                @Override
                public void run() {
                    writeNow(line);
                }
            });
        } catch (Exception ignored) {
            // the writer is gone (process ending): the line stays in logcat only
        }
    }

    private static void writeNow(String line) {
        File file = logFile();
        if (file == null) {
            return;
        }
        Writer writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(line);
        } catch (IOException ignored) {
            // no storage: logcat keeps the line
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Today's file in <external storage>/.AllInSdk/<package>/log/sdk, made on demand; null when the
     * directory can't be made.
     */
    static File logFile() {
        Context context = sContext;
        if (context == null) {
            return null;
        }
        try {
            File dir = new File(new File(new File(Environment.getExternalStorageDirectory() + "/.AllInSdk/",
                    context.getPackageName()), "log"), "sdk");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            return new File(dir, FILE_PREFIX + day + ".log");
        } catch (Exception e) {
            return null;
        }
    }
}
