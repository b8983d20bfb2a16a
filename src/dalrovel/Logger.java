/*
 * Static front for logging whose backend is the static logger field; log, exception, performance
 * and performanceWrite return without effect while it is null. The information and warning helpers
 * instead forward to dot.Logger.log with a fixed caller name and severity.
 */
package dalrovel;

import dot.items.IConsumes;

public class Logger {

  public static ILogger logger = null;

  /**
   * Prints a message to a common logger.
   */
  public static void information(String warning) {
    dot.Logger.log(warning, false, false, "information", ILogger.Severity.Information);
  }
  /**
   * Prints a message to a common logger.
   */
  public static void information(String warning, boolean isForced) {
    dot.Logger.log(warning, isForced, false, "information", ILogger.Severity.Information);
  }

  /**
   * Prints a message as a low-level warning.
   */
  public static void warning(String warning) {
    dot.Logger.log(warning, false, false, "warning", ILogger.Severity.Warning);
  }

  /**
   * Prints a message as a low-level warning.
   */
  public static void warning(String warning, Object... args) {
    dot.Logger.log(warning, false, false, "warning", ILogger.Severity.Warning, args);
  }

  /**
   * Prints a formatted message
   */
  public static void log(
      String text,
      boolean isForced,
      boolean onlyOnce,
      String fmlMethodName,
      ILogger.Severity severity,
      Object... args) {
    if (Logger.logger == null) return;
    Logger.logger.logText(text, isForced, onlyOnce, fmlMethodName, severity, args);
  }

  public static void exception(Throwable throwable) {
    if (Logger.logger == null) return;
    Logger.logger.logException(throwable);
  }

  public static <T> void performance(T event, IConsumes<?> consumer, SimpleTimer timer) {
    if (Logger.logger == null) return;
    double ms = timer.getMs();
    // Events under one millisecond are dropped, so only slow handlers reach the performance log.
    if (ms < 1.0) return;
    String eventName = event.getClass().getSimpleName();
    // Get consumers class
    String consumerName = consumer.getClass().getSimpleName();
    // getSimpleName is empty for anonymous classes, so the full class name is used instead.
    if (StringUtils.nullOrEmpty(consumerName)) consumerName = consumer.getClass().getName();
    // Entry shape: formatted time, EVENT, consumer class, event class.
    Logger.logger.logPerformance(timer.printMs(ms) + ", EVENT, " + consumerName + ", " + eventName);
  }

  public static void performanceWrite() {
    if (Logger.logger == null) return;
    Logger.logger.logPerformanceWrite();
  }
}
