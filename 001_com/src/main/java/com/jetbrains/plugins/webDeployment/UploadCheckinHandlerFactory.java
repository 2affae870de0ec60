package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vcs.CheckinProjectPanel;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.CommitContext;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.checkin.CheckinHandler;
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;

/**
 * Offers in the commit dialog to upload the committed files to the server chosen there.
 */
public class UploadCheckinHandlerFactory extends CheckinHandlerFactory {
  /**
   * The commit dialog's option and the upload after a successful commit.
   */
  @NotNull
  @Override
  public CheckinHandler createHandler(@NotNull final CheckinProjectPanel panel, @NotNull CommitContext commitContext) {
    return new CheckinHandler() {
      @Override
      public void checkinSuccessful() {
        final Project project = panel.getProject();
        final PublishConfig config = PublishConfig.getInstance(project);
        final Pair<String, String> serverIdAndName = config.getUploadOnCheckin();
        final WebServerConfig server = serverIdAndName == null ? null : WebServersConfigManager.getInstance().findServer(serverIdAndName.first);
        if (server == null || !server.needsTransfer()) return;
        final List<Change> changes = new ArrayList<Change>(panel.getSelectedChanges());
        final String title = WDBundle.message("upload.changes.to", changes.size(), changes.size() == 1 ? 1 : 2, server.getName());
        FileTransferToolWindow.printWithTimestamp(project, server, title, ConsoleViewContentType.SYSTEM_OUTPUT, config.getTraceLevel());
        ProgressManager.getInstance().run(new TransferTask.ListBased(project, true, config, server, title, true, true, true,
                                                                     ProjectDeploymentRevisionTracker.getInstance(project)) {
          @Override
          protected ResultWithErrors buildOperationsList(ExecutionContext context) throws FileSystemException {
            return doScanFiles(context, changes);
          }
        });
      }
    };
  }

  /**
   * Builds the upload operations for the files the changes leave behind; deleted files are not
   * uploaded.
   */
  public static TransferTask.ListBased.ResultWithErrors doScanFiles(@NotNull ExecutionContext context, @NotNull List<Change> changes)
    throws FileSystemException {
    final List<TransferOperation> result = new ArrayList<TransferOperation>();
    final DeploymentPathUtils.ErrorsAndExclusions errors = new DeploymentPathUtils.ErrorsAndExclusions();
    for (Change change : changes) {
      final ContentRevision afterRevision = change.getAfterRevision();
      if (afterRevision == null) continue;
      final FileObject file = DeploymentPathUtils.getLocalFile(afterRevision.getFile().getPath());
      if (file != null) {
        errors.addAll(DeploymentPathUtils.processOutgoing(file, result, context));
      }
    }
    return new TransferTask.ListBased.ResultWithErrors(result, errors);
  }
}
