package by.saygames.med.async;

/**
 * Thrown when a promise that has already been resolved or rejected is finished again.
 */
public class AlreadyFinishedException extends RuntimeException {
    public AlreadyFinishedException(String message) {
        super(message);
    }
}
