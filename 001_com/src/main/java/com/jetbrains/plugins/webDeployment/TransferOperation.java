/*
 * Operations that are given a remote path look it up in prepare through context.findRemoteFile, so
 * prepare must run before the texts or execute are used. The direction comes from
 * context.isServerSideModification: when it is true, sources are treated as local and targets as
 * remote in the texts and the revision keys. A successful execute marks affected roots and
 * increments a counter in the context. Copy and Delete also keep the revision tracker's base
 * revisions in step. While an operation waits in a queue, onLocalMove lets the local paths it
 * holds follow renames.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.ThrowableComputable;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.conflicts.RemoteChangeNotifier;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.Selectors;
import org.apache.commons.vfs2.provider.local.LocalFileName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One step of a transfer task: prepared, described in the progress and the console, then executed
 * against the task's context.
 */
public abstract class TransferOperation {
  /**
   * Resolves what the operation needs before its texts are asked for; nothing by default.
   */
  public void prepare(ExecutionContext context) throws FileSystemException {
  }

  public abstract String getProgressText(ExecutionContext context);

  public abstract String getDetailedText(ExecutionContext context);

  public abstract void execute(ExecutionContext context) throws FileSystemException;

  public abstract String getErrorMessage(ExecutionContext context, String reason);

  /**
   * Called while the operation waits in a queue and a local file or folder moves from sourceFrom
   * to sourceTo, so local paths it holds can follow.
   */
  public void onLocalMove(FileObject sourceFrom, FileObject sourceTo) throws FileSystemException {
  }

  /**
   * @return path moved along with its ancestor (or itself) from sourceFrom to sourceTo, or path
   * unchanged if it is not below sourceFrom
   */
  public static String updateOnParentMove(@NotNull String path, @NotNull FileObject sourceFrom, @NotNull FileObject sourceTo,
                                          boolean caseSensitive) {
    // Example: a path "/p/a/x.txt" with a move from "/p/a" to "/p/b" gives the remainder "/x.txt"
    // and the result "/p/b/x.txt". When the path is "/p/a" itself, the remainder is "" and join
    // gives "/p/b".
    final String remainder = DeploymentPathUtils.getPathRemainder(DeploymentPathUtils.getLocalPath(sourceFrom), path, caseSensitive);
    return remainder == null ? path : DeploymentPathUtils.join(DeploymentPathUtils.getLocalPath(sourceTo), remainder);
  }

  /**
   * Timestamps are equal when they differ by no more than the file system's accuracy, in
   * milliseconds.
   */
  public static boolean areTimestampsEqual(long timestamp1, long timestamp2, double accuracy) {
    // Example with accuracy 1000: 1000 and 1999 differ by 999 and are equal; 1000 and 2001 differ
    // by 1001 and are not.
    return Math.abs(timestamp1 - timestamp2) <= accuracy;
  }

  /**
   * A local source file moved in the meantime is followed to its new place.
   */
  @Nullable
  private static FileObject updateLocalFileOnMove(@Nullable FileObject file, FileObject sourceFrom, FileObject sourceTo)
    throws FileSystemException {
    // Null and non-local files come back as they are, so remote files are never looked up again.
    if (file == null || !(file.getName() instanceof LocalFileName)) return file;
    final String path = DeploymentPathUtils.getLocalPath(file);
    final String newPath = updateOnParentMove(path, sourceFrom, sourceTo, SystemInfo.isFileSystemCaseSensitive);
    // An unchanged path keeps the same object. A new path means a fresh lookup, which gives null
    // if the file system manager cannot make the file.
    return newPath.equals(path) ? file : DeploymentPathUtils.getLocalFile(newPath);
  }

  /**
   * Copies a file from the source to the target; the target is a file object or a path on the
   * task's server.
   */
  public static class Copy extends TransferOperation {
    /**
     * Not final, because onLocalMove may swap in the moved local file.
     */
    protected FileObject mySource;
    /**
     * Set directly by the first constructor; with the second it stays null until prepare resolves
     * myTargetPath.
     */
    @Nullable protected FileObject myTarget;
    @Nullable protected WebServerConfig.RemotePath myTargetPath;

    public Copy(FileObject source, @NotNull FileObject target) {
      mySource = source;
      myTarget = target;
    }

    public Copy(FileObject source, WebServerConfig.RemotePath targetPath) {
      mySource = source;
      myTargetPath = targetPath;
    }

    @Override
    public void prepare(ExecutionContext context) throws FileSystemException {
      // Without this step, myTarget would still be null when the texts or execute are asked for.
      if (myTarget == null) myTarget = context.findRemoteFile(myTargetPath, false);
    }

    @Override
    public String getProgressText(ExecutionContext context) {
      // Only the source's base name appears; the message key follows the direction.
      return WDBundle.message(context.isServerSideModification() ? "transfer.uploading.0" : "transfer.downloading.0",
                              mySource.getName().getBaseName());
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      final boolean upload = context.isServerSideModification();
      // On upload the source is shown as a local path and the target as a server path; on download
      // it is the other way round.
      return WDBundle.message("transfer.copy.0.1", DeploymentPathUtils.getPresentablePath(mySource, upload, context),
                              DeploymentPathUtils.getPresentablePath(myTarget, !upload, context));
    }

    /**
     * Asks before overwriting, creates a missing parent folder, copies the content and, on success,
     * keeps the transferred content as the base revision of the local side.
     */
    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      final boolean upload = context.isServerSideModification();
      try {
        // A declined overwrite counts as skippedByUser and returns early, so no affected root is
        // marked and no processed count is added.
        if (myTarget.exists() && !context.promptForOverwrite(mySource, myTarget)) {
          context.console(WDBundle.message("file.skipped", DeploymentPathUtils.getPresentablePath(myTarget, !upload, context)), ConsoleViewContentType.NORMAL_OUTPUT);
          context.incCounter("transfer.details.skippedByUser");
          return;
        }
        final FileObject parent = myTarget.getParent();
        if (parent != null && !parent.exists()) parent.createFolder();
        FileTransferUtil.copyContent(mySource, myTarget, context);
        // Refreshed so that the size and timestamp read below describe the copied file rather than
        // cached values.
        myTarget.refresh();
        // Timestamps are copied only when the config asks for it and the target file system can
        // set them.
        if (context.getConfig().isPreserveTimestamps() && myTarget.getFileSystem().hasCapability(Capability.SET_LAST_MODIFIED_FILE)) {
          myTarget.getContent().setLastModifiedTime(mySource.getContent().getLastModifiedTime());
        }
        final FileObject local = upload ? mySource : myTarget;
        final FileObject remote = upload ? myTarget : mySource;
        // The local side's size is counted, whichever way the file went.
        context.incBytesTransmitted(local.getContent().getSize());
        // Files larger than MAX_FILE_SIZE get no base revision, because their content is not kept.
        if (local.getContent().getSize() <= DeploymentRevisionTrackerBase.MAX_FILE_SIZE) {
          final byte[] content = FileTransferUtil.getContent(local, null);
          // The remote side's timestamp is used; the flag passed is true unless accurate
          // timestamps are set to NEVER.
          final long timestamp = remote.getContent().getLastModifiedTime(
            context.getServer().getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() != AdvancedOptionsConfig.AccurateTimestamps.NEVER);
          // The revision is keyed by the local path and the server, and is built from the content
          // and timestamp captured above.
          context.getRevisionTracker().putBaseRevision(DeploymentPathUtils.getLocalPath(local), context.getServer(),
                                                       new ThrowableComputable<DeploymentRevisionTracker.Revision, IOException>() {
            @Override
            public DeploymentRevisionTracker.Revision compute() {
              return new DeploymentRevisionTracker.Revision(timestamp, content);
            }
          });
        }
        if (context.getProject() != null) RemoteChangeNotifier.getInstance(context.getProject()).updateNotificationsForLocalItem(local, context);
      }
      catch (FileSystemException e) {
        // FileSystemException passes through unchanged; any other IOException is wrapped, so
        // callers see a single exception type.
        throw e;
      }
      catch (IOException e) {
        throw new FileSystemException(e);
      }
      // Reached only after a copy, not after a skip; on upload the root is marked as remote.
      context.addAffectedRoot(myTarget.getName(), upload);
      context.incCounter("transfer.details.processed");
    }

    @Override
    public String getErrorMessage(ExecutionContext context, String reason) {
      return WDBundle.message("failed.to.copy.file.0.1", DeploymentPathUtils.getPresentablePath(mySource, context.isServerSideModification(), context), reason);
    }

    @Override
    public void onLocalMove(FileObject sourceFrom, FileObject sourceTo) throws FileSystemException {
      // Only the source is followed, because the target is not changed by a local move.
      mySource = updateLocalFileOnMove(mySource, sourceFrom, sourceTo);
    }
  }

  /**
   * Creates a folder, given as a file object or as a path on the task's server.
   */
  public static class CreateFolder extends TransferOperation {
    @Nullable protected final FileObject myTarget;
    @Nullable protected final WebServerConfig.RemotePath myTargetPath;
    /**
     * Filled by prepare when only a path was given; getTarget reads it in that case.
     */
    private FileObject myResolvedTarget;

    public CreateFolder(@NotNull FileObject target) {
      myTarget = target;
      myTargetPath = null;
    }

    public CreateFolder(WebServerConfig.RemotePath targetPath) {
      myTarget = null;
      myTargetPath = targetPath;
    }

    @Override
    public String getProgressText(ExecutionContext context) {
      return getDetailedText(context);
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      // On upload the folder is on the server and is shown by its server path.
      return WDBundle.message("transfer.create.folder.0", DeploymentPathUtils.getPresentablePath(getTarget(), !context.isServerSideModification(), context));
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      final FileObject target = getTarget();
      target.createFolder();
      // The root is marked as remote on upload and as local otherwise.
      context.addAffectedRoot(target.getName(), context.isServerSideModification());
      context.incCounter("transfer.details.foldersCreated");
    }

    @Override
    public String getErrorMessage(ExecutionContext context, String reason) {
      return WDBundle.message("failed.to.create.folder.0.1", DeploymentPathUtils.getPresentablePath(getTarget(), !context.isServerSideModification(), context),
                              reason);
    }

    private FileObject getTarget() {
      // For the path form this is null until prepare has run.
      return myTarget != null ? myTarget : myResolvedTarget;
    }

    @Override
    public void prepare(ExecutionContext context) throws FileSystemException {
      if (myTarget == null) myResolvedTarget = context.findRemoteFile(myTargetPath, false);
    }
  }

  /**
   * Creates a remote file with the given text (remote browser).
   */
  public static class CreateRemoteFile extends TransferOperation {
    protected final String myContent;
    protected final FileObject myTarget;

    public CreateRemoteFile(@NotNull String content, @NotNull FileObject target) {
      myContent = content;
      myTarget = target;
    }

    @Override
    public String getProgressText(ExecutionContext context) {
      return getDetailedText(context);
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      return WDBundle.message("transfer.create.file.0", context.getServer().getPresentablePath(myTarget));
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      try {
        final OutputStream out = myTarget.getContent().getOutputStream();
        try {
          // The text is written as UTF-8 bytes.
          FileTransferUtil.writeContent(myContent.getBytes(StandardCharsets.UTF_8), out, context);
        }
        finally {
          // Closed in finally, so the stream is released even when the write fails.
          out.close();
        }
      }
      catch (FileSystemException e) {
        throw e;
      }
      catch (IOException e) {
        throw new FileSystemException(e);
      }
      // Always marked as remote, because this operation only ever writes to the server.
      context.addAffectedRoot(myTarget.getName(), true);
      context.incCounter("transfer.details.processed");
    }

    @Override
    public String getErrorMessage(ExecutionContext context, String reason) {
      return WDBundle.message("failed.to.create.file.0.1", context.getServer().getPresentablePath(myTarget), reason);
    }
  }

  /**
   * Deletes a file or folder, given as a file object or as a path on the task's server.
   */
  public static class Delete extends TransferOperation {
    @Nullable protected final FileObject myTarget;
    @Nullable protected final WebServerConfig.RemotePath myTargetPath;
    /**
     * Decides between deleting the whole tree and deleting a single file, and whether the base
     * revision is touched.
     */
    protected final boolean myIsFolder;
    /**
     * Whether the deleted item is a deployed copy, whose base revision goes with it.
     */
    protected final boolean myUpdateRevision;
    private FileObject myResolvedTarget;

    public Delete(@NotNull FileObject target, boolean isFolder, boolean updateRevision) {
      myTarget = target;
      myTargetPath = null;
      myIsFolder = isFolder;
      myUpdateRevision = updateRevision;
    }

    public Delete(WebServerConfig.RemotePath targetPath, boolean isFolder, boolean updateRevision) {
      myTarget = null;
      myTargetPath = targetPath;
      myIsFolder = isFolder;
      myUpdateRevision = updateRevision;
    }

    @Override
    public void prepare(ExecutionContext context) throws FileSystemException {
      if (myTarget == null) myResolvedTarget = context.findRemoteFile(myTargetPath, false);
    }

    @Override
    public String getProgressText(ExecutionContext context) {
      return getDetailedText(context);
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      return WDBundle.message("transfer.delete.0", DeploymentPathUtils.getPresentablePath(getTarget(), !context.isServerSideModification(), context));
    }

    /**
     * Deletes the target with everything below it; a deployed copy takes its base revision along.
     */
    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      // A deletion followed from a local one by path goes only as far as the mode lets missing items go.
      if (myTarget == null && !context.getDeploymentMode().isDeleteMissingItemsPossible(context)) return;
      final FileObject target = getTarget();
      final boolean remote = context.isServerSideModification();
      if (myIsFolder) {
        // SELECT_ALL removes the folder together with everything below it.
        target.delete(Selectors.SELECT_ALL);
      }
      else {
        target.delete();
      }
      // Only files have their base revision cleared: passing null instead of a computation drops
      // the stored revision.
      if (myUpdateRevision && !myIsFolder) {
        // For a remote target, the local path comes from mapping the target back through its
        // nearest deploy-to-local mapping. A local target uses its own path. With no mapping, the
        // revision is left alone.
        final DeploymentPathMapping mapping = remote ? context.getConfig().getNearestMappingDeploy2Local(target, true, context.getServer(), true).getFirst() : null;
        final String localPath = !remote ? DeploymentPathUtils.getLocalPath(target) :
                                 mapping != null ? mapping.mapToLocalPath(target, context.getServer()) : null;
        if (localPath != null) {
          try {
            context.getRevisionTracker().putBaseRevision(localPath, context.getServer(), null);
          }
          catch (IOException e) {
            throw new FileSystemException(e);
          }
        }
      }
      // The root is marked on the same side as the deleted item.
      context.addAffectedRoot(target.getName(), remote);
      context.incCounter("transfer.details.deleted");
    }

    @Override
    public String getErrorMessage(ExecutionContext context, String reason) {
      return WDBundle.message("failed.to.delete.0.1", DeploymentPathUtils.getPresentablePath(getTarget(), !context.isServerSideModification(), context), reason);
    }

    private FileObject getTarget() {
      return myTarget != null ? myTarget : myResolvedTarget;
    }
  }

  /**
   * Moves a file or folder within the server (remote browser).
   */
  public static class RemoteMove extends TransferOperation {
    protected final FileObject mySource;
    protected final FileObject myTarget;
    protected final boolean myOverwrite;

    public RemoteMove(@NotNull FileObject source, @NotNull FileObject target, boolean isFolder, boolean overwrite) {
      mySource = source;
      myTarget = target;
      myOverwrite = overwrite;
    }

    @Override
    public String getProgressText(ExecutionContext context) {
      return getDetailedText(context);
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      return WDBundle.message("transfer.move.0.1", context.getServer().getPresentablePath(mySource),
                              context.getServer().getPresentablePath(myTarget));
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      // With overwrite, an existing target is removed along with everything below it, so the move
      // does not collide with it.
      if (myOverwrite && myTarget.exists()) {
        myTarget.delete(Selectors.SELECT_ALL);
      }
      mySource.moveTo(myTarget);
      // Both parent folders are marked, so the listings of both the old place and the new place
      // refresh.
      context.addAffectedRoot(mySource.getName().getParent(), true);
      context.addAffectedRoot(myTarget.getName().getParent(), true);
      context.incCounter("transfer.details.moved");
    }

    @Override
    public String getErrorMessage(ExecutionContext context, String reason) {
      return WDBundle.message("failed.to.move.0.1", context.getServer().getPresentablePath(mySource), reason);
    }
  }

  /**
   * Follows a local move on the server: moves the deployed item, or uploads it from its new local
   * place when it cannot be moved.
   */
  public static class RemoteMoveOrUpload extends TransferOperation {
    /**
     * Not final, because onLocalMove rewrites it when the local item moves again while queued.
     */
    protected String myNewLocalPath;
    protected final WebServerConfig.RemotePath myOldPath;
    protected final WebServerConfig.RemotePath myNewPath;

    public RemoteMoveOrUpload(@NotNull String newLocalPath, WebServerConfig.RemotePath oldPath, WebServerConfig.RemotePath newPath,
                              boolean isFolder) {
      myNewLocalPath = newLocalPath;
      myOldPath = oldPath;
      myNewPath = newPath;
    }

    @Override
    public String getProgressText(ExecutionContext context) {
      return getDetailedText(context);
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      return WDBundle.message("transfer.move.0.1", context.getServer().getPresentablePath(myOldPath),
                              context.getServer().getPresentablePath(myNewPath));
    }

    /**
     * Moves the deployed item when it is there; otherwise uploads the local item through the
     * mappings.
     */
    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      final FileObject oldFile = context.findRemoteFile(myOldPath, false);
      // Only the new path is looked up with refreshUpRecursively set; the old path is looked up
      // without it.
      final FileObject newFile = context.findRemoteFile(myNewPath, true);
      if (oldFile.exists()) {
        final FileObject parent = newFile.getParent();
        // A missing parent folder at the new place is created before the move.
        if (parent != null && !parent.exists()) parent.createFolder();
        oldFile.moveTo(newFile);
        context.addAffectedRoot(oldFile.getName().getParent(), true);
        // The new item itself is marked, along with the parent of the old one.
        context.addAffectedRoot(newFile.getName(), true);
        context.incCounter("transfer.details.moved");
        return;
      }
      final FileObject local = DeploymentPathUtils.getLocalFile(myNewLocalPath);
      // The upload needs the local file at its new place; without it the operation fails with a
      // readable message.
      if (local == null) throw new CustomFileSystemException(WDBundle.message("failed.to.load.local.file.0.content", myNewLocalPath));
      final List<TransferOperation> operations = new ArrayList<TransferOperation>();
      // The operations for the local item are built through the mappings, then each is prepared
      // and executed right away, in order.
      DeploymentPathUtils.processOutgoing(local, operations, context);
      for (TransferOperation operation : operations) {
        operation.prepare(context);
        operation.execute(context);
      }
      // When the mappings produce no operation, the item is still counted once as processed.
      if (operations.isEmpty()) context.incCounter("transfer.details.processed");
    }

    @Override
    public String getErrorMessage(ExecutionContext context, String reason) {
      return WDBundle.message("failed.to.move.0.1", context.getServer().getPresentablePath(myOldPath), reason);
    }

    @Override
    public void onLocalMove(FileObject sourceFrom, FileObject sourceTo) throws FileSystemException {
      // Only the local path follows the move; the remote paths stay as they are.
      myNewLocalPath = updateOnParentMove(myNewLocalPath, sourceFrom, sourceTo, SystemInfo.isFileSystemCaseSensitive);
    }
  }
}
