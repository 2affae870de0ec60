/*
 * Each message is turned into text with String.valueOf before it reaches the host logger, so a
 * null message is logged as "null". Trace and debug are reported enabled only when the logger has
 * debug on. Error, fatal, info and warn always report enabled, so commons-logging callers always
 * build those messages, and whether they are written is left to the host logger.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.diagnostic.Logger;

import org.apache.commons.logging.Log;
import org.jetbrains.annotations.NotNull;

/**
 * Passes the file system manager's commons-logging output to a host logger; trace counts as
 * debug, fatal as error.
 */
public class LogWrapper implements Log {
  private final Logger myLogger;

  public LogWrapper(@NotNull Logger logger) {
    myLogger = logger;
  }

  @Override
  public boolean isDebugEnabled() {
    return myLogger.isDebugEnabled();
  }

  @Override
  public boolean isErrorEnabled() {
    // Always true; the host logger decides whether the message is written.
    return true;
  }

  @Override
  public boolean isFatalEnabled() {
    return true;
  }

  @Override
  public boolean isInfoEnabled() {
    return true;
  }

  @Override
  public boolean isTraceEnabled() {
    // Follows the debug flag because trace output is sent to debug.
    return myLogger.isDebugEnabled();
  }

  @Override
  public boolean isWarnEnabled() {
    return true;
  }

  @Override
  public void trace(Object message) {
    debug(message);
  }

  @Override
  public void trace(Object message, Throwable t) {
    debug(message, t);
  }

  @Override
  public void debug(Object message) {
    // String.valueOf turns a null message into "null" rather than failing.
    myLogger.debug(String.valueOf(message));
  }

  @Override
  public void debug(Object message, Throwable t) {
    myLogger.debug(String.valueOf(message), t);
  }

  @Override
  public void info(Object message) {
    myLogger.info(String.valueOf(message));
  }

  @Override
  public void info(Object message, Throwable t) {
    myLogger.info(String.valueOf(message), t);
  }

  @Override
  public void warn(Object message) {
    myLogger.warn(String.valueOf(message));
  }

  @Override
  public void warn(Object message, Throwable t) {
    myLogger.warn(String.valueOf(message), t);
  }

  @Override
  public void error(Object message) {
    myLogger.error(String.valueOf(message));
  }

  @Override
  public void error(Object message, Throwable t) {
    myLogger.error(String.valueOf(message), t);
  }

  @Override
  public void fatal(Object message) {
    error(message);
  }

  @Override
  public void fatal(Object message, Throwable t) {
    error(message, t);
  }
}
