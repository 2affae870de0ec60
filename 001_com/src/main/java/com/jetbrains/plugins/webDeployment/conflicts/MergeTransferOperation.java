/*
 * Runs one download where the local file may have been edited since the last sync. execute
 * compares the local bytes with the stored base revision. When no local edit would be lost it
 * falls back to the plain copy; otherwise it opens a three-way merge window on the event dispatch
 * thread and waits for it. After a confirmed merge the result is saved through the local document.
 * The server's bytes and timestamp then become the new base revision, and remote-change
 * notifications for the file are refreshed. Cancelling skips the file. IOExceptions that are not
 * FileSystemExceptions are rethrown wrapped in one.
 */
package com.jetbrains.plugins.webDeployment.conflicts;

import com.intellij.CommonBundle;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diff.ActionButtonPresentation;
import com.intellij.openapi.diff.DiffManager;
import com.intellij.openapi.diff.MergeRequest;
import com.intellij.openapi.diff.SimpleContent;
import com.intellij.openapi.diff.impl.mergeTool.MergeRequestImpl;
import com.intellij.openapi.diff.impl.mergeTool.MergeVersion;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.AutoUploadComponent;
import com.jetbrains.plugins.webDeployment.CompareLocalVsRemoteTask;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.FileTransferUtil;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A copy onto a target changed since the base revision: the user merges the two versions.
 * The source is the server's file and the target the local one.
 */
public class MergeTransferOperation extends TransferOperation.Copy {
  /**
   * Null when no base revision was recorded for this file.
   */
  @Nullable private final DeploymentRevisionTracker.Revision myBaseRevision;

  public MergeTransferOperation(FileObject source, @NotNull FileObject target, @Nullable DeploymentRevisionTracker.Revision baseRevision) {
    super(source, target);
    myBaseRevision = baseRevision;
  }

  /**
   * A missing local file, or one unchanged since the base revision, just takes the server's copy.
   * Otherwise the merge window shows the local text, the base (without one, the local text) as the
   * result to edit and the server's text; on OK the result is saved into the local file and the
   * server's copy becomes the new base revision.
   */
  @Override
  public void execute(final ExecutionContext context) throws FileSystemException {
    try {
      // Null marks a local file that does not exist.
      final byte[] localContent = myTarget.exists() ? FileTransferUtil.getContent(myTarget, context.getProgressIndicator()) : null;
      // && binds tighter than ||. A missing file copies; a file equal to its base copies; a file
      // that exists with no base always goes to the merge.
      if (localContent == null || myBaseRevision != null && Arrays.equals(myBaseRevision.content, localContent)) {
        super.execute(context);
        return;
      }
      // Without a base, the local bytes act as the base, so the editable result starts as the
      // local text.
      final byte[] baseContent = myBaseRevision != null ? myBaseRevision.content : localContent;
      final byte[] remoteContent = FileTransferUtil.getContent(mySource, context.getProgressIndicator());
      final VirtualFile localFile = LocalFileSystem.getInstance().findFileByPath(DeploymentPathUtils.getLocalPath(myTarget));
      final Project project = context.getProject();
      // Decoded with the local file's charset and turned to '\n' line endings, the form document
      // text uses.
      final String baseText =
        StringUtil.convertLineSeparators(localFile.getCharset().decode(ByteBuffer.wrap(baseContent)).toString());
      final String remotePath = context.getServer().getPresentablePath(mySource);
      // The Runnable can neither return a value nor throw a checked exception, so these Refs carry
      // the dialog result and any failure back to this thread.
      final Ref<Integer> result = new Ref<Integer>();
      final Ref<IOException> failure = new Ref<IOException>();
      // invokeAndWait blocks the transfer thread until the runnable has finished on the event
      // dispatch thread.
      ApplicationManager.getApplication().invokeAndWait(new Runnable() {
        @Override
        public void run() {
          final Document document = FileDocumentManager.getInstance().getDocument(localFile);
          final MergeRequest request;
          try {
            request = new MergeRequestImpl(new SimpleContent(document.getText(), localFile.getFileType()),
                                           new MergeVersion.MergeDocumentVersion(document, baseText) {
                                             @Override
                                             public void applyText(@NotNull final String text, final Project project) {
                                               // The merged text is applied inside a write action
                                               // and the document is saved at once, so the file on
                                               // disk holds the merge result before the base
                                               // revision is updated.
                                               AutoUploadComponent.executeWriteActionSilently(project, new Runnable() {
                                                 @Override
                                                 public void run() {
                                                   doApplyText(text, project);
                                                   FileDocumentManager.getInstance().saveDocument(myDocument);
                                                 }
                                               });
                                             }
                                           },
                                           CompareLocalVsRemoteTask.createRemoteContent(remoteContent, localFile, project, mySource), project,
                                           new ActionButtonPresentation(CommonBundle.getOkButtonText()) {
                                             @Override
                                             public void run(DialogWrapper dialog) {
                                               // These exit codes come back through
                                               // request.getResult and are tested after the window
                                               // closes.
                                               dialog.close(DialogWrapper.OK_EXIT_CODE);
                                             }
                                           },
                                           new ActionButtonPresentation(CommonBundle.getCancelButtonText()) {
                                             @Override
                                             public void run(DialogWrapper dialog) {
                                               dialog.close(DialogWrapper.CANCEL_EXIT_CODE);
                                             }
                                           });
          }
          catch (IOException e) {
            // Recorded and rethrown on the calling thread once invokeAndWait returns.
            failure.set(e);
            return;
          }
          request.setWindowTitle(WDBundle.message("update.from.0", context.getServer().getName()));
          request.setVersionTitles(new String[]{WDBundle.message("merge.on.upload.local.version.title", localFile.getPresentableUrl()),
            WDBundle.message("merge.on.upload.result.title"), WDBundle.message("merge.on.upload.remote.version.title", remotePath)});
          DiffManager.getInstance().getDiffTool().show(request);
          result.set(request.getResult());
        }
      }, ModalityState.NON_MODAL);
      // A FileSystemException passes through the first catch unchanged; any other IOException is
      // wrapped by the second.
      if (!failure.isNull()) throw failure.get();
      // Any result other than OK, for example Cancel, skips the file and leaves the local file and
      // the base revision untouched.
      if (result.get() != DialogWrapper.OK_EXIT_CODE) {
        context.console(WDBundle.message("file.skipped", DeploymentPathUtils.getPresentablePath(myTarget, true, context)),
                        ConsoleViewContentType.NORMAL_OUTPUT);
        // A skipped file is counted apart and is not added as an affected root.
        context.incCounter("transfer.details.skippedByUser");
        return;
      }
      // The server is asked for an exact modification time unless the accurate timestamps option
      // is NEVER.
      final long timestamp = mySource.getContent().getLastModifiedTime(
        context.getServer().getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() != AdvancedOptionsConfig.AccurateTimestamps.NEVER);
      // Stored under the local path and the server, with the bytes read before the merge as the
      // base's content.
      context.getRevisionTracker().putBaseRevision(DeploymentPathUtils.getLocalPath(myTarget), context.getServer(),
                                                   new ThrowableComputable<DeploymentRevisionTracker.Revision, IOException>() {
        @Override
        public DeploymentRevisionTracker.Revision compute() {
          return new DeploymentRevisionTracker.Revision(timestamp, remoteContent);
        }
      });
      // Refreshes this file's remote-change notifications now that its base revision has changed.
      RemoteChangeNotifier.getInstance(project).updateNotificationsForLocalItem(myTarget, context);
    }
    catch (FileSystemException e) {
      throw e;
    }
    catch (IOException e) {
      throw new FileSystemException(e);
    }
    // Only reached after a confirmed merge; the plain-copy and skip paths return earlier.
    context.addAffectedRoot(myTarget.getName(), false);
    context.incCounter("transfer.details.processed");
  }
}
