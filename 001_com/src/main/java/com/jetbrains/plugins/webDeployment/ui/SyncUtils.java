/*
 * Decides whether an item in a directory diff between local files and a deployment server is
 * excluded. initializeExcludedFromProjectFiles must run first. It collects the project's module
 * exclude roots that overlap any diff root and stores them in the diff settings' custom map. The
 * two public checks then combine name exclusion, the publish config's local and remote path
 * exclusions and those stored project exclusions. They apply these to an item and to the path it
 * maps to on the other side.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SyncUtils {
  /**
   * Key of the stored path list in DirDiffSettings.customSettings.
   */
  @NonNls private static final String EXCLUDED_FROM_PROJECT_PATHS_KEY = "excludedFromProjectPaths";

  private SyncUtils() {
  }

  public static void initializeExcludedFromProjectFiles(DirDiffSettings settings,
                                                        List<DiffRoot> roots,
                                                        final WebServerConfig config,
                                                        final Project project) {
    final List<String> result = collectExcludedChildFiles(roots, config, project);
    settings.customSettings.put(EXCLUDED_FROM_PROJECT_PATHS_KEY, result);
  }

  @NotNull
  private static List<String> getExcludedFromProjectPaths(DirDiffSettings settings) {
    // Unchecked cast; initializeExcludedFromProjectFiles puts a List<String> under this key.
    List<String> paths = (List<String>)settings.customSettings.get(EXCLUDED_FROM_PROJECT_PATHS_KEY);
    if (paths == null) {
      // Thrown when initializeExcludedFromProjectFiles has not been called for these settings.
      throw new IllegalStateException();
    }
    return paths;
  }

  private static List<String> collectExcludedChildFiles(List<DiffRoot> roots, final WebServerConfig serverConfig, final Project project) {
    final List<String> excludedChildFiles = new ArrayList<String>();

    final ModuleManager moduleManager = ModuleManager.getInstance(project);
    final Module[] modules = moduleManager.getModules();
    // Gathers the exclude roots of every module in the project, as paths.
    for (Module module : modules) {
      final ModuleRootManager manager = ModuleRootManager.getInstance(module);
      final VirtualFile[] excludeRoots = manager.getExcludeRoots();
      for (VirtualFile file : excludeRoots) {
        excludedChildFiles.add(file.getPath());
      }
    }

    for (Iterator<String> it = excludedChildFiles.iterator(); it.hasNext();) {
      final String excludedString = it.next();
      boolean found = false;
      for (DiffRoot root : roots) {
        // A root without a local side uses the local path its remote name maps to.
        final String localPath = root.getLocal() == null ? root.getMapping()
          .mapToLocalPath(root.getRemote().getName(), serverConfig) : root.getLocal().getPath();
        // Kept when either path contains the other, equal paths included since strict is false;
        // for example, root /p/web keeps /p/web/cache and /p but drops /p/docs.
        if (FileUtil.isAncestor(localPath, excludedString, false) || FileUtil.isAncestor(excludedString, localPath, false)) {
          found = true;
          break;
        }
      }
      // With an empty roots list nothing is ever found, so every collected path is removed.
      if (!found) {
        it.remove();
      }
    }
    return excludedChildFiles;
  }

  public static boolean isLocalPathExcludedFromProject(final String localPath, DirDiffSettings settings) {
    return isLocalPathExcludedFromProject(localPath, getExcludedFromProjectPaths(settings));
  }

  private static boolean isLocalPathExcludedFromProject(final String localPath, List<String> excludedFromProjectFiles) {
    for (String file : excludedFromProjectFiles) {
      // Non-strict ancestry: the excluded directory itself counts as excluded, as does every path
      // under it.
      if (FileUtil.isAncestor(file, localPath, false)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isExcludedRemoteOrCorresponding(final FileObject remoteItem,
                                                        final DeploymentPathMapping mapping,
                                                        final WebServerConfig server,
                                                        final PublishConfig config,
                                                        final DirDiffSettings diffSettings) {
    // Name exclusion is tested on the server's presentable path and skips all further checks when
    // it matches.
    if (config.isExcludedByName(server.getPresentablePath(remoteItem))) return true;
    boolean excluded = PublishConfig.isRemotePathExcluded(remoteItem.getName(), server, config);
    // The mapping to a local path and the local-side checks run only when the remote path itself
    // is not excluded.
    if (! excluded) {
      final String localPath = mapping.mapToLocalPath(remoteItem, server);
      excluded = PublishConfig.isLocalPathExcluded(localPath, server, config);

      excluded |= SyncUtils.isLocalPathExcludedFromProject(localPath, diffSettings);
    }
    return excluded;
  }

  public static boolean isExcludedLocalOrCorresponding(final String localItemPath,
                                                       final DeploymentPathMapping mapping,
                                                       final WebServerConfig server,
                                                       final PublishConfig config, DirDiffSettings diffSettings) {
    // Local checks come first; the remote mapping is computed only when no local rule matches.
    if (config.isExcludedByName(localItemPath)) return true;
    boolean excluded = PublishConfig.isLocalPathExcluded(localItemPath, server, config);
    excluded |= isLocalPathExcludedFromProject(localItemPath, diffSettings);
    if (! excluded) {
      WebServerConfig.RemotePath remotePath = mapping.mapToDeployPath(localItemPath, server);
      excluded = PublishConfig.isRemotePathExcluded(remotePath, server, config);
    }
    return excluded;
  }


}
