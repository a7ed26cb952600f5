// Stand-in for the Kotlin standard library's internal continuation for restricted suspension: its
// context is always the empty one, and the result goes on to the completion.
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class RestrictedContinuationWrapper implements Continuation<Object> {
    public final Continuation<Object> completion;

    public RestrictedContinuationWrapper(Continuation<Object> completion) {
        this.completion = completion;
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
        completion.resumeWith(result);
    }
}
