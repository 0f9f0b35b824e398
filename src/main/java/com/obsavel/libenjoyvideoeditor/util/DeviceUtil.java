/*
 * Reports device facts such as available memory, CPU architecture, core count, language and
 * user-agent markers, each read from Android APIs, `/proc/cpuinfo` or `/sys`. `getCpuArchi` is the
 * main decision path: it trusts `Build.CPU_ABI` first and falls back to the parsed `/proc/cpuinfo`
 * result from `getCpuArchitecture`, then to `getCpuNameOld`. `getCpuArchitecture` fills a static
 * five-slot array once and returns that same array on every later call, so all callers share its
 * contents.
 */
package com.obsavel.libenjoyvideoeditor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyFileInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import enjoy.log.Logger;

public class DeviceUtil {

    public static String getAvailMemory(Context context) {
        // Formats the raw byte count from `getAvailMemoryByte`, passing a fixed unit argument to
        // `FileUtil`.
        return FileUtil.getFileSizeFormat(getAvailMemoryByte(context), 1073741824L);
    }

    public static long getAvailMemoryByte(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // `getMemoryInfo` fills `mi` in place, so `availMem` is only meaningful after this call.
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * 检测设备架构
     */

    public static String getCpuArchi() {
        String cpuName = getCpuCommand();
        String cpuArchiName = cpuName;
        // An ABI such as "armeabi-v7a" (upper-cased "ARMEABI-V7A") or "x86_64" is returned as is.
        // Only a null or unrecognised ABI triggers the `cpuinfo` fallbacks below.
        if (cpuName == null || !(cpuName.toUpperCase().contains("ARM") || cpuName.toUpperCase().contains("X86"))) {
            try {
                Object[] cpuInfo = getCpuArchitecture();
                if (cpuInfo != null && cpuInfo[1] != null) {
                    cpuArchiName = cpuInfo[1].toString();
                }
                // The `cpuinfo` result is replaced only when it lacks "ARM" and the first
                // `cpuinfo` line itself starts with "ARM".
                if (cpuArchiName == null || !cpuArchiName.toUpperCase().contains("ARM")) {
                    String cpuName2 = getCpuNameOld();
                    if (cpuName2 != null && cpuName2.startsWith("ARM")) {
                        cpuArchiName = cpuName2;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If every source yields null, the result defaults to "ARM".
            if (cpuArchiName == null) {
                cpuArchiName = "ARM";
            }
        }
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "DeviceUtil", "DeviceUtil.getCpuArchi cpuArchiName:" + cpuArchiName);
        return cpuArchiName;
    }


    // [0] 处理器描述 [1] 架构 [2] ARM版本号 [3] neon/atom [4] 核数
    private static Object[] mArmArchitecture = null;

    public static Object[] getCpuArchitecture() {
        if (mArmArchitecture != null)
            return mArmArchitecture;
        Object[] temp_build = new Object[5];
        temp_build[3] = null;
        // The array is cached before parsing, so a read that throws part-way still leaves this
        // partially filled array as the permanent result.
        mArmArchitecture = temp_build;
        try {
            InputStream is = EnjoyFileInputStream.getFileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader input = new BufferedReader(ir);
            mArmArchitecture[4] = 0;
            try {
                String line;
                while ((line = input.readLine()) != null) {
                    String[] splitters = line.split(":");
                    // Lines without exactly one colon, or with nothing after it, are skipped.
                    if (splitters.length != 2)
                        continue;
                    String key = splitters[0].trim();
                    String value = splitters[1].trim();
                    // The case-sensitive match separates "Processor" (the chip description) from
                    // lowercase "processor" (a per-core index).
                    if (key.compareTo("Processor") == 0) {
                        try {
                            // For example, "ARMv7 Processor rev 3" gives index 0 + 4 = 4, and the
                            // digit scan collects "7", which is stored as the ARM version.
                            int i = value.indexOf("ARMv") + 4;
                            String rev = "";
                            while (i < value.length()) {
                                String character = "" + value.charAt(i);
                                if (!character.matches("\\d"))
                                    break;
                                rev += character;
                                i++;
                            }
                            if (rev != null && !rev.equals(""))
                                mArmArchitecture[2] = Integer.parseInt(rev);
                            else
                                mArmArchitecture[2] = 0;
                        } catch (Exception e) {
                            mArmArchitecture[2] = 0;
                            e.printStackTrace();
                        }
                        // 'Processor' is the full description
                        mArmArchitecture[0] = value;
                        mArmArchitecture[1] = "ARM";

                    } else if (key.compareToIgnoreCase("Features") == 0) {
                        if (value.contains("neon"))
                            mArmArchitecture[3] = "neon";
                    } else if (key.compareToIgnoreCase("model name") == 0) {
                        if (value.contains("Intel")) {
                            mArmArchitecture[1] = "INTEL";
                            mArmArchitecture[3] = "atom";
                        }
                    } else if (key.compareTo("processor") == 0) {
                        // Core indexes are zero-based, so "processor : 7" yields 8. The running
                        // maximum keeps the highest count seen.
                        int nCpus = 0;
                        try {
                            nCpus = Integer.parseInt(value);
                            nCpus += 1;
                            if (nCpus > (Integer) mArmArchitecture[4]) {
                                mArmArchitecture[4] = nCpus;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                input.close();
                ir.close();
                is.close();
            } catch (Throwable th) {
                // Closes the readers on any failure and rethrows, so the outer catch logs it and
                // the partially filled cached array is returned.
                input.close();
                ir.close();
                is.close();
                throw th;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return mArmArchitecture;
    }

    /**
     * 获取cpu架构
     */
    public static String getCpuCommand() {
        return Build.CPU_ABI;
    }

    /**
     * 旧的获取 cpuinfo
     */
    public static String getCpuNameOld() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            // The limit of 2 keeps any later colons in the value. For example, "Processor\t:
            // AArch64 Processor rev 4" yields "AArch64 Processor rev 4". An empty file makes
            // `text` null, and the resulting exception returns null.
            String[] array = text.split(":\\s+", 2);
            return array[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return String 品牌 + 硬件名
     */
    public static String getDeviceInfo() {
        // Concatenates with no separator between brand and hardware.
        return Build.BRAND + Build.HARDWARE;
    }

    public static String getLang() {
        // Returns an empty string if the app context or its configuration cannot be read.
        String lang = "";
        try {
            lang = ContextUtilKt.appContext.getResources().getConfiguration().locale.getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lang;
    }

    /**
     * Counts entries in `/sys/devices/system/cpu/` named "cpu" plus a single digit, which excludes
     * entries like "cpufreq" and "cpuidle". It returns 0 when the directory cannot be listed and 1
     * if listing throws.
     */
    public static int getNumCores() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a single digit number
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            //Return the number of cores (virtual CPU devices)
            if (files != null) {
                return files.length;
            } else {
                return 0;
            }
        } catch (Exception e) {
            //Default to return 1 core
            return 1;
        }
    }

    /**
     * 判断当前系统的useragent头信息是否包含特殊系统的特征字符串
     *
     * @param specialOSStr 特殊系统标识字符串
     * @return 判断结果
     */
    public static boolean isSpecialOS(String specialOSStr) {
        boolean suc = false;
        String userAgent = System.getProperty("http.agent");
        if (userAgent != null && specialOSStr != null) {
            // The substring match ignores case. It is false when either string is null.
            suc = userAgent.toUpperCase().contains(specialOSStr.toUpperCase());
        }
        return suc;
    }

}
