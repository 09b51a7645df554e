package unnamed;

import by.saygames.med.async.Result;

/**
 * Handles the exceptions of one type that a future ends with; propagate() passes the exception on.
 */
public abstract class ExceptionRecovery<E extends Exception, T> {
    private final Class<E> type;
    private Exception current;

    public ExceptionRecovery(Class<E> type) {
        this.type = type;
    }

    public abstract Result<T> recover(E error) throws Exception;

    protected Result<T> propagate() {
        return Result.error(current);
    }

    Result<T> handle(Exception error) {
        if (!type.isInstance(error)) {
            return Result.error(error);
        }
        current = error;
        try {
            return recover(type.cast(error));
        } catch (Exception e) {
            return Result.error(e);
        }
    }
}
