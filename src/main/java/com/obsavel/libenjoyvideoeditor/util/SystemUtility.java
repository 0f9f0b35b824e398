/*
 * Static helpers that hash a string to a non-negative int, render millisecond counts as
 * clock-style text in several layouts, format a double with a DecimalFormat pattern, pack a dotted
 * version string into a nine-digit integer, and test a float array for all zeros. The methods
 * share no state. Three of the time formatters delegate to getTimeMinSecMsFormt(int, String),
 * which computes minutes, seconds and tenths once and lets the pattern decide which of them
 * appear.
 */
package com.obsavel.libenjoyvideoeditor.util;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class SystemUtility {

    /**
     * Folds each byte of the platform-default encoding into a running value with shifts, an add
     * and an XOR, starting from a fixed seed; an empty string just returns the masked seed.
     */
    public static int getStringHash(String str){
        byte[] bytes = str.getBytes();
        int hashValue = 1315423911;
        for (int hashCode = 0; hashCode < bytes.length; hashCode++)
            hashValue ^= ((hashValue << 5) + bytes[hashCode] + (hashValue >> 2));
        // Clearing the sign bit keeps the result in 0..Integer.MAX_VALUE.
        return hashValue & 0x7FFFFFFF;
    }

    /**
     * Truncates to whole seconds, and minutes are not capped at 59, so 3,725,000 ms gives "62:05".
     */
    public static String getMinSecFormtTime(int i) {
        i /= 1000;
        int minute = i / 60;
        int second = i % 60;
        return String.format("%02d:%02d", minute, second);
    }

    public static String getTimeMinSecFormt(int msec){
        return getTimeMinSecMsFormt(msec, "%02d:%02d.%01d");
    }

    public static String getTimeMinSecMsFormtRound(int msec){

        int totalSeconds = msec / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        // Tenths decide half-up rounding: 59,500 ms gives 59 s and 5 tenths, so seconds reach 60,
        // wrap to 0 and carry, giving "01:00".
        int ms = (msec - totalSeconds * 1000) / 100;
        if (ms >= 5) {
            seconds++;
            if(seconds >= 60){
                minutes++;
                seconds = 0;
            }
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    public static String getTimeMinSecMsFormt(int msec){
        return getTimeMinSecMsFormt(msec, "%02d:%02d.%01d");
    }

    public static String getTimeMinSecMsFormt(int msec, String formt){
        // Widened to long before the arithmetic; String.format ignores arguments the pattern does
        // not use, so two-field patterns drop the tenths.
        long msl = msec;
        long totalSeconds = msl / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        long ms = (msl - totalSeconds * 1000) / 100;
        return String.format(formt, minutes, seconds, ms);
    }

    public static String getTimeMinSecNoMilliFormt(int msec){
        return getTimeMinSecMsFormt(msec, "%02d:%02d");
    }

    /**
     * A negative input yields a placeholder; otherwise 3,725,400 ms gives 1 h, 2 min, 5 s, 4
     * tenths, formatted as "01:02:05.4".
     */
    public static String formatMsecString(int msec){
        if(msec < 0){
            return String.format("--:--:--.-");
        }

        int totalSeconds = msec / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds % 3600 / 60;
        int seconds = (totalSeconds % 3600) % 60;
        int ms = (msec % 1000) / 100;
        return String.format("%02d:%02d:%02d.%01d", hours, minutes, seconds, ms);
    }

    public static String formatMsecToMinuteAndMsec(int msec){
        if(msec < 0){
            return String.format("--:--");
        }

        int totalSeconds = msec / 1000;
        // The % 3600 discards whole hours, so 3,725,000 ms gives "02:05".
        int minutes = totalSeconds % 3600 / 60;
        int seconds = (totalSeconds % 3600) % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 按pattern格式化double值
     *
     * @param price   double值
     * @param pattern eg:0.0，0.00，0.000，0.0000
     */
    public static String formatDoublePrice(double price, String pattern) {
        return new DecimalFormat(pattern).format(price);
    }

    /**
     * Each of up to three dot-separated parts is left-padded to three digits, then the whole is
     * right-padded to nine: "1.1.1" becomes "001001001", which is 1001001, and "2" becomes
     * "002000000". Parts after the third are ignored.
     */
    public static int getVersionNameCastNum(String versionName) //名称：1.1.1

    {
        try {
            if (!TextUtils.isEmpty(versionName)) {
                StringBuffer sb = new StringBuffer();
                String[] splits = versionName.split("\\.");
                for (int i = 0; i < splits.length; i++) {
                    if (i > 2)
                        break;
                    StringBuffer sb1 = new StringBuffer();
                    // For the third part, leading characters accepted by MathUtil.isInteger are
                    // kept, stopping at the first one it rejects.
                    if (i > 1) //表示大于一级的版本号（或有后级版本）
                    {
                        for (int j = 0; j < splits[i].length(); j++) {
                            String temp = String.valueOf(splits[i].charAt(j));
                            if (MathUtil.isInteger(temp)) {
                                sb1.append(temp);
                            } else if (!temp.equals(".")) {
                                break;
                            }
                        }
                    } else {
                        sb1.append(splits[i]);
                    }
                    while (sb1.length() < 3) {
                        sb1.insert(0, 0);//在前面插入0
                    }
                    sb.append(sb1);
                }

                //凑齐9位数版本号
                while (sb.length() < 9) {
                    sb.append(0);//在后面添加0
                }
                // A part longer than three characters is not truncated, so the string can outgrow
                // int or hold non-digits; Integer.valueOf then throws and the catch returns 0.
                return Integer.valueOf(sb.toString());
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Null, empty and all-zero arrays all count as empty; any nonzero element, including NaN,
     * makes it non-empty.
     */
    public static boolean isArrayEmpty(float[] showXarray){
        if(showXarray == null){
            return true;
        }else{
            for(float f : showXarray){
                if(f != 0){
                    return false;
                }
            }
        }
        return true;
    }

}
