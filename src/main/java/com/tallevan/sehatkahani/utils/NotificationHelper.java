/*
 * Builds and posts the app's notifications and reports which activity is in front.
 * showConsultationNotification creates a high-importance channel with a bundled sound, fills two
 * RemoteViews layouts and posts under the consultation id. Whenever building or posting throws, it
 * falls back to showMessageNotification. The plain variants post on the general channel under ids
 * from generateNotificationId, and only when their isNotificationEnabled argument is false. The
 * isAppInBackground and "OnTop" checks read ActivityManager state and keep none of their own.
 */
package com.tallevan.sehatkahani.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.tallevan.sehatkahani.SehatKahaniApplication;
import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.entities.NotificationEntity;
import com.sehatkahani.corp.app.R;

import java.util.Date;
import java.util.List;

public class NotificationHelper {
    /**
     * Creates the consultation channel on API 26 and above and does nothing below that. Android
     * keeps the sound, vibration and importance of a channel that already exists when it is
     * created again with the same id, so edits here reach only devices that don't have the channel
     * yet.
     */
    private static void createConsultationChannel(NotificationManager manager, Context context, int resId) {
        CharSequence channelName;
        String description;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = AppUtils.getString(R.string.channel_id_consultation);
            channelName = AppUtils.getString(R.string.channel_name_consultation);
            description = "This is Consultation Request Notification Channel";
            // The second setUsage replaces the first, so the channel sound plays with USAGE_ALARM.
            final AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            // resId must be a raw resource; the URI points at it inside this package.
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.enableVibration(true);
            // Timings are in milliseconds and alternate between pause and vibration, starting with
            // a 100 ms pause.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            channel.setSound(uri, attributes);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Removes every notification this app has posted, including consultation alerts.
     */
    public static void cancelAllNotifications() {
        ((NotificationManager) SehatKahaniApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * The null check only guards the service lookup; cancelling an id that isn't showing does
     * nothing.
     */
    public static void cancelNotification(int notificationId) {
        NotificationManager systemService = (NotificationManager) SehatKahaniApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (systemService != null) {
            systemService.cancel(notificationId);
        }
    }

    /**
     * Three paths. Enabled and visible posts the consultation-style alert. Enabled but not visible
     * cancels any alert for that consultation. Not enabled posts a plain message grouped by
     * consultation id. Each failure falls back to an ungrouped plain message whose posting depends
     * on entity.isMuteNotifications(), since showMessageNotification posts only when its flag is
     * false.
     */
    public static void showConsultationNotification(Context context, boolean isVisible, boolean isNotificationEnabled, NotificationEntity entity, Intent intent) {
        if (isNotificationEnabled) {
            NotificationManager systemService;
            try {
                systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (isVisible) {
                    try {
                        // The generated id is used only as the PendingIntent request code. The
                        // alert is posted under the consultation id, so a newer alert for the same
                        // consultation replaces the older one.
                        final int id = generateNotificationId();
                        final PendingIntent activity = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // The builder's sound is R.raw.iphone_trap_remix, as is the channel's created
                        // below; the channel's is what plays on API 26 and above.
                        final Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.iphone_trap_remix);
                        // The channel is created before the builder refers to its id, so on API 26
                        // and above the notification posts to a channel that already exists.
                        createConsultationChannel(systemService, context, R.raw.iphone_trap_remix);
                        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AppUtils.getString(R.string.channel_id_consultation));
                        builder.setSound(uri);
                        builder.setSmallIcon(R.mipmap.ic_launcher);
                        builder.setContentTitle(AppUtils.getString(R.string.app_name));
                        builder.setContentText(entity.getMessage());
                        builder.setVibrate(new long[]{500, 500});
                        builder.setLights(Color.RED, 3000, 3000);
                        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                        // The collapsed view uses the smaller heads-up sizes and the expanded view
                        // the larger text. The button in both fires the same PendingIntent as
                        // tapping the notification.
                        builder.setCustomContentView(createNotificationViews(context, entity, activity, true));
                        builder.setCustomBigContentView(createNotificationViews(context, entity, activity, false));
                        builder.setGroup(String.valueOf(entity.getConsultationId()));
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                        builder.setCategory(NotificationCompat.CATEGORY_CALL);
                        builder.setAutoCancel(false);
                        builder.setContentIntent(activity);
                        // The full-screen intent lets the system launch the activity directly
                        // instead of only showing the alert, as with an incoming call.
                        builder.setFullScreenIntent(activity, true);
                        // The consultation id is added to AppPreferences' stored id list before
                        // posting. It is appended again for each alert of the same consultation.
                        AppPreferences.addNotificationId(entity.getConsultationId());
                        builder.setChannelId(AppUtils.getString(com.sehatkahani.corp.app.R.string.channel_id_consultation));
                        builder.setBadgeIconType(NotificationCompat.VISIBILITY_PRIVATE);
                        builder.setGroupAlertBehavior(NotificationCompat.VISIBILITY_PRIVATE);
                        applyBaseStyle(builder, context);
                        Notification notification = builder.build();
                        notification.sound = uri;
                        // FLAG_INSISTENT repeats the sound until the notification is cancelled or
                        // the shade is opened. setAutoCancel(false) above keeps a tap from
                        // clearing it.
                        notification.flags = notification.flags | Notification.FLAG_INSISTENT;
                        systemService.notify(entity.getConsultationId(), notification);
                    } catch (Exception e) {
                        showMessageNotification(context, entity.getMessage(), intent, entity.isMuteNotifications(),null,null);
                        return;
                    }
                    return;
                }
                // When not visible, nothing is posted and any earlier alert for this consultation
                // is removed.
                systemService.cancel(entity.getConsultationId());
            } catch (Exception e) {
                showMessageNotification(context, entity.getMessage(), intent, entity.isMuteNotifications(),null,null);
                return;
            }
        } else {
            try {
                // Grouping by consultation id keeps the plain messages of one consultation
                // together. If that fails, the retry passes no group, so the message gets a
                // generated one of its own.
                showMessageNotification(context, entity.getMessage(), intent, entity.isMuteNotifications(),null,String.valueOf(entity.getConsultationId()));
            } catch (Exception e) {
                showMessageNotification(context, entity.getMessage(), intent, entity.isMuteNotifications(),null,null);
                return;
            }
        }
    }

    /**
     * Shortcut that passes no picture and lets each message get a fresh group.
     */
    public static void showSimpleNotification(Context context, String notificationContent, Intent intent, boolean isNotificationEnabled) {
        showMessageNotification(context, notificationContent, intent, isNotificationEnabled,null,null);
    }

    /**
     * Posts only when isNotificationEnabled is false and context is non-null; otherwise it does
     * nothing. Three separate generateNotificationId calls supply the request code, the default
     * group and the posting id. Because the posting id is fresh each time, each call normally adds
     * a new notification rather than replacing one.
     */
    public static void showMessageNotification(Context context, String notificationContent, Intent intent, boolean isNotificationEnabled, Bitmap largeIconBitmap,String groupChatId) {
        if (!isNotificationEnabled && context != null) {
            final int generatedId = generateNotificationId();
            // With FLAG_UPDATE_CURRENT, a PendingIntent that matches on request code and intent is
            // reused, with its extras replaced by these.
            PendingIntent activity = PendingIntent.getActivity(context, generatedId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (groupChatId == null)
                groupChatId = String.valueOf(generateNotificationId());

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultUri);
            notificationBuilder.setContentIntent(activity);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentTitle(AppUtils.getString(R.string.app_name));
            notificationBuilder.setContentText(notificationContent);
            final NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(notificationContent);
            notificationBuilder.setStyle(bigText);
            notificationBuilder.setGroup(groupChatId);

            // Only the last setStyle is kept, so passing a bitmap replaces the big-text style with
            // the picture style.
            if (largeIconBitmap != null) {
                final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(largeIconBitmap);
                notificationBuilder.setStyle(bigPictureStyle);
            }

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder.setChannelId(AppUtils.getString(com.sehatkahani.corp.app.R.string.channel_id));
            notificationBuilder.setGroupAlertBehavior(NotificationCompat.VISIBILITY_PRIVATE);
            notificationBuilder.setBadgeIconType(NotificationCompat.VISIBILITY_PRIVATE);
            applyBaseStyle(notificationBuilder, context);
            final Notification noti = notificationBuilder.build();
            notificationManager.notify(generateNotificationId(), noti);
        }
    }

    /**
     * Same plain notification but with no content intent and no group, so a tap only dismisses it
     * through auto-cancel. It also posts only when the flag is false, and context is not
     * null-checked here.
     */
    public static void showDefaultNotification(Context context, String notificationContent, boolean isNotificationEnabled) {
        if (!isNotificationEnabled) {
            final Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultUri);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentTitle(AppUtils.getString(R.string.app_name));
            notificationBuilder.setContentText(notificationContent);
            final NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(notificationContent);
            notificationBuilder.setStyle(bigText);
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder.setChannelId(AppUtils.getString(com.sehatkahani.corp.app.R.string.channel_id));
            notificationBuilder.setGroupAlertBehavior(NotificationCompat.VISIBILITY_PRIVATE);
            notificationBuilder.setBadgeIconType(NotificationCompat.VISIBILITY_PRIVATE);
            applyBaseStyle(notificationBuilder, context);
            final Notification noti = notificationBuilder.build();
            notificationManager.notify(generateNotificationId(), noti);
        }
    }

    public static void showMainActivityNotification(final Context context, String notificationContent, Intent intent, boolean isNotificationEnabled) {
        if (!isNotificationEnabled && context != null) {
            // MainActivity sits beneath the supplied intent, so leaving the target activity
            // returns to MainActivity. FLAG_ACTIVITY_CLEAR_TASK on this bottom intent clears the
            // existing task first.
            Intent i = new Intent(SehatKahaniApplication.getInstance(), MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent under the same request code, so
            // an older one can't still launch its old intents.
            PendingIntent activity = PendingIntent.getActivities(SehatKahaniApplication.getInstance(),
                    generateNotificationId(), new Intent[]{i, intent}, PendingIntent.FLAG_CANCEL_CURRENT);
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultUri);
            notificationBuilder.setContentIntent(activity);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentTitle(AppUtils.getString(R.string.app_name));
            notificationBuilder.setContentText(notificationContent);
            final NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(notificationContent);
            notificationBuilder.setStyle(bigText);
            notificationBuilder.setGroup(String.valueOf(generateNotificationId()));

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder.setChannelId(AppUtils.getString(com.sehatkahani.corp.app.R.string.channel_id));
            notificationBuilder.setGroupAlertBehavior(NotificationCompat.VISIBILITY_PRIVATE);
            notificationBuilder.setBadgeIconType(NotificationCompat.VISIBILITY_PRIVATE);
            applyBaseStyle(notificationBuilder, context);
            final Notification noti = notificationBuilder.build();
            notificationManager.notify(generateNotificationId(), noti);
        }
    }

    /**
     * Fills layout_notification with the launcher icon and the message. With isHeadsUp true, the
     * subtitle and the button are both 12 sp. With false, the subtitle is 17 sp and the button
     * keeps its layout size.
     */
    private static RemoteViews createNotificationViews(Context context, NotificationEntity notificationEntity, PendingIntent pendingIntent, boolean isHeadsUp) {
        final RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        // setBitmap calls ImageView.setImageBitmap by name when the views are applied, so the
        // method name must match exactly.
        notificationLayout.setBitmap(R.id.icon, "setImageBitmap", BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher));
        notificationLayout.setCharSequence(R.id.subtitle, "setText", notificationEntity.getMessage());
        if (!isHeadsUp) {
            notificationLayout.setTextViewTextSize(R.id.subtitle, TypedValue.COMPLEX_UNIT_SP, 17);
        } else {
            notificationLayout.setTextViewTextSize(R.id.subtitle, TypedValue.COMPLEX_UNIT_SP, 12);
            notificationLayout.setTextViewTextSize(R.id.btn, TypedValue.COMPLEX_UNIT_SP, 12);
        }
        notificationLayout.setOnClickPendingIntent(R.id.btn, pendingIntent);
        return notificationLayout;
    }

    /**
     * Keeps the last five decimal digits of the current time in milliseconds, giving a value from
     * 0 to 99999. For a time ending in 04217, the result is 4217. Calls in the same millisecond,
     * or a multiple of 100000 ms apart, return the same id.
     */
    private static int generateNotificationId() {
        String currentTimeMillis = String.valueOf(new Date().getTime());
        return Integer.valueOf(currentTimeMillis.substring(currentTimeMillis.length() - 5));
    }

    /**
     * Returns false as soon as a process with exactly FOREGROUND importance lists this package;
     * lower levels count as background. On API 21 and above it scans running processes. Below that
     * it compares the package of the front task's top activity.
     */
    public static boolean isAppInBackground(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : activityManager.getRunningAppProcesses()) {
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String packageName : runningAppProcessInfo.pkgList) {
                        if (packageName.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        if (activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().equals(context.getPackageName())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compares the front task's top activity with a fixed class name, so renaming or moving that
     * activity makes this return false. On API 21 and above, getRunningTasks reports only this
     * app's own tasks.
     */
    public static boolean isCallingActivityOnTop(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName().equals("com.tallevan.sehatkahani.activities.CallingActivity");
    }

    /**
     * True when ChatMessageActivity is either the top or the root of the front task, so screens
     * opened from the chat still count.
     */
    public static boolean isChatMessageActivityOnTop(Context context) {
        final List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(1);
        return tasks.get(0)
                .topActivity.getClassName()
                .equals("com.tallevan.sehatkahani.activities.ChatMessageActivity") ||
                (tasks.get(0).baseActivity != null &&
                        tasks.get(0)
                                .baseActivity.getClassName()
                                .equals("com.tallevan.sehatkahani.activities.ChatMessageActivity"));
    }
    /**
     * Same top-of-task class-name check as isCallingActivityOnTop, for MainActivity.
     */
    public static boolean isMainActivityOnTop(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName().equals("com.tallevan.sehatkahani.activities.MainActivity");
    }

    /**
     * Same top-of-task check, for IncomingCallActivity.
     */
    public static boolean isIncomingCallActivityOnTop(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName().equals("com.tallevan.sehatkahani.activities.IncomingCallActivity");
    }

    /**
     * The class names come from string resources. True when the crop activity or the photo picker
     * is either the top or the root of the front task.
     */
    public static boolean isCropOrPickerOnTop(Context context) {
        final List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        final ComponentName topActivity = tasks.get(0).topActivity;
        final boolean equals = topActivity.getClassName().equals(context.getString(R.string.UCROP_ACTIVITY_FULL_NAME) );

        final boolean equalsBase = tasks.get(0).baseActivity != null
                && tasks.get(0).baseActivity.getClassName().equals(context.getString(R.string.UCROP_ACTIVITY_FULL_NAME) );

        final boolean isPhotoPicker = topActivity.getClassName().equals(context.getString(R.string.PICK_PHOTO_ACTIVITY_FULL_NAME));

        final boolean isPhotoPickerBase = tasks.get(0).baseActivity != null
                && tasks.get(0).baseActivity.getClassName().equals(context.getString(R.string.PICK_PHOTO_ACTIVITY_FULL_NAME));
        return (equals || equalsBase) || (isPhotoPicker || isPhotoPickerBase);
    }


    /**
     * Cancels only these two fixed ids; notifications posted under consultation or generated ids
     * stay.
     */
    public static void cancelAppNotifications(Context context) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(101);
        manager.cancel(144);
    }

    /**
     * The small icon is the same on every version; only API 21 and above also get the colorPrimary
     * accent.
     */
    private static void applyBaseStyle(NotificationCompat.Builder b, Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            b.setSmallIcon(R.mipmap.ic_launcher);
            b.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            b.setSmallIcon(R.mipmap.ic_launcher);
        }
    }
}
