// Stand-in for androidx.core's internal unhandled-key listener dispatch: the listener at index
// cannot be called here, so the caller throws the error this returns.
package helpers;

import java.util.List;

public final class Messages {
    private Messages() {
    }

    public static RuntimeException listenerError(int index, List<?> listeners) {
        return new UnsupportedOperationException("Unhandled key listener " + listeners.get(index) + " at index " + index + " cannot be dispatched");
    }
}
