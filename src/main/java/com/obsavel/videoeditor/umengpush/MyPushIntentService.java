/*
 * Receives push messages, decides whether to show them, and posts a custom notification. onMessage
 * parses the JSON body and picks a custom type: an http(s) URL wins, then an activity under the
 * app package, then the customType extra. It then skips the message if one was shown within the
 * last day, unless force is set. It builds a click intent (action 1) and a dismiss intent (action
 * 0), both aimed at MyOpenNotificationService. It posts either a text layout right away or an
 * image layout after a background download. Both paths share the instance fields notificationId
 * and lastNotifyTime. The "Push channel" channel is created in onStartCommand before messages
 * arrive.
 */
package com.obsavel.videoeditor.umengpush;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;
import com.obsavel.tapslide.R;

import app.common.AppPreferences;
import app.common.Logger;
import report.ReportCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 自定义服务继承自UmengBaseIntentService,该服务由SDK提供
 */
public class MyPushIntentService extends UmengBaseIntentService {
    private static final String className=MyPushIntentService.class.getName();
    /**
     * Maps the customType extra to the uCustomType code. "material" and "emoji" both map to 1. An
     * unknown or missing value leaves the code at 0, which takes the default path.
     */
    private static Map<String, Integer> customTypeIndexes;
    static {
        customTypeIndexes=new HashMap<String, Integer>();
        customTypeIndexes.put("main", 0);
        customTypeIndexes.put("material", 1);
        customTypeIndexes.put("emoji", 1);
        customTypeIndexes.put("url", 2);
        customTypeIndexes.put("activity", 3);
    }
    /**
     * Set by onMessage before a notification is built and read when it is posted. The image path
     * reads it only after its download finishes, so it uses the value held at that moment.
     */
    private int notificationId=1001;
    private Handler handler=new Handler();
    /**
     * Time of the last notification that was allowed sound and lights, shared by the text and
     * image paths.
     */
    private long lastNotifyTime=0;

    @Override
    protected void onMessage(Context context, Intent arg1) {
        super.onMessage(context, arg1);
        Logger.debug(className,"onMessage()");
        try {
            // Both arrival events are recorded before the push-enabled check, so they count
            // messages that are then dropped.
            MobclickAgent.onEvent(context, "NEWPUSH_UMENG_MSG_ARRIVE");
            MobclickAgent.onEvent(context,"CLICK_PUSH_MESSAGE_INTO_SUCCESS");
            // When the user has turned push off, only the closed-setting event is recorded and
            // nothing is shown.
            if (!AppPreferences.isPushEnabled(context)) {
                MobclickAgent.onEvent(context,
                        "CLICK_PUSH_MESSAGE_INTO_SEETING_CLOSE");
                return;
            }

            String message= arg1
                    .getStringExtra("body");
            JSONObject object=new JSONObject(message);
            UMessage msg=new UMessage(object);
            Logger.debug(className,"message="+message);
            Logger.debug(className,"custom="+msg.custom);

            // An empty map stands in for a missing extra, so the many extra.get calls below return
            // null instead of throwing.
            Map<String, String> extra=msg.extra;
            if (null==extra) {
                extra=new HashMap<String, String>();
            }
            int uCustomType=0;
            String urlUmengPush=null;
            String activityClassName=null;
            if (msg.url!=null&&(msg.url.toLowerCase().startsWith("http://")||msg.url.toLowerCase().startsWith("https://"))) {
                uCustomType=2;
                urlUmengPush=msg.url;
            } else if (msg.activity!=null&&msg.activity.startsWith("com.obsavel.videoeditor.activity")) {
                uCustomType=3;
                activityClassName=msg.activity;
            } else {
                String keyCustomType="customType";
                if (extra.containsKey(keyCustomType)&&customTypeIndexes.containsKey(extra.get(keyCustomType))) {
                    uCustomType=customTypeIndexes.get(extra.get(keyCustomType));
                }
            }

            // The title comes from the message title if it is non-empty, else from the extra
            // "title", else "".
            String title=(null!=msg.title&&!msg.title.equals(""))?msg.title:(extra.get("title")==null?"":extra.get("title"));
            // The ticker comes from the message ticker, else from custom, else "". If it is still
            // empty, the extra "context" is used, which may be null; showTextNotification turns
            // null into "".
            String tickerText=(null!=msg.ticker&&!msg.ticker.equals(""))?msg.ticker:(msg.custom==null?"":msg.custom);
            String context1 = extra.get("context");
            if (TextUtils.isEmpty(tickerText)) {
                tickerText = context1;
            }
            // Example: a message shown 3 hours ago gives about 10,800,000 ms, which is within the
            // 86,400,000 ms window, so this message is skipped unless force is something other
            // than "0". A missing key reads as 0, so the first message always passes.
            long timeDiffer = System.currentTimeMillis() - AppPreferences.getLong(context, "new_umeng_push_msg_show_date") ;
            // A missing force extra counts as "0", meaning not forced.
            String force = extra.get("force") == null ? "0" : extra.get("force");

            // 发送通知的时间周期为1天
            if (timeDiffer <=  1000 * 60 * 60 * 24 && force.equals("0") ) {
                return;
            }

            // Action 0 marks this as the dismiss intent. The opening service records an ignore
            // event for it and opens nothing.
            Intent intent = new Intent(context,
                    MyOpenNotificationService.class);
            intent.putExtra("uCustomType", uCustomType);
            intent.putExtra("uActionType", 0);
            intent.putExtra("uMessage", message);

            // Lowercased, so "IMG" and "Img" also pick the image layout.
            String templateType=(extra.get("templateType") == null ? "" : extra
                    .get("templateType").toLowerCase());
            switch(uCustomType){
                case 1://弹出素材中心某类素材如音乐、特效等。。
                {
                    // The four branches differ only in the id and in the target extra they add.
                    // Each click intent carries the full message JSON, so the opening service can
                    // rebuild the UMessage.
                    notificationId = 1001;
                    Intent intentClick = new Intent(context,
                            MyOpenNotificationService.class);
                    intentClick.putExtra("uCustomType", uCustomType);
                    intentClick.putExtra("uActionType", 1);
                    intentClick.putExtra("uMessage", message);
                    // customImg, when non-empty, overrides the message's own image URL before the
                    // download.
                    if (templateType.equals("img")) {
                        String pushImg = extra.get("customImg");
                        if (!TextUtils.isEmpty(pushImg)) {
                            msg.img = pushImg;
                        }
                        showImageNotification(intentClick, intent, title,
                                tickerText, extra.get("customContent"), msg);
                    } else {
                        showTextNotification(intentClick, intent,
                                title, tickerText);
                    }
                }
                    break;
                case 2://弹出网页
                {
                    // The URL found in the message body is preferred. The extra "url" is only used
                    // when the custom type came from customType "url".
                    String url=(null==urlUmengPush?extra.get("url"):urlUmengPush);
                    // This is the only branch with a different id, so a web notification does not
                    // replace one from the other branches.
                    notificationId = 1002;
                    Intent intentClick = new Intent(context,
                            MyOpenNotificationService.class);
                    intentClick.putExtra("uCustomType", uCustomType);
                    intentClick.putExtra("uActionType", 1);
                    intentClick.putExtra("uMessage", message);
                    intentClick.putExtra("browserUrl", url);
                    if (templateType.equals("img")) {
                        String pushImg = extra.get("customImg");
                        if (!TextUtils.isEmpty(pushImg)) {
                            msg.img = pushImg;
                        }
                        showImageNotification(intentClick, intent, title,
                                tickerText, extra.get("customContent"), msg);
                    } else {
                        showTextNotification(intentClick, intent,
                                title, tickerText);
                    }
                }
                    break;
                case 3://打开Activity
                {
                    // As with the URL branch, the message's activity is preferred over the extra
                    // "activity".
                    String activity=(null==activityClassName?extra.get("activity"):activityClassName);
                    notificationId = 1001;
                    Intent intentClick = new Intent(context,
                            MyOpenNotificationService.class);
                    intentClick.putExtra("uCustomType", uCustomType);
                    intentClick.putExtra("uActionType", 1);
                    intentClick.putExtra("uMessage", message);
                    intentClick.putExtra("activity", activity);
                    if (templateType.equals("img")) {
                        String pushImg = extra.get("customImg");
                        if (!TextUtils.isEmpty(pushImg)) {
                            msg.img = pushImg;
                        }
                        showImageNotification(intentClick, intent, title,
                                tickerText, extra.get("customContent"), msg);
                    } else {
                        showTextNotification(intentClick, intent,
                                title, tickerText);
                    }
                }
                    break;
                default:
                {
                    notificationId = 1001;
                    Intent intentClick = new Intent(context,
                            MyOpenNotificationService.class);
                    intentClick.putExtra("uCustomType", uCustomType);
                    intentClick.putExtra("uActionType", 1);
                    intentClick.putExtra("uMessage", message);
                    if (templateType.equals("img")) {
                        String pushImg = extra.get("customImg");
                        if (!TextUtils.isEmpty(pushImg)) {
                            msg.img = pushImg;
                        }
                        showImageNotification(intentClick, intent, title,
                                tickerText, extra.get("customContent"), msg);
                    } else {
                        showTextNotification(intentClick, intent,
                                title, tickerText);
                    }
                }
            }
            MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_SUCCESS_NOTIFICATION");
            MobclickAgent.onEvent(context, "NEWPUSH_UMENG_MSG_SHOW");
            // The daily window restarts here. On the image path the notification is posted later,
            // after the download, so this time marks dispatch, not display.
            AppPreferences.putLong(context, "new_umeng_push_msg_show_date", System.currentTimeMillis());
        } catch (Exception e) {
            // Any failure, such as a null or malformed body, is only logged. The show time is then
            // not updated, so the next message is not throttled by this one.
            Logger.error(className,e.getMessage());
        }
    }

    @SuppressWarnings("deprecation")
    public void showTextNotification(Intent intent,
                                     Intent deleteintent, String strContentTitle, String strContentText) {
        // Null text becomes "", so the layout never gets a null string.
        if (strContentText == null) {
            strContentText = "";
        }
        long nowTime = System.currentTimeMillis();

        Context appContext = getApplicationContext();
        // 创建一个Intent，用在这个通知的点击事件上
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 for clicks and 1 for dismissals, both with FLAG_UPDATE_CURRENT. Android
        // matches pending intents without comparing extras, so a new notification's extras replace
        // those held by an earlier one for the same service.
        PendingIntent contentIntent = PendingIntent.getService(appContext, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        deleteintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent deleteIntent = PendingIntent.getService(appContext, 1,
                deleteintent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteView = new RemoteViews(
                appContext.getPackageName(),
                R.layout.layout_push_notify_view);

        remoteView.setTextViewText(R.id.tv_push_notify_title, strContentTitle);
        remoteView.setTextViewText(R.id.tv_push_notify_content,
                strContentText);

        // Only hours and minutes of the local time are shown, such as "14:05".
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String time = df.format(Calendar.getInstance().getTime());
        remoteView.setTextViewText(R.id.tv_push_notify_time, time
                + "");

        // Built without a channel id, unlike the image path, which passes "Push channel" to its
        // builder.
        Notification notify1 = new Notification();
        notify1.contentView = remoteView;
        notify1.tickerText = strContentTitle;
        notify1.icon = R.mipmap.ic_launcher;
        notify1.contentIntent = contentIntent;

        notify1.deleteIntent = deleteIntent;
        // Auto-cancel removes the notification once it is tapped.
        notify1.flags |= Notification.FLAG_AUTO_CANCEL;

        Calendar c = Calendar.getInstance();
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        boolean isShowNotify = true;
        // Hours 9 through 20 count as daytime. For example, at 21:30 nowHour is 21, so the
        // notification is still posted but silently.
        if (nowHour < 9 || nowHour > 20) {
            isShowNotify = false;
        }
        // 相邻两次消息小于最小时间间隔则设置不弹出通知制
        if (isShowNotify == true) {
            // Notifications less than 1000 ms apart stay silent. Example: two messages 400 ms
            // apart give sound only to the first. lastNotifyTime moves only when sound is granted.
            if (nowTime - lastNotifyTime > 1000) {
                lastNotifyTime = nowTime;
                // 设置电话默认提示音
                notify1.defaults |= Notification.DEFAULT_SOUND;
                notify1.defaults |= Notification.DEFAULT_LIGHTS;
            }
        }
        // 获得通知管理器
        NotificationManager manager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // 发出已经定义的通知 设置ID或Nofication
        manager.notify(notificationId, notify1);

    }

    /**
     * 显示图片通知栏
     */
    public void showImageNotification(Intent intent,
                                      Intent deleteintent, String strContentTitle, String strContentText,
                                      String custom_msg, UMessage msg) {

        // The image notification is always built after the download attempt; the download happens
        // on a background thread.
        loadPushImage(this, intent, deleteintent, strContentTitle,
                strContentText, custom_msg, msg);
    }

    /**
     * 下载push图片
     */
    public void loadPushImage(final Context context, final Intent intent,
                              final Intent deleteintent, final String strContentTitle,
                              final String strContentText, final String custom_msg,
                              final UMessage msg) {
        try {
            // Both outcomes build the notification. A failure passes null, so the layout shows the
            // launcher icon instead.
            ReportCallback callback = new ReportCallback() {

                @Override
                public void onSuccess(Object obj) {
                    Logger.info("PushImg" , "getPushImgData onSuccess =" + obj);
                    buildImageNotification(context, intent, deleteintent,
                            strContentTitle, strContentText, custom_msg, msg,
                            (Bitmap) obj);

                }

                @Override
                public void onFailed(String reason) {
                    Logger.info("PushImg" , "getPushImgData onFailed =" + reason);
                    buildImageNotification(context, intent, deleteintent,
                            strContentTitle, strContentText, custom_msg, msg, null);
                }
            };

            // This returns at once. The callback, and so buildImageNotification, runs on the
            // download thread.
            downloadBitmap(msg.img, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建图片通知栏
     */
    @SuppressLint("NewApi")
    public void buildImageNotification(Context context, Intent intent,
                                       Intent deleteintent, String strContentTitle, String strContentText,
                                       String custom_msg, UMessage msg, Bitmap bitmap) {

        // Fills the image layout with title, time, message, custom text and picture, then posts it
        // with the current notificationId. Null message or custom text becomes "".
        long nowTime = System.currentTimeMillis();
        // 获取远程试图
        RemoteViews remoteView = new RemoteViews(MyPushIntentService.this.getPackageName(), R.layout.notification_img_view);
        remoteView.setTextViewText(R.id.notification_title, strContentTitle);
        // 获取时间
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String time = df.format(Calendar.getInstance().getTime());
        remoteView.setTextViewText(R.id.notification_time, time + "");
        remoteView.setTextViewText(R.id.notification_msg,
                strContentText == null ? "" : strContentText);
        remoteView
                .setTextViewText(R.id.notification_custom_msg, custom_msg == null ? "" : custom_msg);
        remoteView.setImageViewResource(R.id.notification_large_icon,
                R.mipmap.ic_launcher);
        // A null bitmap comes from a failed download or an undecodable image, and the launcher
        // icon takes its place.
        if (bitmap == null) {
            remoteView.setImageViewResource(R.id.notification_img,
                    R.mipmap.ic_launcher);
        } else {
            remoteView.setImageViewBitmap(R.id.notification_img, bitmap);
        }

        // 获取pendingIntent
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The same fixed request codes 0 and 1 are used as in the text path, so both paths share
        // their pending intents.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        deleteintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent deletePendingIntent = PendingIntent.getService(context,
                1, deleteintent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Must equal the id created in onStartCommand. On Android 8 and later, a notification on a
        // channel that does not exist is not shown.
        String channelId = "Push channel";

        Notification notification = new NotificationCompat.Builder(this,channelId).build();
        notification.contentView = remoteView;
        notification.icon = R.mipmap.ic_launcher;
        notification.tickerText = strContentTitle;
        // 点击通知后的动作，将上述动作设置到这里
        notification.contentIntent = pendingIntent;

        notification.deleteIntent = deletePendingIntent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        try {
            // On API 17 and above, the same layout is also used for the expanded view, so the
            // image shows when the notification is pulled open.
            if (Build.VERSION.SDK_INT > 16) {
                notification.bigContentView = remoteView;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT <= 10) {
            notification.contentView = remoteView;
        }

        Calendar c = Calendar.getInstance();
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        boolean isShowNotify = true;
        // The same daytime and 1-second sound rules as showTextNotification apply, and they share
        // the same lastNotifyTime.
        if (nowHour < 9 || nowHour > 20) {
            isShowNotify = false;
        }
        // 相邻两次消息小于最小时间间隔则设置不弹出通知制
        if (isShowNotify == true) {
            if (nowTime - lastNotifyTime > 1000) {
                lastNotifyTime = nowTime;
                // 设置电话默认提示音
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            }
        }

        // 发送该通知

        // 获得通知管理器
        NotificationManager manager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // 发出已经定义的通知 设置ID或Nofication
        manager.notify(notificationId, notification);
    }

    /**
     * Fetches an image on a new thread and calls exactly one callback method: onSuccess once an
     * HTTP 200 body has been decoded, otherwise onFailed(null).
     */
    private void downloadBitmap(final String url, final ReportCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // A null URL or one not starting with "http" skips the request and ends in
                    // onFailed.
                    if (url != null && url.startsWith("http")) {
                        URL _url = new URL(url);
                        conn = (HttpURLConnection) _url.openConnection();
                        // Only the connect timeout is set here, at 10 seconds.
                        conn.setConnectTimeout(10 * 1000);
                        conn.setRequestMethod("GET");
                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream inStream = conn.getInputStream();
                            // decodeStream returns null for data it cannot decode, and onSuccess
                            // then passes that null on.
                            Bitmap bitmap = BitmapFactory.decodeStream(inStream);
                            inStream.close();
                            if (callback != null) {
                                callback.onSuccess(bitmap);
                                // The return skips the onFailed call below. The finally block
                                // still disconnects.
                                return;
                            }
                        }

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                // Reached for a non-200 response, a skipped URL or any exception.
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        }).start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // NotificationChannel exists only on API 26 and above. The channel is created on every
        // start command before the base class dispatches the message.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "Push channel";
            String channelName = "Push channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(channelId, channelName, importance);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        // IMPORTANCE_HIGH lets the image notifications appear as heads-up alerts. Calling this
        // again with the same id does not add a second channel.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }


    @Override
    public void onDestroy() {
        Logger.debug(className,"onDestroy()");
        super.onDestroy();
    }

}
