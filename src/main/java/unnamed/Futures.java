/*
 * Builds a future that has already ended with the given exception.
 */
package unnamed;

public final class Futures {
    public static <T> Future<T> reject(Exception error, TaskHandler handler) {
        Promise<T> promise = new Promise<>(handler);
        promise.reject(error);
        return promise.getFuture();
    }
}
