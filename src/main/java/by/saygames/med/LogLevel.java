/*
 * Holds Info, the single log level that Logger.log is given.
 */
package by.saygames.med;

public enum LogLevel {
    Info
}
