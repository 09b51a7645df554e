package unnamed;

import by.saygames.med.async.Result;

/**
 * The writing side of a Future. Resolving or rejecting a second time throws
 * AlreadyFinishedException.
 */
public final class Promise<T> {
    private final Future<T> future;

    public Promise(TaskHandler handler) {
        this.future = new Future<>(handler);
    }

    public void resolve(T value) {
        future.finish(Result.value(value));
    }

    public void reject(Exception error) {
        future.finish(Result.<T>error(error));
    }

    public Future<T> getFuture() {
        return future;
    }
}
