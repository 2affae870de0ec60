package com.jetbrains.plugins.webDeployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.ui.DialogWrapper;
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

/** Remote editing (WD-5 job 3): a server file opened from the Remote Host browser's node, edited, saved and uploaded. */
public class RemoteEditingTest {
  @Rule
  public DeploymentFixture myFixture = new DeploymentFixture();

  private File myRemoteFile;
  private WebServerConfig myServer;
  private RemoteVirtualFile myFile;
  private Document myDocument;

  /** A file on the server opened for editing the way the browser's Edit action opens it. */
  @Before
  public void editRemoteFile() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    myServer = myFixture.sftpServer("sftp", remote);
    myFixture.deployTo(myServer, "/");
    myRemoteFile = new File(remote, "notes.txt");
    Files.writeString(myRemoteFile.toPath(), "remote 1\n");

    ServerTreeNode root = new ServerTreeNode(myFixture.myProject, ConnectionOwnerFactory.createConnectionOwner(myFixture.myProject), myServer,
                                             PublishConfig.getInstance(myFixture.myProject), false, FileTransferConfig.Origin.Default,
                                             ServerTreeViewOptions.DEFAULT);
    ServerTreeNode node = null;
    for (SimpleNode child : root.getChildren()) {
      if (((ServerTreeNode)child).getFileObject().getName().getBaseName().equals("notes.txt")) node = (ServerTreeNode)child;
    }
    Map<String, Object> data = new HashMap<>();
    data.put(CommonDataKeys.PROJECT.getName(), myFixture.myProject);
    data.put(WebDeploymentDataKeys.SERVER_NODES.getName(), new ServerTreeNode[]{node});
    data.put(WebDeploymentDataKeys.SERVER_CONFIG.getName(), myServer);
    SwingUtilities.invokeAndWait(() -> assertTrue(ActionManager.getInstance().performAction(
      ActionManager.getInstance().getAction("WD.EditRemoteFileAction"), DataContext.fromMap(data, null), "RemoteHostPopup", null)));
    HostFixture.waitForIdle();
    myFile = (RemoteVirtualFile)FileEditorManager.getInstance(myFixture.myProject).getOpenFiles()[0];
    myDocument = FileDocumentManager.getInstance().getDocument(myFile);
  }

  private RemoteEditEditorDecorator decorator() throws Exception {
    HostFixture.waitForIdle();
    Component editor = FileEditorManager.getInstance(myFixture.myProject).getSelectedEditor(myFile).getComponent();
    return RemoteChangesTest.find(editor.getParent(), RemoteEditEditorDecorator.class);
  }

  private void type(String text) throws Exception {
    SwingUtilities.invokeAndWait(() -> ApplicationManager.getApplication().runWriteAction(() -> myDocument.setText(text)));
  }

  private void save() throws Exception {
    SwingUtilities.invokeAndWait(() -> FileDocumentManager.getInstance().saveDocument(myDocument));
    HostFixture.waitForIdle();
  }

  /** Clicks the decorator's button of that action type and waits for what it starts. */
  private void click(String actionClass) throws Exception {
    ActionButton button = null;
    for (Component child : ((java.awt.Container)decorator().getComponent(1)).getComponents()) {
      if (((ActionButton)child).getAction().getClass().getSimpleName().equals(actionClass)) button = (ActionButton)child;
    }
    ActionButton found = button;
    SwingUtilities.invokeAndWait(() -> found.dispatchEvent(new MouseEvent(found, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
    HostFixture.waitForIdle();
  }

  @Test
  public void editingARemoteFileAndSavingItUploadsIt() throws Exception {
    JTabbedPane tabs = (JTabbedPane)SwingUtilities.getAncestorOfClass(JTabbedPane.class, decorator());
    assertEquals("<sftp> notes.txt", tabs.getTitleAt(0));
    assertEquals("remote 1\n", myDocument.getText());
    assertEquals("The file is identical to the remote one", RemoteChangesTest.text(decorator()));

    type("edited\n");
    assertEquals("The file is changed; upload it to the server", RemoteChangesTest.text(decorator()));
    save();
    assertEquals("edited\n", Files.readString(myRemoteFile.toPath()));
    assertEquals("The file is identical to the remote one", RemoteChangesTest.text(decorator()));
  }

  /** Revert puts back the text last synced with the server (not the text first opened), and the server keeps it. */
  @Test
  public void revertRestoresTheLastSyncedText() throws Exception {
    type("edited\n");
    save();
    type("edited again\n");
    click("RevertAction");
    assertEquals("edited\n", myDocument.getText());
    assertEquals("edited\n", Files.readString(myRemoteFile.toPath()));
    assertEquals("The file is identical to the remote one", RemoteChangesTest.text(decorator()));

    List<DialogWrapper> shown = new ArrayList<>();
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
    Files.writeString(myRemoteFile.toPath(), "server 2\n");
    DialogWrapper.setTestAnswer(dialog -> DialogWrapper.CANCEL_EXIT_CODE);
    type("mine\n");
    save();
    assertEquals("server 2\n", Files.readString(myRemoteFile.toPath()));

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
