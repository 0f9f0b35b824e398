/*
 * Loads audio waveform samples, and optionally beat positions, through a native object on a
 * background thread. The constructor creates the native handle; a worker thread then initializes
 * it using an MD5 of the audio path and sets initialized. If beats are enabled, the worker copies
 * a beat model from assets into the cache directory and sets beatsReady, reporting each stage to
 * the listener. Query methods return 0 or do nothing until the matching flag is set, and finalize
 * releases the native handle.
 */
package hl.productor.aveditor.ffmpeg;

import android.content.Context;
import android.text.TextUtils;

import hl.productor.aveditor.AVEditorEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AudioWaveForm
{
	/**
	 * Native state for this instance; set to zero after finalize.
	 */
	private long nativeHandle = 0;
	private AudioWaveForm.AudioWaveFormListener listener;
	/**
	 * Both flags are written by the worker thread and gate the query methods.
	 */
	private boolean initialized = false;
	private boolean beatsReady = false;

	public interface AudioWaveFormListener {
		void onInited(AudioWaveForm awf);
		void onBeatsInited(AudioWaveForm awf);
		void onAudioWaveExit(AudioWaveForm awf);
	}

	public AudioWaveForm(Context context, final String audioPath, final String cacheDir,
						 final boolean beatsEnabled, AudioWaveForm.AudioWaveFormListener listener) {
		AVEditorEnvironment.ensureLoaded();
		this.listener = listener;
		// Native code receives only a weak reference, so it does not keep this object alive.
		nativeHandle = nativeCreate(new WeakReference<AudioWaveForm>(this));
		new Thread(new Runnable() {
			public void run() {
				// The hash of the path is handed to nativeInit together with the cache directory,
				// so the same audio path always yields the same key.
				String md5Hex = md5Hex(audioPath);
				String audioAbsoluteDir = cacheDir;
				if (!audioAbsoluteDir.endsWith("/")) {
					audioAbsoluteDir += "/";
				}
				nativeInit(nativeHandle, audioPath, md5Hex, audioAbsoluteDir);
				initialized = true;
				// Stage callbacks are skipped once native code reports it was stopped, but
				// onAudioWaveExit below fires regardless, after all stages.
				if (!nativeHadStop(nativeHandle)) {
					if (AudioWaveForm.this.listener != null) {
						AudioWaveForm.this.listener.onInited(AudioWaveForm.this);
					}
				}

				if (beatsEnabled) {
					String modelFile = copyModelFile(context, cacheDir);
					nativeBeatsInit(nativeHandle, modelFile);
					beatsReady = true;
					if (!nativeHadStop(nativeHandle)) {
						if (AudioWaveForm.this.listener != null) {
							AudioWaveForm.this.listener.onBeatsInited(AudioWaveForm.this);
						}
					}
				}

				if (AudioWaveForm.this.listener != null) {
					AudioWaveForm.this.listener.onAudioWaveExit(AudioWaveForm.this);
				}
			}
		}).start();
	}

	/**
	 * Name of the beat model asset under tflitemodel/ and of its copy in the cache directory.
	 */
	private final static String ModeFileName = "tcndbn_GateResNet_trimDataset_2021_06_22_10_07_36.tflite";

	private static boolean fileExists(String absolutePath) {
		if (TextUtils.isEmpty(absolutePath)) {
			return false;
		}
		File file = new File(absolutePath);
		return file.exists() && file.isFile();
	}

	/**
	 * Synchronized so concurrent instances do not write the same file at once. An existing copy is
	 * reused; otherwise the asset is copied in 1 KB chunks and the path returned, or null on any
	 * failure.
	 */
	private static synchronized String copyModelFile(Context context, String destDir) {
		if (TextUtils.isEmpty(destDir)) {
			return null;
		}
		String modelDst;
		if (destDir.endsWith("/")) {
			modelDst = destDir + ModeFileName;
		} else {
			modelDst = destDir + "/" + ModeFileName;
		}

		if (fileExists(modelDst)) {
			return modelDst;
		}

		boolean success = false;
		InputStream is = null;
		FileOutputStream os = null;
		try {
			is = context.getAssets().open("tflitemodel/" + ModeFileName);
			File modelFile = new File(destDir, ModeFileName);
			os = new FileOutputStream(modelFile);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
			success = true;
		} catch (Exception e) {
		}
		// A failed close also counts as failure, since the copy may not be complete on disk.
		if (os != null) {
			try {
				os.close();
			} catch (Exception e) {
				success = false;
			}
		}
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				success = false;
			}
		}
		if (success) {
			return modelDst;
		}
		// A partly written file is deleted only if the output stream was opened.
		if (os != null) {
			new File(modelDst).delete();
		}
		return null;
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null if either exception
	 * occurs.
	 */
	public static String md5Hex(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(message.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String toHex(byte[] hash) {
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			int i = (b & 0xFF);
			// Pads small values so each byte gives two characters; for example, 0x0A becomes 0a
			// rather than a.
			if (i < 0x10)
				hex.append('0');
			hex.append(Integer.toHexString(i));
		}
		return hex.toString();
	}

	@Override
	protected void finalize() throws Throwable {
		nativeFinalize(nativeHandle);
		nativeHandle = 0;
		super.finalize();
	}

	public int getSampleData(short[] buf, int len) {
		return initialized ? nativeGetSampleData(nativeHandle, buf, len) : 0;
	}

	public int seekGetSampleData(long startTimeMs, long endTimeMs, short[] buf, int len) {
		return initialized ? nativeSeekGetSampleData(nativeHandle, startTimeMs, endTimeMs, buf, len) : 0;
	}

	public int getBeatsCount() {
		return beatsReady ? nativeGetBeatsCount(nativeHandle) : 0;
	}

	/**
	 * The array length caps how many beat times native code may write.
	 */
	public int getBeatsMs(int[] buf) {
		return beatsReady ? nativeGetBeatsMs(nativeHandle, buf, buf.length) : 0;
	}

	public void seek(long mseconds, double progress) {
		if (initialized) {
			nativeSeek(nativeHandle, mseconds, progress);
		}
	}

	// JNI Calls
	private native long nativeCreate(Object weak_this);
	private native void nativeFinalize(long native_handle);
	private native void nativeInit(long native_handle, String audioAbs, String audioHash, String audioTmpDir);
	private native boolean nativeHadStop(long native_handle);
	private native int nativeGetSampleData(long native_handle, short[] buf, int len);
	private native int nativeSeekGetSampleData(long native_handle, long startTimeMs, long endTimeMs, short[] buf, int len);
	private native void nativeSeek(long native_handle, long mseconds, double progress);
	private native int nativeBeatsInit(long native_handle, String modelPath);
	private native int nativeGetBeatsMs(long native_handle, int[] beats, int beats_max);
	private native int nativeGetBeatsCount(long native_handle);
}
