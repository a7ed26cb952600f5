// Stand-in for Gson's ObjectConstructor interface under its short name.
package t1;

public interface j_2 {
    Object i();
}
