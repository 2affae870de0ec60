/*
 * Builds the editor banners shown for a local file whose deployed copy on a server needs
 * attention, with one nested subclass per situation. Each subclass takes the file, the project and
 * its own server data in its constructor, then turns them into an EditorNotificationPanel with a
 * message and clickable action labels. The compare, delete, merge and download actions first save
 * the file's open document silently, then hand off to a comparison, safe delete or transfer task
 * that is queued rather than run inline. The Cancel variant only re-triggers the remote check,
 * hides the banner, or opens settings.
 */
package com.jetbrains.plugins.webDeployment.conflicts;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.refactoring.safeDelete.SafeDeleteHandler;
import com.intellij.ui.EditorNotificationPanel;
import com.jetbrains.plugins.webDeployment.AutoUploadComponent;
import com.jetbrains.plugins.webDeployment.CompareLocalVsRemoteTask;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentMode;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ExecutionContextBase;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.DiffRoot;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.LocalMappingDiffRoot;
import com.jetbrains.plugins.webDeployment.ui.PublishOptionsConfigurable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base holding the file and project that every banner variant acts on; subclasses supply only the
 * panel construction.
 */
public abstract class RemoteChangeNotificationPanelCreator {
  @NotNull protected final Project myProject;
  protected final VirtualFile myFile;

  protected RemoteChangeNotificationPanelCreator(final VirtualFile file, @NotNull final Project project) {
    myFile = file;
    myProject = project;
  }

  /**
   * Receives the editor the banner will sit in; only Cancel uses it, so its Hide action can remove
   * the banner from that editor.
   */
  public abstract EditorNotificationPanel createPanel(@NotNull final FileEditor editor);

  /**
   * Banner that compares against a remote FileObject already obtained by the caller rather than
   * looking the remote file up again.
   */
  public static class TooLargeFile extends RemoteChangeNotificationPanelCreator {
    private final WebServerConfig myServer;
    /**
     * Remote handle captured when the banner is built; the compare task reuses it as the remote
     * side of the diff.
     */
    private final FileObject myRemoteFile;
    private final DeploymentPathMapping myMapping;

    public TooLargeFile(final VirtualFile file, final WebServerConfig server, @NotNull final Project project, FileObject remoteFile,
                        DeploymentPathMapping mapping) {
      super(file, project);

      myServer = server;
      myRemoteFile = remoteFile;
      myMapping = mapping;
    }

    public EditorNotificationPanel createPanel(@NotNull final FileEditor editor) {
      final EditorNotificationPanel panel = new EditorNotificationPanel();
      panel.setText(WDBundle.message("remote.file.is.too.large.recent.revision.might.not.be.saved"));
      panel.createActionLabel(WDBundle.message("compare.with.remote.file"), new Runnable() {
        public void run() {
          // Saving first lets the comparison see the text currently in the editor rather than the
          // last saved content on disk.
          AutoUploadComponent.saveDocumentsSilently(myProject, Collections.singleton(myFile));
          new CompareLocalVsRemoteTask(myProject, WDBundle.message("compare.with.server.version"),
                                       myServer, ToolWindowId.PROJECT_VIEW, LocalMappingDiffRoot.create(myFile, myMapping)) {
            // Replaces how the remote side is resolved: the stored myRemoteFile is paired with the
            // root's local file and mapping, so no new remote path lookup happens here.
            protected DiffRoot getFullData(ExecutionContextBase context, LocalMappingDiffRoot root) throws FileSystemException {
              return DiffRoot.create(root.getLocal(), myRemoteFile, root.getMapping());
            }
          }.queue();
        }
      }).setToolTipText(WDBundle.message("compare.with.remote.file"));

      return panel;
    }
  }

  /**
   * Banner for a file whose remote copy on the server is gone; its single action deletes the local
   * file.
   */
  public static class Delete extends RemoteChangeNotificationPanelCreator {
    private final WebServerConfig myServer;

    public Delete(final VirtualFile file, final WebServerConfig server, @NotNull final Project project) {
      super(file, project);

      myServer = server;
    }

    public EditorNotificationPanel createPanel(@NotNull final FileEditor editor) {
      final EditorNotificationPanel panel = new EditorNotificationPanel();
      panel.setText(WDBundle.message("remote.file.on.0.is.removed", myServer.getName()));
      panel.createActionLabel(WDBundle.message("delete.local.file"), new Runnable() {
        public void run() {
          AutoUploadComponent.saveDocumentsSilently(myProject, Collections.singleton(myFile));
          // Safe delete works on PSI elements, so the virtual file is first resolved to its
          // PsiFile through the file manager.
          PsiFile psiFile = ((PsiManagerEx)PsiManager.getInstance(myProject)).getFileManager().findFile(myFile);
          SafeDeleteHandler.invoke(myProject, new PsiElement[]{psiFile}, false, null);
        }
      }).setToolTipText(WDBundle.message("delete.local.file"));

      return panel;
    }
  }

  public static class Update extends RemoteChangeNotificationPanelCreator {
    private final WebServerConfig myServer;
    /**
     * Null when no deployment revision is known for the file, which switches the banner text to
     * the plain synchronisation message.
     */
    @Nullable private final DeploymentRevisionTracker.Revision myRevision;
    private final PublishConfig myConfig;

    public Update(final VirtualFile file, final WebServerConfig server, final PublishConfig publishConfig,
                  @Nullable final DeploymentRevisionTracker.Revision revision, @NotNull final Project project) {
      super(file, project);

      myServer = server;
      myRevision = revision;
      myConfig = publishConfig;
    }

    public EditorNotificationPanel createPanel(@NotNull final FileEditor editor) {
      final EditorNotificationPanel panel = new EditorNotificationPanel();
      // For example, with a null revision and a server named by getName(), the text comes from
      // file.needs.to.be.synchronized with that name as its argument.
      panel.setText(myRevision == null
                    ? WDBundle.message("file.needs.to.be.synchronized", myServer.getName())
                    : WDBundle.message("remote.file.on.0.is.changed", myServer.getName())
      );
      // Merge is offered only for non-binary file types; Download is added in every case.
      if (!myFile.getFileType().isBinary()) {
        panel.createActionLabel(WDBundle.message("action.title.merge"), new Runnable() {
          public void run() {
            AutoUploadComponent.saveDocumentsSilently(myProject, Collections.singleton(myFile));
            // SAFE mode titles the task as an update and passes the publish config on unchanged.
            queueDownloadTask(myProject, myConfig, myServer, myFile, DeploymentMode.SAFE);
          }
        }).setToolTipText(WDBundle.message("action.description.merge.local.and.remote.versions.in.local.file"));
      }
      panel.createActionLabel(WDBundle.message("action.name.download"), new Runnable() {
        public void run() {
          AutoUploadComponent.saveDocumentsSilently(myProject, Collections.singleton(myFile));
          // CUSTOM mode titles the task as a download and switches off the local-overwrite prompt
          // for this transfer.
          queueDownloadTask(myProject, myConfig, myServer, myFile, DeploymentMode.CUSTOM);
        }
      }).setToolTipText(WDBundle.message("action.description.download.remote.version.from.0", myServer.getName()));

      return panel;
    }

    /**
     * Builds and queues a transfer covering just this one file; the mode decides both the title
     * and which config object is used.
     */
    private static void queueDownloadTask(@NotNull final Project project, final PublishConfig publishConfig,
                                          final WebServerConfig server, final VirtualFile file,
                                          final DeploymentMode mode) {
      final String title = mode == DeploymentMode.SAFE ? WDBundle.message("update.from.0", server.getName())
                                                       : WDBundle.message("download.from", server.getName());
      PublishConfig appliedConfig = publishConfig;
      // The prompt setting is changed on the result of clone(), not on the passed publishConfig
      // itself.
      if (mode == DeploymentMode.CUSTOM) {
        appliedConfig = publishConfig.clone();
        appliedConfig.setPromptOnLocalOverwrite(false);
      }

      // Writes a timestamped start line to the file transfer tool window, at the trace level of
      // the config actually applied.
      FileTransferToolWindow.printWithTimestamp(project, server, title, ConsoleViewContentType.SYSTEM_OUTPUT, appliedConfig.getTraceLevel());
      // The task carries the project's revision tracker and the chosen mode, so SAFE and CUSTOM
      // runs share the same operation list but differ in how the transfer is carried out.
      new TransferTask.ListBased(project, ConnectionOwnerFactory.createConnectionOwner(project), false,
                                        appliedConfig, server, title, true, true, true, ProjectDeploymentRevisionTracker.getInstance(project), mode) {
        // The operation list is derived from the single local path: processIncoming appends
        // incoming operations to result and returns the errors and exclusions it met.
        protected ResultWithErrors buildOperationsList(final ExecutionContext context) throws FileSystemException {
          final List<TransferOperation> result = new ArrayList<TransferOperation>();
          final DeploymentPathUtils.ErrorsAndExclusions errors = new DeploymentPathUtils.ErrorsAndExclusions();
          final DeploymentPathUtils.ErrorsAndExclusions e =
            DeploymentPathUtils.processIncoming(DeploymentPathUtils.getLocalFile(file.getPath()), context, result);
          // With only one processed path, the fresh collector ends up holding exactly what
          // processIncoming returned.
          errors.addAll(e);
          return new ResultWithErrors(result, errors);
        }
      }.queue();
    }
  }

  /**
   * Banner shown after a remote check was cancelled, offering retry, hide and opening the options
   * page.
   */
  public static class Cancel extends RemoteChangeNotificationPanelCreator {
    private final WebServerConfig myServer;
    private final PublishConfig myConfig;

    public Cancel(final VirtualFile file, @NotNull final Project project, final PublishConfig publishConfig,
                  final WebServerConfig server) {
      super(file, project);

      myServer = server;
      myConfig = publishConfig;
    }

    public EditorNotificationPanel createPanel(@NotNull final FileEditor editor) {
      final EditorNotificationPanel panel = new EditorNotificationPanel();
      panel.setText(WDBundle.message("remote.file.check.was.cancelled"));
      panel.createActionLabel(WDBundle.message("retry.command"), new Runnable() {
        public void run() {
          // Retry asks the project's notifier to run the check again for this file with the same
          // config and server.
          RemoteChangeNotifier.getInstance(myProject).updateNotifications(myFile, myConfig, myServer);
        }
      }).setToolTipText(WDBundle.message("retry.command"));
      panel.createActionLabel(WDBundle.message("hide"), new Runnable() {
        public void run() {
          // Hides the banner in the editor passed to createPanel, via the notifier.
          RemoteChangeNotifier.getInstance(myProject).hideNotification(myFile, editor);
        }
      }).setToolTipText(WDBundle.message("hide"));
      panel.createActionLabel(WDBundle.message("open.options"), new Runnable() {
        public void run() {
          // Opens the publish options configurable for this project in the settings dialog.
          ShowSettingsUtil.getInstance().editConfigurable(myProject, new PublishOptionsConfigurable(myProject));
        }
      }).setToolTipText(WDBundle.message("open.options"));
      return panel;
    }
  }
}
