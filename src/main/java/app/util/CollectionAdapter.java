/*
 * An abstract class with no members; all its behavior comes from AbstractCollectionBase.
 */
package app.util;

public abstract class CollectionAdapter extends AbstractCollectionBase {
}
