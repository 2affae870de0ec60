/*
 * Runs a batch of file transfer operations against a remote host and reports how it went.
 * executeOperations resolves the remote root and wraps it in an ExecutionContext, which sends
 * counters, console text, progress and overwrite prompts back into this task. It then asks the
 * subclass to prepare operations and pulls them one at a time with getNextOperation until that
 * returns null. The counters myProcessedCounters, myTotalProcessed, myFailed and myTotalSize are
 * filled through the context during preparation and execution, then read to build the console and
 * balloon summaries. ListBased takes its operations from a list built once in prepareOperations,
 * so its step and size methods only work after preparation.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.CommonBundle;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.history.LocalHistory;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diff.ActionButtonPresentation;
import com.intellij.openapi.diff.DiffBundle;
import com.intellij.openapi.diff.DiffContent;
import com.intellij.openapi.diff.DiffManager;
import com.intellij.openapi.diff.MergeRequest;
import com.intellij.openapi.diff.SimpleContent;
import com.intellij.openapi.diff.impl.mergeTool.MergeRequestImpl;
import com.intellij.openapi.diff.impl.mergeTool.MergeVersion;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.GuiUtils;
import com.intellij.util.WaitForProgressToShow;
import com.intellij.util.text.DateFormatUtil;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.OverwriteLocalWarningDialog;
import com.jetbrains.plugins.webDeployment.ui.OverwriteRemoteWarningDialog;
import com.jetbrains.plugins.webDeployment.ui.UiConstants;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply the work through prepareOperations and getNextOperation. The two step-number
 * methods feed the progress fraction, and assertAllExecuted is called once after the loop with the
 * final processed and failed counts.
 */
public abstract class TransferTask extends RemoteHostTask {
  private static final Logger LOG = Logger.getInstance(TransferTask.class.getName());

  /**
   * True sends promptForOverwrite to the remote-revision check and makes local history get a
   * label. False means local files are the target, so only the local-overwrite dialog applies and
   * a local-history action is started instead.
   */
  private final boolean myIsServerSideModification;
  /**
   * Read only in executeOperations, before the operation loop starts, to decide whether anything
   * is recorded in local history.
   */
  private final boolean myUpdateLocalHistory;

  /**
   * The value returned by clone() on the passed-in config; it is the config the run reads and
   * changes, for example when the local-overwrite prompt is switched off after its first showing.
   */
  protected final PublishConfig myPublishConfig;
  /**
   * The config as passed in, kept apart from myPublishConfig and handed to the local-overwrite
   * dialog.
   */
  private final PublishConfig myOriginalConfig;
  /**
   * When false, the operation loop never calls checkCanceled, so progress-indicator cancellation
   * does not stop the run between operations.
   */
  private final boolean myCancellable;

  /**
   * Case-insensitive ordering merges counter titles that differ only in case, and fixes the
   * alphabetical order in which getResultMessageStatic lists the statistics.
   */
  protected final Map<String, Integer> myProcessedCounters = new TreeMap<String, Integer>(new Comparator<String>() {
    public int compare(String o1, String o2) {
      return o1.compareToIgnoreCase(o2);
    }
  });
  /**
   * Incremented once per incCounter call, so excluded paths counted during preparation are
   * included, not only executed transfers.
   */
  protected int myTotalProcessed = 0;
  protected int myFailed = 0;
  /**
   * Sum of sizes reported through incBytesTransmitted; used only for the bytes-per-second part of
   * the detailed summary.
   */
  private long myTotalSize = 0;

  /**
   * Delegates with DeploymentMode.CUSTOM, the only mode in which both overwrite prompts can
   * appear.
   */
  public TransferTask(@Nullable Project project,
                      @NotNull ConnectionOwner connectionOwner,
                      boolean isServerSideModification,
                      PublishConfig publishConfig,
                      WebServerConfig server,
                      String title,
                      boolean updateLocalHistory,
                      boolean background,
                      boolean isCancellable,
                      @NotNull DeploymentRevisionTracker revisionTracker) {
    this(project, connectionOwner, isServerSideModification, publishConfig, server, title, updateLocalHistory, background, isCancellable,
         revisionTracker, DeploymentMode.CUSTOM);
  }

  public TransferTask(@Nullable Project project,
                      @NotNull ConnectionOwner connectionOwner,
                      boolean isServerSideModification,
                      PublishConfig publishConfig,
                      WebServerConfig server,
                      String title,
                      boolean updateLocalHistory,
                      boolean background,
                      boolean isCancellable,
                      @NotNull DeploymentRevisionTracker revisionTracker,
                      final DeploymentMode mode) {
    super(project, connectionOwner, server, publishConfig, title, background, revisionTracker, mode);
    myIsServerSideModification = isServerSideModification;
    myUpdateLocalHistory = updateLocalHistory;
    myOriginalConfig = publishConfig;
    myCancellable = isCancellable;
    // Later changes, such as turning off the local-overwrite prompt, go to this object, while
    // myOriginalConfig keeps the reference that was passed in.
    myPublishConfig = publishConfig.clone();
  }

  protected boolean isServerSideModification() {
    return myIsServerSideModification;
  }

  /**
   * Decides whether a single failure ends the whole run: with one operation, any
   * FileSystemException stops the loop and returns false.
   */
  protected abstract boolean isMultipleOperations();

  /**
   * Called once before the loop with the live context; false means nothing to transfer, and a
   * FileSystemException is reported as a collection failure.
   */
  protected abstract boolean prepareOperations(ExecutionContext context) throws FileSystemException;

  /**
   * Returning null ends the execution loop; each non-null result is prepared and executed exactly
   * once there.
   */
  @Nullable
  protected abstract TransferOperation getNextOperation();

  /**
   * Combined with getTotalStepsNumber to compute the progress fraction, both after an operation
   * and partway through one.
   */
  protected abstract int getDoneStepsNumber();

  protected abstract int getTotalStepsNumber();

  /**
   * Called after the loop with final counts, including failures, so implementations can check
   * nothing was skipped.
   */
  protected abstract void assertAllExecuted(int totalProcessed, int failed);

  /**
   * Returns false when collecting files fails or an operation error stops the run, true when there
   * was nothing to transfer, and otherwise whether myTotalProcessed ended above zero.
   */
  protected boolean executeOperations(final ExecutionContextBase contextBase, final RemoteConnection connection) {
    // Covers preparation as well; uploadStartTime, taken later, covers only the operation loop,
    // and the two give the total and transfer times in the summary.
    final long startTime = System.currentTimeMillis();
    final ExecutionContext context;

    final boolean notEmpty;

    try {
      // Inside the try, so a FileSystemException while resolving the root is reported the same way
      // as a failure while collecting files.
      final FileObject remoteRoot = connection.resolveRoot();
      context = new ExecutionContext() {
        // Set through setIgnoreOverwriting; while true, every overwrite prompt is bypassed and
        // answers proceed, for the rest of this context's life.
        private boolean myIgnoreOverwriting;

        public PublishConfig getConfig() {
          return myPublishConfig;
        }

        // A title seen for the first time starts at 1; every call also adds one to
        // myTotalProcessed, whatever the title.
        public void incCounter(final String counterTitle) {
          Integer current = myProcessedCounters.get(counterTitle);
          if (current == null) {
            current = 1;
          } else {
            current++;
          }
          myProcessedCounters.put(counterTitle, current);
          myTotalProcessed++;
        }

        public void incBytesTransmitted(long size) {
          myTotalSize += size;
        }

        public void console(String text, ConsoleViewContentType type) {
          print(text, type);
        }

        public boolean isMultipleOperations() {
          return TransferTask.this.isMultipleOperations();
        }

        public void showBalloon(final String message, final MessageType messageType) {
          TransferTask.this.showBalloon(messageType, message, false);
        }

        // Returns whether the operation should go ahead. In local mode the answer is always true
        // unless the dialog's cancel throws ProcessCanceledException.
        public boolean promptForOverwrite(@Nullable final FileObject file, @NotNull final FileObject remoteFile) throws IOException {
          if (myIgnoreOverwriting) {
            return true;
          }

          if (isServerSideModification()) {
            return promptForRemoteOverwrite(file, remoteFile);
          } else {
            promptForLocalOverwrite();
            return true;
          }
        }

        private void promptForLocalOverwrite() {
          // Outside CUSTOM mode no local prompt is shown and the overwrite simply goes ahead.
          if (myDeploymentMode != DeploymentMode.CUSTOM) {
            return;
          }

          if (myPublishConfig.isPromptOnLocalOverwrite()) {
            final Ref<Boolean> cancelled = new Ref<Boolean>();
            final Runnable showDialog = new Runnable() {
              public void run() {
                final OverwriteLocalWarningDialog dialog =
                  OverwriteLocalWarningDialog.createInstance(myConnectionOwner, myPublishConfig, getServer().getName(), myOriginalConfig);
                // When the dialog reports it should not be shown, it is closed with the OK code
                // and treated as confirmed, so the run continues.
                if (dialog.isToBeShown()) {
                  //noinspection SSBasedInspection
                  dialog.show();
                  cancelled.set(!dialog.isOK());
                } else {
                  dialog.close(DialogWrapper.OK_EXIT_CODE);
                  cancelled.set(false);
                }
              }
            };
            // The dialog runs on the UI thread while this worker thread waits, so the cancelled
            // flag is set before it is read.
            WaitForProgressToShow.runOrInvokeAndWaitAboveProgress(showDialog);
            // Cancelling aborts the whole task by exception, not just this file.
            if (cancelled.get()) {
              throw new ProcessCanceledException();
            }

            // Cleared on myPublishConfig so later files in the same run pass the check above
            // without asking again.
            myPublishConfig.setPromptOnLocalOverwrite(false);
          }
        }

        // Returns true to overwrite the remote file, false to skip it. The checks only run when a
        // local file exists, prompting is enabled, the mode is CUSTOM and a base revision from an
        // earlier deployment is recorded.
        private boolean promptForRemoteOverwrite(final FileObject file, final FileObject remoteFile) throws IOException {
          if (file == null || myPublishConfig.getPromptOnRemoteOverwrite() == PublishConfig.PromptOnRemoteOverwrite.NONE ||
              (getDeploymentMode() != DeploymentMode.CUSTOM)) {
            return true;
          }

          // Saved so the finally block can put back whatever progress text the operation had set
          // before this check.
          final String previousText = getProgressIndicator().getText();
          final DeploymentRevisionTracker.Revision baseRevision = getRevisionTracker().getBaseRevision(DeploymentPathUtils.getLocalPath(file), getServer());
          // With no recorded revision there is nothing to compare the remote file against, so the
          // upload proceeds.
          if (baseRevision == null) {
            return true;
          }

          getProgressIndicator().setText(WDBundle.message("checking.remote.revision", remoteFile.getName().getBaseName()));
          try {
            // check remote file

            final boolean canUseAccurateTimestamps =
              getServer().getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() != AdvancedOptionsConfig.AccurateTimestamps.NEVER;
            long remoteTimestamp;
            byte[] remoteContent;

            // Timestamp mode avoids downloading: only when the timestamp, within the file system's
            // accuracy, or the size differs from the base revision is the remote content fetched.
            // Content mode always downloads and compares bytes.
            if (myPublishConfig.getPromptOnRemoteOverwrite() == PublishConfig.PromptOnRemoteOverwrite.CHECK_TIMESTAMP) {
              remoteTimestamp = remoteFile.getContent().getLastModifiedTime(canUseAccurateTimestamps);
              if (TransferOperation.areTimestampsEqual(baseRevision.timestamp, remoteTimestamp,
                                                       remoteFile.getFileSystem().getLastModTimeAccuracy()) &&
                  remoteFile.getContent().getSize() == baseRevision.content.length) {
                return true;
              }
              // Both branches leave remoteTimestamp and remoteContent holding the remote state
              // that was judged changed; the merge branch compares against them later.
              remoteContent = FileTransferUtil.getContent(remoteFile, getProgressIndicator());
            } else {
              remoteContent = FileTransferUtil.getContent(remoteFile, getProgressIndicator());
              if (Arrays.equals(baseRevision.content, remoteContent)) {
                return true;
              }
              remoteTimestamp = remoteFile.getContent().getLastModifiedTime(canUseAccurateTimestamps);
            }

            // remote file was changed
            final Ref<Integer> result = new Ref<Integer>();
            // Runs the dialog on the UI thread and waits; the chosen exit code is carried back
            // through the Ref.
            showUi(new Runnable() {
              public void run() {
                final OverwriteRemoteWarningDialog dialog =
                  OverwriteRemoteWarningDialog.createInstance(myConnectionOwner, remoteFile, getServer());
                dialog.show();
                result.set(dialog.getExitCode());
              }
            });

            //noinspection SwitchStatementWithoutDefaultBranch
            switch (result.get()) {
              // Cancel falls through to the skip case, so both leave the remote file untouched and
              // report false.
              case DialogWrapper.CANCEL_EXIT_CODE:
              // Any exit code other than cancel, skip, overwrite or merge falls out of the switch, is
              // logged as unexpected, and the method then returns true.
              case OverwriteRemoteWarningDialog.SKIP_EXIT_CODE:
                return false;
              case OverwriteRemoteWarningDialog.OVERWRITE_EXIT_CODE:
                return true;
              // Before merging, the remote file is refreshed and checked again; if it changed
              // while the warning dialog was open, the newer timestamp and content replace the
              // earlier ones.
              case OverwriteRemoteWarningDialog.MERGE_EXIT_CODE:

                DeploymentPathUtils.refreshRemoteFile(remoteFile, this);
                long newRemoteTimestamp = remoteFile.getContent().getLastModifiedTime(canUseAccurateTimestamps);
                if (!TransferOperation.areTimestampsEqual(newRemoteTimestamp, remoteTimestamp,
                                                          remoteFile.getFileSystem().getLastModTimeAccuracy()) ||
                    remoteFile.getContent().getSize() != remoteContent.length) {
                  remoteTimestamp = newRemoteTimestamp;
                  remoteContent = FileTransferUtil.getContent(remoteFile, getProgressIndicator());
                }

                // The local file must already be known to the VFS as a regular file, because its
                // document and charset drive the merge below.
                final VirtualFile localFile = LocalFileSystem.getInstance().findFileByPath(DeploymentPathUtils.getLocalPath(file));
                LOG.assertTrue(localFile != null && !localFile.isDirectory(),
                               "virtual file '" + file + "' is not part of VFS while uploading it");

                // The base revision bytes are decoded with the local file's charset and line
                // separators are normalized, so the three-way merge compares text in one form.
                final String baseContent = StringUtil.convertLineSeparators(
                  localFile.getCharset().decode(ByteBuffer.wrap(baseRevision.content)).toString());
                // Leaves only by returning: false when the merge is not confirmed or the user
                // picks skip, true when the remote file stayed unchanged during a confirmed merge.
                while (true) {

                  // Local text is reloaded on every pass, so a second merge starts from the result
                  // of the first one.
                  final DiffContent localContent = new SimpleContent(VfsUtil.loadText(localFile), localFile.getFileType());
                  final DiffContent remoteDiffContent = CompareLocalVsRemoteTask.createRemoteContent(remoteContent, localFile, myProject, remoteFile);

                  final Ref<Integer> result2 = new Ref<Integer>();
                  showUi(new Runnable() {
                    public void run() {
                      // OK closes the merge dialog with OK_EXIT_CODE, which the loop reads as a
                      // completed merge.
                      final ActionButtonPresentation okPresentation = new ActionButtonPresentation(WDBundle.message("merge.on.upload.ok.button")) {
                        public void run(DialogWrapper dialog) {
                          dialog.close(DialogWrapper.OK_EXIT_CODE);
                        }
                      };
                      // Cancel asks for confirmation first; answering no leaves the merge dialog
                      // open.
                      final ActionButtonPresentation cancellPresentation = new ActionButtonPresentation(CommonBundle.getCancelButtonText()) {
                        public void run(DialogWrapper dialog) {
                          int answer = Messages.showYesNoDialog(dialog.getRootPane(),
                                                                WDBundle.message("merge.dialog.cancel.prompt", localFile
                                                                  .getName()),
                                                                DiffBundle.message("cancel.visual.merge.dialog.title"),
                                                                Messages.getQuestionIcon());
                          // Yes means the user confirmed cancelling the merge. Closing with the
                          // cancel exit code is what later triggers restoring the original document
                          // content.
                          if (answer == Messages.YES) {
                            dialog.close(DialogWrapper.CANCEL_EXIT_CODE);
                          }
                        }
                      };

                      // The merge result is written into this document, the local file's editor
                      // document.
                      final Document document = FileDocumentManager.getInstance().getDocument(localFile);
                      // Applying text and restoring the original run as silent write actions; a
                      // restore also saves the document so the file on disk matches the
                      // rolled-back text.
                      MergeRequest request = new MergeRequestImpl(localContent,
                                                                  new MergeVersion.MergeDocumentVersion(document, baseContent) {
                                                                    public void applyText(@NotNull final String text, final Project project) {
                                                                      AutoUploadComponent.executeWriteActionSilently(project, new Runnable() {
                                                                        public void run() {
                                                                          doApplyText(text, project);
                                                                        }
                                                                      });
                                                                    }

                                                                    public void restoreOriginalContent(final Project project) {
                                                                      AutoUploadComponent.executeWriteActionSilently(project,
                                                                                                                     new Runnable() {
                                                                                                                       public void run() {
                                                                                                                         doRestoreOriginalContent(
                                                                                                                           project);
                                                                                                                         FileDocumentManager
                                                                                                                           .getInstance()
                                                                                                                           .saveDocument(myDocument);
                                                                                                                       }
                                                                                                                     });
                                                                    }
                                                                  }, remoteDiffContent, myProject, okPresentation,
                                                                                       cancellPresentation
                      );
                      request.setWindowTitle(WDBundle.message("merge.on.upload.title", localFile.getName(), getServer().getName()));

                      // Titles in the order local, merged result, remote, matching the local,
                      // document and remote contents given to the request.
                      request.setVersionTitles(new String[]{
                        WDBundle.message("merge.on.upload.local.version.title", localFile.getPresentableUrl()),
                        WDBundle.message("merge.on.upload.result.title"),
                        WDBundle.message("merge.on.upload.remote.version.title", getServer().getPresentablePath(remoteFile)),
                      });

                      // The merge tool is asserted to accept the request before it is shown; the
                      // result code is read after show returns.
                      LOG.assertTrue(DiffManager.getInstance().getDiffTool().canShow(request));
                      DiffManager.getInstance().getDiffTool().show(request);
                      result2.set(request.getResult());
                      // The cancel exit code means the merge was cancelled, so the local document
                      // is rolled back before the upload is skipped.
                      if (result2.get() == DialogWrapper.CANCEL_EXIT_CODE) {
                        request.restoreOriginalContent();
                      }
                    }
                  });
                  // Only the OK exit code (the OK presentation) counts as a completed merge. Any
                  // other result skips this file.
                  final boolean merged = result2.get() == DialogWrapper.OK_EXIT_CODE;
                  if (!merged) {
                    return false;
                  }

                  // After a confirmed merge the remote file is checked again. If timestamp and
                  // size still match what was merged against, the merged local file is uploaded.
                  DeploymentPathUtils.refreshRemoteFile(remoteFile, this);
                  newRemoteTimestamp = remoteFile.getContent().getLastModifiedTime(canUseAccurateTimestamps);
                  if (TransferOperation.areTimestampsEqual(newRemoteTimestamp, remoteTimestamp,
                                                            remoteFile.getFileSystem().getLastModTimeAccuracy()) &&
                      remoteFile.getContent().getSize() == remoteContent.length) {
                    return true;
                  }

                  // The remote file changed during the merge, so its new state becomes the
                  // reference for the next round.
                  remoteTimestamp = newRemoteTimestamp;
                  remoteContent = FileTransferUtil.getContent(remoteFile, getProgressIndicator());
                  final Ref<Integer> result3 = new Ref<Integer>();
                  // Option 0 is merge again, option 1 is skip; any answer other than 1 goes back
                  // to the top of the loop with the fresh remote content.
                  showUi(new Runnable() {
                    public void run() {
                      result3.set(showDialog(myConnectionOwner, WDBundle.message("merge.on.upload.file.changed.while.merge",
                                                                                 localFile.getName(), getServer().getName()),
                                             WDBundle.message("merge.on.upload.title", localFile.getName(), getServer().getName()),
                                             new String[]{WDBundle.message("merge.again"),
                                               WDBundle.message("overwrite.remote.dialog.skip.action.name")}));
                    }
                  });

                  if (result3.get() == 1) {
                    return false;
                  }

                }
            }

            LOG.error("Unexpected result: " + result.get());
          }
          finally {
            // Runs on every exit, including returns and exceptions, so the progress text shown
            // before the check comes back.
            getProgressIndicator().setText(previousText);
          }

          return true;
        }

        public ProgressIndicator getProgressIndicator() {
          return contextBase.getProgressIndicator();
        }

        public void addAffectedRoot(FileName fileName, boolean remote) {
          contextBase.addAffectedRoot(fileName, remote);
        }

        public boolean isServerSideModification() {
          return TransferTask.this.isServerSideModification();
        }

        public WebServerConfig getServer() {
          return contextBase.getServer();
        }

        public FileObject getTargetRoot() {
          return remoteRoot;
        }

        public FileObject findRemoteFile(WebServerConfig.RemotePath remotePath,
                                         boolean refresh) throws FileSystemException {
          return contextBase.findRemoteFile(remotePath, refresh);
        }

        public boolean isTolerateSetPermissionsErrors() {
          return TransferTask.this.isTolerateSetPermissionsErrors();
        }

        public Project getProject() {
          return TransferTask.this.myProject;
        }

        public boolean isCancellable() {
          return myCancellable;
        }

        public void scheduleForSelection(WebServerConfig.RemotePath remotePath,
                                         Object requestor) {
          contextBase.scheduleForSelection(remotePath, requestor);
        }

        // Maps progress within the current file onto the whole run. For example, halfway through
        // the second of four operations, getDoneStepsNumber is 1, giving (1 + 0.5) / 4 = 0.375.
        public void setCurrentFileFraction(double fraction) {
          assert 0 <= fraction;
          assert fraction <= 1;
          getProgressIndicator().setFraction((getDoneStepsNumber() + fraction) / getTotalStepsNumber());
        }

        // Stays in force for every later promptForOverwrite call on this context.
        public void setIgnoreOverwriting(boolean ignoreOverwriting) {
          myIgnoreOverwriting = ignoreOverwriting;
        }

        public DeploymentMode getDeploymentMode() {
          return myDeploymentMode;
        }

        public DeploymentRevisionTracker getRevisionTracker() {
          return myRevisionTracker;
        }
      };

      context.getProgressIndicator().setText(WDBundle.message("collecting.files"));
      // Preparation receives the full context, so it can already count items, such as exclusions,
      // and print to the console before any operation runs.
      notEmpty = prepareOperations(context);
    }
    catch (FileSystemException e) {
      // Cancellation wrapped in a FileSystemException is unwrapped and rethrown, so it ends the
      // task as a cancellation rather than as a failure report.
      if (e.getCause() instanceof ProcessCanceledException) {
        throw (ProcessCanceledException)e.getCause();        
      }
      LOG.warn(e);
      final String message = WDBundle.message("collect.files.failed", PublishUtils.getMessage(e, true));
      print(message, ConsoleViewContentType.ERROR_OUTPUT);
      showBalloon(MessageType.ERROR, message, true);

      return false;
    }

    // Counts gathered during preparation, such as exclusions, are still reported before the task
    // ends with nothing to transfer.
    if (!notEmpty) {
      printExcludedMessage();
      print(WDBundle.message("nothing.to.transfer"), ConsoleViewContentType.SYSTEM_OUTPUT);
      showBalloon(MessageType.INFO, WDBundle.message("nothing.to.transfer"), true);
      return true;
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("Starting " + (isServerSideModification() ? "server-side modification" : "local modification"));
      XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
      LOG.debug("Publish config:\n" + outputter.outputString(XmlSerializer.serialize(myPublishConfig.getState())));

      // The server config is logged from the value returned by clone(), with password and
      // passphrase cleared on that value, not on the context's server.
      WebServerConfig serverConfig = context.getServer().clone();
      serverConfig.getFileTransferConfig().setPassword(null, false);
      serverConfig.getFileTransferConfig().setPassphrase(null, false);

      LOG.debug("Server config:\n" + outputter.outputString(XmlSerializer.serialize(serverConfig)));
    }

    // Server-side runs get a single label, while local runs start an action stored in
    // myLocalHistoryAction for the rest of the task.
    if (myUpdateLocalHistory) {
      if (isServerSideModification()) {
        LocalHistory.getInstance().putSystemLabel(myProject, getTitle());
      } else {
        myLocalHistoryAction = LocalHistory.getInstance().startAction(getTitle());
      }
    }

    // Taken after preparation and logging, so the transfer time and the bytes-per-second figure
    // leave out file collection.
    long uploadStartTime = System.currentTimeMillis();
    while (true) {
      final TransferOperation operation = getNextOperation();
      if (operation == null) {
        break;
      }
      // Checked before each operation, so a cancel request takes effect between files, not in the
      // middle of one.
      if (myCancellable) {
        context.getProgressIndicator().checkCanceled();
      }

      try {
        // prepare runs before the progress and console texts are requested, and its
        // FileSystemException is handled like one thrown by execute.
        operation.prepare(context);

        context.getProgressIndicator().setText(operation.getProgressText(context));
        print(operation.getDetailedText(context), ConsoleViewContentType.NORMAL_OUTPUT);

        operation.execute(context);

        // For example, with four operations, finishing the second gives getDoneStepsNumber() == 1,
        // so the fraction is (1 + 1) / 4 = 0.5.
        context.getProgressIndicator().setFraction((getDoneStepsNumber() + 1) / (double)getTotalStepsNumber());
      } catch (FileSystemException e) {
        LOG.warn(operation + "failed", e);
        final String text = operation.getErrorMessage(context, PublishUtils.getMessage(e, true));
        print(text, ConsoleViewContentType.ERROR_OUTPUT);

        // A failure ends the run at once if stop-on-first-error is set, if there is only one
        // operation, or if PublishUtils judges the error fatal; otherwise it is counted and the
        // loop goes on.
        if (stopOnFirstError() || !isMultipleOperations() || PublishUtils.isFatal(e)) {
          final String shortText = operation.getErrorMessage(context, PublishUtils.getMessage(e, false));
          showBalloon(MessageType.ERROR, WDBundle.message("operation.failed", getTitle(), StringUtil.decapitalize(shortText)), true);
          return false;
        }

        myFailed++;
      }
    }

    LOG.debug("finished");

    // Runs only when the loop finished without an early return, so the check sees the final
    // counts.
    assertAllExecuted(myTotalProcessed, myFailed);

    final long finishTime = System.currentTimeMillis();
    // Adding one millisecond keeps both durations above zero, which keeps the bytes-per-second
    // division in the summary from dividing by zero.
    printResultMessage(finishTime - startTime + 1, finishTime - uploadStartTime + 1);
    showBalloon(getResultMessageType(),
                getResultMessage(getTitle(), myProcessedCounters, myFailed, myTotalSize, finishTime - startTime + 1, finishTime - uploadStartTime + 1, false), true);
    // True means at least one incCounter call happened during preparation or execution; a run
    // where every operation failed returns false.
    return myTotalProcessed > 0;
  }

  protected boolean stopOnFirstError() {
    return myPublishConfig.isStopOnFirstError();
  }

  protected void printResultMessage(long totalTime, long transferTime) {
    print(getResultMessage(getTitle(), myProcessedCounters, myFailed, myTotalSize, totalTime, transferTime, true), ConsoleViewContentType.SYSTEM_OUTPUT);
  }

  protected void printExcludedMessage() {
    // Reads the same counter key that ListBased increments for each excluded path; the count is
    // passed twice to the message.
    final Integer excluded = myProcessedCounters.get("transfer.details.excluded");
    if (excluded != null && excluded != 0) {
      print(WDBundle.message("transfer.details.excluded", excluded, excluded), ConsoleViewContentType.SYSTEM_OUTPUT);
    }
  }

  protected MessageType getResultMessageType() {
    // No failures gives INFO; failures with some processed items give WARNING; failures with
    // nothing processed give ERROR. For example, 3 processed and 1 failed is WARNING.
    return myFailed == 0 ? MessageType.INFO
                       : myTotalProcessed > 0 ? MessageType.WARNING : MessageType.ERROR;
  }

  protected boolean isTolerateSetPermissionsErrors() {
    return false;
  }

  protected String getResultMessage(final String title,
                                    final Map<String, Integer> processed, final int failed,
                                    long totalSize, final long totalTime, final long transferTime, final boolean details) {
    return getResultMessageStatic(title, processed, failed, totalSize, totalTime, transferTime, details);
  }

  /**
   * Builds the summary text from the counters. For example, two counters plus a failure give ":
   * <first>, <second>, <failed>" inserted into the finished message; with no counters and no
   * failures the statistics part stays empty.
   */
  public static String getResultMessageStatic(final String title,
                                    final Map<String, Integer> processed, final int failed,
                                    long totalSize, final long totalTime, final long transferTime, final boolean details) {
    final StringBuilder statistics = new StringBuilder();
    for (Map.Entry<String, Integer> entry : processed.entrySet()) {
      if (statistics.length() > 0) {
        statistics.append(", ");
      }
      // Each counter key is used as a message key with the count and a selector that is 2 when the
      // count is above one and 1 otherwise; a count of 3 passes (3, 2).
      statistics.append(WDBundle.message(entry.getKey(), entry.getValue(), entry.getValue() > 1 ? 2 : 1));
    }
    if (failed > 0) {
      if (statistics.length() > 0) {
        statistics.append(", ");
      }
      statistics.append(WDBundle.message("transfer.details.failed", getItemsMessage(failed)));
    }
    if (statistics.length() > 0) {
      // The colon is only added when there is at least one statistic, so an empty run ends right
      // after the title.
      statistics.insert(0, ": ");
    }

    final StringBuilder sb = new StringBuilder();
    if (details) {
      sb.append(WDBundle.message("operation.finished.in", title, DateFormatUtil.formatDuration(totalTime), statistics));
    } else {
      sb.append(WDBundle.message("operation.finished", title, statistics));
    }
    // The rate is shown only in the detailed form with bytes moved. For example, 2,000,000 bytes
    // over 1000 ms gives 2,000,000 bytes per second before formatting.
    if (details && totalSize > 0) {
      final float bps = ((float)totalSize / transferTime) * 1000;
      sb.append(UiConstants.formatSize(bps, "transfer.bps", "transfer.kbps", "transfer.mbps"));
    }
    return sb.toString();
  }

  /**
   * Runs r on the UI thread and waits for it. An exception thrown inside r is logged, and an
   * interrupted wait is ignored, so the caller goes on with whatever r managed to set.
   */
  private static void showUi(Runnable r) {
    try {
      GuiUtils.runOrInvokeAndWait(r);
    }
    catch (InvocationTargetException e) {
      LOG.error(e.getTargetException());
    }
    catch (InterruptedException ignore) {}
  }

  /**
   * A component-based dialog is used only when there is no project but there is a component; in
   * every other case the project overload is called, even with a null project. The default option
   * is 0.
   */
  private static int showDialog(ConnectionOwner connectionOwner, final String message, final String title, final String[] options) {
    final Project project = connectionOwner.getProjectForDialogCreation();
    final Component component = connectionOwner.getComponentForDialogCreation();
    if (project == null && component != null) {
      return Messages.showDialog(component, message, title, options, 0, Messages.getWarningIcon());
    } else {
      return Messages.showDialog(project, message, title, options, 0, Messages.getWarningIcon());
    }
  }

  /**
   * Keeps operations in a list made by buildOperationsList and hands them out in order.
   * isMultipleOperations and the step methods read that list, so they require prepareOperations to
   * have run.
   */
  public static abstract class ListBased extends TransferTask {
    private List<? extends TransferOperation> myOperations;
    private boolean myErrorsDuringPrepare;
    private int myIndex;

    /**
     * Holds the operation list plus error messages and excluded paths, each copied into a new
     * ArrayList from the read-only collections it was built from.
     */
    public static class ResultWithErrors {
      public final List<? extends TransferOperation> operations;
      public final Collection<String> errorMessages;
      public final Collection<String> excludedPaths;

      public ResultWithErrors(List<? extends TransferOperation> operations,
                                     DeploymentPathUtils.ErrorsAndExclusions errorsAndExclusions) {
        this.operations = operations;
        errorMessages = new ArrayList<String>();
        errorMessages.addAll(errorsAndExclusions.getReadOnlyErrors());
        excludedPaths = new ArrayList<String>();
        excludedPaths.addAll(errorsAndExclusions.getReadOnlyPaths());
      }
    }

    @Deprecated
    public ListBased(Object projectOrComponent,
                     boolean isServerSideModification,
                     PublishConfig publishConfig,
                     WebServerConfig server,
                     String title,
                     boolean updateLocalHistory,
                     boolean background,
                     boolean isCancellable,
                     @NotNull DeploymentRevisionTracker revisionTracker) {
      this(projectOrComponent, isServerSideModification, publishConfig, server, title, updateLocalHistory, background, isCancellable,
           revisionTracker, DeploymentMode.CUSTOM);
    }

    @Deprecated
    public ListBased(Object projectOrComponent,
                     boolean isServerSideModification,
                     PublishConfig publishConfig,
                     WebServerConfig server,
                     String title,
                     boolean updateLocalHistory,
                     boolean background,
                     boolean isCancellable,
                     @NotNull DeploymentRevisionTracker revisionTracker,
                     @NotNull final DeploymentMode mode) {
      // A Project argument is used as both project and connection owner source; any other argument
      // is cast to Component, so a non-Component value throws ClassCastException.
      this(projectOrComponent instanceof Project
           ? (Project)projectOrComponent: null,
           projectOrComponent instanceof Project
           ? ConnectionOwnerFactory.createConnectionOwner((Project)projectOrComponent)
           : ConnectionOwnerFactory.createConnectionOwner((Component)projectOrComponent),
           isServerSideModification,
           publishConfig,
           server,
           title, updateLocalHistory,
           background,
           isCancellable,
           revisionTracker,
           mode);
    }


    public ListBased(@NotNull final Project project,
                     boolean isServerSideModification,
                     PublishConfig publishConfig,
                     WebServerConfig server,
                     String title,
                     boolean updateLocalHistory,
                     boolean background,
                     boolean isCancellable,
                     @NotNull DeploymentRevisionTracker revisionTracker) {
      this(project,
           ConnectionOwnerFactory.createConnectionOwner(project),
           isServerSideModification,
           publishConfig,
           server,
           title,
           updateLocalHistory,
           background,
           isCancellable,
           revisionTracker,
           DeploymentMode.CUSTOM);
    }

    public ListBased(@Nullable Project project,
                     @NotNull ConnectionOwner connectionOwner,
                     boolean isServerSideModification,
                     PublishConfig publishConfig,
                     WebServerConfig server,
                     String title,
                     boolean updateLocalHistory,
                     boolean background,
                     boolean isCancellable,
                     @NotNull DeploymentRevisionTracker revisionTracker) {
      this(project,
           connectionOwner,
           isServerSideModification,
           publishConfig,
           server,
           title,
           updateLocalHistory,
           background,
           isCancellable,
           revisionTracker,
           DeploymentMode.CUSTOM);
    }

    public ListBased(@Nullable Project project,
                     @NotNull ConnectionOwner connectionOwner,
                     boolean isServerSideModification,
                     PublishConfig publishConfig,
                     WebServerConfig server,
                     String title,
                     boolean updateLocalHistory,
                     boolean background,
                     boolean isCancellable,
                     @NotNull DeploymentRevisionTracker revisionTracker,
                     @NotNull final DeploymentMode mode) {
      super(project,
            connectionOwner,
            isServerSideModification,
            publishConfig,
            server,
            title,
            updateLocalHistory,
            background,
            isCancellable,
            revisionTracker,
            mode);
    }

    /**
     * Its result feeds prepareOperations: operations are stored, error messages are printed, and
     * excluded paths are printed and counted.
     */
    protected abstract ResultWithErrors buildOperationsList(final ExecutionContext context) throws FileSystemException;

    /**
     * Exactly one operation counts as single, which makes any operation failure end the run.
     */
    protected boolean isMultipleOperations() {
      return myOperations.size() > 1;
    }

    /**
     * Excluded paths go through incCounter, so they show in the summary and raise myTotalProcessed
     * before any operation runs.
     */
    protected boolean prepareOperations(final ExecutionContext context) throws FileSystemException {
      final ResultWithErrors result = buildOperationsList(context);
      myOperations = result.operations;

      for (String message : result.errorMessages) {
        print(message, ConsoleViewContentType.ERROR_OUTPUT);
      }

      for (String excludedPath : result.excludedPaths) {
        print(WDBundle.message("excluded.message", excludedPath), ConsoleViewContentType.NORMAL_OUTPUT);
        context.incCounter("transfer.details.excluded");
      }

      // Preparation errors do not stop the run; they only add a notice to the summary and lower
      // the result message type.
      myErrorsDuringPrepare = !result.errorMessages.isEmpty();

      // An empty operation list takes the nothing-to-transfer path, even when preparation reported
      // errors.
      return !myOperations.isEmpty();
    }

    protected String getResultMessage(final String title,
                                      final Map<String, Integer> processed, final int failed,
                                      long totalSize, final long totalTime, final long transferTime, final boolean details) {
      final String s = super.getResultMessage(title, processed, failed, totalSize, totalTime, transferTime, details);
      // Only the short balloon form gets the prefix here; the detailed console form gets the
      // notice printed separately by printResultMessage.
      return myErrorsDuringPrepare && !details ? WDBundle.message("errors.during.prepare") + "\n" + s : s;
    }

    @Override
    protected void printResultMessage(long totalTime, long transferTime) {
      if (myErrorsDuringPrepare) {
        print(WDBundle.message("errors.during.prepare"), ConsoleViewContentType.SYSTEM_OUTPUT);
      }
      super.printResultMessage(totalTime, transferTime);
    }

    @Override
    protected MessageType getResultMessageType() {
      // Preparation errors rule out INFO even when no operation failed: WARNING if anything was
      // processed, ERROR otherwise.
      return myFailed == 0 && !myErrorsDuringPrepare ? MessageType.INFO
                         : myTotalProcessed > 0 ? MessageType.WARNING : MessageType.ERROR;
    }

    @Nullable
    protected TransferOperation getNextOperation() {
      // Increments myIndex as it returns an operation, so during execution myIndex is one past the
      // current operation.
      return myIndex < myOperations.size() ? myOperations.get(myIndex++) : null;
    }

    protected int getDoneStepsNumber() {
      // Because myIndex has already moved past the current operation, this is the number of
      // operations finished before it; for the first operation it is 0.
      return myIndex - 1;
    }

    protected int getTotalStepsNumber() {
      return myOperations.size();
    }

    protected void assertAllExecuted(int totalProcessed, int failed) {
      // Each listed operation must have been counted at least once, as processed or failed; the
      // message shows the list size and the counter map.
      LOG.assertTrue(myOperations.size() <= myTotalProcessed + myFailed,
                     "total: " + myOperations.size() + ", processed: " + myProcessedCounters);
    }
  }
}
