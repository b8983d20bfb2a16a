package dalrovel;

/**
 * Backend set in dalrovel.Logger.logger. While it is null, the log, exception and performance
 * calls there do nothing.
 */
public interface ILogger {
  /**
   * Only two levels exist; there is no separate error severity.
   */
  enum Severity {
    Information,
    Warning
  }

  /**
   * Sends a text to the log
   *
   * @param text       Text to log
   * @param isForced   True to force logging, false to respect log levels
   * @param isOnce     True if this text should be logged only once
   * @param caller     Name of the method where this log was called
   * @param severity   Severity of the message
   * @param args       Format arguments
   */
  void logText(String text, boolean isForced, boolean isOnce, String caller, Severity severity, Object... args);

  /**
   * Sends an exception to the log
   *
   * @param throwable   Exception to log
   */
  void logException(Throwable throwable);

  /**
   * Adds a performance event to the log
   *
   * @param text Text to append to the output
   */
  void logPerformance(String text);

  /**
   * Writes out the performance log
   */
  void logPerformanceWrite();
}
