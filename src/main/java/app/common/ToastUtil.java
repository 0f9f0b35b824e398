/*
 * Shows messages through one shared custom Toast, built lazily from a layout, whose TextView is
 * reused for each message. showMessage picks the Toast length from the duration; past 3500 ms it
 * starts a Timer that shows the same Toast again every 100 ms for a computed number of times. The
 * timer, its task and the show counter are shared static state guarded by one lock, and a new long
 * message replaces any repeat still running.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.resid.IdRes;
import app.resid.LayoutIds;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.Timer;
import java.util.TimerTask;

public abstract class ToastUtil {
	private static TextView textView;
	private static Toast toast;
	private static Timer timer;
	private static TimerTask timerTask;
	/**
	 * Zero-length array used only as a monitor object.
	 */
	private static final byte[] lock = new byte[0];
	private static int showCount = 0;
	private static int targetCount = 0;

	static void replayToast() {
		ToastUtil.showToast();
	}

	private static void scheduleRepeat(final int delay, final int period, final int endCount) {
		synchronized (lock) {
			ToastUtil.targetCount = endCount;
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					ToastUtil.replayToast();
					synchronized (lock) {
						// A task that was cancelled and replaced can still fire once; it has
						// already shown the toast again, but returns here without touching the
						// newer run's count or timer.
						if (timerTask != this) {
							return;
						}
						showCount++;
						Logger.info("EdToast", "Showing GapTime:" + TimeUtil2.getElapsedTime() + "ms");
						if (showCount >= targetCount) {
							timerTask.cancel();
							timerTask = null;
							timer.cancel();
							timer = null;
							showCount = 0;
							Logger.info("EdToast", "Finished GapTime:" + TimeUtil2.getElapsedTime() + "ms");
						}
					}
				}
			};
			timer.schedule(timerTask, delay, period);
		}
	}

	private static void showToast() {
		if (toast != null) {
			try {
				toast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void showResource(int resId) {
		String message = VideoEditorApplication.getInstance().getResources().getString(resId);
		show(message);
	}

	public static void showResourceWithDuration(int resId, int gravity, int duration) {
		String message = VideoEditorApplication.getInstance().getResources().getString(resId);
		showMessage(message, gravity, duration);
	}

	public static void show(String message) {
		showAtGravity(message, -1);
	}

	public static void showAtGravity(String message, int gravity) {
		showMessage(message, gravity, 0);
	}

	public static void showMessage(String message, int gravity, int duration) {
		if (message == null)
			return;
		if (toast == null) {
			// Set the defaults to create a Toast, all subsequent calls to show
			// the same Toast objects.
			View layout = LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(LayoutIds.toast_layout, null);
			textView = (TextView) layout.findViewById(IdRes.toast_text);
			toast = new Toast(VideoEditorApplication.getInstance());
			toast.setView(layout);
		}
		// Set the gravity of a Toast.
		if (gravity != -1) {
			// Gravity -1 keeps whatever gravity an earlier call set on the shared Toast.
			toast.setGravity(gravity, 0, 0);
		}
		// The text context
		textView.setText(message);
		// Set the duration of a Toast.
		if (1 == duration || duration == 0) {
			toast.setDuration(duration);
			ToastUtil.showToast();
		} else {
			if (duration <= 2000) {
				toast.setDuration(Toast.LENGTH_SHORT);
				ToastUtil.showToast();
			} else if (duration <= 3500) {
				toast.setDuration(Toast.LENGTH_LONG);
				ToastUtil.showToast();
			} else {// Duration > 3500ms: re-show the toast in a 100ms loop.
				toast.setDuration(Toast.LENGTH_LONG);
				ToastUtil.showToast();
				double innerLoopCount = duration * 1.0 / 3500.0;
				if (innerLoopCount > 1.0f) {
					// The repeats cover the time beyond one long toast, rounded half up; for
					// example 5000 ms gives (5000 - 3500) / 100 = 15 repeats, and 5050 ms gives
					// 15.5, which rounds to 16.
					double total = (duration - 3500) * 1.0 / 100.0;
					int resPart = (int) total;
					if ((total - resPart) >= 0.5) {
						resPart++;
					}
					synchronized (lock) {
						// Reset before scheduling so the new run counts from zero.
						showCount = 0;
					}
					TimeUtil2.markStartTime();
					ToastUtil.scheduleRepeat(0, 100, resPart);
				}
			}
		}
	}
}
