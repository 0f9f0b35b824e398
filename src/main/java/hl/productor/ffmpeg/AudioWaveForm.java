/*
 * Wraps a native audio waveform and beat analyser. The constructor starts a background thread
 * that, under locker, sets up the native instance with the MD5 hex of the path and a cache
 * directory. When beats are enabled, it then copies a TFLite model from assets into that directory
 * if needed and initialises beat detection. Listener callbacks report each stage and the thread's
 * end. The inited and beats_inited flags gate the sample and beat queries, which return 0 until
 * their stage has finished, and finalize releases the native instance.
 */
package hl.productor.ffmpeg;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 音频WaveForm和动态配乐分析库
 */

public class AudioWaveForm {
    static {
        NativeLibLoader.loadLibraries();
    }
    private long nativeWaveFormInJava;
    private boolean inited = false;
    private boolean beats_inited = false;
    private boolean closed = false;
    private Object locker = new Object();
    private AudioWaveFormListener wavelistener;

    public AudioWaveForm(final Context context, final String path, final String cachePath, final boolean beatsEnabled, AudioWaveFormListener listener) {
        this.wavelistener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {

                synchronized (locker) {
                    String cacheDir = cachePath;
                    String md5 = md5Hex(path);
                    // Guarantees a trailing slash for the native side, e.g. "/cache" becomes
                    // "/cache/"; the unmodified cachePath is still what getTfModelFile receives.
                    if (!cachePath.endsWith("/")) {
                        cacheDir = cachePath + "/";
                    }
                    native_setup(new WeakReference<AudioWaveForm>(AudioWaveForm.this), path, md5, cacheDir);
                    if (closed) {
                        native_finalize();
                    }
                    inited = true;
                }
                // Listener callbacks run on this background thread and outside locker, so
                // listeners are not called on the main thread.
                if (!closed && wavelistener != null) {
                    wavelistener.onInited(AudioWaveForm.this);
                }

                synchronized (locker) {
                    if (!closed && beatsEnabled) {
                        String tflite=getTfModelFile(context, cachePath);
                        if (tflite != null) {
                            native_BeatsInit(tflite);
                        }
                    }
                    // Set whether or not beat detection ran or a model was found, so from here on
                    // the beat getters call into native code.
                    beats_inited = true;
                }
                if (!closed && beatsEnabled && wavelistener != null) {
                    wavelistener.onBeatsInited(AudioWaveForm.this);
                }
                // Called last, whatever closed holds, so it marks the end of the analysis thread.
                if (wavelistener != null) {
                    wavelistener.onAudioWaveExit(AudioWaveForm.this);
                }
            }
        }).start();

    }
    /**
     * Being static and synchronized, it serialises model copies across all instances, so two
     * analysis threads never write the model file at once. An empty dir yields null.
     */
    private synchronized static String getTfModelFile(Context context, String dir) {
        final String Model_name = "tcndbn_GateResNet_trimDataset_2021_06_22_10_07_36";
        final String modelfile = Model_name + ".tflite";
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        String file;
        if (dir.endsWith("/")) {
            file = dir + modelfile;
        } else {
            file = dir + "/" + modelfile;
        }

        // Any existing regular file counts as valid; a copy that fails is removed below so it is
        // not reused.
        if (isFileValid(file)) {
            return file;
        }
        // 模型文件不存在时从assets中拷贝到缓存目录
        String assets = "tflitemodel/" + modelfile;
        InputStream is = null;
        FileOutputStream os = null;
        String result = null;
        try {
            AssetManager manager = context.getAssets();
            is = manager.open(assets);
            // Same path as file, so a successful copy is found by isFileValid on the next call.
            File outFile = new File(dir, modelfile);
            os = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            result = file;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each stream is closed in its own try so one failed close does not skip the other; a
        // failed close voids the result.
        try {
            if (os != null) {
                os.close();
            }
        } catch (Exception e) {
            result = null;
        }
        try {
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            result = null;
        }
        // The partial file is removed only when the output stream was opened, which is when the
        // file can exist.
        if (result == null && os != null) {
            new File(file).delete();
        }
        return result;
    }
    private static boolean isFileValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return (!file.exists() || !file.isFile()) ? false : true;
    }
    public static String md5Hex(String src) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] bs = digest.digest(src.getBytes("UTF-8"));
            StringBuilder result = new StringBuilder(bs.length * 2);
            for (byte b : bs) {
                // Masking maps the signed byte to 0..255, and values below 16 get a leading zero
                // so each byte gives two hex digits, e.g. 10 becomes "0a" and the digest becomes
                // 32 characters.
                int ci = b & 0xff;
                if (ci < 0x10) {
                    result.append("0");
                }
                result.append(Integer.toHexString(ci));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        native_finalize();
        super.finalize();
    }

    /**
     * 获取beats个数
     */
    public int getBeatsCount() {
        return beats_inited ? native_GetBeatsCount() : 0;
    }
    /**
     * 获取beats(单位:ms)
     */
    public int getBeatsMs(int[] beatsMs) {
        // The array length is passed as the capacity the native side may fill; the returned count
        // comes from native code.
        return beats_inited ? native_GetBeatsMs(beatsMs, beatsMs.length) : 0;
    }

    /**
     * 异步读取音频sample数据,第一个参数指定输出BUFFER,第二个参数指定要求返回的sample点个数
     * 
     * @return 返回实际的sample点个数(初始化未完成或异常情况,则可能会返回0或-1长度)
     */
    public int getSampleData(short[] outBuf, int percent) {
        return inited ? native_getSampleData(outBuf, percent) : 0;
    }

    public void seek(long offset, double duration) {
        if (inited) {
            // Calls made before initialisation finishes are dropped, not queued.
            native_seek(offset, duration);
        }
    }

    /**
     * 同步读取指定区域的sample点,
     * 
     * @return 返回实际的sample点个数(初始化未完成或异常情况,则可能会返回0或-1长度)
     */
    public int seekAndGetSampleData(long offset, long duration, short[] outbuf, int outlen) {
        return inited ? native_seekAndGetSampleData(offset, duration, outbuf, outlen) : 0;
    }

    /**
     * 创建native层的WaveForm分析实例
     */
    private native void native_setup(Object weak_this, String url, String hashCode, String cacheDir);

    private native void native_Abort();

    private native void native_finalize();

    private native void native_Debug(boolean on);

    private native int native_BeatsInit(String tfliteModel);

    private native int native_GetBeatsCount();

    private native int native_GetBeatsMs(int[] beats, int beatsCount);

    private native int native_getMaxValue();

    private native int native_getSampleData(short[] outBuf, int persecond);

    private native void native_seek(long offset, double duration);

    private native int native_seekAndGetSampleData(long offset, long duration, short[] outBuf, int size);

    /**
     * 音频WaveForm分析的监听器，用于告知分析任务的具体状态
     */

    public static interface AudioWaveFormListener {
        /**
         * 当WavForm对象初始化完成后被调用
         */
        public void onInited(final AudioWaveForm form);

        /**
         * 当动态配乐信息初始化完成后被调用
         */
        public void onBeatsInited(final AudioWaveForm form);

        /**
         * 当音频WaveForm分析线程退出时被调用
         */
        public void onAudioWaveExit(final AudioWaveForm form);
    }
}
