package sdk.stats;

/**
 * 随机码生成的时候要用到的参数
 */
public abstract class CodeTables {
    // uuid 前两位码表(年份后两位数字)
    public static final String[] firstCodes = new String[]{"8", "v", "j", "r", "2", "t", "o", "5", "b", "q"};
    // uuid 第三位码表(月份)
    public static final String[] secondCodes = new String[]{"u", "t", "w", "6", "x", "c", "i", "7", "s", "a", "3", "f"};
    // uuid 第四位码表(日期)
    public static final String[] thirdCodes = new String[]{
            "m", "1", "n", "3", "b", "7", "v", "9", "c", "0",
            "x", "2", "k", "8", "l", "j", "5", "g", "6", "h",
            "d", "y", "q", "i", "o", "a", "r", "s", "e", "u", "z"};
}
