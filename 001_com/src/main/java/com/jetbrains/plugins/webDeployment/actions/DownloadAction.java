/*
 * Downloads deployment files into the local project, either for files selected in the project view
 * (against the default server) or for remote items selected in a server browser tree (against that
 * tree's server). isEnabled works out which server applies, and update uses its result both for
 * the label and to hide the action in popups or disable it elsewhere. actionPerformed saves open
 * documents under the affected local roots and prints a timestamped title to the transfer tool
 * window. It then runs a list-based transfer task whose buildOperationsList gathers transfer
 * operations and errors for each distinct root.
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
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.AutoUploadComponent;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DistinctRootsCollections;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.Nullable;

public class DownloadAction extends DumbAwareAction {
  private static final Logger LOG = Logger.getInstance(DownloadAction.class.getName());

  @Override
  public void update(final AnActionEvent e) {
    // A null server means the action does not apply here.
    WebServerConfig server = isEnabled(e);

    // Inside a server browser tree the label has no server name, and this label is set even when
    // the server is null.
    if (WebDeploymentDataKeys.SERVER_TREE.getData(e.getDataContext()) != null) {
      e.getPresentation().setText(WDBundle.message("action.title.download.from.here"));
    }
    else if (server != null) {
      e.getPresentation().setText(WDBundle.message("action.title.download", server.getName()));
    }

    // In popup menus the action is hidden rather than shown greyed out.
    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      e.getPresentation().setVisible(server != null);
    }
    else {
      e.getPresentation().setEnabled(server != null);
    }
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    final Project project = CommonDataKeys.PROJECT.getData(e.getDataContext());
    // Relies on update having already rejected a missing project, so the project is expected here.
    LOG.assertTrue(project != null);

    final PublishConfig publishConfig = PublishConfig.getInstance(project);

    final VirtualFile[] files = PublishActionUtil.getVirtualFiles(e);
    final FileObject[] remoteFiles = WebDeploymentDataKeys.REMOTE_ITEMS.getData(e.getDataContext());
    final RemoteConnection connection = WebDeploymentDataKeys.REMOTE_CONNECTION.getData(e.getDataContext());

    final WebServerConfig server;

    // The local-selection branch uses the default server, the same server isEnabled checked for
    // files.
    if (files != null) {
      server = publishConfig.findDefaultServer();
      LOG.assertTrue(server != null);
      // Documents under the distinct roots are saved before the transfer, so edits that exist only
      // in the editor are written to disk first.
      Collection<VirtualFile> roots = new VfsUtilCore.DistinctVFilesRootsCollection(files);
      AutoUploadComponent.saveDocumentsSilently(project, roots);
    }
    else {
      LOG.assertTrue(remoteFiles != null && connection != null);
      server = WebDeploymentDataKeys.SERVER_CONFIG.getData(e.getDataContext());
      LOG.assertTrue(server != null);
      // For remote items, the local roots to save are found by mapping the remote items back
      // through the server's mappings.
      AutoUploadComponent.saveDocumentsSilently(project, UploadFilesAction.getLocalRoots(publishConfig, remoteFiles, server));
    }

    final String title = WDBundle.message("download.from", server.getName());

    FileTransferToolWindow.printWithTimestamp(project, server, title, ConsoleViewContentType.SYSTEM_OUTPUT, publishConfig.getTraceLevel());

    ProgressManager.getInstance().run(
      new TransferTask.ListBased(project, ConnectionOwnerFactory.createConnectionOwner(project), false, publishConfig, server, title,
                                 true, true, true, ProjectDeploymentRevisionTracker.getInstance(project)) {
        // Runs when the task executes and reuses the files, remoteFiles and connection captured
        // from the event.
        @Override
        protected ResultWithErrors buildOperationsList(final ExecutionContext context) throws FileSystemException {
          if (files != null) {
            return scanFiles(context, new VfsUtilCore.DistinctVFilesRootsCollection(files));
          }
          else {
            // Distinct roots keep a remote folder and an item inside it from being processed
            // twice.
            final Collection<FileObject> downloadRoots = new DistinctRootsCollections.FileObjects(remoteFiles);
            final List<TransferOperation> result = new ArrayList<TransferOperation>();
            final DeploymentPathUtils.ErrorsAndExclusions errors = new DeploymentPathUtils.ErrorsAndExclusions();
            for (FileObject downloadRoot : downloadRoots) {
              // The remote file is refreshed before it is walked, so the operations are built from
              // current remote state.
              DeploymentPathUtils.refreshRemoteFile(downloadRoot, context);
              // processOutgoing appends its operations to result and returns this root's errors;
              // they are merged so one result covers all roots.
              final DeploymentPathUtils.ErrorsAndExclusions e = DeploymentPathUtils.processOutgoing(downloadRoot, result, context);
              errors.addAll(e);
            }
            return new ResultWithErrors(result, errors);
          }
        }

        @Override
        protected RemoteConnection getExistingConnection() {
          // Reuses the browser's connection taken from the event; it was asserted non-null only on
          // the remote branch.
          return connection;
        }
      }
    );
  }

  /**
   * Converts each root's path to a local file object and lets processIncoming append its
   * operations to one shared list, merging every root's errors. An empty collection yields empty
   * lists.
   */
  public static TransferTask.ListBased.ResultWithErrors scanFiles(final ExecutionContext context, final Collection<VirtualFile> roots)
    throws FileSystemException {
    final List<TransferOperation> result = new ArrayList<TransferOperation>();
    final DeploymentPathUtils.ErrorsAndExclusions errors = new DeploymentPathUtils.ErrorsAndExclusions();

    for (VirtualFile root : roots) {
      DeploymentPathUtils.ErrorsAndExclusions e = DeploymentPathUtils.processIncoming(DeploymentPathUtils.getLocalFile(root.getPath()), context, result);
      errors.addAll(e);
    }
    return new TransferTask.ListBased.ResultWithErrors(result, errors);
  }

  @Nullable
  private static WebServerConfig isEnabled(final AnActionEvent e) {
    // The action is suppressed in this place.
    if ("RemoteHostDialogPopup".equals(e.getPlace())) {
      return null;
    }

    Project project = CommonDataKeys.PROJECT.getData(e.getDataContext());

    if (project == null || project.isDisposed() || project.isDefault()) {
      return null;
    }

    PublishConfig publishConfig = PublishConfig.getInstance(project);

    final VirtualFile[] files = PublishActionUtil.getVirtualFiles(e);

    if (files != null) {
      final WebServerConfig server = publishConfig.findDefaultServer();
      // The default server must exist, need a transfer, and pass fast validation (a non-null
      // result is treated as a problem).
      if (server == null || !server.needsTransfer() || server.getFileTransferConfig().validateFast() != null) return null;

      VfsUtilCore.DistinctVFilesRootsCollection roots = new VfsUtilCore.DistinctVFilesRootsCollection(files);

      // One mapped root is enough to enable the action.
      for (VirtualFile root : roots) {
        if (PublishActionUtil.checkMapping(publishConfig, server, root.getPath(), true)) {
          return server;
        }
      }
    }

    // Also reached when local files were selected but none of them had a mapping.
    FileObject[] nodes = WebDeploymentDataKeys.REMOTE_ITEMS.getData(e.getDataContext());
    if (nodes != null) {
      WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(e.getDataContext());
      LOG.assertTrue(server != null);

      if (server.getFileTransferConfig().validateFast() != null) {
        return null;
      }

      // A node qualifies if a mapping covers it or if mappings exist beneath it, so an unmapped
      // parent folder of mapped folders still enables the download.
      for (FileObject node : nodes) {
        if (publishConfig.getNearestMappingDeploy2Local(node, false, server).getFirst() != null ||
            !(publishConfig.getChildMappingsDeploy2Local(node, server).getFirst()).isEmpty()) {
          return server;
        }
      }
    }
    return null;
  }
}
