package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.vcs.CheckinProjectPanel;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.CommitContext;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.checkin.CheckinHandler;
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory;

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
  public CheckinHandler createHandler(@NotNull CheckinProjectPanel panel, @NotNull CommitContext commitContext) {
    throw new UnsupportedOperationException("WD-2");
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
