/*
 * Shows a language picker with two rows, automatic and English. Each row is a map holding a "text"
 * label and a "check" flag string, and the adapter draws a radio image from that flag. The stored
 * index marks the starting row. Tapping a different row moves the check, saves the position and a
 * changed flag, closes the screen, and sends a broadcast with the action
 * "SETTING_LANGUAGE_BROADER" so other components can react.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.tapslide.R;
import app.common.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists "auto" and English; the chosen index is stored by AppPreferences and read back as the list
 * position.
 */
public class SettingLanguageActivity extends BaseActivity {
	private Button backButton;
	private ListView languageList;
	LanguageAdapter adapter;
	/**
	 * The adapter receives this same list through setItems, so flags put into these maps appear on
	 * screen after notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> languageItems = new ArrayList<HashMap<String, String>>();
	private Context context;

	private void logLocaleInfo() {
		Locale.getDefault().getCountry();
		Locale.getDefault().getLanguage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_language_activity);
		context = this;
		initViews();
		// initViews must run first because loadLanguages sets the adapter on the list view it
		// finds.
		loadLanguages();
	}

	public void initViews() {
		backButton = (Button) findViewById(R.id.bt_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		languageList = (ListView) findViewById(R.id.st_editor_listview);
	}

	public void loadLanguages() {
		String[] languages = new String[] {
				getResources().getString(R.string.setting_language_auto),
				getResources().getString(R.string.setting_language_english) };

		// Each row starts with "check" set to empty, which getView draws as unchecked because only
		// "true" counts as checked.
		for (int i = 0; i < languages.length; i++) {
			HashMap hashMap = new HashMap<String, String>();
			hashMap.put("text", String.valueOf(languages[i]));
			hashMap.put("check", "");
			languageItems.add(hashMap);
		}
		adapter = new LanguageAdapter(context);
		adapter.setItems(languageItems);
		languageList.setAdapter(adapter);

		languageList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the row that is already checked does nothing: nothing is saved, no
				// broadcast is sent and the screen stays open.
				if (adapter.getItem(position).get("check")
						.equalsIgnoreCase("true")) {
					return;
				}
				// Every row is rewritten, so exactly one row ends up "true".
				for (int i = 0; i < languageItems.size(); i++) {
					HashMap hashMap = (HashMap) adapter.getItem(i);
					if (position == i) {
						hashMap.put("check", "true");
					} else {
						hashMap.put("check", "false");
					}
				}
				adapter.notifyDataSetChanged();
				// For example, tapping English stores index 1 and sets the changed flag to true.
				AppPreferences.setLanguageIndex(SettingLanguageActivity.this.context,
						position);
				AppPreferences.setLanguageChanged(SettingLanguageActivity.this.context,true);
				if(position != 0){
					logLocaleInfo();
				}
				((Activity)SettingLanguageActivity.this.context).finish();
				// The screen is finished first; the intent carries only the action string, with no
				// extras.
				sendBroadcast(new Intent("SETTING_LANGUAGE_BROADER"));
			}

		});
		// The saved index is used directly as a list position, so it must be 0 or 1 here; any
		// other value makes ArrayList.get throw.
		int dataId = AppPreferences.getLanguageIndex(context);
		((HashMap) adapter.getItem(dataId)).put("check", "true");
		adapter.notifyDataSetChanged();

	}

	public class LanguageAdapter extends BaseAdapter {
		private final Context context;

		private List<HashMap<String, String>> items;

		public LanguageAdapter(Context context) {
			this.context = context;
		}

		public void setItems(List<HashMap<String, String>> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// setItems must be called before the list asks for the count, or items is still null.
			return items.size();
		}

		@Override
		public Map<String, String> getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// Inflates a new row on every call instead of reusing the passed-in view.
			LayoutInflater inflater = LayoutInflater.from(context);
			View adLabelView = inflater.inflate(
					R.layout.setting_editor_item, null);
			TextView adsTitle = (TextView) adLabelView
					.findViewById(R.id.tx_st_item);
			ImageView adImage = (ImageView) adLabelView
					.findViewById(R.id.img_st_item);
			Map<String, String> mapValue = getItem(position);
			String textValue = mapValue.get("text");
			adsTitle.setText(textValue);

			String checkValue = mapValue.get("check");
			// The flag is never null because every row gets a value when it is created.
			if (checkValue.equals("true")) {
				adImage.setImageResource(R.drawable.radio_enable);
			} else {
				adImage.setImageResource(R.drawable.radio_disable);
			}
			return adLabelView;
		}
	}
}
