/*
 * Runs as a cancellable background task that drains a FileContentQueue and writes each file's
 * queued bytes to its remote destination. Before each write the remote file is refreshed and
 * checked. A deleted or changed remote file stops that write and leads to a question or a merge
 * offer on the UI thread, whose answer may queue the file again through
 * RemoteEditedFilesUploadingService. After a write, the file's last synced content and editor
 * decorators are updated. While the task runs, a project close listener cancels it and puts off
 * closing the project until the loop has ended.
 */
package com.jetbrains.plugins.webDeployment.remoteEdit;

import com.intellij.CommonBundle;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diff.ActionButtonPresentation;
import com.intellij.openapi.diff.DiffBundle;
import com.intellij.openapi.diff.DiffManager;
import com.intellij.openapi.diff.FileContent;
import com.intellij.openapi.diff.MergeRequest;
import com.intellij.openapi.diff.impl.mergeTool.MergeRequestImpl;
import com.intellij.openapi.diff.impl.mergeTool.MergeVersion;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerAdapter;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.FileTransferUtil;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteEditedFilesUploadingService;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteVirtualFile;
import com.jetbrains.plugins.webDeployment.remoteEdit.notification.RemoteEditEditorDecorator;
import com.jetbrains.plugins.webDeployment.ui.DeploymentNotifier;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.OverwriteRemoteWarningDialog;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteEditUploadFilesTask extends Task.Backgroundable {
  private static final Logger LOG = Logger.getInstance(RemoteEditUploadFilesTask.class.getName());
  private static final String MESSAGES_TITLE = WDBundle.message("remote.edit.remote.file.upload.messages.title");

  protected final ConnectionOwner myConnectionOwner;
  private final PublishConfig myPublishConfig;

  @NotNull
  private final FileContentQueue myQueue;

  /**
   * Written by the close listener and read by the task's thread, hence volatile.
   */
  private volatile boolean myProjectCloseRequested;
  /**
   * Set once the loop ends, however it ends. The close listener returns it to decide whether the
   * project may close at once.
   */
  private volatile boolean myFinished;

  public RemoteEditUploadFilesTask(@Nullable final Project project,
                                   @NotNull final ConnectionOwner connectionOwner,
                                   @NotNull final PublishConfig publishConfig,
                                   @NotNull final String title,
                                   @NotNull final FileContentQueue queue) {
    // The true argument makes the task cancellable, and the option starts it in the background
    // straight away.
    super(project, title, true, new PerformInBackgroundOption() {
      @Override
      public boolean shouldStartInBackground() {
        return true;
      }

      @Override
      public void processSentToBackground() {
      }
    });

    myConnectionOwner = connectionOwner;
    myPublishConfig = publishConfig;
    myQueue = queue;
  }

  @Override
  public boolean isConditionalModal() {
    return true;
  }

  @Override
  public void run(@NotNull final ProgressIndicator pi) {
    doRun(pi);
  }

  protected final void doRun(@NotNull final ProgressIndicator pi) {

    // myFinished is set in the finally block below, so this assertion reports a second run of the
    // same task object.
    LOG.assertTrue(!myFinished);

    final String cancelResult = WDBundle.message("operation.cancelled", getTitle());

    ProjectManagerListener closeListener = null;
    if (myProject != null) {
      // Lets the user stop the uploads when the project is being closed.
      ProjectManager.getInstance().addProjectManagerListener(myProject, closeListener = new ProjectManagerAdapter() {
        @Override
        public boolean canCloseProject(Project project) {
          final String title = WDBundle.message("warning.running.dialog.title", getTitle());
          final String msg = WDBundle.message("warning.running.on.project.close", getTitle());
          final int ret = Messages.showOkCancelDialog(myProject, msg, title, Messages.getQuestionIcon());
          // Answering Cancel vetoes the close and the uploads continue.
          if (ret != Messages.OK) {
            return false;
          }
          // Otherwise the task is cancelled. If the loop is still running, the close is vetoed
          // here and carried out by the finally block once the loop stops.
          myProjectCloseRequested = true;
          pi.cancel();
          return myFinished;

        }
      });
    }

    try {
      Pair<RemoteVirtualFile, byte[]> next;
      // Runs until the queue is empty, so files pushed while uploading are picked up by this same
      // loop.
      while ((next = myQueue.getNextFile()) != null) {
        final RemoteVirtualFile file = next.getFirst();
        pi.setText(WDBundle.message("remote.edit.uploading.content.of") + file.getPath() + "'");
        final WebServerConfig serverConfig = file.getServerConfig();
        final byte[] content = next.getSecond();
        // Each file uploads over its own copy of the file's connection.
        final RemoteConnection connection = file.getConnection().clone();
        final FileObject dest = file.getDestination();
        final ExecutionContext context = myQueue.createContext(serverConfig, myProject, pi);
        // Cancellation is checked once per file before any server work. The
        // ProcessCanceledException ends the loop and leaves any files not yet taken in the queue.
        pi.checkCanceled();
        // compute cannot throw IOException, so a failure is carried out through this holder and
        // handled after the server operation returns.
        final Ref<IOException> exceptionHolder = Ref.create();
        boolean triedToUpload = connection.executeServerOperation(new Computable<Boolean>() {
          @Override
          public Boolean compute() {
            OutputStream stream = null;
            try {
              DeploymentPathUtils.refreshRemoteFile(dest, context);
              // True when the remote file was deleted and the user declined to upload, or when it
              // changed; nothing is written and FALSE is returned.
              boolean changedRemote = handleChangedRemote(dest, file, pi);
              if (changedRemote) {
                return Boolean.FALSE;
              }
              stream = dest.getContent().getOutputStream();
              FileTransferUtil.writeContent(content, stream, context);
            }
            catch (IOException e) {
              LOG.warn(e);
              exceptionHolder.set(e);
            }
            finally {
              try {
                if (stream != null) {
                  stream.close();
                }
              }
              catch (IOException e) {
                LOG.warn(e);
              }
            }
            // Returns TRUE even after an IOException, so the failure is reported below instead of
            // being skipped.
            return Boolean.TRUE;
          }
        }, pi);
        // A false result skips the sync update for this file, because the remote copy was left
        // alone and any merge offer runs later on the UI thread.
        if (!triedToUpload) continue;
        final IOException exception = exceptionHolder.get();
        // The last synced content moves forward only after a successful write; decorators are
        // refreshed in both cases.
        if (exception == null) {
          file.updateLastSyncedContent(content);
        }
        RemoteEditEditorDecorator.updateDecorators(file);
        if (exception != null) {
          final String message = WDBundle.message("remote.edit.failed.to.upload.content.of.remote.file.0.from.server.1.n.2", file.getPath(),
                                                  file.getServerConfig().getName(), exception.getMessage());
          // The error dialog is posted to the UI thread while the loop goes on to the next file.
          UIUtil.invokeLaterIfNeeded(new Runnable() {
            @Override
            public void run() {
              Messages.showErrorDialog(myProject, message, MESSAGES_TITLE);
            }
          });
        }
        // Clears this file's status text before the next file or the end of the task.
        pi.setText("");
      }

    } catch (ProcessCanceledException e) {
      LOG.debug("cancelled");
    } finally {
      // Set before the close handling below, so any later canCloseProject call lets the close go
      // through.
      myFinished = true;
      if (closeListener != null && myProject != null) {
        ProjectManager.getInstance().removeProjectManagerListener(myProject, closeListener);
      }

      // Completes the close that the listener vetoed while the loop was still running.
      if (myProjectCloseRequested && myProject != null) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          @Override
          public void run() {
            ProjectUtil.closeAndDispose(myProject);
          }
        });
      }
    }
  }

  /**
   * Returns true when this write must not happen. If the remote file is missing, the user is
   * asked: OK returns false and the write goes ahead, while any other answer returns true. If the
   * file exists and isChanged reports the fetched remote bytes as changed, the method returns true
   * and schedules the merge offer.
   */
  private boolean handleChangedRemote(final FileObject dest, final RemoteVirtualFile file, final ProgressIndicator pi) throws IOException {
    if (!dest.exists()) {
      // Blocks the background thread until the user answers, because the answer decides this
      // write.
      return UIUtil.invokeAndWaitIfNeeded(new Computable<Boolean>() {
        @Override
        public Boolean compute() {
          final int result = Messages.showOkCancelDialog(myProject, WDBundle.message("remote.edit.file.0.was.deleted.on.1.server", file.getName(), file.getServerConfig().getName()),
                                                         MESSAGES_TITLE, WDBundle.message("remote.edit.upload"), Messages.CANCEL_BUTTON, Messages.getQuestionIcon());
          return Messages.OK != result;
        }
      });
    }

    // These fetched remote bytes are handed on to the merge offer, which shows them without
    // reading the server again.
    final byte[] oldContent = FileTransferUtil.getContent(dest, pi);
    if (!file.isChanged(oldContent)) return false;
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        suggestToMerge(oldContent, file, dest);
      }
    });
    return true;
  }

  /**
   * Runs on the UI thread and asks whether to overwrite, merge or leave the remote file.
   */
  private void suggestToMerge(final byte[] oldContent, final RemoteVirtualFile file, final FileObject dest) {
    final OverwriteRemoteWarningDialog dialog = OverwriteRemoteWarningDialog.createInstance(myConnectionOwner, dest, file.getServerConfig());
    dialog.setTitle(MESSAGES_TITLE);
    dialog.setSkipActionTitle(CommonBundle.getCancelButtonText());
    dialog.showAndGet();
    final int result = dialog.getExitCode();
    switch (result) {
      case DialogWrapper.CANCEL_EXIT_CODE:
      // Skip and Cancel both leave the file unsynced, with the local edits not uploaded.
      case OverwriteRemoteWarningDialog.SKIP_EXIT_CODE: return;
      // Records the fetched remote bytes as the last synced content, then queues the file for
      // upload again.
      case OverwriteRemoteWarningDialog.OVERWRITE_EXIT_CODE:
        file.updateLastSyncedContent(oldContent);
        RemoteEditedFilesUploadingService.getInstance(myProject).queueUpload(file);
        return;
      case OverwriteRemoteWarningDialog.MERGE_EXIT_CODE:
        merge(oldContent, file);
        return;
      default:
        // Any other exit code is logged as an error, and nothing else happens.
        LOG.error("Unexpected result: " + result);
    }
  }

  /**
   * Opens a three-way merge of the last synced content, the current local content and the fetched
   * remote content. Accepting it records the remote bytes as synced and queues the file again,
   * just like Overwrite.
   */
  private void merge(final byte[] oldContent, final RemoteVirtualFile file) {
    final MergeVersion fileVersion;
    try {
      // If the local version cannot be read, the merge ends with an error dialog and the file is
      // left as it is.
      fileVersion = file.getContentMergeVersion();
    }
    catch (IOException e) {
      LOG.warn(e);
      final String message = WDBundle.message("remote.edit.failed.to.upload", file.getPath(), file.getServerConfig().getName());
      UIUtil.invokeLaterIfNeeded(new Runnable() {
        @Override
        public void run() {
          Messages.showErrorDialog(myProject, message, MESSAGES_TITLE);
        }
      });
      return;
    }
    final FileContent oldFileContent = RemoteVirtualFile.createDiffContentForMerge(myProject, oldContent, file.getName());
    final FileContent originalFileContent = file.createLastSyncedDiffContentForMerge(myProject);
    final ActionButtonPresentation applyButtonPresentation = new ActionButtonPresentation(WDBundle.message("merge.on.upload.ok.button")) {
      @Override
      public void run(DialogWrapper dialog) {
        dialog.close(DialogWrapper.OK_EXIT_CODE);
      }
    };
    ActionButtonPresentation cancelButtonPresentation = new ActionButtonPresentation(CommonBundle.getCancelButtonText()) {
      public void run(DialogWrapper dialog) {
        dialog.close(DialogWrapper.CANCEL_EXIT_CODE);
      }
    };
    final MergeRequest request = new MergeRequestImpl(
      originalFileContent,
      fileVersion,
      oldFileContent,
      myProject,
      applyButtonPresentation,
      cancelButtonPresentation);
    // The titles follow the order of the three contents given to MergeRequestImpl: last synced,
    // local, remote.
    request.setVersionTitles(new String[]{WDBundle.message("remote.edit.last.uploaded"), WDBundle.message("remote.edit.current.content"), WDBundle.message("remote.edit.remote.file.content")});
    request.setWindowTitle(DiffBundle.message("merge.files.dialog.title"));
    DiffManager.getInstance().getDiffTool().show(request);
    final int result = request.getResult();
    // Any result other than OK, such as Cancel, leaves the file's synced content and the upload
    // queue untouched.
    if (result == DialogWrapper.OK_EXIT_CODE) {
      file.updateLastSyncedContent(oldContent);
      RemoteEditedFilesUploadingService.getInstance(myProject).queueUpload(file);
    }
  }

  /**
   * Writes to the file transfer console at the trace level taken from the publish configuration.
   */
  protected void print(String message, final ConsoleViewContentType contentType, WebServerConfig server) {
    FileTransferToolWindow.printWithTimestamp(myProject,
                                              server,
                                              message,
                                              contentType,
                                              myPublishConfig.getTraceLevel());
  }

  protected DeploymentNotifier.ToolWindowIdProvider getBalloonAnchor() {
    return FileTransferToolWindow.ID_PROVIDER;
  }

  /**
   * Posted to the UI thread for later; the balloon is dropped if there is no project or it has
   * been disposed by then.
   */
  protected void showBalloon(final MessageType messageType, final String message, final boolean incr) {
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        if (myProject == null || myProject.isDisposed()) return;

        DeploymentNotifier.notifyWithBalloon(null, message, messageType.toNotificationType(), null, myProject, getBalloonAnchor());
      }
    });
  }

  public boolean isFinished() {
    // True once doRun has left its loop, whether it completed, was cancelled or threw.
    return myFinished;
  }
}
