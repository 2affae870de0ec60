/*
 * Decides which transfer operations to queue for a source and target pair, using one of two
 * strategies. SAFE consults the deployment revision tracker: it copies only when there is no
 * revision and no target, merges when the remote has changed, and deletes only after matching the
 * target against the base revision or asking the user. CUSTOM copies unconditionally and deletes
 * subject to the delete-missing-items setting on rechecks. Every method appends to the caller's
 * result list and may add nothing.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.conflicts.MergeTransferOperation;
import com.jetbrains.plugins.webDeployment.conflicts.RemoteChangeNotifier;

import java.io.IOException;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;

public enum DeploymentMode {
  SAFE {
    // The reCheck flag is ignored here, and the target is always treated as a file when the delete
    // is decided.
    public void sourceNotExist(FileObject target,
                               ExecutionContext context,
                               List<TransferOperation> result,
                               boolean reCheck) throws CustomFileSystemException {
      DeploymentMode.deleteWithCheck(target, context, result, FileType.FILE);
    }

    public void sourceIsFile(FileObject source,
                             FileObject target,
                             ExecutionContext context,
                             List<TransferOperation> result) throws FileSystemException {
      try {
        // The revision tracker is keyed by local path, so the source is the local side for
        // server-side modifications and the target is the local side otherwise.
        final FileObject local = context.isServerSideModification() ? source : target;
        final DeploymentRevisionTracker.Revision revision = context.getRevisionTracker()
                                  .getBaseRevision(DeploymentPathUtils.getLocalPath(local), context.getServer());

        // With no base revision and no existing target, a plain copy is queued. In every other
        // case a merge is queued only if the file is reported as changed, and otherwise nothing is
        // added.
        if (revision == null && (! target.exists())) {
          result.add(new TransferOperation.Copy(source, target));
        }
        else if (RemoteChangeNotifier.isFileChanged(source, context.getServer(), revision, context.getConfig().getPromptOnRemoteOverwrite(), context.getProgressIndicator())) {
          result.add(new MergeTransferOperation(source, target, revision));
        }
      }
      catch (IOException e) {
        // I/O errors are logged and rethrown as a file-system exception that names the source.
        LOG.warn(e);
        throw new CustomFileSystemException(WDBundle.message("failed.to.check.remote.file.0", source));
      }
    }

    @Override
    public boolean isDeleteMissingItemsPossible(ExecutionContext context) {
      // SAFE reports deletion of missing items as always possible, whatever the configuration
      // says.
      return true;
    }
  },
  CUSTOM {
    public void sourceNotExist(FileObject target,
                               ExecutionContext context,
                               List<TransferOperation> result,
                               boolean reCheck) throws FileSystemException {
      // On a first pass (reCheck false) the delete is always queued. On a recheck it is queued
      // only when delete-missing-items is enabled and the target still exists. The folder flag
      // comes from the target's current type.
      if ((! reCheck) || (context.getConfig().isDeleteMissingItems() && (target.exists()))) {
        result.add(new TransferOperation.Delete(target, target.getType() == FileType.FOLDER, true));
      }
    }

    public void sourceIsFile(FileObject source, FileObject target, ExecutionContext context, List<TransferOperation> result)
        throws FileSystemException {
      // CUSTOM always copies, without checking revisions or remote changes.
      result.add(new TransferOperation.Copy(source, target));
    }

    @Override
    public boolean isDeleteMissingItemsPossible(ExecutionContext context) {
      return context.getConfig().isDeleteMissingItems();
    }
  };

  private static final Logger LOG = Logger.getInstance(DeploymentMode.class.getName());

  public abstract void sourceNotExist(FileObject target,
                                      ExecutionContext context,
                                      List<TransferOperation> result, boolean reCheck) throws FileSystemException;
  public abstract void sourceIsFile(FileObject source,
                                    FileObject target,
                                    ExecutionContext context,
                                    List<TransferOperation> result) throws FileSystemException;

  /**
   * Tells callers whether source items that no longer exist may lead to deletions in this mode.
   */
  public abstract boolean isDeleteMissingItemsPossible(final ExecutionContext context);

  /**
   * Queues a delete for a target whose source is gone, but only when a base revision exists. An
   * unchanged target gets a plain delete, and a changed one gets a delete that asks the user
   * first. With no revision, nothing is queued.
   */
  private static void deleteWithCheck(final FileObject target, final ExecutionContext context, final List<TransferOperation> result,
                                      final FileType fileType) throws CustomFileSystemException {
    FileObject localFile = target;
    // For server-side modifications the target is remote, so it is first mapped back to its local
    // file through the nearest mapping. Without a mapping, the target itself is used as the lookup
    // key.
    if (context.isServerSideModification()) {
      final Pair<DeploymentPathMapping,Boolean> pair =
        context.getConfig().getNearestMappingDeploy2Local(target, false, context.getServer());
      if (pair.getFirst() != null) {
        try {
          localFile = pair.getFirst().mapToLocalFile(target, context.getServer());
        } catch (IOException e) {
          LOG.warn(e);
          throw new CustomFileSystemException("Failed to map remote file ''" + context.getServer().getPresentablePath(target) + "''");
        }
      }
    }

    // If the mapped local file is null there is no revision, so no delete is queued.
    final DeploymentRevisionTracker.Revision revision = localFile == null ? null :
        context.getRevisionTracker().getBaseRevision(DeploymentPathUtils.getLocalPath(localFile), context.getServer());

    if (revision != null) {
      try {
        if (RemoteChangeNotifier.isFileEqualToRevision(target, revision, context)) {
          result.add(new TransferOperation.Delete(target, fileType == FileType.FOLDER, true));
        }
        else {
          result.add(new UserCheckedDeleteTransferOperation(target, fileType));
        }
      }
      catch (IOException e) {
        LOG.warn(e);
        throw new CustomFileSystemException(WDBundle.message("failed.to.load.local.file.0.content", target.getName().getPath()));
      }
    }
  }

  /**
   * This delete blocks the calling thread until the user answers a yes/no dialog on the event
   * thread. Only a yes performs the delete.
   */
  private static class UserCheckedDeleteTransferOperation extends TransferOperation.Delete {
    private final FileObject myTarget;

    public UserCheckedDeleteTransferOperation(FileObject target, FileType type) {
      super(target, type == FileType.FOLDER, true);
      myTarget = target;
    }

    @Override
    public void execute(final ExecutionContext context) throws FileSystemException {
      final Ref<Boolean> delete = new Ref<Boolean>();
      // invokeAndWait ensures the answer is stored in the Ref before it is read below. The dialog
      // text and title depend on the direction of the transfer.
      ApplicationManager.getApplication().invokeAndWait(new Runnable() {
        @Override
        public void run() {
          final int deleteCode;
          if (context.isServerSideModification()) {
            deleteCode = Messages.showYesNoDialog(context.getProject(),
                                                  WDBundle.message("local.file.for.0.was.removed.delete.deployed.file",
                                                                   context.getServer().getPresentablePath(myTarget)),
                                                          WDBundle.message("uploading.0", context.getServer().getName()),
                                                          Messages.getQuestionIcon());
          } else {
            deleteCode = Messages.showYesNoDialog(context.getProject(),
                                                  WDBundle.message("deployed.file.for.0.was.removed.delete.local.file",
                                                                   DeploymentPathUtils.getLocalPath(myTarget)),
                                                          WDBundle.message("update.from.0", context.getServer().getName()),
                                                          Messages.getQuestionIcon());
          }
         delete.set((Messages.YES == deleteCode));
        }
      }, ModalityState.NON_MODAL);

      if (delete.get()) {
        super.execute(context);
      } else {
        // A declined delete is written to the console and counted as skipped by the user; the
        // transfer does not fail.
        String message = WDBundle.message("file.skipped", context.getServer().getPresentablePath(myTarget));
        context.console(message, ConsoleViewContentType.NORMAL_OUTPUT);
        context.incCounter("transfer.details.skippedByUser");
      }

    }
  }
}
