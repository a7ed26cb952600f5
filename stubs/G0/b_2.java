// Stand-in for the Firebase transport runtime's SchedulerConfig under its short name.
package G0;

import java.util.Map;

import M0.g_2;
import x0.d_2;

public final class b_2 {
    public final g_2 clock;
    public final Map<d_2, c_2> values;

    public b_2(g_2 clock, Map<d_2, c_2> values) {
        this.clock = clock;
        this.values = values;
    }
}
