/*
 * Builds and posts push notifications and handles taps on them. showNotify(PushMessageData,
 * String) packs the push payload, channel id and a target URI into an Intent and hands it to
 * showNotify(String, String, Intent). That method creates a high-importance channel on API 26+
 * and, when an Intent is given, wraps it in a broadcast to PushClickReceive; with no Intent it
 * wraps the app's launch intent as an activity PendingIntent. Each notification is posted under an
 * id taken from the shared static counter PUSH_NOTIFICATION_ID. PushClickReceive reports the
 * click, opens the app's launch activity and tells the registered push callback which channel was
 * tapped.
 */
package com.kwai.common.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.push.MyPushManager;
import com.kwai.common.push.PushImpl;
import com.kwai.common.push.PushMessageData;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NotificationUtil {

    private static NotificationUtil util = new NotificationUtil();

    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    private static final String PUSH_CHANNEL_ID = "PUSH_NOTIFY_ID";
    private static final String PUSH_CHANNEL_NAME = "PUSH_NOTIFY_NAME";

    /**
     * Shared counter. showNotify uses its current value as the PendingIntent request code and then
     * pre-increments it for the notify id. For example, the first call uses request code 1 and
     * notify id 2, and the next call uses code 2 and id 3. Because each PendingIntent gets a
     * different request code, FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
     * notification.
     */
    private static int PUSH_NOTIFICATION_ID = 1;
    private static final String KEY_PUSH = "data";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_INTENT = "uriIntent";
    private static final String KEY_ACTION = "com.kwai.push.click";

    /**
     * Anonymous receiver. It starts the nested Intent found under KEY_INTENT after reporting an
     * "ack_click", or starts a bare intent carrying a package: URI when that extra is not an
     * Intent. It then unregisters itself from the application context.
     */
    private static BroadcastReceiver receiver = new PushClickReceive() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Parcelable time = intent.getParcelableExtra(KEY_INTENT);
            if (time instanceof Intent) {
                Intent i = (Intent) time;
                PushImpl.reportArrive("ack_click", i.getStringExtra(KEY_PUSH));
                context.startActivity(i);
            } else {
                Intent i = new Intent();
                i.setData(Uri.fromParts("package", GlobalData.getContext().getPackageName(), null));
                context.startActivity(i);
            }
            KwaiSDKlog.d("push", "点击监听");
            GlobalData.getContext().unregisterReceiver(receiver);
        }
    };

    /**
     * Never returns null. If the package manager has no launch intent, the method builds a
     * MAIN/LAUNCHER intent limited to this package. If an activity matches, the intent is pinned
     * to the first one. If none matches, the intent is returned without a component.
     */
    public static Intent getLaunchIntent(Context context) {
        String packageName = context.getPackageName();
        Intent intent = GlobalData.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageName);
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfos != null && resolveInfos.size() > 0) {
                ResolveInfo info = resolveInfos.iterator().next();
                if (info != null) {
                    String className = info.activityInfo.name;
                    intent.setComponent(new ComponentName(packageName, className));
                }
            }
        }
        return intent;
    }

    /**
     * On API 24+ the result comes from NotificationManager.areNotificationsEnabled. On API 19–23
     * it comes from calling AppOpsManager.checkOpNoThrow by reflection. Every other path returns
     * true: a null manager, any reflection failure, or an API below 19. So false only appears when
     * the system positively reports the app is blocked.
     */
    public static boolean isNotificationEnable(Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                return manager.areNotificationsEnabled();
            }
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;

                Class appOpsClass = null;
                try {
                    appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                    // The field is static, so the object passed to get is ignored and the op's int
                    // code is read.
                    int value = Integer.class.cast(opPostNotificationValue.get(Integer.class));
                    return (Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
                } catch (ClassNotFoundException e) {
                } catch (NoSuchMethodException e) {
                } catch (NoSuchFieldException e) {
                } catch (InvocationTargetException e) {
                } catch (IllegalAccessException e) {
                } catch (RuntimeException e) {
                }
                return true;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * On API 26+ this targets the per-app notification settings screen; below 26 the intent has no
     * action. If starting it throws, the catch opens the app-details settings page for this
     * package instead. NEW_TASK is set in both cases so a non-Activity context can start them.
     */
    public static void openNotification(Context context) {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void showNotify(PushMessageData data, String channelId) {
        Intent intent = new Intent();
        intent.putExtra(KEY_PUSH, data.mPushInfo);
        intent.putExtra(KEY_CHANNEL, channelId);
        Uri uri;
        // Uses the push's own URI when NoneUtil accepts it; otherwise it falls back to
        // "package:<own package name>". The URI is stored both as the intent data and as the
        // string extra "uri".
        if (NoneUtil.isValidString(data.mUri)) {
            uri = Uri.parse(data.mUri);
        } else {
            uri = Uri.fromParts("package", GlobalData.getContext().getPackageName(), null);
        }
        intent.setData(uri);
        intent.putExtra("uri", uri.toString());
        showNotify(data.getTitle(), data.getBody(), intent);
    }

    public static void showNotify(String title, String body, Intent intent) {
        Notification notification = null;
        NotificationManager mManager = (NotificationManager) GlobalData.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 16, notification stays null and nothing is posted; only the log line runs.
        if (Build.VERSION.SDK_INT >= 16) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mManager != null) {
                    // Runs on every call. Creating a channel with an existing id does not add a
                    // second channel, so repeated pushes share PUSH_NOTIFY_ID.
                    NotificationChannel pushChannel = new NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    mManager.createNotificationChannel(pushChannel);
                }
            }
            Intent clickIntent;
            if (intent != null) {
                // Explicit broadcast to PushClickReceive. The channel and push extras are copied
                // to the outer intent so the receiver can read them without unpacking the nested
                // Intent.
                clickIntent = new Intent(GlobalData.getContext(), PushClickReceive.class);
                clickIntent.putExtra(KEY_INTENT, intent);
                clickIntent.putExtra(NotificationUtil.KEY_CHANNEL, intent.getStringExtra(NotificationUtil.KEY_CHANNEL));
                clickIntent.putExtra(NotificationUtil.KEY_PUSH, intent.getStringExtra(NotificationUtil.KEY_PUSH));
            } else {
                clickIntent = NotificationUtil.getLaunchIntent(GlobalData.getContext());
                // With no caller intent, a tap brings the existing launcher activity to the front
                // instead of stacking a new copy.
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            Notification.Builder builder = new Notification.Builder(GlobalData.getContext());
            PendingIntent pendingIntent;
            if (intent != null) {
                // Broadcast for caller-supplied intents and activity for the launch intent. The
                // choice mirrors the clickIntent branch above, so the PendingIntent type always
                // matches its target.
                pendingIntent = PendingIntent.getBroadcast(GlobalData.getContext(), PUSH_NOTIFICATION_ID, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else
                pendingIntent = PendingIntent.getActivity(GlobalData.getContext(), PUSH_NOTIFICATION_ID, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle(title)
                    .setContentIntent(pendingIntent)
                    .setContentText(body)
                    .setNumber(1)
                    .setAutoCancel(true)
                    .setTicker(body)//status bar
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(GlobalData.getContext().getApplicationInfo().icon)
                    .setDefaults(Notification.DEFAULT_ALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(PUSH_CHANNEL_ID);
            }
            notification = builder.build();
            // Set on top of setAutoCancel(true), so a tap dismisses the notification.
            notification.flags |= Notification.FLAG_AUTO_CANCEL; // 消息自动消失
        }
        KwaiSDKlog.d("Push", "show msg:");
        if (mManager != null && notification != null) {
            mManager.notify(++PUSH_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Receives the broadcast from a tapped notification. An "ack_click" is reported only when a
     * nested Intent and a non-null push payload are both present. It always launches the app's
     * launch intent rather than the nested one.
     */
    public static class PushClickReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Parcelable time = intent.getParcelableExtra(KEY_INTENT);
            String push = intent.getStringExtra(KEY_PUSH);
            String channel = intent.getStringExtra(KEY_CHANNEL);
            if (time instanceof Intent && push != null) {
                PushImpl.reportArrive("ack_click", push);
            }
            Intent i = NotificationUtil.getLaunchIntent(GlobalData.getContext());
            if (i == null) {
                i = new Intent();
                i.setData(Uri.fromParts("package", GlobalData.getContext().getPackageName(), null));
            } else {
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            // Starting an activity from a non-Activity context, as a receiver gets, requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity))
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            KwaiSDKlog.d("push", "点击监听:" + i);
            // Passes the channel id and the nested Intent's toString, or "" when it is absent.
            MyPushManager.getInstance().getPushMessageCallback().onNotificationMessageClicked(channel, time != null ? time.toString() : "");
        }
    }
}
