package results;

/**
 * A caught Throwable held in place of a result. WidgetUtils.createFailure makes one, and callers
 * test for it with instanceof before casting the value they asked for.
 */
public final class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
