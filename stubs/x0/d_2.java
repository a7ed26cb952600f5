// Stand-in for the Firebase transport runtime's Priority under its short name.
package x0;

public enum d_2 {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
