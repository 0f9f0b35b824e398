/*
 * Thin static wrappers that let Java callers use kotlin.text functions.
 */
package text.match;

import kotlin.text.StringsKt;

/**
 * Package-private layer of TextFilter: the kotlin.text string checks its callers use.
 */
abstract class TextFilterBase {

    public static boolean isEmpty(CharSequence text) {
        // A null text throws NullPointerException.
        return text.length() == 0;
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        // Kotlin's non-null parameters mean a null argument throws here.
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static boolean textEquals(String a, String b, boolean ignoreCase) {
        // Both arguments may be null; two nulls count as equal.
        return StringsKt.equals(a, b, ignoreCase);
    }
}
