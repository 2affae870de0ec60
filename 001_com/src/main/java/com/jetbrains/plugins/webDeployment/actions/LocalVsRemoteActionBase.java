/*
 * Base for actions that pair one local file with its deployed counterpart, either from the project
 * view or from the remote host browser. update tries the remote-host case first and then the
 * project-view case, titling the action for whichever matched and hiding or disabling it
 * otherwise. actionPerformed chooses the case by whether a server tree is in the data context,
 * rebuilds the data from the event, and queues the task that the subclass creates from LocalData
 * or RemoteData. Each data holder carries a single diff root built from the selected item and its
 * mapping.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.ExecutionContextBase;
import com.jetbrains.plugins.webDeployment.LocalVsRemoteTaskBase;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.DiffRoot;
import com.jetbrains.plugins.webDeployment.ui.LocalMappingDiffRoot;

import java.util.Collections;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocalVsRemoteActionBase extends DumbAwareAction {
  private static final Logger LOG = Logger.getInstance(LocalVsRemoteActionBase.class.getName());

  /**
   * Label used in the remote host view; the project-view label comes from getProjectViewTitle for
   * the matched server.
   */
  private final String myRemoteHostViewTitle;

  /**
   * Subclasses build the task for each case; actionPerformed queues it.
   */
  protected abstract LocalVsRemoteTaskBase createTask(LocalData data);

  protected abstract LocalVsRemoteTaskBase createTask(RemoteData data);

  public LocalVsRemoteActionBase(final String remoteHostViewTitle) {
    myRemoteHostViewTitle = remoteHostViewTitle;
  }

  protected abstract String getProjectViewTitle(@NotNull WebServerConfig server);

  @Override
  public void update(final AnActionEvent e) {
    final boolean enabled;

    // The remote-host case is checked first, so it wins if both cases would apply.
    if (getRemoteDataIfEnabledOnRemoteHostView(e) != null) {
      enabled = true;
      e.getPresentation().setText(myRemoteHostViewTitle);
    } else {
      final LocalData localData;

      if ((localData = getDataIfEnabledOnProjectView(e)) != null) {
        enabled = true;
        e.getPresentation().setText(getProjectViewTitle(localData.server));
      } else {
        enabled = false;
      }
    }

    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      e.getPresentation().setVisible(enabled);
    }
    else {
      e.getPresentation().setEnabled(enabled);
    }
  }

  @Nullable
  protected LocalData getDataIfEnabledOnProjectView(final AnActionEvent e) {
    final DataContext dataContext = e.getDataContext();
    final Project project = getValidProject(dataContext);
    if (project == null) return null;

    // A null result means there is no single selected file with a usable mapping; otherwise it
    // holds the file, the server and the mapping.
    final Trinity<VirtualFile,WebServerConfig,DeploymentPathMapping> mappingTrinity = PublishActionUtil.findMappingForSingleFile(e, false, true);
    if (mappingTrinity != null) {
      return new LocalData(project, mappingTrinity.getSecond(),
        Collections.singletonList(LocalMappingDiffRoot.create(mappingTrinity.getFirst(), mappingTrinity.getThird())));
    }
    return null;
  }

  @Nullable
  static Project getValidProject(final DataContext dataContext) {
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    // The default project and disposed projects count as no project.
    return project != null && !project.isDefault() && ! project.isDisposed() ? project : null;
  }

  @Override
  public void actionPerformed(final AnActionEvent event) {
    // The case is chosen by whether a server tree is present, not by which data lookup succeeds.
    if (WebDeploymentDataKeys.SERVER_TREE.getData(event.getDataContext()) != null) {
      actionPerformedOnRemoteHostView(event);
    } else {
      actionPerformedOnProjectView(event);
    }
  }

  protected void actionPerformedOnProjectView(final AnActionEvent event) {
    final LocalData localData = getDataIfEnabledOnProjectView(event);
    // The data is recomputed from the event, and the call does nothing if it is no longer
    // available.
    if (localData == null) return;
    createTask(localData).queue();
  }

  @Nullable
  protected RemoteData getRemoteDataIfEnabledOnRemoteHostView(final AnActionEvent event) {
    final DataContext dataContext = event.getDataContext();
    final Project project = getValidProject(dataContext);
    if (project == null) {
      return null;
    }

    final WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(event.getDataContext());
    if (server == null) {
      return null;
    }

    final FileObject[] deployedItems = WebDeploymentDataKeys.REMOTE_ITEMS.getData(event.getDataContext());

    // Exactly one remote item is required; zero or several disable the action.
    if (deployedItems == null || deployedItems.length != 1) {
      return null;
    }

    RemoteConnection connection = WebDeploymentDataKeys.REMOTE_CONNECTION.getData(event.getDataContext());
    LOG.assertTrue(connection != null);

    final FileObject deployedItem = deployedItems[0];
    final DeploymentPathMapping mapping =
      PublishConfig.getInstance(project).getNearestMappingDeploy2Local(deployedItem, false, server, true).getFirst();
    if (mapping != null) {
      // The remote item is mapped back to a local path, and the action applies only if a local
      // file exists there.
      final String localPath = mapping.mapToLocalPath(deployedItem.getName(), server);
      final VirtualFile vFile = LocalFileSystem.getInstance().findFileByPath(localPath);
      if (vFile != null) {
        final DiffRoot root = DiffRoot.create(vFile, deployedItem, mapping);
        return new RemoteData(project, server, Collections.singletonList(root), connection);
      }
    }
    return null;
  }

  private void actionPerformedOnRemoteHostView(final AnActionEvent event) {
    final RemoteData data = getRemoteDataIfEnabledOnRemoteHostView(event);
    if (data == null) return;
    createTask(data).queue();
  }

  /**
   * Refreshes the item's cached remote state and returns the same object.
   */
  protected static FileObject getRemoteItem(ExecutionContextBase context, FileObject deployedItem) throws FileSystemException {
    DeploymentPathUtils.refreshRemoteFile(deployedItem, context);
    return deployedItem;
  }

  /**
   * Maps the local path to its deploy path and looks that path up through the context.
   */
  public static FileObject getRemoteItem(ExecutionContextBase context, DeploymentPathMapping mapping, VirtualFile localItem,
                                         WebServerConfig server) throws FileSystemException {
    return context.findRemoteFile(mapping.mapToDeployPath(localItem.getPath(), server), true);
  }

  /**
   * Project-view case: the list holds the one diff root built by getDataIfEnabledOnProjectView.
   */
  protected static class LocalData {
    @NotNull public final Project project;
    @NotNull public final WebServerConfig server;
    @NotNull public final List<LocalMappingDiffRoot> myDiffRoots;

    public LocalData(@NotNull final Project project, @NotNull final WebServerConfig server,
                     @NotNull final List<LocalMappingDiffRoot> diffRoots) {
      this.project = project;
      this.server = server;
      myDiffRoots = diffRoots;
    }
  }

  /**
   * Remote-host case: it also carries the browser's connection, so the task can reuse it.
   */
  protected static class RemoteData {
    @NotNull public final Project project;
    @NotNull public final WebServerConfig server;
    @NotNull public final List<DiffRoot> files;
    @NotNull public final RemoteConnection connection;

    public RemoteData(@NotNull final Project project, @NotNull final WebServerConfig server, @NotNull final List<DiffRoot> files,
                      @NotNull final RemoteConnection connection) {
      this.project = project;
      this.server = server;
      this.files = files;
      this.connection = connection;
    }
  }
}
