/*
 * Defines the kinds of folder-marking actions that can be applied to a project built from local
 * files or from files on a deployment server. Each action carries a lookup key, recursion flag,
 * icon, title, description and keystroke. The Local variants receive local files; the Remote
 * variants receive server paths and first translate them into local file URLs through the publish
 * config's path mappings. An action pulls its own paths out of a MultiMap by its key. It then
 * either edits the first module's root model and commits it in a write action, or writes the URLs
 * to a file in the base directory.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ActionTypeDescription {
  public final boolean isRecursive;
  /**
   * Key under which this action's paths are grouped in the MultiMap handed to apply; each constant
   * uses its own key, such as "localExcludedRoots".
   */
  public final String key;
  public final Icon closedIcon;
  public final String title;
  public final String description;
  /**
   * A KeyEvent virtual key code, such as VK_E for the exclusion actions and VK_R for resource
   * roots.
   */
  public final int keystroke;

  public ActionTypeDescription(@NonNls @NotNull final String key,
                               final boolean isRecursive,
                               @NotNull final Icon closedIcon,
                               @NotNull final String title,
                               @NotNull final String description,
                               final int keystroke) {
    this.isRecursive = isRecursive;
    this.key = key;
    this.closedIcon = closedIcon;
    this.title = title;
    this.description = description;
    this.keystroke = keystroke;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // LOCAL CONFIGURATION TYPES
  ///////////////////////////////////////////////////////////////////////////////////////////////

  public static abstract class Local extends ActionTypeDescription {
    public Local(@NonNls @NotNull final String key,
                 final boolean isRecursive,
                 @NotNull final Icon closedIcon,
                 @NotNull final String title,
                 @NotNull final String description,
                 final int keystroke) {
      super(key, isRecursive, closedIcon, title, description, keystroke);
    }

    protected void apply(final MultiMap<String, VirtualFile> localActionPaths,
                         final VirtualFile baseDir,
                         @Nullable final Project project) {
      // Hands the subclass only the paths registered under this action's key; the exclude and test
      // variants return at once when that collection is empty.
      apply(localActionPaths.get(key), baseDir, project);
    }

    protected abstract void apply(final Collection<VirtualFile> paths, final VirtualFile baseDir, @Nullable final Project project);
  }

  /**
   * Marks each local path as excluded in every content entry of the project's first module that
   * contains it, then commits the model.
   */
  static final Local LOCAL_EXCLUDE_FOLDERS_ACTION_DESCRIPTION = new Local("localExcludedRoots",
                                                                           true,
                                                                           AllIcons.Modules.ExcludeRoot,
                                                                           WDBundle.message("excluded.action.title"),
                                                                           WDBundle.message("excluded.from.index.action.description"),
                                                                           KeyEvent.VK_E) {
    @Override
    protected void apply(final Collection<VirtualFile> paths, final VirtualFile baseDir, final Project project) {
      // Returns with the model untouched when there are no paths, no modules or no content
      // entries; only the first module is ever edited.
      if (paths.isEmpty()) return;

      final ModuleManager moduleManager = ModuleManager.getInstance(project);
      final Module[] modules = moduleManager.getModules();
      if (modules.length == 0) return;

      // Changes go into a modifiable copy of the root model and take effect only when it is
      // committed below.
      final ModifiableRootModel modifiableRootModel = ModuleRootManager.getInstance(modules[0]).getModifiableModel();
      final ContentEntry[] contentEntries = modifiableRootModel.getContentEntries();
      if (contentEntries.length == 0) {
        return;
      }

      for (final VirtualFile path : paths) {
        addUrlToExcluded(path.getUrl(), contentEntries);
      }

      // Committing changes project structure, so it has to run inside a write action.
      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        @Override
        public void run() {
          modifiableRootModel.commit();
        }
      });
    }
  };

  private static void addUrlToExcluded(final String url, ContentEntry[] contentEntries) {
    final String path = VfsUtilCore.urlToPath(url);
    for (ContentEntry contentEntry : contentEntries) {
        String rootPath = VfsUtilCore.urlToPath(contentEntry.getUrl());
        if (FileUtil.isAncestor(rootPath, path, false)) {
            contentEntry.addExcludeFolder(url);
        }
    }
  }

  /**
   * Maps a file to its URL so that local resource roots can be written out as URL strings.
   */
  private static final Function<VirtualFile, String> PATH_FUNCTION = new Function<VirtualFile, String>() {
    public String fun(final VirtualFile file1) {
      return file1.getUrl();
    }
  };

  /**
   * Resource roots are not added to the module; their URLs are written, one per line, to a file
   * named idea_temp_LocalResourceRootsList in the base directory.
   */
  static final Local LOCAL_RESOURCE_ROOTS_ACTION_DESCRIPTION = new Local("localResourceRoots",
                                                                          false,
                                                                          AllIcons.Modules.SourceRoot,
                                                                          WDBundle.message("resource.root.action.title"),
                                                                          WDBundle.message("resource.root.action.description"),
                                                                          KeyEvent.VK_R) {
    @Override
    protected void apply(final Collection<VirtualFile> paths, final VirtualFile baseDir, @Nullable final Project project) {
      writePathsToFile(ContainerUtil.map2List(paths, PATH_FUNCTION), baseDir, "idea_temp_LocalResourceRootsList");
    }
  };

  /**
   * Adds each path as a test source folder on the first module's first content entry, whether or
   * not that entry's root contains the path.
   */
  static final Local LOCAL_TEST_ROOTS_ACTION_DESCRIPTION = new Local("localTestSources",
                                                                     false,
                                                                     AllIcons.Modules.TestRoot,
                                                                     WDBundle.message("test.sources.action.title"),
                                                                     WDBundle.message("test.sources.action.description"),
                                                                     KeyEvent.VK_T) {
    @Override
    protected void apply(final Collection<VirtualFile> paths, final VirtualFile baseDir, @Nullable final Project project) {
      if (paths.isEmpty()) return;

      final ModuleManager moduleManager = ModuleManager.getInstance(project);
      final Module[] modules = moduleManager.getModules();
      if (modules.length == 0) return;

      final ModifiableRootModel modifiableRootModel = ModuleRootManager.getInstance(modules[0]).getModifiableModel();
      final ContentEntry[] contentEntries = modifiableRootModel.getContentEntries();
      if (contentEntries.length == 0) return;

      for (final VirtualFile path : paths) {
        // The second argument true registers the folder as a test source rather than a production
        // source.
        contentEntries[0].addSourceFolder(path, true);
      }

      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        @Override
        public void run() {
          modifiableRootModel.commit();
        }
      });
    }
  };

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // REMOTE CONFIGURATION TYPES
  ///////////////////////////////////////////////////////////////////////////////////////////////

  public static abstract class Remote extends ActionTypeDescription {
    public Remote(@NonNls @NotNull final String key,
                 final boolean isRecursive,
                 @NotNull final Icon closedIcon,
                 @NotNull final String title,
                 @NotNull final String description,
                 final int keystroke) {
      super(key, isRecursive, closedIcon, title, description, keystroke);
    }

    /**
     * Same dispatch as the local variant, but the server and publish config are passed through
     * because remote paths must be mapped to local files first.
     */
    protected void apply(final MultiMap<String,WebServerConfig.RemotePath> localActionPaths,
                         final VirtualFile baseDir,
                         @Nullable final Project project,
                         final WebServerConfig server,
                         final PublishConfig config) {
      apply(localActionPaths.get(key), baseDir, project, server, config);
    }

    protected abstract void apply(final Collection<WebServerConfig.RemotePath> paths,
                                  final VirtualFile baseDir,
                                  @Nullable final Project project,
                                  final WebServerConfig server,
                                  final PublishConfig config);
  }

  /**
   * Receives errors from failed file writes and failed path mappings, and warnings about missing
   * local files.
   */
  final static private Logger LOG = Logger.getInstance(ActionTypeDescription.class.getName());



  /**
   * Maps remote paths to local URLs, creating any missing folders, then excludes them the same way
   * the local exclude action does.
   */
  public final static Remote REMOTE_EXCLUDE_FOLDERS_ACTION_DESCRIPTION = new Remote("remoteExcludedRoots",
                                                                             true,
                                                                             AllIcons.Modules.ExcludeRoot,
                                                                             WDBundle.message("excluded.from.index.action.text"),
                                                                             WDBundle.message(
                                                                         "excluded.from.index.action.description"),
                                                                             KeyEvent.VK_E) {
    @Override
    protected void apply(final Collection<WebServerConfig.RemotePath> paths,
                     final VirtualFile baseDir,
                     final Project project,
                     final WebServerConfig server,
                     final PublishConfig config) {
      if (paths.isEmpty()) return;

      final ModuleManager moduleManager = ModuleManager.getInstance(project);
      final Module[] modules = moduleManager.getModules();
      if (modules.length == 0) return;

      final ModifiableRootModel modifiableRootModel = ModuleRootManager.getInstance(modules[0]).getModifiableModel();
      final ContentEntry[] contentEntries = modifiableRootModel.getContentEntries();
      if (contentEntries.length == 0) return;

      // Mapping runs only after the module and content entry checks pass, so missing folders are
      // created only when there is a model to edit.
      final Collection<String> sourceRoots = mapToLocalUrls(paths, server, config, true);

      for (final String contentEntryUrl : sourceRoots) {
        addUrlToExcluded(contentEntryUrl, contentEntries);
      }

      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        @Override
        public void run() {
          modifiableRootModel.commit();
        }
      });
    }
  };

  /**
   * Writes the strings into a new child file of baseDir, separated by "\n" with no trailing
   * newline, so [a, b] becomes "a\nb". No file is created for an empty collection.
   */
  private static void writePathsToFile(final Collection<String> paths, final VirtualFile baseDir, @NonNls final String fileName) {
    if (!paths.isEmpty()) {
      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        @Override
        public void run() {
          OutputStreamWriter writer = null;
          try {
            // File creation and writing both happen inside the write action, because creating a
            // child and writing to it modifies the virtual file system.
            final VirtualFile createdFile = baseDir.createChildData(this, fileName);
            writer = new OutputStreamWriter(createdFile.getOutputStream(this), createdFile.getCharset());
            // The flag turns true after the first entry is written, so a newline goes before every
            // entry except the first.
            boolean first = false;
            for (String sourceRoot : paths) {
              if (first) writer.write("\n");
              writer.write(sourceRoot);
              first = true;
            }
          } catch (IOException e) {
            // An IOException is logged as an error; the finally block still closes the writer, and
            // any failure while closing is ignored.
            LOG.error(e);
          } finally {
            if (writer != null) {
              try {
                writer.close();
              } catch (IOException ignore) {}
            }
          }
        }
      });
    }
  }


  /**
   * Returns URLs of the local files that the given remote paths are mapped to
   */
  private static Collection<String> mapToLocalUrls(Collection<WebServerConfig.RemotePath> paths,
                                                   final WebServerConfig server,
                                                   final PublishConfig config,
                                                   final boolean createMissingItemsAsFolders) {
    // Results keep the order of the input paths, but unmapped paths, and missing files that are
    // not created, are dropped, so the list may be shorter than the input.
    final Collection<String> urls = new ArrayList<String>();

    // Access types that are not protocol-based are treated as mounted, so each remote path is
    // joined onto the mounted folder, using the platform separator, before mappings are matched.
    final boolean isMounted = !server.getFileTransferConfig().getAccessType().isProtocolBased();

    final String mountedFolder = server.getFileTransferConfig().getMountedFolder();
    for (WebServerConfig.RemotePath path : paths) {
      if (isMounted) {
        path = new WebServerConfig.RemotePath(DeploymentPathUtils.join(mountedFolder, path.path, File.separatorChar));
      }
      DeploymentPathMapping result = null;
      // Among mappings with a valid local path whose deploy path is a parent of this path, the
      // most specific one wins. With deploy paths "/" and "/www" and a path under "/www", "/" is
      // taken first and then replaced, because it is a parent of "/www". If "/www" comes first it
      // stays, since it is not a parent of "/". Case sensitivity follows the server setting.
      for (DeploymentPathMapping mapping : config.getPathMappings(server.getId())) {
        if (mapping.isLocalPathValid() && mapping.isParentForDeployPath(path, false, server)) {
          if (null == result || result.isParentByDeployPath(mapping, server.isCaseSensitive())) {
            result = mapping;
          }
        }
      }
      if (result == null) {
        // A path that no mapping covers is logged as an error and skipped rather than aborting the
        // remaining paths.
        LOG.error("Failed to find mapping for path ''" + path.path + "''");
        continue;
      }
      final String localPath = result.mapToLocalPath(path, server);
      VirtualFile file = LocalFileSystem.getInstance().findFileByPath(localPath);
      // When no local file exists, the path is skipped unless createMissingItemsAsFolders is set;
      // in that case a directory is created at the mapped path inside a write action.
      if (file == null) {
        LOG.warn("Failed to find file for relative project path ''" + localPath + "''");
        if (!createMissingItemsAsFolders) continue;

        final Ref<VirtualFile> fileRef = new Ref<VirtualFile>();
        ApplicationManager.getApplication().runWriteAction(new Runnable() {
          @Override
          public void run() {
            try {
              fileRef.set(VfsUtil.createDirectoryIfMissing(localPath));
            } catch (IOException e) {
              LOG.error("Failed to create directory ''" + localPath + "''.");
            }
          }
        });

        // The Ref stays empty when directory creation threw, and that path is then left out of the
        // result.
        if (fileRef.isNull()) continue;
        file = fileRef.get();
      }
      urls.add(file.getUrl());
    }
    return urls;
  }

  /**
   * Maps the remote paths to local URLs, creating missing folders, and writes them to
   * idea_temp_RemoteResourceRootsList in the base directory. Nothing is written if no path could
   * be mapped.
   */
  public static final Remote REMOTE_RESOURCE_ROOTS_ACTION_DESCRIPTION = new Remote("remoteResourceRoots",
                                                                             false,
                                                                             AllIcons.Modules.SourceRoot,
                                                                             WDBundle.message("resource.root.action.title"),
                                                                             WDBundle.message("resource.root.action.description"),
                                                                             KeyEvent.VK_R) {
    @Override
    protected void apply(Collection<WebServerConfig.RemotePath> paths,
                         VirtualFile baseDir,
                         @Nullable Project project,
                         WebServerConfig server,
                         PublishConfig config) {
      final Collection<String> sourceRoots = mapToLocalUrls(paths, server, config, true);
      writePathsToFile(sourceRoots, baseDir, "idea_temp_RemoteResourceRootsList");
    }
  };

}
