/*
 * Uploads local file changes to the project's default deployment server as they happen.
 * addOrRemoveListener reads a cloned PublishConfig and attaches one FileListenerImpl to the local
 * file system while auto-upload is enabled and the server passes its fast check. It removes that
 * listener otherwise. In explicit-save mode the listener buffers events as ChangeData and replays
 * them when a Save All or Save Document action finishes; in the other modes it turns each event
 * into TransferOperations right away. Those operations go into a shared queue that a single
 * TransferTask drains. The static helpers save documents inside a write action with the component
 * muted, so those saves are not uploaded.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.actions.SaveAllAction;
import com.intellij.ide.actions.SaveDocumentAction;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.AnActionListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileAdapter;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.intellij.util.containers.HashMap;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds at most one listener; myListener is null whenever auto-upload is off, and myMuted drops
 * events without detaching the listener.
 */
public class AutoUploadComponent extends AbstractProjectComponent {

  private static final Logger LOG = Logger.getInstance(AutoUploadComponent.class.getName());

  private FileListenerImpl myListener;
  /**
   * Every event handler reads this first; volatile so a value set under a write action is seen by
   * the thread that delivers events.
   */
  private volatile boolean myMuted;

  protected AutoUploadComponent(Project project) {
    super(project);
  }

  public static AutoUploadComponent getInstance(final Project project) {
    return project.getComponent(AutoUploadComponent.class);
  }

  public void initComponent() {
    // The connection is tied to the project, so it ends when the project is disposed; every
    // deployment config change re-evaluates whether to listen.
    myProject.getMessageBus().connect(myProject).subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG, new DeploymentConfigChangeListener() {
      @Override
      public void deploymentConfigChanged() {
        addOrRemoveListener();
      }

      @Override
      public void optionsChanged() {
        addOrRemoveListener();
      }

      @Override
      public void excludedPathsChanged() {
        addOrRemoveListener();
      }
    });
  }

  @Override
  public void projectOpened() {
    addOrRemoveListener();
  }

  @Override
  public void projectClosed() {
    addOrRemoveListener();
  }

  public void addOrRemoveListener() {
    // A clone is taken so the listener keeps this snapshot until the next call, independent of
    // later edits to the shared configuration.
    final PublishConfig publishConfig = PublishConfig.getInstance(myProject).clone();

    WebServerConfig server = null;
    // server is assigned inside the && chain, so it is non-null whenever shouldBeListening is
    // true. For example, state NEVER makes this false, and an existing listener is torn down
    // below.
    final boolean shouldBeListening = myProject.isOpen() && !myProject.isDisposed() &&
      publishConfig.getAutoUploadState() != PublishConfig.AutoUploadState.NEVER && (server = publishConfig.findDefaultServer()) != null &&
      server.needsTransfer() &&
      server.getFileTransferConfig().validateFast() == null;
    if (shouldBeListening) {
      if (myListener == null) {
        LocalFileSystem.getInstance().addVirtualFileListener(myListener = new FileListenerImpl(myProject, publishConfig, server));
      }
      else {
        // setConfigs cancels any running upload task, so changing options mid-transfer interrupts
        // it.
        myListener.setConfigs(publishConfig, server);
      }
      // The action listener is needed only to catch explicit saves; in other modes it is removed
      // so saves trigger nothing extra.
      if (publishConfig.getAutoUploadState() == PublishConfig.AutoUploadState.ON_EXPLICIT_SAVE) {
        myListener.registerActionListener();
      }
      else {
        myListener.unregisterActionListener();
      }
    }
    else if (myListener != null) {
      // Detaching from the file system first stops new events before the action listener and
      // running task are dropped; any buffered, unsaved-for changes are discarded with the
      // listener.
      LocalFileSystem.getInstance().removeVirtualFileListener(myListener);
      myListener.unregisterActionListener();
      myListener.stopUpload();
      myListener = null;
    }
  }

  /**
   * An existing listener is left as it is, since every event handler checks myMuted directly and
   * swapping its configuration would cancel a running upload.
   */
  private void setMuted(final boolean muted) {
    myMuted = muted;
    if (myListener == null) {
      addOrRemoveListener();
    }
  }

  /**
   * A buffered file event replayed at save time; affects decides whether a single-document save
   * includes it, and apply shares one set per replay pass so each file is uploaded once.
   */
  private interface ChangeData {
    void apply(FileListenerImpl listener, Set<VirtualFile> justUploadedFiles);

    boolean affects(@NotNull VirtualFile file);
  }

  static class ContentChangeData implements ChangeData {
    private final VirtualFileEvent myEvent;

    ContentChangeData(VirtualFileEvent event) {
      myEvent = event;
    }

    @Override
    public void apply(FileListenerImpl listener, Set<VirtualFile> justUploadedFiles) {
      // Example: two buffered edits to the same file upload it only once, because the second apply
      // finds it in the set.
      if (justUploadedFiles.contains(myEvent.getFile())) {
        return;
      }
      listener.handleContentChangedEvent(myEvent);
      justUploadedFiles.add(myEvent.getFile());
    }

    @Override
    public boolean affects(@NotNull VirtualFile file) {
      return myEvent.getFile().equals(file);
    }
  }

  static class PropertyChangedData implements ChangeData {
    private final VirtualFilePropertyEvent myEvent;

    PropertyChangedData(VirtualFilePropertyEvent event) {
      myEvent = event;
    }

    @Override
    public void apply(FileListenerImpl listener, Set<VirtualFile> justUploadedFiles) {
      // After a rename, the renamed file is removed from the set when its name matches the old or
      // new name under the same parent, so a later buffered change to it is uploaded again.
      listener.handlePropertyChangeEvent(myEvent);
      VirtualFile deletedFile = null;
      for (VirtualFile file : justUploadedFiles) {
        if ((file.getName().equals(myEvent.getOldValue()) || file.getName().equals(myEvent.getNewValue())) && file.getParent().equals(myEvent.getParent())) {
          deletedFile = file;
          break;
        }
      }
      if (deletedFile != null) {
        justUploadedFiles.remove(deletedFile);
      }
    }

    @Override
    public boolean affects(@NotNull VirtualFile file) {
      return myEvent.getFile().equals(file);
    }
  }

  static class FileCreatedData implements ChangeData {
    private final VirtualFileEvent myEvent;

    FileCreatedData(VirtualFileEvent event) {
      myEvent = event;
    }

    @Override
    public void apply(FileListenerImpl listener, Set<VirtualFile> justUploadedFiles) {
      if (justUploadedFiles.contains(myEvent.getFile())) {
        return;
      }
      listener.handleFileCreatedEvent(myEvent);
      justUploadedFiles.add(myEvent.getFile());
    }

    @Override
    public boolean affects(@NotNull VirtualFile file) {
      return myEvent.getFile().equals(file);
    }
  }

  static class FileDeletedData implements ChangeData {
    private final VirtualFileEvent myEvent;

    FileDeletedData(VirtualFileEvent event) {
      myEvent = event;
    }

    @Override
    public void apply(FileListenerImpl listener, Set<VirtualFile> justUploadedFiles) {
      // Removing first means a later buffered re-creation of the same file is uploaded instead of
      // skipped.
      justUploadedFiles.remove(myEvent.getFile());
      listener.handleFileDeletedEvent(myEvent);
    }

    @Override
    public boolean affects(@NotNull VirtualFile file) {
      return myEvent.getFile().equals(file);
    }
  }

  static class FileMovedData implements ChangeData {
    private final VirtualFileMoveEvent myEvent;

    FileMovedData(VirtualFileMoveEvent event) {
      myEvent = event;
    }

    @Override
    public void apply(FileListenerImpl listener, Set<VirtualFile> justUploadedFiles) {
      listener.handleFileMovedEvent(myEvent);
      VirtualFile deletedFile = null;
      for (VirtualFile file : justUploadedFiles) {
        // Matches by file name under the old parent, since a moved file keeps its name.
        if (file.getName().equals(myEvent.getFileName()) && file.getParent().equals(myEvent.getOldParent())) {
          deletedFile = file;
          break;
        }
      }
      if (deletedFile != null) {
        justUploadedFiles.remove(deletedFile);
      }
    }

    @Override
    public boolean affects(@NotNull VirtualFile file) {
      return myEvent.getFile().equals(file);
    }
  }

  /**
   * Serves as both the file system listener and the action listener; myQueue, myExcludedPaths and
   * myProgressIndicator are guarded by this object's monitor.
   */
  private class FileListenerImpl extends VirtualFileAdapter implements AnActionListener {

    @NotNull    private final Project myProject;
    private PublishConfig myPublishConfig;
    private WebServerConfig myServer;
    private volatile boolean myUploadExternalChanges;
    /**
     * Pending operations, added by the on* methods and polled by the running task.
     */
    private final LinkedList<TransferOperation> myQueue = new LinkedList<>();
    /**
     * Maps an operation to the path reported as excluded when the task takes that operation.
     */
    private final Map<TransferOperation, String> myExcludedPaths = new HashMap<>();
    /**
     * Non-null only while a TransferTask is running; it gates starting another one.
     */
    private ProgressIndicator myProgressIndicator;
    private volatile boolean myUploadOnSaveAll;
    /**
     * Events buffered in explicit-save mode, in arrival order, until uploadCollectedChanges
     * replays them.
     */
    private final List<ChangeData> myChanges = new ArrayList<>();
    private volatile boolean myActionListenerRegistered = false;

    private FileListenerImpl(@NotNull Project project, PublishConfig publishConfig, WebServerConfig server) {
      myPublishConfig = publishConfig;
      myUploadExternalChanges = myPublishConfig.isAutoUploadExternalChanges();

      myServer = server;
      myProject = project;
      myUploadOnSaveAll = myPublishConfig.getAutoUploadState() == PublishConfig.AutoUploadState.ON_EXPLICIT_SAVE;
    }

    /**
     * Only requests cancellation; the task's finally block clears the indicator.
     */
    public synchronized void stopUpload() {
      if (myProgressIndicator != null) {
        myProgressIndicator.cancel();
      }
    }

    private synchronized void setConfigs(PublishConfig publishConfig, WebServerConfig serverConfig) {
      myPublishConfig = publishConfig.clone();
      myUploadExternalChanges = myPublishConfig.isAutoUploadExternalChanges();
      myServer = serverConfig;
      final boolean oldUploadOnSaveAll = myUploadOnSaveAll;
      myUploadOnSaveAll = myPublishConfig.getAutoUploadState() == PublishConfig.AutoUploadState.ON_EXPLICIT_SAVE;
      stopUpload();
      // Switching from explicit-save to ALWAYS flushes the buffered changes at once, since no save
      // action would replay them later.
      if (publishConfig.getAutoUploadState() == PublishConfig.AutoUploadState.ALWAYS && oldUploadOnSaveAll) {
        uploadCollectedChanges(null);
      }
    }

    @Override
    public void contentsChanged(@NotNull final VirtualFileEvent event) {
      if (myMuted) return;

      // Content changes are uploaded only when they come from saving a document, unless external
      // changes are enabled; the other handlers test isFromRefresh instead.
      if (myUploadExternalChanges || event.isFromSave()) {
        if (myUploadOnSaveAll) {
          myChanges.add(new ContentChangeData(event));
        }
        else {
          handleContentChangedEvent(event);
        }
      }
    }

    private void handleContentChangedEvent(VirtualFileEvent event) {
      // A directory here only logs an assertion failure; the path is still handed to
      // onFileModified.
      LOG.assertTrue(!event.getFile().isDirectory(), "Contents changed fired for a directory " + event.getFile().getPresentableUrl());
      onFileModified(event.getFile().getPath());
    }

    @Nullable
    private synchronized WebServerConfig.RemotePath getDeployPath(String localPath, @Nullable Ref<String> excludedPathRef) {
      Pair<DeploymentPathMapping, Boolean> mappingPair = myPublishConfig.getNearestMappingForLocal(localPath, false, true, false, myServer);
      if (mappingPair.getFirst() == null) {   //either excluded or no one is deployable to
        if (excludedPathRef != null) {
          if (Boolean.TRUE == mappingPair.getSecond()) {
            excludedPathRef.set(localPath);
          }
        }
        return null;
      }
      final WebServerConfig.RemotePath remotePath = mappingPair.getFirst().mapToDeployPath(localPath, myServer);
      if (PublishConfig.isRemotePathExcluded(remotePath, myServer, myPublishConfig)) {
        if (excludedPathRef != null) {
          excludedPathRef.set(remotePath.path);
        }
        return null;
      }
      return remotePath;
    }

    @Override
    public void propertyChanged(@NotNull final VirtualFilePropertyEvent event) {
      if (myMuted) return;

      if (myUploadExternalChanges || !event.isFromRefresh()) {
        // Only renames matter; other property changes are ignored even when external changes are
        // uploaded.
        if (!VirtualFile.PROP_NAME.equals(event.getPropertyName())) {
          return;
        }
        if (myUploadOnSaveAll) {
          myChanges.add(new PropertyChangedData(event));
        }
        else {
          handlePropertyChangeEvent(event);
        }
      }
    }

    private void handlePropertyChangeEvent(VirtualFilePropertyEvent event) {
      // The file already carries its new name, so both full paths are rebuilt from the parent and
      // the event's old and new values. Example: a.tmp renamed to a.js where only a.tmp is
      // excluded becomes a create of a.js, reporting the excluded old path.
      final String parentPath = event.getFile().getParent().getPath();
      String oldPath = DeploymentPathUtils.join(parentPath, (String)event.getOldValue());
      String newPath = DeploymentPathUtils.join(parentPath, (String)event.getNewValue());

      String excludedPath = null;
      Ref<String> excluded = new Ref<>();
      WebServerConfig.RemotePath remoteOldPath = getDeployPath(oldPath, excluded);
      if (remoteOldPath == null && !excluded.isNull()){
        excludedPath = excluded.get();
        // Clearing the ref lets the second lookup's report be told apart from the first.
        excluded.set(null);
      }
      
      WebServerConfig.RemotePath remoteNewPath = getDeployPath(newPath, excluded);
      if (remoteNewPath == null && !excluded.isNull()) {
        excludedPath = excluded.get();
      }
      
      // Both unmapped: nothing was or will be deployed, so no operation is queued.
      if (remoteOldPath == null && remoteNewPath == null) return;

      if (remoteOldPath == null) {
        onCreate(newPath, event.getFile().isDirectory(), true, excludedPath);
        return;
      }

      if (remoteNewPath == null) {
        onDelete(oldPath, event.getFile().isDirectory(), excludedPath);
        return;
      }

      onMove(oldPath, newPath, event.getFile().isDirectory(), excludedPath);
    }

    @Override
    public void fileCreated(@NotNull final VirtualFileEvent event) {
      if (myMuted) return;

      if (myUploadExternalChanges || !event.isFromRefresh()) {
        if (myUploadOnSaveAll) {
          myChanges.add(new FileCreatedData(event));
        }
        else {
          handleFileCreatedEvent(event);
        }
      }
    }

    private void handleFileCreatedEvent(VirtualFileEvent event) {
      // A directory created by refresh is copied with its contents, while one created inside the
      // IDE gets only a CreateFolder operation.
      onCreate(event.getFile().getPath(), event.getFile().isDirectory(), event.isFromRefresh(), null);
    }

    @Override
    public void fileDeleted(@NotNull final VirtualFileEvent event) {
      if (myMuted) return;

      if (myUploadExternalChanges || !event.isFromRefresh()) {
        if (myUploadOnSaveAll) {
          myChanges.add(new FileDeletedData(event));
        }
        else {
          handleFileDeletedEvent(event);
        }
      }
    }

    private void handleFileDeletedEvent(VirtualFileEvent event) {
      onDelete(event.getFile().getPath(), event.getFile().isDirectory(), null);
    }

    @Override
    public void fileMoved(@NotNull final VirtualFileMoveEvent event) {
      if (myMuted) return;

      if (myUploadExternalChanges || !event.isFromRefresh()) {
        if (myUploadOnSaveAll) {
          myChanges.add(new FileMovedData(event));
        }
        else {
          handleFileMovedEvent(event);
        }
      }
    }

    private void handleFileMovedEvent(VirtualFileMoveEvent event) {
      // A move keeps the file name, so old and new paths differ only in the parent directory; the
      // same create, delete or move choice as for renames follows.
      String oldPath = DeploymentPathUtils.join(event.getOldParent().getPath(), event.getFileName());
      String newPath = DeploymentPathUtils.join(event.getNewParent().getPath(), event.getFileName());

      String excludedPath = null;
      final Ref<String> excluded = new Ref<>();
      final WebServerConfig.RemotePath remoteOldPath = getDeployPath(oldPath, excluded);
      if (remoteOldPath == null && !excluded.isNull()) {
        excludedPath = excluded.get();
        excluded.set(null);
      }
      final WebServerConfig.RemotePath remoteNewPath = getDeployPath(newPath, excluded);
      if (remoteNewPath == null && !excluded.isNull()) {
        excludedPath = excluded.get();
        excluded.set(null);
      }

      if (remoteOldPath == null && remoteNewPath == null) return;

      if (remoteOldPath == null) {
        onCreate(newPath, event.getFile().isDirectory(), true, excludedPath);
        return;
      }

      if (remoteNewPath == null) {
        onDelete(oldPath, event.getFile().isDirectory(), excludedPath);
        return;
      }

      onMove(oldPath, newPath, event.getFile().isDirectory(), excludedPath);
    }

    /**
     * The excluded path is attached to the one operation queued here, so its message prints when
     * that operation is taken.
     */
    private synchronized void onCreate(String path, boolean isDirectory, boolean recursive, final @Nullable String excludedPath) {
      WebServerConfig.RemotePath remotePath = getDeployPath(path, null);
      if (remotePath == null) return;

      if (isDirectory) {
        if (recursive) {
          // CopyFolder expands into per-file operations only when it executes; handle appends them
          // to myQueue under this monitor, so the running task polls them next.
          offerTransferOperation(new CopyFolder(path, remotePath) {
            protected void handle(final List<TransferOperation> newOperations) {
              synchronized (FileListenerImpl.this) {
                myQueue.addAll(newOperations);
              }
            }
          }, excludedPath);
        } else {
          offerTransferOperation(new TransferOperation.CreateFolder(getDeployPath(path, null)), excludedPath);
        }
      }
      else {
        offerTransferOperation(new TransferOperation.Copy(DeploymentPathUtils.getLocalFile(path), getDeployPath(path, null)), excludedPath);
      }
      ensureTaskRunning();
    }


    private synchronized void onFileModified(String path) {
      WebServerConfig.RemotePath targetPath = getDeployPath(path, null);
      if (targetPath == null) return;

      offerTransferOperation(new TransferOperation.Copy(DeploymentPathUtils.getLocalFile(path), targetPath), null);
      ensureTaskRunning();
    }

    private synchronized void onMove(String oldPath, String newPath, boolean isDirectory, final @Nullable String excludedPath) {
      // Queued operations are rewritten first so pending copies read from the new local location;
      // a failure is logged and the remaining operations are still updated.
      for (final TransferOperation operation : myQueue) {
        try {
          operation.onLocalMove(DeploymentPathUtils.getLocalFile(oldPath), DeploymentPathUtils.getLocalFile(newPath));
        }
        catch (FileSystemException e) {
          LOG.error(e);
        }
      }
      offerTransferOperation(
        new TransferOperation.RemoteMoveOrUpload(newPath, getDeployPath(oldPath, null), getDeployPath(newPath, null), isDirectory), excludedPath);
      ensureTaskRunning();
    }

    private synchronized void onDelete(String path, boolean isDirectory, final @Nullable String excludedPath) {
      WebServerConfig.RemotePath remotePath = getDeployPath(path, null);
      if (remotePath == null) return;

      offerTransferOperation(new TransferOperation.Delete(remotePath, isDirectory, true), excludedPath);
      ensureTaskRunning();
    }

    /**
     * Callers hold this object's monitor, since every caller is synchronized; the queue and the
     * map are changed together.
     */
    private void offerTransferOperation(TransferOperation operation, @Nullable final String excludedFolders) {
      myQueue.offer(operation);
      if (excludedFolders != null) {
        myExcludedPaths.put(operation, excludedFolders);
      }
    }

    /**
     * Runs under the monitor. If queue() starts a second task before the first sets its indicator,
     * the check in run makes that second task return without doing work.
     */
    private void ensureTaskRunning() {
      if (!myQueue.isEmpty() && myProgressIndicator == null) {

        final String title = WDBundle.message("auto.upload.task.title");
        FileTransferToolWindow.printWithTimestamp(myProject, myServer, title, ConsoleViewContentType.SYSTEM_OUTPUT, myPublishConfig.getTraceLevel());
        new TransferTask(myProject, ConnectionOwnerFactory.createConnectionOwner(myProject), true, myPublishConfig,
                         myServer, title, false, true, true, ProjectDeploymentRevisionTracker.getInstance(myProject)) {

          private int myProcessed = 0;

          @Override
          public void run(@NotNull final ProgressIndicator pi) {
            final Collection<TransferOperation> operations;
            synchronized (FileListenerImpl.this) {
              if (myProgressIndicator != null) {
                return;
              }
              myProgressIndicator = pi;
              // Snapshot of the queue at start; the finally block removes these, which drops any
              // of them that were not polled, for example after a cancel.
              operations = new ArrayList<>(myQueue);
            }
            try {
              doRun(pi);
            }
            finally {
              synchronized (FileListenerImpl.this) {
                myQueue.removeAll(operations);
                // Clearing the indicator lets ensureTaskRunning start a fresh task for operations
                // queued after this run's last poll.
                myProgressIndicator = null;
                ensureTaskRunning();
              }
            }
          }

          @Override
          protected boolean isMultipleOperations() {
            return true;
          }

          @Override
          protected boolean prepareOperations(ExecutionContext context) throws FileSystemException {
            // Adds one to the excluded counter for each excluded-path entry pending when the task
            // prepares.
            for (int i = 0; i < myExcludedPaths.size(); i++) {
              context.incCounter("transfer.details.excluded");
            }
            return true;
          }

          protected TransferOperation getNextOperation() {
            synchronized (FileListenerImpl.this) {
              // Polling under the monitor keeps this consistent with operations added concurrently
              // by the event handlers and by CopyFolder.
              TransferOperation info = myQueue.poll();
              if (info == null) {
                return null;
              }
              myProcessed++;
              final String excludedPath = myExcludedPaths.remove(info);
              if (excludedPath != null) {
                print(WDBundle.message("excluded.message", excludedPath), ConsoleViewContentType.NORMAL_OUTPUT);
              }
              return info;
            }
          }

          protected int getDoneStepsNumber() {
            synchronized (FileListenerImpl.this) {
              // The operation just returned is still in progress, so it is not counted as done.
              // Example: 3 taken and 2 queued gives 2 done of 5 total.
              return myProcessed - 1;
            }
          }

          protected int getTotalStepsNumber() {
            synchronized (FileListenerImpl.this) {
              // The total grows as new operations are queued during the run.
              return myProcessed + myQueue.size();
            }
          }

          // Performs no check on the processed and failed counts.
          protected void assertAllExecuted(final int totalProcessed, final int failed) { }

          @Override
          protected void showBalloon(final MessageType type, final String text, final boolean isSummary) {
            // Summary balloons are shown unless they are INFO; per-operation balloons are shown
            // only for ERROR. For example, an INFO summary or a WARNING detail is suppressed.
            if (isSummary ? type == MessageType.INFO : type != MessageType.ERROR) {
              return;
            }
            super.showBalloon(type, text, isSummary);
          }
        }.queue();
      }
    }

    @Override
    public void beforeEditorTyping(char c, DataContext dataContext) {
    }

    @Override
    public void beforeActionPerformed(AnAction action, DataContext dataContext, AnActionEvent event) {
    }

    @Override
    public void afterActionPerformed(final AnAction action, final DataContext dataContext, final AnActionEvent event) {
      // Only explicit saves in this project replay buffered changes. Save Document narrows the
      // replay to the editor's file, and returns without replaying when there is no editor or
      // file; Save All replays everything.
      if (myUploadOnSaveAll && (action instanceof SaveAllAction || action instanceof SaveDocumentAction)) {
        if (!myProject.equals(event.getProject())) {
          return;
        }
        VirtualFile target = null;
        if (action instanceof SaveDocumentAction) {
          final Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
          if (editor == null) {
            return;
          }
          final Document document = editor.getDocument();
          target = FileDocumentManager.getInstance().getFile(document);
          if (target == null) {
            return;
          }
        }
        uploadCollectedChanges(target);
      }
    }

    private void uploadCollectedChanges(@Nullable final VirtualFile filteringFile) {
      // Must run on the event dispatch thread.
      ApplicationManager.getApplication().assertIsDispatchThread();

      // apply is given the component's current listener.
      final FileListenerImpl listener = myListener;
      final Set<VirtualFile> justUploadedFiles = new HashSet<>();
      for (Iterator<? extends ChangeData> it = myChanges.iterator(); it.hasNext(); ) {
        final ChangeData next = it.next();
        // Changes for other files stay buffered for a later save; those replayed are removed.
        if (filteringFile != null && !next.affects(filteringFile)) {
          continue;
        }
        next.apply(listener, justUploadedFiles);
        it.remove();
      }
    }

    public void registerActionListener() {
      // The flag makes registration and removal idempotent, so addOrRemoveListener can call either
      // repeatedly.
      if (!myActionListenerRegistered) {
        ActionManager.getInstance().addAnActionListener(this);
        myActionListenerRegistered = true;
      }
    }

    public void unregisterActionListener() {
      if (myActionListenerRegistered) {
        ActionManager.getInstance().removeAnActionListener(this);
        myActionListenerRegistered = false;
      }
    }
  }

  @NotNull
  public String getComponentName() {
    return "AutoUploadComponent";
  }

  /**
   * Must be called on the event dispatch thread; wraps executeSilently in a write action so the
   * write-access assertion there holds.
   */
  public static void executeWriteActionSilently(@Nullable final Project project, final Runnable runnable) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        executeSilently(project, runnable);
      }
    });
  }

  public static void executeSilently(final Project project, final Runnable runnable) {
    // File events triggered by runnable while muted are dropped, not buffered; the finally block
    // unmutes even if runnable throws. A null or disposed project runs without muting.
    ApplicationManager.getApplication().assertWriteAccessAllowed();
    if (project != null && !project.isDisposed()) {
      getInstance(project).setMuted(true);
    }
    try {
      runnable.run();
    }
    finally {
      if (project != null && !project.isDisposed()) {
        getInstance(project).setMuted(false);
      }
    }
  }

  /**
   * Saves the documents for the after-revisions of the given changes without triggering an upload;
   * deletions, invalid files and files without a loaded document are skipped.
   */
  public static void saveDocumentsSilently(final Project project, final Change[] changes) {
    executeWriteActionSilently(project, new Runnable() {
      public void run() {
        final FileDocumentManager mgr = FileDocumentManager.getInstance();
        for (final Change change : changes) {
          final ContentRevision contentRevision = change.getAfterRevision();
          if (contentRevision == null) continue;

          final VirtualFile file = contentRevision.getFile().getVirtualFile();
          if (file == null || !file.isValid()) {
            continue;
          }
          final Document document = mgr.getDocument(file);
          if (document == null) {
            continue;
          }
          mgr.saveDocument(document);
        }
      }
    });
  }

  /**
   * Saves each unsaved document whose file is a root or lies under one; an empty roots collection
   * saves nothing.
   */
  public static void saveDocumentsSilently(final Project project, final Collection<VirtualFile> roots) {
    executeWriteActionSilently(project, new Runnable() {
      @Override
      public void run() {
        final FileDocumentManager mgr = FileDocumentManager.getInstance();
        for (final Document document : mgr.getUnsavedDocuments()) {
          final VirtualFile file = mgr.getFile(document);
          if (file == null || !file.isValid()) {
            continue;
          }
          boolean save = false;
          for (VirtualFile rootFile : roots) {
            // Non-strict, so a file equal to a root also counts.
            if (VfsUtilCore.isAncestor(rootFile, file, false)) {
              save = true;
              break;
            }
          }
          if (save) {
            mgr.saveDocument(document);
          }
        }
      }
    });
  }

  /**
   * Placeholder operation for a recursive folder upload. When executed, it walks the local folder
   * and builds per-file operations, reports read-only errors and excluded paths to the tool
   * window, and passes the operations to handle.
   */
  private static abstract class CopyFolder extends TransferOperation {
    private String mySourcePath;
    private WebServerConfig.RemotePath myTargetPath;

    protected abstract void handle(final List<TransferOperation> newOperations);

    public CopyFolder(String sourcePath, WebServerConfig.RemotePath targetPath) {
      mySourcePath = sourcePath;
      myTargetPath = targetPath;
    }

    @Override
    public String getProgressText(ExecutionContext context) {
      return WDBundle.message("collecting.files");
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      return WDBundle.message("preparing.upload.0.to.1",
                              mySourcePath, context.getServer().getPresentablePath(myTargetPath));
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      final FileObject source = DeploymentPathUtils.getLocalFile(mySourcePath);
      List<TransferOperation> newOperations = new ArrayList<>();
      final DeploymentPathUtils.ErrorsAndExclusions errors = DeploymentPathUtils.processOutgoing(source, newOperations, context);
      for (String error : errors.getReadOnlyErrors()) {
        FileTransferToolWindow
          .printWithTimestamp(context.getProject(), context.getServer(), error, ConsoleViewContentType.SYSTEM_OUTPUT, context.getConfig().getTraceLevel());
      }
      for (String path : errors.getReadOnlyPaths()) {
        FileTransferToolWindow
          .printWithTimestamp(context.getProject(), context.getServer(), WDBundle.message("excluded.message", path), ConsoleViewContentType.NORMAL_OUTPUT, context.getConfig().getTraceLevel());
      }
      handle(newOperations);
    }

    @Override
    public String getErrorMessage(ExecutionContext serverConfig, String reason) {
      return WDBundle.message("preparing.upload.failed", mySourcePath, reason);
    }

    @Override
    public void onLocalMove(FileObject sourceFrom, FileObject sourceTo) throws FileSystemException {
      // Keeps the source path current when the folder or one of its parents is moved locally
      // before this operation runs; path matching follows the platform's case sensitivity.
      mySourcePath = updateOnParentMove(mySourcePath, sourceFrom, sourceTo, SystemInfo.isFileSystemCaseSensitive);
    }

  }
}
