/*
 * Carries what a continuation hands to the next future: a value, which may be null, or an
 * exception. isError tests only the exception.
 */
package by.saygames.med.async;

/**
 * What a continuation returns: either a value (possibly null) or an exception.
 */
public final class Result<T> {
    private final T value;
    private final Exception error;

    private Result(T value, Exception error) {
        this.value = value;
        this.error = error;
    }

    public static <T> Result<T> value(T value) {
        return new Result<>(value, null);
    }

    /**
     * error(null) gives a Result whose isError is false, so it reads as a null value.
     */
    public static <T> Result<T> error(Exception error) {
        return new Result<>(null, error);
    }

    public boolean isError() {
        return error != null;
    }

    public T getValue() {
        return value;
    }

    public Exception getError() {
        return error;
    }
}
