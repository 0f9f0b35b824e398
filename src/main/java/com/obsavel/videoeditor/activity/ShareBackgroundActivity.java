/*
 * Takes an exported video's path and a numeric share channel from its launch intent. dispatchShare
 * turns them into an ACTION_SEND intent, or a Messenger share, and starts the target app. Most
 * channels take the target from a ResolveInfo extra, some use a fixed component, and channels 6
 * and 7 can register the file in MediaStore first. The activity stays behind the target app; when
 * the user comes back, onRestart passes the same path, channel and project data to
 * ShareResultActivity and finishes. Sharing starts from onCreate, so the fields must be filled
 * from the extras before dispatchShare runs.
 */
package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.ExportState;
import app.common.Logger;
import app.common.ToastUtil;

import java.io.File;

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;

/**
 * 分享背景页在用户选择分享之后用来弹出第三方分享的页面
 */
public class ShareBackgroundActivity extends BaseActivity {
    //文件路径
    private String path;
    //分享渠道
    private int shareChannel;
    //上下文
    private Context context;
    //导出的视频数据，返回结果页时传递
    private MediaDatabase mediaDatabase;
    /**
     * Stays -1 when the launch intent has no "exporttype" string extra; otherwise it holds that
     * string parsed as an int.
     */
    private int exportType = -1;
    /**
     * Never null after onCreate: a missing "editorType" extra becomes the empty string, so
     * onRestart can pass it on as it is.
     */
    private String editorType = "";

    /**
     * Looks up the MediaStore video row whose DATA column matches str and returns that row's
     * content URI as a string, or null when nothing matches. Channels 6 and 7 use it when
     * inserting a new row returns null. For example, a row with _ID 42 gives the external video
     * content URI followed by "/42".
     */
    public static String findVideoUri(Context context, String str) {
        String videoUriStr = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            Uri video_content_uri = MediaStore.Video.Media.getContentUri("external");
            String[] videoColumns = new String[]{MediaStore.Video.Media._ID};
            // str is bound as the whole LIKE pattern with no wildcards added, so it matches a row
            // whose DATA is the path itself; only the first matching row is read.
            Cursor cursor = resolver.query(video_content_uri, videoColumns,
                    MediaStore.Video.Media.DATA + " LIKE ?", new String[]{str}, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(videoColumns[0]);
            Logger.debug("dbg", "columnIndex=" + columnIndex);
            int count = cursor.getCount();
            // With no match the cursor is closed and null is returned without a toast; the callers
            // show their own error.
            if (count == 0) {
                cursor.close();
                return null;
            } else {
                long video_id = cursor.getLong(columnIndex);
                cursor.close();
                // An id of -1 leaves videoUriStr null, so the caller treats the path as not found.
                if (video_id != -1) {
                    videoUriStr = video_content_uri.toString() + "/" + video_id;
                }
            }
            Logger.info("dbg", "videoUriStr=" + videoUriStr);
        } catch (Exception e) {
            // Any exception during the lookup shows the share-error toast and falls through to
            // return videoUriStr, which is still null unless the URI had already been built.
            ToastUtil.showMessage(context.getResources().getString(R.string.share_info_error), -1, 1);
        }
        return videoUriStr;
    }

    /**
     * 控制第三方分享的实现
     */
    private void dispatchShare() {
        // Channel 15 launches nothing and finishes at once, so onRestart never runs and no result
        // page opens.
        if (shareChannel == 15) {
            //不弹出任何分享的页面，直接退出
            finish();
        } else if (shareChannel == 2) {
            //微信分享
            Intent intent = new Intent();
            // The target is a fixed package and activity name rather than the ResolveInfo extra
            // that other channels read.
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

            intent.setComponent(comp);
            intent.setAction("android.intent.action.SEND");
            intent.setType("video/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //files是系统类，根据路径得到文件
            File f = new File(path);
            // Channels 2, 3 and 4 start the share only when path names an existing regular file;
            // otherwise nothing is launched and the activity stays open.
            if (f.exists() && f.isFile()) {
                intent.setType("video/*");
                Uri u = Uri.fromFile(f);
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    u = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
                }
                intent.putExtra(Intent.EXTRA_STREAM, u);
                startActivity(intent);
            }
        } else if (shareChannel == 3) {
            //ResolveInfo表示当前安装在手机里面的能匹配Intent的相关信息
            ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
            ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
            ComponentName localComponentName = new ComponentName(localActivityInfo.applicationInfo.packageName, localActivityInfo.name);
            Intent localIntent = new Intent("android.intent.action.SEND");
            localIntent.setType("video/*");
            localIntent.setComponent(localComponentName);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //files是系统类，根据路径得到文件
            File f = new File(path);
            if (f.exists() && f.isFile()) {
                localIntent.setType("video/*");
                Uri u = Uri.fromFile(f);
                if (Build.VERSION.SDK_INT >= 24) {
                    localIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    u = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
                }
                localIntent.putExtra(Intent.EXTRA_STREAM, u);
                startActivity(localIntent);
            }
        } else if (shareChannel == 4) {
            ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");

            Intent intent = new Intent();
            ComponentName comp = new ComponentName(localResolveInfo.activityInfo.applicationInfo.packageName, localResolveInfo.activityInfo.name);
            intent.setComponent(comp);
            intent.setAction("android.intent.action.SEND");
            intent.setType("video/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //files是系统类，根据路径得到文件
            File f = new File(path);
            if (f.exists() && f.isFile()) {
                intent.setType("video/*");
                Uri u = Uri.fromFile(f);
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    u = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
                }
                intent.putExtra(Intent.EXTRA_STREAM, u);
                startActivity(intent);
            }
        } else if (shareChannel == 5) {
            // Unlike channels 2 to 4, this branch does not check that the file exists, and it adds
            // fixed title, subject and hashtag text extras.
            ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
            Intent intent = new Intent(Intent.ACTION_SEND);
            File f = new File(path);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                // setFlags replaces every flag on the intent, so it must run before addFlags adds
                // FLAG_ACTIVITY_NEW_TASK further down.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
            } else {
                uri = Uri.fromFile(f);
            }

            ComponentName componentName = new ComponentName(localResolveInfo.activityInfo.applicationInfo.packageName, localResolveInfo.activityInfo.name);
            intent.setType("video/*");
            intent.setComponent(componentName);
            intent.putExtra("android.intent.extra.TITLE", "Title");
            intent.putExtra("android.intent.extra.SUBJECT", "Subject");
            intent.putExtra("android.intent.extra.TEXT", "#MovieMaker made with @sample_studio");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (shareChannel == 6) {
            //生成一个ContentValues对象
            ContentValues values = new ContentValues(4);
            //获取当前时间，单位：秒
            long current = System.currentTimeMillis() / 1000;
            //这种好像是公用的键，保存时间
            values.put(MediaStore.Video.Media.DATE_ADDED, current);
            //保存视频文件的类型，mp4类型
            values.put("mime_type", "video/mp4");
            // Channel 6 shares a MediaStore content URI, not a FileProvider one, on every API
            // level; the new row holds the time added in seconds, the MIME type and the absolute
            // path.
            Logger.info("dbg", "share path = " + path);
            //保存路径
            values.put(MediaStore.Video.Media.DATA, path);
            //向MediaStore注册分享的文件信息
            Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            // insert can return null; the existing row for the same path is then looked up, and if
            // that fails too a toast is shown and the method returns without launching anything or
            // finishing.
            if (uri == null) {
                //注册失败时查询已有的记录
                String uriStr = findVideoUri(context, path);
                if (uriStr != null) {
                    uri = Uri.parse(uriStr);
                } else {
                    ToastUtil.showMessage(context.getResources().getString(R.string.share_info_error), -1, 1);
                    return;
                }
            }

            // The ResolveInfo is read only after the URI is settled, so a failed registration
            // returns before the extra is used.
            ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
            ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
            ComponentName localComponentName = new ComponentName(localActivityInfo.applicationInfo.packageName, localActivityInfo.name);
            Intent localIntent = new Intent("android.intent.action.SEND");
            localIntent.setType("video/*");
            localIntent.setComponent(localComponentName);
            localIntent.putExtra("android.intent.extra.TITLE", "Title");
            localIntent.putExtra("android.intent.extra.SUBJECT", "Created by MovieMaker:https://apps.example/details?id=com.example.moviemaker");
            localIntent.putExtra("android.intent.extra.TEXT", "#MovieMaker made with @sample_studio");
            localIntent.putExtra(Intent.EXTRA_STREAM, uri);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(localIntent);
        } else if (shareChannel == 8) {
            //LINE分享
            Intent intent = new Intent(Intent.ACTION_SEND);
            File f = new File(path);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
            } else {
                uri = Uri.fromFile(f);
            }

            // Channels 8 and 9 target a fixed package and activity, so the caller does not need to
            // pass "paramResolveInfo" for them.
            ComponentName componentName = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
            intent.setType("video/*");
            intent.setComponent(componentName);
            intent.putExtra("android.intent.extra.TITLE", "Title");
            intent.putExtra("android.intent.extra.SUBJECT", "Subject");
            intent.putExtra("android.intent.extra.TEXT", "#MovieMaker made with @sample_studio");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (shareChannel == 9) {
            //whatsapp分享
            Intent intent = new Intent(Intent.ACTION_SEND);
            File f = new File(path);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
            } else {
                uri = Uri.fromFile(f);
            }

            ComponentName componentName = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
            intent.setType("video/*");
            intent.setComponent(componentName);
            intent.putExtra("android.intent.extra.TITLE", "Title");
            intent.putExtra("android.intent.extra.SUBJECT", "Subject");
            intent.putExtra("android.intent.extra.TEXT", "#MovieMaker made with @sample_studio");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (shareChannel == 10) {
            File f = new File(path);
            Uri uri = Uri.fromFile(f);

            // Channel 10 names no component, so the system picks, or asks the user for, an app
            // that handles a video send; the file name goes in a "subject" extra and a localized
            // message in "body".
            Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
            intent.putExtra("subject", f.getName());
            intent.setType("video/*");
            intent.putExtra("body", context.getResources().getString(
                    R.string.send_to_friend_sms));
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri); // 添加附件
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (shareChannel == 11) {
            ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
            File f = new File(path);
            Uri uri = Uri.fromFile(f);

            ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
            ComponentName localComponentName = new ComponentName(
                    localActivityInfo.applicationInfo.packageName,
                    localActivityInfo.name);
            Intent localIntent = new Intent("android.intent.action.SEND");
            localIntent.setType("video/*");
            localIntent.setComponent(localComponentName);
            localIntent.putExtra("android.intent.extra.TEXT", "#MovieMaker made with @sample_studio");
            if (Build.VERSION.SDK_INT >= 24) {
                localIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
            }
            localIntent.putExtra(Intent.EXTRA_STREAM, uri);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(localIntent);
        } else if (shareChannel == 14) {
            File f = new File(path);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                // Channel 14 passes the URI to the Messenger share helper with request code 1 and
                // a fixed JSON metadata string instead of building an intent.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
            } else {
                uri = Uri.fromFile(f);
            }
            ShareToMessengerParams shareToMessengerParams =
                    ShareToMessengerParams.newBuilder(uri, "video/mp4")
                            .setMetaData("{ \"video\" : \"video\" }")
                            .build();

            MessengerUtils.shareToMessenger(
                    this,
                    1,
                    shareToMessengerParams);
        } else if (shareChannel == 13) {
            // Channel 13 builds the same send with no component as channel 10, but without the
            // smsto: data URI.
            File f = new File(path);
            Uri uri = Uri.fromFile(f);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra("subject", f.getName());
            intent.setType("video/*");
            intent.putExtra("body", context.getResources().getString(
                    R.string.send_to_friend_sms));
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri); // 添加附件
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (shareChannel == 7) {
            ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
            File f = new File(path);
            Uri uri = Uri.fromFile(f);

            // Channel 7 splits on the chosen package: any package other than the one named here
            // gets a plain FileProvider share, and that package goes through MediaStore
            // registration like channel 6. This check reads activityInfo.packageName, while the
            // other branches build components from applicationInfo.packageName.
            if (!localResolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                Logger.debug("shareDefault", "packageName" + localResolveInfo.activityInfo.packageName + "name" + localResolveInfo.activityInfo.name);
                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setType("video/*");
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_TEXT, "#MovieMaker made with @sample_studio");
                intent.setComponent(new ComponentName(localResolveInfo.activityInfo.packageName, localResolveInfo.activityInfo.name));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                //生成一个ContentValues对象
                ContentValues values = new ContentValues(4);
                //获取当前时间，单位：秒
                long current = System.currentTimeMillis() / 1000;
                //这种好像是公用的键，保存时间
                values.put(MediaStore.Video.Media.DATE_ADDED, current);
                //保存视频文件的类型，mp4类型
                values.put("mime_type", "video/mp4");
                Logger.info("dbg", "share path = " + path);
                //保存路径
                values.put(MediaStore.Video.Media.DATA, path);
                //向MediaStore注册分享的文件信息
                uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                // Same fallback as channel 6: look up the existing row by path, or show the error
                // toast and launch nothing.
                if (uri == null) {
                    //注册失败时查询已有的记录
                    String uriStr = findVideoUri(context, path);
                    if (uriStr != null) {
                        uri = Uri.parse(uriStr);
                    } else {
                        ToastUtil.showMessage(context.getResources().getString(R.string.share_info_error), -1, 1);
                        return;
                    }
                }

                ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
                ComponentName localComponentName = new ComponentName(localActivityInfo.applicationInfo.packageName, localActivityInfo.name);
                Intent localIntent = new Intent("android.intent.action.SEND");
                localIntent.setType("video/*");
                localIntent.setComponent(localComponentName);
                localIntent.putExtra("android.intent.extra.TITLE", "Title");
                localIntent.putExtra("android.intent.extra.SUBJECT", "Subject");
                localIntent.putExtra("android.intent.extra.TEXT", "#MovieMaker made with @sample_studio");
                // From API 24 the MediaStore URI from above is replaced by a FileProvider URI, so
                // on those devices the registration only adds the index row and is not what gets
                // shared.
                if (Build.VERSION.SDK_INT >= 24) {
                    localIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
                }
                localIntent.putExtra(Intent.EXTRA_STREAM, uri);
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(localIntent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras must be read before dispatchShare, which relies on path, shareChannel and
        // context. shareChannel defaults to 1, which no branch handles, so a missing extra
        // launches nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_messenager_background);
        context = this;
        //获取分享渠道
        shareChannel = getIntent().getIntExtra("shareChannel", 1);
        //获取路径
        path = getIntent().getStringExtra("path");
        //获得mediaDatabase
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("date");
        // "exporttype" arrives as a string and is parsed to an int here, while onRestart passes it
        // on as an int extra.
        String exportTypeStr = getIntent().getStringExtra("exporttype");
        if (exportTypeStr != null) {
            exportType = Integer.valueOf(exportTypeStr);
        }
        editorType = getIntent().getStringExtra("editorType");
        if (editorType == null) {
            editorType = "";
        }

        // Sharing starts straight from onCreate; the target app comes to the front and this
        // activity stops behind it, which is what later triggers onRestart.
        dispatchShare();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user returns from the share target. It opens the result page with the same
        // path, channel, editor type and project data, flagged as coming from export and not from
        // trim or compress, then finishes this activity.
        Intent intent = new Intent();
        //进入shareresultActivity
        intent.setClass(ShareBackgroundActivity.this, ShareResultActivity.class);
        intent.putExtra("shareChannel", shareChannel);
        intent.putExtra("export2share", true);
        intent.putExtra("path", path);
        intent.putExtra("trimOrCompress", false);
        intent.putExtra("exporttype", exportType);
        intent.putExtra("editorType", editorType);
        //将mediaDatabase放在intent传递过去
        intent.putExtra("date", mediaDatabase);
        startActivity(intent);
        finish();
        // Clears the shared export output path after the hand-off, so it no longer points at this
        // video.
        ExportState.outputPath = null;
    }
}
