/*
 * Declares an empty abstract subclass of AbstractCollector, adding no members.
 */
package app.flow;

public abstract class BaseCollector extends AbstractCollector {
}
