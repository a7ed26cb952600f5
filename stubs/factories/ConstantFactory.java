// Stand-in for a Firebase component factory that hands out one fixed value.
package factories;

public final class ConstantFactory {
    public final int kind;
    public final Object value;

    public ConstantFactory(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

}
