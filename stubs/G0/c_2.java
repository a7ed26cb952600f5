// Stand-in for the Firebase transport scheduler's per-priority ConfigValue under its short name.
package G0;

import java.util.Set;

public final class c_2 {
    public final long delta;
    public final long maxAllowedDelay;
    public final Set<f_2> flags;

    public c_2(long delta, long maxAllowedDelay, Set<f_2> flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }
}
