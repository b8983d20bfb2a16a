/*
 * Logging contract: log a message, and switch logging off or on.
 */
package dot.logging;

public interface ILogger {
    void log (String message);
    void disableLogging();
    void enableLogging();
}
