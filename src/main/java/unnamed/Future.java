/*
 * Holds a value or an exception that arrives later and chains work onto it. then and recover each
 * create a follow-up future and register a runnable through whenFinished. finish stores the result
 * once and posts every queued runnable to the handler; runnables registered after that are posted
 * at once. The instance lock guards pending and finished.
 */
package unnamed;

import by.saygames.med.async.AlreadyFinishedException;
import by.saygames.med.async.Result;

import java.util.ArrayList;

/**
 * A value or an exception that arrives later. Continuations run on the handler, in the order they
 * were added.
 */
public final class Future<T> {
    private final TaskHandler handler;
    private final ArrayList<Runnable> pending = new ArrayList<>();
    private boolean finished = false;
    private T value;
    private Exception error;

    Future(TaskHandler handler) {
        this.handler = handler;
    }

    public <R> Future<R> then(final Continuation<T, R> continuation) {
        final Future<R> next = new Future<>(handler);
        whenFinished(new Runnable() {
            @Override
            public void run() {
                Result<R> result;
                try {
                    // An exception thrown by map or recover becomes the next future's error
                    // instead of escaping on the handler.
                    result = (error == null) ? continuation.map(value) : continuation.recover(error);
                } catch (Exception e) {
                    result = Result.error(e);
                }
                next.finish(result);
            }
        });
        return next;
    }

    /**
     * The recovery sees only exceptions of its type; a value or another exception passes on
     * unchanged.
     */
    public <E extends Exception> Future<T> recover(final ExceptionRecovery<E, T> recovery) {
        final Future<T> next = new Future<>(handler);
        whenFinished(new Runnable() {
            @Override
            public void run() {
                next.finish((error == null) ? Result.value(value) : recovery.handle(error));
            }
        });
        return next;
    }

    void finish(Result<T> result) {
        ArrayList<Runnable> continuations;
        synchronized (this) {
            // A second finish throws AlreadyFinishedException and leaves the first result in
            // place.
            if (finished) {
                throw new AlreadyFinishedException("The future is already finished");
            }
            finished = true;
            value = result.getValue();
            error = result.getError();
            // The queue is copied and cleared under the lock, then posted outside it, so
            // whenFinished never adds to a list that is being posted.
            continuations = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable continuation : continuations) {
            handler.post(continuation);
        }
    }

    private void whenFinished(Runnable continuation) {
        synchronized (this) {
            if (!finished) {
                pending.add(continuation);
                return;
            }
        }
        handler.post(continuation);
    }
}
