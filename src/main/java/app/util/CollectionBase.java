/*
 * An abstract subclass of AbstractCollectionRoot with no members; inherited code defines
 * everything.
 */
package app.util;

public abstract class CollectionBase extends AbstractCollectionRoot {
}
