/*
 * Provides the remote host browser popup action that opens one selected remote file in an editor.
 * update enables it only when there is a project, the place is "RemoteHostPopup", exactly one FILE
 * node is selected and a server config is in the data context. actionPerformed and the public
 * editRemoteFile overloads narrow a data context down to a server config, project and file object.
 * For files that are not symbolic links they make sure the name maps to an editable file type.
 * They then queue an EditRemoteFileTask, which does the download and opening in the background.
 */
package com.jetbrains.plugins.webDeployment.remoteEdit;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.fileTypes.INativeFileType;
import com.intellij.openapi.fileTypes.ex.FileTypeChooser;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.WebDeploymentDataKeys;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditRemoteFileAction extends AnAction {
  public EditRemoteFileAction() {
    super(WDBundle.message("remote.edit.edit.action.title"), WDBundle.message("remote.edit.edit.action.description"), null);
  }

  @Override
  public void update(final AnActionEvent e) {
    final boolean enabled = isEnabled(e);
    final Presentation presentation = e.getPresentation();
    presentation.setEnabled(enabled);
    // In popup menus a disabled action is hidden, while in other places it stays visible but
    // greyed out.
    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      presentation.setVisible(enabled);
    }
  }

  private static boolean isEnabled(AnActionEvent e) {
    if (e.getProject() == null) {
      return false;
    }
    // Any place other than the remote host popup, such as a toolbar, leaves the action disabled.
    if (!"RemoteHostPopup".equals(e.getPlace())) {
      return false;
    }
    ServerTreeNode[] nodes = e.getData(WebDeploymentDataKeys.SERVER_NODES);
    // A multiple selection, an empty selection, or a node whose type is not FILE (for example a
    // directory) disables the action.
    if (nodes == null || nodes.length != 1 || nodes[0].getFileType() != FileType.FILE) {
      return false;
    }

    WebServerConfig serverConfig = e.getData(WebDeploymentDataKeys.SERVER_CONFIG);
    return serverConfig != null;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    ServerTreeNode[] nodes = e.getData(WebDeploymentDataKeys.SERVER_NODES);
    // The node count is checked again here because this method does not rely on update having run;
    // the FILE type check happens inside editRemoteFile.
    if (nodes == null || nodes.length != 1){
      return;
    }
    editRemoteFile(e.getDataContext(), nodes[0]);
  }

  public static void editRemoteFile(DataContext context, ServerTreeNode node) {
    if (node == null || node.getFileType() != FileType.FILE) {
      return;
    }
    WebServerConfig serverConfig = WebDeploymentDataKeys.SERVER_CONFIG.getData(context);
    Project project = CommonDataKeys.PROJECT.getData(context);
    FileObject file = node.getFileObject();
    // A missing config, project or file object aborts quietly, without showing any message to the
    // user.
    if (serverConfig == null || project == null || file == null) {
      return;
    }
    editRemoteFile(serverConfig, project, file, node.getOpenRemoteConnection());
  }

  public static void editRemoteFile(@NotNull WebServerConfig serverConfig,
                                    @NotNull Project project,
                                    @NotNull FileObject file,
                                    @Nullable RemoteConnection connection) {
    // If the link check throws, the flag stays false and the file goes through the file-type check
    // like a regular file.
    boolean symbolicLink = false;
    try {
      symbolicLink = file.isSymbolicLink();
    }
    catch (FileSystemException e) {
      // ignore
    }
    // Symbolic links skip the file-type check, because the task may switch to the link destination
    // before anything is opened.
    if (!symbolicLink && !ensureFileTypeKnown(project, file.getName().getBaseName())) return;
    editRemoteFile(serverConfig, project, file, connection, null);
  }

  public static void editRemoteFile(@NotNull WebServerConfig serverConfig,
                                    @NotNull Project project,
                                    @NotNull FileObject file,
                                    @Nullable RemoteConnection connection,
                                    @Nullable String presentableServerName) {
    // queue returns immediately and the work runs in the background; true asks the task to focus
    // the editor of a newly downloaded file.
    new EditRemoteFileTask(true, project, serverConfig, file, connection, presentableServerName).queue();
  }

  // lets the user associate an unknown file name with a file type; false if none was chosen
  private static boolean ensureFileTypeKnown(final Project project, String name) {
    com.intellij.openapi.fileTypes.FileType fileType = FileTypeChooser.getKnownFileTypeOrAssociate(name);
    if (fileType == null) return false;
    // native file types cannot be edited here
    if (fileType instanceof INativeFileType) {
      // Returning false after the message means the caller never queues the task, so nothing is
      // downloaded.
      Messages.showInfoMessage(project, WDBundle.message("remote.edit.please.associate.0.with.some.file.type.in.settings.editor.file.types",
                                                             name),
                               WDBundle.message("remote.edit.message.title"));
      return false;
    }
    return true;
  }
}
