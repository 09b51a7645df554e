package by.saygames.med.plugins;

import unnamed.Network;

/**
 * A token was asked of a network whose init failed.
 */
public class RtbPluginNotInitializedException extends Exception {
    public RtbPluginNotInitializedException(Network network) {
        super("RTB plugin " + network + " is not initialized");
    }
}
