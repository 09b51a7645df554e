/*
 * Reports whether the device is online and lets listeners register for connected and disconnected
 * callbacks.
 */
package unnamed;

public interface ConnectivityMonitor {
    boolean isConnected();
    void addListener(ConnectivityListener listener);
    void removeListener(ConnectivityListener listener);

    interface ConnectivityListener {
        void onDisconnected();
        void onConnected();
    }
}
