/*
 * Builds editor tab titles of the form "<server> path" for remote files and returns null for every
 * other file. getEditorTabTitle first takes a path from getUniqueName. If that path already starts
 * with "<" plus the file's stored server config id, it strips that prefix. It then prepends a
 * server label: the file's own presentable server name when it is non-empty, otherwise the name
 * that getServerName resolves through the current server configuration list.
 */
package com.jetbrains.plugins.webDeployment.remoteEdit;

import com.intellij.ide.ui.UISettings;
import com.intellij.openapi.fileEditor.UniqueVFilePathBuilder;
import com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteVirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteFileEditorTitleTabProvider implements EditorTabTitleProvider {

  @Nullable
  @Override
  public String getEditorTabTitle(Project project, VirtualFile file) {
    if (!(file instanceof RemoteVirtualFile)) return null;

    RemoteVirtualFile remoteFile = (RemoteVirtualFile)file;
    WebServerConfig oldServerConfig = remoteFile.getServerConfig();
    String oldServerConfigId = oldServerConfig.getId();
    String uniqueName = getUniqueName(project, file);
    String endSeparator = ">";

    // Strips everything up to and including the first ">". For example, with id "abc" and
    // uniqueName "<abc>x.php", indexOf returns 4 and substring(5) leaves "x.php", so the server
    // label is not shown twice.
    if (uniqueName.startsWith("<" + oldServerConfigId)) {
      int i = uniqueName.indexOf(endSeparator);
      uniqueName = uniqueName.substring(i + endSeparator.length());
    }

    String presentableName = remoteFile.getPresentableServerName();

    String serverName =
      StringUtil.isNotEmpty(presentableName) ? presentableName : getServerName(oldServerConfig, oldServerConfigId);

    return "<" + serverName + "> " + uniqueName;
  }

  /**
   * Looks the id up in the current server list, so the title shows the server's current name
   * rather than the name stored on the file. If no server has that id any more, the stored name is
   * wrapped in the "deleted" message instead.
   */
  private static String getServerName(@NotNull WebServerConfig oldServerConfig, @Nullable String oldServerConfigId) {
    WebServerConfig currentServer = WebServersConfigManager.getInstance().findServer(oldServerConfigId);
    return currentServer == null ? WDBundle.message("remote.edit.deleted.ex.0", oldServerConfig.getName())
                                 : currentServer.getName();
  }

  @NotNull
  private static String getUniqueName(Project project, VirtualFile file) {
    // The directory-qualified unique path is used only when the UI setting asks for it and the
    // project is not in dumb mode (indexing). In every other case only the file's presentable name
    // is used.
    if (UISettings.getInstance().SHOW_DIRECTORY_FOR_NON_UNIQUE_FILENAMES && !DumbService.isDumb(project)) {
      return UniqueVFilePathBuilder.getInstance().getUniqueVirtualFilePath(project, file);
    }
    else {
      return file.getPresentableName();
    }
  }
}
