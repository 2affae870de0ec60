package com.jetbrains.plugins.webDeployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

import com.intellij.openapi.diff.DiffManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.HyperlinkLabel;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import standin.HostFixture;
import standin.Launcher;

/** Remote-change banners (WD-5 job 2): shown on opening a file in the editor, their actions bring the server's copy. */
public class RemoteChangesTest {
  @Rule
  public DeploymentFixture myFixture = new DeploymentFixture();

  private File myRemote;
  private WebServerConfig myServer;

  private void deployWithNotifications() throws Exception {
    myRemote = myFixture.myTemp.newFolder("sftp");
    myServer = myFixture.sftpServer("sftp", myRemote);
    PublishConfig config = myFixture.deployTo(myServer, "/");
    config.setPromptOnRemoteOverwrite(PublishConfig.PromptOnRemoteOverwrite.CHECK_CONTENT);
    config.setNotifyRemoteChanges(true);
  }

  private File uploaded(String path, String text) throws Exception {
    File file = myFixture.file(path, text);
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.UploadFilesAction", path));
    HostFixture.waitForIdle();
    return file;
  }

  /** Opens the file in the editor and returns the banner above its editor once the check is done, or null. */
  private EditorNotificationPanel open(File file) throws Exception {
    VirtualFile vFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(file.getPath());
    SwingUtilities.invokeAndWait(() -> FileEditorManager.getInstance(myFixture.myProject).openFile(vFile, true));
    return banner(vFile);
  }

  private EditorNotificationPanel banner(VirtualFile file) throws Exception {
    HostFixture.waitForIdle();
    FileEditor editor = FileEditorManager.getInstance(myFixture.myProject).getSelectedEditor(file);
    return find(editor.getComponent().getParent(), EditorNotificationPanel.class);
  }

  static <T> T find(Component component, Class<T> type) {
    if (type.isInstance(component)) return type.cast(component);
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        T found = find(child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  static String text(EditorNotificationPanel banner) {
    return find(banner, JLabel.class).getText();
  }

  /** Clicks the banner's link with that text and waits for what it starts. */
  private static void click(EditorNotificationPanel banner, String link) throws Exception {
    for (Component child : ((Container)banner.getComponent(1)).getComponents()) {
      if (child instanceof HyperlinkLabel && ((HyperlinkLabel)child).getText().contains(">" + link + "<")) {
        SwingUtilities.invokeAndWait(() -> child.dispatchEvent(new MouseEvent(child, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        HostFixture.waitForIdle();
        return;
      }
    }
    throw new AssertionError("no link " + link);
  }

  @Test
  public void bannerOfAServerChangeDownloadsOrMergesTheServerCopy() throws Exception {
    deployWithNotifications();
    File a = uploaded("a.txt", "a1\n");
    File b = uploaded("b.txt", "b1\n");
    Files.writeString(new File(myRemote, "a.txt").toPath(), "a2 from server\n");
    Files.writeString(new File(myRemote, "b.txt").toPath(), "b2 from server\n");
    Files.writeString(b.toPath(), "b1 edited here\n");

    EditorNotificationPanel banner = open(a);
    assertEquals("Remote file on sftp is changed", text(banner));
    click(banner, "Download");
    assertEquals("a2 from server\n", Files.readString(a.toPath()));
    assertNull(banner(LocalFileSystem.getInstance().findFileByPath(a.getPath())));

    banner = open(b);
    assertNotNull(banner);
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
    deployWithNotifications();
    PublishConfig config = PublishConfig.getInstance(myFixture.myProject);
    config.setPathMappings(myServer.getId(), List.of(DeploymentFixture.mapping(new File(myFixture.myProjectDir, "web").getPath(), "/")));
    File same = uploaded("web/same.txt", "same\n");
    File big = uploaded("web/big.txt", "small\n");
    File gone = uploaded("web/gone.txt", "gone\n");
    File outside = myFixture.file("outside.txt", "local\n");
    Files.writeString(new File(myRemote, "outside.txt").toPath(), "on the server\n");
    Files.write(new File(myRemote, "big.txt").toPath(), new byte[(int)DeploymentRevisionTrackerBase.MAX_FILE_SIZE + 1]);
    Files.delete(new File(myRemote, "gone.txt").toPath());

    assertNull(open(same));
    assertNull(open(outside));
    assertEquals("Remote file is too large; its recent revision might not be saved", text(open(big)));
    assertEquals("Remote file on sftp is removed", text(open(gone)));
  }
}
