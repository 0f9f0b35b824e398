/*
 * Four visibility levels, with a lookup table built once from values().
 */
package app.meta;

import enums.EnumLookup;
import enums.EnumLookupFactory;

public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    private static final EnumLookup entries = EnumLookupFactory.create(values());
}
