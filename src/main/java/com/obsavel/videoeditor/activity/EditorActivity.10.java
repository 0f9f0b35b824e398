package com.obsavel.videoeditor.activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.mSeekbar;
import com.obsavel.videoeditor.storage.PathUtil;
import com.obsavel.videoeditor.util.CloneUtil;
import com.obsavel.videoeditor.util.FileUtils;
import com.obsavel.videoeditor.util.Md5Util;
import com.obsavel.videoeditor.event.EventListener;
import com.obsavel.videoeditor.event.EventData;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import java.util.ArrayList;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;

public class EditorActivity extends BaseActivity implements
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
		MaterialDownloadListener {

	private MediaDatabase mediaDatabase = null;
	public static boolean isExporting = false;

	private RelativeLayout rootLayout;

	private mSeekbar seekBar;
	private LinearLayout bottomBar2;
	private TextView endTimeLabel;

	private MediaClip currentClip = null;

	private boolean allowMediaReset = false;

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	@Override
	public synchronized void onError2(Exception ex, String msg, Object info) {
		Bundle param = new Bundle();
		SiteInfoBean handlingInfo = (SiteInfoBean) info;
		if (handlingInfo == null) {
			return;
		}
		// State 6 is set on the shared item before it is handed to the handler as message 3.
		handlingInfo.state = 6;
		param.putString("msg", msg);
		param.putSerializable("item", handlingInfo);
		Message errMsg = Message.obtain();
		errMsg.setData(param);
		errMsg.what = 3;
		messageHandler.sendMessage(errMsg);
	}

	private int textIndex = 0;

	private void prepareSoundEntity(SoundEntity item) {

		// The cached file name joins the MD5 of the source path with the source's extension, so
		// one source always maps to one cache file; the path must contain a dot or substring
		// throws.
		String soundpath = PathUtil.getSoundCacheDir()
				+ Md5Util.md5(item.path)
				+ "_"
				+ item.path.substring(item.path.lastIndexOf("."), item.path
						.length());

		// 存在合并后的音效文件——直接录入数据库
		if (FileUtils.isExist(soundpath)) {
			addSoundClip(soundpath, item);
		} else {
			bottomBar2.setVisibility(View.VISIBLE);
			endTimeLabel.setText(com.obsavel.tapslide.R.string.edit_music_loading);
			ArrayList<String> musicList = new ArrayList<String>();
			musicList.add(item.path);

			// merge the sound file in the background; editorHandler is notified when done
			Tools.startMediaTask(
					Tools.createMediaTask(this, 6, musicList, soundpath,
							null, 1000, item.duration, 0, 0, 0), editorHandler,
					item, soundpath);

		}

	}

	public void addSoundClip(String soundpath, SoundEntity item) {
		if (soundpath != null && item != null) {
			// The entity is deep-cloned so shifting its times and path leaves the caller's item
			// untouched.
			SoundEntity soundEntity = (SoundEntity) CloneUtil
					.deepClone(item);
			soundEntity.path = soundpath;
			// Start, end and duration each lose 1000 only when above 1000, so values of 1000 or
			// less pass through unchanged; a 5000 duration becomes 4000.
			if (soundEntity.start_time > 1000)
				soundEntity.start_time = soundEntity.start_time - 1000;
			if (soundEntity.end_time > 1000)
				soundEntity.end_time = soundEntity.end_time - 1000;
			if (soundEntity.duration > 1000)
				soundEntity.duration = soundEntity.duration - 1000;
			// The sound is spread over the whole timeline: from 0 up to a far end of 10000000.
			soundEntity.gVideoStartTime = 0;
			soundEntity.gVideoEndTime = 10000000;
			mediaDatabase.addSoundEntity(soundEntity);
		}
		// With no clips there is nothing to select or measure, so the seek bar and saved project
		// stay as they were.
		if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
			mediaDatabase.setCurrentClip(0);
			currentClip = mediaDatabase.getCurrentClip();
			mediaDatabase.isExecution = true;
			seekBar.setList(mediaDatabase);
			// Total duration is divided by 1000 before going to the seek bar, e.g. 12500 becomes
			// 12.5.
			seekBar.setMax(mediaDatabase.getTotalDuration() / 1000f);
			saveProject();
		}
		// Message 44 is sent whether or not a sound was added.
		Message message = new Message();
		message.what = 44;
		editorHandler.sendMessage(message);

		// The export flag is static, so it is cleared here before clip durations are reset.
		if (isExporting) {
			isExporting = false;
			resetClipDurations();
		}
	}

	/**
	 * 调整文字的开始和结束时间
	 * 
	 * @param currentClip
	 * @param nextClip
	 */

	private void adjustTextTransition(MediaClip currentClip,
			MediaClip nextClip, float startPos) {

		FxTransEntityNew fxEntity = null;
		float duration = 0;

		if (mediaDatabase != null && mediaDatabase.getTextList().size() > 0) {
			if (currentClip != null) {
				fxEntity = currentClip.fxTransEntityNew;

				for (TextEntity textEntity : currentClip.getTextList()) {

					// A text in the current clip ends at the boundary; with a transition of index
					// above 1 it runs on half the transition less 0.05, e.g. boundary 4, duration
					// 1 gives 4.45.
					textEntity.endTime = startPos;

					if (fxEntity != null && fxEntity.index > 1) {
						duration = fxEntity.duration / 2f;

						textEntity.endTime = textEntity.endTime + duration
								- 0.05f;
					}
					// textIndex is kept across calls and advances once per text of the current
					// clip, so the texts of the next clip are written at the slots that follow.
					mediaDatabase.getTextList().set(textIndex, textEntity);
					textIndex++;
				}
			}

			if (nextClip != null) {
				fxEntity = nextClip.fxTransEntityNew;

				for (int i = 0; i < nextClip.getTextList().size(); i++) {
					TextEntity textEntity = nextClip.getTextList().get(i);
					// A text in the next clip starts half the transition plus 0.05 after the
					// boundary, so the two never overlap.
					textEntity.startTime = startPos;

					if (fxEntity != null && fxEntity.index > 1) {
						duration = fxEntity.duration / 2f;

						textEntity.startTime = textEntity.startTime + duration
								+ 0.05f;
					}
					mediaDatabase.getTextList()
							.set(textIndex + i, textEntity);
				}
			}
		}
		Message msg = new Message();
		msg.what = 13;
		editorHandler.sendMessage(msg);

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
		
	}

	private class ActionExecutor implements EventListener {

		@Override
		public void execute(EventData eventData) {
			eventData.process();
		}
	}
}
