/*
 * Declares nothing itself; all its behaviour comes from TextFilterBase.
 */
package text.match;

public abstract class TextFilter extends TextFilterBase {

}
