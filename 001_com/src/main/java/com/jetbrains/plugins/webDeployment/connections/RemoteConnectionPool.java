/*
 * Opens the first connection to one server with retries and back-off, then serves later requests
 * by cloning a live connection that shares the same file system. It tracks the live connections so
 * that the shared file system is closed when the last one is released. A FlexibleSemaphore sized
 * from the server's maximum connections limits concurrent server operations across all connections
 * of the pool. Releasing marks a connection at once, then removes it from the pool on a pooled
 * thread.
 */
package com.jetbrains.plugins.webDeployment.connections;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.EventDispatcher;
import com.jetbrains.plugins.webDeployment.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pool of remote connections to one server (given in the configuration).
 *
 * If the pool already holds a connection, new connections are created by cloning it; otherwise a new connection is opened.
 * The number of concurrent server operations is limited by the configured maximum of connections.
 *
 */
class RemoteConnectionPool {
  private static final Logger LOG = Logger.getInstance(RemoteConnection.class.getName());
  /**
   * Total attempts, including the first one, before createConnection gives up and rethrows.
   */
  private static final int MAX_CONNECTION_ATTEMPTS = 5;
  /**
   * Base of the back-off: a fixed 3 second wait without an indicator, or 3 raised to the attempt
   * number with one.
   */
  private static final int INITIAL_WAITING_RCONNECT_TIMEOUT_SECONDS = 3;

  // all connections to the server alive
  private final Collection<RemoteConnection> myConnections;
  /**
   * Shared by all connections of this pool; each executeServerOperation holds one permit while it
   * runs.
   */
  private final FlexibleSemaphore mySemaphore;
  private final WebServerConfig myServer;
  @NotNull private final String myTitle;
  private final FileTransferConfig.Origin myOrigin;
  @NotNull private final ConnectionOwner myConnectionOwner;

  /**
   * Holding the pool monitor makes the asynchronous releaseConnection calls wait until this loop
   * ends, so the list is not changed while it is iterated.
   */
  public synchronized void close() {
    for (RemoteConnection connection : myConnections) {
      connection.release();
      connection.close();
    }
  }

  RemoteConnectionPool(@NotNull WebServerConfig server, @NotNull ConnectionOwner connectionOwner, @NotNull String title,
                       FileTransferConfig.Origin origin) {
    myConnections = new ArrayList<RemoteConnection>();
    // The pool reads URI, options and id from the result of clone; later limits arrive only
    // through updateMaxConnections.
    myServer = server.clone();
    myConnectionOwner = connectionOwner;
    myTitle = title;
    myOrigin = origin;
    mySemaphore = new FlexibleSemaphore(myServer.getFileTransferConfig().getAdvancedOptions().getMaxConnections());
  }

  public synchronized void updateMaxConnections(@NotNull WebServerConfig server) {
    // A pool whose server has no id never receives new limits.
    if (myServer.getId() != null && myServer.getId().equals(server.getId())) {
      mySemaphore.setAvailable(server.getFileTransferConfig().getAdvancedOptions().getMaxConnections());
    }
  }

  private class RemoteConnectionImpl extends RemoteConnection {
    /**
     * Set before the asynchronous removal, so executeServerOperation refuses work as soon as
     * release is called.
     */
    private final AtomicBoolean myIsReleased = new AtomicBoolean(false);
    /**
     * Stack of the previous release call, passed on so that a second release can report where the
     * first one happened.
     */
    private Throwable myPreviousCaller;

    protected RemoteConnectionImpl(FileObject root) {
      super(root);
    }

    protected RemoteConnectionImpl(FileSystem fileSystem, FileName rootName) {
      super(fileSystem, rootName);
    }

    /**
     * Release the connection. It is marked as released at once and removed from the pool on a pooled thread,
     * inside the connection's monitor.
     */
    @Override
    public void release() {
      myIsReleased.set(true);
      final Throwable previousCaller = myPreviousCaller;
      myPreviousCaller = new Throwable();

      ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
        @Override
        public void run() {
          // Locking the connection makes removal wait for a running executeServerOperation, which
          // holds the same monitor.
          synchronized (RemoteConnectionImpl.this) {
            releaseConnection(RemoteConnectionImpl.this, previousCaller);
          }
        }
      });
    }

    /**
     * Release the connection if it is not released yet.
     */
    @Override
    public void releaseIfOpen() {
      // Only the first caller wins the compareAndSet; release then sets the flag to true again,
      // which is harmless.
      if (myIsReleased.compareAndSet(false, true)) release();
    }

    /**
     * The monitor allows one operation per connection; the semaphore limits operations across all
     * connections of the pool.
     */
    @Override
    public synchronized <T> T executeServerOperation(ThrowableComputable<T, FileSystemException> computable,
                                                     @Nullable ProgressIndicator pi) throws FileSystemException {
      if (myIsReleased.get()) {
        if (pi != null) pi.cancel();
        throw new ProcessCanceledException();
      }
      // The indicator shows a waiting message only while a permit is awaited; the finally block
      // restores the old text even if take throws.
      final String originalText = (pi != null) ? pi.getText() : null;
      try {
        if (pi != null) pi.setText(WDBundle.message("waiting.for.free.connection"));
        mySemaphore.take();
      }
      finally {
        if (pi != null) pi.setText(originalText);
      }
      // The permit is returned even when compute throws.
      try {
        return computable.compute();
      } finally {
        mySemaphore.release();
      }
    }

    @Override
    public RemoteConnection clone() {
      // The clone shares the file system and root name and joins the list, which keeps the file
      // system open until the clone is released too.
      RemoteConnectionImpl result = new RemoteConnectionImpl(getFileSystem(), getRootName());
      myConnections.add(result);
      return result;
    }
  }

  public synchronized RemoteConnection createConnection(@Nullable EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> forceDisconnectDispatcher, @Nullable ProgressIndicator pi) throws FileSystemException {
    // Any live connection will do, since they all share one file system and root.
    if (!myConnections.isEmpty()) {
      LOG.debug("Reusing connection to " + myServer.getFileTransferConfig().getRootUri());
      final RemoteConnection existing = myConnections.iterator().next();
      return existing.clone();
    }

    LOG.debug("Opening connection to " + myServer.getFileTransferConfig().getRootUri());
    final FileSystemManager manager = PublishUtils.getManager();
    FileObject root = null;

    FileSystemException exception = null;
    int iteration = 0;
    // The first attempt always runs. Later ones run only while fewer than 5 attempts were made and
    // the last failure had a ConnectException or FTPConnectionClosedException in its cause chain.
    // For example, three refused connects followed by a success end with iteration 4.
    while (iteration == 0 || iteration < MAX_CONNECTION_ATTEMPTS && shouldRetryConnecting(exception)) {
      try {
        iteration++;
        // Returns at once for the first attempt; it throws ProcessCanceledException if the user
        // cancelled.
        waitBeforeNextAttempt(pi, iteration);

        setProgressSecondText(pi, WDBundle.message("connecting"));
        root = manager.resolveFile(myServer.getFileTransferConfig().getRootUri(),
                                   myServer.getConnectionOptions(myConnectionOwner, myTitle, myOrigin, forceDisconnectDispatcher, pi));

        // check connection has been established
        //noinspection ResultOfMethodCallIgnored
        root.getChild(".");
        // Cleared so that a success after earlier failures is not reported as a failure.
        exception = null;
        //noinspection BreakStatement
        break;
      } catch (FileSystemException e) {
        LOG.warn("Retrying connecting to " + myServer.getFileTransferConfig().getRootUri() + ": " + iteration + " iterations", e);
        exception = e;
      }
    }

    setProgressSecondText(pi, null);
    // root may be set when resolveFile succeeded but the check failed, so its file system is
    // closed before rethrowing.
    if (exception != null) {
      if (root != null) PublishUtils.getManager().closeFileSystem(root.getFileSystem());
      throw exception;
    } else {
      final RemoteConnection result = new RemoteConnectionImpl(root);
      myConnections.add(result);
      return result;
    }
  }

  private static void waitBeforeNextAttempt(@Nullable ProgressIndicator pi, int iteration) {
    checkProgressCancelled(pi);

    // With an indicator, attempts 2 to 5 wait 9, 27, 81 and 243 seconds.
    if (iteration == 1) return;

    // without a progress indicator the timeout is fixed, otherwise it grows as a power of the attempt number
    int timeout = pi == null ? INITIAL_WAITING_RCONNECT_TIMEOUT_SECONDS : ((int)Math.pow(INITIAL_WAITING_RCONNECT_TIMEOUT_SECONDS, iteration));
    setProgressSecondText(pi, WDBundle.message("attempt.0.failed.to.connect.waiting.for.1.to.retry", iteration, getPresentableTime(timeout)));

    // Sleeping one second at a time lets cancellation be checked and the countdown text refreshed
    // every second.
    if (pi != null) {
      while (timeout > 0) {
        checkProgressCancelled(pi);
        setProgressSecondText(pi, WDBundle.message("attempt.0.failed.to.connect.waiting.for.1.to.retry", iteration, getPresentableTime(timeout)));
        sleep(1);
        -- timeout;
      }
    } else {
      sleep(timeout);
    }
    checkProgressCancelled(pi);
  }

  /**
   * Examples: 243 gives 243/60 = 4 minutes by integer division, 81 falls into the single-minute
   * case, 1 gives a second, and 27 gives 27 seconds.
   */
  private static String getPresentableTime(int timeout) {
    if (timeout > 120) {
      return WDBundle.message("0.minutes", timeout/60);
    } else if (timeout > 60) {
      return WDBundle.message("a.minute");
    } else if (timeout == 1) {
      return WDBundle.message("a.second");
    } else {
      return WDBundle.message("0.seconds", timeout);
    }
  }

  /**
   * An interrupt only ends this wait early; the connection attempt still goes ahead.
   */
  private static void sleep(int timeout) {
    try {
      TimeUnit.SECONDS.sleep(timeout);
    } catch (InterruptedException e1) {
    }
  }

  private static void setProgressSecondText(@Nullable ProgressIndicator pi, @Nls final String text) {
    if (pi != null) pi.setText2(text);
  }

  /**
   * checkCanceled throws ProcessCanceledException when the user has cancelled, which aborts the
   * whole connection loop.
   */
  private static void checkProgressCancelled(@Nullable ProgressIndicator pi) {
    if (pi != null) pi.checkCanceled();
  }

  /**
   * Only the causes are inspected, not the exception itself; with no cause it returns false, so no
   * retry follows.
   */
  private static boolean shouldRetryConnecting(FileSystemException exception) {
    Throwable cause = exception.getCause();
    while (cause != null) {
      if ((cause instanceof ConnectException) || (cause instanceof FTPConnectionClosedException)) {
        return true;
      }
      cause = cause.getCause();
    }
    return false;
  }

  /**
   * Runs with the connection monitor and then the pool monitor held. A connection that is already
   * gone is logged with the stack of its earlier release, and removal continues as a no-op.
   * Removing the last connection closes the shared file system.
   */
  private synchronized void releaseConnection(RemoteConnection connection, final Throwable previousCaller) {
    if (!myConnections.contains(connection)) {
      Throwable throwable = new Throwable("Connection already released in ", previousCaller);
      LOG.error(throwable);
    }

    LOG.debug("Releasing one of the connections to " + myServer.getFileTransferConfig().getRootUri());
    myConnections.remove(connection);
    if (myConnections.isEmpty()) {
      LOG.debug("Disconnecting from " + myServer.getFileTransferConfig().getRootUri());
      connection.close();
    }
  }

  @Override
  public String toString() {
    return "Pool for " + myServer.getFileTransferConfig().getRootUri();
  }
}
