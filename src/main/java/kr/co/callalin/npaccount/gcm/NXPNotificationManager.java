/*
 * Singleton that picks and creates notification channels by sound name, posts and cancels
 * notifications, and keeps a group summary under the fixed id 1 in step with how many
 * notifications remain shown. getChannelId maps four known raw sound names to service-specific
 * channel ids, falls back to the default channel from NPFcmUtil, and asks NPFcmUtil to create the
 * channel on every call. notify posts first and then recounts to post or cancel the summary, while
 * cancel removes a notification and drops the summary only when none remain.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

public class NXPNotificationManager {
    /**
     * Fixed summary id; it is also passed to getValidNotificationCount when counting grouped
     * notifications.
     */
    public static final int NOTIFICATION_GROUP_SUMMARY_ID = 1;

    /**
     * Suffixes appended to the service id to form the channel id for each custom sound.
     */
    private final String NOTIFICATION_CHANNEL_ID_POSTFIX_ONE = "_general_default_one";
    private final String NOTIFICATION_CHANNEL_ID_POSTFIX_TWO = "_general_default_two";
    private final String NOTIFICATION_CHANNEL_ID_POSTFIX_THREE = "_general_default_three";
    private final String NOTIFICATION_CHANNEL_ID_POSTFIX_SILENT = "_general_default_silent";

    private final String NOTIFICATION_CHANNEL_DEFAULT = "default";

    /**
     * Lowercase sound names matched against the lowercased message sound.
     */
    private final String NOTIFICATION_CHANNEL_CUSTOM_SOUND_ONE = "custom_sound_1";
    private final String NOTIFICATION_CHANNEL_CUSTOM_SOUND_TWO = "custom_sound_2";
    private final String NOTIFICATION_CHANNEL_CUSTOM_SOUND_THREE = "custom_sound_3";
    private final String NOTIFICATION_CHANNEL_CUSTOM_SOUND_SILENT = "silent_sound";

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and exactly once by class initialization.
     */
    private static class LazyHolder {
        private static final NXPNotificationManager INSTANCE = new NXPNotificationManager();
    }

    public static NXPNotificationManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private boolean isExistSoundFile(Context context, String soundFile) {
        int resourceId = context.getResources().getIdentifier(soundFile, "raw", context.getPackageName());
        if(resourceId != 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns null below API 26. For example, with service id abc and an existing raw sound
     * CUSTOM_SOUND_2, the lowercased name matches and the method returns abc_general_default_two
     * with sound type custom_sound_2.
     */
    String getChannelId(Context context, String sound) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }

        NXPApplicationConfigManager manager = null;
        try {
            // Any exception here is treated as missing configuration, and the config manager is
            // initialized from NXPApplicationManager before its service id is read.
            manager = NXPApplicationConfigManager.getInstance(true);
        } catch (Exception e) {
            ToyLog.e("In setChannelIdIfNeed, NXPApplicationConfigManager is not initialized. " + e.toString());
            manager = NXPApplicationConfigManager.getInstance();
            manager.initialize(NXPApplicationManager.getInstance());
        }

        String serviceId = manager.getServiceId();
        String soundType = "";
        String defaultChannelId = NPFcmUtil.getDefaultChannelId();

        // A missing, empty, unknown or non-existent sound keeps the default channel id and an
        // empty sound type.
        if(NXStringUtil.isNotEmpty(sound) && isExistSoundFile(context, sound)) {
            switch (sound.toLowerCase()) {
                case NOTIFICATION_CHANNEL_CUSTOM_SOUND_ONE:
                    soundType = NOTIFICATION_CHANNEL_CUSTOM_SOUND_ONE;
                    defaultChannelId = serviceId + NOTIFICATION_CHANNEL_ID_POSTFIX_ONE;
                    break;

                case NOTIFICATION_CHANNEL_CUSTOM_SOUND_TWO:
                    soundType = NOTIFICATION_CHANNEL_CUSTOM_SOUND_TWO;
                    defaultChannelId = serviceId + NOTIFICATION_CHANNEL_ID_POSTFIX_TWO;
                    break;

                case NOTIFICATION_CHANNEL_CUSTOM_SOUND_THREE:
                    soundType = NOTIFICATION_CHANNEL_CUSTOM_SOUND_THREE;
                    defaultChannelId = serviceId + NOTIFICATION_CHANNEL_ID_POSTFIX_THREE;
                    break;
                case NOTIFICATION_CHANNEL_CUSTOM_SOUND_SILENT:
                    soundType = NOTIFICATION_CHANNEL_CUSTOM_SOUND_SILENT;
                    defaultChannelId = serviceId + NOTIFICATION_CHANNEL_ID_POSTFIX_SILENT;
                    break;
                default:
                    // 아무것도 하지 않는다 생략
                    break;
            }
        }

        // This runs on every lookup, including the one made for the summary notification.
        NPFcmUtil.createNotificationChannel(context, defaultChannelId, "General Notifications", soundType);
        return defaultChannelId;
    }

    /**
     * 알림을 표시한 뒤 그룹 요약 알림을 갱신함
     */
    void notify(@NonNull Context context, Notification notification, int id) {
        // The post happens before the summary recount, so the count includes this notification.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);

        notifyGroupNotification(context, notification);
    }

    /**
     * android 7.0 이상 부터 적용
     * 현재 그룹내에 남아있는 알림의 개수를 가져와
     * 2개 이상이라면 서머리 알림을 notify 해주고 1개 이하라면 캔슬
     */
    private void notifyGroupNotification(Context context, Notification notification) {
        // Group summaries are handled only on API 24 and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 현재 노티 그룹인 notificationId 1의 실제 보여지는 노티 갯수 파악
        try {
            int currentNotificationCount = new NPFcmUtil().getValidNotificationCount(context, notificationManager, NXPNotificationManager.NOTIFICATION_GROUP_SUMMARY_ID);

            // 현재 묶음 대상인 노티의 개수를 파악해 그 갯수가 2개 이상일 경우 서머리 발송
            if(currentNotificationCount > 1) {
                NotificationCompat.Builder builderSummary =
                        new NotificationCompat.Builder(context, "")
                                .setSmallIcon(notification.icon)
                                .setGroup(context.getPackageName())
                                .setGroupSummary(true);

                String summary = NXPApplicationConfigManager.getInstance().getNotificationGroupSummary();
                // Without summary text the summary gets no BigTextStyle.
                if (NXStringUtil.isNull(summary)) {
                    ToyLog.d("Summary string is empty or null.");
                } else {
                    builderSummary.setStyle(new NotificationCompat.BigTextStyle()
                            .setSummaryText(summary));
                }

                // A null sound always resolves to the default channel.
                String channelId = getChannelId(context, null);
                if (NXStringUtil.isNotEmpty(channelId)) {
                    builderSummary.setChannelId(channelId);
                }
                if (notificationManager != null) {
                    notificationManager.notify(NOTIFICATION_GROUP_SUMMARY_ID, builderSummary.build());
                }
            } else {
                if (notificationManager != null) {
                    notificationManager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
                }
            }
        } catch (Exception e) {
            ToyLog.d("Current android SDK version is not included setGroupSummary Methods.");
        }
    }

    /**
     * Unlike notify, this has no API level check and cancels the summary only at a count of zero;
     * with one notification left, the summary stays until the next notify.
     */
    public void cancel(@NonNull final Context context, final int id) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);

        // 현재 노티 그룹인 notificationId 1의 실제 보여지는 노티 갯수 파악
        int currentNotificationCount = new NPFcmUtil().getValidNotificationCount(context, notificationManager, NXPNotificationManager.NOTIFICATION_GROUP_SUMMARY_ID);

        // 현재 묶음 대상인 노티의 개수가 0개일 경우 서머리 알림도 캔슬
        if(currentNotificationCount == 0) {
            notificationManager.cancel(NXPNotificationManager.NOTIFICATION_GROUP_SUMMARY_ID);
        }
    }
}
