/*
 * Lists the three ad formats that waterfalls and line items can carry.
 */
package by.saygames.med;

public enum AdType {
    Banner,
    Interstitial,
    Rewarded
}
