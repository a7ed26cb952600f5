// Stand-in for the Firebase transport runtime's Clock; kind picks the clock.
package com.google.android.datatransport.runtime.time;

public final class Clock {
    public final int kind;

    public Clock(int kind) {
        this.kind = kind;
    }
}
