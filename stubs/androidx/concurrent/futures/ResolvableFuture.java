// Stand-in for androidx.concurrent's ResolvableFuture.
package androidx.concurrent.futures;

public final class ResolvableFuture extends AbstractResolvableFuture {
}
