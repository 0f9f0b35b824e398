/*
 * Holds the shared MMKV store and reads or writes statistics data in it. Each method checks
 * kvStore first; while it is null, nothing is written and loadEvents returns an empty list.
 */
package sdk.stats;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class StatsStorage {

    public static String pendingData = "";

    public static List<EnjoyStaInternal.EventData> loadEvents() {

        // 没有任何初始化的痕迹,直接返回空列表
        if (kvStore == null) {
            return new ArrayList<>();
        }

        List<EnjoyStaInternal.EventData> result = new LinkedList<>();

        // Events are stored under event_datas as one JSON array string; each element becomes an
        // EventData through the shared Gson.
        String jsonString = kvStore.decodeString("event_datas", "");

        Gson gson = JsonUtils.gson;

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JsonParser parser = new JsonParser();
                JsonArray jsonArray = parser.parse(jsonString).getAsJsonArray();
                for (JsonElement jsonElement : jsonArray) {
                    //把json字符串转换为EventData
                    EnjoyStaInternal.EventData uploadItem = gson.fromJson(jsonElement, EnjoyStaInternal.EventData.class);
                    result.add(uploadItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 保存设备的uuid
     */
    public static void saveDeviceUuid(String serverVersion, String data) {
        if (kvStore == null) {
            return;
        }
        // The key includes the server version, so each version keeps its own id.
        kvStore.encode("device_uuid_" + serverVersion, data);
    }

    /**
     * 标记事件已经上传
     */
    public static void markUploaded(String eventId) {
        if (kvStore == null) {
            return;
        }
        kvStore.encode("gp_history_upload_" + eventId, true);
    }


    public static MMKV kvStore;

    public static String mmkvId;

}
