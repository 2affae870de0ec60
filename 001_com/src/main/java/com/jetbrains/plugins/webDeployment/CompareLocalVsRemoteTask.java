/*
 * Compares one local file with its deployed copy. The remote bytes are downloaded with progress
 * reporting and turned into diff content using the local file's charset and type. A two-pane diff
 * is then opened on the event thread. Validation first checks that the remote item exists and is
 * the same kind of item, file or folder, as the local one.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diff.DiffContent;
import com.intellij.openapi.diff.DiffManager;
import com.intellij.openapi.diff.DiffRequest;
import com.intellij.openapi.diff.DiffTool;
import com.intellij.openapi.diff.FileContent;
import com.intellij.openapi.diff.SimpleContent;
import com.intellij.openapi.diff.SimpleDiffRequest;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.DiffRoot;
import com.jetbrains.plugins.webDeployment.ui.LocalMappingDiffRoot;
import com.jetbrains.plugins.webDeployment.ui.RemoteReadOnlyVirtualFile;
import com.jetbrains.plugins.webDeployment.ui.Util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CompareLocalVsRemoteTask extends LocalVsRemoteTaskBase<LocalMappingDiffRoot> {
  private static final Logger LOG = Logger.getInstance(LocalVsRemoteTaskBase.class.getName());

  /**
   * The single root is wrapped in a singleton list, which is why execute expects exactly one pair.
   */
  public CompareLocalVsRemoteTask(@NotNull Project project, @NotNull final String title, final WebServerConfig serverConfig,
                                  final String toolWindowId, final LocalMappingDiffRoot root) {
    super(project, title, serverConfig, toolWindowId, Collections.singletonList(root));
  }

  @Override
  protected boolean execute(final List<DiffRoot> roots, final ExecutionContextBase context, RemoteConnection connection) {
    LOG.assertTrue(roots.size() == 1, "Compare action is designed for a single pair of files.");

    // Only the first root is used from here on.
    final DiffRoot pair = roots.get(0);
    final FileObject remoteItem = pair.getRemote();
    final VirtualFile localFile = pair.getLocal();

    context.getProgressIndicator().setText(WDBundle.message("loading.content.of", remoteItem.getName().getBaseName()));
    final String remotePath = context.getServer().getPresentablePath(remoteItem);
    final DiffContent remoteContent;
    // A failed download is logged and reported in a balloon on the tool window. The method then
    // returns false without opening a diff.
    try {
      final byte[] bytes = FileTransferUtil.getContent(remoteItem, context.getProgressIndicator());
      remoteContent = createRemoteContent(bytes, localFile, getProject(), remoteItem);
    } catch (IOException e) {
      LOG.warn(e);
      final String message = WDBundle.message("could.not.load.remote.file.content", remotePath, PublishUtils.getMessage(e, false));
      Util.showBalloonError(getProject(), myToolWindowId, message);
      return false;
    }
    // Cancellation is checked after the download so that a cancelled task never schedules the diff
    // window.
    context.getProgressIndicator().checkCanceled();

    // The diff is built and shown later on the event thread, and the method returns true as soon
    // as it is scheduled. Index 0 is always the local side and index 1 the deployed side, for both
    // titles and contents.
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        final DiffRequest diffData = new SimpleDiffRequest(getProject(), localFile.getPresentableUrl());
        diffData.getContentTitles()[0] = WDBundle.message("diff.local", localFile.getPresentableUrl());
        diffData.getContentTitles()[1] = WDBundle.message("diff.deployed", remotePath);

        diffData.getContents()[0] = new FileContent(getProject(), localFile);
        diffData.getContents()[1] = remoteContent;
        final DiffTool diffTool = DiffManager.getInstance().getDiffTool();
        // If the current diff tool cannot show this request, nothing is displayed and no error is
        // reported.
        if (diffTool.canShow(diffData)) {
          diffTool.show(diffData);
        }
      }
    });
    return true;
  }

  /**
   * Takes the charset and file type from the local file, so the remote bytes are read exactly as
   * the local text is.
   */
  @NotNull
  public static DiffContent createRemoteContent(byte[] bytes, VirtualFile localFile, Project project, FileObject remoteFile)
    throws IOException {
    return createRemoteContent(bytes, localFile.getCharset(), localFile.getFileType(), project, remoteFile);
  }

  @NotNull
  public static DiffContent createRemoteContent(byte[] bytes, @NotNull final Charset charset, final FileType fileType,
                                                Project project, FileObject remoteFile) throws IOException {
    // Binary types skip decoding and wrap the raw bytes in a read-only virtual file.
    if (fileType.isBinary()) {
      return DiffContent.fromFile(project, new RemoteReadOnlyVirtualFile(remoteFile, bytes, false));
    }
    // The byte-order mark is stripped before decoding. For example, a UTF-8 file of 10 bytes with
    // a 3-byte BOM yields a string built from the last 7 bytes. The BOM the charset requires is
    // then set back on the content.
    final int offset = CharsetToolkit.getBOMLength(bytes, charset);
    final String contentString = new String(bytes, offset, bytes.length - offset, charset.name());
    final SimpleContent content = new SimpleContent(contentString, fileType);
    content.setCharset(charset);
    content.setBOM(CharsetToolkit.getMandatoryBom(charset));

    return content;
  }

  /**
   * Returns null when the remote item is usable and otherwise a message for the user. File-system
   * errors are returned as their message instead of being thrown.
   */
  @Override
  @Nullable
  protected String validate(final LocalMappingDiffRoot pair, FileObject remoteItem, final ExecutionContextBase context) {
    try {
      if (! remoteItem.exists()) {
        return WDBundle.message(pair.getLocal().isDirectory() ? "remote.folder.does.not.exist" :
                                "remote.file.does.not.exist", context.getServer().getPresentablePath(remoteItem));
      }
      // A local folder accepts any remote type except a plain file, and a local file accepts any
      // type except a folder. Example: a local file against a remote folder fails this check, so
      // the message below uses remote.item.is.folder.
      if (remoteItem.getType() != (pair.getLocal().isDirectory() ? org.apache.commons.vfs2.FileType.FILE : org.apache.commons.vfs2.FileType.FOLDER)) {
        return null;
      }
      return WDBundle.message(remoteItem.getType() == org.apache.commons.vfs2.FileType.FOLDER ? "remote.item.is.folder" :
                              "remote.item.is.file", context.getServer().getPresentablePath(remoteItem));
    } catch (FileSystemException e) {
      return PublishUtils.getMessage(e, false);
    }
  }
}
