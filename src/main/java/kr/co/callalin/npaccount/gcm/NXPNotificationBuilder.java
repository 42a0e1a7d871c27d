/*
 * Builds an Android Notification from a push message by filling one NotificationCompat.Builder
 * held in a field: text and icon, a tap intent, a style chosen by the message's style type, up to
 * three action buttons, and either sound and priority or a channel, depending on the platform
 * level. Banner, picture, video thumbnail and large-icon images are downloaded synchronously
 * inside build on the calling thread, each with 3000 ms connect and read timeouts. Every pending
 * intent takes a fresh request code from NXPNotificationSharedPreferenceUtils, which advances a
 * stored counter on each call. Because one builder backs every call, changes made through setGroup
 * or getCompatBuilder before build appear in the built notification.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationActionInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationStyleInfo;

public class NXPNotificationBuilder {
    /**
     * Cap on the number of button entries examined; entries past the third in buttonInfoList are
     * never turned into actions.
     */
    private final int MAX_ACTION_SIZE = 3;
    /**
     * Milliseconds, applied separately as the connect timeout and the read timeout in
     * downloadImage.
     */
    private final int CONNECTION_TIMEOUT_SIZE = 3000;

    /**
     * One builder per instance, shared by build, getCompatBuilder and setGroup.
     */
    NotificationCompat.Builder builder = null;

    public NXPNotificationBuilder(Context context)
    {
        // The channel id starts empty; on API 26 and above build replaces it through setChannelId.
        builder = new NotificationCompat.Builder(context, "");
    }

    public Notification build(Context context, NXPNotificationMessage message, boolean isRemotePush, int notificationId)
    {
        // fromHtml returns null for null or empty text, so a message without a body or subject
        // leaves that line blank.
        builder.setContentText(fromHtml(message.body));
        builder.setContentTitle(fromHtml(message.subject));
        builder.setSmallIcon(message.iconResource);
        builder.setAutoCancel(true);

        // Category and accent color are applied only on API 21 and above; a color of 0 is read as
        // no color given.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);
            if (message.color != 0) {
                builder.setColor(message.color);
            }
        }

        // When no launching intent is available, the notification gets no content intent, so
        // tapping only dismisses it through auto-cancel.
        Intent intent = NXPNotificationIntentBuilder.getLaunchingIntent(context);
        if (intent != null) {
            NXPNotificationIntentBuilder.setNotificationMessageBundleExtra(intent, message);
            NXPNotificationIntentBuilder.setClickInformationBundleExtra(intent, message, isRemotePush);
            // Taking the code advances the stored counter, so the video and action intents built
            // later receive different codes.
            int requestCode = NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(context);

            // The action is part of Intent matching while extras are not, so a unique action keeps
            // FLAG_UPDATE_CURRENT from overwriting the extras of an earlier notification's pending
            // intent.
            intent.setAction(String.valueOf(requestCode));

            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 31) {
                // android 12(S)부터 PendingIntent 사용시 FLAG_IMMUTABLE, 또는 FLAG_MUTABLE을 설정해야함(둘 중 하나 선택, 목적에 따라)
                flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    requestCode,
                    intent,
                    flag);

            builder.setContentIntent(pendingIntent);
        }

        // Banner has no break of its own on failure: when no resized image is available it falls
        // through into the GIF and Normal text layout.
        switch (message.styleInfo.styleType) {
            case Banner: {
                // for banner view
                int maxImageWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_width);
                int maxImageHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_height);
                if (Build.VERSION.SDK_INT < 24) { // 24 미만에서는 별도의 높이 값을 사용
                    maxImageHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_height_in_older_version);
                }

                RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.nxp_notification_banner_image_view);
                // Returns null when the URL is bad or the download fails, and resizeBitmapImage
                // passes that null through.
                Bitmap downLoadedImageBitmap = downloadImage(message.bigPictureImageInfo.imgUrl);
                // Scales to exactly the maximum width and height, whatever the source's aspect
                // ratio.
                Bitmap resizedBannerImageBitmap = resizeBitmapImage(downLoadedImageBitmap, maxImageWidth, maxImageHeight);

                if (resizedBannerImageBitmap != null) {
                    bigView.setImageViewBitmap(R.id.banner_image_view, resizedBannerImageBitmap);
                    // The same RemoteViews serves both the collapsed and the expanded layout, so a
                    // banner looks the same either way.
                    builder.setCustomContentView(bigView);
                    builder.setCustomBigContentView(bigView);
                    // This break exists only on success; without it a banner would also receive
                    // the text style and large icon below.
                    break;
                }
            }
            // 배너 이미지가 없으면 text형태로 표시
            case GIF:
            // GIF is rendered like Normal: expanded text and title fall back to the body and
            // subject when no expanded variants are given.
            case Normal: {
                builder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(fromHtml(getAvailableBodyInExpandedNotification(message)))
                        .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(message))));
                // The large icon is downloaded only when iconUrl is non-empty.
                Bitmap largeBitmap = getLargeIconBitmap(message.iconUrl);
                if (largeBitmap != null) {
                    builder.setLargeIcon(largeBitmap);
                }
            }
            break;
            case Image: {
                int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width);
                int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height);
                Bitmap bitmap = downloadImage(message.bigPictureImageInfo.imgUrl);
                // Unlike the banner path, this keeps the aspect ratio, and it returns the source
                // untouched when it already fits.
                bitmap = samplingBitmapImage(bitmap, maxWidth, maxHeight);

                if(bitmap != null) {
                    builder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
                            .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(message)))
                            .setSummaryText(fromHtml(getAvailableBodyInExpandedNotification(message))));
                } else { // 이미지가 없거나 조회에 실패했을 때 text형태로
                    builder.setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(fromHtml(getAvailableBodyInExpandedNotification(message)))
                            .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(message))));
                }

                Bitmap largeBitmap = getLargeIconBitmap(message.iconUrl);
                if (largeBitmap != null) {
                    builder.setLargeIcon(largeBitmap);
                }
            }
            break;
            case Video: {
                // Keeps the system header and actions around the custom expanded view set below.
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

                RemoteViews videoStyle = new RemoteViews(context.getPackageName(), R.layout.nxp_notification_video_expanded_view);
                videoStyle.setTextViewText(R.id.nxp_notification_video_expanded_title, fromHtml(getAvailableTitleInExpandedNotification(message)));
                videoStyle.setTextViewText(R.id.nxp_notification_video_expanded_body, fromHtml(getAvailableBodyInExpandedNotification(message)));

                int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width);
                int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height);
                Bitmap bitmap = downloadImage(message.bigPictureImageInfo.imgUrl);
                bitmap = samplingBitmapImage(bitmap, maxWidth, maxHeight);

                // The video layout needs both a thumbnail and a non-empty URL; if either is
                // missing, the error message is shown and the video layout is hidden.
                if(bitmap != null && NXStringUtil.isNotEmpty(message.url)) {
                    videoStyle.setImageViewBitmap(R.id.nxp_notification_thumbnail_image_view, bitmap);

                    Intent videoIntent = NXPNotificationIntentBuilder.getVideoIntent(context,
                            message.url,
                            message.videoUrlType);

                    int flag = PendingIntent.FLAG_UPDATE_CURRENT;
                    if (Build.VERSION.SDK_INT >= 31) {
                        flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    }

                    // This takes another request code from the counter, separate from the one used
                    // for the content intent.
                    PendingIntent videoPendingIntent = PendingIntent.getActivity(context,
                            NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(context),
                            videoIntent,
                            flag);
                    videoStyle.setOnClickPendingIntent(R.id.nxp_notification_play_button, videoPendingIntent);

                    // Hides the error layout so only the thumbnail and play button remain visible.
                    videoStyle.setViewVisibility(R.id.nxp_notification_network_error_layout, View.GONE);
                } else { // 이미지가 없거나 조회에 실패했을 때 text형태로
                    videoStyle.setTextViewText(R.id.nxp_notification_video_expanded_network_error_msg,
                            "The Internet connection appears to be offline.");
                    videoStyle.setViewVisibility(R.id.nxp_notification_video_layout, View.GONE);
                }

                // Only the expanded view is custom; the collapsed view keeps the content title and
                // text set earlier.
                builder.setCustomBigContentView(videoStyle);
            }
            break;
        }

        // not include action buttons in case of Banner notification
        if(message.styleInfo.styleType != NXPNotificationStyleInfo.StyleType.Banner) {
            // A null or empty list adds no buttons.
            if(message.buttonInfoList != null && message.buttonInfoList.size() > 0) {
                // NotDefined entries are skipped but still count toward the three; for example,
                // four entries with the first NotDefined yield two actions.
                for(int i = 0; i < Math.min(message.buttonInfoList.size(), MAX_ACTION_SIZE); ++i) {
                    NXPNotificationButtonInfo info = message.buttonInfoList.get(i);
                    if (info.actionInfo.action != NXPNotificationActionInfo.Action.NotDefined) {
                        // Each action is built with its own newly taken request code.
                        NotificationCompat.Action action = NXPNotificationActionBuilder.build(context,
                                info, message, notificationId, NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(context));
                        builder.addAction(action);
                    }
                }
            }
        }

        /**
         * 26버전 미만에서는 ChannelID가 없으므로 따로 처리 해줌
         */
        if (Build.VERSION.SDK_INT < 26) {
            // Below API 26, priority and sound are set on the notification itself; from 26 on they
            // come from the channel.
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // The sound name must match an existing res/raw resource; otherwise the system default
            // notification sound is used.
            if(NXStringUtil.isNotEmpty(message.sound) && isExistSoundFile(context, message.sound)) {
                // Only files directly placed in `res/raw` are supported.
                Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + message.sound);
                builder.setSound(alarmSound);
            } else {
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            }
        } else {
            // Picks a channel from the sound name and creates that channel before it is assigned.
            String channelId = NXPNotificationManager.getInstance().getChannelId(context, message.sound);
            builder.setChannelId(channelId);
        }

        return builder.build();
    }

    /**
     * Returns null for null or empty input; API 24 and above parse in legacy mode, while older
     * levels use the single-argument form.
     */
    private Spanned fromHtml(String html) {
        if(NXStringUtil.isNullOrEmpty(html)) {
            return null;
        }

        Spanned result;
        if (Build.VERSION.SDK_INT >= 24) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Prefers bigContentText when it is non-empty, and falls back to the collapsed body otherwise.
     */
    private String getAvailableBodyInExpandedNotification(NXPNotificationMessage message) {
        if(NXStringUtil.isNotEmpty(message.bigContentText)) {
            return message.bigContentText;
        }

        return message.body;
    }

    /**
     * Prefers bigContentTitle when it is non-empty, and falls back to the subject otherwise.
     */
    private String getAvailableTitleInExpandedNotification(NXPNotificationMessage message) {
        if(NXStringUtil.isNotEmpty(message.bigContentTitle)) {
            return message.bigContentTitle;
        }

        return message.subject;
    }

    private Bitmap getLargeIconBitmap(String url) {
        if(NXStringUtil.isNotEmpty(url)) {
            return downloadImage(url);
        }

        return null;
    }

    /**
     * getIdentifier returns 0 when no raw resource has that name.
     */
    private boolean isExistSoundFile(Context context, String soundFile) {
        int resourceId = context.getResources().getIdentifier(soundFile, "raw", context.getPackageName());
        if(resourceId != 0) {
            return true;
        }

        return false;
    }

    /**
     * Runs network I/O on the caller's thread and returns null on a malformed URL, an I/O error,
     * or data that BitmapFactory cannot decode.
     */
    public Bitmap downloadImage(String url) {
        Bitmap bitmap = null;
        try {
            URL imgURL = new URL(url);
            URLConnection ucon = imgURL.openConnection();

            ucon.setConnectTimeout(CONNECTION_TIMEOUT_SIZE);
            ucon.setReadTimeout(CONNECTION_TIMEOUT_SIZE);

            bitmap = BitmapFactory.decodeStream(ucon.getInputStream());
        } catch (MalformedURLException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns null for a null source or a non-positive size; filter false scales without bilinear
     * smoothing.
     */
    private Bitmap resizeBitmapImage(Bitmap source, int width, int height) {
        Bitmap bitmap = null;

        if(source == null || width <= 0 || height <= 0) {
            return bitmap;
        }

        bitmap = Bitmap.createScaledBitmap(source, width, height, false);
        return bitmap;
    }

    /**
     * The code divides both sides by one whole-number factor, so the ratio is kept and both sides
     * end up within the limits; for example, 1000x400 against a 300x200 limit gives dx 4 and dy 2,
     * a rate of 4, and a result of 250x100.
     */
    private Bitmap samplingBitmapImage(Bitmap source, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;

        if(source == null || maxWidth <= 0 || maxHeight <= 0) { // validate parameters
            return bitmap;
        }

        int width = source.getWidth();
        int height = source.getHeight();

        if(width <= maxWidth && height <= maxHeight) { // keep original size
            bitmap = source;
            return bitmap;
        }

        int dx = (int)Math.ceil(width / (float)maxWidth);
        int dy = (int) Math.ceil(height / (float) maxHeight);
        float resizingRate = Math.max(dx, dy);

        width = Math.round(width / resizingRate);
        height = Math.round(height / resizingRate);

        bitmap = resizeBitmapImage(source, width, height);

        return bitmap;
    }

    /**
     * Returns the same builder that build fills, not a copy.
     */
    public NotificationCompat.Builder getCompatBuilder() {
        return builder;
    }

    /**
     * Takes effect only if it is called before build, since build reads the shared builder; it
     * returns that builder for chaining.
     */
    public NotificationCompat.Builder setGroup(String groupKey) {
        builder.setGroup(groupKey);
        return builder;
    }
}
