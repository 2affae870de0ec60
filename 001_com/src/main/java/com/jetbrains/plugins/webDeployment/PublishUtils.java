/*
 * Shared helpers for remote deployment. They test a server connection under a modal progress
 * dialog, open and fetch HTTP URLs through one lazily built Commons VFS manager, and turn nested
 * VFS and network exceptions into short user messages. testConnection validates the server first.
 * It then connects and optionally checks the URL on a pooled thread, while the progress thread
 * polls for cancellation and fires a force-disconnect. openUrl, doCheckUrl and fetchUrl all
 * resolve files through getManager, which builds the shared manager on its first call and drops it
 * when the application is disposed. getMessage, isFatal and isAuthFail each walk the cause chain
 * to classify a failure.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ClassLoaderUtil;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.StreamUtil;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.concurrency.Semaphore;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import com.jetbrains.plugins.webDeployment.ui.auth.AuthHelper;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.swing.JComponent;

import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.vfs2.CacheStrategy;
import org.apache.commons.vfs2.FileContentInfo;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.cache.SoftRefFilesCache;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;
import org.apache.commons.vfs2.provider.HostFileNameParser;
import org.apache.commons.vfs2.provider.http.HttpFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.local.DefaultLocalFileProvider;
import org.apache.commons.vfs2.provider.local.LocalFileName;
import org.apache.commons.vfs2.provider.local.LocalFileSystem;
import org.apache.commons.vfs2.provider.sftp.SftpFileProvider;
import org.apache.commons.vfs2.provider.webdav.WebdavFileSystemConfigBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PublishUtils {
  private static final Logger LOG = Logger.getInstance(PublishUtils.class.getName());

  /**
   * Shared VFS manager, created by the synchronized getManager on first use and set back to null
   * when the application is disposed.
   */
  private static DefaultFileSystemManager ourFilesystemManager;

  /**
   * Read once from the system property when the class loads; when true, files are resolved anew on
   * each lookup (ON_RESOLVE) and RefreshingLocalFileProvider skips its refresh.
   */
  public static boolean DISABLE_FILESYSTEM_CACHE = Boolean.getBoolean("com.jetbrains.plugins.webDeployment.noCache");

  /**
   * Milliseconds that testConnection waits on the semaphore between checks of the cancel flag.
   */
  private static final long TEST_CONNECTION_POLL_TIMEOUT = 100;
  /**
   * HTTP socket timeout in milliseconds, passed to setSoTimeout by createHttpOptions when openUrl
   * is called without a timeout.
   */
  private static final int DEFAULT_HTTP_RESPONSE_TIMEOUT = 20000;

  /**
   * Runs under a cancellable modal progress dialog and returns the remote root's current
   * directory, or null when the access type is not protocol based. A user cancel throws
   * ProcessCanceledException even if an error was recorded. Otherwise a recorded validation,
   * connection or URL error is rethrown.
   */
  @Nullable
  public static String testConnection(final WebServerConfig server, final JComponent parentComponent, final String title,
                                      final boolean checkUrl) throws FileSystemException {
    // Refs carry the result and the error out of the progress runnable and the pooled thread back
    // to the calling thread.
    final Ref<FileSystemException> error = new Ref<FileSystemException>();
    final Ref<String> homePath = new Ref<String>();

    Runnable runnable = new Runnable() {
      public void run() {
        final ProgressIndicator pi = ProgressManager.getInstance().getProgressIndicator();
        // The caller must already have passed the fast validation; here it is only asserted.
        LOG.assertTrue(server.getFileTransferConfig().validateFast(false) == null);

        try {
          pi.setText(WDBundle.message("validating.server"));
          // A non-null result is an error message, and it ends the test before any connection is
          // opened.
          String e = server.getFileTransferConfig().validateSlow(-1, false);
          if (e != null) {
            error.set(new CustomFileSystemException(e));
            return;
          }
        } catch (TimeoutException e) {
          // A timeout during slow validation is logged and the test still goes on to connect.
          LOG.error(e);
        }

        // After down(), waitFor blocks until the pooled task's finally block calls up().
        final Semaphore done = new Semaphore();
        done.down();

        // The waiting progress thread uses this dispatcher to tell the open connection to drop
        // itself when the user cancels.
        final EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> forceDisconnectDispatcher =
          EventDispatcher.create(RemoteConnectionManager.ForceDisconnectListener.class);

        // Connecting on a pooled thread leaves this thread free to poll pi.isCanceled during a
        // slow connect.
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
          public void run() {
            try {
              if (server.getFileTransferConfig().getAccessType().isProtocolBased()) {
                pi.setText(
                  WDBundle.message("connecting.by.0", server.getFileTransferConfig().getAccessType().getTitle()));

                final RemoteConnection connection =
                  RemoteConnectionManager.getInstance().openConnection(ConnectionOwnerFactory.createConnectionOwner(parentComponent),
                                                                       title, server, FileTransferConfig.Origin.Unchanged,
                                                                       forceDisconnectDispatcher, pi);
                try {
                  connection.executeServerOperation(new ThrowableRunnable<FileSystemException>() {
                    public void run() throws FileSystemException {
                      homePath.set(connection.resolveRoot().getCurrentDir());
                    }
                  }, pi);
                }
                finally {
                  // Released in finally so the connection is returned even when resolving the root
                  // throws.
                  connection.release();
                }
              }

              // The URL check runs for every access type, after any connection is released, on the
              // server URL with an empty web path.
              if (checkUrl) {
                doCheckUrl(server, "", pi);
              }
            } catch (FileSystemException e) {
              error.set(e);
            } finally {
              // Signalled in finally so the poll loop ends on success and on failure alike.
              done.up();
            }
          }
        });
        // Each round waits 100 ms. On cancel it fires forceDisconnect and stops waiting, and the
        // pooled task finishes on its own.
        while (!done.waitFor(TEST_CONNECTION_POLL_TIMEOUT)) {
          if (pi.isCanceled()) {
            forceDisconnectDispatcher.getMulticaster().forceDisconnect();
            break;
          }
        }
      }
    };

    // The result is false when the user cancelled the dialog.
    boolean complete =
      ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, title, true, null, parentComponent);

    if (!complete) {
      throw new ProcessCanceledException();
    }

    if (!error.isNull()) {
      throw error.get();
    }

    return homePath.get();
  }

  /**
   * Joins the server URL and webPath, resolves the result through openUrl, and fails with the
   * page-not-found message unless it resolves to a regular file. The progress label reads HTTPS
   * only for URLs starting with "https:".
   */
  public static void doCheckUrl(final WebServerConfig server, String webPath, final ProgressIndicator pi) throws FileSystemException {
    pi.setText(WDBundle.message("connecting.by.0", server.getUrl().startsWith("https:") ? "HTTPS" : "HTTP"));

    FileObject httpFile = openUrl(DeploymentPathUtils.joinWebPath(server.getUrl(), webPath));
    if (httpFile.getType() != FileType.FILE) {
      throw new CustomFileSystemException(WDBundle.message("page.not.found"));
    }
  }

  /**
   * Builds a one-line user message. It descends through nested FileSystemException causes, then
   * one FTP-close or permission-error level, and prefers a network-level reason. Example: a
   * FileSystemException caused by an UnknownHostException with no cause of its own gives the
   * host-not-found text. With full=true the result is the outer message followed by that text in
   * parentheses.
   */
  public static String getMessage(Throwable throwable, boolean full) {
    // The self-cause check stops the walk on an exception that names itself as its cause.
    while (throwable.getCause() instanceof FileSystemException &&
           throwable.getCause() != throwable) {
      throwable = throwable.getCause();
    }

    if (throwable.getCause() instanceof FTPConnectionClosedException) {
      throwable = throwable.getCause();
    }

    // For set-permissions errors the cause carries the explanation, so it is used in place of the
    // wrapper.
    if (throwable instanceof FileSystemException &&
        "vfs.provider/set-permissions.error".equals(((FileSystemException)throwable).getCode()) &&
        throwable.getCause() != null) {
      throwable = throwable.getCause();
    }

    String reason = throwable.getMessage();

    if (throwable.getCause() != throwable) {
      if (throwable.getCause() instanceof SftpException ||
          throwable.getCause() instanceof JSchException ||
          throwable.getCause() instanceof ConnectException ||
          throwable.getCause() instanceof UnknownHostException) {
        // Prefers the message of the network exception's own cause, then the network exception
        // itself, then the outer message.
        if (throwable.getCause().getCause() != null) {
          reason = getNetworkExceptionMessage(throwable.getCause().getCause());
        }

        if (reason == null || throwable.getCause().getCause() == null) {
          reason = getNetworkExceptionMessage(throwable.getCause());
        }

        if (reason == null) {
          reason = throwable.getMessage();
        }
      }
    }

    // Falls back to a generic unknown-reason text when no exception in the chain carried a
    // message.
    if (reason == null) {
      reason = WDBundle.message("unknown.reason");
    }

    if (full) {
      // When the reason differs from the message, both are shown; otherwise line breaks are
      // removed from the message.
      if (!reason.equals(throwable.getMessage())) {
        return MessageFormat.format("{0} ({1})", throwable.getMessage(), reason);
      }
      else {
        return throwable.getMessage().replace("\n", "").replace("\r", "");
      }
    }
    else {
      return reason.replace("\n", "").replace("\r", "");
    }
  }

  private static String getNetworkExceptionMessage(Throwable t) {
    if (t instanceof UnknownHostException) {
      return WDBundle.message("host.not.found");
    }
    else {
      return t.getMessage();
    }
  }

  /**
   * Walks only an unbroken chain of FileSystemExceptions and reports fatal when any code contains
   * "connect.error". It stops at the first cause of another type or at a self-cause.
   */
  public static boolean isFatal(Throwable t) {
    while (t instanceof FileSystemException) {
      String code = ((FileSystemException)t).getCode();
      if (code != null && code.contains("connect.error")) {
        return true;
      }

      if (t.getCause() == t) {
        break;
      }
      t = t.getCause();
    }

    return false;
  }

  /**
   * Null and Project go to the Project overload; any other object is cast to Component. The modal
   * flag is not used by either overload.
   */
  @Deprecated
  public static boolean ensureAuthSpecified(@NotNull final WebServerConfig target,
                                            @Nullable final Object projectOrComponent,
                                            final boolean modal) {
    if (projectOrComponent instanceof Project || projectOrComponent == null) {
      return ensureAuthSpecified(target, (Project)projectOrComponent, modal);
    }
    else {
      return ensureAuthSpecified(target, (Component)projectOrComponent, modal);
    }
  }

  @Deprecated
  public static boolean ensureAuthSpecified(@NotNull final WebServerConfig target, @NotNull final Component component, final boolean modal) {
    return AuthHelper.ensureAuthSpecified(target, component);
  }

  @Deprecated
  public static boolean ensureAuthSpecified(@NotNull final WebServerConfig target, @Nullable final Project project, final boolean modal) {
    return AuthHelper.ensureAuthSpecified(target, project);
  }

  /**
   * Synchronized, so one shared manager is created and initialized. It returns null if
   * initialization throws.
   */
  public static synchronized FileSystemManager getManager() {
    if (ourFilesystemManager == null) {
      ourFilesystemManager = new StandardFileSystemManager() {
        public void init() throws FileSystemException {
          // The list of providers is read from commons-vfs-providers.xml, loaded next to this
          // class.
          setConfiguration(PublishUtils.class.getResource("commons-vfs-providers.xml"));
          // MANUAL keeps resolved files cached until they are cleared explicitly; ON_RESOLVE
          // refreshes them on every resolve.
          setCacheStrategy(DISABLE_FILESYSTEM_CACHE ? CacheStrategy.ON_RESOLVE : CacheStrategy.MANUAL);
          setFilesCache(new SoftRefFilesCache() {
            // Clearing the cache leaves the file systems of the cleared files open.
            protected boolean shouldCloseFilesystemOnClear(Map files) {
              return false;
            }
          });
          super.init();
        }
      };
      // Because the field is reset on disposal, the next getManager call builds a fresh manager.
      Disposer.register(ApplicationManager.getApplication(), new Disposable() {
        public void dispose() {
          ourFilesystemManager = null;
        }
      });

      try {
        // initialize with the plugin's class loader so the configured providers can be loaded
        ClassLoaderUtil.runWithClassLoader(PublishUtils.class.getClassLoader(), new ThrowableRunnable<FileSystemException>() {
          public void run() throws FileSystemException {
            ourFilesystemManager.init();
          }
        });
      }
      catch (FileSystemException e) {
        LOG.error("Failed to initialize filesystem manager", e);
        return null;
      }
      // The logger is attached only after init succeeds.
      ourFilesystemManager.setLogger(new LogWrapper(LOG));
    }
    return ourFilesystemManager;
  }

  /**
   * The options carry the URL as the WebDAV creator name and the given socket timeout for HTTP.
   */
  private static FileSystemOptions createHttpOptions(final String key, int timeout) {
    FileSystemOptions options = new FileSystemOptions();
    WebdavFileSystemConfigBuilder.getInstance().setCreatorName(options, key);
    HttpFileSystemConfigBuilder.getInstance().setSoTimeout(options, timeout);
    return options;
  }

  /**
   * Detects a cancellation that arrives wrapped as the direct cause of a FileSystemException.
   */
  public static boolean isProcessCanceledException(FileSystemException e) {
    return e.getCause() instanceof ProcessCanceledException;
  }

  public static FileObject openUrl(final String url) throws FileSystemException {
    return openUrl(url, DEFAULT_HTTP_RESPONSE_TIMEOUT);
  }

  public static FileObject openUrl(final String url, final int timeout) throws FileSystemException {
    return getManager().resolveFile(url, createHttpOptions(url, timeout));
  }

  /**
   * Downloads a page as text. The URL must resolve to a regular file whose content type is exactly
   * "text/html", so a type with parameters is rejected. VFS errors are rethrown as IOException
   * with the short message, and read errors with the full message.
   */
  public static String fetchUrl(final String url) throws IOException {
    FileObject httpFile;
    try {
      httpFile = PublishUtils.openUrl(url);

      if (httpFile.getType() != FileType.FILE) {
        throw new IOException(WDBundle.message("autodetect.error.404", url));
      }

      FileContentInfo info = httpFile.getContent().getContentInfo();

      LOG.debug("content type: " + info.getContentType() + ", encoding: " + info.getContentEncoding());
      if (!"text/html".equals(info.getContentType())) {
        throw new IOException(WDBundle.message("autodetect.invalid.content.type", info.getContentType()));
      }
    }
    catch (FileSystemException e) {
      LOG.warn(e);
      throw new IOException(PublishUtils.getMessage(e, false));
    }

    BufferedReader reader = null;
    try {
      // InputStreamReader decodes with the platform default charset; the reported encoding is only
      // logged.
      reader = new BufferedReader(new InputStreamReader(httpFile.getContent().getInputStream()));
      StringBuilder result = new StringBuilder();
      result.append(StreamUtil.readTextFrom(reader));
      LOG.debug("fetch result: [" + result + "]");
      return result.toString();
    }
    catch (IOException e) {
      LOG.warn(e);
      throw new IOException(PublishUtils.getMessage(e, true));
    }
    finally {
      // Close errors are ignored so they never replace the returned text or the exception already
      // thrown.
      if (reader != null) {
        try {
          reader.close();
        }
        catch (IOException ignore) {
        }
      }
    }
  }

  /**
   * Descends to the innermost wrapping FileSystemException as getMessage does. It then treats a
   * JSchException cause with message "Auth fail", or the FTP login-error code, as an
   * authentication failure.
   */
  public static boolean isAuthFail(Throwable throwable) {
    while (throwable.getCause() instanceof FileSystemException &&
           throwable.getCause() != throwable) {
      throwable = throwable.getCause();
    }

    if (throwable.getCause() instanceof JSchException && "Auth fail".equals(throwable.getCause().getMessage())) {
      return true;
    }        else if (throwable instanceof FileSystemException &&
             "vfs.provider.ftp/login.error".equals(((FileSystemException)throwable).getCode())) {
      return true;
    }
    return false;
  }

  /**
   * For protocol-based access where AuthHelper.hasPassword(true, ...) finds none, this clears the
   * passphrase for key-pair auth and the password otherwise. Anonymous configs are left unchanged.
   */
  public static void clearPasswordIfNotStored(final FileTransferConfig fileTransferConfig) {
    if (fileTransferConfig.getAccessType().isProtocolBased()) {
      if (!AuthHelper.hasPassword(true, fileTransferConfig)) {
        if (fileTransferConfig.isAnonymous()) {
          return;
        }

        if (fileTransferConfig.isUseKeyPair()) {
          fileTransferConfig.setPassphrase(null, false);
        }
        else {
          fileTransferConfig.setPassword(null, false);
        }
      }
    }
  }

  /**
   * A local provider whose file system refreshes every file it resolves, unless caching is
   * disabled, so MANUAL caching does not return stale local state.
   */
  public static class RefreshingLocalFileProvider extends DefaultLocalFileProvider {

    protected FileSystem doCreateFileSystem(final FileName name,
                                            FileSystemOptions fileSystemOptions)
      throws FileSystemException {
      final LocalFileName rootName = (LocalFileName)name;

      return new LocalFileSystem(rootName, rootName.getRootFile(), fileSystemOptions) {
        @Override
        public synchronized FileObject resolveFile(final FileName name) throws FileSystemException {
          FileObject file = super.resolveFile(name);
          if (!DISABLE_FILESYSTEM_CACHE && file != null) {
            file.refresh();
          }
          return file;
        }
      };
    }


  }

  /**
   * An SFTP provider that parses host-based file names with its own parser.
   */
  public static class PatchedSftpFileProvider extends SftpFileProvider {
    public PatchedSftpFileProvider() {
      // 22 is the default SFTP port
      setFileNameParser(new HostFileNameParser(22));
    }
  }

}
