package com.jetbrains.plugins.webDeployment.connections;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;
import com.jetbrains.plugins.webDeployment.PublishUtils;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.Nullable;

/**
 * Connection to the root of a remote file system.
 *
 * Use {@code RemoteConnectionManager#openConnection()} to open the connection and receive the object.
 * {@linkplain #resolveRoot()} resolves the connection root, {@linkplain #close()} closes the underlying file system.
 */

public abstract class RemoteConnection {
  private static final Logger LOG = Logger.getInstance(RemoteConnection.class.getName());
  private final FileSystem myFileSystem;
  private final FileName myRootName;

  /**
   * Resolve the root of the connection
   * @return resolved file
   * @throws FileSystemException
   */
  public FileObject resolveRoot() throws FileSystemException {
    return myFileSystem.resolveFile(myRootName);
  }

  public FileSystem getFileSystem() {
    return myFileSystem;
  }

  /**
   * Release the connection. Connection cannot be used any more.
   */
  public abstract void release();

  /**
   * Release the connection if it has not been released yet.
   */
  public abstract void releaseIfOpen();

  /**
   * Create another connection sharing the same file system and root.
   */
  @Override
  public abstract RemoteConnection clone();

  /**
   * Perform operation on the server. If the connection limit is reached, the operation waits for a free connection.
   * @param computable routines to perform on the server
   * @param pi progress indicator to show progress to the user
   * @param <T> result type of operation
   * @return result of operation
   * @throws FileSystemException
   */
  public abstract <T> T executeServerOperation(ThrowableComputable<T, FileSystemException> computable,
                                               @Nullable ProgressIndicator pi) throws FileSystemException;

  /**
   * Runs the runnable as a computation with a null result, so it gets the same connection-limit
   * waiting as the computable form.
   */
  public void executeServerOperation(final ThrowableRunnable<FileSystemException> runnable,
                                     @Nullable ProgressIndicator pi) throws FileSystemException {
    executeServerOperation(new ThrowableComputable<Object, FileSystemException>() {
      @Nullable
      @Override
      public Object compute() throws FileSystemException {
        runnable.run();
        return null;
      }
    }, pi);
  }

  /**
   * Swallowing form: a FileSystemException is logged as an error and null is returned, so callers
   * cannot tell a failure from a null result.
   */
  @Nullable
  public <T> T executeServerOperation(final Computable<T> computable, @Nullable ProgressIndicator pi) {
    try {
      return executeServerOperation(new ThrowableComputable<T, FileSystemException>() {
        @Nullable
        @Override
        public T compute() throws FileSystemException {
          return computable.compute();
        }
      }, pi);
    } catch (FileSystemException e) {
      LOG.error(e);
      return null;
    }
  }

  /**
   * Like the computable form, a FileSystemException is logged rather than rethrown, so the caller
   * gets no signal of failure.
   */
  public void executeServerOperation(final Runnable runnable, @Nullable ProgressIndicator pi) {
    try {
      executeServerOperation(new ThrowableRunnable<FileSystemException>() {
        @Override
        public void run() throws FileSystemException {
          runnable.run();
        }
      }, pi);
    } catch (FileSystemException e) {
      LOG.error(e);
    }
  }

  /**
   * Takes the file system and root name from an already resolved root, so the connection shares
   * that root's file system.
   */
  protected RemoteConnection(final FileObject root) {
    this(root.getFileSystem(), root.getName());
  }

  protected RemoteConnection(FileSystem fileSystem, FileName rootName) {
    myFileSystem = fileSystem;
    myRootName = rootName;
  }

  public FileName getRootName() {
    return myRootName;
  }

  /**
   * Closes the whole shared file system through the global manager, which affects every connection
   * sharing it, not only this one.
   */
  public void close() {
    PublishUtils.getManager().closeFileSystem(getFileSystem());
  }
}
