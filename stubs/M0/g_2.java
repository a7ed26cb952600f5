// Stand-in for the Firebase transport runtime's Clock under its short name; kind picks the clock.
package M0;

public final class g_2 {
    public final int kind;

    public g_2(int kind) {
        this.kind = kind;
    }
}
