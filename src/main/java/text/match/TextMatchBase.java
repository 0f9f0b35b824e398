/*
 * Character comparison helper: with ignoreCase, 'a' and 'A' match because their upper-case forms
 * are equal; without it, only identical chars match.
 */
package text.match;

abstract class TextMatchBase extends CharSupport {

    // 字符相等判断,ignoreCase 为 true 时忽略大小写
    public static final boolean charMatches(char ch1, char ch2, boolean ignoreCase) {

        return ch1 == ch2 ? true : !ignoreCase ? false : ((Character.toUpperCase(ch1) == Character.toUpperCase(ch2)) || (Character.toLowerCase(Character.toUpperCase(ch1)) == Character.toLowerCase(Character.toUpperCase(ch2)))) ? true : false;
    }
}
