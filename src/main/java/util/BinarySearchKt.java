/*
 * Binary searches over the leading part of sorted int and long arrays, returning either the index
 * found or an encoded insertion point. Shared empty arrays are also kept here.
 */
package util;

import kotlin.jvm.internal.Intrinsics;

public abstract class BinarySearchKt {
    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    // Searches the first size elements; returns the index found or the complement of the insertion point
    public static final int binarySearchInt(int size, int value, int[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        int high = size - 1;
        int low = 0;
        while (low <= high) {
            // The unsigned shift halves low+high correctly even when the sum overflows int. The
            // first size elements must be sorted ascending, and with duplicates any equal index
            // may be returned.
            int mid = (low + high) >>> 1;
            int midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
            } else {
                if (midValue <= value) {
                    return mid;
                }
                high = mid - 1;
            }
        }
        // For example, values 10, 20, 30 with size 3 and value 25 end with low 2, giving -3, and
        // callers recover the 2 with ~. A size of 0 gives -1.
        return ~low;
    }

    public static final int binarySearchLong(long[] array, int size, long value) {
        Intrinsics.checkNotNullParameter(array, "array");
        int high = size - 1;
        int low = 0;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
            } else {
                if (midValue <= value) {
                    return mid;
                }
                high = mid - 1;
            }
        }
        // Same search and the same return encoding for long values, though here the array comes
        // first in the parameters.
        return ~low;
    }
}
