/*
 * An abstract subclass of AbstractListBase with no members of its own; all behavior is inherited.
 */
package app.util;

public abstract class ListBase extends AbstractListBase {
}
