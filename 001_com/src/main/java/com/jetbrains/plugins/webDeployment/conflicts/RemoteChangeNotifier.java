/*
 * Shows a banner in the editors of open local files when the matching file on the project's
 * default deployment server has changed, been deleted or is too large to check. Editor selection
 * events, deployment-config events and the public entry points all lead to updateNotifications. On
 * the dispatch thread it gathers the affected open files and starts one cancellable background
 * task per file. Each task connects to the server, inspects the remote file and picks a
 * RemoteChangeNotificationPanelCreator, then puts that creator's panel on every editor of the
 * file. A per-file version counter guarded by LOCK makes only the most recently started check's
 * result apply, and a shared failure counter decides when errors raise balloons.
 */
package com.jetbrains.plugins.webDeployment.conflicts;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerAdapter;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.containers.HashSet;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.CustomFileSystemException;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTrackerBase;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.FileTransferUtil;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.ExcludedPath;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import com.jetbrains.plugins.webDeployment.ui.DeploymentNotifier;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.PublishOptionsConfigurable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.event.HyperlinkEvent;

import org.apache.commons.vfs2.FileContent;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteChangeNotifier extends AbstractProjectComponent {
  private static final Logger LOG = Logger.getInstance(RemoteChangeNotifier.class.getName());
  /**
   * The panel currently attached to an editor, kept on the editor itself so it can be removed
   * before a replacement is added.
   */
  private static final Key<EditorNotificationPanel> PANEL_KEY = Key.create("remoteFilesConflictsPanel");
  /**
   * Per-file count of started checks, kept on the VirtualFile and compared when a check finishes
   * to drop results that a newer check has overtaken.
   */
  private static final Key<Integer> VERSION_KEY = Key.create("remoteFilesConflictsVersion");
  /**
   * Notification group id under which error balloons are shown.
   */
  @NonNls private static final String REMOTE_FILES_MERGING_TOOL_WINDOW_GROUP = "Remote files merging";

  public static RemoteChangeNotifier getInstance(@NotNull final Project project) {
    return project.getComponent(RemoteChangeNotifier.class);
  }

  @NotNull
  private final Project myProject;
  private final FileEditorManager myFileEditorManager;
  private final PublishConfig myConfig;
  private final DeploymentRevisionTracker myRevisionTracker;
  /**
   * Local files already checked since they were first selected; a file stays here until its last
   * editor closes, so switching tabs back to it does not start another remote check.
   */
  private final Set<VirtualFile> myOpenFiles = new HashSet<VirtualFile>();
  /**
   * Number of failed checks in a row, shared by all files; the first failure shows a balloon, the
   * tenth suggests changing settings, and a successful check resets it to 0.
   */
  private final AtomicInteger myFailureReported = new AtomicInteger(0);
  /**
   * Guards the version counters and the panel swap, which are reached from background task
   * callbacks as well as from direct callers.
   */
  private final Object LOCK = new Object();

  protected RemoteChangeNotifier(@NotNull final Project project) {
    super(project);
    myProject = project;
    myFileEditorManager = FileEditorManager.getInstance(myProject);
    myConfig = PublishConfig.getInstance(myProject);
    myRevisionTracker = ProjectDeploymentRevisionTracker.getInstance(myProject);

    // The connection is tied to the project, so both subscriptions end when the project is
    // disposed.
    final MessageBusConnection connect = project.getMessageBus().connect(project);
    connect.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerAdapter() {
      public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        // The file is forgotten only when no editor for it remains; closing one of two split
        // editors keeps it, so the remaining editor is not checked again on reselection.
        if (myConfig.isNotifyRemoteChanges() && source.getAllEditors(file).length == 0) {
          myOpenFiles.remove(file);
        }
      }

      public void selectionChanged(@NotNull FileEditorManagerEvent event) {
        if (myConfig.isNotifyRemoteChanges()) {
          final VirtualFile newFile = event.getNewFile();
          if (newFile == null) return;
          if (!newFile.isInLocalFileSystem()) return;
          // add returns false for a file already present, so only the first selection of a newly
          // opened file triggers a check.
          if (myOpenFiles.add(newFile)) {
            updateNotifications(newFile);
          }
        }
      }
    });

    connect.subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG, new DeploymentConfigChangeListener() {
      @Override
      public void deploymentConfigChanged() {
        update();
      }

      @Override
      public void optionsChanged() {
        update();
      }

      @Override
      public void excludedPathsChanged() {
        update();
      }

      // Rechecks every open file, because a changed server, mapping or exclusion can change the
      // outcome; with notifications off each check yields a null creator, which removes existing
      // panels. Clearing myOpenFiles makes files get checked again on their next selection once
      // notifications are turned back on.
      private void update() {
        for (final VirtualFile file : myFileEditorManager.getOpenFiles()) {
          updateNotifications(file);
        }
        if (!myConfig.isNotifyRemoteChanges()) {
          myOpenFiles.clear();
        }
      }
    });
  }

  /**
   * Maps a remote item back to local files for the default server only: the nearest mapping turns
   * the item itself into a local file, and each mapping returned as a child of the item has its
   * local root rechecked, so an operation on a remote directory also reaches files mapped beneath
   * it.
   */
  public void updateNotificationsForRemoteItem(@NotNull final FileObject fileObject,
                                               final PublishConfig config,
                                               final WebServerConfig serverConfig) throws FileSystemException {
    // Panels always describe the default server, so changes seen on any other server are ignored.
    if (!serverConfig.getId().equals(config.getDefaultServerIdAndName().getFirst())) return;
    final Pair<DeploymentPathMapping, Boolean> pair = config.getNearestMappingDeploy2Local(fileObject, false, serverConfig);
    if (pair.getFirst() != null) {
      final FileObject source = pair.getFirst().mapToLocalFile(fileObject, serverConfig);
      updateNotificationsForLocalItem(source);
    }

    final Pair<List<DeploymentPathMapping>, Boolean> mappingPair = config.getChildMappingsDeploy2Local(fileObject, serverConfig);
    for (DeploymentPathMapping mapping : mappingPair.getFirst()) {
      final FileObject localRoot = DeploymentPathUtils.getLocalFile(mapping.getLocalPath());
      if (localRoot != null) {
        updateNotificationsForLocalItem(localRoot);
      }
    }
  }

  public void updateNotificationsForLocalItem(@NotNull final FileObject fileObject, @NotNull final ExecutionContext context)
    throws FileSystemException {
    if (!context.getServer().getId().equals(context.getConfig().getDefaultServerIdAndName().getFirst())) return;
    updateNotificationsForLocalItem(fileObject);
  }

  private void updateNotificationsForLocalItem(@NotNull final FileObject fileObject) throws FileSystemException {
    // Goes through the URL to find the VirtualFile; items the virtual file system does not know
    // give null and are skipped.
    final VirtualFile fileByURL = VfsUtil.findFileByURL(fileObject.getURL());
    if (fileByURL != null) {
      updateNotifications(fileByURL);
    }
  }

  public void updateNotifications(@NotNull final VirtualFile file, @NotNull final PublishConfig publishConfig,
                                  @NotNull final WebServerConfig server) {
    if (!server.getId().equals(publishConfig.getDefaultServerIdAndName().getFirst())) return;
    updateNotifications(file);
  }

  /**
   * A directory expands to every open file beneath it, while a plain file counts only if an editor
   * has it open; closed files get no check. Each collected file gets a fresh version number before
   * its task starts.
   */
  private void updateNotifications(@NotNull final VirtualFile file) {
    final Runnable action = new Runnable() {
      @Override
      public void run() {
        // The action may run later through invokeLater, after the project has been closed.
        if (myProject.isDisposed()) return;
        final String defaultServerId = myConfig.getDefaultServerIdAndName().getFirst();
        // Without a default server there is nothing to compare against, so no task is started.
        if (defaultServerId == null) return;
        final WebServerConfig serverConfig = WebServersConfigManager.getInstance().findServer(defaultServerId);
        if (serverConfig == null) return;
        final List<VirtualFile> files = new ArrayList<VirtualFile>();
        if (file.isDirectory()) {
          for (VirtualFile vFile : myFileEditorManager.getOpenFiles()) {
            // Non-strict ancestry, so a file equal to the given one also matches.
            if (VfsUtilCore.isAncestor(file, vFile, false)) {
              files.add(vFile);
            }
          }
        } else if (myFileEditorManager.isFileOpen(file)) {
          files.add(file);
        }
        for (final VirtualFile currentFile : files) {
          final String title = WDBundle.message("progress.title.for.change.notifier", currentFile.getPresentableName());
          // Example: two quick checks of one file get versions 0 and 1; if the first finishes
          // last, its 0 is below the current 1 and its result is discarded.
          final int version = incAndGetNotificationVersion(currentFile);
          ProgressManager.getInstance().run(new Task.Backgroundable(myProject, title, true) {
            private RemoteChangeNotificationPanelCreator myCreator;

            // Runs off the dispatch thread. A null creator means no panel, and any existing panel
            // is then removed.
            public void run(@NotNull final ProgressIndicator pi) {
              myCreator = getNotificationCreator(currentFile, pi, serverConfig);
            }

            public void onCancel() {
              // A cancelled check does not leave the earlier panel in place; it is replaced with
              // the panel of a Cancel creator, still subject to the version check.
              myCreator = new RemoteChangeNotificationPanelCreator.Cancel(currentFile, myProject, myConfig, serverConfig);
              updateNotificationForAllEditors(currentFile, myCreator, version);
            }

            // myCreator was set by run, and the version test in updateNotificationForAllEditors
            // decides whether this result is still current.
            public void onSuccess() {
              updateNotificationForAllEditors(currentFile, myCreator, version);
            }
          });
        }
      }
    };

    // Gathering files reads editor state and starts tasks, so it runs on the dispatch thread; from
    // any other thread it is queued with invokeLater, otherwise it runs at once.
    if ( ! ApplicationManager.getApplication().isDispatchThread()) {
      ApplicationManager.getApplication().invokeLater(action);
    } else {
      action.run();
    }
  }

  /**
   * With a null creator this strips the panel from every editor of the file. Otherwise each editor
   * gets its own panel from createPanel, because a Swing component can have only one parent.
   */
  private void updateNotificationForAllEditors(@NotNull final VirtualFile file, @Nullable final RemoteChangeNotificationPanelCreator creator,
                                               final int version) {
    synchronized (LOCK) {
      // a newer check has been started for this file, its result wins
      final int currentVersion = getNotificationVersion(file);
      if (version < currentVersion) return;
      for (FileEditor editor : myFileEditorManager.getAllEditors(file)) {
        updateNotificationForTheEditor(file, editor, creator == null ? null : creator.createPanel(editor));
      }
    }
  }

  /**
   * The first call for a file yields 0, and later calls yield 1, 2 and so on, so a larger number
   * always marks a more recently started check.
   */
  private int incAndGetNotificationVersion(final VirtualFile file) {
    synchronized (LOCK) {
      Integer version = file.getUserData(VERSION_KEY);
      if (version == null) {
        version = 0;
      } else {
        ++version;
      }
      file.putUserData(VERSION_KEY, version);
      return version;
    }
  }

  /**
   * An unset counter reads as 0 and is stored, matching the first value
   * incAndGetNotificationVersion hands out.
   */
  private int getNotificationVersion(final VirtualFile file) {
    synchronized (LOCK) {
      Integer version = file.getUserData(VERSION_KEY);
      if (version == null) {
        version = 0;
        file.putUserData(VERSION_KEY, version);
      }
      return version;
    }
  }

  /**
   * Removes this notifier's panel from one editor only; other editors of the same file keep
   * theirs.
   */
  public void hideNotification(@NotNull final VirtualFile file, @NotNull final FileEditor editor) {
    updateNotificationForTheEditor(file, editor, null);
  }

  /**
   * The old panel recorded under PANEL_KEY is removed before the new one is added, so each editor
   * carries at most one such panel; passing null simply clears it.
   */
  private void updateNotificationForTheEditor(@NotNull final VirtualFile file, @NotNull final FileEditor editor,
                                              @Nullable EditorNotificationPanel component) {
    synchronized (LOCK) {
      final EditorNotificationPanel old = editor.getUserData(PANEL_KEY);
      if (old != null) {
        LOG.debug("old " + old);
        myFileEditorManager.removeTopComponent(editor, old);
      }
      if (component != null) {
        LOG.debug("new " + component);
        myFileEditorManager.addTopComponent(editor, component);
        editor.putUserData(PANEL_KEY, component);
      } else {
        editor.putUserData(PANEL_KEY, null);
      }
    }
  }

  /**
   * Returns null, meaning no panel, when notifications are off, the server needs no transfer or
   * its transfer config fails validation, no mapping or an excluded remote path applies,
   * credentials are missing, the check fails, is cancelled, or finds nothing to report. Otherwise
   * it returns a Delete, TooLargeFile or Update creator.
   */
  @Nullable
  private RemoteChangeNotificationPanelCreator getNotificationCreator(@NotNull final VirtualFile file,
                                                                      @NotNull final ProgressIndicator pi,
                                                                      @NotNull final WebServerConfig serverConfig) {
    if (! myConfig.isNotifyRemoteChanges()) return null;

    // Enabled notifications are expected to imply a compare mode;
    // compareFilesAndCreateRevisionIfEqual throws for NONE.
    assert myConfig.getPromptOnRemoteOverwrite() != PublishConfig.PromptOnRemoteOverwrite.NONE;
    // Proceeds only when fast validation reports no problem, shown by a null result.
    if (serverConfig.needsTransfer() && serverConfig.getFileTransferConfig().validateFast() == null) {
      // Looked up before connecting; a null revision means no stored base, which makes the later
      // check compare local and remote directly.
      final DeploymentRevisionTracker.Revision revision = myRevisionTracker.getBaseRevision(file.getPath(), serverConfig);

      final DeploymentPathMapping mapping = myConfig.getNearestMappingForLocal(file.getPath(), false, true, false, serverConfig).getFirst();
      if (mapping == null) return null;
      final WebServerConfig.RemotePath remotePath = mapping.mapToDeployPath(file.getPath(), serverConfig);

      final List<ExcludedPath> paths = myConfig.getExcludedPaths(serverConfig.getId());
      for (ExcludedPath excludedPath : paths) {
        // Only remote exclusions are checked; local exclusions do not suppress the check here.
        if (! excludedPath.isLocal() && excludedPath.isParentForRemotePath(remotePath, serverConfig)) return null;
      }

      if (! PublishUtils.ensureAuthSpecified(serverConfig, myProject, false)) return null;

      // The anonymous runnable may throw only FileSystemException, so the chosen creator and any
      // other IOException are carried out through these Refs.
      final Ref<RemoteChangeNotificationPanelCreator> resultRef = new Ref<RemoteChangeNotificationPanelCreator>();
      final Ref<IOException> exceptionRef = new Ref<IOException>();

      RemoteConnection connection = null;
      try {
        connection = RemoteConnectionManager.getInstance().openConnection(
          ConnectionOwnerFactory.createConnectionOwner(myProject), WDBundle.message("browse.0", remotePath.path),
          serverConfig, FileTransferConfig.Origin.Default, null, pi);
        final RemoteConnection finalConnection = connection;
        connection.executeServerOperation(new ThrowableRunnable<FileSystemException>() {
          public void run() throws FileSystemException {
            final FileObject remoteFile = serverConfig.findFile(finalConnection.getFileSystem(), remotePath);
            if (remoteFile != null) {
              // Refreshing the file and its parent drops cached state, so the existence and size
              // read next reflect the server at this moment.
              remoteFile.refresh();
              final FileObject parent = remoteFile.getParent();
              if (parent != null) {
                parent.refresh();
              }
            }
            // A cancelled check returns with resultRef empty, so the method returns null and
            // onCancel installs the Cancel panel.
            if (pi.isCanceled()) return;

            try {
              if (remoteFile == null || ! remoteFile.exists()) {
                resultRef.set(new RemoteChangeNotificationPanelCreator.Delete(file, serverConfig, myProject));
                return;
              }

              if (pi.isCanceled()) return;

              // Files above MAX_FILE_SIZE are not compared; that is the same limit above which
              // createRevision refuses to store a base revision.
              if (remoteFile.getContent().getSize() > DeploymentRevisionTrackerBase.MAX_FILE_SIZE) {
                resultRef.set(new RemoteChangeNotificationPanelCreator.TooLargeFile(file, serverConfig, myProject, remoteFile, mapping));
                return;
              }

              if (pi.isCanceled()) return;

              // No panel when the remote file still matches the base revision, or when the local
              // file already equals the remote one.
              if (! isRemoteFileChangedAndLocalFileDifferentFromRemote(myProject, remoteFile, file, serverConfig, revision,
                                                                       myConfig.getPromptOnRemoteOverwrite(), pi)) {
                LOG.debug("Changed: false; file: " + remoteFile.getName().getPath());
                return;
              }
              LOG.debug("Changed: true; file: " + remoteFile.getName().getPath());
              resultRef.set(new RemoteChangeNotificationPanelCreator.Update(file, serverConfig, myConfig, revision, myProject));
            } catch (IOException e) {
              exceptionRef.set(e);
            }
          }
        }, pi);
      }
      catch (FileSystemException e) {
        // The console always gets the error, but the balloon appears only for the first failure in
        // a row, when reports is 1.
        final int reports = myFailureReported.incrementAndGet();
        showErrorMessage(WDBundle.message("operation.failed", WDBundle.message("error.message.remote.file.0.loading", remotePath),
                                   StringUtil.decapitalize(PublishUtils.getMessage(e, true))), serverConfig, myProject, myConfig, reports == 1);
        complainOnFailures(reports, myProject, serverConfig, StringUtil.decapitalize(PublishUtils.getMessage(e, true)));
        // After an authentication failure a password that was not stored is forgotten, so it is
        // not reused on the next check.
        if (PublishUtils.isAuthFail(e)) {
          PublishUtils.clearPasswordIfNotStored(serverConfig.getFileTransferConfig());
        }
        return null;
      }
      finally {
        // The connection is released on every path, including the null return from the catch
        // block.
        if (connection != null) {
          connection.release();
        }
      }
      if (! exceptionRef.isNull()) {
        final IOException e = exceptionRef.get();
        LOG.warn(e);
        final int reports = myFailureReported.incrementAndGet();
        showErrorMessage(WDBundle.message("failed.to.check.remote.file.0", remotePath.path, StringUtil.decapitalize(PublishUtils.getMessage(e, true))),
                         serverConfig, myProject, myConfig, reports == 1);
        complainOnFailures(reports, myProject, serverConfig, StringUtil.decapitalize(PublishUtils.getMessage(e, true)));
        return null;
      }
      // A successful check ends the failure run, so the next failure shows a balloon again and the
      // count toward ten starts over.
      myFailureReported.set(0);
      return resultRef.get();
    }
    return null;
  }

  /**
   * With no base revision, local and remote are compared directly. With one, an unchanged remote
   * returns false at once; otherwise the result is true only if local also differs from remote.
   * Example: the remote was edited, but local was edited to the same bytes, so a new base is
   * stored and no panel is shown.
   */
  private static boolean isRemoteFileChangedAndLocalFileDifferentFromRemote(@NotNull final Project project,
                                                                            @NotNull final FileObject remoteFile,
                                                                            @NotNull final VirtualFile local,
                                                                            final WebServerConfig serverConfig,
                                                                            @Nullable final DeploymentRevisionTracker.Revision baseRevision,
                                                                            final PublishConfig.PromptOnRemoteOverwrite promptOnRemoteOverwrite,
                                                                            @Nullable ProgressIndicator pi) throws IOException {
    if (baseRevision == null) {
      return ! compareFilesAndCreateRevisionIfEqual(project, remoteFile, local, serverConfig, promptOnRemoteOverwrite, pi);
    }
    final boolean remoteFileUnchanged = isFileEqualToRevision(
      remoteFile, serverConfig, baseRevision, promptOnRemoteOverwrite, pi);
    if (remoteFileUnchanged) {
      return false;
    }

    return ! compareFilesAndCreateRevisionIfEqual(project, remoteFile, local, serverConfig, promptOnRemoteOverwrite, pi);
  }

  /**
   * Returns true when local and remote agree, storing a revision of the local content stamped with
   * the remote timestamp. A local file that cannot be resolved counts as different.
   */
  private static boolean compareFilesAndCreateRevisionIfEqual(Project project, FileObject remoteFile, VirtualFile local, WebServerConfig serverConfig,
                                                              PublishConfig.PromptOnRemoteOverwrite promptOnRemoteOverwrite,
                                                              @Nullable ProgressIndicator pi) throws IOException {
    final FileObject localFile = DeploymentPathUtils.getLocalFile(local.getPath());
    if (localFile == null) return false;
    final FileContent remoteFileContent = remoteFile.getContent();
    final FileContent localFileContent = localFile.getContent();
    if (promptOnRemoteOverwrite == PublishConfig.PromptOnRemoteOverwrite.CHECK_TIMESTAMP) {
      final boolean accurateTimestamp = serverConfig.getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() !=
                                        AdvancedOptionsConfig.AccurateTimestamps.NEVER;
      final long currentRemoteTimestamp = remoteFileContent.getLastModifiedTime(accurateTimestamp);
      final long currentLocalTimestamp = localFileContent.getLastModifiedTime(accurateTimestamp);
      // The tolerance passed is the sum of both file systems' last-modified accuracies, and the
      // sizes must also match for the files to count as equal.
      final boolean equal = TransferOperation.areTimestampsEqual(currentLocalTimestamp, currentRemoteTimestamp,
                                        localFile.getFileSystem().getLastModTimeAccuracy() + remoteFile.getFileSystem().getLastModTimeAccuracy())
             && localFileContent.getSize() == remoteFileContent.getSize();
      if (equal) {
        // Content comes from the local file and the timestamp from the remote one, so a later
        // timestamp check of the remote against this revision succeeds until the remote changes.
        createRevision(project, local.getPath(), getContent(localFile, pi, true), currentRemoteTimestamp, serverConfig);
      }
      return equal;
    } else if (promptOnRemoteOverwrite == PublishConfig.PromptOnRemoteOverwrite.CHECK_CONTENT) {
      // A size mismatch settles it before either file's content is read.
      if (remoteFileContent.getSize() != localFileContent.getSize()) return false;
      final byte[] remoteContent = getContent(remoteFile, pi, false);
      final byte[] localContent = getContent(localFile, pi, true);
      final boolean equal = Arrays.equals(remoteContent, localContent);
      if (equal) {
        final boolean accurateTimestamp = serverConfig.getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() !=
                                          AdvancedOptionsConfig.AccurateTimestamps.NEVER;
        final long currentRemoteTimestamp = remoteFileContent.getLastModifiedTime(accurateTimestamp);
        createRevision(project, local.getPath(), localContent, currentRemoteTimestamp, serverConfig);
      }
      return equal;
    } else {
      // NONE is not handled here, which the assertion in getNotificationCreator also expects.
      throw new IllegalStateException("PublishConfig.PromptOnRemoteOverwrite.NONE is not expected here");
    }
  }

  /**
   * Wraps any read failure in a CustomFileSystemException whose message says whether the local or
   * the remote file failed, after logging the original error.
   */
  public static byte[] getContent(final FileObject file, final ProgressIndicator pi, final boolean isLocal) throws CustomFileSystemException {
    try {
      return FileTransferUtil.getContent(file, pi);
    }
    catch (IOException e) {
      LOG.warn(e);
      throw new CustomFileSystemException(
        WDBundle.message(isLocal ? "failed.to.load.local.file.0.content" : "failed.to.load.remote.file.0.content", file.getName().getPath()));
    }
  }

  /**
   * Content larger than MAX_FILE_SIZE is logged and not stored. The revision is built by a factory
   * handed to the tracker, and a clone of the server config is passed rather than the shared
   * instance.
   */
  public static void createRevision(@NotNull final Project project, final String path, @NotNull final byte[] content,
                                    final long timestamp, @NotNull final WebServerConfig server) throws IOException {
    if (content.length > DeploymentRevisionTrackerBase.MAX_FILE_SIZE) {
      LOG.warn("File " + path + "  is larger than " + DeploymentRevisionTrackerBase.MAX_FILE_SIZE + " bytes, its base revision will not be stored");
      return;
    }
    LOG.debug("Creating revision for '" + path + "' from RemoteChangeNotifier");
    final DeploymentRevisionTracker tracker = ProjectDeploymentRevisionTracker.getInstance(project);
    LOG.assertTrue(tracker != null, "No tracker for a given project - " + project);
    final ThrowableComputable<DeploymentRevisionTracker.Revision, IOException> revisionFactory =
      new ThrowableComputable<DeploymentRevisionTracker.Revision, IOException>() {
          public DeploymentRevisionTracker.Revision compute() throws IOException {
            return new DeploymentRevisionTracker.Revision(timestamp, content);
          }
        };
    tracker.putBaseRevision(path, server.clone(), revisionFactory);
  }

  /**
   * An existing file with no base revision counts as changed, and with one it is changed when it
   * no longer equals it. A missing file counts as changed only if a base revision exists, i.e. it
   * was deleted since.
   */
  public static boolean isFileChanged(@Nullable final FileObject source, WebServerConfig serverConfig, @Nullable final DeploymentRevisionTracker.Revision baseRevision,
                                      final PublishConfig.PromptOnRemoteOverwrite promptOnRemoteOverwrite, @Nullable final ProgressIndicator pi)
    throws IOException {
    if (source != null && source.exists()) {
      if (baseRevision == null) {
        return true;
      }
      return ! isFileEqualToRevision(source, serverConfig, baseRevision, promptOnRemoteOverwrite, pi);
    } else {
      return baseRevision != null;
    }
  }

  /**
   * Takes the server, compare mode and progress indicator from the execution context.
   */
  public static boolean isFileEqualToRevision(final FileObject source, final DeploymentRevisionTracker.Revision baseRevision,
                                              final ExecutionContext context) throws IOException {
    return isFileEqualToRevision(source, context.getServer(), baseRevision, context.getConfig().getPromptOnRemoteOverwrite(),
                                 context.getProgressIndicator());
  }

  /**
   * In timestamp mode the file matches if its timestamp is within its own file system's accuracy
   * of the revision's and its size equals the revision's byte count. Every other mode compares the
   * full content byte by byte.
   */
  private static boolean isFileEqualToRevision(final FileObject source, WebServerConfig serverConfig, final DeploymentRevisionTracker.Revision baseRevision,
                                               final PublishConfig.PromptOnRemoteOverwrite promptOnRemoteOverwrite,
                                               @Nullable final ProgressIndicator pi) throws IOException {
    LOG.debug("source " + source.getName().getPath());
    if (promptOnRemoteOverwrite == PublishConfig.PromptOnRemoteOverwrite.CHECK_TIMESTAMP) {
      final boolean accurateTimestamp = serverConfig.getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() !=
                                        AdvancedOptionsConfig.AccurateTimestamps.NEVER;
      final long currentRemoteTimestamp = source.getContent().getLastModifiedTime(accurateTimestamp);
      LOG.debug("Timestamps\n local: " + source.getFileSystem().getLastModTimeAccuracy() +
                "\nremote: " + currentRemoteTimestamp +
                "\n revision: " + baseRevision.timestamp);
      return TransferOperation.areTimestampsEqual(baseRevision.timestamp, currentRemoteTimestamp, source.getFileSystem().getLastModTimeAccuracy()) &&
         source.getContent().getSize() == baseRevision.content.length;
    } else {
      LOG.debug("Content\n local: " + new String(FileTransferUtil.getContent(source, pi)) +
                "\n revision: " + new String(baseRevision.content));
      return Arrays.equals(baseRevision.content, FileTransferUtil.getContent(source, pi));
    }
  }

  /**
   * Skipped once the project is disposed; otherwise the message always goes to the file transfer
   * console at the configured trace level, plus a balloon when showBalloon is set.
   */
  private static void showErrorMessage(final String message, final WebServerConfig serverConfig,
                                       final Project project, final PublishConfig config, final boolean showBalloon) {
    if (project.isDisposed()) return;
    FileTransferToolWindow.printWithTimestamp(project, serverConfig, message, ConsoleViewContentType.ERROR_OUTPUT, config.getTraceLevel());
    if (showBalloon) {
      NotificationGroup.toolWindowGroup(REMOTE_FILES_MERGING_TOOL_WINDOW_GROUP, "File Transfer").
        createNotification(message, MessageType.ERROR).notify(project);
    }
  }

  /**
   * Fires only when the count is exactly 10, so it warns once per run of failures; activating its
   * link opens the publish options settings.
   */
  private static void complainOnFailures(final int number, final Project project, WebServerConfig serverConfig, final String failure) {
    if (number == 10 && ! project.isDisposed()) {
      final NotificationListener listener = new NotificationListener() {
        @Override
        public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
          if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            ShowSettingsUtil.getInstance().editConfigurable(project, new PublishOptionsConfigurable(project));
          }
        }
      };
      DeploymentNotifier.notifyWithBalloon(WDBundle.message("constantly.fail.to.connect.to.server.0.maybe.configure.turn.off.auto.notification",
                                                            serverConfig.getName()),
                                           failure, NotificationType.WARNING, listener, project, FileTransferToolWindow.ID_PROVIDER);
    }
  }
}
