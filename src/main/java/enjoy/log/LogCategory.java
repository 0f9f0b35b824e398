/*
 * Names logging categories, each pairing a tag string with a numeric code that getTag and getCode
 * return.
 */
package enjoy.log;

public enum LogCategory {

    LC_NONE("EnLogDefault", 0x0000000000000000L), // 默认日志

    LC_APP("EnLogApp", 0x0000000000000001L), // 打印app应用程序日志

    LC_NET("EnLogNet", 0x0000000000000010L), // 打印网络服务日志

    /**
     * The codes are unique but share bits, e.g. 0x11 contains 0x10 and 0x01, so a code tested
     * against a mask can match several categories.
     */
    LC_STORE_DB("EnLogStoreDb", 0x0000000000000011L), // 打印数据库日志

    LC_STORE_DATA("EnLogStoreData", 0x0000000000000012L), // 打印store_data日志

    LC_TOOL("EnLogTool", 0x0000000000000020L), // 工具日志

    LC_TOOL_FILE_INFO("EnLogToolFileInfo", 0x0000000000000021L), // 文件信息日志

    LC_TOOL_ZIP("EnLogToolZip", 0x0000000000000022L), // zip 解压缩日志

    LC_TOOL_DEVICE("EnLogToolDevice", 0x0000000000000023L), // 设备信息日志

    LC_TOOL_SCREEN("EnLogToolScreen", 0x0000000000000024L), // 屏幕信息日志

    LC_TOOL_DATE("EnLogToolDate", 0x0000000000000025L), // 日期信息日志

    LC_TOOL_JSON("EnLogToolJson", 0x0000000000000026L), // Json工具日志

    LC_TOOL_MATH("EnLogToolMath", 0x0000000000000027L), // 数学计算工具日志

    LC_TOOL_STRING("EnLogToolString", 0x0000000000000028L), // 字符串工具日志

    LC_TOOL_ENCRYPT("EnLogToolEncrypt", 0x0000000000000029L), // 加密工具日志

    LC_TOOL_THREAD("EnLogToolThread", 0x000000000000002AL), // 线程工具日志

    LC_TOOL_FILE("EnLogToolFile", 0x000000000000002BL), // File工具日志

    LC_EXT_GALLERY("EnGalleryData", 0x000000000000002CL), // 相册库日志

    ;

    /**
     * Runs once for each constant when the enum loads; both values are final after that.
     */
    LogCategory(String tag, long code) {
        this.tag = tag;
        this.code = code;
    }

    public final String getTag() {
        return tag;
    }

    public final long getCode() {
        return code;
    }

    private final String tag;

    private final long code;
}
