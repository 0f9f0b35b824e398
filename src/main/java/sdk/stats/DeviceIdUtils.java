/*
 * Creates, stores and looks up a per-install device id for the statistics code. createDeviceUuid
 * builds a four-letter date code from CodeTables plus a random UUID and passes it to saveUuid.
 * saveUuid writes the id to the MMKV store at once and to a text file on external storage on a
 * pooled thread. getDeviceUuid reads MMKV first and the file second, copies a file hit back into
 * MMKV, and rewrites the file when only MMKV holds the id. Keys and file names carry the server
 * version, with an unversioned MMKV key read as a fallback.
 */
package sdk.stats;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.enjoystatisticssdk.network.CommonData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public abstract class DeviceIdUtils {

    /**
     * 手动生成设备id
     */
    public static String createDeviceUuid(Context context) {

        // Today's date in yyyy-MM-dd form; the dashes are stripped below to give an
        // eight-character yyyyMMdd string.
        String nowDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));

        StringBuilder uuid = new StringBuilder();

        String nowDateStr = nowDate;
        if (nowDate == null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date date = new Date();
            String formatDateStr = format.format(date);
            nowDateStr = formatDateStr;
        } else {
            nowDateStr = nowDate.replace("-", "");
        }

        // Positions 2 and 3 are the last two year digits, 0 to 9 each, which index the ten entries
        // of firstCodes.
        int thirdSelect = Integer.valueOf(nowDateStr.substring(2, 3));
        int forthSelect = Integer.valueOf(nowDateStr.substring(3, 4));
        // Month and day become zero-based: month 12 gives index 11, the last of twelve
        // secondCodes, and day 31 gives index 30, the last of thirty-one thirdCodes.
        int fifthAndSixth = Integer.valueOf(nowDateStr.substring(4, 6)) - 1;
        int seventhAndEighth = Integer.valueOf(nowDateStr.substring(6, 8)) - 1;

        // 生成时间规则编码
        uuid.append(new StringBuffer("")
                // 年份后两位数字分别对应第一组编码。
                .append(CodeTables.firstCodes[thirdSelect])
                .append(CodeTables.firstCodes[forthSelect])
                // 第五和第六位对应第三个位置的一组编码,编码是每两位对应的。
                .append(CodeTables.secondCodes[fifthAndSixth])
                // 第七和第八位对应第四个位置的一组编码，编码是每两位对应的。
                .append(CodeTables.thirdCodes[seventhAndEighth])
                .toString());

        // The id is four date letters, an underscore and the 32 hex digits of a random UUID
        // without dashes, 37 characters in all.
        String deviceId = uuid.append("_").append(UUID.randomUUID().toString().replace("-", "")).toString();

        // 触发事件保存设备用参数
        saveUuid(context, deviceId);
        CommonData.getInstance().setDeviceUuid(deviceId);

        // With no MMKV store the is_create_uuid flag is not written, but the id is still returned.
        if (StatsStorage.kvStore != null) {
            StatsStorage.kvStore.encode("is_create_uuid", true);
        }

        return deviceId;
    }

    /**
     * Returns the whole file decoded as UTF-8, or an empty string when the file is missing or any
     * read fails.
     */
    public static String readFile(String storagePath, String fileName) {

        try {
            File file = new File(storagePath + File.separator + fileName);
            if (Logger.debugEnabled) {
                Logger.logDebug("file path:" + file.getPath());
            }

            if (!file.exists()) {
                return "";
            }

            FileInputStream inStream = new FileInputStream(file);
            // available() on a freshly opened local file gives its full length, so one read fills
            // the buffer.
            byte[] buffer = new byte[inStream.available()];
            inStream.read(buffer);
            inStream.close();
            return new String(buffer, "UTF-8");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * A null context counts as no permission; on API 29 and later this returns true without asking
     * the system.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            // afterQ 默认返回true 有权限
            return true;
        }
        int result = context.checkCallingOrSelfPermission(permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Replaces any previous contents of filePath/fileName under getStorageDir, returning true only
     * if the permission check, file creation and write all succeed.
     */
    public static boolean writeFile(Context context, String content, String filePath, String fileName) {

        // 有权限
        if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }

        File targetDir = new File(getStorageDir(context) + File.separator + filePath);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        // 目录文件都已经创建好

        File targetFile = new File(targetDir.getAbsolutePath() + File.separator + fileName);

        if (!targetFile.exists()) {
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 没能创建成功
        if (!targetFile.exists()) {
            return false;
        }

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(targetFile), "utf-8");
            outputStreamWriter.write(content);
            outputStreamWriter.flush();
            outputStreamWriter.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * On API 29 and later prefers the app's own external files directory; if that is null, or on
     * older APIs, uses the shared external storage root.
     */
    public static String getStorageDir(Context context) {
        String dir = "";
        if (Build.VERSION.SDK_INT >= 29) {
            File deviceIdFileDir = context.getExternalFilesDir(null);
            if (deviceIdFileDir != null) {
                dir = deviceIdFileDir.getAbsolutePath();
            }
        }
        if (TextUtils.isEmpty(dir)) {
            File externalDir = Environment.getExternalStorageDirectory();
            dir = externalDir.getAbsolutePath();
        }
        return dir;
    }

    /**
     * 保存设备id
     */
    public static String saveUuid(Context context, String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return "";
        }

        String version = String.valueOf(EnjoyStaInternal.getInstance().getServerVersion());
        // 保存本地,保存至MMKV
        StatsStorage.saveDeviceUuid(version, uuid);

        TaskExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 保存至sdcard
                String packageName = CommonData.getInstance().getPackageName();
                // Path .videoshowsta/<package>/<version>_data_id.txt, the same one getDeviceUuid
                // reads back.
                writeFile(context, uuid, ".videoshowsta/" + packageName, version + "_data_id.txt");
            }
        });

        return uuid;
    }

    /**
     * 获取设备id
     * 保存的时候,MMKV和sdcard 同时保存
     * 加载的时候,优先级 取值 1.MMKV中  2.sdcard中
     */
    public static String getDeviceUuid(Context context) {
        String deviceId = "";

        String version = String.valueOf(EnjoyStaInternal.getInstance().getServerVersion());

        // 从MMKV中获取
        if (StatsStorage.kvStore != null) {
            deviceId = StatsStorage.kvStore.decodeString("device_uuid_" + version, "");
        }

        // 不带版本号保存的id,备用
        if (TextUtils.isEmpty(deviceId) && StatsStorage.kvStore != null) {
            deviceId = StatsStorage.kvStore.decodeString("device_uuid", "");
        }

        // 获取不到uuid, 查找外部sdcard
        if (TextUtils.isEmpty(deviceId)) {
            String packageName = CommonData.getInstance().getPackageName();
            String filePath = ".videoshowsta/" + packageName + "/" + version + "_data_id.txt";
            // On API 29 and later the app-specific directory is tried before the shared root,
            // matching the two places getStorageDir may use.
            if (hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (Build.VERSION.SDK_INT >= 29) {
                    File deviceIdFileDir = context.getExternalFilesDir(null);
                    if (deviceIdFileDir != null) {
                        deviceId = readFile(deviceIdFileDir.getAbsolutePath(), filePath);
                    }
                }
                if (TextUtils.isEmpty(deviceId)) {
                    File externalDir = Environment.getExternalStorageDirectory();
                    deviceId = readFile(externalDir.getAbsolutePath(), filePath);
                }
            }
            // A file hit is copied into MMKV under the versioned key, so later lookups stop at the
            // first check.
            if (!TextUtils.isEmpty(deviceId)) {
                // 保存至已存储库
                StatsStorage.saveDeviceUuid(version, deviceId);
            }

        } else {
            // 本地已有id时,检查sdcard中是否已保存,没有则补存
            boolean canSave = true;
            if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                canSave = false;
            } else {
                String version1 = String.valueOf(EnjoyStaInternal.getInstance().getServerVersion());
                String packageName = CommonData.getInstance().getPackageName();
                File targetFile = new File(getStorageDir(context) + File.separator + ".videoshowsta/" + packageName + "/" + version1 + "_data_id.txt");

                if (targetFile.exists()) {
                    canSave = true;
                } else {
                    canSave = false;
                }
            }
            // canSave is false when write permission is missing or the file is absent; saveUuid
            // then rewrites MMKV and schedules the file write again.
            if (!canSave) {
                saveUuid(context, deviceId);
            }

        }

        return deviceId;
    }
}
