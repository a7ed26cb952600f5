// Stand-in for the Kotlin standard library's internal continuation that runs a suspend block in
// its caller's context: it reports that context and hands the result on to the completion.
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class ContinuationWrapper implements Continuation<Object> {
    public final Continuation<Object> completion;
    private final CoroutineContext context;

    public ContinuationWrapper(Continuation<Object> completion, CoroutineContext context) {
        this.completion = completion;
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
        completion.resumeWith(result);
    }
}
