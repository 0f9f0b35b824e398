/*
 * Public abstract class that adds nothing to TextMatchBase's charMatches helper.
 */
package text.match;

public abstract class TextMatcher extends TextMatchBase {
}
