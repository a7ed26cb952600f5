// Stand-in for the dependency-injection Provider interface under its short name.
package W;

public interface a_2 {
    Object get();
}
