/*
 * Static helpers for the theme renderer. They read per-effect JSON settings (type, engine kind,
 * play mode, duration and time curve) from a directory's config.json or sound.json, map a value
 * between two ranges, pick a level from an aspect ratio and probe device GL capability. Each JSON
 * reader catches every exception, prints the stack trace and returns a fixed fallback, so callers
 * never see a parse error. getGlVersion caches its answer in a static field, which isHighEndDevice
 * combines with SDK level and total memory.
 */
package render;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;

import app.effect.scene.ThemeFxSection;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RenderUtils
{
  /**
   * Descending thresholds read by pickLevel from the first entry down, so their order must be
   * kept.
   */
  static float[] aspectRatios = new float[]{1.5555556f, 1.1666667f, 0.875f, 0.65625f};

  /**
   * Maps a5 linearly from the range a1..a2 onto a3..a4. For example, a1=0, a2=10, a3=0, a4=100 and
   * a5=2.5 return 25. If either range is narrower than MathConstants.epsilon, the method logs and
   * returns 0 rather than dividing by a near-zero span.
   */
  public static float convertCoordinate(float a1, float a2, float a3, float a4, float a5){
    float diff3 = a4 - a3;
    if(Math.abs(diff3) < MathConstants.epsilon){
      Log.e("Utility",
        "Utility: CoordinateConversion: distance between targetEnd and targetBegin is too narrow!");
      return 0.f;
    }

    float diff1 = a2 - a1;
    if(Math.abs(diff1) < MathConstants.epsilon){
      Log.e("Utility",
        "Utility: CoordinateConversion: distance between originEnd and originBegin is too narrow!");
      return 0.f;
    }

    return ((a5 - a1) / diff1) * diff3 + a3;
  }

  /**
   * Returns the integer Type from the directory's config.json, or 0 when the file is missing, the
   * key is absent or parsing fails.
   */
  public static int readType(String str){
    int result = 0;
    try {
      String content = FileUtil.read(str + "/config.json");
      if(content == null) return result;

      JSONObject jsonObject = new JSONObject(content);
      if(jsonObject.has("Type")){
        result = jsonObject.getInt("Type");
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Type 0 reads the parent directory's config.json, types 2 and 3 read sound.json, and any other
   * type starts with nothing. EngineType false or absent gives ENGINE_TYPE_1, true gives
   * ENGINE_TYPE_2, and a matching effect entry gives ENGINE_TYPE_3.
   */
  public static ThemeEngineType resolveEngineType(String str, int type){
    boolean isEngine = false;
    try {
      String returnStr = null;
      switch (type) {
        default:
          break;
        case 0:
          returnStr = FileUtil.read(str + "/../config.json");
          break;
        case 2:
        case 3:
          returnStr = FileUtil.read(str + "/sound.json");
          break;
      }

      // sound.json is not followed by a config.json fallback
      if (type != 2 && type != 3 && TextUtils.isEmpty(returnStr)) {
        returnStr = FileUtil.read(str + "/config.json");
      }

      if (returnStr != null) {
        JSONObject jsonObject = new JSONObject(returnStr);
        boolean engineFlag = false;
        if (jsonObject.has("EngineType")) {
          engineFlag = jsonObject.getBoolean("EngineType");
        }

        // isEngine is set before the effect scan, so an exception during the scan still returns
        // ENGINE_TYPE_2 when EngineType was true.
        isEngine = engineFlag;
        if(engineFlag){
          // Keeps the last two characters before the final slash plus the last path segment, so
          // "themes/01/clip" becomes "01/clip". An effect whose path equals this and whose
          // is_append_clip is 3 selects ENGINE_TYPE_3.
          String clipPath = str.substring(str.lastIndexOf('/') - 2);
          JSONArray effectList = jsonObject.getJSONArray("effectList");
          for (int i = 0; i < effectList.length(); i++) {
            JSONObject effect = effectList.getJSONObject(i);
            String path = "";
            if (effect.has("path")) {
              path = effect.getString("path");
            }
            if (path.equals(clipPath) && effect.has("is_append_clip")
              && effect.getInt("is_append_clip") == 3) {
              return ThemeEngineType.ENGINE_TYPE_3;
            }
          }
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }

    return isEngine ? ThemeEngineType.ENGINE_TYPE_2 : ThemeEngineType.ENGINE_TYPE_1;
  }

  /**
   * sound.json is tried before config.json. With neither file the mode is 0, a parsed file without
   * play_mode gives 1, and a parse error gives 0.
   */
  public static int readPlayMode(String str){
    int playMode = 0;
    try {
      String content = FileUtil.read(str + "/sound.json");
      if(content == null){
        content = FileUtil.read(str + "/config.json");
        if(content == null) return playMode;
      }
      JSONObject jsonObject = new JSONObject(content);
      playMode = 1;
      if(jsonObject.has("play_mode")){
        playMode = jsonObject.getInt("play_mode");
      }
    }catch(Exception e){
      e.printStackTrace();
      return 0;
    }
    return playMode;
  }

  /**
   * Uses the same lookup order as readPlayMode. Returns 2000 when neither file exists or when
   * duration is absent, the stored integer otherwise, and 0 on any parse error.
   */
  public static float readDuration(String str){
    int duration = 0;
    try {
      String content = FileUtil.read(str + "/sound.json");
      if(content == null){
        content = FileUtil.read(str + "/config.json");
        if(content == null) { return 2000.0f; }
      }
      JSONObject jsonObject = new JSONObject(content);
      duration = 2000;
      if(jsonObject.has("duration")){
        duration = jsonObject.getInt("duration");
      }
    }catch(Exception e){
      e.printStackTrace();
      return 0.0f;
    }
    return (float)duration;
  }

  public static RenderUtils.GlVersion getGlVersion(){
    // GL_00000000 marks the cache as unfilled, so only the first call queries the device. The
    // query needs ContextUtilKt.appContext to be set.
    if(glVersion != RenderUtils.GlVersion.GL_00000000) return glVersion;

    int reqGlEsVersion = ((ActivityManager) ContextUtilKt.appContext.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion;
    // Only the listed raw values map to specific constants; every other value becomes GL_00020000.
    if(reqGlEsVersion == 65537) {
      glVersion = RenderUtils.GlVersion.GL_00010001;
    }else{
      switch(reqGlEsVersion){
        case 196608: glVersion = RenderUtils.GlVersion.GL_00030000; break;
        case 196609: glVersion = RenderUtils.GlVersion.GL_00030001; break;
        case 196610: glVersion = RenderUtils.GlVersion.GL_00030002; break;
        default: glVersion = RenderUtils.GlVersion.GL_00020000; break;
      }
    }
    return glVersion;
  }

  /**
   * Builds a TimeCurve from the parent directory's config.json. mode comes from translationType (3
   * when absent), durations from clip_duration and offsets from each effectList entry's duration,
   * both divided by 1000, so 1500 becomes 1.5. A missing file returns null, and a file lacking
   * clip_duration or effectList ends in the catch block, which also returns null.
   */
  public static ThemeFxSection.TimeCurve readTranslationConfig(String str){
    ThemeFxSection.TimeCurve curve = null;
    try {
      String content = FileUtil.read(str + "/../config.json");
      if(content == null) return curve;

      curve = new ThemeFxSection.TimeCurve();
      JSONObject jsonObject = new JSONObject(content);
      if(jsonObject.has("translationType")){
        curve.mode = jsonObject.getInt("translationType");
      } else {
        curve.mode = 3;
      }
      JSONArray clipDurations = null;
      if(jsonObject.has("clip_duration")){
        clipDurations = jsonObject.getJSONArray("clip_duration");
      }
      curve.durations = new float[clipDurations.length()];
      for(int i = 0; i < clipDurations.length(); i++){
        curve.durations[i] = (float)clipDurations.getInt(i) / 1000.0f;
      }
      JSONArray effectList = null;
      if(jsonObject.has("effectList")){
        effectList = jsonObject.getJSONArray("effectList");
      }
      curve.offsets = new float[effectList.length()];
      for(int i = 0; i < effectList.length(); i++){
        curve.offsets[i] = (float)effectList.getJSONObject(i).getInt("duration") / 1000.0f;
      }
    }catch(Exception e){
      e.printStackTrace();
      return null;
    }
    return curve;
  }

  /**
   * Returns 2 above the first threshold, 3 above the second, 1 above the third, 5 above the fourth
   * and 4 otherwise. A ratio of 1.0 fails the first two tests and passes 0.875, giving 1. The
   * tests are strict, so a value equal to a threshold falls to the next check.
   */
  public static int pickLevel(double d){
    if(d > (double) aspectRatios[0]) return 2;
    if(d > (double) aspectRatios[1]) return 3;
    if(d > (double) aspectRatios[2]) return 1;
    if(d > (double) aspectRatios[3]) return 5;
    return 4;
  }

  public static boolean isHighEndDevice(){
    // All three must hold: a GL version at or after GL_00030000 by enum order, SDK 24 or later,
    // and at least 2048 MB of total memory.
    if(getGlVersion().ordinal() >= RenderUtils.GlVersion.GL_00030000.ordinal()
      && Build.VERSION.SDK_INT >= 24
      && FileUtil.getTotalMemoryMB(ContextUtilKt.appContext) >= 2048.0)
    {
      return true;
    }
    return false;
  }

  /**
   * Filled lazily by getGlVersion and shared by every caller in the process.
   */
  static RenderUtils.GlVersion glVersion = RenderUtils.GlVersion.GL_00000000;
  /**
   * isHighEndDevice compares ordinals, so the constants must stay in ascending version order.
   */
  public static enum GlVersion
  {
    GL_00000000,
    GL_00010001,
    GL_00020000,
    GL_00030000,
    GL_00030001,
    GL_00030002
  }
}
