/*
 * Tests remote-change banners and remote editing against a loopback SFTP server whose folder is
 * mapped at "/" before each test. Banner tests upload files through the upload action, change the
 * server copies directly on disk, open the local files and read or click the
 * EditorNotificationPanel above the editor. Editing tests open a server file through the Edit
 * action of a Remote Host node, change its document, save, and click buttons of the
 * RemoteEditEditorDecorator, answering dialogs through DialogWrapper.setTestAnswer. The helpers
 * wait for the host to go idle after each step, so the assertions see finished transfers.
 */
package com.jetbrains.plugins.webDeployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diff.DiffManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.treeStructure.SimpleNode;
import com.jetbrains.plugins.webDeployment.actions.WebDeploymentDataKeys;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteVirtualFile;
import com.jetbrains.plugins.webDeployment.remoteEdit.notification.RemoteEditEditorDecorator;
import com.jetbrains.plugins.webDeployment.ui.OverwriteRemoteWarningDialog;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeViewOptions;

import standin.HostFixture;
import standin.Launcher;

/** Remote-change banners and remote editing, started the way the host starts them. */
public class RemoteChangesAndEditingTest {
  @Rule
  public DeploymentFixture myFixture = new DeploymentFixture();

  private File myRemote;
  private WebServerConfig myServer;
  private PublishConfig myConfig;
  /**
   * myRemoteFile, myFile and myDocument are set only by editRemoteFile, so the editing helpers
   * need it to have run first.
   */
  private File myRemoteFile;
  private RemoteVirtualFile myFile;
  private Document myDocument;

  @Before
  public void deployToSftp() throws Exception {
    myRemote = myFixture.myTemp.newFolder("sftp");
    myServer = myFixture.sftpServer("sftp", myRemote);
    myConfig = myFixture.deployTo(myServer, "/");
  }

  private void notifyRemoteChanges() {
    // Both options are needed for banners: content is compared with what was last transferred, and
    // remote changes are reported.
    myConfig.setPromptOnRemoteOverwrite(PublishConfig.PromptOnRemoteOverwrite.CHECK_CONTENT);
    myConfig.setNotifyRemoteChanges(true);
  }

  private File uploaded(String path, String text) throws Exception {
    File file = myFixture.file(path, text);
    // Uploading through the action is what makes a later unchanged server copy show no banner; the
    // run must end with 0.
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.UploadFilesAction", path));
    HostFixture.waitForIdle();
    return file;
  }

  /** Opens the file in the editor and returns the banner above its editor once the check is done, or null. */
  private EditorNotificationPanel open(File file) throws Exception {
    // Refreshes so that files the test wrote directly to disk are found.
    VirtualFile vFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(file.getPath());
    SwingUtilities.invokeAndWait(() -> FileEditorManager.getInstance(myFixture.myProject).openFile(vFile, true));
    return banner(vFile);
  }

  private EditorNotificationPanel banner(VirtualFile file) throws Exception {
    HostFixture.waitForIdle();
    FileEditor editor = FileEditorManager.getInstance(myFixture.myProject).getSelectedEditor(file);
    // The banner sits beside the editor component, not inside it, so the search starts at the
    // parent; null when there is no banner.
    return find(editor.getComponent().getParent(), EditorNotificationPanel.class);
  }

  /**
   * Depth-first search that returns the first component of the type, the starting component
   * included, or null.
   */
  private static <T> T find(Component component, Class<T> type) {
    if (type.isInstance(component)) return type.cast(component);
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        T found = find(child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static String text(EditorNotificationPanel banner) {
    return find(banner, JLabel.class).getText();
  }

  /** Clicks the banner's link with that text and waits for what it starts. */
  private static void click(EditorNotificationPanel banner, String link) throws Exception {
    // Links sit in the banner's second child; a link matches when its HTML text has the name
    // between tags, for example ">Download<".
    for (Component child : ((Container)banner.getComponent(1)).getComponents()) {
      if (child instanceof HyperlinkLabel && ((HyperlinkLabel)child).getText().contains(">" + link + "<")) {
        // A MOUSE_CLICKED event with click count 1, dispatched on the event thread, triggers the
        // link's action.
        SwingUtilities.invokeAndWait(() -> child.dispatchEvent(new MouseEvent(child, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        HostFixture.waitForIdle();
        return;
      }
    }
    throw new AssertionError("no link " + link);
  }

  @Test
  public void bannerOfAServerChangeDownloadsOrMergesTheServerCopy() throws Exception {
    notifyRemoteChanges();
    File a = uploaded("a.txt", "a1\n");
    File b = uploaded("b.txt", "b1\n");
    // Both server copies change after the upload, and b also changes locally, so a has only a
    // server change while b has changes on both sides.
    Files.writeString(new File(myRemote, "a.txt").toPath(), "a2 from server\n");
    Files.writeString(new File(myRemote, "b.txt").toPath(), "b2 from server\n");
    Files.writeString(b.toPath(), "b1 edited here\n");

    EditorNotificationPanel banner = open(a);
    assertEquals("Remote file on sftp is changed", text(banner));
    click(banner, "Download");
    assertEquals("a2 from server\n", Files.readString(a.toPath()));
    // Once the server copy is downloaded, the banner is gone.
    assertNull(banner(LocalFileSystem.getInstance().findFileByPath(a.getPath())));

    banner = open(b);
    assertNotNull(banner);
    // The merge dialog keeps side 0, which gives the local text; afterwards the server text is the
    // base revision and the banner is gone.
    DialogWrapper.setTestAnswer(dialog -> {
      ((DiffManager.DiffDialog)dialog).takeSide(0);
      return DialogWrapper.OK_EXIT_CODE;
    });
    click(banner, "Merge");
    assertEquals("b1 edited here\n", Files.readString(b.toPath()));
    assertEquals("b2 from server\n", new String(
      ProjectDeploymentRevisionTracker.getInstance(myFixture.myProject).getBaseRevision(b.getPath(), myServer).content));
    assertNull(banner(LocalFileSystem.getInstance().findFileByPath(b.getPath())));
  }

  /** No banner for a server copy unchanged since the last transfer or for a file no mapping covers; its own banners for a server copy too large to compare or deleted. */
  @Test
  public void bannerRules() throws Exception {
    notifyRemoteChanges();
    // Only the web folder is mapped, to "/", so web/same.txt goes to /same.txt while outside.txt
    // has no mapping and gets no banner despite a differing server copy.
    myConfig.setPathMappings(myServer.getId(), List.of(DeploymentFixture.mapping(new File(myFixture.myProjectDir, "web").getPath(), "/")));
    File same = uploaded("web/same.txt", "same\n");
    File big = uploaded("web/big.txt", "small\n");
    File gone = uploaded("web/gone.txt", "gone\n");
    File outside = myFixture.file("outside.txt", "local\n");
    Files.writeString(new File(myRemote, "outside.txt").toPath(), "on the server\n");
    // One byte more than MAX_FILE_SIZE makes the server copy too large to compare.
    Files.write(new File(myRemote, "big.txt").toPath(), new byte[(int)DeploymentRevisionTrackerBase.MAX_FILE_SIZE + 1]);
    Files.delete(new File(myRemote, "gone.txt").toPath());

    assertNull(open(same));
    assertNull(open(outside));
    assertEquals("Remote file is too large; its recent revision might not be saved", text(open(big)));
    assertEquals("Remote file on sftp is removed", text(open(gone)));
  }

  /** Opens a file of the server for editing the way the Remote Host browser's Edit action on its node does. */
  private void editRemoteFile() throws Exception {
    myRemoteFile = new File(myRemote, "notes.txt");
    Files.writeString(myRemoteFile.toPath(), "remote 1\n");

    // A root node for the server, built as the Remote Host browser builds it; its children list
    // the server root, where notes.txt was just written.
    ServerTreeNode root = new ServerTreeNode(myFixture.myProject, ConnectionOwnerFactory.createConnectionOwner(myFixture.myProject), myServer,
                                             PublishConfig.getInstance(myFixture.myProject), false, FileTransferConfig.Origin.Default,
                                             ServerTreeViewOptions.DEFAULT);
    ServerTreeNode node = null;
    for (SimpleNode child : root.getChildren()) {
      if (((ServerTreeNode)child).getFileObject().getName().getBaseName().equals("notes.txt")) node = (ServerTreeNode)child;
    }
    // The data context the action reads: the project, the selected node and the server.
    Map<String, Object> data = new HashMap<>();
    data.put(CommonDataKeys.PROJECT.getName(), myFixture.myProject);
    data.put(WebDeploymentDataKeys.SERVER_NODES.getName(), new ServerTreeNode[]{node});
    data.put(WebDeploymentDataKeys.SERVER_CONFIG.getName(), myServer);
    SwingUtilities.invokeAndWait(() -> assertTrue(ActionManager.getInstance().performAction(
      ActionManager.getInstance().getAction("WD.EditRemoteFileAction"), DataContext.fromMap(data, null), "RemoteHostPopup", null)));
    HostFixture.waitForIdle();
    // Takes the first open file; in the fixture's fresh project the remote file is the only one
    // open.
    myFile = (RemoteVirtualFile)FileEditorManager.getInstance(myFixture.myProject).getOpenFiles()[0];
    myDocument = FileDocumentManager.getInstance().getDocument(myFile);
  }

  private RemoteEditEditorDecorator decorator() throws Exception {
    HostFixture.waitForIdle();
    Component editor = FileEditorManager.getInstance(myFixture.myProject).getSelectedEditor(myFile).getComponent();
    // Found from the editor's parent, the same way as the banner.
    return find(editor.getParent(), RemoteEditEditorDecorator.class);
  }

  private void type(String text) throws Exception {
    // Replaces the document text in a write action on the event thread, without saving.
    SwingUtilities.invokeAndWait(() -> ApplicationManager.getApplication().runWriteAction(() -> myDocument.setText(text)));
  }

  private void save() throws Exception {
    // Saving is what uploads an edited remote file; the wait lets that upload finish.
    SwingUtilities.invokeAndWait(() -> FileDocumentManager.getInstance().saveDocument(myDocument));
    HostFixture.waitForIdle();
  }

  /** Clicks the decorator's button of that action type and waits for what it starts. */
  private void click(String actionClass) throws Exception {
    ActionButton button = null;
    // Buttons are in the decorator's second child and are matched by the simple class name of
    // their action, for example "RevertAction".
    for (Component child : ((Container)decorator().getComponent(1)).getComponents()) {
      if (((ActionButton)child).getAction().getClass().getSimpleName().equals(actionClass)) button = (ActionButton)child;
    }
    // An effectively final copy, so the lambda can use it.
    ActionButton found = button;
    SwingUtilities.invokeAndWait(() -> found.dispatchEvent(new MouseEvent(found, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
    HostFixture.waitForIdle();
  }

  @Test
  public void editingARemoteFileAndSavingItUploadsIt() throws Exception {
    editRemoteFile();
    JTabbedPane tabs = (JTabbedPane)SwingUtilities.getAncestorOfClass(JTabbedPane.class, decorator());
    // The tab title puts the server name in angle brackets before the file name.
    assertEquals("<sftp> notes.txt", tabs.getTitleAt(0));
    assertEquals("remote 1\n", myDocument.getText());
    assertEquals("The file is identical to the remote one", text(decorator()));

    type("edited\n");
    assertEquals("The file is changed; upload it to the server", text(decorator()));
    save();
    assertEquals("edited\n", Files.readString(myRemoteFile.toPath()));
    assertEquals("The file is identical to the remote one", text(decorator()));
  }

  /** Revert puts back the text last synced with the server (not the text first opened), and the server keeps it. */
  @Test
  public void revertRestoresTheLastSyncedText() throws Exception {
    editRemoteFile();
    type("edited\n");
    save();
    type("edited again\n");
    // Revert goes back to "edited\n", the last text saved to the server, rather than the "remote
    // 1\n" first opened.
    click("RevertAction");
    assertEquals("edited\n", myDocument.getText());
    assertEquals("edited\n", Files.readString(myRemoteFile.toPath()));
    assertEquals("The file is identical to the remote one", text(decorator()));

    List<DialogWrapper> shown = new ArrayList<>();
    // Every dialog is recorded and cancelled, so the diff dialog opens and closes without changing
    // anything.
    DialogWrapper.setTestAnswer(dialog -> {
      shown.add(dialog);
      return DialogWrapper.CANCEL_EXIT_CODE;
    });
    click("DiffAction");
    assertTrue(shown.get(0) instanceof DiffManager.DiffDialog);
  }

  /** A server copy changed since the file was opened is not overwritten unasked: skipping keeps it, merging uploads the result. */
  @Test
  public void aServerChangeMeanwhileAsksToOverwriteOrMerge() throws Exception {
    editRemoteFile();
    Files.writeString(myRemoteFile.toPath(), "server 2\n");
    // Cancelling the overwrite question skips the upload, so the server keeps its own change.
    DialogWrapper.setTestAnswer(dialog -> DialogWrapper.CANCEL_EXIT_CODE);
    type("mine\n");
    save();
    assertEquals("server 2\n", Files.readString(myRemoteFile.toPath()));

    // Chooses merge in the overwrite warning, then side 0 in the diff dialog; the asserts below
    // show this yields "remote 1\n" on the server and in the document.
    DialogWrapper.setTestAnswer(dialog -> {
      if (dialog instanceof OverwriteRemoteWarningDialog) return OverwriteRemoteWarningDialog.MERGE_EXIT_CODE;
      ((DiffManager.DiffDialog)dialog).takeSide(0);
      return DialogWrapper.OK_EXIT_CODE;
    });
    click("UploadAction");
    assertEquals("remote 1\n", Files.readString(myRemoteFile.toPath()));
    assertEquals("remote 1\n", myDocument.getText());
  }
}
