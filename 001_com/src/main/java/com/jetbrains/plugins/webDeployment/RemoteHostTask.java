/*
 * Runs an operation on a remote server as a cancellable IDE background task. doRun checks the
 * server's transfer settings and makes sure credentials are given. It then clones a connection
 * supplied by a subclass, or opens a new one, and passes a context with that connection to the
 * subclass's executeOperations inside the connection's server-operation wrapper. While operations
 * run, the context records the local and remote roots they touched and an optional remote path to
 * select. Afterwards the connection is released; then either the project is closed, if the user
 * asked for that mid-run, or the recorded local roots are refreshed and the server tree is told to
 * refresh the remote ones.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.history.LocalHistoryAction;
import com.intellij.ide.impl.ProjectUtil;
import com.intellij.ide.util.DelegatingProgressIndicator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerAdapter;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.RefreshSessionImpl;
import com.intellij.ui.GuiUtils;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import com.jetbrains.plugins.webDeployment.ui.DeploymentNotifier;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.auth.AuthHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RemoteHostTask extends Task.Backgroundable {
  private final static Logger LOG = Logger.getInstance(RemoteHostTask.class.getName());
  /**
   * Local paths reported through the context's addAffectedRoot with remote false; they are matched
   * with the local file system's case rule and refreshed in the IDE after the run.
   */
  private final DistinctRootsCollections.SystemIndependentPaths myAffectedLocalRoots;
  /**
   * Remote paths reported through addAffectedRoot with remote true; they are published to the
   * server tree after the run, matched with the case rule chosen in the constructor.
   */
  private final DistinctRootsCollections.RemotePaths myAffectedRemoteRoots;
  /**
   * Remote path and requestor from the last scheduleForSelection call, since a later call
   * overwrites an earlier one; null means nothing is selected after the server tree refresh.
   */
  private Pair<WebServerConfig.RemotePath, Object> myToSelect;

  protected final ConnectionOwner myConnectionOwner;
  private final WebServerConfig myServerConfig;
  private final PublishConfig myPublishConfig;

  protected final DeploymentMode myDeploymentMode;

  /**
   * Set when the user agrees to close the project while the task is running;
   * the project is then closed after the task finishes.
   */
  private volatile boolean myProjectCloseRequested;

  /**
   * Set at the end of doRun and read by the project-close listener, which can run on another
   * thread; it also makes a second doRun on the same object fail the opening assertion.
   */
  private volatile boolean myFinished;
  /**
   * When a subclass sets this, its finish() runs once the local refresh session has completed.
   */
  @SuppressWarnings("UnusedDeclaration")
  protected LocalHistoryAction myLocalHistoryAction;

  protected final DeploymentRevisionTracker myRevisionTracker;

  protected RemoteHostTask(@Nullable final Project project, @NotNull ConnectionOwner connectionOwner,
                           @NotNull final WebServerConfig serverConfig,
                           @NotNull final PublishConfig publishConfig,
                           @NotNull final String title,
                           final boolean background,
                           @NotNull DeploymentRevisionTracker revisionTracker,
                           @NotNull DeploymentMode deploymentMode) {
    // The task can be cancelled, and the constructor's flag decides whether it starts in
    // background; sending it to background needs no extra action.
    super(project, title, true, new PerformInBackgroundOption() {
      public void processSentToBackground() {
      }
      public boolean shouldStartInBackground() {
        return background;
      }
    });
    myConnectionOwner = connectionOwner;
    myServerConfig = serverConfig;
    myPublishConfig = publishConfig;
    myAffectedLocalRoots = new DistinctRootsCollections.SystemIndependentPaths(SystemInfo.isFileSystemCaseSensitive);
    // With protocol-based access, the server config's own case-sensitivity setting applies;
    // otherwise the remote paths follow the local file system's case rule.
    boolean isCaseSensitive = myServerConfig.getFileTransferConfig().getAccessType().isProtocolBased() ? myServerConfig.isCaseSensitive() :
                              SystemInfo.isFileSystemCaseSensitive;
    myAffectedRemoteRoots = new DistinctRootsCollections.RemotePaths(isCaseSensitive);
    myRevisionTracker = revisionTracker;
    myDeploymentMode = deploymentMode;
  }

  @Override
  public boolean isConditionalModal() {
    return true;
  }

  /**
   * Does nothing else besides calling {@link #doRun(ProgressIndicator)}.
   */
  @Override
  public void run(@NotNull final ProgressIndicator pi) {
    doRun(pi);
  }

  /**
   * For internal use only.
   * @return whether the operations succeeded
   */
  protected final boolean doRun(@NotNull ProgressIndicator pi) {
    // A task object runs once: myFinished is set at the end of the first run, so a second call
    // trips this assertion.
    LOG.assertTrue(!myFinished);
    // When a subclass forbids text changes, helpers get a delegating indicator whose setText does
    // nothing; doRun itself still writes its status lines straight to pi.
    final ProgressIndicator indicator = canChangeProgressText() ? pi : new DelegatingProgressIndicator(){
      @Override
      public void setText(String text) {
      }
    };

    pi.setText(WDBundle.message("validating.server"));

    String error;
    try {
      // validateSlow returns an error message, or null when the settings pass; a timeout is logged
      // and treated as no error, so the task goes on to log in.
      error = myServerConfig.getFileTransferConfig().validateSlow(-1);
    }
    catch (TimeoutException e) {
      LOG.error(e); error = null;
    }
    // A validation error is printed and shown as an error balloon, and the run returns false
    // before any connection exists.
    if (error != null) {
      final String message = WDBundle.message("operation.failed", getTitle(), StringUtil.decapitalize(error));
      print(message, ConsoleViewContentType.ERROR_OUTPUT);
      showBalloon(MessageType.ERROR, message, true);
      return false;
    }

    final String operationCancelledMessage = WDBundle.message("operation.cancelled", getTitle());
    pi.setText(WDBundle.message("logging.in"));

    // If credentials are still not given, the run is reported as cancelled rather than failed.
    if (!AuthHelper.ensureAuthSpecified(myServerConfig, myConnectionOwner)) {
      print(operationCancelledMessage, ConsoleViewContentType.ERROR_OUTPUT);
      return false;
    }

    final RemoteConnection connection;

    // The connection a subclass supplies is cloned, so the release in finally acts on this copy.
    if (getExistingConnection() != null) {
      connection = getExistingConnection().clone();
    }
    else {
      try {
        connection = RemoteConnectionManager.getInstance().openConnection(myConnectionOwner, myTitle, myServerConfig,
                                                                          FileTransferConfig.Origin.Default, null,
                                                                          indicator);
      }
      catch (FileSystemException e) {
        // The console gets the detailed error text (true) and the balloon the short one (false);
        // on an authentication failure the password is cleared unless it is stored.
        LOG.warn(e);
        final String message = WDBundle.message("operation.failed", getTitle(), StringUtil.decapitalize(PublishUtils.getMessage(e, true)));
        print(message, ConsoleViewContentType.ERROR_OUTPUT);
        showBalloon(MessageType.ERROR,
                    WDBundle.message("operation.failed", getTitle(), StringUtil.decapitalize(PublishUtils.getMessage(e, false))), true);
        if (PublishUtils.isAuthFail(e)) {
          PublishUtils.clearPasswordIfNotStored(myServerConfig.getFileTransferConfig());
        }

        return false;
      }
    }
    // The close listener is added only for a non-null project and is removed in finally.
    ProjectManagerListener listener = null;
    try {
      if (myProject != null) {
        ProjectManager.getInstance().addProjectManagerListener(myProject, listener = new ProjectManagerAdapter() {
          // If the user declines the dialog, the project stays open. If they confirm, the close is
          // marked, the task is cancelled, and myFinished is returned: the close goes ahead at
          // once only if the task has already ended, and otherwise finally closes the project
          // after cleanup.
          public boolean canCloseProject(Project project) {
            final String title = WDBundle.message("warning.running.dialog.title", getTitle());
            final String text = WDBundle.message("warning.running.on.project.close", getTitle());
            if (Messages.showOkCancelDialog(myProject, text, title, Messages.getQuestionIcon()) != Messages.OK) {
              return false;
            }

            myProjectCloseRequested = true;
            indicator.cancel();
            return myFinished;
          }
        });
      }
      
      // Operations use this context to report touched roots and to look up remote files through
      // this task's connection.
      final ExecutionContextBase context = new ExecutionContextBase() {
        @Override
        public void addAffectedRoot(FileName fileName, boolean remote) {
          if (remote) {
            myAffectedRemoteRoots.add(myServerConfig.getRemotePath(fileName));
          }
          else {
            myAffectedLocalRoots.add(DeploymentPathUtils.getLocalPath(fileName));
          }
        }

        @Override
        public ProgressIndicator getProgressIndicator() {
          return indicator;
        }

        @Override
        public FileObject findRemoteFile(WebServerConfig.RemotePath path, boolean refreshUpRecursively) throws FileSystemException {
          final FileObject fileObject = myServerConfig.findFile(connection.getFileSystem(), path);

          // With refreshUpRecursively the refresh goes through DeploymentPathUtils with this
          // context; otherwise only the found file itself is refreshed.
          if (refreshUpRecursively) {
            DeploymentPathUtils.refreshRemoteFile(fileObject, this);
          }
          else {
            // to make sure path is actual
            fileObject.refresh();
          }

          return fileObject;
        }

        @Override
        public WebServerConfig getServer() {
          return myServerConfig;
        }

        @Override
        public void scheduleForSelection(WebServerConfig.RemotePath remotePath, Object requestor) {
          myToSelect = Pair.create(remotePath, requestor);
        }

        @Override
        public DeploymentMode getDeploymentMode() {
          return myDeploymentMode;
        }
      };
      // The boolean from executeOperations becomes doRun's result, unless cancellation throws
      // first.
      return connection.executeServerOperation(new Computable<Boolean>() {
        public Boolean compute() {
          return executeOperations(context, connection);
        }
      }, indicator);
    }
    catch (ProcessCanceledException e) {
      // Cancellation, including the one set off by a confirmed project close, is printed as
      // cancelled and returns false; finally still runs.
      LOG.debug("cancelled");
      print(operationCancelledMessage, ConsoleViewContentType.ERROR_OUTPUT);
      return false;
    }
    finally {
      // Set before the listener is removed, so a close request arriving now is allowed straight
      // away.
      myFinished = true;
      if (listener != null) {
        ProjectManager.getInstance().removeProjectManagerListener(myProject, listener);
      }
      // The connection is released on every path once it was obtained, including failure and
      // cancellation.
      connection.release();

      // If a project close was requested, the project is closed later on the event thread, and
      // both refreshes are skipped.
      if (myProjectCloseRequested) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          public void run() {
            ProjectUtil.closeAndDispose(myProject);
          }
        });
      }
      else {
        if (!myAffectedLocalRoots.isEmpty()) {
          pi.setText(WDBundle.message("refreshing.local.files"));
          pi.setIndeterminate(true);

          // The paths are refreshed and looked up inside AutoUploadComponent's silent write
          // action, run on the event thread while this thread waits; paths without a valid file
          // are skipped.
          final List<VirtualFile> files = new ArrayList<VirtualFile>(myAffectedLocalRoots.size());
          try {
            GuiUtils.runOrInvokeAndWait(new Runnable() {
              public void run() {
                AutoUploadComponent.executeWriteActionSilently(myProject, new Runnable() {
                  public void run() {
                    for (String root : myAffectedLocalRoots) {
                      final VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(root);
                      if (file != null && file.isValid()) {
                        files.add(file);
                      }
                    }
                  }
                });
              }
            });


          }
          catch (InvocationTargetException e) {
            // Failures of that wait are only logged, and the refresh goes on with whatever files
            // were gathered.
            LOG.warn(e);
          }
          catch (InterruptedException e) {
            LOG.warn(e);
          }

          Runnable afterRefreshRunnable = null;
          if (myLocalHistoryAction != null) {
            afterRefreshRunnable = new Runnable() {
              public void run() {
                myLocalHistoryAction.finish();
              }
            };
          }

          // Events fired by this session run through AutoUploadComponent.executeSilently. The
          // private helper is needed because super inside the anonymous Runnable would not reach
          // this session's base method.
          RefreshSessionImpl refreshSession = new RefreshSessionImpl(false, true, afterRefreshRunnable){
            @Override
            protected void fireEventsInWriteAction() {
              AutoUploadComponent.executeSilently(myProject, new Runnable() {
                public void run() {
                  doFireEventsInWriteAction();
                }
              });
            }

            private void doFireEventsInWriteAction() {
              super.fireEventsInWriteAction();
            }
          };
          refreshSession.addAllFiles(files);
          refreshSession.launch();
        }

        // The server tree is refreshed through the SERVER_TREE topic, together with the scheduled
        // selection; with nothing scheduled, both selection arguments are null.
        if (!myAffectedRemoteRoots.isEmpty()) {
          pi.setText(WDBundle.message("refreshing.remote.files"));
          pi.setIndeterminate(true);
          ApplicationManager.getApplication().getMessageBus().syncPublisher(WebDeploymentTopics.SERVER_TREE)
            .refreshSubtree(myServerConfig, myAffectedRemoteRoots, false, myToSelect != null ? myToSelect.first : null, myToSelect != null ? myToSelect.second : null);
        }
      }
    }
  }

  @Nullable
  protected RemoteConnection getExistingConnection() {
    return null;
  }

  /**
   * A subclass returns false to keep helpers from overwriting the progress text.
   */
  protected boolean canChangeProgressText(){
    return true;
  }

  /**
   * Supposed to run all necessary operations. Returns the {@code true} value if operation succeeded.
   * @param context context allowing to access remote files and to mark remote and local files and folders as affected
   * @param connection a remote connection
   */
  protected abstract boolean executeOperations(ExecutionContextBase context, final RemoteConnection connection);

  protected void print(String text, ConsoleViewContentType err) {
    // Writes a timestamped line to the file transfer tool window for this server, passing the
    // publish config's trace level.
    FileTransferToolWindow.printWithTimestamp(myProject, myServerConfig, text, err, myPublishConfig.getTraceLevel());
  }

  protected DeploymentNotifier.ToolWindowIdProvider getBalloonAnchor() {
    return FileTransferToolWindow.ID_PROVIDER;
  }

  protected void showBalloon(final MessageType errorType, final String text, boolean isSummary) {
    // The balloon is posted to the event thread and dropped if by then the project is null or
    // disposed.
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      public void run() {
        if (myProject == null || myProject.isDisposed()) {
          return;
        }
        DeploymentNotifier.notifyWithBalloon(null, text, errorType.toNotificationType(), null, myProject, getBalloonAnchor());
      }
    });
  }

  public static String getItemsMessage(int no) {
    // Passes the count and a form selector of 1 for exactly one item and 2 otherwise; for example,
    // no = 5 gives message("items", 5, 2).
    return WDBundle.message("items", no, no == 1 ? 1 : 2);
  }
}
