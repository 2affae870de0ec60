/*
 * Downloads a remote file's content in the background and opens it in an editor as a
 * RemoteVirtualFile. The constructor records the file and its display path through initFromFile.
 * executeOperations first checks on the UI thread whether the file is already open and, if so,
 * only focuses it. Otherwise it checks that the file exists, offers to follow a symbolic link,
 * reads all bytes, and then builds, opens and pins the virtual file on the UI thread. Following a
 * link calls initFromFile with the destination and re-enters executeOperations, so myRemoteFile
 * and myPresentablePath are mutable state shared across that recursion.
 */
package com.jetbrains.plugins.webDeployment.remoteEdit;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.fileEditor.impl.EditorWindowHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentMode;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.ExecutionContextBase;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.RemoteHostTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteDeploymentFileSystem;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteVirtualFile;
import com.jetbrains.plugins.webDeployment.remoteEdit.notification.RemoteEditEditorDecorator;
import com.jetbrains.plugins.webDeployment.ui.DeploymentNotifier;
import com.jetbrains.plugins.webDeployment.ui.WebServerToolWindowFactory;

import java.io.IOException;

import javax.swing.JComponent;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EditRemoteFileTask extends RemoteHostTask {
  private static final Logger LOG = Logger.getInstance(EditRemoteFileTask.class);
  private final static String MESSAGE_DIALOG_TITLE = WDBundle.message("remote.edit.message.title");
  /**
   * Applies only to a freshly downloaded file; a file that is already open is always focused.
   */
  private final boolean myRequestFocus;
  /**
   * May be null; it is returned by getExistingConnection and passed into the virtual file built
   * from the downloaded bytes.
   */
  private final RemoteConnection myConnection;
  /**
   * Starts as the selected file and is replaced by the link destination when the user chooses to
   * follow a symbolic link.
   */
  private FileObject myRemoteFile;
  private String myPresentablePath;
  @Nullable
  private String myPresentableServerName;

  public EditRemoteFileTask(boolean requestFocus,
                            @NotNull Project project,
                            @NotNull WebServerConfig server,
                            @NotNull FileObject file,
                            @Nullable RemoteConnection openConnection,
                            @Nullable String presentableServerName) {
    super(project, ConnectionOwnerFactory.createConnectionOwner(project), server, PublishConfig.getInstance(project), WDBundle.message("remote.edit.downloading.content"), true, DeploymentRevisionTracker.DEAF, DeploymentMode.CUSTOM);
    myRequestFocus = requestFocus;
    myConnection = openConnection;
    myPresentableServerName = presentableServerName;
    initFromFile(file, server);
  }

  private void initFromFile(FileObject object, @NotNull WebServerConfig server) {
    myRemoteFile = object;
    final WebServerConfig.RemotePath path = server.getRemotePath(myRemoteFile);
    // The task title and the path shown in messages both come from the server's remote path
    // mapping, so they change together when the target changes.
    setTitle(StringUtil.toTitleCase(WDBundle.message("loading.content.of", path)));
    myPresentablePath = path.path;
  }

  @Override
  protected boolean executeOperations(final ExecutionContextBase context, RemoteConnection connection) {
    final byte[] remoteBytes;
    try {
      // Checking for cancellation here stops the task before any remote access is made.
      context.getProgressIndicator().checkCanceled();

      String url = RemoteDeploymentFileSystem.constructURL(myRemoteFile, context.getServer());
      // The Ref carries the result out of the UI-thread runnable; invokeAndWait blocks this
      // background thread until the lookup has finished.
      final Ref<Boolean> isOpened = Ref.create(false);
      ApplicationManager.getApplication().invokeAndWait(new Runnable() {
        @Override
        public void run() {
          RemoteVirtualFile createdFile = RemoteDeploymentFileSystem.getInstance().checkAndGetFileIfOpened(url);
          if (createdFile != null) {
            openFile(createdFile, true, getProject());
          }
          isOpened.set(createdFile != null);
        }
      }, ModalityState.defaultModalityState());

      // For a file that is already open, the existing editor is focused and no content is
      // downloaded again.
      if (isOpened.get()) {
        return true;
      }

      // exists() can throw a FileSystemException, which is an IOException, so remote errors here
      // end up in the catch below.
      if (!myRemoteFile.exists()) {
        showBalloon(MessageType.WARNING, WDBundle.message("remote.file.does.not.exist", myPresentablePath), false);
        return false;
      }

      // null means the file is not a link, or the link chain ended in no destination, so the
      // file's own content is loaded; a Boolean is the final result.
      Boolean x = tryHandlingAsSymbolicLink(context);
      if (x != null) return x;

      context.getProgressIndicator().setText(WDBundle.message("remote.edit.getting.content.of.0", myPresentablePath));
      // The whole file is read into memory before anything is opened.
      remoteBytes = FileUtil.getContent(myRemoteFile);
      context.getProgressIndicator().checkCanceled();
    }
    catch (IOException e) {
      // Errors from existence checks, from reading, and from the link test inside
      // tryHandlingAsSymbolicLink all end here, as a warning balloon and a false result.
      LOG.warn(e);
      showBalloon(MessageType.ERROR, WDBundle.message("could.not.load.remote.file.content", myPresentablePath, PublishUtils.getMessage(e, false)),
                  false);
      return false;
    }

    // The open runs later on the UI thread and is skipped if the project is disposed first, so
    // returning true does not mean the editor is already showing.
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        RemoteVirtualFile file = RemoteDeploymentFileSystem.getInstance().constructFileByNodeServerAndContent(
          myRemoteFile,
          context.getServer(),
          remoteBytes,
          getExistingConnection(),
          myPresentableServerName);
        openFile(file, myRequestFocus, getProject());
      }
    }, getProject().getDisposed());

    return true;
  }

  @Nullable
  private Boolean tryHandlingAsSymbolicLink(ExecutionContextBase context) throws FileSystemException {
    if (!myRemoteFile.isSymbolicLink()) return null;

    FileObject destination = null;
    // Follows a chain of links until it reaches a target that is not a link. For example, with
    // A→B→C where C is regular, the first pass gets B, the second gets C, and the third breaks the
    // loop. A null destination at any step returns null.
    do {
      try {
        if (destination == null || destination.isSymbolicLink()) {
          destination = destination == null ? myRemoteFile.getLinkDestination() : destination.getLinkDestination();
          if (destination != null) continue;
          return null;
        }
      }
      catch (final Exception e) {
        // Any failure while resolving the chain shows an info dialog asynchronously and ends the
        // task with false.
        LOG.warn(e);
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          @Override
          public void run() {
            Messages.showInfoMessage(myProject,
              WDBundle.message("remote.edit.remote.file.0.is.a.symlink.and.the.destination.failed.to.be.found.1",
                               myPresentablePath, PublishUtils.getMessage(e, false)),
              MESSAGE_DIALOG_TITLE);
          }
        });
        return false;
      }
      break;
    } while (true);

    final String destinationPresentablePath = context.getServer().getPresentablePath(destination);
    int openLinkedFile;
    {
      Ref<Integer> openLinkedFileRef = new Ref<Integer>();
      final Ref<Integer> finalOpenLinkedFileRef = openLinkedFileRef;
      // Blocks the background thread until the user answers the dialog shown on the UI thread,
      // using the progress indicator's modality.
      ApplicationManager.getApplication().invokeAndWait(new Runnable() {
        @Override
        public void run() {
          finalOpenLinkedFileRef.set(Messages.showYesNoDialog(myProject, WDBundle
            .message("remote.edit.remote.file.0.is.a.symlink.ndo.you.want.to.edit.destination.1", myPresentablePath,
                     destinationPresentablePath),
                                                              MESSAGE_DIALOG_TITLE,
                                                              Messages.getQuestionIcon()));
        }
      }, context.getProgressIndicator().getModalityState());
      openLinkedFile = openLinkedFileRef.get();
    }

    // showYesNoDialog returns 0 for Yes and 1 for No, so No ends the task while Yes continues with
    // the destination.
    if (openLinkedFile == 1) {
      return false;
    }
    // The task is retargeted to the destination and the whole sequence runs again, including the
    // already-open check. Because the destination is not a link, the recursive call goes straight
    // on to the download.
    initFromFile(destination, context.getServer());
    return executeOperations(context, getExistingConnection());
  }

  /**
   * If navigation opens no editor, the user is told that the file type is unsupported; otherwise
   * the editor is pinned and its remote-edit decorators are refreshed.
   */
  private static void openFile(RemoteVirtualFile createdFile, boolean focus, @NotNull Project project) {
    final OpenFileDescriptor fileDescriptor = new OpenFileDescriptor(project, createdFile);
    boolean opened = fileDescriptor.navigateInEditor(project, focus);
    if (!opened) {
      Messages.showInfoMessage(project, WDBundle
                                 .message("remote.edit.can.not.open.remote.file.0.in.editor.file.type.1.is.not.supported", createdFile.getName(),
                                          createdFile.getFileType().getName()), MESSAGE_DIALOG_TITLE);
      return;
    }
    pinEditor(createdFile, project);
    RemoteEditEditorDecorator.updateDecorators(FileEditorManager.getInstance(project), createdFile);
  }

  /**
   * Climbs the Swing hierarchy from the selected editor's component to its EditorWindowHolder; if
   * any step finds nothing, the tab is left unpinned.
   */
  private static void pinEditor(@NotNull RemoteVirtualFile file, @NotNull Project project) {
    FileEditorManager fem = FileEditorManager.getInstance(project);
    FileEditor editor = fem.getSelectedEditor(file);
    if (editor == null) return;
    final JComponent component = editor.getComponent();
    EditorWindowHolder holder = UIUtil.getParentOfType(EditorWindowHolder.class, component);
    if (holder == null) return;
    final EditorWindow editorWindow = holder.getEditorWindow();
    if (!editorWindow.isFileOpen(file)) return;
    editorWindow.setFilePinned(file, true);
  }

  @Nullable
  @Override
  protected RemoteConnection getExistingConnection() {
    return myConnection;
  }

  @Override
  protected DeploymentNotifier.ToolWindowIdProvider getBalloonAnchor() {
    // Balloons from this task are anchored to the server browser tool window.
    return WebServerToolWindowFactory.SERVER_BROWSER_TOOLWINDOW_ID_PROVIDER;
  }
}
