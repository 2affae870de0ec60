/*
 * Builds a recursive local-versus-remote directory comparison against a deployment server, started
 * either from project files or from nodes in the remote host browser. Each entry point collapses
 * the selection to distinct roots, keeps only roots that have a deployment mapping for the server,
 * and wraps them in LocalData or RemoteData. createTask turns that data into a SyncTask, whose
 * getFullData turns each root into a DiffRoot holding both sides. SyncTask.execute saves edited
 * documents under the roots, builds composite diff elements over a cloned connection, and opens
 * the IDE directory diff window later on the UI thread. When that window closes, the clone is
 * released and the view options are written back to PublishConfig.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.icons.AllIcons;
import com.intellij.ide.diff.DiffElement;
import com.intellij.ide.diff.DirDiffModel;
import com.intellij.ide.diff.DirDiffModelHolder;
import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diff.DirDiffManager;
import com.intellij.openapi.diff.impl.dir.DirDiffTableModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.util.containers.DistinctRootsCollection;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DistinctRootsCollections;
import com.jetbrains.plugins.webDeployment.ExecutionContextBase;
import com.jetbrains.plugins.webDeployment.LocalVsRemoteTaskBase;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.CompositeDiffElement;
import com.jetbrains.plugins.webDeployment.ui.DiffRoot;
import com.jetbrains.plugins.webDeployment.ui.LocalMappingDiffRoot;
import com.jetbrains.plugins.webDeployment.ui.SyncLoadComponent;
import com.jetbrains.plugins.webDeployment.ui.SyncUtils;
import com.jetbrains.plugins.webDeployment.ui.Util;
import com.jetbrains.plugins.webDeployment.ui.WebServerToolWindowFactory;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sync against the project's default server; the subclass SyncLocalVsRemoteWithAction reuses the
 * task-building part for a server the user picks.
 */
public class SyncLocalVsRemoteAction extends LocalVsRemoteActionBase {
  private static final Logger LOG =
    Logger.getInstance(SyncLocalVsRemoteAction.class.getName());

  /**
   * Both constants are keys into DirDiffSettings.customSettings, filled in by SyncTask.execute for
   * whatever reads them from the diff window.
   */
  @NonNls public static final String DIFF_TITLE = "recursive compare window title";
  @NonNls public static final String SYNC_LOAD_COMPONENT = "syncLoadComponent";

  public SyncLocalVsRemoteAction() {
    super(WDBundle.message("sync.with.local.version"));
  }

  /**
   * Returns null, which leaves the action with nothing to run, when any check fails: no valid
   * project, no default server, a server that needs no transfer, a transfer config whose
   * validateFast reports a problem, an empty selection, or no selected root with a usable mapping.
   */
  protected LocalData getDataIfEnabledOnProjectView(final AnActionEvent e) {
    final DataContext dataContext = e.getDataContext();

    Project project = getValidProject(dataContext);

    if (project == null) {
      return null;
    }

    PublishConfig publishConfig = PublishConfig.getInstance(project);

    final WebServerConfig server = publishConfig.findDefaultServer();

    if (server == null || !server.needsTransfer() || (server.getFileTransferConfig().validateFast() != null)) {
      return null;
    }

    VirtualFile [] files = PublishActionUtil.getVirtualFiles(e);

    if (files == null ||files.length == 0) {
      return null;
    }

    DistinctRootsCollection<VirtualFile> distinctFiles =
      new VfsUtilCore.DistinctVFilesRootsCollection(files);

    final List<LocalMappingDiffRoot> filesMap =
      new ArrayList<LocalMappingDiffRoot>(files.length);

    for(VirtualFile file : distinctFiles) {
      // Only the mapping half of the returned pair is used here.
      DeploymentPathMapping mapping =
        publishConfig.getNearestMappingForLocal(file.getPath(), false,
                                                 true, false, server, true).getFirst();

      // A mapping with an empty deploy path gives no remote location, so that file is dropped
      // rather than compared.
      if (mapping != null && !StringUtil.isEmpty(mapping.getDeployPath())) {
        filesMap.add(LocalMappingDiffRoot.create(file, mapping));
      }
    }

    if (filesMap.isEmpty()) {
      return null;
    }

    return new LocalData(project, server, filesMap);
  }

  /**
   * Same gathering as the project view, but it starts from remote nodes and maps each one back to
   * a local path. The local file may not exist, so a DiffRoot can carry a null local side; execute
   * and getTimestampAccuracy both check getLocal() for null.
   */
  protected RemoteData getRemoteDataIfEnabledOnRemoteHostView(final AnActionEvent event) {
    DataContext dataContext = event.getDataContext();

    Project project = getValidProject(dataContext);
    if (project == null) {
      return null;
    }

    WebServerConfig server =
      WebDeploymentDataKeys.SERVER_CONFIG.getData(event.getDataContext());

    if (server == null) {
      return null;
    }


    ServerTreeNode [] serverNodes =
      WebDeploymentDataKeys.SERVER_NODES.getData(dataContext);

    if (serverNodes == null || serverNodes.length == 0) {
        return null;
    }

    // The server's case sensitivity decides whether two remote paths that differ only in case
    // count as one root.
    DistinctRootsCollection<ServerTreeNode> distinctServerNodes =
      new DistinctRootsCollections.ServerTreeNodes(serverNodes, server.isCaseSensitive());


    PublishConfig config = PublishConfig.getInstance(project);

    List<DiffRoot> files =
      new ArrayList<DiffRoot>(serverNodes.length);

    for(ServerTreeNode node : distinctServerNodes) {
      FileObject fileObject = node.getFileObject();

      // A node with no backing file object has no remote item to compare, so it is skipped.
      if (fileObject == null) {
        continue;
      }

      DeploymentPathMapping mapping =
        config.getNearestMappingDeploy2Local(fileObject, false, server, true).getFirst();

      if (mapping != null) {
        String localPath = mapping.mapToLocalPath(fileObject.getName(), server);
        final VirtualFile vFile =
          LocalFileSystem.getInstance().findFileByPath(localPath);

        files.add(DiffRoot.create(vFile, fileObject, mapping));
      }
    }

    if (files.isEmpty()) {
      return null;
    }

    // The connection is expected to come with the same remote host view context that supplied the
    // server and nodes.
    RemoteConnection connection =
      WebDeploymentDataKeys.REMOTE_CONNECTION.getData(event.getDataContext());

    LOG.assertTrue(connection != null);
    return new RemoteData(project, server, files, connection);
  }

  /**
   * The roots are copied into a new list for the task. The remote side of each root is resolved
   * only when the task runs, through the execution context.
   */
  protected LocalVsRemoteTaskBase createTask(final LocalData data) {
    return new SyncTask<LocalMappingDiffRoot>(data.project, data.server,
                                                    WDBundle.message("sync.with.server.version"),
                                                    ToolWindowId.PROJECT_VIEW, new ArrayList<LocalMappingDiffRoot>(data.myDiffRoots)) {
      protected DiffRoot getFullData(final ExecutionContextBase context,
                                            final LocalMappingDiffRoot pair)
        throws FileSystemException {

        FileObject remote = LocalVsRemoteActionBase.getRemoteItem(context, pair.getMapping(), pair.getLocal(), data.server);
        return DiffRoot.create(pair.getLocal(), remote, pair.getMapping());
      }
    };
  }

  /**
   * Roots from the remote view already hold their remote object, so getFullData passes each one
   * through unchanged.
   */
  @Nullable protected LocalVsRemoteTaskBase createTask(final RemoteData data) {
    return
      new SyncTask<DiffRoot>(data.project, data.server,
                                   WDBundle.message("sync.with.server.version"),
                                   WebServerToolWindowFactory.SERVER_BROWSER_TOOLWINDOW, new ArrayList<DiffRoot>(data.files)) {
        protected DiffRoot getFullData(final ExecutionContextBase context,
                                              final DiffRoot pair)
          throws FileSystemException {
          return pair;
        }
      };
  }

  protected String getProjectViewTitle(@NotNull final WebServerConfig serverConfig) {
    return WDBundle.message("sync.with.server.0.version", serverConfig.getName());
  }

  /**
   * DiffRoot satisfies the LocalMappingDiffRoot bound, so both entry points share this task class
   * and differ only in getFullData.
   */
  private static abstract class SyncTask<T extends LocalMappingDiffRoot> extends LocalVsRemoteTaskBase<T> {
    protected SyncTask(@NotNull final Project project, final WebServerConfig server,
                       final String title,
                       final String toolWindowId,
                       final List<T> localFiles) {
        super(project, title, server, toolWindowId, localFiles);
    }

    /**
     * Returns false only when the diff elements cannot be built. Otherwise it returns true at
     * once, because the window itself is opened later on the UI thread.
     */
    protected boolean execute(List<DiffRoot> roots, ExecutionContextBase context,
                              RemoteConnection remoteConnection) {
      final FileDocumentManager mgr = FileDocumentManager.getInstance();
      final List<Document> docsToSave = new ArrayList<Document>();

      // Edited but unsaved documents under any root are saved first, so the local side of the
      // comparison sees what is in the editor. With strict set to false, isAncestor also matches a
      // root that is itself the file.
      for (Document document : mgr.getUnsavedDocuments()) {
        VirtualFile file = mgr.getFile(document);

        if (file == null || !file.isValid()) {
          continue;
        }

        for (DiffRoot root : roots) {
          if ((root.getLocal() != null) && VfsUtilCore.isAncestor(root.getLocal(),
                                                              file, false)) {
            docsToSave.add(document);
            break;
          }
        }
      }

      if (!docsToSave.isEmpty()) {
        // invokeAndWait blocks until every save has finished on the event thread, so the local
        // diff elements below are built from the saved content.
        ApplicationManager.getApplication().invokeAndWait(new Runnable() {
          public void run() {
            for(Document document : docsToSave) {
              mgr.saveDocument(document);
            }
          }
        }, ModalityState.defaultModalityState());
      }

      // The diff window owns this clone. It is released in the failure branch below or in
      // onWindowClose.
      final RemoteConnection connectionForDiff = remoteConnection.clone();

      final PublishConfig config = PublishConfig.getInstance(getProject());

      WebServerConfig serverConfig = context.getServer();

      final DirDiffSettings settings = new DirDiffSettings();

      // Exclusions go into the settings before the diff elements are created, because both element
      // factories receive these settings.
      SyncUtils.initializeExcludedFromProjectFiles(settings, roots, serverConfig,
                                                   myProject);
      final DiffElement remoteDiffElement;
      final DiffElement localDiffElement;

      try {
        remoteDiffElement =
          CompositeDiffElement.createRootRemoteDiffElement(roots, serverConfig,
                                                           settings, getProject(),
                                                           connectionForDiff);

        localDiffElement =
          CompositeDiffElement.createRootLocalDiffElement(roots, config, serverConfig,
                                                          settings, getProject());
      }
      catch (FileSystemException e) {
        // The clone is released here because no window will be opened to release it later.
        connectionForDiff.release();

        LOG.warn(e);

        Util.showBalloonError(myProject, myToolWindowId, PublishUtils.getMessage(e, false));
        return false;
      }

      ApplicationManager.getApplication().invokeLater(new Runnable() {
        public void run() {
          final DirDiffManager diffManager = DirDiffManager.getInstance(myProject);

          if (diffManager.canShow(localDiffElement, remoteDiffElement)) {
            // The toggle's initial state is the inverse of the stored "show excluded" flag, so
            // true means excluded files start hidden.
            final ToggleExcludedPathsAction toggleExcludedPathsAction =

              new ToggleExcludedPathsAction(!config.isShowExcludedInSync());

            settings.addExtraAction(toggleExcludedPathsAction);

            // Timestamps are compared with the combined accuracy of the local and remote file
            // systems (see getTimestampAccuracy).
            settings.compareTimestampAccuracy = getTimestampAccuracy(roots);

            if (LOG.isDebugEnabled()) {
              LOG.debug("Compare timestamp accuracy is " + settings.compareTimestampAccuracy);
            }

            settings.compareMode =
              config.getCompareModeInSync();

            settings.showDifferent = config.isShowDifferentInSync();

            settings.showEqual = config.isShowEqualInSync();

            settings.showNewOnSource =
              config.isShowNewOnSourceInSync();

            settings.showNewOnTarget =
              config.isShowNewOnTargetInSync();

            // Picks the newer side as the source. With timestamps 1000 and 2000 it returns second.
            // When either timestamp is negative or the two are equal, it returns null.
            settings.customSourceChooser = new DirDiffSettings.CustomSourceChooser() {
              public DiffElement chooseSource(@NotNull final DiffElement first, @NotNull final DiffElement second) {
                long firstTimestamp = first.getTimeStamp();
                long secondTimestamp = second.getTimeStamp();

                if ((firstTimestamp >= 0) && (secondTimestamp >= 0) &&
                    (firstTimestamp != secondTimestamp)) {
                  return firstTimestamp > secondTimestamp ? first : second;
                }
                return null;
              }
            };

            settings.customSettings.put(SYNC_LOAD_COMPONENT,
                                        new SyncLoadComponent(myProject,
                                                              config, serverConfig));


            settings.customSettings.put(DIFF_TITLE,
                                        WDBundle
                                          .message("diff.between.0.and.1",
                                                   localDiffElement.getPresentablePath(),
                                                   remoteDiffElement.getPresentablePath()));

            // Only TIMESTAMP mode gets a custom label; every other mode gets null.
            settings.customSettings.put("Compare mode name provider",
                                        new DirDiffSettings.CompareModeNameProvider() {
                                          @Nullable
                                          public String getName(DirDiffSettings.CompareMode mode) {
                                            if (mode == DirDiffSettings.CompareMode.TIMESTAMP) {
                                              return WDBundle
                                                .message("sync.mode.name.size.and.timestamp");
                                            }
                                            return null;
                                          }
                                        });

            // Persists the user's view choices for the next sync. The stored "show excluded" flag
            // is the inverse of the toggle's hide state.
            final Runnable onWindowClose = new Runnable() {
              public void run() {
                connectionForDiff.release();

                DirDiffSettings.CompareMode mode =
                  settings.compareMode;

                config.setCompareModeInSync(mode);

                config.setShowDifferentInSync(settings.showDifferent);
                config.setShowEqualInSync(settings.showEqual);
                config.setShowNewOnSourceInSync(settings.showNewOnSource);
                config.setShowNewOnTargetInSync(settings.showNewOnTarget);
                config.setShowExcludedInSync(!toggleExcludedPathsAction.isSelected());
              }
            };

            diffManager.showDiff(localDiffElement,remoteDiffElement,
                                                        settings, onWindowClose);
          }
        }
      });

      return true;
    }

    /**
     * Adds the last-modified accuracy of the first local file system found to that of the first
     * remote one found, then stops. If local reports 1 and remote 1000, the result is 1001. With
     * no resolvable sides the result is 0, and with only one side it is that side's value.
     */
    private static double getTimestampAccuracy(List<DiffRoot> files) {
      double result = 0;

      FileObject local = null;
      FileObject remote = null;

      for (DiffRoot file : files) {
        // The assignment inside the condition runs only until a local file object is found, so
        // later roots add nothing more for the local side.
        if ((local == null) && (file.getLocal() != null) &&
            ((local = DeploymentPathUtils.getLocalFile(file.getLocal().getPath())) != null)) {
          result += local.getFileSystem().getLastModTimeAccuracy();
        }

        if ((remote == null) && ((remote = file.getRemote()) != null)) {
          result += remote.getFileSystem().getLastModTimeAccuracy();
        }

        if ((local != null) && (remote != null)) {
          return result;
        }
      }
      return result;
    }
  }

  /**
   * The hide-excluded state lives in the model's customSettings under HIDE_EXCLUDED_FILES rather
   * than in a field. setModel must therefore run before isSelected or setSelected, which both
   * dereference myModel.
   */
  private static class ToggleExcludedPathsAction extends ToggleAction implements DirDiffModelHolder {
    @NonNls private static final String HIDE_EXCLUDED_FILES = "hide excluded files";
    private DirDiffModel myModel;
    private Boolean myInitialSelected;

    private ToggleExcludedPathsAction(Boolean initialSelected) {
      super(WDBundle.message("hide.excluded.files"),
            WDBundle.message("remove.excluded.files.from.comparison"),
            AllIcons.General.Filter);

      myInitialSelected = initialSelected;
    }

    /**
     * Seeds the settings map with the initial state, treating null as hidden, so that
     * isExcludedFileHidden finds a value.
     */
    public void setModel(final DirDiffModel model) {
      myModel = model;

      myModel.getSettings().customSettings.put(HIDE_EXCLUDED_FILES,
                                               myInitialSelected == null ? true : myInitialSelected);
    }

    /**
     * The toggle is disabled while a table model is still reloading.
     */
    public void update(final AnActionEvent e) {
      super.update(e);

      if (myModel instanceof DirDiffTableModel) {
        e.getPresentation().setEnabled(!((DirDiffTableModel)myModel).isUpdating());
      }
    }

    public boolean isSelected(final AnActionEvent e) {
      return isSelected();
    }

    /**
     * Stores the new state, then reloads the model so the visible rows are filtered again.
     */
    public void setSelected(final AnActionEvent e, final boolean state) {
      myModel.getSettings().customSettings.put(HIDE_EXCLUDED_FILES, state);

      myModel.reloadModel(false);
    }

    public boolean isSelected() {
      final Object value = myModel.getSettings().customSettings.get(HIDE_EXCLUDED_FILES);
      // A missing or non-Boolean value counts as hidden.
      return value instanceof Boolean ? (Boolean)value : true;
    }
  }

  /**
   * Requires the toggle's setModel to have seeded the key. A missing value fails the assertion,
   * and the cast then cannot yield a boolean.
   */
  public static boolean isExcludedFileHidden(final DirDiffSettings settings) {
    final Object value = settings.customSettings.get(ToggleExcludedPathsAction.HIDE_EXCLUDED_FILES);
    LOG.assertTrue(value != null);
    return (Boolean)value;
  }
}
