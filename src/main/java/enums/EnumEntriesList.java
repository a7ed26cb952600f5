/*
 * Exposes an enum's constants array as a read-only list. Membership and position lookups use a
 * constant's ordinal as a direct index instead of scanning the array. This relies on each constant
 * sitting at its own ordinal in entries.
 */
package enums;

import java.io.Serializable;

import kotlin.collections.AbstractList;
import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

public final class EnumEntriesList extends AbstractList implements EnumEntries, Serializable {
    public final Enum[] entries;

    public EnumEntriesList(Enum[] entries) {
        super();
        Intrinsics.checkNotNullParameter(entries, "entries");
        this.entries = entries;
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Enum) {
            Enum element = (Enum) obj;
            Intrinsics.checkNotNullParameter(element, "element");
            // An ordinal outside the array maps to null, so the identity test fails. For example,
            // a constant of another enum type with ordinal 3 meets a different object at
            // entries[3] and is rejected.
            int ordinal = element.ordinal();
            Enum[] entries = this.entries;
            // An enum belongs to this list only if the entry at its ordinal is that very enum
            if ((ordinal >= 0 && ordinal < entries.length ? entries[ordinal] : null) == element) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int getSize() {
        return this.entries.length;
    }

    @Override
    public final Object get(int index) {
        Enum[] entries = this.entries;
        int length = entries.length;
        if (index >= 0 && index < length) {
            return entries[index];
        }
        // Any index outside 0 to size minus 1 throws, with the bad index and the size in the
        // message.
        throw new IndexOutOfBoundsException("index: " + index + ", size: " + length);
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        Intrinsics.checkNotNullParameter(element, "element");
        int ordinal = element.ordinal();
        Enum[] entries = this.entries;
        // Uses the same ordinal lookup as contains: a match returns the ordinal as the index, and
        // anything else returns -1.
        if ((ordinal >= 0 && ordinal < entries.length ? entries[ordinal] : null) != element) {
            return -1;
        }
        return ordinal;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        Intrinsics.checkNotNullParameter(element, "element");
        int ordinal = element.ordinal();
        Enum[] entries = this.entries;
        // Each constant occurs once, at its ordinal, so the last index equals the first and this
        // repeats indexOf.
        if ((ordinal >= 0 && ordinal < entries.length ? entries[ordinal] : null) != element) {
            return -1;
        }
        return ordinal;
    }
}
