/*
 * An immutable pair of the next and previous Match items, each possibly null, compared and hashed
 * by value.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

/** آیتم بعدی و قبلی نوار. */
public final class StripNeighbors {
    public final Match next;
    public final Match previous;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof StripNeighbors)) return false;
        StripNeighbors strip = (StripNeighbors) obj;
        if (!Intrinsics.areEqual(this.next, strip.next)) return false;
        return Intrinsics.areEqual(this.previous, strip.previous);
    }

    @Override
    public final int hashCode() {
        // A null side contributes 0, so two instances with both sides null are equal and hash
        // alike.
        return ((next == null ? 0 : next.hashCode()) * 31) + (previous == null ? 0 : previous.hashCode());
    }

    @Override
    public final String toString() {
        return "Strip(next=" + next + ", previous=" + previous + ")";
    }

    public StripNeighbors(Match next, Match previous) { this.next = next; this.previous = previous; }
}
