/*
 * Boolean modifier queries layered on declaration and annotation information.
 */
package app.meta;

import base.Annotated;

public interface Modifiers extends Declared, Annotated {
   boolean isExternal();
   boolean isInfix();
   boolean isInline();
   boolean isOperator();
   boolean isSuspend();
}
