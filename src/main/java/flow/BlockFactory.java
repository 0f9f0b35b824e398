/*
 * Wraps a two-argument Kotlin function as a Flow by creating a SuspendBlockWrapper.
 */
package flow;

import kotlin.jvm.functions.Function2;

abstract class BlockFactory {
    public static final Flow createBlock(final Function2 block) {
        return new SuspendBlockWrapper(block);
    }
}
