/*
 * Turns a tapped or dismissed push notification into an action. MyPushIntentService builds the
 * intents that start this service, with uActionType, uCustomType and the raw message JSON as
 * extras. onStart reads the action first. A dismissal only records an event. A tap parses the
 * message and builds one activity intent from uCustomType and the message's extra map, then starts
 * it and records the click. Each path ends by stopping the service, so every start handles exactly
 * one intent.
 */
package com.obsavel.videoeditor.umengpush;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.mvvm.ui.activity.MainActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MaterialCategoryActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MaterialMusicActivity;

import app.common.Logger;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MyOpenNotificationService extends Service {
	
	private static final String className=MyOpenNotificationService.class.getName();
	/**
	 * Set to this service in onCreate; the analytics calls and the activity intents in onStart
	 * depend on it, and the service lifecycle runs onCreate before any start.
	 */
	private Context context;
	
	@Override
	public void onCreate() {
		Logger.debug(className,"onCreate()");
		context = this;
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug(className,"onBind()");
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Logger.debug(className,"onStart()");
		super.onStart(intent, startId);
		// A missing extra defaults to 0, so an intent without an action type is handled as a
		// dismissal.
		int uActionType=intent.getIntExtra("uActionType", 0);
		//点击消息事件，用处取决于项目需要
		switch (uActionType) {
		case 0://点击清楚按钮
			MobclickAgent.onEvent(context, "NEWPUSH_UMENG_MSG_IGNORE");
			// The dismissal path starts no activity and does not parse the message.
			PushDismissHandler.onDismiss(this, intent);
			break;
		case 1://点击消息
			MobclickAgent.onEvent(context, "NEWPUSH_UMENG_MSG_CLICK");
			String message=intent.getStringExtra("uMessage");
			try {
				// Any failure from here on, such as bad JSON, an unknown class or a null extra,
				// falls through to the catch below, which records the error event and starts
				// nothing.
				JSONObject object = new JSONObject(message);
				UMessage msg = new UMessage(object);
				// These values match what MyPushIntentService writes: 1 opens the material
				// category screen, 2 a browser, 3 a named activity, and anything else the main
				// screen.
				int uCustomType=intent.getIntExtra("uCustomType", 0);
				Logger.debug(className,"custom="+msg.custom);
				//根据custom指定行为，用处取决于项目需要
				Intent it = null;
				String clickEvent;
				switch (uCustomType) {
				case 1:
					Bundle materialBundle = new Bundle();
					it = new Intent(context, MaterialCategoryActivity.class);
					Map<String, String> materialExtra = msg.extra;
					if (materialExtra != null) {
						// The comparison ignores case. For example, "Theme" gives index 0, while
						// "audioType", "soundType" and "fxType" leave the bundle empty, so the
						// screen opens with no category chosen.
						if (materialExtra.get("materialType") != null) {
							try {
								if (materialExtra.get("materialType").equalsIgnoreCase("theme")) {
									materialBundle.putInt("categoryIndex", 0);
									materialBundle.putString("categoryTitle",
											getString(R.string.material_category_theme));
								} else if (materialExtra.get("materialType").equalsIgnoreCase(
										"audio")
										|| materialExtra.get("materialType")
												.equalsIgnoreCase("sound")) {
									materialBundle.putInt("categoryIndex", 6);
									materialBundle.putString("categoryTitle",
											getString(R.string.material_category_audio));
								} else if (materialExtra.get("materialType").equalsIgnoreCase(
										"audioType")
										|| materialExtra.get("materialType").equalsIgnoreCase(
												"soundType")) {
									// 不指定分类
								} else if (materialExtra.get("materialType").equalsIgnoreCase(
										"font")) {
									materialBundle.putInt("categoryIndex", 7);
									materialBundle.putString("categoryTitle",
											getString(R.string.material_category_font));
								} else if (materialExtra.get("materialType").equalsIgnoreCase(
										"textStyle")
										|| materialExtra.get("materialType").equalsIgnoreCase(
												"text")) {
									materialBundle.putInt("categoryIndex", 3);
									materialBundle.putString("categoryTitle",
											getString(R.string.config_text_toolbox_effect));
									intent.putExtras(materialBundle);
								} else if (materialExtra.get("materialType").equalsIgnoreCase(
										"music")) {
									materialBundle.putInt("categoryIndex", 1);
									materialBundle.putString("categoryTitle",
											getString(R.string.toolbox_music));
								} else if (materialExtra.get("materialType").equalsIgnoreCase(
										"musicType")) {
									// This is the only material type that swaps the target screen.
									// Example: typeId "12" with typeTitle "Pop" puts category_type
									// 12 and categoryTitle "Pop" into the bundle.
									it = new Intent(context, MaterialMusicActivity.class);
									materialBundle.putBoolean("pushOpen", true);
									// If typeId is missing or not a number, the inner catch
									// swallows the error. The music screen still opens, with only
									// pushOpen set.
									int categoryType = Integer.parseInt(materialExtra
											.get("typeId"));
									String categoryTitle = materialExtra.get("typeTitle");
									materialBundle.putInt("category_type", categoryType);
									materialBundle.putString("categoryTitle", categoryTitle);
								} else if (materialExtra.get("materialType").equalsIgnoreCase(
										"fx")) {
									materialBundle.putInt("categoryIndex", 2);
									materialBundle.putString("categoryTitle",
											getString(R.string.editor_fx));
								} else if (materialExtra.get("materialType").equalsIgnoreCase(
										"fxType")) {
									// 不指定分类
								} else {
									// Any materialType not matched above, including unknown
									// values, falls back to index 5 and the sticker title.
									materialBundle.putInt("categoryIndex", 5);
									materialBundle.putString("categoryTitle",
											getString(R.string.material_category_sticker));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// The bundle is attached even when empty, such as when the message has no
					// extra map or no materialType.
					it.putExtras(materialBundle);
					it.putExtra("uCustomType", uCustomType);
					clickEvent = "CLICK_PUSH_MESSAGE_INTO_MATERIALACTIVTY";
					break;
				
				case 2:
					it = new Intent(Intent.ACTION_VIEW, Uri.parse(intent
							.getStringExtra("browserUrl")));
					clickEvent = "CLICK_PUSH_MESSAGE_INTO_BROWSERURL";
					break;
				case 3:
					String activity = intent.getStringExtra("activity");
					// Names starting with "com." are used as full class names. Any other name gets
					// the package prefix, so "Foo" resolves to
					// com.obsavel.videoeditor.activity.Foo.
					if (activity.startsWith("com.")) {
						it = new Intent(context, Class.forName(activity));
					} else {
						it = new Intent(context, Class.forName("com.obsavel.videoeditor.activity."
								+ activity));
					}
					Map<String, String> activityExtra = msg.extra;
					it.putExtra("uCustomType", uCustomType);
					if (activityExtra != null) {
						if (activityExtra.get("url") != null) {
							// A localized URL wins over the plain one. With locale zh_TW, the code
							// tries "url_zh", then "url_TW", then "url_en", and only then keeps
							// "url". No url extra is set at all when the plain "url" key is
							// absent.
							String language = Locale.getDefault().getLanguage();
							String country = Locale.getDefault().getCountry();
							String url = activityExtra.get("url");
							String target_language = "url_" + language;
							String target_country = "url_" + country;
							if (activityExtra.get(target_language) != null) {
								url = activityExtra.get(target_language);
							} else if (activityExtra.get(target_country) != null) {
								url = activityExtra.get(target_country);
							} else if (activityExtra.get("url_en") != null) {
								url = activityExtra.get("url_en");
							}
							it.putExtra("url", url);
						}
					}
					clickEvent = "CLICK_PUSH_MESSAGE_INTO_OTHERACTIVITY";
					break;
				default:
					 it = new Intent(context, MainActivity.class);
					Map<String, String> homeExtra = msg.extra;
					if (homeExtra != null) {
						// "feature" maps to 1, "liteUpgrade" to 2 (case ignored), and any other
						// value to 0. When mainType is absent, no REQUEST_CODE extra is put at
						// all.
						if (homeExtra.get("mainType") != null) {
							try {
								if (homeExtra.get("mainType").equalsIgnoreCase("feature")){
									it.putExtra("REQUEST_CODE", 1);					
								}else if(homeExtra.get("mainType").equalsIgnoreCase("liteUpgrade")) {
									it.putExtra("REQUEST_CODE", 2);
								}else{
									it.putExtra("REQUEST_CODE", 0);			
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					it.putExtra("uCustomType", uCustomType);
					clickEvent = "CLICK_PUSH_MESSAGE_INTO_MAINACTIVITY";
					break;
				}
				// The activity is started from a service context, which has no task of its own, so
				// Android requires NEW_TASK here.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				
				// The click is reported to the push SDK and analytics only after startActivity
				// returns without throwing.
				UTrack.getInstance(context).trackMsgClick(msg);
				MobclickAgent.onEvent(context, clickEvent);
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.onEvent(context,"CLICK_PUSH_MESSAGE_INTO_ERROR");
			}
			break;
		}
		// Every intent here targets this same service, so this stops the service once one action
		// has been handled.
		super.stopService(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug(className,"onStartCommand()");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		Logger.debug(className,"onDestroy()");
		super.onDestroy();
	}
	
}
