package com.jetbrains.plugins.webDeployment.conflicts;

import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.TransferOperation;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A copy onto a target changed since the base revision: the user merges the two versions.
 */
public class MergeTransferOperation extends TransferOperation.Copy {
  @Nullable private final DeploymentRevisionTracker.Revision myBaseRevision;

  public MergeTransferOperation(FileObject source, @NotNull FileObject target, @Nullable DeploymentRevisionTracker.Revision baseRevision) {
    super(source, target);
    myBaseRevision = baseRevision;
  }

  @Override
  public void execute(ExecutionContext context) throws FileSystemException {
    throw new UnsupportedOperationException("WD-2");
  }
}
