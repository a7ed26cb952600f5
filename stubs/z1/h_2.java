// Stand-in for androidx.concurrent's ResolvableFuture under its short name.
package z1;

public final class h_2 extends t.h_2 {
}
