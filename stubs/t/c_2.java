// Stand-in for androidx.concurrent's failure holder under its short name: the exception a future
// completed with.
package t;

public final class c_2 {
    public final Throwable exception;

    public c_2(Throwable exception) {
        this.exception = exception;
    }
}
