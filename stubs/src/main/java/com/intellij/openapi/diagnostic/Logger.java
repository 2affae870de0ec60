// Stand-in for the host IDE's Logger: a named logger over java.util.logging.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.logging.Level;

public class Logger {
  private final java.util.logging.Logger myLogger;

  private Logger(@NotNull String category) {
    myLogger = java.util.logging.Logger.getLogger(category);
  }

  @NotNull
  public static Logger getInstance(@NotNull String category) {
    return new Logger(category);
  }

  @NotNull
  public static Logger getInstance(@NotNull Class<?> cl) {
    return getInstance(cl.getName());
  }

  public boolean isDebugEnabled() {
    return myLogger.isLoggable(Level.FINE);
  }

  public void debug(@Nullable String message) {
    myLogger.fine(message);
  }

  public void debug(@Nullable String message, @Nullable Throwable t) {
    myLogger.log(Level.FINE, message, t);
  }

  public void info(@Nullable String message) {
    myLogger.info(message);
  }

  public void info(@Nullable String message, @Nullable Throwable t) {
    myLogger.log(Level.INFO, message, t);
  }

  public void warn(@Nullable String message) {
    myLogger.warning(message);
  }

  public void warn(@NotNull Throwable t) {
    warn(t.getMessage(), t);
  }

  public void warn(@Nullable String message, @Nullable Throwable t) {
    myLogger.log(Level.WARNING, message, t);
  }

  public void error(@Nullable String message) {
    myLogger.severe(message);
  }

  public void error(@NotNull Throwable t) {
    error(t.getMessage(), t);
  }

  public void error(@Nullable String message, @Nullable Throwable t) {
    // This stub only logs; under the IDE's test logger an error also fails the test by throwing.
    myLogger.log(Level.SEVERE, message, t);
  }

  /** Logs an error when {@code value} is false; returns {@code value}. */
  public boolean assertTrue(boolean value, @Nullable Object message) {
    if (!value) error("Assertion failed: " + (message == null ? "" : message), new Throwable());
    return value;
  }

  public boolean assertTrue(boolean value) {
    return assertTrue(value, null);
  }
}
