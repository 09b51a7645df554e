/*
 * Identifies the ad network that an init config or test-mode setting belongs to.
 */
package unnamed;

public enum Network {
    Facebook,
    APS
}
