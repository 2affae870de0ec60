/*
 * Runs the same sync comparison against a server the user picks instead of the default one. update
 * shows or enables the action only when UploadFilesAction.getExtraServers reports candidates. The
 * project-view handler asks for a server, maps the selected files exactly as the parent's
 * project-view path does, and queues the parent's task for the chosen server.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.containers.DistinctRootsCollection;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.LocalMappingDiffRoot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SyncLocalVsRemoteWithAction extends SyncLocalVsRemoteAction {
  public void update(AnActionEvent e) {
    Collection<WebServerConfig> servers =
      UploadFilesAction.getExtraServers(e, false, true);

    // In popup menus the action is hidden when there are no candidate servers; elsewhere it stays
    // visible but disabled.
    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      e.getPresentation().setVisible(!servers.isEmpty());
    }
    else {
      e.getPresentation().setEnabled(!servers.isEmpty());
    }
  }

  protected void actionPerformedOnProjectView(AnActionEvent event) {
    final Collection<WebServerConfig> servers = UploadFilesAction.getExtraServers(event, false, true);

    if (servers.isEmpty()) {
      return;
    }

    final VirtualFile [] files = PublishActionUtil.getVirtualFiles(event);

    if (files == null ||files.length == 0) {
      return;
    }

    final Project project = getValidProject(event.getDataContext());

    if (project == null) {
      return;
    }

    final PublishConfig publishConfig = PublishConfig.getInstance(project);

    // The server choice completes asynchronously, so all further work runs in doWhenDone and only
    // after a server has been chosen.
    PublishActionUtil.chooseServer(publishConfig, servers,
                                  event.getDataContext(),
                                  WDBundle.message("choose.server.to.sync.with")).
                                  doWhenDone(new Consumer<WebServerConfig>() {
        public void consume(final WebServerConfig server) {
          DistinctRootsCollection<VirtualFile> distinctFiles =
              new VfsUtilCore.DistinctVFilesRootsCollection(files);

          List<LocalMappingDiffRoot> filesMap =
          new ArrayList<LocalMappingDiffRoot>(files.length);

          // Same filtering as the parent: roots collapse to distinct ancestors, and files without
          // a non-empty deploy path are dropped. If none remain, nothing is queued and no message
          // is shown.
          for(VirtualFile file : distinctFiles) {
            DeploymentPathMapping mapping =
              publishConfig.getNearestMappingForLocal(file.getPath(), false,
                                                       true, false, server, true).getFirst();

            if (mapping != null && !StringUtil.isEmpty(mapping.getDeployPath())) {
              filesMap.add(LocalMappingDiffRoot.create(file, mapping));
            }
          }

          if (filesMap.isEmpty()) {
            return;
          }

          final LocalData localData =
            new LocalData(project, server, filesMap);

          // The parent's LocalData task resolves remote items and runs execute once it is queued.
          createTask(localData).queue();
        }
      });
  }
}
