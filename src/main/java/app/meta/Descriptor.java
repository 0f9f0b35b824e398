/*
 * Named, callable descriptor that reads its value from a receiver and exposes modifier flags.
 */
package app.meta;

import functions.Function1;

public interface Descriptor extends Named, Function1 {
   Flags getFlags();

   Object get(final Object receiver);

   public interface Flags extends Modifiers, Function1 {
   }
}
