package unnamed;

import by.saygames.med.async.Result;

/**
 * Turns a future's value, or its exception, into the next future's result. By default an
 * exception passes on unchanged.
 */
public abstract class Continuation<T, R> {
    public abstract Result<R> map(T value) throws Exception;

    public Result<R> recover(Exception ex) throws Exception {
        return Result.error(ex);
    }

    protected Result<R> empty() {
        return Result.value(null);
    }
}
