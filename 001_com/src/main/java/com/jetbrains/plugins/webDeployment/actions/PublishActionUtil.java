package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.Nullable;

public class PublishActionUtil {
  private PublishActionUtil() {
  }

  /**
   * Local files of the event's selection; null when there are none, so remote items are probed
   * next.
   */
  @Nullable
  public static VirtualFile[] getVirtualFiles(AnActionEvent e) {
    final VirtualFile[] files = CommonDataKeys.VIRTUAL_FILE_ARRAY.getData(e.getDataContext());
    // The selection carries no files at all.
    if (files == null) return null;
    final List<VirtualFile> result = new ArrayList<VirtualFile>(files.length);
    for (VirtualFile file : files) {
      if (file.isInLocalFileSystem()) {
        result.add(file);
      }
    }
    // An empty result becomes null, so callers test for null only.
    return result.isEmpty() ? null : result.toArray(new VirtualFile[result.size()]);
  }

  /**
   * True if the local path lies under a mapping of the server or contains one below it.
   */
  public static boolean checkMapping(PublishConfig publishConfig, WebServerConfig server, String localPath, boolean checkDeployPath) {
    // True either through a mapping at or above the path, or through one below it. For example,
    // /p/src with a single mapping at /p/src/web is accepted through the child.
    return publishConfig.getNearestMappingForLocal(localPath, false, checkDeployPath, false, server).getFirst() != null ||
           !publishConfig.getChildMappingsForLocal(localPath, checkDeployPath, false, server).getFirst().isEmpty();
  }

  /**
   * Asks which of the servers to use; the result is done with the chosen one and stays pending if
   * the choice is cancelled. The default server is offered first.
   */
  public static AsyncResult<WebServerConfig> chooseServer(PublishConfig publishConfig,
                                                          Collection<WebServerConfig> servers,
                                                          DataContext dataContext,
                                                          String title) {
    final AsyncResult<WebServerConfig> result = new AsyncResult<WebServerConfig>();
    final List<WebServerConfig> list = new ArrayList<WebServerConfig>(servers);
    final WebServerConfig defaultServer = publishConfig.findDefaultServer();
    // The default server is moved to the front so it sits on the dialog's default button, index 0.
    // It is offered only if it is among the given servers.
    if (defaultServer != null && list.remove(defaultServer)) {
      list.add(0, defaultServer);
    }
    final String[] names = new String[list.size()];
    for (int i = 0; i < names.length; i++) {
      // Servers without a name show as empty entries.
      names[i] = StringUtil.notNullize(list.get(i).getName());
    }
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    final int index = Messages.showDialog(project, title, title, names, 0, Messages.getQuestionIcon());
    // A closed dialog gives an index outside the list, which leaves the result pending.
    if (index >= 0 && index < list.size()) {
      result.setDone(list.get(index));
    }
    return result;
  }

  /**
   * The single selected local file, the default server and the mapping of that file, or null
   * when any of them is missing.
   */
  @Nullable
  public static Trinity<VirtualFile, WebServerConfig, DeploymentPathMapping> findMappingForSingleFile(AnActionEvent e,
                                                                                                     boolean allowDirectories,
                                                                                                     boolean checkDeployPath) {
    final Project project = CommonDataKeys.PROJECT.getData(e.getDataContext());
    final VirtualFile[] files = getVirtualFiles(e);
    // Exactly one selected local file is required. None, several or only remote items give null.
    if (project == null || files == null || files.length != 1) return null;
    final VirtualFile file = files[0];
    if (!allowDirectories && file.isDirectory()) return null;

    final PublishConfig publishConfig = PublishConfig.getInstance(project);
    final WebServerConfig server = publishConfig.findDefaultServer();
    // A non-null result from validateFast rejects the server before any mapping lookup.
    if (server == null || !server.needsTransfer() || server.getFileTransferConfig().validateFast() != null) return null;

    final DeploymentPathMapping mapping =
      publishConfig.getNearestMappingForLocal(file.getPath(), false, checkDeployPath, false, server).getFirst();
    // A mapping without a deploy path cannot give a remote location.
    if (mapping == null || StringUtil.isEmpty(mapping.getDeployPath())) return null;
    return Trinity.create(file, server, mapping);
  }

  /**
   * Remote path of a local file on the project's default server, or null if it is not mapped.
   */
  @Nullable
  public static WebServerConfig.RemotePath findDeployPathFor(@Nullable VirtualFile file, @Nullable Project project, boolean checkDeployPath) {
    // The default project and files outside the local file system are never mapped.
    if (file == null || project == null || project.isDefault() || !file.isInLocalFileSystem()) return null;
    final PublishConfig publishConfig = PublishConfig.getInstance(project);
    final WebServerConfig server = publishConfig.findDefaultServer();
    if (server == null || !server.needsTransfer()) return null;
    final DeploymentPathMapping mapping =
      publishConfig.getNearestMappingForLocal(file.getPath(), false, checkDeployPath, false, server).getFirst();
    return mapping == null ? null : mapping.mapToDeployPath(file.getPath(), server);
  }

  /**
   * Builds the upload operation list for local roots; errors from all roots are merged into one
   * result.
   */
  public static TransferTask.ListBased.ResultWithErrors scanFiles(final ExecutionContext context, final Collection<VirtualFile> roots)
    throws FileSystemException {
    final List<TransferOperation> result = new ArrayList<TransferOperation>();
    final DeploymentPathUtils.ErrorsAndExclusions errors = new DeploymentPathUtils.ErrorsAndExclusions();

    // Operations are appended in root order to one list, and the errors of all roots are merged.
    for (VirtualFile root : roots) {
      DeploymentPathUtils.ErrorsAndExclusions e = DeploymentPathUtils.processOutgoing(DeploymentPathUtils.getLocalFile(root.getPath()), result, context);
      errors.addAll(e);
    }
    return new TransferTask.ListBased.ResultWithErrors(result, errors);
  }
}
