/*
 * Supplies compare tasks for two entry points: local selections, titled for the project view, and
 * a single remote file from the server browser tool window. Each createTask variant returns an
 * anonymous CompareLocalVsRemoteTask. Its getFullData resolves the remote FileObject in the
 * running execution context and wraps it, with the local file and mapping, in a new DiffRoot. The
 * remote variant also reuses the browser's connection.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.CompareLocalVsRemoteTask;
import com.jetbrains.plugins.webDeployment.ExecutionContextBase;
import com.jetbrains.plugins.webDeployment.LocalVsRemoteTaskBase;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.DiffRoot;
import com.jetbrains.plugins.webDeployment.ui.LocalMappingDiffRoot;
import com.jetbrains.plugins.webDeployment.ui.WebServerToolWindowFactory;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;

public class CompareLocalVsRemoteAction extends LocalVsRemoteActionBase {

  private static final Logger LOG = Logger.getInstance(CompareLocalVsRemoteAction.class.getName());

  public CompareLocalVsRemoteAction() {
    super(WDBundle.message("compare.with.local.version"));
  }

  @Override
  protected LocalVsRemoteTaskBase createTask(final LocalData data) {
    // Only the first diff root is compared; an empty list makes get(0) throw
    // IndexOutOfBoundsException.
    final LocalMappingDiffRoot diffRoot = data.myDiffRoots.get(0);
    return new CompareLocalVsRemoteTask(data.project, WDBundle.message("compare.with.server.version"),
                                        data.server, ToolWindowId.PROJECT_VIEW, diffRoot) {
      @Override
      protected DiffRoot getFullData(ExecutionContextBase executionContext, LocalMappingDiffRoot root) throws FileSystemException {
        // The remote item is found from the mapping, local file and server, since a local
        // selection carries no remote object; the root parameter is not used.
        FileObject remote = LocalVsRemoteActionBase.getRemoteItem(executionContext, diffRoot.getMapping(), diffRoot.getLocal(), data.server);
        return DiffRoot.create(diffRoot.getLocal(), remote, diffRoot.getMapping());
      }
    };
  }

  @Override
  protected LocalVsRemoteTaskBase createTask(final RemoteData data) {
    // Expects exactly one selected remote file; only the first entry is used below.
    LOG.assertTrue(data.files.size() == 1);

    final DiffRoot diffRoot = data.files.get(0);
    // removeMnemonic strips the mnemonic marker from the action label so it can serve as the task
    // title.
    return new CompareLocalVsRemoteTask(data.project, UIUtil.removeMnemonic(WDBundle.message("compare.with.local.version")),
                                        data.server, WebServerToolWindowFactory.SERVER_BROWSER_TOOLWINDOW, diffRoot) {
      @Override
      protected DiffRoot getFullData(ExecutionContextBase executionContext, LocalMappingDiffRoot root) throws FileSystemException {
        // Here the remote object is already known, so it is only re-resolved in this execution
        // context.
        FileObject remote = LocalVsRemoteActionBase.getRemoteItem(executionContext, diffRoot.getRemote());
        return DiffRoot.create(diffRoot.getLocal(), remote, diffRoot.getMapping());
      }

      @Override
      protected RemoteConnection getExistingConnection() {
        return data.connection;
      }
    };
  }

  @Override
  protected String getProjectViewTitle(@NotNull WebServerConfig serverConfig) {
    return WDBundle.message("compare.with.server.0.version", serverConfig.getName());
  }
}
