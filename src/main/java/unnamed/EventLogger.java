/*
 * Logging sink for errors, events and exceptions, with overloads tied to a line item, to a
 * network, or to neither; SdkContext carries one as its log field.
 */
package unnamed;

public interface EventLogger {
    void logError(LineItem li, int code, String message);
    void logEvent(LineItem li, String message);
    void logException(LineItem li, Throwable ex, String tag);

    void logError(Network network, int code, String message);
    void logEvent(Network network, String message);
    void logException(Network network, Throwable ex, String tag);
    void logError(Network network, int code, String message, Throwable ex, String tag);

    void logError(int code, String message);
    void logException(Throwable ex, String tag);
}
