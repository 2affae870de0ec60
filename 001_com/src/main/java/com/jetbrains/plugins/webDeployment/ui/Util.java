/*
 * Static helpers for the deployment UI. Error and warning balloons go through DeploymentNotifier,
 * with one cached ToolWindowIdProvider per tool window id. A computation can be waited on for a
 * bounded time on a shared daemon thread pool. Permission masks are formatted as octal. The
 * provider map and the pool are static and shared by all callers.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers for the deployment UI.
 */
public class Util {
  /**
   * Guarded by its own monitor. Entries are only ever added, never removed.
   */
  private static final Map<String, DeploymentNotifier.ToolWindowIdProvider> ourProviders =
    new HashMap<String, DeploymentNotifier.ToolWindowIdProvider>();
  /**
   * A cached pool of daemon threads, so timed tasks still running do not keep the JVM alive.
   */
  private static final ExecutorService ourExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
    public Thread newThread(Runnable r) {
      Thread thread = new Thread(r, "Deployment timed operation");
      thread.setDaemon(true);
      return thread;
    }
  });

  private Util() {
  }

  public static void showBalloonError(Project project, @Nullable String toolWindowId, String message) {
    showBalloon(project, toolWindowId, message, NotificationType.ERROR);
  }

  public static void showBalloonWarning(Project project, @Nullable String toolWindowId, String message) {
    showBalloon(project, toolWindowId, message, NotificationType.WARNING);
  }

  private static void showBalloon(Project project, @Nullable String toolWindowId, String message, NotificationType type) {
    DeploymentNotifier.ToolWindowIdProvider provider = null;
    if (toolWindowId != null) {
      // One provider (and so one notification group) per tool window id.
      synchronized (ourProviders) {
        provider = ourProviders.get(toolWindowId);
        if (provider == null) {
          provider = new DeploymentNotifier.ToolWindowIdProvider(toolWindowId);
          ourProviders.put(toolWindowId, provider);
        }
      }
    }
    // With a null id the provider stays null.
    DeploymentNotifier.notifyWithBalloon(null, message, type, null, project, provider);
  }

  /**
   * Computes on a pooled thread and waits at most timeout milliseconds; a negative timeout computes
   * on the calling thread without a limit.
   */
  public static <T> T runWithTimeout(long timeout, @NotNull final Computable<T> computable) throws TimeoutException {
    if (timeout < 0) {
      return computable.compute();
    }
    Future<T> future = ourExecutor.submit(new Callable<T>() {
      public T call() {
        return computable.compute();
      }
    });
    try {
      // A timeout of 0 fails at once unless the task has already finished. On timeout the
      // TimeoutException from get propagates, and the task is left running with its result
      // dropped.
      return future.get(timeout, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      // Waiting was cut short, which counts as running out of time.
      Thread.currentThread().interrupt();
      throw new TimeoutException(e.getMessage());
    }
    catch (ExecutionException e) {
      // The task's own unchecked exceptions and errors are rethrown unchanged. Any other cause is
      // wrapped in a RuntimeException.
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) throw (RuntimeException)cause;
      if (cause instanceof Error) throw (Error)cause;
      throw new RuntimeException(cause);
    }
  }

  /**
   * Three octal digits at least, e.g. 0755 gives "755" and 044 gives "044".
   */
  public static String toOctalString(int permissions) {
    return String.format("%03o", permissions);
  }
}
