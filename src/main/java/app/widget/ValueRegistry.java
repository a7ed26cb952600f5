/*
 * Holds a single shared static HashMap with raw, untyped keys and values.
 */
package app.widget;

import java.util.HashMap;

public abstract class ValueRegistry {
    public static final HashMap cache = new HashMap<>(2);
}
