/*
 * An IDE action that uploads selected local files, selected VCS changes or items picked in the
 * remote browser to a deployment server. update and isEnabled compute the candidate servers
 * through findSuitableServers, findServers and checkServer, which keep servers whose transfer
 * settings pass fast validation and whose path mappings cover the selection. actionPerformed
 * recomputes the candidates and asks the user to pick one when there are several or when
 * isChooseServer says so. execute then saves documents, builds a title and runs a list-based
 * TransferTask. The task's operations come from the changes, then local roots, then remote items,
 * in that priority order.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ChangeList;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.jetbrains.plugins.webDeployment.AutoUploadComponent;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DistinctRootsCollections;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.UploadCheckinHandlerFactory;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UploadFilesAction extends DumbAwareAction {
  private static final Logger LOG = Logger.getInstance(UploadFilesAction.class.getName());

  /**
   * Being invoked from the remote browser is detected by the presence of the server tree in the
   * data context. The text is only personalised in the default-server variant. In that variant the
   * candidate list holds at most one server: either a singleton filtered from the default server,
   * or the single server of the remote context.
   */
  public void update(AnActionEvent e) {
    boolean invokedAtRemoteBrowser = WebDeploymentDataKeys.SERVER_TREE.getData(e.getDataContext()) != null;
    final Collection<WebServerConfig> servers = getExtraServers(e, invokedAtRemoteBrowser, isChooseServer());

    if (!isChooseServer()) {
      if (invokedAtRemoteBrowser) {
        e.getPresentation().setText(WDBundle.message("action.title.upload.here"));
      }
      else if (!servers.isEmpty()) {
        // The first element is the only element here, because the non-choosing path yields zero or
        // one server.
        e.getPresentation().setText(WDBundle.message("action.title.upload.to", servers.iterator().next().getName()));
      }
    }

    // Popup menus hide the action when no server qualifies, while toolbars and main menus keep it
    // visible but greyed out.
    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      e.getPresentation().setVisible(!servers.isEmpty());
    }
    else {
      e.getPresentation().setEnabled(!servers.isEmpty());
    }
  }

  /**
   * The choosing variant is never offered from the remote browser, because that context already
   * fixes its server. When servers has exactly one entry, isEnabled has already checked that the
   * project is non-null, so the project lookup below cannot hand a null project to PublishConfig.
   */
  @NotNull
  static Collection<WebServerConfig> getExtraServers(AnActionEvent e,
                                                     final boolean invokedAtRemoteBrowser,
                                                     boolean chooseServer) {
    Collection<WebServerConfig> servers;
    if (chooseServer && invokedAtRemoteBrowser) {
      servers = Collections.emptyList();
    }
    else {
      servers = isEnabled(e, chooseServer);
      // in popups, the choosing variant is hidden when the only candidate is the default server
      if (chooseServer && (servers.size() == 1) && ActionPlaces.isPopupPlace(e.getPlace())) {
        final Project project = CommonDataKeys.PROJECT.getData(e.getDataContext());
        // The default server's id is the first element of the id and name pair.
        if (servers.iterator().next().getId().equals(PublishConfig.getInstance(project).getDefaultServerIdAndName().first)) {
          servers = Collections.emptyList();
        }
      }
    }
    return servers;
  }

  /**
   * Hook for subclasses: returning true lists every configured server instead of just the
   * project's default one, and always shows the chooser.
   */
  protected boolean isChooseServer() {
    return false;
  }

  /**
   * Despite its name, this returns the qualifying servers; empty means disabled. Only the first
   * non-null data source is consulted. For example, when a change selection is present, selected
   * files and remote items are ignored even if the changes match no server.
   */
  static Collection<WebServerConfig> isEnabled(AnActionEvent e, final boolean chooseServer) {
    if ("RemoteHostDialogPopup".equals(e.getPlace())) return Collections.emptyList();

    final Project project = CommonDataKeys.PROJECT.getData(e.getDataContext());
    // Disposed or default projects have no usable deployment configuration, so nothing qualifies.
    if ((project != null) && !project.isDisposed() && !project.isDefault()) {
      final PublishConfig publishConfig = PublishConfig.getInstance(project);

      final Change[] changes = VcsDataKeys.CHANGES.getData(e.getDataContext());
      if (changes != null) {
        return findSuitableServers(publishConfig, changes, chooseServer);
      }

      final VirtualFile[] files = PublishActionUtil.getVirtualFiles(e);
      if (files != null) {
        // Nested selections collapse to their topmost selected ancestors, so each mapping check
        // runs once per distinct root.
        Collection<VirtualFile> roots = new VfsUtilCore.DistinctVFilesRootsCollection(files);
        return findSuitableServers(publishConfig, roots, chooseServer);
      }

      final FileObject[] nodes = WebDeploymentDataKeys.REMOTE_ITEMS.getData(e.getDataContext());
      if (nodes != null) {
        final WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(e.getDataContext());
        LOG.assertTrue(server != null);
        // A non-null result from validateFast is treated as a validation problem throughout this
        // class; null means the transfer settings are usable.
        if (server.getFileTransferConfig().validateFast() != null) {
          return Collections.emptyList();
        }

        // A remote node qualifies if a mapping covers it or one of its ancestors, or if mappings
        // exist below it. For example, selecting a remote parent folder works when only its
        // subfolders are mapped. The first qualifying node is enough.
        for (final FileObject node : nodes) {
          if ((publishConfig.getNearestMappingDeploy2Local(node, false, server).getFirst() != null) ||
              !publishConfig.getChildMappingsDeploy2Local(node, server).getFirst().isEmpty()) {
            return Collections.singletonList(server);
          }
        }
      }
    }

    return Collections.emptyList();
  }

  /**
   * In choosing mode, all servers from the global manager are candidates. Otherwise the only
   * candidate is the project's default server, which may be null when none is set; the loop's null
   * check covers that case.
   */
  private static Collection<WebServerConfig> findServers(final PublishConfig publishConfig,
                                                         final Condition<WebServerConfig> include,
                                                         boolean chooseServer) {
    // The cast gives both branches of the conditional the same collection type.
    final Collection<WebServerConfig> servers = chooseServer
                                                ? WebServersConfigManager.getInstance().getServers(true)
                                                : (Collection<WebServerConfig>)Collections.singletonList(publishConfig.findDefaultServer());

    final Collection<WebServerConfig> result = new ArrayList<WebServerConfig>();
    for (final WebServerConfig server : servers) {
      if (server != null && (server.getFileTransferConfig().validateFast() == null) && include.value(server)) {
        result.add(server);
      }
    }
    return result;
  }

  private static Collection<WebServerConfig> findSuitableServers(final PublishConfig publishConfig,
                                                                 final Collection<VirtualFile> roots,
                                                                 boolean chooseServer) {
    return findServers(publishConfig, new Condition<WebServerConfig>() {
      public boolean value(WebServerConfig server) {
        return checkServer(publishConfig, server, roots);
      }
    }, chooseServer);
  }

  private static Collection<WebServerConfig> findSuitableServers(final PublishConfig publishConfig,
                                                                 final Change[] changes,
                                                                 boolean chooseServer) {
    return findServers(publishConfig, new Condition<WebServerConfig>() {
      public boolean value(final WebServerConfig server) {
        return checkServer(publishConfig, server, changes);
      }
    }, chooseServer);
  }

  /**
   * A change counts if its path falls under a mapping for this server. The path comes from the
   * before revision when one exists (modified, moved or deleted files), otherwise from the after
   * revision (new files). One mapped change is enough to accept the server.
   */
  private static boolean checkServer(final PublishConfig publishConfig, final WebServerConfig server, final Change[] changes) {
    if (!server.needsTransfer()) return false;
    if (server.getFileTransferConfig().validateFast() != null) return false;

    for (final Change change : changes) {
      if (change.getBeforeRevision() != null) {
        final FilePath file = change.getBeforeRevision().getFile();
        if (publishConfig.getNearestMappingForLocal(file.getPath(), false, true, false, server).getFirst() != null) {
          return true;
        }
      }
      else {
        final FilePath file = change.getAfterRevision().getFile();
        if (publishConfig.getNearestMappingForLocal(file.getPath(), false, true, false, server).getFirst() != null) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Any single mapped root is enough. Transfer-settings validation for this variant happens in
   * findServers before this predicate runs.
   */
  private static boolean checkServer(final PublishConfig publishConfig, final WebServerConfig server, final Collection<VirtualFile> roots) {
    for (final VirtualFile root : roots) {
      if (PublishActionUtil.checkMapping(publishConfig, server, root.getPath(), true)) {
        return true;
      }
    }
    return false;
  }

  /**
   * All data is read from the event up front, because the chooser callback may run after the
   * event's context is no longer current. Candidate servers follow the same priority as isEnabled:
   * changes, then files, then the server attached to the remote selection.
   */
  public void actionPerformed(final AnActionEvent e) {
    final Project project = CommonDataKeys.PROJECT.getData(e.getDataContext());
    LOG.assertTrue(project != null);

    final PublishConfig publishConfig = PublishConfig.getInstance(project);
    final Change[] changes = VcsDataKeys.CHANGES.getData(e.getDataContext());
    final ChangeList[] changeLists = VcsDataKeys.CHANGE_LISTS.getData(e.getDataContext());
    final VirtualFile[] files = PublishActionUtil.getVirtualFiles(e);
    final FileObject[] remoteFiles = WebDeploymentDataKeys.REMOTE_ITEMS.getData(e.getDataContext());
    final Collection<VirtualFile> roots = files != null ? (new VfsUtilCore.DistinctVFilesRootsCollection(files)) : null;
    final RemoteConnection connection = WebDeploymentDataKeys.REMOTE_CONNECTION.getData(e.getDataContext());

    final Collection<WebServerConfig> servers;
    if (changes != null) {
      servers = findSuitableServers(publishConfig, changes, isChooseServer());
    } else if (files != null) {
      // The raw file array is used for server matching, while the de-duplicated roots are what
      // execute later scans.
      servers = findSuitableServers(publishConfig, (Collection<VirtualFile>)Arrays.asList(files), isChooseServer());
    } else {
      servers = Collections.singletonList(WebDeploymentDataKeys.SERVER_CONFIG.getData(e.getDataContext()));
    }
    LOG.assertTrue(!servers.isEmpty());

    // With several candidates, or in the choosing variant, execute runs from the chooser's
    // completion callback with the picked server. A single candidate in the default variant is
    // uploaded to directly.
    if ((servers.size() != 1) || isChooseServer()) {
      PublishActionUtil.chooseServer(publishConfig, servers, e.getDataContext(),
                                     WDBundle.message("choose.server.to.upload.to")).doWhenDone(new Consumer<WebServerConfig>() {
        public void consume(final WebServerConfig server) {
          execute(project, publishConfig, server, changes, changeLists, remoteFiles, connection, roots);
        }
      });
    }
    else {
      final WebServerConfig server = servers.iterator().next();
      execute(project, publishConfig, server, changes, changeLists, remoteFiles, connection, roots);
    }
  }

  private static void execute(@NotNull final Project project,
                              final PublishConfig publishConfig,
                              @NotNull final WebServerConfig server,
                              final Change[] changes,
                              final ChangeList[] changeLists,
                              final FileObject[] remoteFiles,
                              @Nullable final RemoteConnection connection, 
                              final Collection<VirtualFile> roots) {
    final String title;
    if (changes != null) {
      // The changelist title is used only when exactly one list is selected and all of its changes
      // are selected. For example, selecting all 5 changes of one list names the list, while
      // selecting 3 of them falls back to the change-count title.
      if ((changeLists != null) &&
          (changeLists.length == 1) &&
          (changeLists[0].getChanges().size() == changes.length)) {
        title = WDBundle.message("upload.changelist.to", changeLists[0].getName(), StringUtil.notNullize(server.getName()));
      }
      else {
        // The count is passed along with a 1 or 2 selector for singular or plural wording. For
        // example, 1 change passes 1 and 7 changes pass 2.
        title = WDBundle.message("upload.changes.to", changes.length, changes.length == 1 ? 1 : 2, StringUtil.notNullize(server.getName()));
      }
      // Documents are saved before the task is queued, so the later scan sees editor content as it
      // is on disk.
      AutoUploadComponent.saveDocumentsSilently(project, changes);
    }
    else if (roots != null) {
      title = WDBundle.message("upload.to", StringUtil.notNullize(server.getName()));
      AutoUploadComponent.saveDocumentsSilently(project, roots);
    }
    else {
      title = WDBundle.message("upload.to", StringUtil.notNullize(server.getName()));

      // For remote selections, the documents saved are those in the local folders mapped to the
      // selected remote items.
      AutoUploadComponent.saveDocumentsSilently(project, getLocalRoots(publishConfig, remoteFiles, server));
    }

    // The anonymous task supplies its own operation list and reuses the remote browser's
    // connection when one was provided.
    final TransferTask transferTask = new TransferTask.ListBased(project, ConnectionOwnerFactory.createConnectionOwner(project), true,
                                                                 publishConfig, server, title, true, true, true,
                                                                 ProjectDeploymentRevisionTracker.getInstance(project)) {

      @Override
      protected ResultWithErrors buildOperationsList(ExecutionContext context) throws FileSystemException {
        // Operations are built in the same priority as server selection. Changes go through the
        // check-in upload scanner, and local roots go through the shared publish scanner.
        if (changes != null) {
          return UploadCheckinHandlerFactory.doScanFiles(context, Arrays.asList(changes));
        }
        else if (roots != null) {
          return PublishActionUtil.scanFiles(context, roots);
        }
        else {
          // Reaching this branch means neither changes nor files were selected, so the remote
          // selection must supply the items.
          LOG.assertTrue(remoteFiles != null);
          final DistinctRootsCollections.FileObjects uploadRoots = new DistinctRootsCollections.FileObjects(remoteFiles);

          final List<TransferOperation> result = new ArrayList<TransferOperation>();
          DeploymentPathUtils.ErrorsAndExclusions errors = new DeploymentPathUtils.ErrorsAndExclusions();

          for (final FileObject uploadRoot : uploadRoots) {
            // Each remote root is refreshed before processIncoming walks it, so the walk uses
            // current remote state. Errors and exclusions from all roots are merged instead of
            // stopping at the first root.
            DeploymentPathUtils.refreshRemoteFile(uploadRoot, context);

            DeploymentPathUtils.ErrorsAndExclusions e = DeploymentPathUtils.processIncoming(uploadRoot, context, result);
            errors.addAll(e);
          }

          return new ResultWithErrors(result, errors);
        }
      }

      @Override
      protected RemoteConnection getExistingConnection() {
        // This is null when the action was not started from a remote browser, leaving the task to
        // open its own connection.
        return connection;
      }
    };

    // The title is echoed to the file transfer tool window before the task starts, at the
    // project's configured trace level.
    FileTransferToolWindow.printWithTimestamp(project, server, title, ConsoleViewContentType.SYSTEM_OUTPUT, publishConfig.getTraceLevel());
    ProgressManager.getInstance().run(transferTask);
  }

  /**
   * Each distinct remote root contributes the local path of the mapping that covers it, or of
   * every mapping below it when none covers it. Whole mapping folders are added, not individual
   * files: selecting one remote file under a mapping yields that mapping's entire local folder.
   * The list is not de-duplicated, so two roots under the same mapping add its folder twice.
   */
  public static Collection<VirtualFile> getLocalRoots(PublishConfig publishConfig, final FileObject[] remoteFiles, WebServerConfig server) {
    Collection<VirtualFile> result = new ArrayList<VirtualFile>();
    final DistinctRootsCollections.FileObjects remoteRoots = new DistinctRootsCollections.FileObjects(remoteFiles);
    for (final FileObject remoteRoot : remoteRoots) {
      final DeploymentPathMapping parentMapping = publishConfig.getNearestMappingDeploy2Local(remoteRoot.getName(), false, server).getFirst();
      if (parentMapping != null) {
        processMapping(result, parentMapping);
      } else {
        final Collection<DeploymentPathMapping> childMappings = publishConfig.getChildMappingsDeploy2Local(remoteRoot.getName(), server).getFirst();
        for (DeploymentPathMapping childMapping : childMappings) {
          processMapping(result, childMapping);
        }
      }
    }
    return result;
  }

  private static void processMapping(Collection<VirtualFile> result, DeploymentPathMapping parentMapping) {
    // Mappings whose local path no longer resolves to a valid file are skipped without error.
    final VirtualFile localRoot = LocalFileSystem.getInstance().findFileByPath(parentMapping.getLocalPath());
    if ((localRoot != null) && localRoot.isValid()) {
      result.add(localRoot);
    }
  }
}
