/*
 * Adds no members; only places SearchSupport beneath a package-private abstract class.
 */
package text.match;

abstract class SearchBase extends SearchSupport {

}
