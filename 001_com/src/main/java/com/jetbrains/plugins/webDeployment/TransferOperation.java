package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.util.SystemInfo;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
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
    final String remainder = DeploymentPathUtils.getPathRemainder(DeploymentPathUtils.getLocalPath(sourceFrom), path, caseSensitive);
    return remainder == null ? path : DeploymentPathUtils.join(DeploymentPathUtils.getLocalPath(sourceTo), remainder);
  }

  /**
   * Timestamps are equal when they differ by no more than the file system's accuracy, in
   * milliseconds.
   */
  public static boolean areTimestampsEqual(long timestamp1, long timestamp2, double accuracy) {
    return Math.abs(timestamp1 - timestamp2) <= accuracy;
  }

  /**
   * A local source file moved in the meantime is followed to its new place.
   */
  @Nullable
  private static FileObject updateLocalFileOnMove(@Nullable FileObject file, FileObject sourceFrom, FileObject sourceTo)
    throws FileSystemException {
    if (file == null || !(file.getName() instanceof LocalFileName)) return file;
    final String path = DeploymentPathUtils.getLocalPath(file);
    final String newPath = updateOnParentMove(path, sourceFrom, sourceTo, SystemInfo.isFileSystemCaseSensitive);
    return newPath.equals(path) ? file : DeploymentPathUtils.getLocalFile(newPath);
  }

  /**
   * Copies a file from the source to the target; the target is a file object or a path on the
   * task's server.
   */
  public static class Copy extends TransferOperation {
    protected FileObject mySource;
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
    public String getProgressText(ExecutionContext context) {
      throw new UnsupportedOperationException("WD-2");
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      throw new UnsupportedOperationException("WD-2");
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      throw new UnsupportedOperationException("WD-2");
    }

    @Override
    public String getErrorMessage(ExecutionContext context, String reason) {
      throw new UnsupportedOperationException("WD-2");
    }

    @Override
    public void onLocalMove(FileObject sourceFrom, FileObject sourceTo) throws FileSystemException {
      mySource = updateLocalFileOnMove(mySource, sourceFrom, sourceTo);
    }
  }

  /**
   * Creates a folder, given as a file object or as a path on the task's server.
   */
  public static class CreateFolder extends TransferOperation {
    @Nullable protected final FileObject myTarget;
    @Nullable protected final WebServerConfig.RemotePath myTargetPath;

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
      throw new UnsupportedOperationException("WD-2");
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      throw new UnsupportedOperationException("WD-2");
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      throw new UnsupportedOperationException("WD-2");
    }

    @Override
    public String getErrorMessage(ExecutionContext context, String reason) {
      throw new UnsupportedOperationException("WD-2");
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
      throw new UnsupportedOperationException("WD-3");
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      throw new UnsupportedOperationException("WD-3");
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      throw new UnsupportedOperationException("WD-3");
    }

    @Override
    public String getErrorMessage(ExecutionContext context, String reason) {
      throw new UnsupportedOperationException("WD-3");
    }
  }

  /**
   * Deletes a file or folder, given as a file object or as a path on the task's server.
   */
  public static class Delete extends TransferOperation {
    @Nullable protected final FileObject myTarget;
    @Nullable protected final WebServerConfig.RemotePath myTargetPath;
    protected final boolean myIsFolder;
    /**
     * Whether the deleted item is a deployed copy, whose base revision goes with it.
     */
    protected final boolean myUpdateRevision;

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
    public String getProgressText(ExecutionContext context) {
      throw new UnsupportedOperationException("WD-2");
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      throw new UnsupportedOperationException("WD-2");
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      throw new UnsupportedOperationException("WD-2");
    }

    @Override
    public String getErrorMessage(ExecutionContext context, String reason) {
      throw new UnsupportedOperationException("WD-2");
    }
  }

  /**
   * Moves a file or folder within the server (remote browser).
   */
  public static class RemoteMove extends TransferOperation {
    protected final FileObject mySource;
    protected final FileObject myTarget;
    protected final boolean myIsFolder;
    protected final boolean myOverwrite;

    public RemoteMove(@NotNull FileObject source, @NotNull FileObject target, boolean isFolder, boolean overwrite) {
      mySource = source;
      myTarget = target;
      myIsFolder = isFolder;
      myOverwrite = overwrite;
    }

    @Override
    public String getProgressText(ExecutionContext context) {
      throw new UnsupportedOperationException("WD-3");
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      throw new UnsupportedOperationException("WD-3");
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      throw new UnsupportedOperationException("WD-3");
    }

    @Override
    public String getErrorMessage(ExecutionContext context, String reason) {
      throw new UnsupportedOperationException("WD-3");
    }
  }

  /**
   * Follows a local move on the server: moves the deployed item, or uploads it from its new local
   * place when it cannot be moved.
   */
  public static class RemoteMoveOrUpload extends TransferOperation {
    protected String myNewLocalPath;
    protected final WebServerConfig.RemotePath myOldPath;
    protected final WebServerConfig.RemotePath myNewPath;
    protected final boolean myIsFolder;

    public RemoteMoveOrUpload(@NotNull String newLocalPath, WebServerConfig.RemotePath oldPath, WebServerConfig.RemotePath newPath,
                              boolean isFolder) {
      myNewLocalPath = newLocalPath;
      myOldPath = oldPath;
      myNewPath = newPath;
      myIsFolder = isFolder;
    }

    @Override
    public String getProgressText(ExecutionContext context) {
      throw new UnsupportedOperationException("WD-2");
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      throw new UnsupportedOperationException("WD-2");
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      throw new UnsupportedOperationException("WD-2");
    }

    @Override
    public String getErrorMessage(ExecutionContext context, String reason) {
      throw new UnsupportedOperationException("WD-2");
    }

    @Override
    public void onLocalMove(FileObject sourceFrom, FileObject sourceTo) throws FileSystemException {
      myNewLocalPath = updateOnParentMove(myNewLocalPath, sourceFrom, sourceTo, SystemInfo.isFileSystemCaseSensitive);
    }
  }
}
