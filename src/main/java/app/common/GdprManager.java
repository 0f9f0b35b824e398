/*
 * Decides whether the user falls under the consent rules by matching a stored two-letter country
 * code against a fixed list, and fetches that code from the server when none is stored yet.
 * requestCountryCode sends one request through the shared community request object; its callback
 * parses the JSON reply, saves the code to preferences and, when the new code is on the list,
 * sends the home_gdpr_show_dialog broadcast. isGdprCountry reads only preferences, so it stays
 * false until a reply has been saved.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.mvvm.model.bean.GdprRequestParam;
import com.obsavel.videoeditor.mvvm.model.bean.GdprResponse;


/**
 * gdpr 管理类
 */
public class GdprManager {

    private static GdprManager instance = null;
    private VSCommunityRequest communityRequest;

    public static GdprManager getInstance() {
        if (null == instance) {
            instance = new GdprManager();
        }
        return instance;
    }

    /**
     * Exact, case-sensitive match; an empty or missing stored code counts as outside the list.
     */
    public boolean isGdprCountry(Context context) {
        String countryCode = AppPreferences.getGdprCountryCode(context);
        return !TextUtils.isEmpty(countryCode) && (countryCode.equals("AT") || countryCode.equals("BE") || countryCode.equals("BG") || countryCode.equals("HR") || countryCode.equals("CY") || countryCode.equals("CZ") || countryCode.equals("DK") || countryCode.equals("EE") || countryCode.equals("FI") || countryCode.equals("FR") || countryCode.equals("DE") || countryCode.equals("GR") || countryCode.equals("HU") || countryCode.equals("IE") || countryCode.equals("IT") || countryCode.equals("LV") || countryCode.equals("LT") || countryCode.equals("LU") || countryCode.equals("MT") || countryCode.equals("NL") || countryCode.equals("PL") || countryCode.equals("PT") || countryCode.equals("RO") || countryCode.equals("SK") || countryCode.equals("SI") || countryCode.equals("ES") || countryCode.equals("SE") || countryCode.equals("GB"));
    }
    /**
     * 只请求一次,结果保存到本地
     */
    public void requestCountryCode(final Context context) {
        final String contryCode = AppPreferences.getGdprCountryCode(context);
        // The request is only made while no code is stored, so once any reply has been saved later
        // calls do nothing.
        if (contryCode.equals("")&&!isGdprCountry(context)) {
            enjoy.log.Logger.INSTANCE.info("获取全局广告配置开始");
            GdprRequestParam param = new GdprRequestParam();
            param.setActionId("/shuffleClient/getCountryCode.htm");
            param.setLang(DeviceUtil2.getLocaleTag());
            param.setAppVerName(DeviceUtil2.getVersionName(context));
            param.setPkgName(DeviceUtil2.getPackageName(context));

            communityRequest = VSCommunityRequest.getInstance();

            // The callback is registered before sendRequest triggers the call; code 1 means
            // success, and msg then holds the JSON body.
            communityRequest.putParam(param, context, new VSApiInterFace() {
                @Override
                public void VideoShowActionApiCallBake(String actionId, int code, String msg) {
                    if (code == 1) {//成功
                        Logger.debug("country_code", String.format("actionID=%s,code =%d,msg = %s", actionId, code, msg));
                        try {
                            Gson gson = new Gson();
                            GdprResponse gdprResponse = gson.fromJson(msg, GdprResponse.class);
                            // Saving comes before the list check because isGdprCountry reads the
                            // code back from preferences.
                            AppPreferences.setGdprCountryCode(context,gdprResponse.getCountryCode());
                            if (isGdprCountry(context)){
                                //发广播，让页面显示对话框
                                Intent homeShowDialogIntent = new Intent("home_gdpr_show_dialog");
                                context.sendBroadcast(homeShowDialogIntent);
                            }
                        } catch (Exception e) {
                            // A malformed reply is only printed and nothing is saved, so the next
                            // call will request again.
                            e.printStackTrace();
                        }
                    } else {
                        Logger.debug("country_code", "失败：" + msg);
                    }
                }
            });
            communityRequest.sendRequest("/shuffleClient/getCountryCode.htm");
        }
    }

}
