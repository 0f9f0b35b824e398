/*
 * Gives MMKV a loader that loads native libraries through ReLinker with the stored Context,
 * logging each library name when debugging.
 */
package sdk.stats;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;

/**
 * 通过 ReLinker 重新加载so库
 */
public final class SdkLibLoader implements MMKV.LibLoader {

    public final Context context;

    public SdkLibLoader(Context context) {
        this.context = context;
    }


    @Override
    public void loadLibrary(String libName) {
        Logger.logDebug("重新加载库：" + libName);
        ReLinker.loadLibrary(context, libName);
    }
}
