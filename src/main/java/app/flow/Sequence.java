package app.flow;

import java.util.Iterator;

/*
 * A stream of elements that can be iterated.
 */
public interface Sequence {

    /**
     * Returns an iterator over the elements.
     *
     * @return an Iterator.
     */
    public Iterator iterator();
}
